/*
 * Looks for a device that names itself in a mode 9, PID 11 reply. With no positive target it
 * broadcasts to 0x7DF and gathers responding ECU IDs. With a target it limits the CAN adapter,
 * when there is one, to replies from target+8 and queries the default ECU. Requests repeat on each
 * update; after nine retries, discovery finishes with the gathered list, while a targeted search
 * times out.
 */
package scanner.ScannerModes;

import java.util.ArrayList;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerConnectMode extends ScannerMode {

	private int				timeoutCount		= 0;
	private int				prevBaudrate		= 0;
	private int				targetEcuId			= 0;
	private int				targetDeviceType	= 0;

	private ArrayList<Integer>	ecuIdList = new ArrayList<>();
	private ArrayList<Integer>	ecuTypeList = new ArrayList<>();

	public ScannerConnectMode(Object passedObj) {
		if (passedObj != null) {
			targetEcuId = (int) passedObj;
		} else {
			targetEcuId = 0;
		}
		targetDeviceType = 3;
	}

	public void setTargetDeviceType(int type) {
		this.targetDeviceType = type;
	}

	public ArrayList<Integer> getEcuTypeList() {
		return ecuTypeList;
	}

	@Override
	public void start() {
		if (targetEcuId <= 0) {
			obd2Handler.requestPid(0x7DF, 9, 11, false);
		} else {
			if (obd2Handler.getCandapterPort() != null) {
				configureCandapterForId(targetEcuId + 8);
			}

			obd2Handler.requestPid(9, 11, false);
		}
	}

	@Override
	public void update() {
		if (timeoutCount >= 9) {
			if (targetEcuId <= 0) {
				returnValue = ecuIdList;
				finish(ecuIdList);
			} else {
				timeout();
			}
			return;
		}

		// Re-send the request
		if (targetEcuId <= 0) {
			obd2Handler.requestPid(0x7DF, 9, 11, false);
		} else {
			obd2Handler.requestPid(9, 11, false); // Default ECU ID should be connect device
		}
		timeoutCount++;
	}

	private void configureCandapterForId(int ecuId) {
		// Replies come from request ID + 8, so the request ID is stored and the 0x7FF mask makes
		// the filter accept only that exact reply ID; 0x7E8, for example, stores 0x7E0.
		obd2Handler.setDefaultEcuID(ecuId - 8); // Change ID for messages
		obd2Handler.getCandapterPort().setMask(0, 0x7FF, false);
		obd2Handler.getCandapterPort().setFilter(0, 0, ecuId, false);
	}

	@Override
	public void parseMessage(OBD2Message mesg) {
		if (mesg.getMode() == 0x49 && mesg.getPid() == 11) {
			String deviceId = "";
			int typeId = 0;
			// Bytes 1-10 form a ten-character device ID; known IDs map to types 1 to 4, and any
			// other ID gives 0, so the reply is ignored.
			for (int i = 1; i < 11; i++) {
				deviceId += "" + (char) mesg.getIntAt(i);
			}
			// Pick the device type based on the reported device ID
			if(deviceId.equals("ORIONBMS01")) {
				typeId = 1;
			} else if (deviceId.equals("ORIONBMS02")) {
				typeId = 2;
			} else if (deviceId.equals("ORIONBMS03") || deviceId.equals("ORIONBMS05") ||deviceId.equals("ORIONBMS06") ) {
				typeId = 3;
			} else if (deviceId.equals("ORIONBMS07")) {
				typeId = 3;
			} else if (deviceId.equals("ORIONBMS08")) {
				typeId = 3;
			} else if (deviceId.equals("ORIONBMS04")) {
				typeId = 4;
			} else if (deviceId.equals("ORIONBMS09")) {
				typeId = 4;
			}else {
				typeId = 0;
			}
			if(typeId !=  0) {
				// With a serial adapter, the first known device is recorded as ID 1 and ends the
				// mode whatever the target.
				if (obd2Handler.getSerialAdapter() != null) {
					ecuIdList.add(1);
					ecuTypeList.add(typeId);
					finish(ecuIdList);
				} else {
					// With -1, the first known device wins and the adapter is locked to it.
					// Otherwise only a reply whose ID minus 8 equals the target finishes; other
					// responders are stored once each.
					if (targetEcuId == -1 || targetEcuId == mesg.getEcu() - 8) // If there's no preferred ECU ID, or found device is the desired, we're done
					{
						if (targetEcuId == -1) {
							configureCandapterForId(mesg.getEcu()); // Set preference for responding to this one ECU
						}
						finish();
					} else {
						// If found device is different, remember it
						int newEcu = 0;
						newEcu = mesg.getEcu() - 8;
						if (!ecuIdList.contains(newEcu)) {
							ecuIdList.add(newEcu);
							ecuTypeList.add(typeId);
						}
					}
				}
			}
		}
	}
}
