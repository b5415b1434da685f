package dalderen;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the live cell grid. A value wrapped in spaces (a balancing cell, see
 * CellEntries.updateEntry) is drawn on a red background; every other value on the table's own.
 */
public class CustomTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if ((value != null) && value.toString().startsWith(" ")) {
            c.setBackground(Color.RED);
        } else {
            c.setBackground(table.getBackground());
        }
        return c;
    }
}
