package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerCommand;
import scanner.ScannerMode;

/**
 * The mode ScannerHandler holds while nothing else runs. It never finishes by itself; on each
 * update it sends every active command of the handler's command map (ActiveCommandDialog sets
 * them) as one request: mode, PID, then the value in valueLength bytes between the preface and
 * the postscript. A single-shot command is sent once and then set inactive.
 */
public class ScannerIdleMode extends ScannerMode {

	public ScannerIdleMode() {
	}

	public ScannerIdleMode(Object obj) {
	}

	@Override
	public void start() {
	}

	@Override
	public void update() {
		if (obd2Handler == null) return;
		for (ScannerCommand command : scannerHandler.getCommandMap().getCommandMap()) {
			if (command.getActive()) {
				String data = command.getPreface();
				for (int i = command.getValueLength() - 1; i >= 0; i--) {
					data += String.format("%02X", (command.getValue() >> (8 * i)) & 0xFF);
				}
				obd2Handler.transmitMessage(new OBD2Message(command.getEcu(), command.getValueLength(), command.getMode(),
						command.getPid(), data + command.getPostscript()), false);
				if (command.getSingleShot() > 0) command.setActive(false);
			}
		}
	}
}
