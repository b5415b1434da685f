package dalderen;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for Integer cells: a spinner showing the value in decimal. The no-arg editor
 * spans 0 to 0x7FFF, the range of a cell's bussbar resistance in the population table.
 */
public class SpinnerEditor extends AbstractCellEditor implements TableCellEditor {

    protected JSpinner spinner;

    public SpinnerEditor() {
        this(0, 0x7FFF);
    }

    protected SpinnerEditor(int min, int max) {
        spinner = new JSpinner(new SpinnerNumberModel(min, min, max, 1));
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setFormatterFactory(new SpinnerDecFormatter(0, 0, min, max));
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        spinner.setValue(value);
        return spinner;
    }

    /**
     * The spinner's value, an Integer.
     */
    public Object getCellEditorValue() {
        return spinner.getValue();
    }

    /**
     * Takes typed text into the spinner before the edit ends; text that does not parse is
     * dropped and the last value stays.
     */
    @Override
    public boolean stopCellEditing() {
        try {
            ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().commitEdit();
        } catch (ParseException ex) {
        }
        return super.stopCellEditing();
    }
}
