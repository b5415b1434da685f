/*
 * Requests mode 9, PID 6 and decodes the 0x49 reply into a 32-bit value reported in hex through
 * pulseUpdate. Optional version bytes and a ROM checksum in the same reply are kept for the
 * getters, and update retries up to three times before timeout.
 */
package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerProfileCRCMode extends ScannerMode {
	int timeoutCount = 0;
	int rcVersion = 0;
	int customerVersion = 0;
	int romChecksum = -1;

	public ScannerProfileCRCMode(Object obj) {

	}

	public void start() {
		obd2Handler.transmitMessage(new OBD2Message(0, 0, 0x09, 0x06, ""), false);
	}

	public void update() {
		if(timeoutCount >= 3) {
			timeout();
			return;
		}
		
		obd2Handler.requestPid(0, 0x09, 0x06, false);
		timeoutCount++;
	}
	
	public int getCustomerVersion() { return customerVersion; }
	public int getRcVersion() { return rcVersion; }
	public int getRomChecksum() { return romChecksum; }

	public void parseMessage(OBD2Message obd2Message) {
		if(obd2Message.getMode() != 0x49) return;
		
		if(obd2Message.getPid() == 0x06) {
			int crcNum = 0;
			// Bytes 1 to 4 are big-endian, so 12 34 56 78 gives 0x12345678. "%4X" pads to four
			// characters with spaces, not zeros, so 0xAB prints as "  AB".
			for(int i=1,k=3; i<=4; i++, k--) {
				crcNum |= (obd2Message.getIntAt(i) << (8 * k));
			}
			
			// RC Version included?
			if(obd2Message.getLength() >= 7) {
				rcVersion = obd2Message.getIntAt(5);
				customerVersion = obd2Message.getIntAt(6);
			}
			
			// ROM checksum included?
			if(obd2Message.getLength() >= 9) {
				romChecksum = (obd2Message.getIntAt(7) << 8) | obd2Message.getIntAt(8);
				// sign-extend the 16-bit value
				if( (romChecksum & 0x8000) != 0) romChecksum |= 0xFFFF0000;
			}
			
			pulseUpdate(String.format("%4X", crcNum));
			finish();
		}
	}

}
