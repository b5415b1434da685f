package scanner;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

/** How the active (PID reply) and passive (CAN frame) parameters decode their bytes. */
public class ScannerParameterDecodeTest {

    @Test
    public void fourByteValuesWithTheTopBitSetStayUnsigned() {
        for (ScannerParameter p : new ScannerParameter[] {new ScannerActiveParameter(), new ScannerPassiveParameter()}) {
            p.setLength(4);
            p.setPrecision(0);
            p.setMaxValue(4294967295.0);
            p.parseValue(ByteBuffer.wrap(new byte[] {(byte) 0x80, 0, 0, 1}));
            assertEquals(p.getClass().getSimpleName(), 2147483649.0, p.getValue(), 0);
        }
    }
}
