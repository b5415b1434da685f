/*
 * Lets the user edit the eight custom flags of a battery profile in a Swing dialog, where each
 * flag holds eight slots and each slot stores a numeric type code. The two static arrays pair each
 * shown name with its code by position, and the lookup helpers convert between codes, names and
 * list positions. Picking a row in flagList loads that flag's eight codes into the eight combos.
 * Any combo action then marks the row as changed and enables Apply, which writes the combo
 * positions back as codes through the profile's getCustomFlags. Switching rows with unapplied
 * picks asks for confirmation first, and oldFlagIndex lets a refusal restore the previous row.
 * When parallel-string settings are hidden, the constructor gives the combos models that show the
 * parallel codes as "Reserved" without moving any entry.
 */
package dalderen;

import java.awt.Frame;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

public class CustomFlagDialog extends javax.swing.JDialog {
    /**
     * The profile whose custom flags the dialog reads when a row is loaded and writes when Apply
     * is pressed; it is stored as given by the constructor.
     */
    BmsProfile batteryProfile;
    /**
     * Display names, one per selectable type, in the same order as listModelNum. Both arrays hold
     * 61 entries, and every combo model is built from this order, so a combo's selected index is
     * also a position in listModelNum. The array is static, so every dialog instance shares it.
     */
    static String[] listModel = {"Blank", "Constant 1", "Ready Power Signal", "Charge Power Signal", "Error (MIL) Output", "Multi-Purpose Input 2",
                   "Multi-Purpose Input 3", "Discharge Relay", "Charge Relay", "Charger Safety", "Charge Interlock", "Multi-Purpose Output 3",
                   "Multi-Purpose Output 4", "J1772 Charge Allowed", "Voltage Failsafe", "Current Failsafe", "Input Power Supply Failsafe",
                   "Multi-Purpose Input", "Balancing Active", "Multi-Purpose Output", "Relay Failsafe", "Multi-Purpose Output 2",
                   "Multi-Purpose Enable", "Charger Safety Inverted", "Discharge Enable Inverted", "Charge Enable Inverted",
                   "Parallel Combined Discharge Relay", "Parallel Combined Charge Relay", "Parallel Combined Charger Safety", "Parallel Combined Charger Safety Inverted",
                   "Parallel Combined Discharge Enable Inverted", "Parallel Combined Charge Enable Inverted", "Parallel Combined Faults Present", "Charge Mode Active (CAN)",
                   "DTC [P0A1F]: Internal Cell Communication Fault", "DTC [P0A12]: Cell Balancing Stuck Off Fault", "DTC [P0A80]: Weak Cell Fault", "DTC [P0AFA]: Low Cell Voltage Fault",
                   "DTC [P0A04]: Cell Open Wiring Fault", "DTC [P0AC0]: Current Sensor Fault", "DTC [P0A0D]: Cell Voltage Over 5V Fault", "DTC [P0A0F]: Cell Bank Fault",
                   "DTC [P0A02]: Weak Pack Fault", "DTC [P0A81]: Fan Monitor Fault", "DTC [P0A9C]: Thermistor Fault", "DTC [U0100]: CAN Communication Fault", 
                   "DTC [P0560]: Redundant Power Supply Fault", "DTC [P0AA6]: High Voltage Isolation Fault", "DTC [P0A05]: Invalid Input Supply Voltage Fault", "DTC [P0A06]: Charge-Enable Relay Fault",
                   "DTC [P0A07]: Discharge-Enable Relay Fault", "DTC [P0A08]: Charger Safety Relay Fault", "DTC [P0A09]: Internal Hardware Fault", "DTC [P0A0A]: Internal Heatsink Thermistor Fault", 
                   "DTC [P0A0B]: Internal Logic Fault", "DTC [P0A0C]: Highest Cell Voltage Too High Fault", "DTC [P0A0E]: Lowest Cell Voltage Too Low Fault", "DTC [P0A10]: Pack Too Hot Fault",
                   "DTC [P0A95]: High Voltage Interlock Signal Fault", "DTC [P0AA1]: Precharge Circuit Malfunction", "DTC [P0A11]: Abnormal State of Charge Behavior"};
    
    /**
     * Type codes paired by position with listModel: 0 to 33 for the signal and parallel entries,
     * then 50 to 76 for the DTC entries. Codes 34 to 49 have no entry, so the lookups below miss
     * on them. Example: position 33 holds code 33 ("Charge Mode Active (CAN)"), while position 34
     * holds code 50, the first DTC name.
     */
    static int[] listModelNum = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,50,51,52,53,54,55,56,57,58,59,60,61,62,63,64,65,66,67,68,69,70,71,72,73,74,75, 76};

    /**
     * Linear scan that returns the name stored at the first position whose code equals num, or
     * null when no position matches. Example: 50 gives the first DTC name, and 40 gives null.
     */
    String numToString(int num) {
        for (int k=0; k<listModelNum.length; k++) if (listModelNum[k]==num) return listModel[k];
        return null;
    }
    
    /**
     * Reverse of numToString: exact, case-sensitive string match that returns the paired code, or
     * -1 on a miss. "Reserved" is not in listModel, so a name taken from the reduced models built
     * in the constructor returns -1.
     */
    int stringToNum(String value) {
        for (int k=0; k<listModel.length; k++) if (listModel[k].equals(value)) return listModelNum[k];
        return -1;
    }
  
    /**
     * Gives the list position of a code. The result can be passed straight to a combo's
     * setSelectedIndex. Example: code 52 sits at position 36, and code 40 returns -1, which leaves
     * the combo with no selection.
     */
    int numToIndex(int num) {
        for (int k=0; k<listModelNum.length; k++) if (listModelNum[k]==num) return k;
        return -1;
    }
    
    /**
     * Gives the position of the first name equal to value, or -1 when none matches; a null value
     * makes equals return false at each position, so it also yields -1.
     */
    int stringToIndex(String value) {
        for (int k=0; k<listModel.length; k++) if (listModel[k].equals(value)) return k;
        return -1;
    }
    
    /**
     * Creates new form CustomFlagDialog
     */
    public CustomFlagDialog(Frame parent, boolean modal, BmsProfile batteryProfile, boolean showParallelStringSettings) {
        // The parent frame and modal flag go straight to JDialog; the profile is kept for the list
        // and Apply handlers.
        super(parent, modal);
        this.batteryProfile=batteryProfile;
        // Builds every component; the combos must exist before the model replacement below can
        // touch them.
        initComponents();
        if (!showParallelStringSettings) {
            // A copy, so that the shared listModel keeps the parallel names for later dialogs.
            String[] shownNames = listModel.clone();
            // The loop reads listModelNum with an index bounded by listModel.length, which relies
            // on the two arrays having the same length.
            for (int i = 0; i < listModel.length; i++) {
                int typeCode = listModelNum[i];
                //Parallel string values are shown as reserved
                if (typeCode > 25 && typeCode < 33 ) {
                    // Only the text changes, not the position, so each later index still maps to
                    // the same code. Example: "Reserved" at position 26 still writes code 26 on
                    // Apply, and a stored code 26 still loads as position 26.
                    shownNames[i] = "Reserved";
                }
            }
            // The models built in initComponents hold the full names, so each combo needs a new
            // model to show "Reserved".
            customFlagCombo1.setModel( new javax.swing.DefaultComboBoxModel(shownNames) );
            customFlagCombo2.setModel( new javax.swing.DefaultComboBoxModel(shownNames) );
            customFlagCombo3.setModel( new javax.swing.DefaultComboBoxModel(shownNames) );
            customFlagCombo4.setModel( new javax.swing.DefaultComboBoxModel(shownNames) );
            customFlagCombo5.setModel( new javax.swing.DefaultComboBoxModel(shownNames) );
            customFlagCombo6.setModel( new javax.swing.DefaultComboBoxModel(shownNames) );
            customFlagCombo7.setModel( new javax.swing.DefaultComboBoxModel(shownNames) );
            customFlagCombo8.setModel( new javax.swing.DefaultComboBoxModel(shownNames) );           
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Grid rows inside generalPanel3: the flag list is row 0, flagLabel is row 1, the eight
        // label and combo pairs fill rows 2 to 9, and the Apply and Close buttons share row 12.
        generalPanel3 = new javax.swing.JPanel();
        flagApplyButton = new javax.swing.JButton();
        jButton8 = new javax.swing.JButton();
        jScrollPane4 = new javax.swing.JScrollPane();
        flagList = new javax.swing.JList<>();
        customDtcLabel2 = new javax.swing.JLabel();
        flagLabel = new javax.swing.JLabel();
        customFlagCombo2 = new javax.swing.JComboBox<>();
        customDtcLabel3 = new javax.swing.JLabel();
        customFlagCombo3 = new javax.swing.JComboBox<>();
        customDtcLabel4 = new javax.swing.JLabel();
        customFlagCombo4 = new javax.swing.JComboBox<>();
        customDtcLabel5 = new javax.swing.JLabel();
        customFlagCombo6 = new javax.swing.JComboBox<>();
        customDtcLabel6 = new javax.swing.JLabel();
        customFlagCombo1 = new javax.swing.JComboBox<>();
        customDtcLabel7 = new javax.swing.JLabel();
        customFlagCombo7 = new javax.swing.JComboBox<>();
        customDtcLabel8 = new javax.swing.JLabel();
        customFlagCombo5 = new javax.swing.JComboBox<>();
        customFlagCombo8 = new javax.swing.JComboBox<>();
        customDtcLabel9 = new javax.swing.JLabel();

        // Closing the window disposes the dialog the same way the Close button does, so unapplied
        // combo picks are dropped without a prompt.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // Text such as the border title, label captions and the Close caption is read from the
        // resource map of this class, looked up through the application's context.
        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getResourceMap(CustomFlagDialog.class);
        generalPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("generalPanel3.border.title"), javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.DEFAULT_POSITION)); // NOI18N
        generalPanel3.setName("generalPanel3"); // NOI18N
        generalPanel3.setLayout(new java.awt.GridBagLayout());

        // The action map binds the "flagApplyPressed" key to the @Action method of the same name
        // on this instance, so pressing the button runs flagApplyPressed.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getActionMap(CustomFlagDialog.class, this);
        flagApplyButton.setAction(actionMap.get("flagApplyPressed")); // NOI18N
        flagApplyButton.setName("flagApplyButton"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        generalPanel3.add(flagApplyButton, gridBagConstraints);
        // Apply starts disabled; only a combo action enables it, and loading a row or applying
        // disables it again.
        flagApplyButton.setEnabled(false);

        jButton8.setText(resourceMap.getString("jButton8.text")); // NOI18N
        jButton8.setName("jButton8"); // NOI18N
        // Close disposes the dialog and writes nothing back; only Apply changes the profile.
        jButton8.addActionListener(evt -> dispose());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        generalPanel3.add(jButton8, gridBagConstraints);

        jScrollPane4.setName("jScrollPane4"); // NOI18N

        // Eight fixed rows, 0 to 7. The selected row index is used directly as the index into the
        // profile's getCustomFlags array.
        flagList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = {"Custom Flag #0", "Custom Flag #1", "Custom Flag #2", "Custom Flag #3", "Custom Flag #4", "Custom Flag #5", "Custom Flag #6", "Custom Flag #7"};
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        flagList.setMaximumSize(new java.awt.Dimension(78, 138));
        flagList.setMinimumSize(new java.awt.Dimension(78, 138));
        flagList.setName("flagList"); // NOI18N
        flagList.setPreferredSize(new java.awt.Dimension(78, 138));
        flagList.setVisibleRowCount(5);
        flagList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                flagListValueChanged(evt);
            }
        });
        jScrollPane4.setViewportView(flagList);
        // The dialog opens with no row selected, so the combos and Apply stay disabled until the
        // user picks a flag.
        flagList.setSelectedIndex(-1);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        generalPanel3.add(jScrollPane4, gridBagConstraints);

        customDtcLabel2.setText(resourceMap.getString("customDtcLabel2.text")); // NOI18N
        customDtcLabel2.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        customDtcLabel2.setName("customDtcLabel2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 60;
        generalPanel3.add(customDtcLabel2, gridBagConstraints);

        flagLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        flagLabel.setText(resourceMap.getString("flagLabel.text")); // NOI18N
        flagLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        flagLabel.setName("flagLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        generalPanel3.add(flagLabel, gridBagConstraints);

        // Each combo gets its own model over the full name list, in listModel order, so its index
        // lines up with listModelNum. The constructor may replace these models when parallel
        // settings are hidden.
        customFlagCombo2.setModel(new javax.swing.DefaultComboBoxModel<>(listModel));
        customFlagCombo2.setName("customFlagCombo2"); // NOI18N
        customFlagCombo2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customFlagCombo2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel3.add(customFlagCombo2, gridBagConstraints);
        // Each combo stays disabled until flagListValueChanged loads a row.
        customFlagCombo2.setEnabled(false);

        customDtcLabel3.setText(resourceMap.getString("customDtcLabel3.text")); // NOI18N
        customDtcLabel3.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        customDtcLabel3.setName("customDtcLabel3"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 60;
        generalPanel3.add(customDtcLabel3, gridBagConstraints);

        customFlagCombo3.setModel(new javax.swing.DefaultComboBoxModel<>(listModel));
        customFlagCombo3.setName("customFlagCombo3"); // NOI18N
        customFlagCombo3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customFlagCombo3ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel3.add(customFlagCombo3, gridBagConstraints);
        customFlagCombo3.setEnabled(false);

        customDtcLabel4.setText(resourceMap.getString("customDtcLabel4.text")); // NOI18N
        customDtcLabel4.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        customDtcLabel4.setName("customDtcLabel4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 60;
        generalPanel3.add(customDtcLabel4, gridBagConstraints);

        customFlagCombo4.setModel(new javax.swing.DefaultComboBoxModel<>(listModel));
        customFlagCombo4.setName("customFlagCombo4"); // NOI18N
        customFlagCombo4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customFlagCombo4ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel3.add(customFlagCombo4, gridBagConstraints);
        customFlagCombo4.setEnabled(false);

        customDtcLabel5.setText(resourceMap.getString("customDtcLabel5.text")); // NOI18N
        customDtcLabel5.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        customDtcLabel5.setName("customDtcLabel5"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 60;
        generalPanel3.add(customDtcLabel5, gridBagConstraints);

        customFlagCombo6.setModel(new javax.swing.DefaultComboBoxModel<>(listModel));
        customFlagCombo6.setName("customFlagCombo6"); // NOI18N
        customFlagCombo6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customFlagCombo6ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel3.add(customFlagCombo6, gridBagConstraints);
        customFlagCombo6.setEnabled(false);

        customDtcLabel6.setText(resourceMap.getString("customDtcLabel6.text")); // NOI18N
        customDtcLabel6.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        customDtcLabel6.setName("customDtcLabel6"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Label numbers do not follow combo numbers: customDtcLabel6 sits on row 2 beside
        // customFlagCombo1, and the pairing on screen is set only by these gridy values.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 60;
        generalPanel3.add(customDtcLabel6, gridBagConstraints);

        customFlagCombo1.setModel(new javax.swing.DefaultComboBoxModel<>(listModel));
        customFlagCombo1.setName("customFlagCombo1"); // NOI18N
        customFlagCombo1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customFlagCombo1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel3.add(customFlagCombo1, gridBagConstraints);
        customFlagCombo1.setEnabled(false);

        customDtcLabel7.setText(resourceMap.getString("customDtcLabel7.text")); // NOI18N
        customDtcLabel7.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        customDtcLabel7.setName("customDtcLabel7"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 60;
        generalPanel3.add(customDtcLabel7, gridBagConstraints);

        customFlagCombo7.setModel(new javax.swing.DefaultComboBoxModel<>(listModel));
        customFlagCombo7.setName("customFlagCombo7"); // NOI18N
        customFlagCombo7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customFlagCombo7ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // customFlagCombo7 is placed on row 8 beside customDtcLabel9, while customDtcLabel7 and
        // customFlagCombo8 share row 9.
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel3.add(customFlagCombo7, gridBagConstraints);
        customFlagCombo7.setEnabled(false);

        customDtcLabel8.setText(resourceMap.getString("customDtcLabel8.text")); // NOI18N
        customDtcLabel8.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        customDtcLabel8.setName("customDtcLabel8"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 60;
        generalPanel3.add(customDtcLabel8, gridBagConstraints);

        customFlagCombo5.setModel(new javax.swing.DefaultComboBoxModel<>(listModel));
        customFlagCombo5.setName("customFlagCombo5"); // NOI18N
        customFlagCombo5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customFlagCombo5ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel3.add(customFlagCombo5, gridBagConstraints);
        customFlagCombo5.setEnabled(false);

        customFlagCombo8.setModel(new javax.swing.DefaultComboBoxModel<>(listModel));
        customFlagCombo8.setName("customFlagCombo8"); // NOI18N
        customFlagCombo8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customFlagCombo8ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel3.add(customFlagCombo8, gridBagConstraints);
        customFlagCombo8.setEnabled(false);

        customDtcLabel9.setText(resourceMap.getString("customDtcLabel9.text")); // NOI18N
        customDtcLabel9.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        customDtcLabel9.setName("customDtcLabel9"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 60;
        generalPanel3.add(customDtcLabel9, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // The whole panel is anchored to the top-left cell of the content pane.
        getContentPane().add(generalPanel3, gridBagConstraints);

        // pack sizes the dialog to the preferred sizes of the grid, including the fixed 78 by 138
        // size of the list.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on every selection change of flagList. It guards unapplied edits, enables or disables
     * the editors, and loads the chosen row's eight codes into the combos. The state it relies on
     * is flagValueChanged, set by the combo handlers, and oldFlagIndex, the last row loaded.
     */
    private void flagListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_flagListValueChanged
        String labelStr="";
        int[] customFlagTypes = new int[8];
        if (flagList.getSelectedIndex()>8) return; // only up to 8 custom flags
        
        // The prompt appears only while there are combo picks that neither Apply nor a row load
        // has cleared.
        if (flagValueChanged ) {
            if (flagList.getSelectedIndex()==oldFlagIndex) return; // re-selecting the previous index fires this event again; returning avoids recursion
            int result = javax.swing.JOptionPane.showConfirmDialog(null, "Are you sure you want to discard the current custom flag settings?", "Custom Flag Settings", javax.swing.JOptionPane.YES_NO_OPTION);
            if (result != javax.swing.JOptionPane.YES_OPTION) {
                // When the user refuses, the previous row comes back and its pending picks stay in
                // the combos with flagValueChanged still true, so Apply can still write them to
                // that row.
                flagList.setSelectedIndex(oldFlagIndex);
                return;
            }
        }

        // An empty selection disables all editing. flagValueChanged and oldFlagIndex are left as
        // they were on this path.
        if (flagList.getSelectedIndex()<0) { // no item is selected, disable all
            customFlagCombo1.setEnabled(false);
            customFlagCombo2.setEnabled(false);
            customFlagCombo3.setEnabled(false);
            customFlagCombo4.setEnabled(false);
            customFlagCombo5.setEnabled(false);
            customFlagCombo6.setEnabled(false);
            customFlagCombo7.setEnabled(false);
            customFlagCombo8.setEnabled(false);
            flagApplyButton.setEnabled(false);
            
            return;
        }
        // The combos are enabled before loading. The setSelectedIndex calls below fire their
        // action handlers either way, so each load briefly enables Apply and sets
        // flagValueChanged.
        customFlagCombo1.setEnabled(true);
        customFlagCombo2.setEnabled(true);
        customFlagCombo3.setEnabled(true);
        customFlagCombo4.setEnabled(true);
        customFlagCombo5.setEnabled(true);
        customFlagCombo6.setEnabled(true);
        customFlagCombo7.setEnabled(true);
        customFlagCombo8.setEnabled(true);
        flagApplyButton.setEnabled(true);
        
        // Slot k of the selected flag goes to combo k+1 through numToIndex. Example: a stored code
        // 52 selects position 36, and a stored code 40 gives -1, which clears that combo's
        // selection so Apply skips the slot. The profile's array needs an element for each of the
        // eight rows.
        customFlagCombo1.setSelectedIndex(numToIndex(batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].getType(0)));
        customFlagCombo2.setSelectedIndex(numToIndex(batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].getType(1)));
        customFlagCombo3.setSelectedIndex(numToIndex(batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].getType(2)));
        customFlagCombo4.setSelectedIndex(numToIndex(batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].getType(3)));
        customFlagCombo5.setSelectedIndex(numToIndex(batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].getType(4)));
        customFlagCombo6.setSelectedIndex(numToIndex(batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].getType(5)));
        customFlagCombo7.setSelectedIndex(numToIndex(batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].getType(6)));
        customFlagCombo8.setSelectedIndex(numToIndex(batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].getType(7)));
        
        // This must come after the eight loads, because each load ran a combo handler that enabled
        // Apply; freshly loaded values leave nothing to apply.
        flagApplyButton.setEnabled(false);
        
        // labelStr is still empty here, so the caption that initComponents loaded from resources
        // is replaced by blank text once a row loads.
        flagLabel.setText(labelStr);
        // Cleared after the loads for the same reason as Apply above; otherwise every row switch
        // would look like an unsaved edit and trigger the discard prompt.
        flagValueChanged = false;
        // Records the row now shown, so a refused discard can return to it and the guard above can
        // recognise the re-fired event.
        oldFlagIndex=flagList.getSelectedIndex();
    }//GEN-LAST:event_flagListValueChanged

    private void customFlagCombo1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_customFlagCombo1ActionPerformed
        // Runs for user picks and for the programmatic setSelectedIndex calls in
        // flagListValueChanged alike, which clears flagValueChanged again once a row has loaded.
        // The handlers for combos 2 to 8 behave the same way.
        flagApplyButton.setEnabled(true);
        flagValueChanged = true;
    }//GEN-LAST:event_customFlagCombo1ActionPerformed

    private void customFlagCombo2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_customFlagCombo2ActionPerformed
        flagApplyButton.setEnabled(true);
        flagValueChanged = true;
    }//GEN-LAST:event_customFlagCombo2ActionPerformed

    private void customFlagCombo3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_customFlagCombo3ActionPerformed
        flagApplyButton.setEnabled(true);
        flagValueChanged = true;
    }//GEN-LAST:event_customFlagCombo3ActionPerformed

    private void customFlagCombo5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_customFlagCombo5ActionPerformed
        flagApplyButton.setEnabled(true);
        flagValueChanged = true;
    }//GEN-LAST:event_customFlagCombo5ActionPerformed

    private void customFlagCombo4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_customFlagCombo4ActionPerformed
        flagApplyButton.setEnabled(true);
        flagValueChanged = true;
    }//GEN-LAST:event_customFlagCombo4ActionPerformed

    private void customFlagCombo6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_customFlagCombo6ActionPerformed
        flagApplyButton.setEnabled(true);
        flagValueChanged = true;
    }//GEN-LAST:event_customFlagCombo6ActionPerformed

    private void customFlagCombo7ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_customFlagCombo7ActionPerformed
        flagApplyButton.setEnabled(true);
        flagValueChanged = true;
    }//GEN-LAST:event_customFlagCombo7ActionPerformed

    private void customFlagCombo8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_customFlagCombo8ActionPerformed
        flagApplyButton.setEnabled(true);
        flagValueChanged = true;
    }//GEN-LAST:event_customFlagCombo8ActionPerformed

    
    /**
     * Row whose codes the combos last loaded. It starts at 0, which is the row a refused discard
     * returns to if no row has loaded yet.
     */
    private int oldFlagIndex=0;
    /**
     * True once any combo fires an action after the last load or Apply. It decides whether leaving
     * the row needs confirmation.
     */
    private boolean flagValueChanged=false;
    private javax.swing.JLabel customDtcLabel2;
    private javax.swing.JLabel customDtcLabel3;
    private javax.swing.JLabel customDtcLabel4;
    private javax.swing.JLabel customDtcLabel5;
    private javax.swing.JLabel customDtcLabel6;
    private javax.swing.JLabel customDtcLabel7;
    private javax.swing.JLabel customDtcLabel8;
    private javax.swing.JLabel customDtcLabel9;
    private javax.swing.JComboBox customFlagCombo1;
    private javax.swing.JComboBox customFlagCombo2;
    private javax.swing.JComboBox customFlagCombo3;
    private javax.swing.JComboBox customFlagCombo4;
    private javax.swing.JComboBox customFlagCombo5;
    private javax.swing.JComboBox customFlagCombo6;
    private javax.swing.JComboBox customFlagCombo7;
    private javax.swing.JComboBox customFlagCombo8;
    private javax.swing.JButton flagApplyButton;
    private javax.swing.JLabel flagLabel;
    /**
     * Holds the eight custom flag rows; its selected index chooses both which flag is loaded and
     * which flag Apply writes.
     */
    private javax.swing.JList flagList;
    private javax.swing.JPanel generalPanel3;
    private javax.swing.JButton jButton8;
    private javax.swing.JScrollPane jScrollPane4;
    // End of variables declaration//GEN-END:variables

    /**
     * @param args the command line arguments
     */
    
    public static void main(String args[]) {
        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // Stand-alone launch on the event dispatch thread: the dialog gets a new frame, no
            // profile, and hidden parallel settings.
            public void run() {
                CustomFlagDialog dialog = new CustomFlagDialog(new javax.swing.JFrame(), true, null, false);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the window in this launch ends the JVM through System.exit,
                        // since no other window holds the application open.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });

    }

    /**
     * Bound to flagApplyButton through the action map in initComponents. The button is enabled
     * only after a combo action, and the combos are enabled only while a row is selected, so
     * flagList's index names a real row when this runs. Example: position 34 in combo 3 stores
     * code 50 into slot 2 of that row.
     */
    @Action
    public void flagApplyPressed() {
        
        // A combo's index goes straight into listModelNum. A combo with no selection (a stored
        // code with no entry) keeps its slot's code; the other slots are overwritten, including
        // unchanged ones.
        if (customFlagCombo1.getSelectedIndex() >= 0) batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].setType(0,listModelNum[customFlagCombo1.getSelectedIndex()]);
        if (customFlagCombo2.getSelectedIndex() >= 0) batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].setType(1,listModelNum[customFlagCombo2.getSelectedIndex()]);
        if (customFlagCombo3.getSelectedIndex() >= 0) batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].setType(2,listModelNum[customFlagCombo3.getSelectedIndex()]);
        if (customFlagCombo4.getSelectedIndex() >= 0) batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].setType(3,listModelNum[customFlagCombo4.getSelectedIndex()]);
        if (customFlagCombo5.getSelectedIndex() >= 0) batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].setType(4,listModelNum[customFlagCombo5.getSelectedIndex()]);
        if (customFlagCombo6.getSelectedIndex() >= 0) batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].setType(5,listModelNum[customFlagCombo6.getSelectedIndex()]);
        if (customFlagCombo7.getSelectedIndex() >= 0) batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].setType(6,listModelNum[customFlagCombo7.getSelectedIndex()]);
        if (customFlagCombo8.getSelectedIndex() >= 0) batteryProfile.getCustomFlags()[flagList.getSelectedIndex()].setType(7,listModelNum[customFlagCombo8.getSelectedIndex()]);
        // After writing, the combos match the profile again, so Apply is disabled and the row no
        // longer counts as changed.
        flagApplyButton.setEnabled(false);
        // With the flag cleared, the next row switch loads without a discard prompt.
        flagValueChanged=false;
    }
}
