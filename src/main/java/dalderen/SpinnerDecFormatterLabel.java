package dalderen;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Spinner formatter that shows integers in decimal, with 0 shown as the label text.
 */
public class SpinnerDecFormatterLabel extends DefaultFormatterFactory
{
    private int minValue = 0x0, maxValue = 0x0;
    private String label = "";

    @Override
    public JFormattedTextField.AbstractFormatter getDefaultFormatter()
    {
        return new HexFormatter();
    } // end getDefaultFormatter

    public SpinnerDecFormatterLabel(int minValue, int maxValue, String label)
    {
        super();
        setMinValue(minValue);
        setMaxValue(maxValue);
        this.label = label;
    } // end SpinnerDecFormatterLabel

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
            // if text matches label, return value = 0, else decode text as integer
            int retval = 0;

            // The label is checked before parsing, so a non-numeric label still reads back as 0.
            // That 0 skips the clamp below.
            if (text != null && text.equals(label)) // value = 0
            {
                return new Integer(0);
            } // end if

            try
            {
                retval = Integer.parseInt(text);
            } // end try
            catch (NumberFormatException nfe)
            {
                throw new ParseException(text, 0);
            } // end catch

            // Text beyond int range fails to parse and throws ParseException instead of being
            // clamped.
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
            // The value must be a non-null Integer. 0 always shows as the label.
            if ((Integer) value == 0)
            {
                return label;
            } // end if
            else
            {
                return String.format("%d", value);
            } // end else
        } // end valueToString
    } // end HexFormatter
} // end SpinnerDecFormatterLabel
