/*
 * Describes a passively received message by its ID and length, and collects the parameters decoded
 * from it.
 */
package scanner;

import java.util.Vector;

public class ScannerPassivePid implements ScannerPid {
	public long messageId = 0;
	public int length= 0;
	public String name = "";
	private boolean active = false;
	/**
	 * loadParameters treats "0" as no restriction and never sets these three fields for passive
	 * PIDs.
	 */
	private String minCode = "0";
	private String maxCode = "0";
	private String requiredCellBanks = "0";
	private int b0Value = 0xffffff00;
	private int b1Value = 0xffffff00;
	public Vector<ScannerParameter> subParameters = new Vector<ScannerParameter>();

	public ScannerPassivePid() {}
	public ScannerPassivePid(long messageId)
	{
		this.messageId = messageId;
	}
	public void setB0Value(int b0Value) { this.b0Value = b0Value; }
	public int getB0Value() { return this.b0Value; }
	public void setB1Value(int b1Value) { this.b1Value = b1Value; }
	public int getB1Value() { return this.b1Value; }
	public boolean getActive() { return this.active; }
	public void setActive(boolean active) { this.active = active; }
	public String getName() { return this.name; }
	public void setName(String name) { this.name = name; }

	public String getMaxCode() {
		return maxCode;
	}

	public void setMaxCode(String maxCode) {
		this.maxCode = maxCode;
	}

	public void setRequiredCellBanks(String requiredCellBanks) {
		this.requiredCellBanks = requiredCellBanks;
	}
	public String getRequiredCellBanks() {
		return requiredCellBanks;
	}

	public String getMinCode() {
		return minCode;
	}

	public void setMinCode(String minCode) {
		this.minCode = minCode;
	}

	public long getMessageId() { return this.messageId; }
	public void setMessageId(int messageId) { this.messageId = messageId; }
	public int getLength() { return this.length; }
	public void setLength(int length) { this.length = length; }
	/**
	 * This overloads rather than overrides Object.equals, so it applies only where the static type
	 * is ScannerPid, as in addPid. Two passive PIDs match when both message ID and length agree,
	 * and a PID of any other kind never matches.
	 */
	public boolean equals(ScannerPid pid)
	{
		if (pid instanceof ScannerPassivePid)
		{
			return (this.messageId == ((ScannerPassivePid)pid).getMessageId()) && (this.length == ((ScannerPassivePid)pid).getLength());
		}
		return false;
	}
	
	/**
	 * Returns the live list, and loadParameters adds accepted parameters to it directly.
	 */
	public Vector<ScannerParameter> getSubParameters() {
		return subParameters;
	}
	
	public void addParameter(ScannerParameter param)
	{
		subParameters.add(param);
	}
}
