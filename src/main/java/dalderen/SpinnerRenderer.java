package dalderen;

import java.awt.Component;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellRenderer;

/**
 * Shows an Integer cell as a spinner, so the cell looks like its SpinnerEditor. The value is a
 * scaled integer shown with precision decimal places, as SpinnerDecFormatter does (0 shows it as
 * it is).
 */
public class SpinnerRenderer extends JSpinner implements TableCellRenderer {

    public SpinnerRenderer(int precision) {
        super(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
        ((JSpinner.DefaultEditor) getEditor()).getTextField().setFormatterFactory(new SpinnerDecFormatter(precision, precision, Integer.MIN_VALUE, Integer.MAX_VALUE));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setValue(value);
        return this;
    }
}
