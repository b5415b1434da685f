package scanner.ScannerModes;

import scanner.ScannerMode;

/**
 * The mode ScannerHandler holds while nothing else runs. It sends nothing and never finishes by
 * itself.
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
	}
}
