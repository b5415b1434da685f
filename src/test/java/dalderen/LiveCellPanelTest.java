/*
 * Tests two parts of the Live Cells tab: the table-model events CellEntries fires as cells arrive
 * and the table clears, and that LiveCellPanel leaves cellLogTimer null when the log's file
 * chooser is cancelled after a rate was picked.
 */
package dalderen;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LiveCellPanelTest {

    /** The events a table of the Live Cells tab gets name the rows that were really added or changed. */
    @Test
    public void tableEventsNameTheRowsThatChanged() {
        CellEntries entries = new CellEntries();
        List<String> events = new ArrayList<>();
        // Each event is recorded as type:firstRow-lastRow, so the list below pairs the five calls,
        // in order, with one event each.
        entries.addTableModelListener(e -> events.add(e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow()));

        entries.updateEntry(0, true, false, 3.3, 0, 0);
        entries.updateEntry(1, true, false, 3.3, 0, 0);
        // Cell 35 comes out as one insert of rows 1 to 3, so rows do not map one to one onto cell
        // numbers.
        entries.updateEntry(35, true, false, 3.3, 0, 0);
        // addEmptyRow shows up as a change of row 3, not as an insert.
        entries.addEmptyRow();
        assertTrue(entries.hasEmptyRow());
        entries.clearEntries();

        // 1 = rows inserted, 0 = rows changed (the whole table on clear)
        assertEquals(Arrays.asList("1:0-0", "0:0-0", "1:1-3", "0:3-3", "0:0-" + Integer.MAX_VALUE), events);
        // clearEntries leaves no rows, the empty row included.
        assertEquals(0, entries.getRowCount());
    }

    /** A timed log whose file dialog is cancelled leaves no rate timer behind for the next log. */
    @Test
    public void cancellingTheLogFileStopsTheRateTimer() throws Exception {
        AppFixture.view();
        LiveCellPanel[] panel = new LiveCellPanel[1];
        // The panel is built on the event thread.
        SwingUtilities.invokeAndWait(() -> panel[0] = new LiveCellPanel(null));
        // Every 100 ms, on the event thread, the answerer cancels any showing file chooser and, in
        // a dialog with an option-pane combo, picks the 500 ms rate and presses the pane's button;
        // it loops until interrupted.
        Thread answerer = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(100);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (!(w instanceof JDialog) || !w.isShowing()) continue;
                            // Only the first content-pane component is checked for a chooser,
                            // which is where the dialog of a JFileChooser holds it.
                            Component first = ((JDialog) w).getContentPane().getComponent(0);
                            JComboBox<?> rate = (JComboBox<?>) OptionPaneAnswerer.find(w, "OptionPane.comboBox");
                            if (first instanceof JFileChooser) {
                                ((JFileChooser) first).cancelSelection();
                            } else if (rate != null) {
                                rate.setSelectedItem("Log one line per 500ms");
                                ((JButton) OptionPaneAnswerer.find(w, "OptionPane.button")).doClick();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // interrupted: done
            }
        });
        answerer.start();
        try {
            // startLogging returns a Runnable; running it on the test thread walks through the
            // rate prompt and then the file chooser that the answerer cancels.
            panel[0].startLogging().run();
        } finally {
            // The interrupt breaks the answerer's sleep or invokeAndWait with an exception, which
            // ends its loop.
            answerer.interrupt();
        }
        // Null means no rate timer is left running to log for the next log.
        assertNull(panel[0].cellLogTimer);
    }
}
