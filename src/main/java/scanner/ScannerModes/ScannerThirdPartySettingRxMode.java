package scanner.ScannerModes;

import dalderen.ThirdPartySetting;

import canbus.CanbusMessage;
import canbus.CandapterPort;

import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerMode;

/**
 * Scanner mode. Used to receive third party settings
 *
 */
public class ScannerThirdPartySettingRxMode extends ScannerMode {
	private Vector<ThirdPartySetting> settingList = new Vector<ThirdPartySetting>();
	private CandapterPort candapterPort = null;
	private CanbusMessage responseMessage = null;		//Message expecting to receive
	private CanbusMessage activeMessage = null;			//Message currently transmitting
	private ThirdPartySetting activeSetting = null;		//Current setting receiving
	private int timeoutCount = 0;						//Keeps track of how many updates it has been currently expecting a message
	
	/**
	 * Constructor
	 * @param value
	 */
	public ScannerThirdPartySettingRxMode(Object value) {
	}
	/**
	 * Returns setting list
	 * @return Vector of settings being Rx
	 */
	public Vector<ThirdPartySetting> getSettingsList() {
		// The live list is returned. It shrinks as each setting is started.
		return settingList;
	}
	/**
	 * Adds setting to list
	 * @param setting
	 */
	public void addThirdPartySetting(ThirdPartySetting setting) {
		// Duplicates by equals are skipped, so each setting is requested once.
		if(!settingList.contains(setting)) {
			settingList.add(setting);
		}
	}
	/**
	 * Start scanner mode
	 */
	public void start() {
		if(scannerHandler == null || settingList == null || settingList.size() <= 0) {
			finish();
			return;
		}
		//Get CandapterPort object and first message
		candapterPort = scannerHandler.getCandapterPort();
		// Settings are removed as they are started, so the list holds only those still waiting.
		activeSetting = settingList.remove(0);
		activeMessage = activeSetting.getSettingRxReqMessage();
		responseMessage = activeSetting.getSettingRxRecvMessage();
		
		candapterPort.writeMessage(activeMessage);
	}
	/**
	 * Used to send requests
	 */
	public void update() {
		// The request is repeated on each update. A setting gets 8 repeats before the next update
		// times out.
		if(timeoutCount > 7) {
			timeout();
		} else {
			candapterPort.writeMessage(activeMessage);
			timeoutCount++;
		}
	}
	/**
	 * Parses raw Canbus Messages not associated with the Debugger
	 * @param CanbusMessage - message
	 */
	public void parseCanbusMessage(CanbusMessage message) {
		//Check if received message is correct. This is loose comparison where it only checks the id and the expected length against the response length
		if(responseMessage == null) {
			return;
		}
		if(message.getId() == responseMessage.getId() && responseMessage.getLength() == message.getLength()) {
			System.out.println("POSSIBLE MATCH: " + message);
			if(settingList.isEmpty()) {
				// An empty list means the last setting has answered.
				finish();
			} else {
				//Go to next setting
				activeSetting = settingList.remove(0);
				activeMessage = activeSetting.getSettingRxReqMessage();
				responseMessage = activeSetting.getSettingRxRecvMessage();
				candapterPort.writeMessage(activeMessage);
				// Reset so each setting gets its own full retry count.
				timeoutCount = 0;
			}
		}
	}
	/**
	 * OBD2 messages do not need to be handled in this mode as a Canbus frame will be captured
	 */
	public void parseMessage(OBD2Message modeMessage) {
	}
}
