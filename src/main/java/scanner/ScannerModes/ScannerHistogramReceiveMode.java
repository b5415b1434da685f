package scanner.ScannerModes;

import java.util.HashMap;
import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerMode;

/**
 * Reads the histogram data, the counterpart of ScannerSetHistogramDataMode, in the slices of
 * ScannerProfileReceiveMode with PID high byte 05:
 * request "3C 05 LL AAAA [ck 2B]" (ck = 0x3C + the four PID bytes), reply
 * "7C 05 LL AAAA [LL bytes] [ck 2B]" (ck = the four PID bytes + the LL data bytes). Slices are
 * 56 bytes; 864 hex characters (432 bytes) take eight reads, the last of 40 bytes at 0x0188.
 * "7F 3C [code]" aborts with state 5. On completion the return object is a HistogramData.
 *
 * Layout of the 432 bytes: 108 counters of 4 bytes, big endian, each the time in seconds spent
 * in one bin.
 * <pre>
 *   bytes   0- 83  SOC, 21 bins: 0, 5, ... 100 %
 *   bytes  84-187  temperature, 26 bins: -40, -35, ... 85 C
 *   bytes 188-423  current in C-rate, 59 bins: -10.5, -10.0, ... -1.5 (step 0.5), -1.0,
 *                  -0.9, ... -0.1 (step 0.1), 0, 0.1, ... 0.9, 1.0, 1.5, ... 10.5
 *   bytes 424-431  reserved (kept, and sent back by ScannerSetHistogramDataMode)
 * </pre>
 */
public class ScannerHistogramReceiveMode extends ScannerMode {
	private String histogramReceived = "";
	private int histogramLength = 0;
	private Vector<OBD2Message> transmitMesgs = new Vector<OBD2Message>();
	private OBD2Message activeMessage = null;
	private int invalidMesgCount = 0;
	private int timeoutCount = 0;
	private static final int MAX_INVALID_MESG_COUNT = 3;

	/**
	 * @param obj an Integer, the length in hex characters (two per byte)
	 */
	public ScannerHistogramReceiveMode(Object obj) {
		histogramLength = (int)obj;
	}

	@Override
	public void start() {
		int hook = 0;

		histogramReceived = "";
		transmitMesgs.clear();

		for(int i = 0; i <= histogramLength; i++) {
			if((i % 112 == 0 || i == histogramLength) && i > 0) {
				String pidSlice = String.format("05%02X%04X", (i - hook) / 2, hook / 2);

				int checksum = 0x3C;
				for(int k = 0; k < pidSlice.length() - 1; k += 2) {
					checksum += Integer.parseInt(pidSlice.substring(k, k + 2), 16);
				}

				OBD2Message obd2Message = new OBD2Message(obd2Handler.getDefaultEcuID(), 2, 0x3C, Integer.parseInt(pidSlice, 16), String.format("%04X", checksum & 0xFFFF));
				obd2Message.setMatchPidResponse(true);
				transmitMesgs.add(obd2Message);
				hook = i;
			}
		}

		if(transmitMesgs.size() > 0) {
			activeMessage = transmitMesgs.remove(0);
			obd2Handler.transmitMessage(activeMessage, false);
		} else {
			finish();
		}
	}

	/**
	 * More than 5 ticks without an accepted slice end in timeout().
	 */
	@Override
	public void update() {
		timeoutCount++;
		if(timeoutCount > 5) {
			timeout();
		}
	}

	@Override
	public void parseMessage(OBD2Message obd2Message) {
		if(obd2Message.getMode() == 0x7F && obd2Message.getPid() == 0x3C) {
			finish(null, 5);
			return;
		}

		if(obd2Message.getMode() != 0x7C || activeMessage == null) return;

		int pid = obd2Message.getPid();
		int readLength = (pid >> 16) & 0xFF;
		int readChecksum = (obd2Message.getIntAt(readLength) << 8) | obd2Message.getIntAt(readLength + 1);
		int checksumCalc = ((pid >> 24) & 0xFF) + ((pid >> 16) & 0xFF) + ((pid >> 8) & 0xFF) + (pid & 0xFF);
		for(int i = 0; i < readLength; i++) {
			checksumCalc += obd2Message.getIntAt(i);
		}

		if(pid == activeMessage.getPid() && readChecksum == (checksumCalc & 0xFFFF)) {
			for(int i = 0; i < readLength; i++) {
				histogramReceived += String.format("%02X", obd2Message.getIntAt(i));
			}
			timeoutCount = 0;
			if(invalidMesgCount > 0) invalidMesgCount--;

			if(transmitMesgs.size() > 0) {
				activeMessage = transmitMesgs.remove(0);
				obd2Handler.transmitMessage(activeMessage, false);
			} else {
				finish(new HistogramData(histogramReceived));
			}
		} else {
			System.out.println("CHECKSUM: " + String.format("%04X - %04X", readChecksum, checksumCalc));
			invalidMesgCount++;
			if(invalidMesgCount >= MAX_INVALID_MESG_COUNT) {
				finish(null, 5);
			} else {
				obd2Handler.clearTxBuffer();
				obd2Handler.sendMessage(activeMessage);
			}
		}
	}

	/**
	 * The received histograms, decoded per the layout in the class comment.
	 */
	public static class HistogramData {
		private String hexData;
		private HashMap<Double, Integer> socHashmap = new HashMap<Double, Integer>();
		private HashMap<Double, Integer> temperatureHashmap = new HashMap<Double, Integer>();
		private HashMap<Double, Integer> amperageHashmap = new HashMap<Double, Integer>();

		public HistogramData(String hexData) {
			this.hexData = hexData;
			int counter = 0;

			for(int i = 0; i <= 20; i++) {
				socHashmap.put(i * 5.0, getCounter(counter++));
			}
			for(int i = 0; i <= 25; i++) {
				temperatureHashmap.put(i * 5.0 - 40, getCounter(counter++));
			}
			for(double key : getAmperageKeys()) {
				amperageHashmap.put(key, getCounter(counter++));
			}
		}

		/** The 59 current bins in C-rate, ascending. */
		private static Vector<Double> getAmperageKeys() {
			Vector<Double> keys = new Vector<Double>();
			for(int i = -21; i <= -3; i++) keys.add(i * 0.5);
			keys.add(-1.0);
			for(int i = -9; i <= 9; i++) keys.add(i / 10.0);
			keys.add(1.0);
			for(int i = 3; i <= 21; i++) keys.add(i * 0.5);
			return keys;
		}

		/** Counter n: 4 bytes big endian at byte 4n; 0 past the end of the data. */
		private int getCounter(int n) {
			if(hexData.length() < (n + 1) * 8) return 0;
			return (int)Long.parseLong(hexData.substring(n * 8, (n + 1) * 8), 16);
		}

		public HashMap<Double, Integer> getSocHashmap() {
			return socHashmap;
		}

		public HashMap<Double, Integer> getTemperatureHashmap() {
			return temperatureHashmap;
		}

		public HashMap<Double, Integer> getAmperageHashmap() {
			return amperageHashmap;
		}

		/**
		 * The data as received: the hex string ScannerSetHistogramDataMode sends back.
		 */
		@Override
		public String toString() {
			return hexData;
		}
	}
}
