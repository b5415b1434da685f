package scanner.ScannerModes;

import dalderen.BmsProfile;
import dalderen.profiles.ProfileParser;

import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerMode;

/**
 * Sends a battery profile as a queue of slices, then a closing "003E" message. Only one message is
 * in flight at a time, and each 0x72 reply releases the next.
 */
public class ScannerProfileTransmitMode extends ScannerMode {
	private String profile = "";			//Entire profile hex string
	private int totalMesgCount = 0;			//Keeps track of how many messages to send and receive
	private int receivedMesgCount = 0;		//Messages successfully received for this transaction (all response messages)
	private BmsProfile batteryProfile;
	private int failResponse = 0;
	private int invalidMesgCount = 0;
	private int bmsCode = 0;
	
	private OBD2Message activeMessage = null;					//Current set message
	private Vector<OBD2Message> transmitMesgs = new Vector<OBD2Message>();	//Set Profile messages to send
	
	private static final int MAX_INVALID_MESG_COUNT = 3;	//Maximum number of invalid messages before aborting transmission
	private boolean transmitDone = false;		//If completion signal is received
	private int targetEcuId = 0;				//Set from the final response. Used as the new ECU ID after transmission for ECU 0x7F7
	/**
	 * Constructor
	 * @param value
	 */
	public ScannerProfileTransmitMode(Object value) {
		// value must be a BmsProfile or null. With null, start() finishes at once.
		batteryProfile = (BmsProfile)value;
	}
	/**
	 * Set BMS Code
	 * @param int - code
	 */
	public void setBmsCode(int value) {
		bmsCode = value;
	}
	/**
	 * Start scanner mode
	 */
	public void start() {
		int hook = 0;
		String lengthMesg = "";
		String messageSlice = "";
		int checksum = 0;
		
		if(batteryProfile == null) {
			finish();
			return;
		}
		
		//Clear messages
		transmitMesgs.clear();
		transmitDone = false;
		
		//Get raw profile and convert to string
		ProfileParser profileParser = batteryProfile.getProfileParser(bmsCode);
		// The profile is hex text with two characters per byte, so character positions below are
		// halved to get byte counts and offsets.
		profile = profileParser.profileToString();
		
		for(int i = 0; i < profile.length(); i++) {
			lengthMesg = lengthMesg + String.format("%02X", i & 0xFF);
		}
		
		//Add messages to TX List
		for(int i = 0; i <= profile.length(); i++) {
			//Do for each group of 56 bytes (112 hex characters) or end of profile
			if((i % 112) == 0 || i == profile.length()) {
				//Skip starting index
				if(i > 0) {
					//Prefix with slice length and byte offset
					messageSlice = String.format("%02X%04X", (i-hook)/2, hook/2) + profile.substring(hook, i);
					
					//Calculate checksum. Starting at MODE + PID
					checksum = 59;
					// The header is the byte count then the byte offset. For example, a
					// 300-character profile gives headers 380000, 380038 and 260070 (56, 56 and 38
					// bytes at offsets 0, 56 and 112). A length that is a multiple of 112 ends on
					// a full slice with no empty trailer. The sum covers header and data bytes.
					for(int k = 0; k < messageSlice.length()-1; k+=2) {
						checksum += Integer.parseInt(messageSlice.substring(k, k+2), 16);
					}
					// Kept to 16 bits and appended as two bytes, so a full slice is 3 header + 56
					// data + 2 checksum = 61 bytes.
					messageSlice = messageSlice + String.format("%04X", (checksum & 0xFFFF));
					
					//Add message to TX List
					totalMesgCount++;
					// Slices address the default ECU as it is when start() runs.
					transmitMesgs.add(new OBD2Message(obd2Handler.getDefaultEcuID(), messageSlice.length()/2, 59, 0, messageSlice));
					
					//Increment hook pointer
					hook = i;
				}
			}
		}
		//Filter responses from the profile ECU
		if(obd2Handler.getCandapterPort() != null) {
			// Filter slot 1 accepts the profile ECU's reply ID, which is its request ID plus 8.
			obd2Handler.getCandapterPort().setFilter(1, 0, batteryProfile.getObd2EcuId()+8, false);
		}
		
		//Final message of the transaction
		OBD2Message obd2Message = new OBD2Message(obd2Handler.getDefaultEcuID(), 2, 59, 3, "003E");
		obd2Message.setReturnEcu(batteryProfile.getObd2EcuId());
		// For profile ECU 0x7F7 (2039), the closing reply is expected from 0x7D7 (2007), but only
		// when a CAN adapter port is present.
		if(batteryProfile.getObd2EcuId() == 2039 && obd2Handler.getCandapterPort() != null) {
			obd2Message.setReturnEcu(2007);
			System.out.println("NEW ECU ID: 0x" + Integer.toHexString(batteryProfile.getObd2EcuId()));
		}
		transmitMesgs.add(obd2Message);
		totalMesgCount++;
		
		//Send first message
		if(transmitMesgs.size() > 0) {
			// Later messages are sent from parseMessage as each ACK arrives.
			activeMessage = transmitMesgs.remove(0);
			obd2Handler.transmitMessage(activeMessage, false);
		}
	}
	/**
	 * Used to display progress
	 * @return
	 */
	public int getPercentDone() {
		double percent = 0.0;	//Use for fast calculations
		
		//Return 0 if no messages
		if(totalMesgCount <= 0) {
			return 0;
		}
		
		// Truncated, e.g. 2 of 3 acknowledged gives 66.
		percent = ((double)receivedMesgCount / (double)totalMesgCount) * 100.0;
		return (int)percent;
	}
	/**
	 * Runs when scanner mode is finished
	 */
	protected void done() {
		// The default ECU is only switched when modeState is 1. For 0x7F7, the ID captured from
		// the final reply is used instead of the profile's.
		if(modeState == 1) {
			if(batteryProfile.getObd2EcuId() != 2039) {
				obd2Handler.setDefaultEcuID(batteryProfile.getObd2EcuId());
			} else {
				// The old ECU's reassembly state is kept under its reply ID, its ID plus 8.
				obd2Handler.removeEcuListener(obd2Handler.getDefaultEcuID() + 8);
				obd2Handler.setDefaultEcuID(targetEcuId);
				System.out.println("Updated Profile ECU and removed old ECU listener");
			}
			
			//Reset masks and filters to the default ECU
			if(obd2Handler.getCandapterPort() != null) {
				// Mask 2047 covers all 11 ID bits, so both filters then pass only the new default
				// ECU's reply ID.
				obd2Handler.getCandapterPort().setMask(0, 2047, false);
				obd2Handler.getCandapterPort().setFilter(0, 0, obd2Handler.getDefaultEcuID()+8, false);
				obd2Handler.getCandapterPort().setFilter(1, 0, obd2Handler.getDefaultEcuID()+8, false);
			}
		}
	}
	
	/**
	 * Used to send requests
	 */
	public void update() {
		
	}
	/**
	 * Ran when OBD2 message is returned from bus
	 * @param OBD2Message - obd2Message
	 */
	public void parseMessage(OBD2Message obd2Message) {
		int mode = 0;
		int pid = 0;
		
		//Check message
		mode = obd2Message.getMode();
		pid = obd2Message.getPid();
		
		//If receive ACK message, trigger next message
		if(mode == 0x7F && pid == 59) {
			switch(obd2Message.getIntAt(0)) {
				//Failure code
				case 0x40:
					//If failed on last transmission, get fail code and fail with fail code status
					if(receivedMesgCount == totalMesgCount-1 && obd2Message.getLength() == 4) {
						failResponse = obd2Message.getIntAt(1);
						finish(failResponse, 4);
						return;
					} else {
						//Unknown failure
						invalidMesgCount++;
					}
					break;
				//ACK Response
				case 0x72:
					receivedMesgCount++;
					//Check if should decrement invalid count
					if(invalidMesgCount > 0) {
						invalidMesgCount--;
					}
					
					//Clear Ecu Masks before transmitting last message
					if(batteryProfile.getObd2EcuId() == 2039 && transmitMesgs.size() == 1) {
						System.out.println("Final message -- Clearing masks and filters");
						if(obd2Handler.getCandapterPort() != null) {
							obd2Handler.getCandapterPort().setMask(0, 1792, false);
							obd2Handler.getCandapterPort().setFilter(0, 0, 1792, false);
							obd2Handler.getCandapterPort().setFilter(1, 0, 1792, false);
						}
					}
					//Send next message
					if(transmitMesgs.size() > 0) {
						activeMessage = transmitMesgs.remove(0);
						obd2Handler.transmitMessage(activeMessage, false);
					} else {
						//Store the responding ECU as the new ECU ID
						if(batteryProfile.getObd2EcuId() == 2039) {
							// Reply ID minus 8 gives the ID to send to, e.g. a reply from 0x7E8
							// yields 0x7E0.
							targetEcuId = (obd2Message.getEcu()-8);
							System.out.println("Target ECU ID is stored: " + String.format("%03X", targetEcuId));
						}
						transmitDone = true;
					}
					break;
				//NACK Message
				case 0x75:
					//Increment invalid message and retransmit last message
					invalidMesgCount++;
					// The queue is not advanced. activeMessage is resent after pending TX data is
					// cleared.
					obd2Handler.clearTxBuffer();
					obd2Handler.sendMessage(activeMessage);
					break;
				case 0x77:
					invalidMesgCount++;
					
					//Retransmit last message
					obd2Handler.clearTxBuffer();
					obd2Handler.sendMessage(activeMessage);
					break;
				//Unknown response code
				default:
					//Retransmit last message
					obd2Handler.clearTxBuffer();
					// Unknown codes resend without counting as invalid, so they alone never cause
					// the abort.
					obd2Handler.sendMessage(activeMessage);
			}
		}
		
		//Check if done
		if(transmitDone) {
			finish();
		} else if(invalidMesgCount >= MAX_INVALID_MESG_COUNT) {
			finish(null, 5);
		}
	}
}
