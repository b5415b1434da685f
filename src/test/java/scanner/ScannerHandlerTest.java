package scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import obd2.OBD2Message;

import org.junit.Test;

import scanner.ScannerModes.ScannerIdleMode;
import stubs.StandIn;

public class ScannerHandlerTest {

    /** Counts its starts; the test ends it. */
    private static class CountingMode extends ScannerMode {
        /**
         * Only read back by the test; update does nothing, so a mode ends only when the test calls
         * finish or timeout.
         */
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
        // The first mode starts as soon as it is queued; the others wait their turn.
        assertEquals(1, first.starts);
        assertEquals(0, second.starts);

        first.finish();
        assertSame(second, handler.getMode());
        assertEquals(1, second.starts);

        // A timeout returns to idle and discards the queue: third never starts, and second ends in
        // state 2.
        second.timeout();
        assertTrue(handler.getMode() instanceof ScannerIdleMode);
        assertEquals(0, third.starts);
        assertEquals(2, second.getModeState());
    }

    @Test
    public void idleModeSendsTheActiveCommandsAndASingleShotOnce() throws Exception {
        StandIn standIn = StandIn.start(false);
        ScannerHandler handler = standIn.openHandler();
        try {
            handler.loadCommands(ScannerHandlerTest.class.getResourceAsStream("/scanner/commands.xml"));
            final List<OBD2Message> replies = new CopyOnWriteArrayList<OBD2Message>();
            // Records every reply the idle mode receives; a copy-on-write list because replies
            // arrive on the handler's thread while the test reads them.
            ScannerIdleMode idle = new ScannerIdleMode() {
                public void parseMessage(OBD2Message message) {
                    replies.add(message);
                }
            };
            idle.setUpdateTimer(100);
            // Set directly rather than queued, so it runs at once.
            handler.setMode(idle);
            ScannerCommand discharge = handler.getCommandMap().findCommand("Discharge Enable");
            ScannerCommand charge = handler.getCommandMap().findCommand("Charge Enable");
            // Single shot: the command is sent once and then turns itself inactive, as the later
            // getActive check requires.
            charge.setSingleShot(1);
            charge.setActive(true);
            discharge.setActive(true);
            // About 1000 ms at a 100 ms update gives room for many discharge sends; the extra 300
            // ms lets replies still in flight arrive.
            Thread.sleep(1000);
            discharge.setActive(false);
            Thread.sleep(300);

            int chargeReplies = 0, dischargeReplies = 0;
            for (OBD2Message reply : replies) {
                chargeReplies += reply.getMode() == 0x48 && reply.getPid() == 1 ? 1 : 0;
                dischargeReplies += reply.getMode() == 0x48 && reply.getPid() == 2 ? 1 : 0;
            }
            assertEquals(1, chargeReplies);
            assertTrue(dischargeReplies > 2);
            assertEquals(false, charge.getActive());

            // both relays were switched off (value 0): F004 reads 0 instead of 03
            handler.getOBD2Handler().requestPid(0x22, 0xF004, false);
            // Waits up to 40 x 50 ms for the last reply to be the 0x62 answer (0x22 + 0x40); the
            // replies counted above ensure the list is not empty here.
            for (int i = 0; i < 40 && replies.get(replies.size() - 1).getMode() != 0x62; i++) {
                Thread.sleep(50);
            }
            assertEquals(0, replies.get(replies.size() - 1).getIntAt(0));
        } finally {
            handler.closeSerial();
            standIn.close();
        }
    }
}
