/*
 * Requests mode 9, PID 4 on start and on each update until five retries pass, then times out. The
 * reply is read as ASCII: six characters form the main code number, and each following pair is one
 * remote's code, for up to ten remotes. The main code is reported through pulseUpdate before the
 * mode finishes.
 */
package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerCodeMode extends ScannerMode {

	public static final int	MAX_REMOTE_NUM		= 10;

	int						timeoutCount		= 0;
	String					mainCodeNum			= "";
	String[]				remoteCodeNums		= new String[MAX_REMOTE_NUM];

	/**
	 * Every slot starts as an empty string, so remotes a reply does not cover read as "" and never
	 * as null.
	 */
	public ScannerCodeMode(Object passedObj) {
		remoteCodeNums = new String[MAX_REMOTE_NUM];
		for (int i = 0; i < MAX_REMOTE_NUM; i++)
			remoteCodeNums[i] = "";
	}

	@Override
	public void start() {
		obd2Handler.transmitMessage(new OBD2Message(0, 0, 9, 4, ""), false);
	}

	@Override
	public void update() {
		if (timeoutCount >= 5) {
			timeout();
			return;
		}
		obd2Handler.requestPid(0, 9, 4, false);
		timeoutCount++;
	}

	public String getMainCodeNum() {
		return mainCodeNum;
	}

	public String[] getRemoteCodeNums() {
		return remoteCodeNums;
	}

	@Override
	public void parseMessage(OBD2Message mesg) {
		if (mesg.getMode() == 0x49 && mesg.getPid() == 4) {
			// Reset first so that a second reply replaces the value instead of appending to it.
			mainCodeNum = "";
			for (int i = 1; i < 7; i++) {
				mainCodeNum += (char) mesg.getIntAt(i);
			}
			System.out.print("FW VERSION: " + mainCodeNum + " ");

			int i = 0, k = 7;
			// bytes 1-6 hold the main code number, then two chars per remote
			for (; i < MAX_REMOTE_NUM && k < mesg.getLength(); i++, k += 2) {
				remoteCodeNums[i] = "" + (char) mesg.getIntAt(k) + (char) mesg.getIntAt(k + 1);
				System.out.print("[" + (i + 1) + "]: " + remoteCodeNums[i] + " ");
			}
			System.out.println();
			pulseUpdate(mainCodeNum);
			finish();
		}
	}
}
