package dalderen;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Spinner formatter that shows hexadecimal with a "0x" prefix and shows maxValue as "AUTO".
 */
public class SpinnerHexAutoFormatter extends DefaultFormatterFactory
{
    private int minValue = 0x0, maxValue = 0x0;

    @Override
    public JFormattedTextField.AbstractFormatter getDefaultFormatter()
    {
        return new HexFormatter();
    } // end getDefaultFormatter

    public SpinnerHexAutoFormatter(int minValue, int maxValue)
    {
        super();
        setMinValue(minValue);
        setMaxValue(maxValue);
    } // end SpinnerHexAutoFormatter

    public void setMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
    } // end setMaxValue

    public void setMinValue(int minValue)
    {
        this.minValue = minValue;
    } // end setMinValue

    private class HexFormatter extends DefaultFormatter
    {
        @Override
        public Object stringToValue(String text) throws java.text.ParseException
        {
            /* Logic:
             * If text contains 0x header, strip it off and parse as hex
             * elseif text matches 'AUTO', return value = maxValue
             * else parse text as hex
             *
             * the result is clamped to [minValue, maxValue]
             */

            int retval = 0;
            // Only a lowercase "0x" prefix with at least one digit after it is stripped. "0X1F" or
            // a bare "0x" falls through to the plain hex branch and throws ParseException.
            if ((text.length() > 2) && (text.charAt(0) == '0') && (text.charAt(1) == 'x'))
            {
                try
                {
                    // Hex beyond int range, such as "0xFFFFFFFF", throws ParseException rather
                    // than being clamped.
                    retval = Integer.valueOf(text.substring(2), 16);
                } // end try
                catch (NumberFormatException nfe)
                {
                    throw new ParseException(text, 0);
                } // end catch
            } // end if
            else if (text.equals("AUTO"))
            {
                // Only the exact uppercase text selects AUTO. "auto" goes to the hex branch and is
                // rejected.
                retval = maxValue;
            }
            else
            {
                try
                {
                    retval = Integer.valueOf(text, 16);
                } // end try
                catch (NumberFormatException nfe)
                {
                    throw new ParseException(text, 0);
                } // end catch
            } // end else

            if (retval > maxValue)
            {
                retval = maxValue;
            } // end if
            else if (retval < minValue)
            {
                retval = minValue;
            } // end else if

            return new Integer(retval);
        } // end stringToValue

        @Override
        public String valueToString(Object value) throws java.text.ParseException
        {
            // Long values are accepted too. Any value equal to maxValue prints "AUTO", so typing
            // the maximum in hex also reads back as AUTO.
            if (value instanceof Long)
            {
                if ((Long) value == maxValue)
                {
                    return "AUTO";
                } // end if
                else
                {
                    return "0x" + Long.toHexString(((Long) value).intValue()).toUpperCase();
                } // end else
            } // end if
            else
            {
                // Any value that is not a Long must be an Integer.
                if ((Integer) value == maxValue)
                {
                    return "AUTO";
                } // end if
                else
                {
                    // Negative values print as 32-bit two's complement: -1 shows "0xFFFFFFFF".
                    return "0x" + Integer.toHexString((Integer) value).toUpperCase();
                } // end else
            } // end else
        } // end valueToString
    } // end HexFormatter
} // end SpinnerHexAutoFormatter
