/*
 * Lists the scanner handler's commands in a four-column table (name, active flag, integer
 * parameter, description) and writes the user's edits back to the matching ScannerCommand objects.
 * The constructor fetches the command map, builds the table, and adds one row per command in
 * iteration order. It then attaches a cell action that finds each command by its row index, so
 * table rows and the map's elements must stay in the same order. Closing the window switches off
 * every active command, and spinner changes commit the parameter edit right away.
 */
package dalderen;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import scanner.ScannerCommand;
import scanner.ScannerCommandMap;
import scanner.ScannerHandler;

/**
 * Dialog box for selecting the commands to actively run as part of the test system
 */
public class ActiveCommandDialog extends javax.swing.JDialog {

    private ScannerHandler scannerHandler;
    /**
     * Cached by the constructor and read by the close handler and the cell action; addCommands
     * fetches the map from the handler again on its own.
     */
    private ScannerCommandMap commandMap;
    /**
     * Created in initComponents; every other method assumes it already exists.
     */
    private JTable commandTable;
    
    /** Creates new form ActiveCommandDialog 
     *
     * @param parent The parent frame.
     * @param modal Should we be modal
     * @param scannerHandler The scanner handler we're getting commands from.
     */
    public ActiveCommandDialog(java.awt.Frame parent, boolean modal, ScannerHandler scannerHandler) {
        super(parent, modal);
        this.scannerHandler = scannerHandler;
        commandMap = scannerHandler.getCommandMap();
        
        // Must run before addCommands and the cell listener setup, because it creates commandTable
        // and its model; in the other order they would hit a null table.
        initComponents();
        addCommands();
        
        setAlwaysOnTop(true);
        
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                // Afterwards no command is left active, whatever the table showed.
                if (commandMap != null) {
                    Iterator<ScannerCommand> itr = commandMap.getCommandMap().iterator();
                    while (itr.hasNext()) {
                        ScannerCommand command = itr.next();
                        if (command.getActive()) {
                            command.setActive(false);
                        }
                    }
                }
            }
        });
        
        Action action = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The source is the TableCellListener, which carries the edited cell's row, column
                // and new value.
                TableCellListener tcl = (TableCellListener)e.getSource();
                DefaultTableModel model = (DefaultTableModel) commandTable.getModel();
                // The row index is used as a position in the command collection, which matches
                // only because addCommands added the rows in that collection's iteration order.
                ScannerCommand command = commandMap.getCommandMap().elementAt(tcl.getRow());
                
                switch (tcl.getColumn()) {
                    case 1:
                        System.out.println("ACTIVE [" + tcl.getRow() + "]: " + tcl.getNewValue());
                        command.setActive((Boolean)tcl.getNewValue());
                        // For a command with a positive single-shot setting, the checkbox is
                        // cleared right after the command is activated, so the box never stays
                        // checked.
                        if ( command.getSingleShot() > 0 ) {
                            model.setValueAt(false, tcl.getRow(), tcl.getColumn());
                        }
                        break;
                    case 2:
                        int newval = (Integer)tcl.getNewValue();
                        // Values above the command's maximum are clamped: with a maximum of 100
                        // and an entry of 150, the command receives 100 and the cell is rewritten
                        // to show 100.
                        if ( newval > command.getMaxValue() ) {
                            newval = command.getMaxValue();
                        }
                        command.setValue(newval);
                        model.setValueAt(newval, tcl.getRow(), 2);
                        break;
                }
                
            }
        };

        // No reference to the listener is kept here; it is built only for its effect on
        // commandTable.
        new TableCellListener(commandTable, action);
    }

    /**
     * Stops editing in the parameter cells so that edited values are committed.
     */    
    public void stopParameterEditing() {
        DefaultTableModel model = (DefaultTableModel) commandTable.getModel();
                
        // JTable returns the column's own editor when one is set, so each row yields the same
        // SpinnerEditor2 from initComponents and stopCellEditing is called on it once per row.
        for (int i=0; i<model.getRowCount(); i++) {
            ((SpinnerEditor2)commandTable.getCellEditor(i, 2)).stopCellEditing();
        }

    }


    /**
     * Method for adding Scanner Commands in the tableModel.
     */        
    public void addCommands() {        
        DefaultTableModel model = (DefaultTableModel) commandTable.getModel();
        
        ScannerCommandMap commandMap = scannerHandler.getCommandMap();

        int i = 0;
        Iterator<ScannerCommand> itr = commandMap.getCommandMap().iterator();
        while (itr.hasNext()) {
            ScannerCommand command = itr.next();
            
            // Every row starts unchecked with parameter 0, whatever state the command already
            // holds.
            Object[] array = {command.getName(), false, 0, command.getDescription()};
            System.out.println("ADDING COMMAND: " + command.getName());
            model.addRow(array);
            i++;
        }
    }

    /**
     * Clears the active flag of every command in the table.
     */        
    public void updateCommands() {
        DefaultTableModel model = (DefaultTableModel) commandTable.getModel();

        int populated = 0;
         
        for (int i=0; i<model.getRowCount(); i++) {
            // Only the table cells are cleared here; the ScannerCommand objects are never touched
            // directly.
            model.setValueAt(false, i, 1);
        }
    }
    
    /** 
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        commandTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(446, 200));
        setName("Form"); // NOI18N
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jPanel1.setMaximumSize(new java.awt.Dimension(743, 200));
        jPanel1.setMinimumSize(new java.awt.Dimension(743, 200));
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setPreferredSize(new java.awt.Dimension(743, 200));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getResourceMap(ActiveCommandDialog.class);
        commandTable.setFont(resourceMap.getFont("commandTable.font")); // NOI18N
        commandTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Command Name", "Active", "Parameter", "Description"
            }
        ) {
            // The column classes pick the renderers and editors: a Boolean column is drawn as a
            // checkbox, and the Integer column uses the spinner set below.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Boolean.class, java.lang.Integer.class, java.lang.String.class
            };
            // Only the Active and Parameter columns accept edits, and these are the two columns
            // the cell action handles.
            boolean[] canEdit = new boolean [] {
                false, true, true, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        commandTable.setIntercellSpacing(new java.awt.Dimension(5, 5));
        commandTable.setName("commandTable"); // NOI18N
        commandTable.setRowHeight(25);
        jScrollPane1.setViewportView(commandTable);
        
        // Add the spinner to the parameter field.
        TableColumn col = commandTable.getColumnModel().getColumn(2);
        // The editor is one shared instance, so the change listener added below covers the
        // parameter cells of all rows.
        col.setCellEditor(new SpinnerEditor2(0, 2000));
        col.setCellRenderer(new SpinnerRenderer2(0));

        // Add a listener to update the value of the commands when the user changes values.
        ((SpinnerEditor2)col.getCellEditor()).getSpinner().addChangeListener(new ChangeListener()
        {
        	public void stateChanged(ChangeEvent evt)
        	{
                    // Stopping the edit on every spinner change puts the new value into the model
                    // at once, instead of waiting for the cell to lose focus.
                    stopParameterEditing();
                    System.out.println("STATE CHANGED!");
        	}
        });


        // Make the name centered.
        DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
	dtcr.setHorizontalAlignment(SwingConstants.CENTER);
        col = commandTable.getColumnModel().getColumn(0);
	col.setCellRenderer(dtcr);

        // Compress the column to be properly sized.
        commandTable.getColumnModel().getColumn(0).setMaxWidth(350);
        commandTable.getColumnModel().getColumn(1).setMaxWidth(50);
        commandTable.getColumnModel().getColumn(2).setMaxWidth(100);
        commandTable.getColumnModel().getColumn(3).setMaxWidth(800);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The internal padding is added to the scroll pane's minimum size, so the GridBagLayout
        // tries to give it at least this much room inside the panel.
        gridBagConstraints.ipadx = 754;
        gridBagConstraints.ipady = 216;
        jPanel1.add(jScrollPane1, gridBagConstraints);

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(jPanel1, gridBagConstraints1);

        // Sizes the dialog to the preferred sizes above, within the minimum size set earlier.
        pack();
    }// </editor-fold>                        

    // Variables declaration - do not modify                     
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration                   
    
}
