/*
 * Checks ScannerLiveCellsMode against a StandIn process whose first 22 of 24 cells are populated.
 * The mode sends each CellTable to its listener with source 0. The test keeps the latest one and
 * polls until the later readings have arrived.
 */
package scanner.ScannerModes;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import scanner.ScannerHandler;
import stubs.StandIn;

public class ScannerLiveCellsModeTest {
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
    public void fillsTheCellTableFromTheDevice() throws Exception {
        // the stand-in has 2 chips, cells 1-22 populated
        Vector<Integer> populated = new Vector<Integer>();
        // This gives one flag per cell: 1 for the populated indexes 0-21 and 0 for 22-23.
        for (int i = 0; i < 24; i++) populated.add(i < 22 ? 1 : 0);
        ScannerLiveCellsMode mode = new ScannerLiveCellsMode(populated);
        // A one-element array lets the listener lambda store the table, because a captured local
        // must be effectively final.
        final ScannerLiveCellsMode.CellTable[] table = new ScannerLiveCellsMode.CellTable[1];
        mode.addMyEventListener(evt -> { if ((Integer) evt.getSource() == 0) table[0] = (ScannerLiveCellsMode.CellTable) evt.getReturnObject(); });
        handler.setMode(mode);

        // The loop waits up to about 10 s. Resistance for the last populated cell and the pack soc
        // are both checked, since a table can arrive before they are filled.
        for (int i = 0; i < 100 && (table[0] == null || table[0].getResistance(21) == 0 || table[0].getPackSoc() == 0); i++) {
            Thread.sleep(100);
        }
        ScannerLiveCellsMode.CellTable cells = table[0];
        assertEquals(3.301, cells.getCellVoltage(0), 0.001);
        assertEquals(2.79, cells.getCellVoltage(4), 0.001);
        // Unpopulated index 22 reads 0 volts.
        assertEquals(0, cells.getCellVoltage(22), 0);
        assertEquals(1.8, cells.getResistance(0), 0.001);
        assertTrue(cells.getShunting(2));
        assertFalse(cells.getShunting(0));
        assertEquals(145, cells.getPackSoc());
    }
}
