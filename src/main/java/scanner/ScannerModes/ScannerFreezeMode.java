package scanner.ScannerModes;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerActiveParameter;
import scanner.ScannerActivePid;
import scanner.ScannerMode;
import scanner.ScannerParameter;

/**
 * Reads freeze frame frameNo into the active parameters whose PID mode is 0x22, 0x01 or 0x21.
 *
 * One request per such PID, in the layout of the DTC mode's "02 ii 01 02" (frame ii, mode 01,
 * PID 02): "02 [frame] [mode] [PID, 2 bytes for mode 22, else 1]". The device answers
 * "42 [frame] [value bytes] [mode] [PID]", the value bytes laid out as in that PID's live reply
 * and the request's mode and PID echoed at the end, or "7F 02 [code]" when the frame holds no
 * value for that PID. The mode finishes once every request has an answer.
 */
public class ScannerFreezeMode extends ScannerMode {
	private int frameNo = 0;
	private Vector<ScannerActivePid> freezePids = new Vector<ScannerActivePid>();
	private int answerCount = 0;
	private int timeoutCount = 0;

	public ScannerFreezeMode(int frameNo) {
		this.frameNo = frameNo;
	}

	@Override
	public void start() {
		Iterator<ScannerParameter> itr = scannerHandler.getParameterMap().getParameterMap().iterator();
		while(itr.hasNext()) {
			ScannerParameter param = itr.next();
			if(!(param instanceof ScannerActiveParameter)) continue;

			ScannerActivePid pid = (ScannerActivePid)param.getPid();
			int mode = pid.getMode();
			if((mode == 0x22 || mode == 0x01 || mode == 0x21) && !freezePids.contains(pid)) {
				freezePids.add(pid);
			}
		}

		if(freezePids.isEmpty()) {
			finish();
			return;
		}

		for(int i = 0; i < freezePids.size(); i++) {
			ScannerActivePid pid = freezePids.get(i);
			String data = String.format("%02X", pid.getMode()) + String.format((pid.getMode() == 0x22) ? "%04X" : "%02X", pid.getPid());
			obd2Handler.transmitMessage(new OBD2Message(pid.getEcu(), data.length() / 2, 0x02, frameNo, data), false);
		}
	}

	/**
	 * More than 5 ticks without an answer end in timeout().
	 */
	@Override
	public void update() {
		timeoutCount++;
		if(timeoutCount > 5) {
			timeout();
		}
	}

	@Override
	public void parseMessage(OBD2Message msg) {
		if(answerCount >= freezePids.size()) return;

		if(msg.getMode() == 0x42 && msg.getPid() == frameNo) {
			// Answers come in request order: one request is in flight at a time.
			ScannerActivePid pid = freezePids.get(answerCount);
			int valueLength = msg.getBufferLength() - ((pid.getMode() == 0x22) ? 3 : 2);

			byte[] values = new byte[Math.max(valueLength, 0)];
			for(int i = 0; i < values.length; i++) {
				values[i] = (byte)msg.getIntAt(i);
			}

			Iterator<ScannerParameter> itr = scannerHandler.getParameterMap().getParameterMap().iterator();
			while(itr.hasNext()) {
				ScannerParameter param = itr.next();
				if(param instanceof ScannerActiveParameter && param.getPid() == pid) {
					param.parseValue(ByteBuffer.wrap(values));
				}
			}
		} else if(!(msg.getMode() == 0x7F && msg.getPid() == 0x02)) {
			return;
		}

		answerCount++;
		timeoutCount = 0;

		if(answerCount >= freezePids.size()) {
			finish();
		}
	}
}
