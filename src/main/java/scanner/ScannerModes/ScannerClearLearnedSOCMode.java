/*
 * Sends a single fixed command to the default ECU with no resend, and update times out on its
 * sixth tick. Only a mode 0x7F, PID 0x11 reply with first byte 0x72 finishes the mode.
 */
package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class  ScannerClearLearnedSOCMode extends ScannerMode {

	//  Sends a clear command to the BMS.

		int	timeoutCounter;

		public ScannerClearLearnedSOCMode(Object passedObj) {
			timeoutCounter = 0;
		}

		@Override
		public void start() {
			obd2Handler.sendMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0x01, 0x11, 0x0B, "2D"));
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
			if (msg.getMode() == 0x7F && msg.getPid() == 0x11 && msg.getIntAt(0) == 0x72)
			{
				finish();
			}
		}
}
