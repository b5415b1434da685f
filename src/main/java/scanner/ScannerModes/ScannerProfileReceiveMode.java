/*
 * Reads a profile from the default ECU in chunks of up to 56 bytes using mode 0x3C requests. Each
 * request carries a length, a start address and a checksum. start queues every request and sends
 * the first. Each valid 0x7C reply appends its bytes as hex and sends the next request; a reply
 * with a wrong checksum or PID makes it resend the active one.
 */
package scanner.ScannerModes;

import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerProfileReceiveMode extends ScannerMode {
	private String profileReceived = "";
	private int profileLength = 0;
	private int totalMesgCount = 0;
	private int receivedMesgCount = 0;
	private Vector<OBD2Message> transmitMesgs = new Vector<OBD2Message>();
	private OBD2Message activeMessage = null;
	private boolean receiveDone = false;
	private int invalidMesgCount = 0;
	private static final int MAX_INVALID_MESG_COUNT = 3;

	public ScannerProfileReceiveMode(Object obj) {
		// profileLength counts hex characters, two per byte, as the halving in start shows.
		profileLength = (int)obj;
	}

	public void start() {
		String messageSlice = "";
		String pidSlice = "";
		int hook = 0;
		int checksum = 0;
		
		profileReceived = "";
		receiveDone = false;
		
		transmitMesgs.clear();
		
		for(int i=0; i<=profileLength; i++) {
			// A slice closes every 112 characters and at the end. For profileLength 250, slices
			// close at 112, 224 and 250, giving lengths 56, 56 and 13 at addresses 0, 56 and 112.
			// The last slice's pidSlice is "000D0070", and an odd total rounds the final length
			// down.
			if(i % 112 == 0 || i == profileLength) {
				if(i > 0) {
					pidSlice = String.format("00%02X" + "%04X", (i - hook) / 2, hook / 2);

					// calculate checksum
					checksum = 0x3C;
					for(int k=0; k<pidSlice.length()-1; k+=2) {
						checksum += Integer.parseInt(pidSlice.substring(k, k+2), 16) & 0xff;
					}
					messageSlice = String.format("%04X", checksum & 0xffff);
					
					
					totalMesgCount++;
					OBD2Message obd2Message = new OBD2Message(obd2Handler.getDefaultEcuID(), 2, 0x3C, Integer.parseInt(pidSlice, 16), messageSlice); 
					obd2Message.setMatchPidResponse(true);
					
					transmitMesgs.add(obd2Message);
					hook = i;
				}
			}
		}
		// transmit the first message
		if(transmitMesgs.size() > 0) {
			activeMessage = transmitMesgs.remove(0);
			obd2Handler.transmitMessage(activeMessage, false);
		}
	}

	public void update() {

	}
	
	/**
	 * Answered requests over queued requests, truncated, so 2 of 3 gives 66.
	 */
	public int getPercentDone() { 
		double percent = 0;
		if(totalMesgCount <= 0) return 0;
		percent = ((double)receivedMesgCount / (double)totalMesgCount) * 100;
		return (int)percent;
	}
	
	
	public String getProfileReceived() { return profileReceived; }

	public void parseMessage(OBD2Message obd2Message) {

		int readLength = 0;
		int readAddr = 0;
		int checksumCalc = 0;
		int readChecksum = 0;
		
		if(obd2Message.getMode() == 0x7F && obd2Message.getPid() == 0x3C && obd2Message.getIntAt(0) == 0x33) {
			this.finish(null, 5);
		}
		
		// only positive responses to the read request are handled
		if(obd2Message.getMode() == 0x7C) {
			// The reply PID uses the request layout: bits 16 to 23 hold the length and the low 16
			// bits the address. The expected checksum is the pair of bytes 7 and 6 before the end.
			readLength = (obd2Message.getPid() & 0x00FF0000) >> 16;
			readAddr = (obd2Message.getPid() & 0x0000FFFF);
			readChecksum = (obd2Message.getIntAt(obd2Message.getLength()-7) << 8) | (obd2Message.getIntAt(obd2Message.getLength()-6));
			
			// The computed checksum is the sum of the PID's four bytes plus up to readLength data
			// bytes. It must equal readChecksum, and the PID must match the active request.
			checksumCalc = ((obd2Message.getPid() & 0xFF000000) >> 24) + ((obd2Message.getPid() & 0x00FF0000) >> 16) + ((obd2Message.getPid() & 0x0000FF00) >> 8) + (obd2Message.getPid() & 0x000000FF);
			
			
			
			// calculate checksum 
			for(int i=0; i<readLength && i<obd2Message.getLength(); i++) {
				checksumCalc += obd2Message.getIntAt(i) & 0xFF;
			}
			
			
			
			// if checksum matches, then message is valid!
			if(obd2Message.getPid() == activeMessage.getPid() && readChecksum == checksumCalc) {
				// parse message
				for(int i=0; i<readLength && i<obd2Message.getLength(); i++) {
					checksumCalc += obd2Message.getIntAt(i) & 0xFF;
					// Each accepted byte adds two hex digits, so profileReceived grows by twice
					// readLength.
					profileReceived += String.format("%02X", obd2Message.getIntAt(i));
				}
				
				// A valid reply also lowers invalidMesgCount by one, so the limit counts invalid
				// replies net of valid ones.
				receivedMesgCount++;
				// update invalid message count predictively
				if(invalidMesgCount > 0) invalidMesgCount--;
			
				// get the next message
				if(transmitMesgs.size() > 0) {
					activeMessage = transmitMesgs.remove(0);
					obd2Handler.transmitMessage(activeMessage, false);
				}
				else {
					receiveDone = true;
				}
				
			}
			// otherwise retransmit to recover
			else {
				System.out.println("CHECKSUM: " + String.format("%04X - %04X", readChecksum, checksumCalc));
				invalidMesgCount++;
				// Clears the pending transmit buffer before resending, so only the active request
				// goes out again.
				obd2Handler.clearTxBuffer();
				obd2Handler.sendMessage(activeMessage);
			}
			
			// receiveDone is set only when a valid reply arrives with the queue empty.
			if(receivedMesgCount >= totalMesgCount && receiveDone) {
				finish();
			}
			else if(invalidMesgCount >= MAX_INVALID_MESG_COUNT) {
				this.finish(null, 5);
			}
			
		}

		
	}

}
