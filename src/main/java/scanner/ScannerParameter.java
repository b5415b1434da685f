package scanner;

import java.nio.ByteBuffer;

/**
 * This interface defines a parameter whose value is received from the BMS.
 * 
 * @category OBDII Tool - Library - Data Structures
 * 
 */
public interface ScannerParameter
{
	/**
	 * Accessor method to provide the scaled, processed value of this
	 * parameter to the requesting class.
	 * 
	 * @return
	 */
	public double getValue();
	public void setValue(double value);
	
	/**
	 * Accessor method to set the value of this parameter from
	 * an integer value.
	 * 
	 * @param value
	 */
	public void setValueScaled(int value);
	
	/**
	 * Accessor method to allow the parameter to process the value
	 * from a received byte buffer.
	 * 
	 * @param buffer
	 */
	public void parseValue(ByteBuffer buffer);
	
	/**
	 * Accessor method to allow the PID object to be provided to 
	 * the diagnostic program in order to obtain information
	 * about the PID (e.g. message ID).
	 * 
	 * @return
	 */
	public ScannerPid getPid();
	/**
	 * ScannerHandler casts the PID of every ScannerPassiveParameter to ScannerPassivePid, so
	 * passive parameters must be given one. Frames are matched on its message ID and B0/B1 values,
	 * and parseValue then receives the whole frame buffer.
	 */
	public void setPid(ScannerPid pid);

	/**
	 * Accessor method to allow the standardized OBD2 name to be provided
	 * to the diagnostic program in order to identify the parameter
	 * and calibration.
	 * 
	 * @return
	 */
	public String getName();
	public void setName(String name);

	/**
	 * Accessor method to allow the standardized OBD2 description to be provided 
	 * to the diagnostic program in order to identify the parameter
	 * and calibration.
	 * 
	 * @return
	 */
	public String getDescription();
	public void setDescription(String description);
	
	/**
	 * Accessor method to allow the standardized OBD2 unit name to be provided 
	 * to the diagnostic program in order to identify the parameter
	 * and calibration unit.
	 * 
	 * @return
	 */
	public String getUnit();
	public void setUnit(String unit);	

	/**
	 * Accessor method.
	 * 
	 */
	public int getEndian();
	public void setEndian(int endian);

	/**
	 * Accessor method.
	 * 
	 */
	public double getMaxValue();
	public void setMaxValue(double value);
	
	/**
	 * Accessor method.
	 * 
	 */
	public double getMinValue();
	public void setMinValue(double value);
	
	public boolean hasBeenUpdated();
	public void clearUpdatedStatus();
	
	/**
	 * Accessor method.
	 * 
	 */
	public int getLength();
	public void setLength(int length);

	/**
	 * Accessor method.
	 * 
	 */
	public int getOffset();
	public void setOffset(int offset);

	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public double getAddValue();
	public void setAddValue(double value);
	
	/**
	 * Accessor method.
	 */
	public int getMask();
	public void setMask(int mask);
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public int getPrecision();
	public void setPrecision(int precision);
	
	/**
	 * Accessor method.
	 * 
	 */
	public double getScale();
	public void setScale(double scale);
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public int getSignedBit();
	public void setSignedBit(int signedBit);
	
	/**
	 * Accessor method.
	 * 
	 */
	public int getYesno();
	public void setYesno(int yesno);
	
	/**
	 * Accessor method.
	 * 
	 */
	public ScannerParameter getHighWordParameter();
	public void setHighWordParameter(ScannerParameter highWordParameter);
	
	/**
	 * Accessor method.
	 * 
	 * @return
	 */
	public ScannerParameter getLoadedParameter();
	public void setLoadedParameter(ScannerParameter loadedParameter);

	/**
	 * Accessor method.
	 * @return
	 */
	public int getHidden();
	public void setHidden(int hidden);
}
