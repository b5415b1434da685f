/*
 * Shows and edits the cell population of a BMS profile as a four-column table: cell number,
 * measured voltage, a populated checkbox and a bussbar compensation value, with one row for each
 * of the maxCells slots. updateCells copies the profile into the table, and applyPressed copies
 * the table back into the same profile. The guess button queues a ScannerGuessPopMode on the
 * ScannerHandler. A background task then waits for the scan and fills in voltages and populated
 * flags from the packed integers it returns. The table rows, the profile's population array and
 * maxCells must stay in step, because every loop indexes both by the same cell index.
 */
package dalderen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jdesktop.application.Task;

import scanner.ScannerHandler;
import scanner.ScannerModes.ScannerGuessPopMode;

/**
 * Dialog to display and change the Cell Population of the BMS
 */
public class PopulationDialog extends javax.swing.JDialog {

    /**
     * The profile that updateCells reads and that applyPressed and updateBussbars write;
     * setProfile can replace it.
     */
    private BmsProfile batteryProfile;
    private ScannerHandler scannerHandler;

    /**
     * The number of table rows and of profile entries that every loop visits; it is also the cell
     * count passed to the scanner mode.
     */
    private int maxCells = 0;
    /**
     * When true, a successful apply offers to recompute the pack voltages; applyPressed can clear
     * it for good.
     */
    private boolean displayAutoUpdate = false;
    /**
     * Optional label outside this dialog that receives the loaded-cell total after an apply; it is
     * skipped when null.
     */
    private JLabel updateLabel;
    /**
     * Passed unchanged to BmsProfile.verifyPopulation when the population is applied.
     */
    private int bmsUtilityType = 0;

    private JButton connectButton;

    public void setConnectButton(JButton connectButton) {
        this.connectButton = connectButton;
    }

    public void setUpdateLabel(JLabel updateLabel) {
        this.updateLabel = updateLabel;
    }

    public void setDisplayAutoUpdate(boolean displayAutoUpdate) {
        this.displayAutoUpdate = displayAutoUpdate;
    }

    public JButton getHelpButton() {
        return populationHelpButton;
    }

    public void setBmsUtilityType(int bmsUtilityType) {
        this.bmsUtilityType = bmsUtilityType;
    }

    /**
     * Sets the max cells for display in the population table. Automatically
     * adds the cells based on value.
     * @param maxCells 	The maximum number of cells
     */
    public void setMaxCells(int maxCells) {
        // The rows are rebuilt at once, so any voltages, flags and compensation values in the
        // table are reset to defaults until updateCells runs again.
        this.maxCells = maxCells;

        addCells();
    }



    /** Creates new form PopulationDialog
     * @param parent	The parent of the dialog
     * @param modal		Whether the dialog should be modal or not
     * @param batteryProfile	The profile loaded into the BMS for this program
     */
    public PopulationDialog(java.awt.Frame parent, boolean modal, BmsProfile batteryProfile, ScannerHandler scannerHandler, int maxCellsLocal) {
        super(parent, modal);
        this.batteryProfile = batteryProfile;
        this.scannerHandler = scannerHandler;
        // The value is stored before initComponents and addCells so that the first rebuild creates
        // this many rows.
        this.maxCells = maxCellsLocal;

        initComponents();

        this.setTitle("Cell Population Settings");

        // Relative widths keep the cell number and checkbox columns narrow next to the voltage
        // column.
        cellPopulationTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        cellPopulationTable.getColumnModel().getColumn(1).setPreferredWidth(30);
        cellPopulationTable.getColumnModel().getColumn(2).setPreferredWidth(15);

        addCells();

        // Runs when a table edit is committed; the listener reports the row, the column and the
        // old and new values.
        Action action = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                TableCellListener tcl = (TableCellListener) e.getSource();
                DefaultTableModel popModel = (DefaultTableModel) cellPopulationTable.getModel();
                switch (tcl.getColumn()) {
                    case 2:
                        // populated cells
                        int populatedNum = 0;

                        int rowNumber = tcl.getRow();
                        // populating a cell also populates the cells before it in its group of 12
                        if (tcl.getNewValue() == Boolean.TRUE) {
                            // Walks back to the first row of the block of 12. For example,
                            // checking index 14 sets indices 13 and 12 and stops at 12, because 12
                            // % 12 is 0. Unchecking never clears other rows.
                            while (rowNumber % 12 > 0) {
                                if (!(Boolean) popModel.getValueAt(rowNumber - 1, 2)) {
                                    popModel.setValueAt(true, rowNumber - 1, 2);
                                }

                                --rowNumber;

                            }
                        }

                        // Writes the edited value back into the row the user changed, after the
                        // earlier rows of its group are filled in.
                        popModel.setValueAt(tcl.getNewValue(), tcl.getRow(), 2);

                        // Recounts every row instead of adjusting a running total, so the label
                        // stays right after the group fill above.
                        for (int i = 0; i < maxCells; ++i) {
                            if ((Boolean) popModel.getValueAt(i, 2))
                            {
                                ++populatedNum;
                            }
                        }

                        numPopLabel.setText("Number of Populated Cells: " + populatedNum);

                        break;
                }

                // The apply button becomes active only when the edit changed something; nothing
                // here turns it off again.
                if(tcl.getOldValue() != tcl.getNewValue())
                {
                    applyButton.setEnabled(true);
                }
            }
        };

        new TableCellListener(cellPopulationTable, action);
    }

    /**
     * Update the bussbar values
     */
    public void updateBussbars() {
        DefaultTableModel popModel = (DefaultTableModel) cellPopulationTable.getModel();

        for (int i = 0; i < popModel.getRowCount(); ++i) {
            // Each row's value comes from the model, since one editor serves the whole column. The
            // profile's population table must have at least as many entries as the table has rows.
            batteryProfile.getPopulationTable()[i].setBussbarResistance((Integer) popModel.getValueAt(i, 3));
        }
    }

    /**
     * Method to add the cells to the table
     */
    public void addCells() {

        // Rows are removed from the front until the model is empty, so nothing from an earlier
        // cell count survives.
        DefaultTableModel popModel = (DefaultTableModel) cellPopulationTable.getModel();

        while(popModel.getRowCount() > 0)
        {
            popModel.removeRow(0);
        }

        for (int i = 0; i < maxCells; ++i) {
            // Cell numbers start at 1, while the model rows start at 0. Voltage and compensation
            // begin at 0, and the populated flag begins unchecked.
            Object[] rowData = {i + 1, 0, false, 0};
            popModel.addRow(rowData);
        }
    }

    /**
     * Updates the table with values
     */
    public void updateCells() {
        // This expects addCells to have created maxCells rows and the profile's population array
        // to hold at least maxCells entries.
        DefaultTableModel popModel = (DefaultTableModel) cellPopulationTable.getModel();

        int populated = 0;
        for (int i = 0; i < maxCells; ++i) {

            if (batteryProfile.getPopulationTable()[i].getPopulated()) {
                ++populated;
            }

            // Clears the voltage column, since the profile stores no voltages; only a scan fills
            // it again.
            popModel.setValueAt(0, i, 1);
            popModel.setValueAt(batteryProfile.getPopulationTable()[i].getBussbarResistance(), i, 3);
            popModel.setValueAt(batteryProfile.getPopulationTable()[i].getPopulated(), i, 2);

        }

        // The label counts the populated entries read from the profile, not the checkboxes.
        numPopLabel.setText("Number of Populated Cells: " + populated);
    }

    /**
     * Updates the profile displayed in the tables
     * @param bmsProfile The profile to be displayed and changed
     */
    public void setProfile(BmsProfile bmsProfile) {
        // Only the reference changes; the table shows the new profile after updateCells is called.
        batteryProfile = bmsProfile;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        cellPopulationTable = new javax.swing.JTable();
        populateGuessButton = new javax.swing.JButton();
        numPopLabel = new javax.swing.JLabel();
        applyButton = new javax.swing.JButton();
        populationHelpButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(456, 415));
        setName("Form"); // NOI18N

        jPanel1.setMaximumSize(new java.awt.Dimension(443, 367));
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setPreferredSize(new java.awt.Dimension(443, 367));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        cellPopulationTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Cell Number", "Current Voltage", "Populated", "Bussbar Comp. (mOhm)"
            }
        ) {
            // These column classes choose the default renderer and editor for each column, for
            // example a checkbox for the Boolean column.
            Class[] types = new Class [] {
                java.lang.Integer.class, java.lang.Double.class, java.lang.Boolean.class, java.lang.Double.class
            };
            // Only the populated and bussbar columns accept edits; voltages come from scans and
            // cell numbers from addCells.
            boolean[] canEdit = new boolean [] {
                false, false, true, true
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        cellPopulationTable.setName("cellPopulationTable"); // NOI18N
        cellPopulationTable.setRowHeight(25);
        cellPopulationTable.setRowSelectionAllowed(false);
        jScrollPane1.setViewportView(cellPopulationTable);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getResourceMap(PopulationDialog.class);
        if (cellPopulationTable.getColumnModel().getColumnCount() > 0) {
            cellPopulationTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("cellPopulationTable.columnModel.title0")); // NOI18N
            cellPopulationTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("cellPopulationTable.columnModel.title1")); // NOI18N
            cellPopulationTable.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("cellPopulationTable.columnModel.title2")); // NOI18N
            cellPopulationTable.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("cellPopulationTable.columnModel.title3")); // NOI18N
        }

        // The bussbar column is edited and drawn with a spinner instead of the default Double
        // editor.
        TableColumn col = cellPopulationTable.getColumnModel().getColumn(3);

        col.setCellEditor(new SpinnerEditor());
        col.setCellRenderer(new SpinnerRenderer(0));

        // One centred renderer is shared by the cell-number and voltage columns.
        DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
        dtcr.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        col = cellPopulationTable.getColumnModel().getColumn(0);
        col.setCellRenderer(dtcr);

        col = cellPopulationTable.getColumnModel().getColumn(1);
        col.setCellRenderer(dtcr);
        
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 400;
        gridBagConstraints.ipady = 267;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(11, 10, 0, 10);
        jPanel1.add(jScrollPane1, gridBagConstraints);

        // The application framework links each button to the @Action method of this dialog whose
        // name matches the key.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getActionMap(PopulationDialog.class, this);
        populateGuessButton.setAction(actionMap.get("guessPopulatePressed")); // NOI18N
        populateGuessButton.setText(resourceMap.getString("populateGuessButton.text")); // NOI18N
        populateGuessButton.setName("populateGuessButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 0);
        jPanel1.add(populateGuessButton, gridBagConstraints);

        numPopLabel.setText(resourceMap.getString("numPopLabel.text")); // NOI18N
        numPopLabel.setName("numPopLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 0);
        jPanel1.add(numPopLabel, gridBagConstraints);

        applyButton.setAction(actionMap.get("applyPressed")); // NOI18N
        applyButton.setText(resourceMap.getString("applyButton.text")); // NOI18N
        applyButton.setName("applyButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 0);
        jPanel1.add(applyButton, gridBagConstraints);

        // No action is bound to the help button here; getHelpButton exposes it.
        populationHelpButton.setText(resourceMap.getString("populationHelpButton.text")); // NOI18N
        populationHelpButton.setName("populationHelpButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 0);
        jPanel1.add(populationHelpButton, gridBagConstraints);

        clearButton.setAction(actionMap.get("clearPressed")); // NOI18N
        clearButton.setText(resourceMap.getString("clearButton.text")); // NOI18N
        clearButton.setName("clearButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 0);
        jPanel1.add(clearButton, gridBagConstraints);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 561, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Force the population dialog to update the voltages
     */
    public void updateVoltages() {
        // Without an open CAN bus no scan is queued and the voltage column stays as it is.
        if (!scannerHandler.isCanbusOpen()) {
            return; //  if not connected don't do anything
        }
        
        System.out.println("GUESSING: " + maxCells);
        ScannerGuessPopMode guessMode = new ScannerGuessPopMode(maxCells);
        // The mode is queued and this method then blocks the calling thread, checking every 500 ms
        // until the scanner marks it finished.
        scannerHandler.enqueueMode(guessMode);

        // wait for the scanner to finish
        while (!guessMode.isFinished()) {
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
            }
        }

        DefaultTableModel popModel = (DefaultTableModel) cellPopulationTable.getModel();

        int populatedArray[] = (int[]) guessMode.getReturnValue();

        // if the initial test failed -- just drop out.
        if (guessMode.getReturnValue() == null) {
            return;
        }


        // Only the voltage column is updated here; the populated checkboxes are left unchanged,
        // unlike in the guess task.
        for (int i = 0; i < maxCells; ++i) {
            double voltage = 0.0;
            // The low 16 bits hold the raw reading. For example, 37456 becomes 374.56, is
            // truncated to 374 and then divided to give 3.74 volts.
            voltage = (populatedArray[i] & 0xffff);
            voltage = (int)(voltage / 100.0);
            voltage = voltage / 100.0; // convert to volts

            // Readings above 6.0 V or below 0.2 V show as 0.0, so a value of 0.15 V appears as
            // zero.
            if (voltage > 6.0) {
                voltage = 0.0;
            } else if (voltage < 0.2) {
                voltage = 0.0;
            }

            popModel.setValueAt(voltage, i, 1);

        }
    }

    /**
     * Task to guess which cells are populated
     */
    @org.jdesktop.application.Action
    public Task guessPopulatePressed() {
        // The framework runs the returned task, which calls doInBackground off the EDT and then
        // succeeded on the EDT.
        return new GuessPopulatePressedTask(org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class));
    }

    /**
     * Task that runs in background to guess which cells are populated or not
     */
    private class GuessPopulatePressedTask extends org.jdesktop.application.Task<Object, Void> {

        /**
         * Stays null when the bus was closed at construction; doInBackground checks the bus again
         * before using it.
         */
        private ScannerGuessPopMode guessMode;

        GuessPopulatePressedTask(org.jdesktop.application.Application app) {
            // Runs on the EDT.
            super(app);

            // The connection check and the enqueue run in the constructor on the EDT, so the error
            // dialog can be shown directly.
            if (!scannerHandler.isCanbusOpen()) {
                JOptionPane.showMessageDialog(null, "The program must be connected to the BMS for this process to work. Please connect and try again.", "Not Connected", JOptionPane.ERROR_MESSAGE);
            } else {
                guessMode = new ScannerGuessPopMode(maxCells);
                scannerHandler.enqueueMode(guessMode);
            }

        }

        @Override
        protected Object doInBackground() {
            // This method runs on a background thread, so don't reference
            // the GUI from here.

            // if not connected then just drop out of here without waiting
            if (!scannerHandler.isCanbusOpen()) {
                // Returning null here makes succeeded leave the table unchanged.
                return null;
            }

            // wait for the scanner to finish
            while (!guessMode.isFinished()) {
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                }
            }

            return guessMode.getReturnValue();
        }

        @Override
        protected void succeeded(Object result) {
            // Runs on the EDT.  Update the GUI based on
            // the result computed by doInBackground().
            DefaultTableModel popModel = (DefaultTableModel) cellPopulationTable.getModel();

            int populated = 0;
            int populatedArray[] = (int[]) result;
            boolean populatedLocal;

            // if the initial test failed -- just drop out.
            if (result == null) {
                return;
            }


            for (int i = 0; i < maxCells; ++i) {
                populatedLocal = false; // set the slot to not populated first.

                double voltage = 0.0;

                // Bit 16 of each returned value marks the slot as populated, and the voltage sits
                // in the lower 16 bits.
                if ((populatedArray[i] & 0x10000) > 0) {
                    populatedLocal = true;
                } else {
                    populatedLocal = false;
                }

                voltage = (populatedArray[i] & 0xffff);
                voltage = (int)(voltage / 100.0);
                voltage = voltage / 100.0; // convert to volts

                // An out-of-range voltage overrides the populated bit, so a slot flagged populated
                // but reading 0.1 V is shown empty.
                if (voltage > 6.0) {
                    voltage = 0.0;
                    populatedLocal=false;
                } else if (voltage < 0.2) {
                    voltage = 0.0;
                    populatedLocal=false;

                }

                popModel.setValueAt(populatedLocal, i, 2);
                popModel.setValueAt(voltage, i, 1);

                if (populatedLocal) {
                    ++populated;
                }
            }

            numPopLabel.setText("Number of Populated Cells: " + populated);
            // A completed guess always enables apply, because the checkboxes were written straight
            // to the model.
            applyButton.setEnabled(true);
        }
    }

    /**
     * Apply the cell population to the profile
     */
    @org.jdesktop.application.Action
    public void applyPressed() {
        DefaultTableModel popModel = (DefaultTableModel) cellPopulationTable.getModel();

        // Clones of each entry are taken before the loop below writes into the entries, so a
        // cancelled override can put them back.
        BmsProfile.ProfilePopulationTable oldTable[] = new BmsProfile.ProfilePopulationTable[batteryProfile.getPopulationTable().length];

        for(int i=0; i < batteryProfile.getPopulationTable().length; ++i)
        {
            oldTable[i] = batteryProfile.getPopulationTable()[i].clone();
        }

        // The old total is kept for the same rollback.
        int oldCellCount = batteryProfile.getTotalCells();
        int populated = 0;
        int populatedNum = 0;
        boolean updated = false;
        boolean prohibitExit = false;

        try {
            // Commits any edit still open so the model holds the latest values; when no cell is
            // being edited getCellEditor returns null, and the exception is swallowed.
            cellPopulationTable.getCellEditor().stopCellEditing();
        } catch (Exception ex) {
        }

        // Copies each row's checkbox and compensation value into the profile entry with the same
        // index, counting checked rows as it goes.
        for (int i = 0; i < maxCells; ++i) {
            if ((Boolean) popModel.getValueAt(i, 2)) {
                ++populatedNum;
            }

            batteryProfile.getPopulationTable()[i].setPopulated((Boolean) popModel.getValueAt(i, 2));
            batteryProfile.getPopulationTable()[i].setBussbarResistance((Integer) popModel.getValueAt(i, 3));

            if ((Integer) popModel.getValueAt(i, 3) > 0) {
                System.out.println("RESISTANCE [" + i + "]: " + popModel.getValueAt(i, 3));
            }
        }

        // The total is set before verifyPopulation runs, so the check sees the new count.
        batteryProfile.setTotalCells(populatedNum);

        // A failed check gives the user the choice to override or cancel; a passing check applies
        // at once.
        if (!batteryProfile.verifyPopulation(bmsUtilityType)) {
            String mesg = "<html><b>WARNING:</b> <p>There is an invalid entry in the cell population table.<br><br>Please consult the wiring manual for additional information on proper wiring.<br>Improper wiring could cause erratic or invalid readings on other connected cells.<br>If you are certain that the configuration is correct you may override this warning.</p></html>";

            int result = 0;
            Object[] optionsArray = {"I Accept, Override", "Cancel"};
            result = JOptionPane.showOptionDialog(null, mesg, "Confirm Action", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, optionsArray, optionsArray[1]);

            // showOptionDialog returns the index of the chosen button, so the override (index 0)
            // equals YES_OPTION. Cancel and closing the dialog (-1) keep the old population.
            if(result != JOptionPane.YES_OPTION)
            {
                // if cancelled then reset the temp population table
                batteryProfile.setPopulationTable(oldTable);
                batteryProfile.setTotalCells(oldCellCount);
                // The dialog stays open after a rollback so the user can correct the table.
                prohibitExit = true;
            }
            else
            {
                updated = true;
            }
            
        } else {
            updated = true;
        }

        // When all three pack limits sit at these bounds, the auto-update prompt is switched off
        // for this apply and for all later ones, because the field itself is cleared.
        if (batteryProfile.getMaxChargePackVoltage() >= 5280 && batteryProfile.getMaximumPackVoltage() >= 5280 && batteryProfile.getMinimumPackVoltage() <= 0) {
            displayAutoUpdate = false;
        }

        if (updated && displayAutoUpdate) {
            int result = JOptionPane.showConfirmDialog(null, "Would you like to automatically update the maximum and minimum pack voltages based on which cells are populated?", "Automatically Update?", JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION) {
                // update max/min
                batteryProfile.setMaximumPackVoltage(batteryProfile.getMaximumCellVoltage() * populatedNum / 1000);
                batteryProfile.setMinimumPackVoltage(batteryProfile.getMinimumCellVoltage() * populatedNum / 1000);
                batteryProfile.setMaxChargePackVoltage(batteryProfile.getMaxChargeCellVoltage() * populatedNum / 1000);
            }
        }

        if (updateLabel != null) {
            // The label shows the profile's total, which is the old count again after a cancelled
            // override.
            updateLabel.setText("Loaded Cells: " + batteryProfile.getTotalCells());
        }

        if(!prohibitExit)
        {
            // The dialog is only hidden, not disposed, so it can be shown again with its current
            // state.
            setVisible(false);
        }

    }

    /**
     * Clear cell population
     */
    @org.jdesktop.application.Action
    public void clearPressed() {
        DefaultTableModel popModel = (DefaultTableModel) cellPopulationTable.getModel();

        // Only the checkboxes are cleared; voltages and bussbar values stay, and the profile
        // changes only when apply is pressed.
        for (int i = 0; i < maxCells; ++i) {
            popModel.setValueAt(false, i, 2);
        }

        numPopLabel.setText("Number of Populated Cells: 0");
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton applyButton;
    /**
     * Its model is the anonymous DefaultTableModel built in initComponents, with columns 0 to 3
     * used by index throughout.
     */
    private javax.swing.JTable cellPopulationTable;
    private javax.swing.JButton clearButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Shows the populated count; it is recomputed by the edit listener, updateCells, the guess
     * task and clearPressed.
     */
    private javax.swing.JLabel numPopLabel;
    private javax.swing.JButton populateGuessButton;
    private javax.swing.JButton populationHelpButton;
    // End of variables declaration//GEN-END:variables
}
