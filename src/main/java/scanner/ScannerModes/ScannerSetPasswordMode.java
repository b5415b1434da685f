package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerSetPasswordMode extends ScannerMode {
	String password = "";
	
	/**
	 * Constructor
	 * @param value
	 */
	public ScannerSetPasswordMode(Object value) {
		password = (String)value;
	}
	/**
	 * Start scanner mode
	 */
	public void start() {
		int checksum = 0;
		String mesg = "";
		
		if(password == null) {
			finish();
			return;
		}
		
		//Pad password to 8 characters and add checksum
		checksum = 0x41;
		// Exactly 8 bytes are sent: shorter passwords are padded with zeros, and longer ones are
		// cut at 8. The checksum is 0x41 plus each character code, e.g. "ab" gives 0x0104.
		for(int i = 0; i < 8; i++) {
			if(password.length() <= i) {
				mesg = mesg + "00";
			} else {
				mesg = mesg + String.format("%02X", (int)password.charAt(i));
				checksum += password.charAt(i);
			}
		}
		mesg = mesg + String.format("%04X", checksum & 0xFFFF);

		// 10 bytes: 8 password bytes and 2 checksum bytes.
		obd2Handler.transmitMessage(new OBD2Message(0X00, 10, 59, 6, mesg), false);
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
			System.out.println("SET PASSWORD SUCCESS");
			finish();
		} else if(mode == 0x7F && pid == 59 && obd2Message.getIntAt(0) == 0x40) {
			System.out.println("SET PASSWORD FAILED");
			finish(obd2Message.getIntAt(1), 4);
		}
	}
}
