/*
 * Sends one fixed clear command to the default ECU on start and never resends it. Update only
 * counts ticks and times out on the sixth. A mode 0x7F, PID 0x11 reply whose first byte is 0x72
 * ends the mode.
 */
package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerClearContactorLoadCountMode extends ScannerMode {

	int	timeoutCounter;

	public ScannerClearContactorLoadCountMode(Object passedObj) {
		timeoutCounter = 0;
	}

	@Override
	public void start() {
		obd2Handler.sendMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0x01, 0x11, 0x0C, "74"));
		setUpdateTimer(250);
	}

	@Override
	public void update() {
		timeoutCounter++;
		if (timeoutCounter > 5) {
			timeout();
		}
	}

	@Override
	public void parseMessage(OBD2Message msg) {
		System.out.println("OBD2MESG: " + msg);
		if (msg.getMode() == 0x7F && msg.getPid() == 0x11) {
			if (msg.getIntAt(0) == 0x72) {
				System.out.println("CONTACTOR COUNT CLEAR SUCCESS!");
				finish();
			}
		}
	}

}
