package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

/**
 * Reads the main serial (index 0) and, optionally, up to 10 remote serials, all with mode 9 PID 10
 * requests.
 */
public class ScannerSerialMode extends ScannerMode {
	public final int MAX_REMOTE_NUM = 10;
	int timeoutCount = 0;
	boolean pollRemoteSerials = false;
	String mainSerial = "";
	String[] remoteSerials = new String[4];
	
	/**
	 * Constructor
	 * @param value
	 */
	public ScannerSerialMode(Object value) {
		// Replaces the 4-entry array. Empty strings mark remotes that never answered or sent a
		// serial not starting with "R".
		remoteSerials = new String[MAX_REMOTE_NUM];
		for(int i = 0; i < MAX_REMOTE_NUM; i++) {
			remoteSerials[i] = "";
		}
	}
	
	/**
	 * Set if should poll remote serials
	 * @param value
	 */
	public void setPollRemoteSerials(boolean value) {
		pollRemoteSerials = value;
	}
	
	public String[] getRemoteSerials() {
		// The live array is returned, so callers see later updates.
		return remoteSerials;
	}
	/**
	 * Start scanner mode
	 */
	public void start() {
		if(pollRemoteSerials) {
			for(int i = 0; i < MAX_REMOTE_NUM; i++) {
				// Remote requests carry index 01 to 0A as their one data byte. The main request
				// has none.
				obd2Handler.transmitMessage(new OBD2Message(0, 1, 9, 10, String.format("%02X", i+1)), false);
			}
		}
		
		obd2Handler.transmitMessage(new OBD2Message(0, 0, 9, 10, ""), false);
		
	}
	
	/**
	 * Used to send requests
	 */
	public void update() {
		// Requests are repeated on each update. After five repeats, the next update times out.
		if(timeoutCount >= 5) {
			timeout();
			return;
		}
		
		if(pollRemoteSerials) {
			for(int i = 0; i < MAX_REMOTE_NUM; i++) {
				obd2Handler.transmitMessage(new OBD2Message(0, 1, 9, 10, String.format("%02X", i+1)), false);
			}
		}
		
		obd2Handler.requestPid(0, 9, 10, false);
		timeoutCount++;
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
		
		//Check if correct mode and PID
		if(!(mode == 73 && pid == 10)) {
			return;
		}
		
		String serialNum = "";
		//First byte is the remote index, the rest is the serial
		int serialIndex = obd2Message.getIntAt(0);
		// Byte 0 is the index, and bytes 1 to 8 give an 8-character serial.
		for(int i = 1; i < 9; i++) {
			serialNum = serialNum + (char)obd2Message.getIntAt(i);
		}	
		if(serialIndex == 0) {
			mainSerial = serialNum;
		} else if(serialIndex > 0 && serialIndex <= MAX_REMOTE_NUM) {
			//Remove wrong serial number
			if(!serialNum.startsWith("R")) {
				serialNum = "";
			}
			remoteSerials[serialIndex-1] = serialNum;
			System.out.println("REMOTE SERIAL [" + serialIndex + "]: " + serialNum);
		}
		
		// Only the main serial reply ends the mode. Remote replies just fill the array.
		if(obd2Message.getIntAt(0) == 0) {
			pulseUpdate(serialNum);
			finish();
		}
	}
	
	/**
	 * Returns main serial
	 * @return
	 */
	public String getMainSerial() {
		return mainSerial;
	}
}
