package scanner.ScannerModes;

import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerMode;

/**
 * Sends historical data as acknowledged slices in the same layout as the profile transfer, with
 * PID 2 and checksum seed 61, and no closing message.
 */
public class ScannerSetHistoricalDataMode extends ScannerMode {
	private String historicalData = "";			//Entire historical data hex string
	private int totalMesgCount = 0;			//Keeps track of how many messages to send and receive
	private int receivedMesgCount = 0;		//Messages successfully received for this transaction (all response messages)
	private int failResponse = 0;
	private int invalidMesgCount = 0;
	
	private OBD2Message activeMessage = null;					//Current set message
	private Vector<OBD2Message> transmitMesgs = new Vector<OBD2Message>();	//Messages to send
	
	private static final int MAX_INVALID_MESG_COUNT = 3;	//Maximum number of invalid messages before aborting transmission
	private boolean transmitDone = false;		//If completion signal is received
	/**
	 * Constructor
	 * @param value
	 */
	public ScannerSetHistoricalDataMode(Object value) {
		// value must be a String, since null throws on length(). Only 280 hex characters (140
		// bytes) are accepted. Any other length leaves historicalData empty, so start() finishes at once.
		historicalData = (String)value;
		if(historicalData.length() != 280) {
			historicalData = "";
		}
	}
	/**
	 * Start scanner mode
	 */
	public void start() {
		int hook = 0;
		String lengthMesg = "";
		String messageSlice = "";
		int checksum = 0;
		
		if(historicalData == null || historicalData == "") {
			finish();
			return;
		}
		
		//Clear messages
		transmitMesgs.clear();
		transmitDone = false;
		
		for(int i = 0; i < historicalData.length(); i++) {
			lengthMesg = lengthMesg + String.format("%02X", i & 0xFF);
		}
		
		//Add messages to TX List
		for(int i = 0; i <= historicalData.length(); i++) {
			//Do for each group of 56 bytes (112 hex characters) or end of data
			if((i % 112) == 0 || i == historicalData.length()) {
				//Skip starting index
				if(i > 0) {
					// 280 characters give slices of 56, 56 and 28 bytes, with headers 380000,
					// 380038 and 1C0070, for three messages.
					messageSlice = String.format("%02X%04X", (i-hook)/2, hook/2) + historicalData.substring(hook, i);
					
					//Calculate checksum. Starting at MODE + PID
					checksum = 61;
					for(int k = 0; k < messageSlice.length()-1; k+=2) {
						checksum += Integer.parseInt(messageSlice.substring(k, k+2), 16);
					}
					// 16-bit sum of header and data bytes plus 61, appended as two bytes.
					messageSlice = messageSlice + String.format("%04X", (checksum & 0xFFFF));
					
					//Add message to TX List
					totalMesgCount++;
					System.out.println("SEND PROFILE: " + messageSlice);
					// Length counts header, data and checksum: 61 bytes for a full slice.
					transmitMesgs.add(new OBD2Message(obd2Handler.getDefaultEcuID(), messageSlice.length()/2, 59, 2, messageSlice));
					
					//Increment hook pointer
					hook = i;
				}
			}
		}

		//Send first message
		if(transmitMesgs.size() > 0) {
			// Remaining slices go out one per 0x72 reply.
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
		
		// Truncated, e.g. 1 of 3 gives 33.
		percent = ((double)receivedMesgCount / (double)totalMesgCount) * 100.0;
		return (int)percent;
	}
	/**
	 * Runs when scanner mode is finished
	 */
	protected void done() {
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
						// Each ACK cancels one earlier invalid reply.
						invalidMesgCount--;
					}

					//Send next message
					if(transmitMesgs.size() > 0) {
						activeMessage = transmitMesgs.remove(0);
						obd2Handler.transmitMessage(activeMessage, false);
					} else {
						// There is no closing message here. The last slice's ACK completes the
						// transfer.
						transmitDone = true;
					}
					break;
				//NACK Message
				case 0x75:
					//Increment invalid message and retransmit last message
					invalidMesgCount++;
					// The same slice is resent and the queue does not advance.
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
					// Unknown codes resend without counting toward the abort.
					obd2Handler.sendMessage(activeMessage);
			}
		}
		
		//Check if done
		if(transmitDone) {
			finish();
		} else if(invalidMesgCount >= MAX_INVALID_MESG_COUNT) {
			// Three net invalid replies abort with status 5.
			finish(null, 5);
		}
	}
}
