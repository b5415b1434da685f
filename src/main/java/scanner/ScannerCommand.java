/*
 * Holds one ACTIVE_COMMAND definition as public fields with matching setters and getters;
 * ScannerCommandMap.loadCommands fills it from XML attributes and keys its list by name. Only unit
 * and active are private, so they can be read or changed solely through their accessors.
 */
package scanner;

public class ScannerCommand {

	public ScannerCommand()
	{
		
	}

    /**
     * Serves as the key in ScannerCommandMap: a command with a null or empty name is refused
     * there, and a later command with the same name is dropped.
     */
    public String name = "";
    /**
     * ecu, pid and mode are read from hexadecimal attribute text by the loader, so ECU="7E0"
     * becomes 2016.
     */
    public int ecu = 0;
    public int pid = 0;
    public int mode = 0;
    public String description = "";
    /**
     * Parsed from hex like the other numeric attributes, e.g. MAXVALUE="FF" gives 255.
     */
    public int minValue = 0;
    public int maxValue = 0;
    public int valueLength = 0;
    public int dlcLength = 0;
    public String preface = "";
    public String postscript = "";
    public int singleShot = 0;    
    /**
     * The XML loader sets neither value nor scale, so both stay 0 until setValue or setScale is
     * called.
     */
    public int value = 0;
    public double scale = 0;
        
    private String unit = "";
	/**
	 * Not touched by the loader; a loaded command stays inactive until setActive(true).
	 */
	private boolean active = false;
	
	public void setActive(boolean newActive)
	{
		active = newActive;
	}
	
	public void setValue(int newValue)
	{
		value = newValue;
	}
	
	public void setScale(double newScale)
	{
		scale = newScale;
	}
	
    public void setEcu(int newEcu)
    {
            ecu = newEcu;
    }

    public void setMode(int newMode)
    {
            mode = newMode;
    }

    public void setPid(int newPid)
    {
            pid = newPid;
    }

    public void setName(String newName)
    {
            name = newName;
    }

    public void setDescription(String newDescription)
    {
            description = newDescription;
    }

    public void setValueLength(int newValueLength)
    {
            valueLength = newValueLength;
    }

    public void setDlcLength(int newDlcLength)
    {
            dlcLength = newDlcLength;
    }

    public void setPreface(String newPreface)
    {
            preface = newPreface;
    }

    public void setPostscript(String newPostscript)
    {
            postscript = newPostscript;
    }

    public void setMinValue(int newValue)
    {
            minValue = newValue;
    }

    public void setMaxValue(int newValue)
    {
            maxValue = newValue;
    }

    public void setUnit(String newUnit)
    {
            unit = newUnit;
    }

    public void setSingleShot(int newSingleShot)
    {
            singleShot = newSingleShot;
    }

    public boolean getActive()
    {
            return active;
    }

    public int getEcu()
    {
            return ecu;
    }
        
    public double getScale()
    {
            return scale;
    }

    public int getPid()
    {
            return pid;
    }

    public int getMode()
    {
            return mode;
    }

    public String getName()
    {
            return name;
    }

    public int getValue()
    {
            return value;
    }

    public String getDescription()
    {
            return description;
    }

    public String getUnit()
    {
            return unit;
    }

    public int getMaxValue()
    {
            return maxValue;
    }

    public int getMinValue()
    {
            return minValue;
    }

    public int getValueLength()
    {
            return valueLength;
    }

    public int getDlcLength()
    {
            return dlcLength;
    }

    public String getPreface()
    {
            return preface;
    }

    public String getPostscript()
    {
            return postscript;
    }

    public int getSingleShot()
    {
            return singleShot;
    }
	
}
