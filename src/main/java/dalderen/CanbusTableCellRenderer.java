package dalderen;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class represents a fancy cell renderer for the Canbus table.
 */
public class CanbusTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * May be null, in which case no field is greyed out.
     */
    BmsProfile bmsProfile;

    public CanbusTableCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public void setBmsProfile(BmsProfile bmsProfile) {
        this.bmsProfile = bmsProfile;
    }

    /**
     * Note that we override this method from DefaultTableCellRenderer
     * to make the Canbus table a little more readable.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        Component cell = super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
        int rowIndex = table.getSelectedRow();
        int colIndex = table.getSelectedColumn();
        boolean cellSelected = false;
        boolean rowSelected = false;
        boolean disable = false;
        boolean disableLength = false;
        // Column 0 is never enabled or disabled here.
        if (column >= 1) {
            if (bmsProfile != null) {
                // To figure out if a field is in use, we look up the message
                // for this row, retrieve the field's type and length, then
                // check the default length for that type.
                if (column >= 4) {
                    // A table row indexes the profile's custom messages directly, and column c
                    // shows field c - 4.
                    BmsProfile.ProfileCustomMessage[] mesgArray = bmsProfile.getCustomMessages();
                    BmsProfile.ProfileCustomMessage mesg = mesgArray[row];
                    // A field counts as preformatted if its length is 2 or 3, or if its length is
                    // 0 and its type's default length is 2.
                    if ((mesg.getFieldLength(column - 4) == 2) ||
                            (mesg.getFieldLength(column - 4) == 3) ||
                            (
                                    (mesg.getFieldLength(column - 4) == 0) &&
                                            (CustomMessageDialog.getDefaultLength(mesg.getType(column - 4)) == 2)
                            )
                    ) {
                        // Any field that's preformatted is not available
                        // for customization.
                        disable = true;
                        this.setText("IN USE");
                    } else if (mesg.getMessageFlag(BmsProfile.CUSTOM_MESG_FLAG_RX)) {
                        // When message flag 1 is set, receive default lengths apply. A column is
                        // also in use if the field before it has a default receive length of 3.
                        if (
                                (CustomMessageDialog.getDefaultRxLength(mesg.getType(column - 4)) >= 2) ||
                                        ((column >= 5) && (CustomMessageDialog.getDefaultRxLength(mesg.getType(column - 5)) == 3))
                        ) {
                            disable = true;
                            this.setText("IN USE");
                        } else {
                            disable = false;
                        }
                    } else {
                        // All other fields are available for customization
                        disable = false;
                    }


                    // Blanks columns beyond the message length: a length of 4 blanks column 8 and
                    // every column after it.
                    if (mesg.getLength() <= (column - 4)) {
                        this.setText("");
                        disableLength = true;
                    } else {
                        disableLength = false;
                    }
                }
            }

            // Boolean.valueOf(false) returns the shared Boolean.FALSE instance, so a row whose
            // column 0 holds that value is shown disabled.
            if ((table.getValueAt(row, 0) != Boolean.valueOf(false)) &&
                    (!disable) &&
                    (!disableLength)) {
                cell.setEnabled(true);
            } else {
                cell.setEnabled(false);
            }

        }

        // Shows the value as three hex digits, for example 123 as 0x07B. The value must be an
        // integer type, or format throws.
        if (column == 1)
            this.setText(String.format("0x%03X", value));

        // Selection is read from the table, not from isSelected, so the whole selected row is
        // highlighted and the focused cell is drawn red on top.
        if ((rowIndex == row) && (column == colIndex)) {
            cellSelected = true;
        } else {
            cellSelected = false;
        }

        if (rowIndex == row) {
            rowSelected = true;
        } else {
            rowSelected = false;
        }

        // Colours are set on every call because one renderer component is reused for all cells.
        if (rowSelected) {
            cell.setBackground(new Color(49, 106, 197));
            cell.setForeground(Color.white);
        } else {
            cell.setBackground(Color.white);
            cell.setForeground(Color.black);
        }

        if (cellSelected) {
            cell.setBackground(Color.red);
            cell.setForeground(Color.white);
        }

        return cell;
    }
}
