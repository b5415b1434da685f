/*
 * Sends a fixed calibration request on start and again on each later update, timing out on the
 * sixth update. A reply with mode 0x7F and PID 0xB1 ends the mode with result 1 when its first
 * byte is 0x72 and result 0 when it is 0x40; other replies are ignored.
 */
package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerCalibrateShuntSensorMode extends ScannerMode {
	private int timedout = 0;

	public ScannerCalibrateShuntSensorMode(Object passedObj) {
	}

	@Override
	public void start() {
		sendMsg();
		// The send here plus the five resends from update make six requests before the timeout.
		setUpdateTimer(1000);
	}

	public void sendMsg() {
		int txVoltage = 1020;
		int checksum = 0xB1 + (txVoltage & 0xFF) + ((txVoltage & 0xFF00) >> 8);
		obd2Handler.transmitMessage(new OBD2Message(0, 5, 0xB1, 0, "00000000B1"), false);
	}

	@Override
	public void update() {
		// Pre-increment makes the sixth update time out.
		if (++timedout > 5) {
			timeout();
			return;
		}

		sendMsg();
	}

	@Override
	public void parseMessage(OBD2Message mesg) {
		/* Positive Acknowledgment = shunt is now calibrated */
		if (mesg.getMode() == 0x7F && mesg.getPid() == 0xB1 && mesg.getIntAt(0) == 0x72) {
			System.out.println("SHUNT CALIBRATION SUCCESS");
			finish(1);
			/* Negative Acknowledgement = shunt is NOT calibrated */
		} else if (mesg.getMode() == 0x7F && mesg.getPid() == 0xB1 && mesg.getIntAt(0) == 0x40) {
				System.out.println("ZERO CALIBRATION FAILED! INVALID CALIBRATION ATTEMPT!");
			finish(0);
		}
	}

}
