/*
 * Common contract for active and passive PIDs, supplying the name, firmware and cell-bank limits,
 * equality test and parameter list that the map filters and stores.
 */
package scanner;

import java.util.Vector;

public interface ScannerPid {
	public void setName(String toName);
	public String getName();
	public boolean getActive();
	public void setActive(boolean active);
	public boolean equals(ScannerPid pid);
	public void setMinCode(String minCode);
	public String getMinCode();
	public void setMaxCode(String maxCode);
	public String getMaxCode();
	public void setRequiredCellBanks(String requiredCellBanks);
	public String getRequiredCellBanks();
	public Vector<ScannerParameter> getSubParameters();
}
