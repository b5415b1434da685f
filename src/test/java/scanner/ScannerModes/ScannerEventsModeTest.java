/*
 * Checks ScannerEventsMode reading the event log from a StandIn process over a live
 * ScannerHandler. The mode reports progress to its listener through the event source. The test
 * thread blocks on a CountDownLatch for at most 10 s until a finishing source arrives.
 */
package scanner.ScannerModes;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import scanner.ScannerHandler;
import stubs.StandIn;

public class ScannerEventsModeTest {
    private StandIn standIn;
    private ScannerHandler handler;

    @Before
    public void connect() {
        standIn = StandIn.start(false);
        handler = standIn.openHandler();
    }

    @After
    public void disconnect() {
        handler.closeSerial();
        standIn.close();
    }

    @Test
    public void readsTheEventLog() throws Exception {
        ScannerEventsMode mode = new ScannerEventsMode(null);
        final CountDownLatch done = new CountDownLatch(1);
        // The listener runs on the handler's thread. Only source 1 releases the latch.
        mode.addMyEventListener(evt -> { if ((Integer) evt.getSource() == 1) done.countDown(); });
        handler.setMode(mode);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        Vector<ScannerEventsMode.BmsEvent> events = mode.getBmsEvents();
        // the stand-in holds 8 events; newest first
        assertEquals(8, events.size());
        // For the newest event, the timestamp is 9003 and the relative timestamp is 9000, so the
        // two values differ here.
        assertEquals(9003, events.get(0).getTimestamp());
        assertEquals(22, events.get(0).getType());
        assertEquals(9000, events.get(0).getRelativeTimestamp());
    }

    @Test
    public void emptyLogEndsWithAnEmptyList() throws Exception {
        // The hook goes over its own socket before the mode starts. Checking its answer confirms
        // the process received it first.
        assertEquals("8", standIn.hook("!EVENTS 0"));
        ScannerEventsMode mode = new ScannerEventsMode(null);
        final CountDownLatch done = new CountDownLatch(1);
        // Any nonzero source ends the wait here, so the asserts below decide whether the mode
        // ended in state 1 with an empty Vector.
        mode.addMyEventListener(evt -> { if ((Integer) evt.getSource() != 0) done.countDown(); });
        handler.setMode(mode);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, mode.getModeState());
        assertTrue(((Vector<?>) mode.getReturnValue()).isEmpty());
    }
}
