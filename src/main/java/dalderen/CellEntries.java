/*
 * Lays out a flat list of cell voltage strings as a ten-column Swing table, one reading per cell
 * index. updateEntry formats a reading, stores it at its index while filling any gap with "-", and
 * fires row update or insert events. getValueAt maps a row and column back to that index. Shunting
 * readings carry surrounding spaces, which markEntries trims.
 */
package dalderen;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class CellEntries extends AbstractTableModel {
    public static final int ID_INDEX = 0;
    public static final int SHUNTING_INDEX = 1;
    public static final int VOLTAGE_INDEX = 2;

    public static final String[] columnNames = {"Cell 1", "Cell 2", "Cell 3",
            "Cell 4", "Cell 5", "Cell 6", "Cell 7", "Cell 8", "Cell 9", "Cell 10"};

    protected Vector dataVector;
    /**
     * Readings in cell-index order; index n sits at row n / 10, column n % 10.
     */
    private Vector<String> cellValues;
    private int cellVResolution = 0;

    public CellEntries() {
        cellValues = new Vector<>();
    }

    public void clearEntries() {
        cellValues.clear();
        fireTableDataChanged();
    }

    /**
     * Trims the padding from shunting readings without notifying the table.
     */
    public void markEntries() {
        String buffer;
        for (int i = 0; i < cellValues.size(); i++) {
            buffer = cellValues.get(i);
            buffer = buffer.trim();
            cellValues.set(i, buffer);
        }

    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    public Object getValueAt(int row, int column) {
        // Row 1, column 3 reads index 13; positions past the end show "-".
        int index = row * 10 + column;
        if (index <= cellValues.size() - 1)
            return cellValues.get(index);
        else
            return "-";
    }

    public void setCellVResolution(int cellVResolution) {
        this.cellVResolution = cellVResolution;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Ignores value and only notifies the table.
        this.fireTableCellUpdated(row, column);
    }

    public int getRowCount() {
        // Rounds up to whole rows of ten: 23 readings give (22 / 10) + 1 = 3 rows.
        int size = 0;
        if (cellValues.size() > 0)
            size = ((cellValues.size() - 1) / 10) + 1;
        else
            size = 0;
        return size;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public boolean hasEmptyRow() {
        // Returns true when at least one reading exists.
        if (cellValues.size() == 0)
            return false;

        return true;
    }

    public void updateEntry(int id, boolean populated, boolean shunting,
                            double voltage,
                            float intres, float openvolt) {
        String value = "";
        String temp = "";
        int row = 0;
        row = id / 10;
        // A resolution of 4 gives four decimals and any other value three: 3.71234 becomes
        // "3.7123" or "3.712".
        if (cellVResolution == 4)
            temp = String.format("%.4f", voltage);
        else
            temp = String.format("%.3f", voltage);
        if (!populated)
            value = "-";
        else if (shunting)
            value = " " + temp + " ";
        else
            value = "" + temp;

        // Gaps up to id are filled with "-": with 5 values and id 8, indexes 5 to 7 become "-" and
        // the reading goes to index 8. Only rows that did not exist before count as inserted.
        if (cellValues.size() > id) {
            cellValues.set(id, value);
            this.fireTableRowsUpdated(row, row);
        } else {
            int rows = getRowCount();
            while (cellValues.size() < id)
                cellValues.add("-");
            cellValues.add(value);
            if (row < rows)
                this.fireTableRowsUpdated(row, row);
            else
                this.fireTableRowsInserted(rows, row);
        }
    }

    public void addEmptyRow() {
        int rows = getRowCount();
        cellValues.add("");
        // The entry lands in the last row, which is new only when the previous row was full.
        if (getRowCount() > rows)
            fireTableRowsInserted(rows, rows);
        else
            fireTableRowsUpdated(rows - 1, rows - 1);
    }

}
