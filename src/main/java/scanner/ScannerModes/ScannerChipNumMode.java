/*
 * Reads the loaded chip total and remote counts with a mode 9, PID 12 request, and can also poll
 * PID 15 for per-remote configuration words. Both requests go out on start and repeat on each
 * update until five retries pass, then the mode times out. A PID 15 reply only fills
 * remoteConfigs; the PID 12 reply sets the counts, reports loadedChips and ends the mode, whether
 * or not a config reply came first.
 */
package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerChipNumMode extends ScannerMode {

	public final int		MAX_REMOTE_NUM			= 10;

	int						timeoutCount			= 0;
	int						loadedChips				= 0;
	int						guesspopRemotes			= 0;
	int						populatedRemotes		= 0;
	int						baseUnitChips			= 0;
	int						loadedTems				= 0;
	int						isoSpiLoaded			= 0;
	boolean					pollRemoteConfigs		= false;
	/**
	 * Up to ten 16-bit words, one per remote; slots a reply does not reach keep their earlier
	 * value, zero at first.
	 */
	int[]					remoteConfigs			= new int[MAX_REMOTE_NUM];

	public ScannerChipNumMode(Object passedObj) {
	}

	/**
	 * Takes effect only if set before start, since start and update both read it to decide whether
	 * PID 15 is requested.
	 */
	public void setPollRemoteConfigs(boolean poll) {
		pollRemoteConfigs = poll;
	}

	public int getLoadedChips() {
		return loadedChips;
	}

	public int getGuesspopRemotes() {
		return guesspopRemotes;
	}

	public int getPopulatedRemotes() {
		return populatedRemotes;
	}

	public int getLoadedTems() {
		return loadedTems;
	}

	public int getBaseUnitChips() {
		return baseUnitChips;
	}

	public int[] getRemoteConfigs() {
		return remoteConfigs;
	}

	@Override
	public void start() {
		if (pollRemoteConfigs == true) {
			obd2Handler.transmitMessage(new OBD2Message(0, 0, 9, 15, ""), false);
		}
		obd2Handler.transmitMessage(new OBD2Message(0, 0, 9, 0x0C, ""), false);
	}

	@Override
	public void update() {
		if (timeoutCount >= 5) {
			timeout();
			return;
		}
		if (pollRemoteConfigs == true) {
			obd2Handler.requestPid(0, 9, 15, false);
		}
		obd2Handler.requestPid(0, 9, 12, false);
		timeoutCount++;
	}

	@Override
	public void parseMessage(OBD2Message mesg) {
		if (mesg.getMode() == 0x49 && mesg.getPid() == 15) {
			System.out.print("REMOTE CONFIGS: ");
			int i = 0;
			// each remote config is two bytes, high byte first
			for (int k = 0; i < MAX_REMOTE_NUM && k < mesg.getLength(); i++, k += 2) {
				remoteConfigs[i] = mesg.getIntAt(k) << 8 | mesg.getIntAt(k + 1);
				System.out.print("[" + (i + 1) + "]: " + remoteConfigs[i] + " ");
			}
			System.out.println();
		} else if (mesg.getMode() == 0x49 && mesg.getPid() == 12) {
			loadedChips = mesg.getIntAt(0) << 24 | mesg.getIntAt(1) << 16 | mesg.getIntAt(2) << 8 | mesg.getIntAt(3);
			// 12 and 14 byte messages carry 16-bit remote counts
			if (mesg.getLength() == 12 || mesg.getLength() == 14) {
				populatedRemotes = mesg.getIntAt(4) << 8 | mesg.getIntAt(5);
				guesspopRemotes = mesg.getIntAt(6) << 8 | mesg.getIntAt(7);
				loadedTems = mesg.getIntAt(8);
				isoSpiLoaded = mesg.getIntAt(9);
				if (mesg.getLength() == 14) {
					// Only the 14-byte form carries a base unit count, so a 12-byte reply leaves
					// baseUnitChips as it was.
					baseUnitChips = mesg.getIntAt(10) << 8 | mesg.getIntAt(11);
				}
			} else {
				// Other lengths carry single-byte counts and no base unit figure, so baseUnitChips
				// falls back to the whole loadedChips total.
				populatedRemotes = mesg.getIntAt(4);
				guesspopRemotes = mesg.getIntAt(5);
				loadedTems = mesg.getIntAt(6);
				isoSpiLoaded = mesg.getIntAt(7);
				baseUnitChips = loadedChips;
			}
			System.out.println("LOADED CHIPS: " + String.format("%X", loadedChips) + " "
					+ String.format("%X", populatedRemotes) + " " + String.format("%X", guesspopRemotes) + " " + String.format("%X", loadedTems) + " "
					+ String.format("%X", isoSpiLoaded));
			pulseUpdate(loadedChips);
			finish();
		}
	}
}
