package scanner;

import java.nio.ByteBuffer;

/**
 * Decoding settings for one value inside a PID reply, plus the last decoded value. Both decode
 * methods run the same steps in the same order: mask, sign extension, scale, offset, clamp, round,
 * then the yes/no conversion.
 */
public class ScannerActiveParameter implements ScannerParameter {
	
	public ScannerPid pid = null;	
    public String name = "";
    public String description = "";
    public double value = 0; // The value of the OBD2 parameter
    public double minValue = 0;
    public double maxValue = 0;
    public int length = 0;
    public int offset = 0;
    public int mask = 0;
    public int signedBit = 0; 
    public double scale = 0;
    public double addValue = 0;
    public int precision = 3;

    private String unit = "";
    /**
     * Any value other than 1 reads the bytes little endian.
     */
    private int endian = 1; // 1 = big endian
    /**
     * Set by both decode methods and cleared only by clearUpdatedStatus.
     */
    private volatile boolean updated = false;
    private int yesno = 0;
    private int hidden = 0;
    
    private ScannerParameter highWordParameter = null; // Reference to the parameter with the high word if one exists
    private ScannerParameter loadedParameter = null; // Parameter that if loaded results in this one being hidden
	
	public ScannerActiveParameter() {
	}
	
	public ScannerActiveParameter(ScannerPid newPid) {
		pid = newPid;
	}
	
	/**
	 * Takes a raw integer that has already been extracted, so there is no byte collection or high
	 * word step. It is synchronized like getValue, so a reader never sees a half-written value.
	 */
	public synchronized void setValueScaled(int tempValue) {
        double tempValue2 = 0;
        boolean outOfRange = false;
        
        
        // If a bitmask is set apply it to the value
        if(mask > 0)
            tempValue &= mask;
        
        // If we need to check one of the upper bits to see if this value should be converted to a negative number        
        if(signedBit > 0) {
            // Sets every bit from signedBit up to bit 31. For example, signedBit 7 turns raw 0x80
            // into 0xFFFFFF80, which is -128. A signedBit of 0 turns this step off, so bit 0 can
            // never act as a sign bit.
            if( (tempValue & (1 << signedBit)) > 0) {
                for(int i = signedBit; i < 32; i++)
                    tempValue |= (1 << i);
            }
        }
        
        // Scale the value
        tempValue2 = tempValue;
        // A scale of 0 means no scaling, not multiplication by zero.
        if(scale != 0)
            tempValue2 = tempValue2 * scale;
        
        // Add/subtract the offset
        if (addValue > 0 || addValue < 0)
            tempValue2 = tempValue2 + addValue;
        
        // Range check
        if (tempValue2 > maxValue) {
            // The clamp flag is read only by the yes/no conversion. With the default min and max
            // of 0, every result clamps to 0.
            tempValue2 = maxValue;
            outOfRange = true;
        } else if (tempValue2 < minValue) {
            tempValue2 = minValue;
            outOfRange = true;
        }
       
        // Round to our desired precision
        int temp = 1;
        // With precision 2, temp is 100, so 12.345 becomes 1234.5, rounds to 1235, and ends as
        // 12.35. Precision 0 rounds to a whole number.
        for (int i = 0; i < precision; i++)
            temp *= 10;

        tempValue2 *= temp;
        tempValue2 = Math.round(tempValue2);
        tempValue2 /= temp;


        // If we are a yes/no type parameter convert the value
        if(yesno == 3) {
            // A yes/no parameter reports 1 when the scaled value lay inside [minValue, maxValue]
            // and 0 when it was clamped.
            if(outOfRange)
                tempValue2 = 0;
            else
                tempValue2 = 1;
        }
            
        value = tempValue2;
        updated = true;
	}
	
	/**
	 * Reads up to length bytes starting at offset, using absolute gets. It stops at the buffer
	 * capacity, so a short message contributes fewer bytes.
	 */
	synchronized public void parseValue(ByteBuffer message) {
        long tempValue = 0;
        double tempValue2 = 0;
        boolean outOfRange = false;
        
        int i, j, k;
        i = offset;
        j = length - 1;
        k = 0;
        
        // Collect bytes from the buffer
        while((j >= 0) && (i < message.capacity())) {
            // Big endian puts the first byte highest. Bytes 0x12 0x34 with length 2 give 0x1234,
            // or 0x3412 in the other order.
            if(endian == 1)
                tempValue |= (long)(message.get(i) & 0xFF) << (j * 8);
            else
                tempValue |= (long)(message.get(i) & 0xFF) << (k * 8);
            
            i++;
            j--;
            k++;
        }
        
        // rewind mesg, just in case
        message.rewind();
        
        // If a bitmask is set apply it to the value
        if(mask > 0)
            tempValue &= mask;
        
        // If this parameter has a high word
        if(highWordParameter != null) {
            tempValue |= ((long)highWordParameter.getValue() << 32);
        }
          
        // If we need to check one of the upper bits to see if this value should be converted to a negative number
        if(signedBit > 0) {
            if( (tempValue & (1 << signedBit)) > 0) {
                for(i = signedBit; i < 32; i++)
                    tempValue |= (1 << i);
            }
        }
        
        // Scale the value
        tempValue2 = tempValue;
        
        if(scale != 0)
            tempValue2 = tempValue2 * scale;
        // Add/subtract the offset
        if (addValue > 0 || addValue < 0)
            tempValue2 = tempValue2 + addValue;
        
        // Range check
        if (tempValue2 > maxValue) {
            tempValue2 = maxValue;
            outOfRange = true;
        } else if (tempValue2 < minValue) {
            tempValue2 = minValue;
            outOfRange = true;
        } 
        
        // Round to our desired precision
        int temp = 1;
        for (i = 0; i < precision; i++)
            temp *= 10;
        tempValue2 *= temp;
        tempValue2 = Math.round(tempValue2);
        tempValue2 /= temp;

        
        // If we are a yes/no type parameter convert the value
        if(yesno == 3) {
            if(outOfRange)
                tempValue2 = 0;
            else
                tempValue2 = 1;
        }

        value = tempValue2;
        updated = true;
    }
	
	public void setYesno(int newYesno) {
		yesno = newYesno;
	}
	
	public void clearUpdatedStatus()
	{
		updated = false;
	}
	
	public void setPid(ScannerPid newPid)
	{
		pid = newPid;
	}
	
	public void setName(String newName)
	{
		name = newName;
	}
	
	public void setDescription(String newDesc)
	{
		description = newDesc;
	}
	
	public void setLength(int newLength)
	{
		length = newLength;
	}
	
	public void setAddValue(double newAddValue)
	{
		addValue = newAddValue;
	}
	
	public void setOffset(int newOffset)
	{
		offset = newOffset;
	}
	
	public void setScale(double newScale)
	{
		scale = newScale;
	}
	
	public void setMask(int newMask)
	{
		mask = newMask;
	}

	/**
	 * Stores the value exactly as given, with no clamping or rounding, and leaves the updated flag
	 * alone.
	 */
	public void setValue(double newValue)
	{
		value = newValue;
	}
	
	public void setSignedBit(int newSignedBit)
	{
		signedBit = newSignedBit; 	
	}
	
	public void setMinValue(double newMinValue)
	{
		minValue = newMinValue;
	}
	
    public void setMaxValue(double newMaxValue)
	{ 
		maxValue = newMaxValue;
	}

    public void setPrecision(int newPrecision)
    {
        precision = newPrecision;
    }

    public void setEndian(int newEndian)
    {
    	endian = newEndian;
    }

	public void setUnit(String newUnit)
	{
		unit = newUnit;
	}

	public void setHighWordParameter(ScannerParameter newHighParam)
	{
		highWordParameter = newHighParam;
	}
	
	public void setLoadedParameter(ScannerParameter newLoadedParam)
	{
		loadedParameter = newLoadedParam;
	}

	public void setHidden(int newHidden)
	{
		hidden = newHidden;
	}
	
	public int getYesno()
	{
		return yesno;
	}
	
	public boolean hasBeenUpdated() // Has this parameter gotten a value already this session?
	{
		return updated;
	}
	
	public String getName() 
	{
		return name;
	}

    public int getEndian()
    {
    	return endian;
    }

	public String getDescription() 
	{
		return description;
	}
	
	public String getUnit()
	{
		return unit;
	}
	
	synchronized public double getValue() 
	{
		return value;
	}
	
	public double getMaxValue() 
	{
		return maxValue;
	}
	
	public double getMinValue() 
	{
		return minValue;
	}
	
    public int getPrecision()
    {
        return precision;
    }
	
	public int getLength() 
	{
		return length;
	}
	
    public double getAddValue()
    {
        return addValue;
    }
    
	public int getOffset() 
	{
		return offset;
	}
	
	public int getMask() 
	{
		return mask;
	}
	
	public double getScale() 
	{
		return scale;
	}
	
	public int getSignedBit() 
	{
		return signedBit;
	}
	
	public ScannerPid getPid() 
	{
		return pid;
	}
	
	public ScannerParameter getHighWordParameter()
	{
		return highWordParameter;
	}
	
	public ScannerParameter getLoadedParameter()
	{
		return loadedParameter;
	}
	
	/**
	 * A loaded parameter whose value is exactly 0 forces this one hidden. Any other value falls
	 * back to the flag set by setHidden.
	 */
	public int getHidden()
	{
		// If this parameter is an "additional" result and the "usual" one in the buffer is 0 hide us
		if(loadedParameter != null)
			if(loadedParameter.getValue() == 0)
				return 1;
		
		return hidden;
	}

}
