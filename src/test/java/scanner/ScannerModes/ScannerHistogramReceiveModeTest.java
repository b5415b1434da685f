/*
 * Feeds ScannerHistogramReceiveMode hand-built PID 0x7C replies without any device. 108 four-byte
 * counters, 432 bytes in all, are sent in 56-byte slices, each carrying its address, length and a
 * 16-bit checksum. The finished HistogramData arrives through the listener with source 1. The test
 * then checks the soc, temperature and amperage maps, and that toString gives back the hex.
 */
package scanner.ScannerModes;

import static org.junit.Assert.*;

import java.util.HashMap;

import obd2.OBD2Handler;
import obd2.OBD2Message;
import org.junit.Test;

public class ScannerHistogramReceiveModeTest {

    @Test
    public void decodesSlicesIntoTheThreeMaps() {
        // counter n (4 bytes, big endian) holds n minutes
        StringBuilder hex = new StringBuilder();
        // n * 60 puts n minutes in counter n, e.g. n = 20 gives 1200 = 000004B0.
        for (int n = 0; n < 108; n++) hex.append(String.format("%08X", n * 60));

        ScannerHistogramReceiveMode mode = new ScannerHistogramReceiveMode(864);
        final Object[] result = new Object[1];
        mode.addMyEventListener(evt -> { if ((Integer) evt.getSource() == 1) result[0] = evt.getReturnObject(); });
        mode.setObd2Handler(new OBD2Handler(null, null));
        mode.start();

        // replies 7C [05 LL AAAA] [LL bytes] [ck = PID bytes + data bytes]
        for (int addr = 0; addr < 432; addr += 56) {
            // Addresses run 0, 56, ..., 392: seven full slices and a last one of min(56, 40) = 40
            // bytes.
            int len = Math.min(56, 432 - addr);
            String data = hex.substring(addr * 2, (addr + len) * 2);
            // For addr 392 = 0x188 and len 40, the header part is 0x05 + 0x28 + 0x01 + 0x88 = 182,
            // before the data bytes are added.
            int ck = 0x05 + len + (addr >> 8) + (addr & 0xFF);
            for (int i = 0; i < len; i++) ck += Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
            // The length counts 1 mode byte, 4 PID bytes, the data and 2 checksum bytes. For addr
            // 56, the PID field is 0x05380038.
            mode.parseMessage(new OBD2Message(0x7EB, 5 + len + 2, 0x7C, 0x05000000 | (len << 16) | addr,
                    data + String.format("%04X", ck)));
        }

        // This is read right after the loop with no wait, so the event must fire inside the last
        // parseMessage call.
        ScannerHistogramReceiveMode.HistogramData histogram = (ScannerHistogramReceiveMode.HistogramData) result[0];
        HashMap<Double, Integer> soc = histogram.getSocHashmap();
        HashMap<Double, Integer> temperature = histogram.getTemperatureHashmap();
        HashMap<Double, Integer> amperage = histogram.getAmperageHashmap();
        // Counters map in order: 0-20 to soc, 21-46 to temperature (-40 to 85), and 47-105 to
        // amperage (-10.5 at 47, 0.0 at 76, 10.5 at 105). That is 106 of the 108 counters.
        assertEquals(21, soc.size());
        assertEquals(Integer.valueOf(20 * 60), soc.get(100.0));
        assertEquals(26, temperature.size());
        assertEquals(Integer.valueOf(21 * 60), temperature.get(-40.0));
        assertEquals(Integer.valueOf(46 * 60), temperature.get(85.0));
        assertEquals(59, amperage.size());
        assertEquals(Integer.valueOf(47 * 60), amperage.get(-10.5));
        assertEquals(Integer.valueOf(76 * 60), amperage.get(0.0));
        assertEquals(Integer.valueOf(105 * 60), amperage.get(10.5));
        assertEquals(hex.toString(), histogram.toString());
    }
}
