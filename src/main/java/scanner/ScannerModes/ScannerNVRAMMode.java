/*
 * Downloads logged records from the device over OBD2 and returns them sorted by descending
 * timestamp. start and update send a header request (mode 0xB3, PID 3, no data) every 500 ms until
 * a 4-byte 0xF3 reply gives the record count. parseMessage then requests records one index at a
 * time. It decodes each reply into an NvramEntry and asks for the next index. After the last index
 * it sorts the list, sets pollingComplete, and passes the list to pulseUpdate and finish.
 */
package scanner.ScannerModes;

import java.util.Collections;
import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerNVRAMMode extends ScannerMode {
	
	/**
	 * One decoded record. parseMessage has already scaled the voltage, resistance and SOC values,
	 * and the setters sign-extend the temperatures and currents.
	 */
	public class NvramEntry implements Comparable {
		
		/**
		 * Builds one comma-separated line of label:value pairs. Temperatures print as signed ints
		 * and currents as signed values in tenths.
		 */
		public String toString() {
			String retval = "";
			retval += "TS:" + timestamp + ",RunTime:" + runtimeCounter + ",HiTemp:" + packHighTemperature + ",LoTemp:" + packLowTemperature + ",";
			retval += "HiCellV:" + highestCellVoltage + ",LoCellV:" + lowestCellVoltage + ",AvgCellV:" + averageCellVoltage + ",";
			retval += "HiCellIR:" + highestCellResistance + ",AvgCellIR:" + averageCellResistance + ",";
			retval += "DCL:" + packDcl + ",CCL:" + packCcl + ",";
			retval += "SOC:" + packSoc + ",InstCurr:" + packCurrent + ",";
			retval += "Relays:" + relayStatus + ",DTCs:" + dtcStatus + ",LoCurr:" + lowestCurrent + ",HiCurr:" + highestCurrent;
			return retval;
		}
		
		private int timestamp = 0;
		private int packHighTemperature = 0;
		private int packLowTemperature = 0;
		private double highestCellVoltage = 0;
		private double lowestCellVoltage = 0;
		private double averageCellVoltage = 0;
		private double highestCellResistance = 0;
		private double averageCellResistance = 0;
		private int packDcl = 0;
		private int packCcl = 0;
		private double packSoc = 0;
		private double packCurrent = 0;
		private int relayStatus = 0;
		private int dtcStatus = 0;
		private double lowestCurrent = 0;
		private double highestCurrent = 0;
		private int runtimeCounter = 0;
		/**
		 * Index the record was requested under. Sorting does not change it, so getIndex still
		 * returns the request position.
		 */
		private int index = 0;
		
		/**
		 * Orders by descending timestamp, e.g. 10, 30, 20 sort to 30, 20, 10. Equal timestamps
		 * return 0, and because Collections.sort is stable they keep their received order.
		 */
		public int compareTo(Object obj) {
			NvramEntry compareEntry = (NvramEntry)obj;
			if(this.timestamp > compareEntry.getTimestamp()) return -1;
			if(this.timestamp < compareEntry.getTimestamp()) return 1;
			return 0;
		}
		
		public int getPackHighTemperature() {
			return packHighTemperature;
		}
		public void setPackHighTemperature(int packHighTemperature) {
			// Treats the low byte as signed 8-bit: with bit 7 set the upper 24 bits are filled, so
			// 0xF6 (246) becomes -10, while 0 to 127 pass unchanged.
			if((packHighTemperature & 0x80) > 0) packHighTemperature |= 0xFFFFFF00;
			this.packHighTemperature = packHighTemperature;
		}
		public int getPackLowTemperature() {
			return packLowTemperature;
		}
		public void setPackLowTemperature(int packLowTemperature) {
			if((packLowTemperature & 0x80) > 0) packLowTemperature |= 0xFFFFFF00;
			this.packLowTemperature = packLowTemperature;
		}
		public double getHighestCellVoltage() {
			return highestCellVoltage;
		}
		public void setHighestCellVoltage(double highestCellVoltage) {
			this.highestCellVoltage = highestCellVoltage;
		}
		public double getLowestCellVoltage() {
			return lowestCellVoltage;
		}
		public void setLowestCellVoltage(double lowestCellVoltage) {
			this.lowestCellVoltage = lowestCellVoltage;
		}
		public double getAverageCellVoltage() {
			return averageCellVoltage;
		}
		public void setAverageCellVoltage(double averageCellVoltage) {
			this.averageCellVoltage = averageCellVoltage;
		}
		public double getHighestCellResistance() {
			return highestCellResistance;
		}
		public void setHighestCellResistance(double highestCellResistance) {
			this.highestCellResistance = highestCellResistance;
		}
		public double getAverageCellResistance() {
			return averageCellResistance;
		}
		public void setAverageCellResistance(double averageCellResistance) {
			this.averageCellResistance = averageCellResistance;
		}
		public int getPackDcl() {
			return packDcl;
		}
		public void setPackDcl(int packDcl) {
			this.packDcl = packDcl;
		}
		public int getPackCcl() {
			return packCcl;
		}
		public void setPackCcl(int packCcl) {
			this.packCcl = packCcl;
		}
		public double getPackSoc() {
			return packSoc;
		}
		public void setPackSoc(double packSoc) {
			this.packSoc = packSoc;
		}
		public double getPackCurrent() {
			return packCurrent;
		}
		/**
		 * Sign-extends a 16-bit value, negates it and divides by 10. Raw 0xFF9C (-100) is stored
		 * as 10.0, and raw 0x0032 (50) as -5.0.
		 */
		public void setPackCurrent(int packCurrent) {
			if((packCurrent & 0x8000) > 0) packCurrent |= 0xFFFF0000;
			packCurrent = -packCurrent;
			this.packCurrent = packCurrent / 10.0;
		}
		public int getRelayStatus() {
			return relayStatus;
		}
		public void setRelayStatus(int relayStatus) {
			this.relayStatus = relayStatus;
		}
		public int getDtcStatus() {
			return dtcStatus;
		}
		public void setDtcStatus(int dtcStatus) {
			this.dtcStatus = dtcStatus;
		}
		public double getLowestCurrent() {
			return lowestCurrent;
		}
		/**
		 * Same 16-bit sign extension, negation and tenths scaling as setPackCurrent.
		 */
		public void setLowestCurrent(int lowestCurrent) {
			if((lowestCurrent & 0x8000) > 0) lowestCurrent |= 0xFFFF0000;
			lowestCurrent = -lowestCurrent;
			this.lowestCurrent = lowestCurrent / 10.0;
		}
		public double getHighestCurrent() {
			return highestCurrent;
		}
		public void setHighestCurrent(int highestCurrent) {
			if((highestCurrent & 0x8000) > 0) highestCurrent |= 0xFFFF0000;
			highestCurrent = -highestCurrent;
			this.highestCurrent = highestCurrent / 10.0;
		}
		public int getRuntimeCounter() {
			return runtimeCounter;
		}
		public void setRuntimeCounter(int runtimeCounter) {
			this.runtimeCounter = runtimeCounter;
		}
		
		
		/**
		 * Only index and timestamp are set here; every other field stays 0 until its setter runs.
		 */
		public NvramEntry(int index, int timestamp) {
			this.index = index;
			this.timestamp = timestamp;
		}
		public int getIndex() {
			return index;
		}
		public int getTimestamp() {
			return timestamp;
		}
	}
	
	
	private int currentIndexPtr = 0;
	/**
	 * Record count from byte 0 of the header reply. reqIndex runs from 0 up to this value,
	 * exclusive.
	 */
	private int maxIndex = 0;
	private int rxIndexCount = 0;
	/**
	 * Index of the record currently awaited. A reply whose byte 0 differs is dropped, so duplicate
	 * or stale replies add no entries.
	 */
	private int reqIndex = 0;
	/**
	 * Stays false until the header reply arrives. It selects which request update resends and
	 * makes later 4-byte replies ignored.
	 */
	private boolean requestedList = false;
	private boolean pollingComplete = false;
	/**
	 * Counts ticks without an accepted record and is reset only when a record is accepted. It is
	 * not reset when the header arrives, so ticks spent waiting for the header count toward the
	 * same limit.
	 */
	private int timeoutCount = 0;
	/**
	 * Replaced by a new Vector when the header arrives, so a list returned earlier by
	 * getNvramEntries keeps its old contents.
	 */
	private Vector<NvramEntry> nvramEntries = new Vector<NvramEntry>();

	public ScannerNVRAMMode() {

	}

	public ScannerNVRAMMode(Object obj) {

	}

	
	/**
	 * Sets the tick interval to 500 and sends the first header request; update repeats that
	 * request until the header reply arrives.
	 */
	public void start() {
		this.setUpdateTimer(500);
		obd2Handler.transmitMessage(new OBD2Message(0, 0, 0xb3, 3, ""), false);
	}

	/**
	 * The request is sent before the check, so on the sixth tick without progress the request goes
	 * out and then timeout is called, and timeout is called again on each later tick.
	 */
	public void update() {
		if(!requestedList) {
			obd2Handler.transmitMessage(new OBD2Message(0, 0, 0xb3, 3, ""), false);
			timeoutCount++;
			if(timeoutCount > 5) {
				this.timeout();
			}
			return;
		}
		
		// Resends the request for reqIndex as two uppercase hex digits, e.g. index 10 is sent as
		// "0A", in case a request or reply was lost.
		obd2Handler.transmitMessage(new OBD2Message(0, 1, 0xb3, 3, String.format("%02X", reqIndex)), false);
		
		timeoutCount++;
		if(timeoutCount > 5) {
			this.timeout();
		}
	}
	
	public boolean getPollingComplete() { return pollingComplete; }
	public Vector<NvramEntry> getNvramEntries() { return nvramEntries; }

	
	public void parseMessage(OBD2Message obd2Message) {
		// Only mode 0xF3, PID 3 replies belong to this mode.
		if(obd2Message.getMode() != 0xF3 || obd2Message.getPid() != 3) return;
		
		// A 4-byte reply is the header; record replies must be longer than 5 bytes, and any other
		// length is dropped.
		if(obd2Message.getLength() == 4) {
			if(!requestedList) {
				maxIndex = obd2Message.getIntAt(0);
				currentIndexPtr = obd2Message.getIntAt(1);
				// Requests index 0 at once instead of waiting for the next tick, and resets the
				// list and flags so the download starts fresh.
				obd2Handler.transmitMessage(new OBD2Message(0, 1, 0xb3, 3, String.format("%02X", 0)), false);
				nvramEntries = new Vector<NvramEntry>();
				this.reqIndex = 0;
				pollingComplete = false;
				requestedList = true;
			}
		}
		else if(obd2Message.getLength() > 5) {
			int entryNum = obd2Message.getIntAt(0);
			// Bytes 1 to 4 form a big-endian timestamp, e.g. 00 00 01 2C gives 300.
			int entryTimestamp = (obd2Message.getIntAt(1) << 24) | (obd2Message.getIntAt(2) << 16) | (obd2Message.getIntAt(3) << 8) | (obd2Message.getIntAt(4));
			
			if(entryNum == reqIndex) {
				NvramEntry nvramEntry = new NvramEntry(entryNum, entryTimestamp);
				// Bytes 5 and 6 are single signed temperature bytes; the fields after them are
				// big-endian pairs.
				nvramEntry.setPackLowTemperature(obd2Message.getIntAt(5));
				nvramEntry.setPackHighTemperature(obd2Message.getIntAt(6));
				// Cell voltages are in units of 1/10000, e.g. 0x8CA0 (36000) becomes 3.6.
				nvramEntry.setHighestCellVoltage(((obd2Message.getIntAt(7) << 8) | obd2Message.getIntAt(8)) / 10000.0);
				nvramEntry.setLowestCellVoltage(((obd2Message.getIntAt(9) << 8) | obd2Message.getIntAt(10)) / 10000.0);
				nvramEntry.setAverageCellVoltage(((obd2Message.getIntAt(11) << 8) | obd2Message.getIntAt(12)) / 10000.0);
				// Resistances are in units of 1/100, e.g. 250 becomes 2.5.
				nvramEntry.setHighestCellResistance(((obd2Message.getIntAt(13) << 8) | obd2Message.getIntAt(14)) / 100.0);
				nvramEntry.setAverageCellResistance(((obd2Message.getIntAt(15) << 8) | obd2Message.getIntAt(16)) / 100.0);
				nvramEntry.setPackDcl((obd2Message.getIntAt(17) << 8) | obd2Message.getIntAt(18));
				nvramEntry.setPackCcl((obd2Message.getIntAt(19) << 8) | obd2Message.getIntAt(20));
				// SOC is in half steps, so byte 200 gives 100.0.
				nvramEntry.setPackSoc(obd2Message.getIntAt(21) * 0.5);
				nvramEntry.setPackCurrent((obd2Message.getIntAt(22) << 8) | obd2Message.getIntAt(23));
				nvramEntry.setRelayStatus((obd2Message.getIntAt(24) << 8) | obd2Message.getIntAt(25));
				// DTC status is a 32-bit big-endian value from bytes 26 to 29.
				nvramEntry.setDtcStatus((obd2Message.getIntAt(26) << 24) | (obd2Message.getIntAt(27) << 16) | (obd2Message.getIntAt(28) << 8) | (obd2Message.getIntAt(29)));
				nvramEntry.setLowestCurrent((obd2Message.getIntAt(30) << 8) | obd2Message.getIntAt(31));
				nvramEntry.setHighestCurrent((obd2Message.getIntAt(32) << 8) | obd2Message.getIntAt(33));
				// The runtime counter is the last field, in bytes 34 and 35, so a full record
				// spans 36 bytes.
				nvramEntry.setRuntimeCounter((obd2Message.getIntAt(34) << 8) | obd2Message.getIntAt(35));
				
				nvramEntries.add(nvramEntry);
				
				timeoutCount = 0;
				reqIndex++;
				// With maxIndex 3, accepting indices 0, 1 and 2 brings reqIndex to 3 and ends the
				// download. With maxIndex 0, the first accepted record ends it.
				if(reqIndex >= maxIndex) {
					try {
						// A sort exception is printed and the download still completes with the
						// list as received.
						Collections.sort(nvramEntries);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					pollingComplete = true;
					pulseUpdate(nvramEntries);
					this.finish(nvramEntries);
				}
				else {
					obd2Handler.transmitMessage(new OBD2Message(0, 1, 0xb3, 3, String.format("%02X", reqIndex)), false);
				}
			}
		}
	}

}
