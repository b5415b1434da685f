package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

/**
 * Writes a nickname in one message with PID 8: a zero-padded 12- or 24-byte field and a 16-bit
 * checksum.
 */
public class ScannerSetNicknameMode extends ScannerMode {
	String nickname = "";
	
	/**
	 * Constructor
	 * @param value
	 */
	public ScannerSetNicknameMode(Object value) {
		nickname = (String)value;
	}
	/**
	 * Start scanner mode
	 */
	public void start() {
		int checksum = 0;
		String mesg = "";
		OBD2Message obd2Mesg;
		
		if(nickname == null) {
			finish();
			return;
		}
		
		//Check number of characters in nickname. If > 12, use the longer message length
		checksum = 0x43;
		// Up to 12 characters use the 14-byte form, and 13 to 24 use 26 bytes. Characters past 24
		// are dropped.
		if(nickname.length() <= 12) {
			for(int i = 0; i < 12; i++) {
				if(nickname.length() <= i) {
					mesg = mesg + "00";
				} else {
					mesg = mesg + String.format("%02X", (int)nickname.charAt(i));
					// The checksum is 0x43 plus each character code, and padding adds nothing,
					// e.g. "AB" gives 0x43+0x41+0x42 = 0x00C6.
					checksum += nickname.charAt(i);
				}
			}
			mesg = mesg + String.format("%04X", checksum & 0xFFFF);
			obd2Mesg = new OBD2Message(0X00, 14, 59, 8, mesg);
			System.out.println("TX: " + obd2Mesg);
		} else {
			for(int i = 0; i < 24; i++) {
				if(nickname.length() <= i) {
					mesg = mesg + "00";
				} else {
					mesg = mesg + String.format("%02X", (int)nickname.charAt(i));
					checksum += nickname.charAt(i);
				}
			}
			mesg = mesg + String.format("%04X", checksum & 0xFFFF);
			obd2Mesg = new OBD2Message(0X00, 26, 59, 8, mesg);
		}
		System.out.println("OUTPUT MESSAGE: " + obd2Mesg);
		obd2Handler.transmitMessage(obd2Mesg, false);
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
		
		//Check right message
		if(mode == 0x7F && pid == 59 && obd2Message.getIntAt(0) == 0x72) {
			System.out.println("SET NICKNAME SUCCESS");
			finish();
		} else if(mode == 0x7F && pid == 59 && obd2Message.getIntAt(0) == 0x40) {
			System.out.println("SET NICKNAME FAILED");
			finish(obd2Message.getIntAt(1), 4);
		}
	}
}
