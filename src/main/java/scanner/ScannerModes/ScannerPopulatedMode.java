/*
 * Requests mode 0xB0, PID 0 from the default ECU and expands the 0xF0 reply into one 0/1 flag per
 * bit. The flags go into the Vector passed to the constructor, which is then handed to finish;
 * update retries up to 30 times.
 */
package scanner.ScannerModes;

import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerPopulatedMode extends ScannerMode {
	
	int timeoutCount = 0;
	int maxCellNumber = 0;
	private Vector<Integer> populatedList;

	public ScannerPopulatedMode(Object obj) {
		if(obj != null) {
			populatedList = (Vector)obj;
		}
	}

	public void start() {
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xB0, 0, ""), false);
	}

	public void update() {
		if(timeoutCount >= 30) {
			timeout();
			return;
		}
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xB0, 0, ""), false);
		
		timeoutCount++;
	}

	public void parseMessage(OBD2Message obd2Message) {
		if(obd2Message.getMode() == 0xF0) {
			int cellNum = 0;
			for(int i=0; i<obd2Message.getLength(); i++) {
				// Bits are read most significant first, so byte 0xA0 inserts 1,0,1,0,0,0,0,0 for
				// cells 0 to 7. Because add(index, value) inserts, existing elements shift right.
				for(int k=7; k>=0; k--) {
					int num = obd2Message.getIntAt(i);
					if((num & (1 << k)) > 0) {
						populatedList.add(cellNum, 1);
					}
					else {
						populatedList.add(cellNum, 0);
					}
					cellNum++;
				}
			}
			
			finish(populatedList);
		}
	}

}
