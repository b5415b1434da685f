package dalderen;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JTable;

/**
 * Watches the cell editing of a table. When an edit ends and the cell's value has changed, the
 * action is called with this listener as the event source; row, column and values are read from
 * it (row and column in model indexes).
 */
public class TableCellListener implements PropertyChangeListener {

    private JTable table;
    private Action action;
    private int row;
    private int column;
    private Object oldValue;
    private Object newValue;

    public TableCellListener(JTable table, Action action) {
        this.table = table;
        this.action = action;
        table.addPropertyChangeListener("tableCellEditor", this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (e.getNewValue() != null) {
            // Editing starts. JTable sets the editor before the editing row and column, but the
            // editor component already lies on the cell, so the cell is found from its place.
            Point p = table.getEditorComponent().getLocation();
            row = table.convertRowIndexToModel(table.rowAtPoint(p));
            column = table.convertColumnIndexToModel(table.columnAtPoint(p));
            oldValue = table.getModel().getValueAt(row, column);
        } else {
            // Editing ends; a stopped edit has written its value to the model by now.
            newValue = table.getModel().getValueAt(row, column);
            if (newValue == null ? oldValue != null : !newValue.equals(oldValue)) {
                action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            }
        }
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
