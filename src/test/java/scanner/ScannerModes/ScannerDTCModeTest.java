/*
 * Checks ScannerDTCMode against a StandIn device process reached over TCP. connect starts a fresh
 * process and ScannerHandler for every test, and disconnect closes both, so no device state
 * carries over between tests. Codes arrive on the handler's own thread, so the tests poll the
 * handler's ScannerDTCMap instead of reading it once. One test skips the device and calls
 * parseMessage directly.
 */
package scanner.ScannerModes;

import static org.junit.Assert.*;

import dalderen.DtcDisplay;
import obd2.OBD2Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import scanner.ScannerDTC;
import scanner.ScannerDTCMap;
import scanner.ScannerHandler;
import stubs.StandIn;

public class ScannerDTCModeTest {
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

    /**
     * Polls up to 100 times at 100 ms, about 10 s. When withFreezeFrame is set, it also waits for
     * getFreezeFrame() to become non-negative. After the loop it returns whatever findDTC gives,
     * possibly null, so a slow device makes the assertion fail instead of hanging the test.
     */
    private ScannerDTC waitFor(String name, boolean withFreezeFrame) throws InterruptedException {
        ScannerDTCMap map = handler.getScannerDTCMap();
        for (int i = 0; i < 100; i++) {
            ScannerDTC dtc = map.findDTC(name);
            if (dtc != null && (!withFreezeFrame || dtc.getFreezeFrame() >= 0)) return dtc;
            Thread.sleep(100);
        }
        return map.findDTC(name);
    }

    @Test
    public void readsTheDeviceCodesAndCellFaults() throws Exception {
        // The argument is the cell count, so the cell-fault list indexes cells from 0: index 4 is
        // cell 5.
        ScannerDTCMode mode = new ScannerDTCMode(24);
        handler.setMode(mode);

        // The first two codes are awaited together with their freeze frame so that the full
        // display string is compared; P0A81 only needs to be present.
        assertEquals("P0AFA (A)(S)(H)(F)", new DtcDisplay(waitFor("P0AFA", true)).toString());
        assertEquals("P0A9C (S)(H)(F)", new DtcDisplay(waitFor("P0A9C", true)).toString());
        assertEquals("P0A81 (H)", new DtcDisplay(waitFor("P0A81", false)).toString());
        // the stand-in flags cell 5 low
        for (int i = 0; i < 50 && !mode.getCellFaultList().get(4).getLowCell(); i++) Thread.sleep(100);
        assertTrue(mode.getCellFaultList().get(4).getLowCell());
        assertFalse(mode.getCellFaultList().get(3).getLowCell());
    }

    @Test
    public void cellFlagReplyWithNoCellsListedIsSkipped() {
        // a connection that read no cell count passes 0
        ScannerDTCMode mode = new ScannerDTCMode(0);
        // This CELLFLAG_LOW reply arrives while the mode knows no cells, and it must leave the
        // list empty.
        mode.parseMessage(new OBD2Message(0x7EB, 3, 0xF0, ScannerDTCMode.CELLFLAG_LOW, "80"));
        assertTrue(mode.getCellFaultList().isEmpty());
    }

    @Test
    public void clearRemovesActiveAndStoredCodes() throws Exception {
        handler.setMode(new ScannerDTCMode(24));
        // Waiting until P0AFA is active makes sure the clear request acts on a filled map.
        assertTrue(waitFor("P0AFA", false).getActive());

        // what the tab's Clear button sends
        handler.getMode().getObd2Handler().requestPid(0x04, 0, false);

        ScannerDTC dtc = null;
        // The map is re-read on every pass, up to about 5 s. The loop ends once P0AFA is no longer
        // active and P0A9C has been read back again.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            dtc = handler.getScannerDTCMap().findDTC("P0AFA");
            if (dtc != null && !dtc.getActive() && handler.getScannerDTCMap().findDTC("P0A9C") != null) break;
        }
        assertFalse(dtc.getActive());
        assertTrue(dtc.getHistory());
        assertFalse(handler.getScannerDTCMap().findDTC("P0A9C").getStored());
    }
}
