/*
 * Describes one requestable OBD2 PID for the scanner. The ECU, mode and PID numbers live in the
 * wrapped OBD2Pid, and the ecu/mode/pid accessors here read and write through to it. The decoded
 * values are held as ScannerParameter objects in subParameters, alongside an active flag and
 * min/max code and cell-bank strings kept as plain settings.
 */
package scanner;

import java.util.Vector;

import obd2.OBD2Pid;

public class ScannerActivePid implements ScannerPid {
	
	/**
	 * Starts as a fresh OBD2Pid so the ECU, mode and PID setters work on a default-constructed
	 * instance; the second constructor or setOBD2Pid replaces it, after which those setters write
	 * to the new object.
	 */
	public OBD2Pid pid = new OBD2Pid();          // OBD2 pid structure					
    public String name = ""; 
    public Vector<ScannerParameter> subParameters = new Vector<ScannerParameter>(); 

    private boolean active = false;
    private String minCode = "0";
    private String maxCode = "0";
    private String requiredCellBanks = "0";
		
	public ScannerActivePid()
	{
		
	}
	
	public ScannerActivePid(OBD2Pid newPid)
	{
		pid = newPid;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String newName)
	{
		name = newName;
	}

	public void setEcu(int newEcu)
	{
        pid.setEcu(newEcu);
	}
	
	public void setMode(int newMode)
	{
		pid.setMode(newMode);
	}
	
	public void setPid(int newPid)
	{
		pid.setPid(newPid);
	}
	
    public void setMaxCode(String newMaxCode)
    {
        maxCode = newMaxCode;
    }
    
    public String getMaxCode()
    {
        return maxCode;
    }
    
    public void setMinCode(String newMinCode)
    {
        minCode = newMinCode;
    }
    
    public String getMinCode()
    {
        return minCode;
    }
    
    public void setRequiredCellBanks(String newReqBanks)
    {
        requiredCellBanks = newReqBanks;
    }
    
    public String getRequiredCellBanks()
    {
        return requiredCellBanks;
    }
    
	public boolean getActive()
	{
		return active;
	}
	
	public void setActive(boolean newValue)
	{
		active = newValue;
	}
	
	public int getEcu()
	{
		return pid.getEcu();
	}
	
	public int getMode()
	{
		return pid.getMode();
	}
	
	public int getPid()
	{
		return pid.getPid();
	}
	
	public OBD2Pid getOBD2Pid()
	{
		return pid;
	}
	
	public void setOBD2Pid(OBD2Pid newPid)
	{
		pid = newPid;
	}
	
	/**
	 * Matches on ECU, mode and PID only; name, sub-parameters and the active flag are ignored, and
	 * any other ScannerPid implementation compares false. It takes a ScannerPid, so it is not the
	 * equals(Object) that collections call.
	 */
	public boolean equals(ScannerPid otherPid)
	{
		if(otherPid instanceof ScannerActivePid)
			return ((ScannerActivePid)otherPid).getEcu() == getEcu() && ((ScannerActivePid)otherPid).getMode() == getMode() && ((ScannerActivePid)otherPid).getPid() == getPid();
		
		return false;
	}
	
	/**
	 * Joins the three numbers as lowercase hex with no padding or separator, e.g. ECU 0x7E0, mode
	 * 0x01, PID 0x0C gives "7e01c".
	 */
	public String toString()
	{
		return ""
            + Integer.toHexString(getEcu())
            + Integer.toHexString(getMode())
            + Integer.toHexString(getPid());
	}
	
	
	/**
	 * Returns the live vector, so a caller's changes alter this PID's parameter list.
	 */
	public Vector<ScannerParameter> getSubParameters()
	{
		return subParameters;
	}
	
	/**
	 * Appends without checking whether the parameter is already present.
	 */
	public void addParameter(ScannerParameter param)
	{
		subParameters.add(param);
	}

}
