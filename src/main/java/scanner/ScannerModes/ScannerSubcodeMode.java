package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerDTC;
import scanner.ScannerMode;

/**
 * Requests the subcodes of one DTC with mode 23, the DTC code as PID, and a single 00 byte.
 */
public class ScannerSubcodeMode extends ScannerMode {
	ScannerDTC dtc;
	
	/**
	 * Constructor
	 * @param value
	 */
	public ScannerSubcodeMode(Object value) {
		dtc = (ScannerDTC)value;
	}
	/**
	 * Start scanner mode
	 */
	public void start() {
		//If no DTC, do nothing
		if(dtc == null) {
			finish();
			return;
		}
		//Send message
		obd2Handler.transmitMessage(new OBD2Message(0, 1, 23, dtc.getCode(), "00"), false);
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
		int subcode = 0;
		int subcode2 = 0;
		int subcode3 = 0;
		
		//Check message
		mode = obd2Message.getMode();
		
		//If a DTC subcode was returned, get subcode data
		if(mode == 87) {
			// Three big-endian 16-bit subcodes come from bytes 1 to 6, e.g. bytes 12 34 give
			// 0x1234. Byte 0 is not used, and any mode 87 reply is taken as the answer.
			subcode = (obd2Message.getIntAt(1) << 8) | obd2Message.getIntAt(2);
			subcode2 = (obd2Message.getIntAt(3) << 8) | obd2Message.getIntAt(4);
			subcode3 = (obd2Message.getIntAt(5) << 8) | obd2Message.getIntAt(6);
			//Set subcodes
			dtc.setSubcode(0, subcode);
			dtc.setSubcode(1, subcode2);
			dtc.setSubcode(2, subcode3);
			finish();
		}
	}
}
