package serial;

/**
 * One message of the serial link: a whole OBD2 payload "[L][mode][PID bytes][data]" as uppercase
 * hex without spaces, e.g. "04410C1AF8".
 */
public class SerialMessage {
    private String strBuffer = "";

    public SerialMessage(String hex) {
        strBuffer = hex;
    }

    /**
     * Byte i of the message (byte 0 is L), or 0 past the end.
     */
    public byte getByteAt(int i) {
        if(i < 0 || (i * 2 + 2) > strBuffer.length()) {
            return 0;
        }
        return (byte)Integer.parseInt(strBuffer.substring(i * 2, i * 2 + 2), 16);
    }

    /**
     * The whole message as hex.
     */
    public String getStrBuffer() {
        return strBuffer;
    }

    public String toString() {
        return strBuffer;
    }
}
