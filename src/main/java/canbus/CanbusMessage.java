package canbus;

import java.nio.ByteBuffer;

/**
 * One CAN frame: ID, data bytes (DLC = their count), standard or extended ID, and the receive
 * timestamp CandapterPort sets when timestamps are on.
 */
public class CanbusMessage {
    private int id = 0;
    private byte[] data;
    private boolean extended = false;
    private int timestamp = 0;

    /**
     * @param id CAN ID
     * @param len DLC
     * @param hex data bytes as hex without spaces; bytes the text does not cover are 00 and a
     *            trailing odd digit is ignored
     * @param ext true for a 29-bit ID
     */
    public CanbusMessage(int id, int len, String hex, boolean ext) {
        this.id = id;
        this.extended = ext;
        data = new byte[len];
        for(int i = 0; i < len && (i * 2 + 2) <= hex.length(); i++) {
            data[i] = (byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Data byte i, or 0 past the DLC.
     */
    public byte getByteAt(int i) {
        if(i < 0 || i >= data.length) {
            return 0;
        }
        return data[i];
    }

    /**
     * Unsigned data byte i, or 0 past the DLC.
     */
    public int getIntAt(int i) {
        return getByteAt(i) & 0xFF;
    }

    /**
     * The data bytes at position 0; the capacity is the DLC.
     */
    public ByteBuffer getBuffer() {
        return ByteBuffer.wrap(data);
    }

    /**
     * The DLC.
     */
    public int getLength() {
        return data.length;
    }

    public boolean isExtended() {
        return extended;
    }

    /**
     * Milliseconds from the opening of the adapter to the reception of this frame, or 0 when
     * timestamps were off.
     */
    public int getTimestamp() {
        return timestamp;
    }

    void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String toString() {
        StringBuilder text = new StringBuilder(String.format(extended ? "%08X" : "%03X", id) + " [" + data.length + "]");
        for(int i = 0; i < data.length; i++) {
            text.append(String.format(" %02X", data[i] & 0xFF));
        }
        return text.toString();
    }
}
