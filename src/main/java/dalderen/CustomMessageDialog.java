package dalderen;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JTable;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

/**
 * Editor for the 15 custom CAN messages of a BmsProfile. Table row n is custom message n: column 0
 * enables it, column 1 holds its ID, column 2 its period in ms, column 3 its length in bytes and
 * columns 4 to 11 the types of fields 0 to 7. Edits go to a working copy; nothing is written to
 * the profile until applyPressed runs.
 */
public class CustomMessageDialog extends javax.swing.JDialog {
    BmsProfile batteryProfile;
    /**
     * Working copy of the messages, shown by the table and read by its renderer.
     */
    BmsProfile workProfile = new BmsProfile();
    /**
     * A message is enabled when its ID is not 0; a disabled row keeps its ID here until Apply
     * writes it as 0, the mark of an unused slot.
     */
    boolean[] enabled = new boolean[BmsProfile.CUSTOM_MESG_NUM];

    /**
     * The field types, one per CUSTOM_TRANSMIT_ and CUSTOM_RECEIVE_ constant of BmsProfile, in
     * code order. Receive messages (message flag 1) use the receive list.
     */
    static ArrayList<CanbusParameter> canbusTxParameterList = parameterList("CUSTOM_TRANSMIT_");
    static ArrayList<CanbusParameter> canbusRxParameterList = parameterList("CUSTOM_RECEIVE_");

    /**
     * One field type: its code, and its name taken from the BmsProfile constant, e.g. "PACK CCL"
     * for CUSTOM_TRANSMIT_PACK_CCL. The code holds no scale or units for the types, so each has
     * scale 1 and no units.
     */
    public static class CanbusParameter {
        private int id;
        private String name;

        public CanbusParameter(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getScale() {
            return 1.0;
        }

        public String getUnits() {
            return "";
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static ArrayList<CanbusParameter> parameterList(String prefix) {
        ArrayList<CanbusParameter> list = new ArrayList<CanbusParameter>();
        for (java.lang.reflect.Field f : BmsProfile.class.getFields()) {
            if (f.getName().startsWith(prefix)) {
                try {
                    list.add(new CanbusParameter(f.getInt(null), f.getName().substring(prefix.length()).replace('_', ' ')));
                } catch (IllegalAccessException ex) {
                    // public static constants are always readable
                }
            }
        }
        list.sort(Comparator.comparingInt(CanbusParameter::getId));
        return list;
    }

    /**
     * Bytes a transmit field takes when its length bits are 0. No type has a wider default in this
     * code, so every field takes one byte; a wider field carries its length in its length bits, as
     * those of DefaultProfile do.
     */
    static int getDefaultLength(int fieldType) {
        return 1;
    }

    /**
     * Bytes (1 to 3) a receive field takes by default; as for getDefaultLength, one for every type.
     */
    static int getDefaultRxLength(int fieldType) {
        return 1;
    }

    /**
     * Creates new form CustomMessageDialog
     */
    public CustomMessageDialog(Frame parent, boolean modal, BmsProfile batteryProfile) {
        super(parent, modal);
        this.batteryProfile = batteryProfile;
        for (int i = 0; i < BmsProfile.CUSTOM_MESG_NUM; i++) {
            copyMessage(batteryProfile.getCustomMessages()[i], workProfile.getCustomMessages()[i]);
            enabled[i] = batteryProfile.getCustomMessages()[i].getId() != 0;
        }
        initComponents();
    }

    static void copyMessage(BmsProfile.ProfileCustomMessage from, BmsProfile.ProfileCustomMessage to) {
        to.setId(from.getId());
        to.setFrequency(from.getFrequency());
        to.setLength(from.getLength());
        to.setMessageFlags(from.getMessageFlags());
        to.setFlagMatrix(from.getFlagMatrix().clone());
        to.setTypeMatrix(from.getTypeMatrix().clone());
        to.setOffMatrix(from.getOffMatrix().clone());
        to.setMaxMatrix(from.getMaxMatrix().clone());
        to.setMinMatrix(from.getMinMatrix().clone());
        to.setDivMatrix(from.getDivMatrix().clone());
        to.setMultMatrix(from.getMultMatrix().clone());
    }

    ArrayList<CanbusParameter> typeList(int row) {
        return workProfile.getCustomMessages()[row].getMessageFlag(BmsProfile.CUSTOM_MESG_FLAG_RX) ? canbusRxParameterList : canbusTxParameterList;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        final javax.swing.DefaultCellEditor txEditor = new javax.swing.DefaultCellEditor(new javax.swing.JComboBox<>(canbusTxParameterList.toArray()));
        final javax.swing.DefaultCellEditor rxEditor = new javax.swing.DefaultCellEditor(new javax.swing.JComboBox<>(canbusRxParameterList.toArray()));
        messageTable = new javax.swing.JTable() {
            // Field columns pick from the type list of the row's direction.
            @Override
            public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
                if (column >= 4) {
                    return typeList(row) == canbusRxParameterList ? rxEditor : txEditor;
                }
                return super.getCellEditor(row, column);
            }
        };
        applyButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getResourceMap(CustomMessageDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        final String[] columnNames = new String[12];
        for (int c = 0; c < columnNames.length; c++) {
            columnNames[c] = resourceMap.getString("messageTable.columnModel.title" + c); // NOI18N
        }
        messageTable.setModel(new javax.swing.table.AbstractTableModel() {
            public int getRowCount() { return BmsProfile.CUSTOM_MESG_NUM; }
            public int getColumnCount() { return columnNames.length; }
            @Override
            public String getColumnName(int column) { return columnNames[column]; }
            @Override
            public Class getColumnClass(int column) {
                return column == 0 ? Boolean.class : (column < 4 ? Integer.class : Object.class);
            }
            // Field columns past the message length are blank and not editable.
            @Override
            public boolean isCellEditable(int row, int column) {
                return column < 4 || column - 4 < workProfile.getCustomMessages()[row].getLength();
            }
            public Object getValueAt(int row, int column) {
                BmsProfile.ProfileCustomMessage mesg = workProfile.getCustomMessages()[row];
                switch (column) {
                    case 0: return Boolean.valueOf(enabled[row]);
                    case 1: return mesg.getId();
                    // The message goes out every frequency * 8 + 8 ms.
                    case 2: return mesg.getFrequency() * 8 + 8;
                    case 3: return mesg.getLength();
                    default:
                        for (CanbusParameter p : typeList(row)) {
                            if (p.getId() == mesg.getType(column - 4)) return p;
                        }
                        return mesg.getType(column - 4);
                }
            }
            @Override
            public void setValueAt(Object value, int row, int column) {
                BmsProfile.ProfileCustomMessage mesg = workProfile.getCustomMessages()[row];
                switch (column) {
                    case 0: enabled[row] = (Boolean) value; break;
                    case 1:
                        try {
                            mesg.setId(Integer.decode(value.toString().trim()));
                        } catch (NumberFormatException ex) {
                            return;
                        }
                        // IDs past 11 bits are sent as 29-bit IDs.
                        mesg.setMessageFlag(BmsProfile.CUSTOM_MESG_FLAG_EXTENDED, mesg.getId() > 0x7FF);
                        break;
                    case 2: mesg.setFrequency(Math.max(0, Math.min(255, ((Integer) value - 8) / 8))); break;
                    case 3: mesg.setLength(Math.max(0, Math.min(8, (Integer) value))); break;
                    default:
                        if (value instanceof CanbusParameter) mesg.setType(column - 4, ((CanbusParameter) value).getId());
                }
                fireTableRowsUpdated(row, row);
            }
        });
        messageTable.setName("messageTable"); // NOI18N
        messageTable.setRowHeight(20);
        CanbusTableCellRenderer canbusRenderer = new CanbusTableCellRenderer();
        canbusRenderer.setBmsProfile(workProfile);
        for (int c = 1; c < 12; c++) {
            messageTable.getColumnModel().getColumn(c).setCellRenderer(canbusRenderer);
            messageTable.getColumnModel().getColumn(c).setPreferredWidth(c < 4 ? 80 : 110);
        }
        // The ID is edited in the hex form the renderer shows; Integer.decode reads it back.
        messageTable.getColumnModel().getColumn(1).setCellEditor(new javax.swing.DefaultCellEditor(new javax.swing.JTextField()) {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                return super.getTableCellEditorComponent(table, String.format("0x%03X", value), isSelected, row, column);
            }
        });
        messageTable.setPreferredScrollableViewportSize(new java.awt.Dimension(1100, 300));
        jScrollPane1.setViewportView(messageTable);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jScrollPane1, gridBagConstraints);

        // Binds buttons to methods of this instance marked @Action, looked up by method name.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getActionMap(CustomMessageDialog.class, this);
        applyButton.setAction(actionMap.get("applyPressed")); // NOI18N
        applyButton.setName("applyButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(applyButton, gridBagConstraints);

        exportButton.setAction(actionMap.get("exportDbcPressed")); // NOI18N
        exportButton.setName("exportButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(exportButton, gridBagConstraints);

        closeButton.setAction(actionMap.get("closePressed")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(closeButton, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Writes every row into the profile; a disabled row is written with ID 0.
     */
    @Action
    public void applyPressed() {
        if (messageTable.isEditing()) messageTable.getCellEditor().stopCellEditing();
        for (int i = 0; i < BmsProfile.CUSTOM_MESG_NUM; i++) {
            BmsProfile.ProfileCustomMessage mesg = batteryProfile.new ProfileCustomMessage();
            copyMessage(workProfile.getCustomMessages()[i], mesg);
            if (!enabled[i]) mesg.setId(0);
            batteryProfile.setCustomMessage(mesg, i);
        }
    }

    /**
     * Exports the profile's applied messages; DBCHandler asks for the file.
     */
    @Action
    public void exportDbcPressed() {
        new DBCHandler().DBCExport(canbusRxParameterList, canbusTxParameterList, batteryProfile);
    }

    @Action
    public void closePressed() {
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton applyButton;
    private javax.swing.JButton closeButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JTable messageTable;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
