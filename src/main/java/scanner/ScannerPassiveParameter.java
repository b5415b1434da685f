/*
 * Holds one value decoded either from a raw message or from an already extracted integer, together
 * with the settings that control decoding. parseValue and setValueScaled run the same pipeline:
 * mask, sign-extend, scale, add addValue, clamp to the min/max range, round to precision, and
 * optionally reduce to a 1/0 in-range flag. Both store the result and set the updated flag, which
 * callers read through hasBeenUpdated and reset with clearUpdatedStatus. getValue shares their
 * lock, so it never sees a half-written value.
 */
package scanner;

import java.nio.ByteBuffer;

public class ScannerPassiveParameter implements ScannerParameter {
	public String name = "";
	public String description = "";
	public double value = 0.0;
	public double minValue = 0.0;
	public double maxValue = 0.0;
	public ScannerPid pid = null;
	public int length = 0;
	public int offset = 0;
	public int mask = 0;
	public int signedBit = 0;
	public double scale = 0.0;
	private int precision = 3;
	private String unit = "";
	private double addValue = 0;
	/**
	 * 1 means big-endian; any other value makes parseValue read the bytes little-endian.
	 */
	private int endian = 1;
	/**
	 * Volatile so that a flag set by a decoding thread is seen by other threads without locking.
	 */
	private volatile boolean updated = false;
	private int yesno = 0;
	private ScannerParameter highWordParameter = null;
	private ScannerParameter loadedParameter = null;
	private int hidden = 0;

	public ScannerPassiveParameter() {}
	public ScannerPassiveParameter(ScannerPid pid)
	{
		this.pid = pid;
	}
	public synchronized void setValueScaled(int tempValue)
	{
		double tempValue2 = 0.0;
		boolean outOfRange = false;
		if (mask > 0)
		{
			tempValue &= mask;
		}
		if (signedBit > 0)
		{
			// signedBit is the index of the sign bit; when that bit is set, every bit from it up
			// to 31 is filled, so with signedBit 7 the value 0x80 becomes -128.
			if ((tempValue & (1 << signedBit)) > 0)
			{
				for (int i = signedBit; i < 32; i++)
				{
					tempValue |= (1 << i);
				}
			}
		}
		tempValue2 = tempValue;
		// A scale of 0 means no scaling rather than a result of 0.
		if (scale != 0.0)
		{
			tempValue2 *= scale;
		}
		if (addValue > 0 || addValue < 0)
		{
			tempValue2 += addValue;
		}
		// Out-of-range results are clamped, not rejected; with both limits left at 0.0, every
		// result becomes 0.
		if (tempValue2 > maxValue)
		{
			tempValue2 = maxValue;
			outOfRange = true;
		}
		else if (tempValue2 < minValue)
		{
			tempValue2 = minValue;
			outOfRange = true;
		}
		// With precision 3, 12.34567 becomes 12345.67, which rounds to 12346 and comes back as
		// 12.346.
		int temp = 1;
		for (int i = 0; i < precision; i++) {
			temp *= 10;
		}
		tempValue2 *= temp;
		tempValue2 = Math.round(tempValue2);
		tempValue2 /= temp;
		// Mode 3 reports only whether the value was in range: 1 if it was, 0 if it had to be
		// clamped.
		if (yesno == 3) {
			if (outOfRange) {
				tempValue2 = 0;
			} else {
				tempValue2 = 1;
			}
		}
		value = tempValue2;
		updated = true;
	}
	
	public synchronized void parseValue(ByteBuffer message)
	{
		long tempValue = 0;
		double tempValue2 = 0.0;
		boolean outOfRange = false;
		int k;
		k = 0;
		// Reads length bytes from offset, stopping early at the buffer's capacity; with endian 1
		// the bytes 12 34 give 0x1234, and otherwise they give 0x3412.
		for (int i = offset, t = (length  - 1); t >= 0 && i < message.capacity(); i++, t--, k++)
		{
			if (endian == 1)
			{
				tempValue |= ((long)(message.get(i) & 0x000000FF) << (t * 8));
			}
			else tempValue |= ((long)(message.get(i) & 0x000000FF) << (k * 8));
		}
		// get(i) is absolute and leaves the position alone; rewind resets the position to 0 for
		// the next reader.
		message.rewind();
		if (mask > 0)
		{
			tempValue &= (long) mask;
		}
		if (signedBit > 0)
		{
			if ((tempValue & (1 << signedBit)) > 0)
			{
				for (int i = signedBit; i < 32; i++)
				{
					tempValue |= (1 << i);
				}
			}
		}
		tempValue2 = tempValue;
		if (scale != 0.0)
		{
			tempValue2 *= scale;
		}
		if (addValue > 0 || addValue < 0)
		{
			tempValue2 += addValue;
		}
		if (tempValue2 > maxValue)
		{
			tempValue2 = maxValue;
			outOfRange = true;
		}
		else if (tempValue2 < minValue)
		{
			tempValue2 = minValue;
			outOfRange = true;
		}
		int temp = 1;
		for (int i = 0; i < precision; i++) {
			temp *= 10;
		}
		tempValue2 *= temp;
		tempValue2 = Math.round(tempValue2);
		tempValue2 /= temp;
		if (yesno == 3) {
			if (outOfRange) {
				tempValue2 = 0;
			} else {
				tempValue2 = 1;
			}
		}
		value = tempValue2;
		updated = true;
	}
	public void setYesno(int yesno) {this.yesno = yesno;}
	public void clearUpdatedStatus() {updated = false;}
	public void setPid(ScannerPid pid) {this.pid = pid;}
	public void setName(String name) {this.name = name;}
	public void setUnit(String unit) {this.unit = unit;}
	public void setDescription(String description) {this.description = description;}
	public void setLength(int length) {this.length = length;}
	public void setOffset(int offset) {this.offset = offset;}
	public void setScale(double scale) {this.scale = scale;}
	public void setMask(int mask) {this.mask = mask;}
	public void setValue(double value) {this.value = value;}
	public void setSignedBit(int signedBit) {this.signedBit = signedBit;}
	public void setMinValue(double minValue) {this.minValue = minValue;}
	public void setAddValue(double addValue) {this.addValue = addValue;}
	public void setMaxValue(double maxValue) {this.maxValue = maxValue;}
	public void setEndian(int endian) {this.endian = endian;}
	public void setPrecision(int precision) {this.precision = precision;}
	public void setHighWordParameter(ScannerParameter highWordParameter) {this.highWordParameter = highWordParameter;}

	public void setLoadedParameter(ScannerParameter loadedParameter) {this.loadedParameter = loadedParameter;}

	public void setHidden(int hidden) {this.hidden = hidden;}

	
	public int getYesno() {return this.yesno;}
	public boolean  hasBeenUpdated() {return this.updated;}
	public String getName() {return this.name;}
	public int getEndian() {return this.endian;}
	public String getDescription() {return this.description;}
	public double getAddValue() {return this.addValue;}
	public String getUnit() {return this.unit;}
	public synchronized double getValue() {return this.value;}
	public double getMaxValue() {return this.maxValue;}
	public double getMinValue() {return this.minValue;}
	public int getPrecision() {return this.precision;}
	public int getLength() {return this.length;}
	public int getOffset() {return this.offset;}
	public int getMask() {return this.mask;}
	public double getScale() {return this.scale;}
	public ScannerPid getPid() {return this.pid;}
	public int getSignedBit() {return this.signedBit;}
	public ScannerParameter getHighWordParameter() {return this.highWordParameter;}

	public ScannerParameter getLoadedParameter() {return this.loadedParameter;}

	/**
	 * A linked parameter whose current value is exactly 0 forces this one hidden, whatever the
	 * stored flag says.
	 */
	public int getHidden() {
		if (loadedParameter != null && loadedParameter.getValue() == 0) {
			return 1; //hidden
		}
		return hidden;
	}
}
