/*
 * Describes one setting on a CAN bus device: the messages used to unlock, lock, request, receive
 * and send it, where its bytes sit in the received and sent payloads, and how raw bytes become a
 * number. parseValue decodes a received payload. It assembles the bytes, then masks, sign-extends,
 * scales, clamps and rounds the value before storing it in paramValue and setting updated. The
 * other members are plain accessors for this state.
 */
package dalderen;

import canbus.CanbusMessage;

import java.nio.ByteBuffer;

public class ThirdPartySetting
{
    public String description = "";
    public String name = "";
    /**
     * paramMinValue and paramMaxValue are applied after scaling, so they are in the same units as
     * paramValue.
     */
    public double paramMinValue = 0, paramMaxValue = 0, paramValue = 0, targetValue = 0;
    public boolean updated = false;
    public int mask = 0, signedBit = 0;
    public double scale = 0;
    /**
     * precision is the number of decimal places parseValue keeps.
     */
    private int endian = 1, precision = 3; // Endian, 1 = high-byte first; otherwise low-byte first

    public CanbusMessage unlockMessage = null, lockMessage = null, settingRxReqMessage = null,
            settingRxRecvMessage = null, settingTxMessage = null;
    public int settingTxParamLength = 0, settingTxParamOffset = 0, settingRxRecvParamLength = 0,
            settingRxRecvParamOffset = 0;

    public CanbusMessage getUnlockMessage()
    {
        return unlockMessage;
    } // end getUnlockMessage

    public CanbusMessage getLockMessage()
    {
        return lockMessage;
    } // end getLockMessage

    public CanbusMessage getSettingRxReqMessage()
    {
        return settingRxReqMessage;
    } // end getSettingRxReqMessage

    public CanbusMessage getSettingRxRecvMessage()
    {
        return settingRxRecvMessage;
    } // end getSettingRxRecvMessage

    public CanbusMessage getSettingTxMessage()
    {
        return settingTxMessage;
    } // end getSettingTxMessage

    public void setUnlockMessage(CanbusMessage mesg)
    {
        unlockMessage = mesg;
    } // end setUnlockMessage

    public void setLockMessage(CanbusMessage mesg)
    {
        lockMessage = mesg;
    } // end setLockMessage

    public void setSettingRxReqMessage(CanbusMessage mesg)
    {
        settingRxReqMessage = mesg;
    } // end setSettingRxReqMessage

    public void setSettingRxRecvMessage(CanbusMessage mesg)
    {
        settingRxRecvMessage = mesg;
    } // end setSettingRxRecvMessage

    public void setSettingTxMessage(CanbusMessage mesg)
    {
        settingTxMessage = mesg;
    } // end setSettingTxMessage

    public void setSettingTxParamLength(int settingTxParamLength)
    {
        this.settingTxParamLength = settingTxParamLength;
    } // end setSettingTxParamLength

    public void setSettingTxParamOffset(int settingTxParamOffset)
    {
        this.settingTxParamOffset = settingTxParamOffset;
    } // end setSettingTxParamOffset

    public void setSettingRxRecvParamLength(int settingRxRecvParamLength)
    {
        this.settingRxRecvParamLength = settingRxRecvParamLength;
    } // end setSettingRxRecvParamLength

    public void setSettingRxRecvParamOffset(int settingRxRecvParamOffset)
    {
        this.settingRxRecvParamOffset = settingRxRecvParamOffset;
    } // end setSettingRxRecvParamOffset

    public double getValue()
    {
        return paramValue;
    } // end getValue

    public double getTargetValue()
    {
        return targetValue;
    } // end getTargetValue

    public void setTargetValue(double targetValue)
    {
        this.targetValue = targetValue;
    } // end setTargetValue

    public boolean getUpdated()
    {
        return updated;
    } // end getUpdated

    public int getSettingTxParamLength()
    {
        return settingTxParamLength;
    } // end getSettingTxParamLength

    public int getSettingTxParamOffset()
    {
        return settingTxParamOffset;
    } // end getSettingTxParamOffset

    public int getSettingRxRecvParamLength()
    {
        return settingRxRecvParamLength;
    } // end getSettingRxRecvParamLength

    public int getSettingRxRecvParamOffset()
    {
        return settingRxRecvParamOffset;
    } // end getSettingRxRecvParamOffset

    /**
     * Holds the object's lock while reading the buffer and writing paramValue and updated.
     */
    synchronized public void parseValue(ByteBuffer message)
    {
        long tempValue = 0x0;
        double tempValue2 = 0;
        int temp = 0, p = 0;

        // Takes settingRxRecvParamLength bytes starting at settingRxRecvParamOffset and stops
        // early at the buffer's capacity. With the high byte first, the bytes 0x01 0x2C give
        // 0x012C = 300; with the low byte first, they give 0x2C01.
        for (int k = 0, i = settingRxRecvParamOffset, t = settingRxRecvParamLength - 1; t >= 0 && i < message.capacity(); i++, t--, k++)
        {
            if (endian == 1) // High-byte first
            {
                tempValue |= ((message.get(i) & 0xff) << (t * 8));
            } // end if
            else
            {
                tempValue |= ((message.get(i) & 0xff) << (k * 8)); // Low-byte first
            } // end else
        } // end for
        // The absolute get(i) calls do not move the position; rewind still sets it to zero and
        // clears the mark for the next reader of the buffer.
        message.rewind();

        // A mask of 0 or less means every assembled bit is kept.
        if (mask > 0)
        {
            tempValue &= mask;
        } // end if

        // Sign-extend from signedBit
        if (signedBit > 0 && (tempValue & (1 << signedBit)) > 0)
        {
            // Sets every bit from signedBit up to 31. Bit 31 is an int shift that widens to a long
            // with all high bits set, so 0xFF38 with signedBit 15 becomes -200.
            for (int bit = signedBit; bit < 32; bit++)
            {
                tempValue |= 1 << bit;
            } // end for
        } // end if
        
        tempValue2 = tempValue;

        // A scale of 0 means no scaling, so the raw integer is used as is.
        if (scale != 0)
        {
            tempValue2 *= scale;
        } // end if

        // With scale 0.1, a raw value of 300 becomes 30.0, which is then held within paramMinValue
        // to paramMaxValue.
        if (tempValue2 > paramMaxValue)
        {
            tempValue2 = paramMaxValue;
        } // end if
        else if (tempValue2 < paramMinValue)
        {
            tempValue2 = paramMinValue;
        } // end else if
        
        // Round to 'precision' decimal places
        temp = 1;
        for(p = 0; p < precision; p++)
        {
            temp *= 10;
        } // end for
        
        // With precision 3, temp is 1000, so 12.34567 becomes 12345.67, rounds to 12346 and is
        // divided back to 12.346.
        tempValue2 *= temp;
        tempValue2 = Math.round(tempValue2);
        tempValue2 /= temp;

        paramValue = tempValue2;
        // Set only here; nothing in this class sets it back to false.
        updated = true;
    } // end parseValue
} // end ThirdPartySetting
