/*
 * Supplies JFormattedTextField formatters that show a decimal number while the model holds a
 * scaled Integer. calcPrecision sets the scale: the value is multiplied by ten once per digit, or
 * divided by ten when calcPrecision is -1. dispPrecision sets how many decimal places are shown,
 * and minValue and maxValue clamp the stored integer. Each getDefaultFormatter call returns a new
 * DecFormatter, an inner class that reads these fields at the moment it parses or formats, so
 * later setter calls also change formatters already handed out.
 */
package dalderen;

import java.text.ParseException;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class SpinnerDecFormatter extends DefaultFormatterFactory
{
    /**
     * The limits are in stored integer units after scaling, not in the units the user types.
     */
    private int calcPrecision = 0, dispPrecision = 0, minValue = 0x0, maxValue = 500000;

    @Override
    public JFormattedTextField.AbstractFormatter getDefaultFormatter()
    {
        return new DecFormatter();
    } // end getDefaultFormatter

    public SpinnerDecFormatter(int calcPrecision, int dispPrecision, int minValue, int maxValue)
    {
        super();
        setCalcPrecision(calcPrecision);
        setDispPrecision(dispPrecision);
        setMinValue(minValue);
        setMaxValue(maxValue);
    } // end SpinnerDecFormatter

    public void setMinValue(int minValue)
    {
        this.minValue = minValue;
    } // end setMinValue

    public void setMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
    } // end setMaxValue

    public void setCalcPrecision(int calcPrecision)
    {
        this.calcPrecision = calcPrecision;
    } // end setCalcPrecision

    public void setDispPrecision(int dispPrecision)
    {
        this.dispPrecision = dispPrecision;
    } // end setDispPrecision

    private class DecFormatter extends DefaultFormatter
    {
        @Override
        public Object stringToValue(String text) throws java.text.ParseException
        {
            int i = 0x0, retval = 0;
            double temp = 0;
            try
            {
                temp = Double.parseDouble(text);
            } // end try
            catch (NumberFormatException nfe)
            {
                // Any text that Double.parseDouble rejects, including empty text, is reported as a
                // ParseException at offset 0.
                throw new ParseException(text, 0);
            } // end catch

            // With calcPrecision 2, typing 3.456 gives 345.6 here, which rounds below to 346.
            for (i = 0; i < calcPrecision; i++)
            {
                temp *= 10;
            } // end for

            // With -1 the input is divided instead: typing 25 gives 2.5, which Math.round turns
            // into 3.
            if (calcPrecision == -1)
            {
                temp /= 10;
            } // end if

            // The clamp runs before rounding, so an out-of-range entry is stored as exactly
            // minValue or maxValue.
            if (temp > maxValue)
            {
                temp = maxValue;
            } // end if
            else if (temp < minValue)
            {
                temp = minValue;
            } // end else if

            retval = (int) Math.round(temp);

            return new Integer(retval);
        } // end stringToValue

        @Override
        public String valueToString(Object value) throws java.text.ParseException
        {
            String retString = "";
            double retval = 0;
            int i = 0x0;

            // Any value that is not an Integer, null included, is shown as "0".
            if (value instanceof Integer)
            {
                int temp = (Integer) value;
                retval = temp;

                // Undoes the scaling: a stored 346 with calcPrecision 2 becomes 3.46, shown as
                // "3.46" with dispPrecision 2 or as "3" with dispPrecision 0.
                for (i = 0; i < calcPrecision; i++)
                {
                    retval /= 10.00;
                } // end for

                if (calcPrecision == -1)
                {
                    retval *= 10;
                } // end if

                // A dispPrecision outside 1-4 shows no decimal places. The text takes the point
                // that stringToValue's Double.parseDouble reads, whatever the default locale.
                switch (dispPrecision)
                {
                    case 1: // .1
                        retString = String.format(Locale.US, "%.1f", retval);

                        break;
                    case 2: // .12
                        retString = String.format(Locale.US, "%.2f", retval);

                        break;
                    case 3: // .123
                        retString = String.format(Locale.US, "%.3f", retval);

                        break;
                    case 4: // .1234
                        retString = String.format(Locale.US, "%.4f", retval);

                        break;
                    default:
                        retString = String.format(Locale.US, "%.0f", retval);

                        break;
                } // end switch
            } // end if
            else
            {
                retString = "0";
            } // end else

            return retString;
        } // end valueToString
    } // end DecFormatter
} // end SpinnerDecFormatter
