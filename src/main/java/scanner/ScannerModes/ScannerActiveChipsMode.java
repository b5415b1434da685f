/*
 * Queries mode 9, PID 14 once on start and again on each update, and times out once five retries
 * have gone by. The first matching reply is decoded, appended to the list passed in (or to a new
 * one), reported and ends the mode.
 */
package scanner.ScannerModes;

import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerActiveChipsMode extends ScannerMode {

	int		timeoutCount			= 0;
	int		activeChips				= 0;

	private Vector<Integer>	populatedList;

	public ScannerActiveChipsMode(Object passedObj) {
		if (passedObj != null) {
			populatedList = (Vector<Integer>) passedObj;
		} else {
			populatedList = new Vector<Integer>();
		}
	}

	public int getActiveChips() {
		return activeChips;
	}

	@Override
	public void start() {
		obd2Handler.transmitMessage(new OBD2Message(0, 0, 9, 14, ""), false);
	}

	@Override
	public void update() {
		if (timeoutCount >= 5) {
			timeout();
			return;
		}
		obd2Handler.requestPid(0, 9, 14, false);
		timeoutCount++;
	}

	@Override
	public void parseMessage(OBD2Message mesg) {
		if (mesg.getMode() == 0x49 && mesg.getPid() == 14) {
			// Bytes 0-3 form a big-endian int, so 00 00 01 FF gives 0x1FF.
			activeChips = mesg.getIntAt(0) << 24 | mesg.getIntAt(1) << 16 | mesg.getIntAt(2) << 8 | mesg.getIntAt(3);
			populatedList.add(activeChips);
			System.out.println("ACTIVE CHIPS: " + String.format("%X", activeChips));
			pulseUpdate(activeChips);
			finish();
		}
	}
}
