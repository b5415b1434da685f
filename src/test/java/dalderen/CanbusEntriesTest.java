/*
 * Checks how CanbusEntries folds CAN frames into table rows: frames sharing an ID update one row
 * and raise its count, rows are ordered by ID, and a frame with ID 0 lands on the row addEmptyRow
 * made.
 */
package dalderen;

import static org.junit.Assert.*;

import canbus.CanbusMessage;
import org.junit.Test;

public class CanbusEntriesTest {

    @Test
    public void repeatedFramesOfOneIdShareARowAndCount() {
        CanbusEntries entries = new CanbusEntries();
        entries.updateEntry(new CanbusMessage(0x123, 2, "0A0B", false), true, false, false);
        entries.updateEntry(new CanbusMessage(0x050, 1, "01", false), true, false, false);
        entries.updateEntry(new CanbusMessage(0x123, 2, "0A0C", false), true, false, false);
        // Three frames of 0x123 and one of 0x050 must give two rows, with count 3 on the 0x123
        // row.
        entries.updateEntry(new CanbusMessage(0x123, 2, "0A0C", false), true, false, false);

        assertEquals(2, entries.getRowCount());
        // rows are sorted by ID: 0x050 first
        assertEquals("123", entries.getValueAt(1, CanbusEntries.ID_INDEX));
        assertEquals("3", entries.getValueAt(1, CanbusEntries.COUNT_INDEX));
        assertEquals("1", entries.getValueAt(0, CanbusEntries.COUNT_INDEX));
        // Column DATA_INDEX + 1 holds the second data byte, 0B in the first 0x123 frame and 0C
        // later, so the row keeps the latest data.
        assertEquals("0C", entries.getValueAt(1, CanbusEntries.DATA_INDEX + 1).toString().trim());
    }

    @Test
    public void aFrameWithTheEmptyRowsIdIsCountedOnThatRow() {
        CanbusEntries entries = new CanbusEntries();
        entries.addEmptyRow();
        // The empty row counts as ID 0, so this frame joins it instead of adding a second row.
        entries.updateEntry(new CanbusMessage(0, 2, "0A0B", false), true, false, false);

        assertEquals(1, entries.getRowCount());
        assertEquals("1", entries.getValueAt(0, CanbusEntries.COUNT_INDEX));
    }
}
