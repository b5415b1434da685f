/*
 * Lets the user pick a serial port, a CAN adapter port (CandapterPort) with a CAN baud rate, or a
 * TCP target, then opens that link and identifies the BMS unit on it. Port lists are rebuilt by
 * updateCandapterList. It is reached when pressUpdate clicks the active refresh button, whose
 * framework action runs RefreshPressedTask in the background. A 45-second Swing timer started by
 * setProfile repeats this until a connect, a cancel or a window close stops it. Pressing Connect
 * runs ApplyPressedTask, which hands the opened port to the ScannerHandler, starts that handler on
 * its own thread and enqueues scanner modes one after another, polling each until it finishes. The
 * results land in fields that callers read through the getters after the dialog hides.
 */
package dalderen;

import canbus.CandapterPort;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

import scanner.MyEvent;
import scanner.MyEventListener;
import scanner.ScannerHandler;
import scanner.ScannerModes.ScannerChipNumMode;
import scanner.ScannerModes.ScannerCodeMode;
import scanner.ScannerModes.ScannerConnectMode;
import scanner.ScannerModes.ScannerDeviceRevisionMode;
import scanner.ScannerModes.ScannerNicknameMode;
import scanner.ScannerModes.ScannerProfileCRCMode;
import scanner.ScannerModes.ScannerSerialMode;

import serial.SerialAdapter;

/**
 * Connection screen shown to the user to connect to the BMS unit.
 * This also handles making the initial connection part, e.g. detecting/configuring ECU ID.
 */
public class ConnectDialog extends javax.swing.JDialog {

    /**
     * Replaced by setProfile, which also starts the periodic port refresh.
     */
    private BmsProfile bmsProfile;
    /**
     * Receives the opened serial or CAN port in ApplyPressedTask and runs every scanner mode
     * enqueued there on scannerHandlerThread.
     */
    private ScannerHandler scannerHandler;
    private Thread scannerHandlerThread;
    /**
     * Hex text delivered by the code mode's listener; the connect task reads its first six
     * characters as three two-digit hex pairs.
     */
    private String bmsCode = ""; 
    private int deviceRevision = 0;
    /**
     * Ten empty-string slots are cleared at the start of each connect, then the whole array is
     * replaced by the one the code mode returns.
     */
    private String[] remoteCodes = new String[10];
    private String[] remoteSerials = new String[10];
    /**
     * Replaced by the array from the chip-count mode after every connect that gets past the
     * product check.
     */
    private int[] remoteConfigs = new int[10];
    private String bmsNickname = "";
    /**
     * Decimal number built from bmsCode; it gates the model-2 rejection and the nickname step.
     */
    private int bmsCodeInt = 0;
    private String bmsSerial = "";
    private String profileCrc = "";
    private int romChecksum = 0;
    private int rcVersion = 0;
    private int customerVersion = 0;
    private int bmsModelType = 0;
    private int bmsChips = 0;
    /**
     * Becomes true only in ApplyPressedTask.succeeded, when the connect mode's final state is 1.
     */
    private boolean connectionStatus = false;
    /**
     * True while a connect is in progress; cleared by success, cancel, window close or a failed
     * port open.
     */
    private boolean connectionPending = false;
    /**
     * Set by the Cancel action, by closing the window and by declining the ECU chooser, so callers
     * treat all three the same way.
     */
    private boolean cancelPressed = false;
    /**
     * 0 means the detected model is accepted for this utility type; any other value is a rejection
     * code chosen from the model type in ApplyPressedTask.
     */
    private int invalidProduct = 0;
    private int defaultBaudrate = 2;
    /**
     * Fires pressUpdate every 45000 ms once setProfile starts it; a connect, a cancel or a window
     * close stops it.
     */
    private Timer candapterTimer;
    /**
     * Counts of ports found by the last rebuild; each is reset to 0 before its own list is
     * rebuilt.
     */
    private int totalSerialCount = 0;
    private int totalCandapterCount = 0;
    /**
     * 1 offers serial and CAN connections; any other value is CAN only, and it also picks the row
     * of the model acceptance table used when connecting.
     */
    private int bmsUtilityType = 0;
    /**
     * True while updateCandapterList is running, so a timer tick that lands during a rebuild does
     * nothing.
     */
    private boolean updatingCandapters = false;

    

    /** Creates new form ConnectDialog */
    public ConnectDialog(java.awt.Frame parent, boolean modal, BmsProfile bmsProfile, ScannerHandler scannerHandler) {

        super(parent, modal);
        // Builds every widget field; the rest of the class assumes these are non-null.
        initComponents();
        connectPressed = false;
        // Swing Timer callbacks run on the event thread; the guard stops ticks from queuing
        // another rebuild behind one that is still running.
        candapterTimer = new Timer(45*1000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (updatingCandapters)
                    return;
                
                System.out.println("UPDATE CANDAPTERS");
                // Refreshes only the list of the currently selected connection method.
                pressUpdate();
            }
        });

        // stop the timer and close the CAN port when the window is closed
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                // With DISPOSE_ON_CLOSE the dialog is disposed when the user closes it, which
                // fires windowClosed; hiding it through setVisible(false) does not fire this.
                candapterTimer.stop();

                if (candapterPort != null)
                    candapterPort.closeCanbus();

                connectionPending = false;
                cancelPressed = true;
            }
        });

        // Either reference can be replaced later through setProfile or setScanner.
        this.bmsProfile = bmsProfile;
        this.scannerHandler = scannerHandler;
    }




    // Variables declaration - do not modify  
    private ButtonGroup buttonGroup1;
    private JLabel canBaudLabel;
    /**
     * Its indexes 0 to 3 (125k, 250k, 500k, 1M) become the CAN baud codes 4 to 7 when connecting.
     */
    private JComboBox canBaudRateCombo;
    private JRadioButton canbusRadioButton;
    /**
     * Items read "<port>, (CANdapter)"; the connect task keeps only the text before the first
     * comma as the port name.
     */
    private JComboBox candapterComboBox;
    private JButton connectHelpButton;
    /**
     * Connect button; it stays disabled until a list rebuild finds a port or the TCP box holds at
     * least five characters.
     */
    private JButton applyButton;
    private JButton jButton2;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    /**
     * refreshButton serves the serial list and refreshButton1 the CAN list; both are bound to the
     * same refreshPressed action.
     */
    private JButton refreshButton;
    private JButton refreshButton1;
    private JComboBox serialComboBox;
    private JRadioButton serialRadioButton;
    private JCheckBox showAllPortsCheckbox;
    /**
     * Any non-empty text here overrides both radio buttons when connecting and is opened through
     * the serial adapter with a "TCP:" prefix.
     */
    private JTextField tcpTextBox;
    // End of variables declaration  


    public JButton getConnectHelpButton() {
        return connectHelpButton;
    }


    /**
     * Read after the dialog hides to tell a rejected model apart from an ordinary connection
     * failure.
     */
    public int getInvalidProduct() {
        return invalidProduct;
    }


    /**
     * Lays the widgets out on a GridBagLayout grid: serial controls in rows 2 to 4, CAN controls
     * in rows 5 to 7, TCP in row 8 and the buttons in row 9, at a fixed 400x260. Texts come from
     * the framework resource map, and button actions come from the action map by method name.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        applyButton = new JButton();
        jButton2 = new JButton();
        jLabel4 = new JLabel();
        serialComboBox = new JComboBox<>();
        refreshButton = new JButton();
        jLabel5 = new JLabel();
        tcpTextBox = new JTextField();
        connectHelpButton = new JButton();
        showAllPortsCheckbox = new JCheckBox();
        canBaudLabel = new JLabel();
        canBaudRateCombo = new JComboBox<>();
        serialRadioButton = new JRadioButton();
        canbusRadioButton = new JRadioButton();
        jLabel6 = new JLabel();
        candapterComboBox = new JComboBox<>();
        refreshButton1 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getResourceMap(ConnectDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setAlwaysOnTop(true);
        setMaximumSize(new java.awt.Dimension(400, 260));
        setMinimumSize(new java.awt.Dimension(400, 260));
        setName("Form"); // NOI18N
        setPreferredSize(new java.awt.Dimension(400, 260));
        getContentPane().setLayout(new GridBagLayout());

        // The action map binds each key to the @Action method of the same name on this instance,
        // so renaming applyPressed, cancelPressed or refreshPressed breaks the matching button.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getActionMap(ConnectDialog.class, this);
        applyButton.setAction(actionMap.get("applyPressed")); // NOI18N
        applyButton.setText(resourceMap.getString("applyButton.text")); // NOI18N
        applyButton.setName("applyButton"); // NOI18N
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 18, 0, 3);
        getContentPane().add(applyButton, gridBagConstraints);
        // Connect starts disabled; the first list rebuild decides whether to enable it.
        applyButton.setEnabled(false);

        jButton2.setAction(actionMap.get("cancelPressed")); // NOI18N
        jButton2.setText(resourceMap.getString("jButton2.text")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 80;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 3, 0, 3);
        getContentPane().add(jButton2, gridBagConstraints);

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.RAISED));
        jLabel4.setEnabled(false);
        jLabel4.setName("jLabel4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 3);
        getContentPane().add(jLabel4, gridBagConstraints);

        // The padded placeholder gives the combo a wider initial width before any port is listed.
        serialComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "None Found                   " }));
        serialComboBox.setName("serialComboBox"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        getContentPane().add(serialComboBox, gridBagConstraints);

        refreshButton.setAction(actionMap.get("refreshPressed")); // NOI18N
        refreshButton.setText(resourceMap.getString("refreshButton.text")); // NOI18N
        refreshButton.setName("refreshButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        getContentPane().add(refreshButton, gridBagConstraints);

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.RAISED));
        jLabel5.setName("jLabel5"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 3);
        getContentPane().add(jLabel5, gridBagConstraints);

        tcpTextBox.setText(resourceMap.getString("tcpTextBox.text")); // NOI18N
        tcpTextBox.setName("tcpTextBox"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 4);
        getContentPane().add(tcpTextBox, gridBagConstraints);

        connectHelpButton.setText(resourceMap.getString("connectHelpButton.text")); // NOI18N
        connectHelpButton.setName("connectHelpButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(7, 3, 0, 3);
        getContentPane().add(connectHelpButton, gridBagConstraints);

        showAllPortsCheckbox.setText(resourceMap.getString("showAllPortsCheckbox.text")); // NOI18N
        showAllPortsCheckbox.setName("showAllPortsCheckbox"); // NOI18N
        showAllPortsCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showAllPortsCheckboxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        getContentPane().add(showAllPortsCheckbox, gridBagConstraints);

        canBaudLabel.setText(resourceMap.getString("canBaudLabel.text")); // NOI18N
        canBaudLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.RAISED));
        canBaudLabel.setEnabled(false);
        canBaudLabel.setName("canBaudLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 2, 3);
        getContentPane().add(canBaudLabel, gridBagConstraints);

        canBaudRateCombo.setModel(new DefaultComboBoxModel<>(new String[] { "125 kBit/sec", "250 kBit/sec", "500 kBit/sec", "1 MBit/sec" }));
        // Index 2 is 500 kBit/sec; setDefaultBaudrate can change this default.
        canBaudRateCombo.setSelectedIndex(2);
        canBaudRateCombo.setEnabled(false);
        canBaudRateCombo.setName("canBaudRateCombo"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 2, 3);
        getContentPane().add(canBaudRateCombo, gridBagConstraints);

        buttonGroup1.add(serialRadioButton);
        // Serial is the initial method, so the CAN widgets below are created disabled to match it.
        serialRadioButton.setSelected(true);
        serialRadioButton.setText(resourceMap.getString("serialRadioButton.text")); // NOI18N
        serialRadioButton.setName("serialRadioButton"); // NOI18N
        serialRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                serialRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        getContentPane().add(serialRadioButton, gridBagConstraints);

        buttonGroup1.add(canbusRadioButton);
        canbusRadioButton.setText(resourceMap.getString("canbusRadioButton.text")); // NOI18N
        canbusRadioButton.setName("canbusRadioButton"); // NOI18N
        canbusRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                canbusRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 0);
        getContentPane().add(canbusRadioButton, gridBagConstraints);

        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.RAISED));
        jLabel6.setName("jLabel6"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 3);
        getContentPane().add(jLabel6, gridBagConstraints);

        // The same padded placeholder as the serial list, shown until the first CAN rebuild.
        candapterComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "None Found                   " }));
        candapterComboBox.setEnabled(false);
        candapterComboBox.setName("candapterComboBox"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        getContentPane().add(candapterComboBox, gridBagConstraints);

        // No text is set here, so this button shows whatever the shared refreshPressed action
        // supplies.
        refreshButton1.setAction(actionMap.get("refreshPressed")); // NOI18N
        refreshButton1.setEnabled(false);
        refreshButton1.setName("refreshButton1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        getContentPane().add(refreshButton1, gridBagConstraints);

        // Sizes the dialog to its layout; the equal minimum, maximum and preferred sizes keep it
        // at 400x260.
        pack();
    }


    /**
     * Runs the scan directly on the event thread rather than through refreshPressed, so the dialog
     * blocks until the port lists are read (and until a refresh already running has ended).
     */
    private void showAllPortsCheckboxActionPerformed(java.awt.event.ActionEvent evt) {
        // The checkbox state is read inside updateCandapterList to choose between
        // SerialAdapter.getAllPorts and SerialAdapter.getPorts.
        updateCandapterList();
    }

    
    /** Sets the utility type; type 1 also offers serial connections, any other type is CAN only. */
    public void setBmsUtilityType(int bmsUtilityType) {
        this.bmsUtilityType = bmsUtilityType;

        // Type 1 shows the serial widgets and reselects serial; the CAN widgets stay visible
        // either way.
        if (bmsUtilityType == 1) {
            serialRadioButton.setVisible(true);
            serialRadioButton.setSelected(true);
            serialComboBox.setVisible(true);
            jLabel6.setVisible(true);
            showAllPortsCheckbox.setVisible(true);
            refreshButton.setVisible(true);
            canbusRadioButton.setVisible(true);
        }
        else {
            serialRadioButton.setVisible(false);
            serialComboBox.setVisible(false);
            jLabel6.setVisible(false);
            showAllPortsCheckbox.setVisible(false);
            refreshButton.setVisible(false);
            // CAN is selected before its radio button is hidden, so the CAN branch of
            // updateConnectionMethod stays active with no visible way to switch away.
            canbusRadioButton.setSelected(true);
            canbusRadioButton.setVisible(false);
        }
        // Reapplies the enabled states for the chosen method and starts a scan of its port list.
        updateConnectionMethod();
    }


    /**
     * Enables the widgets of the selected method, disables the other group and then refreshes the
     * active list. Both radio listeners and setBmsUtilityType call it.
     */
    public void updateConnectionMethod() {
        
        if (canbusRadioButton.isSelected()) {
            canBaudLabel.setEnabled(true);
            canBaudRateCombo.setEnabled(true);
            candapterComboBox.setEnabled(true);
            jLabel4.setEnabled(true);
            refreshButton1.setEnabled(true);
            serialComboBox.setEnabled(false);
            jLabel6.setEnabled(false);
            showAllPortsCheckbox.setEnabled(false);
            refreshButton.setEnabled(false);
        }
        else {
            canBaudLabel.setEnabled(false);
            canBaudRateCombo.setEnabled(false);
            candapterComboBox.setEnabled(false);
            jLabel4.setEnabled(false);
            refreshButton1.setEnabled(false);
            serialComboBox.setEnabled(true);
            jLabel6.setEnabled(true);
            showAllPortsCheckbox.setEnabled(true);
            refreshButton.setEnabled(true);
        }

        // The newly active list may be stale, so a rescan is started through its refresh button.
        pressUpdate();
    }


    /** Sets if the TCP socket method of connecting is enabled. */
    public void setEnableTCP(boolean enableTCP) {
        // Shows or hides the label together with the text box; a hidden box still keeps its text,
        // and ApplyPressedTask reads that text.
        if (enableTCP) {
            jLabel5.setVisible(true);
            tcpTextBox.setVisible(true);
        }
        else {
            jLabel5.setVisible(false);
            tcpTextBox.setVisible(false);
        }
    }


    private void canbusRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updateConnectionMethod();
    }


    private void serialRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updateConnectionMethod();
    }


    /** Set the default baudrate combobox selection to the 'baudrate' index. */
    public void setDefaultBaudrate(int baudrate) {
        // The index goes straight to the combo, so it must be -1 to 3; JComboBox throws
        // IllegalArgumentException for anything else, and -1 leaves the connect task on its
        // default baud code 6.
        canBaudRateCombo.setSelectedIndex(baudrate);
    }


    /** Sets the BMS profile being used and kick off the CANdapter update timer. */
    public void setProfile(BmsProfile bmsProfile) {
        this.bmsProfile = bmsProfile;
        // The periodic port refresh begins here, not in the constructor.
        candapterTimer.start();
    }


    public void setScanner(ScannerHandler scannerHandler) {
        this.scannerHandler = scannerHandler;
    }


    /**
     * doClick fires the button's bound action, but it does nothing while the button is disabled,
     * so a call made while updateCandapterList has the refresh buttons off is ignored.
     */
    public void pressUpdate() {
    
        if (canbusRadioButton.isSelected())
            refreshButton1.doClick();
        else
            refreshButton.doClick();
    }

    
    /**
     * Synchronized on the dialog, so a rebuild started from the checkbox on the event thread waits
     * for one running in RefreshPressedTask, and the reverse.
     */
    public synchronized void updateCandapterList() {

        updatingCandapters = true;

        // With all three buttons off, no connect or second refresh can start during the scan, and
        // pressUpdate has no effect until the refresh button is enabled again.
        applyButton.setEnabled(false);
        refreshButton1.setEnabled(false);
        refreshButton.setEnabled(false);

        if (canbusRadioButton.isSelected()) {

            totalCandapterCount = 0;

            // The selected text is kept so the same port can be reselected after the list is
            // rebuilt.
            String previousSelected;
            if (candapterComboBox.getSelectedItem() != null)
                previousSelected = candapterComboBox.getSelectedItem().toString();
            else
                previousSelected = null;

            candapterComboBox.removeAllItems();
            // A placeholder shown while the port query runs.
            candapterComboBox.addItem("Updating...");

            Vector<String> candapterPorts;

            // The port query can take time, which is why this normally runs inside a background
            // Task.
            candapterPorts = CandapterPort.getPorts();

            candapterComboBox.removeAllItems();
            Iterator<String> itr = candapterPorts.iterator();
            while (itr.hasNext()) {
                String name = itr.next();
                // The suffix is added for display; ApplyPressedTask strips it again by splitting
                // on the comma.
                String itemName = name + ", (CANdapter)";
                candapterComboBox.addItem(itemName);
                // Example: if "COM3, (CANdapter)" was selected and COM3 is found again, it becomes
                // selected again; if not, the combo keeps whichever item its model selected during
                // the re-adds.
                if (previousSelected != null && previousSelected.equals(itemName))
                    candapterComboBox.setSelectedItem(itemName);
                totalCandapterCount++;
            }

            // The "None Found" text can become a selected item, but Connect stays disabled in that
            // case unless the TCP box is filled.
            if (totalCandapterCount == 0)
                candapterComboBox.addItem("None Found");
        }
        else {
            totalSerialCount = 0;

            String previousSelected;
            if (serialComboBox.getSelectedItem() != null)
                previousSelected = serialComboBox.getSelectedItem().toString();
            else
                previousSelected = null;

            serialComboBox.removeAllItems();
            serialComboBox.addItem("Updating...");

            Vector<String> serialPorts;

            // The checkbox chooses between the full port list and the filtered one.
            if (showAllPortsCheckbox.isSelected())
                serialPorts = SerialAdapter.getAllPorts();
            else
                serialPorts = SerialAdapter.getPorts();

            serialComboBox.removeAllItems();
            Iterator<String> itr = serialPorts.iterator();
            while (itr.hasNext()) {
                String name = itr.next();
                serialComboBox.addItem(name);
                if (previousSelected != null && previousSelected.equals(name))
                    serialComboBox.setSelectedItem(name);
                totalSerialCount++;
            }

            if (totalSerialCount == 0)
                serialComboBox.addItem("None Found");
        }

        // Only the count of the active method decides whether Connect is enabled.
        int totalCount = 0;
        if (canbusRadioButton.isSelected())
            totalCount = totalCandapterCount;
        else
            totalCount = totalSerialCount;
        
        // With no ports, Connect depends on the TCP text alone: "abcde" (five characters) enables
        // it, while "abcd" or an empty box leaves it disabled.
        if (totalCount == 0) {
            if (tcpTextBox.getText() != null && tcpTextBox.getText().length() >= 5)
                applyButton.setEnabled(true);
            else
                applyButton.setEnabled(false);
        }
        else
            applyButton.setEnabled(true);

        // Only the active method's refresh button is turned back on; the other stays disabled, as
        // updateConnectionMethod left it.
        if (canbusRadioButton.isSelected())
            refreshButton1.setEnabled(true);
        else
            refreshButton.setEnabled(true);

        // Cleared last, so a timer tick skips for the whole rebuild.
        updatingCandapters = false;
    }


    /**
     * Replaces the spinner's model with SpinnerNumberModel(init, min, max, increment) and makes
     * the field show and parse hex through MyFormatterFactory. The current value is clamped to max
     * before the model swap, and init is clamped to max, so max 255 with init 300 builds the model
     * at 255.
     */
    void configureSpinner(javax.swing.JSpinner spinner, int max, int min, int init, int increment, int digits) {

        // The spinner's current value must be an Integer, or this cast throws ClassCastException.
        if (((Integer)spinner.getValue()) > max)
            spinner.setValue(new Integer(max));
        if (init > max)
            init = max;

        spinner.setModel(new javax.swing.SpinnerNumberModel(init, min, max, increment));
        ((javax.swing.JSpinner.NumberEditor)spinner.getEditor()).getTextField().setFormatterFactory(new MyFormatterFactory());
        
        // step the value away and back so the editor refreshes with the new formatter
        if (((SpinnerNumberModel)spinner.getModel()).getNextValue() != null) {
            spinner.setValue(((SpinnerNumberModel)spinner.getModel()).getNextValue());
            spinner.setValue(((SpinnerNumberModel)spinner.getModel()).getPreviousValue());
        }
        else if (((SpinnerNumberModel)spinner.getModel()).getPreviousValue() != null) {
            spinner.setValue(((SpinnerNumberModel)spinner.getModel()).getPreviousValue());
            spinner.setValue(((SpinnerNumberModel)spinner.getModel()).getNextValue());
        }
    }


    /** Main method used for debugging. */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // Built with no profile and no scanner handler; closing the window ends the JVM.
                ConnectDialog dialog = new ConnectDialog(new javax.swing.JFrame(), true, null, null);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Only the default formatter is overridden, so the display, edit and null states of the field
     * all fall back to HexFormatter.
     */
    private class MyFormatterFactory extends javax.swing.text.DefaultFormatterFactory {
        
        @Override
        public javax.swing.JFormattedTextField.AbstractFormatter getDefaultFormatter() {
            return new HexFormatter();
        }
    }

    
    /**
     * Reads and writes spinner values as base-16 text; a ParseException makes JFormattedTextField
     * treat the edit as invalid.
     */
    private class HexFormatter extends javax.swing.text.DefaultFormatter {
        
        @Override
         public Object stringToValue(String text) throws java.text.ParseException
         {
            int retval = 0;

            // The prefix test needs more than two characters and a lowercase x: "0x1F" and "1F"
            // both give 31, while "0x" alone or "0X1F" go to the plain hex parse and fail.
            if ((text.length() > 2) && (text.charAt(0) == '0') && (text.charAt(1) == 'x')) {
                try {
                  retval = Integer.valueOf(text.substring(2), 16);
                } catch (NumberFormatException nfe) {
                  throw new java.text.ParseException(text, 0);
                }
            }
            else {
                try {
                    retval = Integer.valueOf(text, 16);
                } catch (NumberFormatException nfe) {
                    throw new java.text.ParseException(text, 0);
                }
            }
            return new Integer(retval);
        }

        
        @Override
        public String valueToString(Object value) throws java.text.ParseException {
            // Example: 31 gives "0x1F"; a negative value gives its eight-digit two's-complement
            // hex, such as "0xFFFFFFFF" for -1.
            return "0x" + Integer.toHexString(((Integer)value).intValue()).toUpperCase();
        }
    }

    
    /** Returns whether the 'Cancel' button was pressed. */
    public boolean getCancelPressed() {
        return cancelPressed;
    }


    /** Sets whether or not the 'Cancel' button has been pressed. */
    public void setCancelPressed(boolean cancelPressed) {
        // Lets the caller clear the flag before showing the same dialog again.
        this.cancelPressed = cancelPressed;
    }

    /**
     * Set true by ApplyPressedTask at the start of every connect attempt and cleared only by the
     * constructor or setConnectPressed.
     */
    private boolean connectPressed = false;

    /** Set whether the 'Connect' button has been pressed. */
    public void setConnectPressed(boolean connectPressed) {
        this.connectPressed = connectPressed;
    }

    /** Returns whether the 'Connect' button has been pressed. */
    public boolean getConnectPressed() {
        return connectPressed;
    }


    /** Enable the 'Connect' button if true. */
    public void setConnectEnabled(boolean connectEnabled) {
        // Overrides whatever state the last list rebuild left the Connect button in.
        applyButton.setEnabled(connectEnabled);
    }


    /** Returns the currently selected index of the Baudrate combobox. */
    public int getSelectedIndex() {
        // The raw combo index, not the CAN baud code that ApplyPressedTask derives from it.
        return canBaudRateCombo.getSelectedIndex();
    }


    /** Returns if the ECU was connected successfully. */
    public boolean getConnectionStatus() {
        return connectionStatus;
    }


    /** Returns if there is currently a connection pending. */
    public boolean getConnectionPending() {
        // Set true at the start of ApplyPressedTask.doInBackground and cleared by success, cancel,
        // window close or a failed port open.
        return connectionPending;
    }


    /** Returns the model type reported by the ECU. */
    public int getBmsModelType() {
        // After a connect this is the type matched to the chosen ECU ID, or -1 if the chosen
        // option was not found in the list.
        return bmsModelType;
    }
    
    
    public int getCustomerVersion() {
        return customerVersion;
    }
    
    
    public int getRcVersion() {
        return rcVersion;
    }
    
    
    public String getProfileCrc() {
        return profileCrc;
    }
    
    /** Returns the 'nickname' of the ECU unit. */
    public String getBmsNickname() {
        return bmsNickname;
    }
    
    
    public String getBmsCode() {
        return bmsCode;
    }


    /**
     * Returns the array reference itself, which after a connect is the array supplied by the code
     * mode.
     */
    public String[] getRemoteCodes() {
        return remoteCodes;
    }


    /** Returns the remote serial numbers read while connecting. */
    public String[] getRemoteSerials() {
        return remoteSerials;
    }


    /** Returns the remote chip configurations polled while connecting. */
    public int[] getRemoteConfigs() {
        return remoteConfigs;
    }


    /**
     * Filled by the chip-count mode's listener from events whose source is 0.
     */
    public int getBmsChips() {
        return bmsChips;
    }


    /** Returns the serial number of the BMS unit. */
    public String getBmsSerial() {
        return bmsSerial;
    }


    /** Returns the device revision read from the unit. */
    public int getDeviceRevision() {
        // Set first by the listener from a decimal string, then overwritten by the mode's own
        // value when the revision mode succeeds.
        return deviceRevision;
    }


    /** Returns the ROM checksum read from the unit. */
    public int getRomChecksum() {
        return romChecksum;
    }


    /** Sets the 'Connection Pending' flag (and also enables the 'Connect' button). */
    public void setConnectionPending(boolean connectionPending) {
        // The Connect button is enabled whatever value is passed.
        this.connectionPending = connectionPending;
        applyButton.setEnabled(true);
    }


    /** Set the 'Connection Status'. */
    public void setConnectionStatus(boolean connectionStatus) {
        this.connectionStatus = connectionStatus;
    }


    /** Handles when the 'Connect' button has been pressed. */
    @Action
    public Task applyPressed() {
        applyButton.setEnabled(false);
        return new ApplyPressedTask(org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class));
    }


    /**
     * One connect attempt. The port is opened and attached to the scanner handler, all ECUs are
     * discovered, one is chosen and checked against the model table, and identity modes are then
     * queued in sequence. Its result is the connect mode's state, and succeeded turns that into
     * connectionStatus.
     */
    private class ApplyPressedTask extends org.jdesktop.application.Task<Object, Void> {

        ApplyPressedTask(org.jdesktop.application.Application app) {
            super(app);
            // The timer is stopped when the task is created on the event thread, so no periodic
            // rebuild changes the combos during the attempt.
            candapterTimer.stop();
        }

        /**
         * A null target makes this the discovery mode that pings every device.
         */
        ScannerConnectMode discoveryConnectMode = new ScannerConnectMode(null);
        ScannerConnectMode connectMode;

        @Override
        protected Object doInBackground() {
            try {
                Thread.sleep(100);
            } catch (Exception e) {}

            // Only these fields are reset per attempt; the nickname, profile CRC, versions,
            // checksum and bmsCodeInt keep any earlier values until a mode overwrites them.
            connectionStatus = false;
            connectionPending = true;
            connectPressed = true;
            invalidProduct = 0;
            // Fresh adapter objects for each attempt; cancelPressed and windowClosed close
            // whichever CandapterPort was created last.
            candapterPort = new CandapterPort();
            serialAdapter = new SerialAdapter();
            String portName = "";
            bmsCode = "";
            for (int i = 0; i < remoteCodes.length; i++)
                remoteCodes[i] = "";
            for (int i = 0; i < remoteSerials.length; i++)
                remoteSerials[i] = "";
            bmsChips = 0;
            int portType;

            // Any non-empty TCP text wins over the radio buttons and uses the serial path
            // (portType 0) with a "TCP:" prefix.
            if (tcpTextBox.getText() != null && !tcpTextBox.getText().equals("")) {
                portName = "TCP:" + tcpTextBox.getText();
                portType = 0;
            }
            else {
                if (canbusRadioButton.isSelected()) {
                    portName = (String)candapterComboBox.getSelectedItem();
                    portType = 1;
                }
                else {
                    portName = (String)serialComboBox.getSelectedItem();
                    portType = 0;
                }

                // Example: "COM3, (CANdapter)" becomes "COM3"; serial names without a comma pass
                // through unchanged.
                if(portName.contains(",")){
                    String[] parts = portName.split(",");
                    portName = parts[0];
                }
            }
                        
            // A false return or a link error hides the dialog and clears the pending flag;
            // execution still continues to the scanner setup below.
            if (portType == 0) {
                try {
                    if (!serialAdapter.openSerial(portName)) {
                        setVisible(false);
                        connectionPending = false;
                    }
                }
                catch (UnsatisfiedLinkError err) {
                    setVisible(false);
                    javax.swing.JOptionPane.showMessageDialog(null, "Missing or invalid library file 'rxtxSerial' for application. Please reinstall and try again.", "Missing DLL file.", javax.swing.JOptionPane.ERROR_MESSAGE);
                    connectionPending = false;
                }
                catch (NoClassDefFoundError noClassErr) {
                    setVisible(false);
                    javax.swing.JOptionPane.showMessageDialog(null, "Missing or invalid library file 'rxtxSerial' for application. Please reinstall and try again.", "Missing DLL file.", javax.swing.JOptionPane.ERROR_MESSAGE);
                    connectionPending = false;
                }
            }
            else {
                try {
                    if (!candapterPort.openCanbus(portName)) {
                        setVisible(false);
                        connectionPending = false;
                    }
                }
                catch (UnsatisfiedLinkError err) {
                    setVisible(false);
                    javax.swing.JOptionPane.showMessageDialog(null, "Missing or invalid library file 'rxtxSerial' for application. Please reinstall and try again.", "Missing DLL file.", javax.swing.JOptionPane.ERROR_MESSAGE);
                    connectionPending = false;
                }
                catch (NoClassDefFoundError noClassErr) {
                    setVisible(false);
                    javax.swing.JOptionPane.showMessageDialog(null, "Missing or invalid library file 'rxtxSerial' for application. Please reinstall and try again.", "Missing DLL file.", javax.swing.JOptionPane.ERROR_MESSAGE);
                    connectionPending = false;
                }
            }

            // map the combobox index (125k, 250k, 500k, 1M) to the CAN baud code
            int baud = 6;
            // Any index outside 0 to 3, such as -1 with no selection, keeps the default code 6.
            switch (canBaudRateCombo.getSelectedIndex()) {
                case 0:
                    baud = 4;
                    break;

                case 1:
                    baud = 5;
                    break;

                case 2:
                    baud = 6;
                    break;

                case 3:
                    baud = 7;
                    break;
            }

            // scannerHandler comes from the constructor, or from a later setScanner.
            if (portType == 0)
                scannerHandler.openSerial(serialAdapter);
            else
                scannerHandler.openCanbus(candapterPort, baud);
            // The handler's run loop processes the modes enqueued below on this separate thread,
            // while this task only polls their finished flags.
            scannerHandlerThread = new Thread(scannerHandler);
            scannerHandlerThread.start();

            // start by pinging all devices to try to detect whether secondary devices are present
            discoveryConnectMode.setUpdateTimer(250);
            scannerHandler.enqueueMode(discoveryConnectMode);

            // The loop polls every 50 ms with no timeout, so it ends only when the mode reports
            // that it has finished.
            while (!(discoveryConnectMode.isFinished())) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {}
            }

            int targetEcuId = 0;
            // bmsList and ecuTypeList are parallel: index i holds an ECU ID and that unit's model
            // type.
            ArrayList<Integer> bmsList = (ArrayList<Integer>)discoveryConnectMode.getReturnValue();
            ArrayList<Integer> ecuTypeList = discoveryConnectMode.getEcuTypeList();

            // a mode state of 2 means the mode failed
            if (discoveryConnectMode.getModeState() != 2 && bmsList != null && bmsList.size() > 0) {
                // With more than one responder, the user picks one; with exactly one, it is used
                // directly.
                if (bmsList.size() != 1) {
                    ArrayList<String> optionsArray = new ArrayList<>();
                    boolean found = false;
                    String selectedOption = "";

                    // The dialog is always on top, so it is hidden before the chooser appears.
                    setVisible(false);

                    // Example: IDs 1 and 0x1A are listed as "ECU ID: 0x001" and "ECU ID: 0x01A".
                    for (int i = 0; i < bmsList.size(); i++)
                        optionsArray.add(String.format("ECU ID: 0x%03X", bmsList.get(i)));

                    selectedOption = (String)javax.swing.JOptionPane.showInputDialog(null, 
                            "The utility has detected that there are multiple OrionBMS units responding.\n" +
                                    "Which BMS unit would you like to connect to?", 
                            "Multiple ECUs Detected", 
                            javax.swing.JOptionPane.QUESTION_MESSAGE, 
                            null, 
                            optionsArray.toArray(),
                            optionsArray.get(0));

                    // if the user pressed 'cancel', just leave here
                    if (selectedOption == null) {
                        // Returning 0 makes succeeded record a failed connection while
                        // cancelPressed tells the caller it was the user's choice.
                        candapterTimer.stop();

                        if (candapterPort != null)
                            candapterPort.closeCanbus();
                        
                        cancelPressed = true;
                        return 0;
                    }

                    // The chosen text is matched back to its index to pick the ID and model type
                    // from the parallel lists.
                    for (int i = 0; i < optionsArray.size(); i++) {
                        if (optionsArray.get(i).equals(selectedOption)) {
                            targetEcuId = bmsList.get(i);
                            bmsModelType = ecuTypeList.get(i);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        targetEcuId = -1;
                        // -1 matches no case in the product table below, so it passes that check.
                        bmsModelType = -1;
                    }
                }
                else {
                    targetEcuId = bmsList.get(0);
                    bmsModelType = ecuTypeList.get(0);
                }

                // check for invalid product and return immediately if it is
                switch (bmsUtilityType) {
                    // Utility type 0 accepts model 3 and rejects models 1, 2 and 4, each with a
                    // code equal to the model number; any other model keeps the reset value 0.
                    case 0:
                        switch (bmsModelType) {
                            case 1:
                                invalidProduct = 1;
                                break;

                            case 2:
                                invalidProduct = 2;
                                break;

                            case 3:
                                invalidProduct = 0;
                                break;

                            case 4:
                                invalidProduct = 4;
                                break;
                        }
                        break;

                    case 1:
                        // Utility type 1 accepts models 2 and 4 and rejects 1 and 3 with their own
                        // numbers. Utility types other than 0 and 1 skip this table.
                        switch (bmsModelType) {
                            case 1:
                                invalidProduct = 1;
                                break;

                            case 2:
                                invalidProduct = 0;
                                break;

                            case 3:
                                invalidProduct = 3;
                                break;

                            case 4:
                                invalidProduct = 0;
                                break;
                        }
                        break;
                }
                // A rejection returns 0 before any further mode runs, so succeeded reports no
                // connection and getInvalidProduct gives the reason.
                if (invalidProduct != 0)
                    return 0;

                // Unlike the discovery mode, this connect mode targets only the chosen ECU ID.
                connectMode = new ScannerConnectMode(targetEcuId);
                scannerHandler.getOBD2Handler().setDefaultEcuID(0x001);

                // connect to the selected device
                connectMode.setUpdateTimer(100);
                scannerHandler.enqueueMode(connectMode);

                while (!(connectMode.isFinished()))
                {
                    try {
                        Thread.sleep(50);
                    }
                    catch (Exception e) {}
                }

                // get the BMS code
                ScannerCodeMode codeMode = new ScannerCodeMode(null);
                // The listener runs when the mode fires an event, and only events whose source is
                // 0 update bmsCode.
                MyEventListener codeListener = new MyEventListener() {

                    public void myEventOccurred(MyEvent evt) {
                        if ((Integer)evt.getSource() == 0) {
                            bmsCode = (String)evt.getReturnObject();
                            System.out.println("DETECTED CODE: " + bmsCode);
                        }
                    }
                };
                codeMode.addMyEventListener(codeListener);
                codeMode.setUpdateTimer(250);

                // This step and every later one run only when the connect mode did not end in the
                // failed state 2.
                if (connectMode.getModeState() != 2) {
                    scannerHandler.enqueueMode(codeMode);
                    while (!(codeMode.isFinished()))
                    {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {}
                    }

                    if (codeMode.getModeState() != 2) {
                        // Each hex pair becomes a two-digit decimal: "030601" gives 3, 6, 1, which
                        // becomes "030601" and then 30601, while "0A0B0C" gives "101112" and then
                        // 101112.
                        String bmsCodeTmp = String.format("%02d%02d%02d", Integer.parseInt(bmsCode.substring(0,2), 16),
                                Integer.parseInt(bmsCode.substring(2,4), 16),
                                Integer.parseInt(bmsCode.substring(4,6), 16));
                        bmsCodeInt = Integer.parseInt(bmsCodeTmp);
                        remoteCodes = codeMode.getRemoteCodeNums();
                        System.out.println("CODE: " + bmsCodeInt);

                        // Model 2 needs a code of at least 30000; for example, 20601 is rejected
                        // with invalidProduct 2 and the attempt ends here.
                        if (bmsModelType == 2) {
                            if (bmsCodeInt < 30000) {
                                invalidProduct = 2;
                                return 0;
                            }
                        }
                    }
                }
                
                // get the device revision
                ScannerDeviceRevisionMode deviceRevisionMode = new ScannerDeviceRevisionMode(null);
                MyEventListener revisionListener = new MyEventListener() {

                    public void myEventOccurred(MyEvent evt) {
                        if ((Integer)evt.getSource() == 0) {
                            // The listener expects a decimal string; the value is replaced below
                            // if the mode succeeds.
                            deviceRevision = Integer.parseInt((String)evt.getReturnObject());
                        }
                    }
                };
                deviceRevisionMode.addMyEventListener(revisionListener);
                deviceRevisionMode.setUpdateTimer(250);

                if (connectMode.getModeState() != 2) {
                    scannerHandler.enqueueMode(deviceRevisionMode);
                    while (!(deviceRevisionMode.isFinished()))
                    {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {}
                    }

                    if (deviceRevisionMode.getModeState() != 2) {
                        deviceRevision = deviceRevisionMode.getDeviceRevision();
                        System.out.println("DEVICE REVISION: " + deviceRevision);
                    }
                }

                // get the UI nickname
                if (bmsCodeInt >= 30601) {
                    ScannerNicknameMode nicknameMode = new ScannerNicknameMode(null);
                    MyEventListener nicknameListener = new MyEventListener() {

                        public void myEventOccurred(MyEvent evt) {
                            if ((Integer)evt.getSource() == 0) {
                                bmsNickname = (String)evt.getReturnObject();
                                System.out.println("NICKNAME: " + bmsNickname);
                            }
                        }
                    };
                    nicknameMode.addMyEventListener(nicknameListener);
                    nicknameMode.setUpdateTimer(500);

                    if (connectMode.getModeState() != 2) {
                        scannerHandler.enqueueMode(nicknameMode);
                        while (!(nicknameMode.isFinished()))
                        {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {}
                        }
                    }
                }

                ScannerChipNumMode chipsMode = new ScannerChipNumMode(null);
                // Asks the chip mode to also poll remote configurations, which are read from it
                // after the wait.
                chipsMode.setPollRemoteConfigs(true);
                MyEventListener chipsListener = new MyEventListener() {

                    public void myEventOccurred(MyEvent evt) {
                        if ((Integer)evt.getSource() == 0) {
                            bmsChips = (Integer)evt.getReturnObject();
                            System.out.println("DETECTED Chips: " + bmsChips);
                        }
                    }
                };
                chipsMode.addMyEventListener(chipsListener);
                chipsMode.setUpdateTimer(500);
                
                if (connectMode.getModeState() != 2) {
                    scannerHandler.enqueueMode(chipsMode);
                    while (!(chipsMode.isFinished()))
                    {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {}
                    }
                }
                // Read whether or not chipsMode was enqueued.
                remoteConfigs = chipsMode.getRemoteConfigs();
                
                // get the serial number, if we can
                ScannerSerialMode serialMode = new ScannerSerialMode(null);
                MyEventListener serialListener = new MyEventListener() {

                    public void myEventOccurred(MyEvent evt) {
                        if ((Integer)evt.getSource() == 0) {
                            bmsSerial = (String)evt.getReturnObject();
                            System.out.println("SERIAL NUMBER: " + bmsSerial);
                        }
                    }
                };
                serialMode.addMyEventListener(serialListener);
                serialMode.setUpdateTimer(500);
                
                if (connectMode.getModeState() != 2) {
                    scannerHandler.enqueueMode(serialMode);
                    while (!(serialMode.isFinished()))
                    {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {}
                    }
                }

                // This checks the serial mode's own state, not the connect state, before taking
                // its remote serials.
                if (serialMode.getModeState() != 2) {
                    remoteSerials = serialMode.getRemoteSerials();
                    System.out.println("REM SERIALS: " + remoteSerials);
                }

                // get the current profile CRC sum and customer version
                ScannerProfileCRCMode profileCRCMode = new ScannerProfileCRCMode(null);
                MyEventListener profileListener = new MyEventListener() {

                    public void myEventOccurred(MyEvent evt) {
                        if ((Integer)evt.getSource() == 0) {
                            profileCrc = (String)evt.getReturnObject();
                            System.out.println("Profile CRC: " + profileCrc);
                        }
                    }
                };
                profileCRCMode.addMyEventListener(profileListener);
                profileCRCMode.setUpdateTimer(500);
                
                if (connectMode.getModeState() != 2) {
                    scannerHandler.enqueueMode(profileCRCMode);
                    while (!(profileCRCMode.isFinished()))
                    {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {}
                    }

                    // The versions and checksum are copied only when the CRC mode succeeded, while
                    // profileCrc itself comes from the listener.
                    if (profileCRCMode.getModeState() != 2) {
                        customerVersion = profileCRCMode.getCustomerVersion();
                        rcVersion = profileCRCMode.getRcVersion();
                        romChecksum = profileCRCMode.getRomChecksum();
                    }
                }
            }
            else {
                // cause the connect scanner mode to fail if none found
                connectMode = new ScannerConnectMode(null);
            }

            // The connect mode's final state becomes the task result; succeeded treats 1 as
            // connected.
            return connectMode.getModeState();
        }

        @Override
        protected void succeeded(Object result) {

            setVisible(false);
            if ((Integer)result == 1)
                connectionStatus = true;
            else
                connectionStatus = false;
            connectionPending = false;
        }
    }

    /**
     * Both are replaced on every connect attempt.
     */
    private SerialAdapter serialAdapter = null;
    private CandapterPort candapterPort = null;

    
    @Action
    public void cancelPressed() {
        setVisible(false);

        candapterTimer.stop();

        if (candapterPort != null)
            candapterPort.closeCanbus();

        connectionPending = false;
        cancelPressed = true;
    }


    @Action
    public Task refreshPressed() {
        return new RefreshPressedTask(org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class));
    }


    private class RefreshPressedTask extends org.jdesktop.application.Task<Object, Void> {

        RefreshPressedTask(org.jdesktop.application.Application app) {
            super(app);
        }

        @Override
        protected Object doInBackground() {
            // Runs off the event thread; the synchronized method keeps it from overlapping a
            // rebuild started from the checkbox.
            updateCandapterList();

            return null;
        }

        @Override
        protected void succeeded(Object result) {
        }
    }
}
