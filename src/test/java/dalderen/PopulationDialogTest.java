/*
 * Drives PopulationDialog's cell table through its own cell editors, as a user would, then calls
 * applyPressed and checks what reached the BmsProfile. All Swing work runs inside invokeAndWait on
 * the event thread, with an OptionPaneAnswerer running so any message box raised during apply is
 * dismissed; the assertions after the block see the finished result.
 */
package dalderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PopulationDialogTest {

    /**
     * Ticking cell 4 also ticks cells 1-3 (through the table's cell listener), a bussbar value is
     * typed into the spinner, and Apply writes both into the profile.
     */
    @Test
    public void applyWritesTheTableIntoTheProfile() throws Exception {
        final BmsProfile profile = new DefaultProfile(1);
        try (OptionPaneAnswerer answerer = new OptionPaneAnswerer()) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    PopulationDialog dialog = new PopulationDialog(null, false, profile, null, 24);
                    JTable table = (JTable) OptionPaneAnswerer.find(dialog, "cellPopulationTable");

                    // Row 3 is cell 4 and column 2 holds the populated check box; stopCellEditing
                    // commits the editor's value to the model, which is what fires the table's
                    // listener.
                    table.editCellAt(3, 2);
                    ((JCheckBox) table.getEditorComponent()).setSelected(true);
                    table.getCellEditor().stopCellEditing();

                    // Column 3 is edited twice through the one shared spinner editor: 7 for row 0,
                    // then 9 for row 1.
                    table.editCellAt(0, 3);
                    ((JSpinner) table.getEditorComponent()).setValue(7);
                    table.getCellEditor().stopCellEditing();
                    table.editCellAt(1, 3);
                    ((JSpinner) table.getEditorComponent()).setValue(9);
                    table.getCellEditor().stopCellEditing();

                    // Each row keeps its own value, though one editor serves the column.
                    dialog.updateBussbars();
                    assertEquals(7, profile.getPopulationTable()[0].getBussbarResistance());
                    dialog.applyPressed();
                    dialog.dispose();
                }
            });
        }
        // Rows 0-3 ticked give 4 cells; row 4 stayed clear, and row 0 kept 7 rather than the 9
        // typed last.
        assertEquals(4, profile.getTotalCells());
        for (int i = 0; i < 4; i++) {
            assertTrue(profile.getPopulationTable()[i].getPopulated());
        }
        assertFalse(profile.getPopulationTable()[4].getPopulated());
        assertEquals(7, profile.getPopulationTable()[0].getBussbarResistance());
    }

    /**
     * Two cells make an invalid wiring; closing the warning (the answerer's OK is no button of
     * it) keeps the old population, as Cancel does.
     */
    @Test
    public void closingTheWiringWarningKeepsTheOldPopulation() throws Exception {
        final BmsProfile profile = new DefaultProfile(1);
        // Taken before the dialog opens, to compare against once Apply has been refused.
        final int oldCells = profile.getTotalCells();
        try (OptionPaneAnswerer answerer = new OptionPaneAnswerer()) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    PopulationDialog dialog = new PopulationDialog(null, false, profile, null, 24);
                    JTable table = (JTable) OptionPaneAnswerer.find(dialog, "cellPopulationTable");
                    // Ticking row 1 (cell 2) gives the two-cell population that the wiring warning
                    // rejects.
                    table.editCellAt(1, 2);
                    ((JCheckBox) table.getEditorComponent()).setSelected(true);
                    table.getCellEditor().stopCellEditing();
                    dialog.applyPressed();
                    dialog.dispose();
                }
            });
        }
        // Both the count and row 1 match the profile from before the dialog, so nothing from the
        // table was written.
        assertEquals(oldCells, profile.getTotalCells());
        assertFalse(profile.getPopulationTable()[1].getPopulated());
    }
}
