package obd2;

import canbus.CanbusMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

/**
 * One OBD2 request or reply: ECU, mode, PID and the data bytes after the PID.
 * 
 * A request is framed as the payload [mode][PID bytes][data], where the PID width follows the
 * mode (OBD2Handler.getPidTxLength): toBufString() gives "[L][payload]" in hex for the serial
 * link, and updateCanbusBuffers() splits it into ISO-TP frames on the ECU's ID. For example
 * mode 0x22, PID 0xF00F and no data give "0322F00F" and the single frame 03 22 F0 0F 00 00 00 00.
 */
public class OBD2Message {
    private int ecu = 0;
    private int returnEcu = 0;
    private int length = 0;
    private int mode = 0;
    private int pid = 0;
    private byte[] buffer;
    private boolean repeat = false;
    private boolean matchPidResponse = false;
    private OBD2Message responseMessage = null;
    private Vector<CanbusMessage> canbusMessages = new Vector<CanbusMessage>();

    /**
     * A request, or a reply read from the serial link.
     * 
     * @param ecu target ECU (0 for the handler's default), or the ECU a reply came from
     * @param len for a reply, its payload length L (mode, PID and data bytes); for a request the
     *            caller's count of data bytes, which framing does not use
     * @param mode
     * @param pid
     * @param dataHex the data bytes after the PID, as hex without spaces
     */
    public OBD2Message(int ecu, int len, int mode, int pid, String dataHex) {
        this.ecu = ecu;
        this.length = len;
        this.mode = mode;
        this.pid = pid;
        buffer = new byte[dataHex.length() / 2];
        for(int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte)Integer.parseInt(dataHex.substring(i * 2, i * 2 + 2), 16);
        }
    }

    /**
     * A reply assembled from CAN frames. The first bufLen bytes of buf are copied.
     * 
     * @param ecu the CAN ID the reply came from
     * @param len the payload length L (mode, PID and data bytes)
     * @param mode
     * @param pid
     * @param buf the data bytes after the PID
     * @param bufLen
     */
    public OBD2Message(int ecu, int len, int mode, int pid, byte[] buf, int bufLen) {
        this.ecu = ecu;
        this.length = len;
        this.mode = mode;
        this.pid = pid;
        buffer = Arrays.copyOf(buf, bufLen);
    }

    public int getEcu() {
        return ecu;
    }

    public void setEcu(int ecu) {
        this.ecu = ecu;
    }

    /**
     * The ECU whose ID (plus 8) the reply to this request is expected on; 0 for the request's
     * own ECU.
     */
    public int getReturnEcu() {
        return returnEcu;
    }

    public void setReturnEcu(int returnEcu) {
        this.returnEcu = returnEcu;
    }

    public int getMode() {
        return mode;
    }

    public int getPid() {
        return pid;
    }

    /**
     * For a reply, the payload length L: mode, PID and data bytes. For a request, the length
     * given to the constructor.
     */
    public int getLength() {
        return length;
    }

    public boolean getRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * When true, OBD2Handler only accepts a positive reply that echoes this request's PID.
     */
    public boolean getMatchPidResponse() {
        return matchPidResponse;
    }

    public void setMatchPidResponse(boolean matchPidResponse) {
        this.matchPidResponse = matchPidResponse;
    }

    public void setResponseMessage(OBD2Message responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * Unsigned data byte i (counted after the PID), or 0 past the end.
     */
    public int getIntAt(int i) {
        if(i < 0 || i >= buffer.length) {
            return 0;
        }
        return buffer[i] & 0xFF;
    }

    /**
     * The data bytes after the PID, at position 0.
     */
    public ByteBuffer getBuffer() {
        return ByteBuffer.wrap(buffer);
    }

    public int getBufferLength() {
        return buffer.length;
    }

    /**
     * The data bytes after the PID as uppercase hex without spaces.
     */
    public String getStrBuffer() {
        return toHex(buffer, 0, buffer.length);
    }

    /**
     * The request as sent on the serial link: "[L][mode][PID bytes][data]" in hex.
     */
    public String toBufString() {
        byte[] payload = getPayload();
        return String.format("%02X", payload.length) + toHex(payload, 0, payload.length);
    }

    /**
     * Rebuilds the CAN frames of this request on ID ecu: a single frame [L][payload] when the
     * payload fits in 7 bytes, otherwise a first frame 10 [L][6 bytes] followed by consecutive
     * frames 21, 22, ... of 7 bytes each. Frames are 8 bytes, padded with 00.
     */
    public void updateCanbusBuffers() {
        byte[] payload = getPayload();

        canbusMessages.clear();
        if(payload.length <= 7) {
            canbusMessages.add(new CanbusMessage(ecu, 8, String.format("%02X", payload.length) + toHex(payload, 0, payload.length), false));
            return;
        }

        canbusMessages.add(new CanbusMessage(ecu, 8, String.format("%02X%02X", 0x10 | ((payload.length >> 8) & 0x0F), payload.length & 0xFF) + toHex(payload, 0, 6), false));
        for(int i = 6, frame = 1; i < payload.length; i += 7, frame++) {
            canbusMessages.add(new CanbusMessage(ecu, 8, String.format("%02X", 0x20 | (frame & 0x0F)) + toHex(payload, i, Math.min(i + 7, payload.length)), false));
        }
    }

    /**
     * The frames built by the last updateCanbusBuffers() call.
     */
    public Vector<CanbusMessage> getCanbusMessages() {
        return canbusMessages;
    }

    public String toString() {
        return String.format("%03X %02X %X %s", ecu, mode, pid, getStrBuffer());
    }

    /**
     * [mode][PID bytes][data] of a request.
     */
    private byte[] getPayload() {
        int pidLength = OBD2Handler.getPidTxLength(mode);
        byte[] payload = new byte[1 + pidLength + buffer.length];

        payload[0] = (byte)mode;
        for(int i = 0; i < pidLength; i++) {
            payload[1 + i] = (byte)(pid >> ((pidLength - 1 - i) * 8));
        }
        System.arraycopy(buffer, 0, payload, 1 + pidLength, buffer.length);
        return payload;
    }

    private static String toHex(byte[] bytes, int from, int to) {
        StringBuilder hex = new StringBuilder();
        for(int i = from; i < to; i++) {
            hex.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return hex.toString();
    }
}
