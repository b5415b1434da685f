package scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import scanner.ScannerModes.ScannerIdleMode;

public class ScannerHandlerTest {

    /** Counts its starts; the test ends it. */
    private static class CountingMode extends ScannerMode {
        int starts = 0;

        public void start() {
            starts++;
        }

        public void update() {
        }
    }

    @Test
    public void completionStartsTheNextModeAndTimeoutClearsTheQueue() {
        ScannerHandler handler = new ScannerHandler();
        CountingMode first = new CountingMode();
        CountingMode second = new CountingMode();
        CountingMode third = new CountingMode();

        handler.enqueueMode(first);
        handler.enqueueMode(second);
        handler.enqueueMode(third);
        assertEquals(1, first.starts);
        assertEquals(0, second.starts);

        first.finish();
        assertSame(second, handler.getMode());
        assertEquals(1, second.starts);

        second.timeout();
        assertTrue(handler.getMode() instanceof ScannerIdleMode);
        assertEquals(0, third.starts);
        assertEquals(2, second.getModeState());
    }
}
