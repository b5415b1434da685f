/*
 * Base for profile codecs that turn fields into a string of hex digits and back. Reads take two,
 * four or eight characters at parsePlaceholder and advance it, so calls must follow the field
 * order of the profile. Writes append fixed-width upper-case hex to generateProfileString.
 */
package dalderen.profiles;

public abstract class ProfileParser {
	protected int parsePlaceholder = 0;
	
	protected String generateProfileString = "";
	protected String parseProfileString = "";
	
	public abstract String profileToString();
	public abstract boolean parseFromString(String profileString);
	public abstract int getProfileSize();
	
	/**
	 * Sign-extends from bit 7: "FE" parses to 254, then becomes -2.
	 */
	public int getSignedByteFromString()
	{
		int retval = (Integer.parseInt(parseProfileString.substring(parsePlaceholder, parsePlaceholder + 2), 16) & 0xFF);
		if ((retval & 0x80) > 0) retval |= 0xFFFFFF00;
		parsePlaceholder += 2;
		
		return retval;
	}
	
	public int getByteFromString()
	{
		int retval = (Integer.parseInt(parseProfileString.substring(parsePlaceholder, parsePlaceholder + 2), 16) & 0xFF);
		parsePlaceholder += 2;
		
		return retval;
	}
	
	public int getValueFromString()
	{
		// Unsigned: "FFFE" gives 65534.
		int retval = (Integer.parseInt(parseProfileString.substring(parsePlaceholder, parsePlaceholder + 4), 16) & 0xFFFF);
		parsePlaceholder += 4;
		
		return retval;
	}
	
	public int getLongFromString()
	{
		// Eight digits are parsed as a long so values above 0x7FFFFFFF parse; the cast back keeps
		// the low 32 bits, so "FFFFFFFF" gives -1.
		long retval = (Long.parseLong(parseProfileString.substring(parsePlaceholder, parsePlaceholder + 8), 16) & 0xFFFFFFFF);
		parsePlaceholder += 8;
		
		return (int) retval;
	}
	
	public void addByteToString(int value)
	{
		generateProfileString += String.format("%02X", value & 0xFF);
	}
	
	public void addValueToString(int value)
	{
		generateProfileString += String.format("%04X", value & 0xFFFF);
	}
	
	public void addLongToString(int value)
	{
		generateProfileString += String.format("%08X", value & 0xFFFFFFFF);
	}
	
	public int formatNum(byte num)
	{
		return (int) num;
	}
	
	public int formatNum(int num)
	{
		return (num & 0xFFFF);
	}
	
	public int formatNum(double num)
	{
		// Scales by ten and truncates toward zero before keeping 16 bits: 12.34 gives 123, and
		// -1.5 gives -15, stored as 0xFFF1.
		return (int) (num * 10) & 0xFFFF;
	}
	
	public int parseInt(String profileString)
	{
		int value = Integer.parseInt(profileString.substring(parsePlaceholder, parsePlaceholder + 2), 16);
		
		if ((value & 0x80) > 0) value |= 0xFFFFFF00;
		
		parsePlaceholder += 2;
		
		return value;
	}
	
	/**
	 * Inverse of formatNum(double): "FFF1" sign-extends to -15 and divides to -1.5. Reads the
	 * passed string but still moves the shared placeholder.
	 */
	public double parseDouble(String profileString)
	{
		int value = Integer.parseInt(profileString.substring(parsePlaceholder, parsePlaceholder + 4), 16);
		double scaledValue = 0;
		
		if ((value & 0x8000) > 0) value |= 0xFFFF0000;
		
		scaledValue = (double)value / 10;
		
		parsePlaceholder += 4;
		
		return scaledValue;
	}
}
