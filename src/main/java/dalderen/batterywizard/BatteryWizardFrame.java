/*
 * Runs a four-page card wizard that builds a BmsProfile from a battery type, a parallel cell
 * count, a current sensor, and relay, thermistor, fan, CAN baud and third-party device choices.
 * The constructor fills the controls from the profile it is given. Next and Back move between the
 * cards and keep Next disabled on the type page until a type is chosen. Finish calls
 * generateProfile and then disposes the frame. generateProfile merges the chosen type's XML
 * resource into the working profile, scales the current limits, derives the derate tables and
 * writes the control states back as bit flags. The single batteryProfile field is read or replaced
 * by the device tree listener, the population dialog task and generateProfile, and callers read
 * the result through getBatteryProfile and getCancelPressed.
 */
package dalderen.batterywizard;

import TreeCheckbox.CheckTreeManager;
import TreeCheckbox.TreeEvent;
import TreeCheckbox.TreeEventListener;

import dalderen.DaldeRen;
import dalderen.BmsProfile;
import dalderen.DefaultProfile;
import dalderen.PopulationDialog;
import dalderen.ThirdPartyDeviceManager;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.help.CSH;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Action;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import scanner.ScannerHandler;

public class BatteryWizardFrame extends javax.swing.JFrame {

    /**
     * Working profile. The constructor reads it to fill the controls. The device tree listener
     * replaces it with whatever the device manager returns, and generateProfile replaces it with a
     * DefaultProfile and then with the decoded merge result. getBatteryProfile returns whichever
     * object it holds at that moment.
     */
    private BmsProfile batteryProfile;
    /**
     * Created together with the frame. The constructor loads its device list before the tree is
     * rebuilt. After that it enables or removes devices on the working profile each time a tree
     * node is checked or unchecked.
     */
    private ThirdPartyDeviceManager thirdPartyDeviceManager = new ThirdPartyDeviceManager();
    /**
     * Adds check boxes to thirdPartyTree. It is created in initComponents and passed to
     * refreshEnabledDevices so that the check marks can be redrawn from the profile after every
     * change.
     */
    private CheckTreeManager checkTreeManager;
    /**
     * Null unless setScannerHandler is called. nextButtonPressed uses it only to build the CAN
     * connection label, and it is passed to the population dialog when that dialog is created.
     */
    private ScannerHandler scannerHandler;
    /**
     * Zero until setBmsModelChips is called. PopulationButtonPressedTask turns it into the
     * dialog's maximum cell count and falls back to 180 when it is not positive.
     */
    private int bmsModelChips = 0;
    private ActionListener helpsetListener;
    /**
     * Stays true until generateProfile runs to its last statement. Cancel, closing the window, or
     * any early return in generateProfile all leave it true.
     */
    private boolean cancelPressed = true;    
    
    private BatteryWizardFrame selfPtr = this;
    /**
     * Passed to the population dialog only when that dialog is first created. To reach the dialog,
     * it must therefore be set before the first press of the configure cells button.
     */
    private JButton connectButton;
    
    /**
     * Only shown in the connection label that nextButtonPressed builds. Nothing else in this class
     * reads it.
     */
    private int canInterface = 0;
    public void setCanInterface(int targetCanInterface){
        canInterface = targetCanInterface;
    }
    
    public void setConnectButton(JButton targetConnectButton){
        connectButton = targetConnectButton;
    }    
    
    /**
     * Gives the help button its JavaHelp context ID and adds the listener to it. Each call adds
     * one more listener, so calling this twice makes a single press notify the listener twice.
     */
    public void setHelpsetListener(ActionListener helpsetListener) {
        this.helpsetListener = helpsetListener;            
        CSH.setHelpIDString(helpButton, "screen_profile_wizard");            
        helpButton.addActionListener(helpsetListener);
    }   
    
    private boolean branded = false;
    /**
     * True only while updateComponentsFromProfile runs. The three activate-box handlers leave the
     * selection of the enforce boxes alone while it is set, so a load keeps the enforce bits read
     * from the profile.
     */
    private boolean loadingComponents = false;
    
    /** Creates new form BatteryWizardFrame */
    public BatteryWizardFrame(BmsProfile targetProfile, BatteryTypeManager batteryTypeManager,
                              boolean branded) {
        // Must run first, because every later step reads or writes controls that it creates. It
        // also registers the device tree listener and binds the buttons to the @Action methods.
        initComponents();

        batteryProfile = targetProfile;
        this.batteryTypeManager = batteryTypeManager;
        this.branded = branded;
        
        
        //hide the side panel label if branded
        if(branded){
            jLabel7.setVisible(false);
        }
        
        // The list has to be stored before updateBatteryTypeCombo runs, because that method walks
        // this list to rebuild the combo.
        batteryTypeList = batteryTypeManager.getBatteryTypeList();
        
        updateBatteryTypeCombo();                
        
        // Devices are loaded before the tree model is rebuilt and expanded. refreshEnabledDevices
        // runs only after the profile has been loaded into the controls, so the check marks start
        // out matching the devices the profile already has.
        thirdPartyDeviceManager.loadThirdPartyDevices();
        thirdPartyDeviceManager.refreshThirdPartyTree(thirdPartyTree);

        expandAll(thirdPartyTree);

        updateComponentsFromProfile();
        thirdPartyDeviceManager.refreshEnabledDevices(batteryProfile, thirdPartyTree, checkTreeManager);
        // When the application's utility type is 1, these controls are hidden but keep the state
        // loaded from the profile. generateProfile still reads them, so thermistor bits 4 to 8,
        // the fan bit, the J1772 setting and the second bus baud are written back as they were
        // loaded.
        if(DaldeRen.getApplication().getBmsUtilityType() == 1){
            activateJ1772Checkbox.setVisible(false);
            thermActive4.setVisible(false);
            thermActive5.setVisible(false);
            thermActive6.setVisible(false);
            thermActive7.setVisible(false);
            thermActive8.setVisible(false);
            activateFanCheckbox.setVisible(false);
            can2BaudCombo.setVisible(false);
            jLabel10.setVisible(false);
            canInterfaceBaudLabel.setVisible(false);
        }
        
        // The wizard opens on the first card, which has no previous page, so Back starts disabled.
        backButton.setEnabled(false);
        cancelPressed = true;
    }
    
    /**
     * Rebuilds the combo with the placeholder at index 0 and each type name after it in list
     * order, then selects the entry whose id matches the profile's battery type id. Example: types
     * A (id 3) and B (id 7) with a profile id of 7 give the items placeholder, A, B, and select
     * index 2. When no id matches, foundIndex stays 0 and the placeholder is selected. When
     * several ids match, the last one wins.
     */
    public void updateBatteryTypeCombo(){
        boolean found = false;
        Iterator itr;
        batteryTypeCombo.removeAllItems();
        batteryTypeCombo.addItem("Select A Battery Type");
        int indexCount = 1;
        int foundIndex = 0;
        BatteryTypeManager.BatteryType batteryType;
        for ( itr = batteryTypeList.iterator(); itr.hasNext(); ) {
            batteryType = (BatteryTypeManager.BatteryType) itr.next();
            if(batteryType.getId() == batteryProfile.getBatteryTypeId()){
                foundIndex = indexCount;
            }
            batteryTypeCombo.addItem(batteryType.getName());
            indexCount++;
            found = true;
        }
        
        try{
            // With an empty list, found stays false and nothing is selected explicitly. The
            // placeholder keeps the selection it got when it was added to the empty combo. Every
            // selection change here can also fire batteryTypeComboActionPerformed.
            if(found){
                batteryTypeCombo.setSelectedIndex(foundIndex);
            }
        }catch(Exception err){
            err.printStackTrace();
        }          
    }
    
    /**
     * Copies the profile's bit flags and settings into the controls, the reverse of the flag
     * writing at the end of generateProfile. Relay bits 1, 2 and 4 check the three activate boxes
     * and enable their enforce boxes. Bits 16, 32 and 64 check the enforce boxes. Example: a value
     * of 35 (1+2+32) activates safety without enforcing it, activates and enforces charge enable,
     * and leaves discharge off.
     */
    public void updateComponentsFromProfile(){
        boolean found = false;
        int value = 0;
        
        loadingComponents = true;
        
        value = batteryProfile.getRelaysPopulated();
        if((value & (1)) > 0){
            activateChargerSafetyCheckbox.setSelected(true);
            safetyEnableEnforceRelayCheckbox.setEnabled(true);
        }else{
            activateChargerSafetyCheckbox.setSelected(false);
            safetyEnableEnforceRelayCheckbox.setEnabled(false);
        }
        
        if((value & (2)) > 0){
            activateChargeEnableCheckbox.setSelected(true);
            chargeEnableEnforceRelayCheckbox.setEnabled(true);
        }else{
            activateChargeEnableCheckbox.setSelected(false);
            chargeEnableEnforceRelayCheckbox.setEnabled(false);
        }
        
        if((value & (4)) > 0){
            activateDischargeEnableCheckbox.setSelected(true);
            dischargeEnableEnforceRelayCheckbox.setEnabled(true);
        }else{
            activateDischargeEnableCheckbox.setSelected(false);
            dischargeEnableEnforceRelayCheckbox.setEnabled(false);
        }
        
        // The J1772 box is only ever checked here and never cleared. A profile without both MPI
        // types at 4 leaves the box in its previous state.
        if(batteryProfile.getMpi1Type() == 4 && batteryProfile.getMpi2Type() == 4){
            activateJ1772Checkbox.setSelected(true);
        }
        
        if((value & (16)) > 0){
            safetyEnableEnforceRelayCheckbox.setSelected(true);
        }else{
            safetyEnableEnforceRelayCheckbox.setSelected(false);
        }
        
        if((value & (32)) > 0){
            chargeEnableEnforceRelayCheckbox.setSelected(true);
        }else{
            chargeEnableEnforceRelayCheckbox.setSelected(false);
        }
        
        if((value & (64)) > 0){
            dischargeEnableEnforceRelayCheckbox.setSelected(true);
        }else{
            dischargeEnableEnforceRelayCheckbox.setSelected(false);
        }
        
        // Thermistor bit 2^(n-1) checks thermActive n. Example: a value of 19 (1+2+16) checks
        // boxes 1, 2 and 5 and clears the rest.
        value = batteryProfile.getPopulatedThermistors();
        
        if((value & (1)) > 0){
            thermActive1.setSelected(true);
        }else{
            thermActive1.setSelected(false);
        }
        if((value & (2)) > 0){
            thermActive2.setSelected(true);
        }else{
            thermActive2.setSelected(false);
        }
        if((value & (4)) > 0){
            thermActive3.setSelected(true);
        }else{
            thermActive3.setSelected(false);
        }    
        if((value & (8)) > 0){
            thermActive4.setSelected(true);
        }else{
            thermActive4.setSelected(false);
        }
        if((value & (16)) > 0){
            thermActive5.setSelected(true);
        }else{
            thermActive5.setSelected(false);
        }
        if((value & (32)) > 0){
            thermActive6.setSelected(true);
        }else{
            thermActive6.setSelected(false);
        }
        if((value & (64)) > 0){
            thermActive7.setSelected(true);
        }else{
            thermActive7.setSelected(false);
        }
        if((value & (128)) > 0){
            thermActive8.setSelected(true);
        }else{
            thermActive8.setSelected(false);
        }     
        
        // Only fan flag 0 is read here. generateProfile writes the fan flags back as that one bit
        // alone.
        if(batteryProfile.getFanFlag(0) == true){
           activateFanCheckbox.setSelected(true); 
        }else{
           activateFanCheckbox.setSelected(false);  
        }
        
        // Shows the cell count stored in the profile. The same label is also passed to the
        // population dialog through setUpdateLabel.
        seriesLabel.setText("Loaded Cells: " + batteryProfile.getTotalCells());
        
        
        // The first bus stores its combo index directly. The second bus stores its index plus one,
        // so a stored 3 selects index 2, "500 kBit/sec". An out-of-range value makes
        // setSelectedIndex throw IllegalArgumentException, and the empty catch swallows it.
        // Because both calls share one try, a bad second-bus value also skips setting the first
        // bus.
        try{
            can2BaudCombo.setSelectedIndex(batteryProfile.getCanbus2Frequency() - 1);
            can1BaudCombo.setSelectedIndex(batteryProfile.getCanbusFrequency());
        }catch(Exception err){}

        // The stored sensor index is used directly as a position in the sensor name list that
        // initComponents loads from BmsProfile. It must lie within that list, because this call is
        // outside any try.
        currentSensorCombo.setSelectedIndex(batteryProfile.getCurrentSensorSelected());
        
        loadingComponents = false;
    }     
    
    /**
     * Starts the recursive expansion at the model root. The tree is expanded once in
     * initComponents and again in the constructor after the devices are loaded.
     */
    public void expandAll(JTree tree) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        expandAll(tree, new TreePath(root));
    }

   /**
    * Works depth first: every child subtree is expanded before its parent path. JTree.expandPath
    * does nothing for a leaf, so in effect only nodes that have children open.
    */
   private void expandAll(JTree tree, TreePath parent) {        
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration e=node.children(); e.hasMoreElements(); ) {
                javax.swing.tree.TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(tree, path);
            }
       }
        tree.expandPath(parent);
   }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jSeparator1 = new javax.swing.JSeparator();
        helpButton = new javax.swing.JButton();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        wizardPanelBack = new javax.swing.JPanel();
        wizardPanel0 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        defaultCheckbox = new javax.swing.JCheckBox();
        wizardPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        batteryTypeCombo = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        currentSensorCombo = new javax.swing.JComboBox();
        jPanel5 = new javax.swing.JPanel();
        parallelCellSpinner = new javax.swing.JSpinner();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        configureCellsButton = new javax.swing.JButton();
        seriesLabel = new javax.swing.JLabel();
        wizardPanel2 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        thermActive1 = new javax.swing.JCheckBox();
        thermActive2 = new javax.swing.JCheckBox();
        thermActive3 = new javax.swing.JCheckBox();
        thermActive4 = new javax.swing.JCheckBox();
        activateFanCheckbox = new javax.swing.JCheckBox();
        thermActive8 = new javax.swing.JCheckBox();
        thermActive7 = new javax.swing.JCheckBox();
        thermActive6 = new javax.swing.JCheckBox();
        thermActive5 = new javax.swing.JCheckBox();
        jPanel8 = new javax.swing.JPanel();
        activateChargerSafetyCheckbox = new javax.swing.JCheckBox();
        activateChargeEnableCheckbox = new javax.swing.JCheckBox();
        activateDischargeEnableCheckbox = new javax.swing.JCheckBox();
        chargeEnableEnforceRelayCheckbox = new javax.swing.JCheckBox();
        dischargeEnableEnforceRelayCheckbox = new javax.swing.JCheckBox();
        safetyEnableEnforceRelayCheckbox = new javax.swing.JCheckBox();
        activateJ1772Checkbox = new javax.swing.JCheckBox();
        wizardPanel3 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        can1BaudCombo = new javax.swing.JComboBox();
        jLabel11 = new javax.swing.JLabel();
        can2BaudCombo = new javax.swing.JComboBox();
        canInterfaceBaudLabel = new javax.swing.JLabel();
        jScrollPane10 = new javax.swing.JScrollPane();
        thirdPartyTree = new javax.swing.JTree();
        jLabel12 = new javax.swing.JLabel();

        // Closing the window disposes the frame instead of ending the program. The frame's fields,
        // including the working profile, can still be read after it closes.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImages(null);
        setMinimumSize(new java.awt.Dimension(522, 450));
        setName("Form"); // NOI18N
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jSeparator1.setName("jSeparator1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.ipadx = 486;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(jSeparator1, gridBagConstraints);

        // Texts, icons, colors and fonts come from this class's resource map, under keys built
        // from each component's name. Renaming a component therefore also means renaming its
        // resource keys.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getResourceMap(BatteryWizardFrame.class);
        helpButton.setText(resourceMap.getString("helpButton.text")); // NOI18N
        helpButton.setName("helpButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(6, 47, 0, 0);
        getContentPane().add(helpButton, gridBagConstraints);

        // Binds buttons to this frame's @Action methods by method name. backButtonPressed,
        // nextButtonPressed, cancelButtonPressed and populationButtonPressed must keep the exact
        // names used here.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getActionMap(BatteryWizardFrame.class, this);
        backButton.setAction(actionMap.get("backButtonPressed")); // NOI18N
        backButton.setText(resourceMap.getString("backButton.text")); // NOI18N
        backButton.setName("backButton"); // NOI18N
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(6, 18, 0, 0);
        getContentPane().add(backButton, gridBagConstraints);

        nextButton.setAction(actionMap.get("nextButtonPressed")); // NOI18N
        nextButton.setText(resourceMap.getString("nextButton.text")); // NOI18N
        nextButton.setName("nextButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 0);
        getContentPane().add(nextButton, gridBagConstraints);

        // Bound to cancelButtonPressed. It disposes the frame without generating a profile, so
        // getCancelPressed reports true afterwards.
        jButton4.setAction(actionMap.get("cancelButtonPressed")); // NOI18N
        jButton4.setText(resourceMap.getString("jButton4.text")); // NOI18N
        jButton4.setName("jButton4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(6, 18, 0, 0);
        getContentPane().add(jButton4, gridBagConstraints);

        jPanel1.setBackground(resourceMap.getColor("jPanel1.background")); // NOI18N
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("jPanel1.border.lineColor"))); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.GridBagLayout());

        // Side panel label. The constructor hides it when the frame is built as branded.
        jLabel7.setIcon(resourceMap.getIcon("jLabel7.icon")); // NOI18N
        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 12, 0);
        jPanel1.add(jLabel7, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(11, 13, 0, 5);
        getContentPane().add(jPanel1, gridBagConstraints);

        // Holds the four pages in a CardLayout. nextButtonPressed and backButtonPressed step
        // through the pages in the order they are added below: wizardPanel0, 1, 2 and then 3.
        wizardPanelBack.setBackground(resourceMap.getColor("wizardPanelBack.background")); // NOI18N
        wizardPanelBack.setMinimumSize(new java.awt.Dimension(400, 325));
        wizardPanelBack.setName("wizardPanelBack"); // NOI18N
        wizardPanelBack.setPreferredSize(new java.awt.Dimension(400, 325));
        wizardPanelBack.setLayout(new java.awt.CardLayout());

        wizardPanel0.setMinimumSize(new java.awt.Dimension(300, 420));
        wizardPanel0.setName("wizardPanel0"); // NOI18N
        wizardPanel0.setPreferredSize(new java.awt.Dimension(300, 420));
        wizardPanel0.setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setBorder(null);
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setFont(resourceMap.getFont("jTextArea1.font")); // NOI18N
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setText(resourceMap.getString("jTextArea1.text")); // NOI18N
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBorder(null);
        jTextArea1.setMargin(new java.awt.Insets(0, 2, 2, 2));
        jTextArea1.setName("jTextArea1"); // NOI18N
        jScrollPane1.setViewportView(jTextArea1);
        // The read-only, wrapping text area takes the panel background so it reads like part of
        // the page. Putting the caret at 0 makes the scroll pane open at the top of the text.
        Color color = UIManager.getColor("Panel.background");
        jTextArea1.setBackground(color);
        jTextArea1.setCaretPosition(0);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 300;
        gridBagConstraints.ipady = 200;
        wizardPanel0.add(jScrollPane1, gridBagConstraints);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 0);
        wizardPanel0.add(jLabel1, gridBagConstraints);

        jSeparator2.setName("jSeparator2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 12, 0);
        wizardPanel0.add(jSeparator2, gridBagConstraints);

        // When checked, generateProfile starts from DefaultProfile(1) instead of the profile the
        // frame was given. Only the cell population table and cell count are carried over from the
        // original profile.
        defaultCheckbox.setText(resourceMap.getString("defaultCheckbox.text")); // NOI18N
        defaultCheckbox.setName("defaultCheckbox"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(25, 0, 0, 0);
        wizardPanel0.add(defaultCheckbox, gridBagConstraints);

        // Navigation relies on the component names wizardPanel0 to wizardPanel3, which
        // getCurrentCard callers compare, and not on these card names.
        wizardPanelBack.add(wizardPanel0, "card2");

        wizardPanel1.setName("wizardPanel1"); // NOI18N
        wizardPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel4.border.title"))); // NOI18N
        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new java.awt.GridBagLayout());

        batteryTypeCombo.setMaximumRowCount(25);
        // The placeholder model is replaced by updateBatteryTypeCombo, which keeps the placeholder
        // at index 0. Both generateProfile and the Next gating treat index 0 as "no type
        // selected".
        batteryTypeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Select A Battery Type" }));
        batteryTypeCombo.setName("batteryTypeCombo"); // NOI18N
        batteryTypeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                batteryTypeComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
        jPanel4.add(batteryTypeCombo, gridBagConstraints);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        jPanel4.add(jLabel2, gridBagConstraints);

        jLabel8.setText(resourceMap.getString("jLabel8.text")); // NOI18N
        jLabel8.setName("jLabel8"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        jPanel4.add(jLabel8, gridBagConstraints);

        currentSensorCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        currentSensorCombo.setName("currentSensorCombo"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 5, 0);
        jPanel4.add(currentSensorCombo, gridBagConstraints);
        // Replaces the placeholder items with the sensor names from BmsProfile. Combo indices
        // therefore match the sensor index the profile stores and receives back through
        // setSelectedCurrentSensor.
        currentSensorCombo.setModel(new javax.swing.DefaultComboBoxModel(dalderen.BmsProfile.getCurrentSensorNames()));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(11, 6, 0, 10);
        wizardPanel1.add(jPanel4, gridBagConstraints);

        jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel5.border.title"))); // NOI18N
        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setPreferredSize(new java.awt.Dimension(300, 420));
        jPanel5.setLayout(new java.awt.GridBagLayout());

        // Minimum 1, maximum 255, step 1. generateProfile multiplies current limits by this value
        // and divides resistances by it, so the lower bound keeps the divisor non-zero for values
        // the spinner accepts.
        parallelCellSpinner.setModel(new javax.swing.SpinnerNumberModel(1, 1, 255, 1));
        parallelCellSpinner.setName("parallelCellSpinner"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 70;
        gridBagConstraints.insets = new java.awt.Insets(10, 4, 0, 0);
        jPanel5.add(parallelCellSpinner, gridBagConstraints);

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        jPanel5.add(jLabel3, gridBagConstraints);

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        jPanel5.add(jLabel4, gridBagConstraints);

        jLabel5.setIcon(resourceMap.getIcon("jLabel5.icon")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
        jPanel5.add(jLabel5, gridBagConstraints);

        jLabel6.setIcon(resourceMap.getIcon("jLabel6.icon")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        jPanel5.add(jLabel6, gridBagConstraints);

        // Runs populationButtonPressed, which opens the population dialog on the working profile.
        // That dialog is also given seriesLabel.
        configureCellsButton.setAction(actionMap.get("populationButtonPressed")); // NOI18N
        configureCellsButton.setText(resourceMap.getString("configureCellsButton.text")); // NOI18N
        configureCellsButton.setName("configureCellsButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 4, 0, 0);
        jPanel5.add(configureCellsButton, gridBagConstraints);

        seriesLabel.setText(resourceMap.getString("seriesLabel.text")); // NOI18N
        seriesLabel.setName("seriesLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        jPanel5.add(seriesLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 10);
        wizardPanel1.add(jPanel5, gridBagConstraints);

        wizardPanelBack.add(wizardPanel1, "card3");

        wizardPanel2.setName("wizardPanel2"); // NOI18N
        wizardPanel2.setLayout(new java.awt.GridBagLayout());

        jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel7.border.title"))); // NOI18N
        jPanel7.setMinimumSize(new java.awt.Dimension(400, 79));
        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setLayout(new java.awt.GridBagLayout());

        jLabel9.setText(resourceMap.getString("jLabel9.text")); // NOI18N
        jLabel9.setName("jLabel9"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        jPanel7.add(jLabel9, gridBagConstraints);

        // Thermistor boxes 1 to 4 fill columns 1 to 4 of row 0, and boxes 5 to 8 fill row 1 in the
        // same columns. The box number n matches bit 2^(n-1) of the populated-thermistor value.
        thermActive1.setText(resourceMap.getString("thermActive1.text")); // NOI18N
        thermActive1.setName("thermActive1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jPanel7.add(thermActive1, gridBagConstraints);

        thermActive2.setText(resourceMap.getString("thermActive2.text")); // NOI18N
        thermActive2.setName("thermActive2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 0);
        jPanel7.add(thermActive2, gridBagConstraints);

        thermActive3.setText(resourceMap.getString("thermActive3.text")); // NOI18N
        thermActive3.setName("thermActive3"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 0);
        jPanel7.add(thermActive3, gridBagConstraints);

        thermActive4.setText(resourceMap.getString("thermActive4.text")); // NOI18N
        thermActive4.setName("thermActive4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 0);
        jPanel7.add(thermActive4, gridBagConstraints);

        activateFanCheckbox.setText(resourceMap.getString("activateFanCheckbox.text")); // NOI18N
        activateFanCheckbox.setName("activateFanCheckbox"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel7.add(activateFanCheckbox, gridBagConstraints);

        thermActive8.setText(resourceMap.getString("thermActive8.text")); // NOI18N
        thermActive8.setName("thermActive8"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 0);
        jPanel7.add(thermActive8, gridBagConstraints);

        thermActive7.setText(resourceMap.getString("thermActive7.text")); // NOI18N
        thermActive7.setName("thermActive7"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 0);
        jPanel7.add(thermActive7, gridBagConstraints);

        thermActive6.setText(resourceMap.getString("thermActive6.text")); // NOI18N
        thermActive6.setName("thermActive6"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 0);
        jPanel7.add(thermActive6, gridBagConstraints);

        thermActive5.setText(resourceMap.getString("thermActive5.text")); // NOI18N
        thermActive5.setName("thermActive5"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jPanel7.add(thermActive5, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 14;
        gridBagConstraints.ipady = 14;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(11, 6, 0, 10);
        wizardPanel2.add(jPanel7, gridBagConstraints);

        jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel8.border.title"))); // NOI18N
        jPanel8.setName("jPanel8"); // NOI18N
        jPanel8.setPreferredSize(new java.awt.Dimension(300, 420));
        jPanel8.setLayout(new java.awt.GridBagLayout());

        // Each of the three activate boxes drives its enforce box through an action handler. The
        // enforce boxes are created disabled and become enabled only when their activate box is
        // checked, either by the user or during the load from the profile.
        activateChargerSafetyCheckbox.setText(resourceMap.getString("activateChargerSafetyCheckbox.text")); // NOI18N
        activateChargerSafetyCheckbox.setName("activateChargerSafetyCheckbox"); // NOI18N
        activateChargerSafetyCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activateChargerSafetyCheckboxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanel8.add(activateChargerSafetyCheckbox, gridBagConstraints);

        activateChargeEnableCheckbox.setText(resourceMap.getString("activateChargeEnableCheckbox.text")); // NOI18N
        activateChargeEnableCheckbox.setName("activateChargeEnableCheckbox"); // NOI18N
        activateChargeEnableCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activateChargeEnableCheckboxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 90;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel8.add(activateChargeEnableCheckbox, gridBagConstraints);

        activateDischargeEnableCheckbox.setText(resourceMap.getString("activateDischargeEnableCheckbox.text")); // NOI18N
        activateDischargeEnableCheckbox.setName("activateDischargeEnableCheckbox"); // NOI18N
        activateDischargeEnableCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activateDischargeEnableCheckboxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanel8.add(activateDischargeEnableCheckbox, gridBagConstraints);

        chargeEnableEnforceRelayCheckbox.setText(resourceMap.getString("chargeEnableEnforceRelayCheckbox.text")); // NOI18N
        chargeEnableEnforceRelayCheckbox.setEnabled(false);
        chargeEnableEnforceRelayCheckbox.setName("chargeEnableEnforceRelayCheckbox"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        jPanel8.add(chargeEnableEnforceRelayCheckbox, gridBagConstraints);

        dischargeEnableEnforceRelayCheckbox.setText(resourceMap.getString("dischargeEnableEnforceRelayCheckbox.text")); // NOI18N
        dischargeEnableEnforceRelayCheckbox.setEnabled(false);
        dischargeEnableEnforceRelayCheckbox.setName("dischargeEnableEnforceRelayCheckbox"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        jPanel8.add(dischargeEnableEnforceRelayCheckbox, gridBagConstraints);

        safetyEnableEnforceRelayCheckbox.setText(resourceMap.getString("safetyEnableEnforceRelayCheckbox.text")); // NOI18N
        safetyEnableEnforceRelayCheckbox.setEnabled(false);
        safetyEnableEnforceRelayCheckbox.setName("safetyEnableEnforceRelayCheckbox"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        jPanel8.add(safetyEnableEnforceRelayCheckbox, gridBagConstraints);

        // Checked when the profile has both MPI types at 4. generateProfile writes both MPI types
        // as 4 again while the box stays checked.
        activateJ1772Checkbox.setText(resourceMap.getString("activateJ1772Checkbox.text")); // NOI18N
        activateJ1772Checkbox.setName("activateJ1772Checkbox"); // NOI18N
        activateJ1772Checkbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activateJ1772CheckboxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanel8.add(activateJ1772Checkbox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 10);
        wizardPanel2.add(jPanel8, gridBagConstraints);

        wizardPanelBack.add(wizardPanel2, "card4");

        wizardPanel3.setMinimumSize(new java.awt.Dimension(300, 420));
        wizardPanel3.setName("wizardPanel3"); // NOI18N
        wizardPanel3.setPreferredSize(new java.awt.Dimension(300, 420));
        wizardPanel3.setLayout(new java.awt.GridBagLayout());

        jPanel9.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel9.border.title"))); // NOI18N
        jPanel9.setName("jPanel9"); // NOI18N
        jPanel9.setPreferredSize(new java.awt.Dimension(300, 420));
        jPanel9.setLayout(new java.awt.GridBagLayout());

        jLabel10.setText(resourceMap.getString("jLabel10.text")); // NOI18N
        jLabel10.setName("jLabel10"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        jPanel9.add(jLabel10, gridBagConstraints);

        // The four baud choices, with index 2 selected by default until the profile is loaded. The
        // profile stores the first bus as this index.
        can1BaudCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "125 kBit/sec", "250 kBit/sec", "500 kBit/sec", "1 MBit/sec" }));
        can1BaudCombo.setSelectedIndex(2);
        can1BaudCombo.setName("can1BaudCombo"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jPanel9.add(can1BaudCombo, gridBagConstraints);

        jLabel11.setText(resourceMap.getString("jLabel11.text")); // NOI18N
        jLabel11.setName("jLabel11"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        jPanel9.add(jLabel11, gridBagConstraints);

        // The same four choices for the second bus. The profile stores this one as the index plus
        // one.
        can2BaudCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "125 kBit/sec", "250 kBit/sec", "500 kBit/sec", "1 MBit/sec" }));
        can2BaudCombo.setSelectedIndex(2);
        can2BaudCombo.setName("can2BaudCombo"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        jPanel9.add(can2BaudCombo, gridBagConstraints);

        // Emptied or filled with the current CAN connection every time nextButtonPressed runs.
        canInterfaceBaudLabel.setText(resourceMap.getString("canInterfaceBaudLabel.text")); // NOI18N
        canInterfaceBaudLabel.setName("canInterfaceBaudLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        jPanel9.add(canInterfaceBaudLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 10);
        wizardPanel3.add(jPanel9, gridBagConstraints);

        jScrollPane10.setName("jScrollPane10"); // NOI18N

        thirdPartyTree.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // Placeholder root only. refreshThirdPartyTree in the constructor replaces it with the
        // loaded device list.
        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("Enable CANBUS Third Party Devices");
        thirdPartyTree.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        thirdPartyTree.setName("thirdPartyTree"); // NOI18N
        thirdPartyTree.setVisibleRowCount(10);
        jScrollPane10.setViewportView(thirdPartyTree);
        // A renderer with all three icons set to null, so nodes show no folder or leaf icons.
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        renderer.setLeafIcon(null);

        thirdPartyTree.setCellRenderer(renderer);

        // Client property that the Metal look and feel reads to draw angled connecting lines
        // between nodes.
        thirdPartyTree.putClientProperty("JTree.lineStyle", "Angled");

        checkTreeManager = new CheckTreeManager(thirdPartyTree);

        // Registered before the constructor assigns batteryProfile, so it relies on clicks
        // arriving only after construction. The event source is the device name handed to the
        // manager. The profile the manager returns replaces the working one, and then the check
        // marks are redrawn from it.
        checkTreeManager.addTreeEventListener(new TreeEventListener(){
            public void treeEventOccurred(TreeEvent te){
                // A checked node enables the named device. Any other return object removes the
                // device. Refresh failures are printed and otherwise ignored.
                if(te.getReturnObject() == Boolean.valueOf(true)){
                    System.out.println("ENABLE: " + te.getSource());
                    batteryProfile = thirdPartyDeviceManager.enableThirdPartyDevice((String) te.getSource(), batteryProfile);

                    try{
                        thirdPartyDeviceManager.refreshEnabledDevices(batteryProfile, thirdPartyTree, checkTreeManager);
                    }catch(Exception err){
                        err.printStackTrace();
                    }
                }else{
                    System.out.println("DISABLE: " + te.getSource());
                    batteryProfile = thirdPartyDeviceManager.removeThirdPartyDevice((String) te.getSource(), batteryProfile);

                    try{
                        thirdPartyDeviceManager.refreshEnabledDevices(batteryProfile, thirdPartyTree, checkTreeManager);
                    }catch(Exception err){
                        err.printStackTrace();
                    }
                }
            }});


        // Expands the placeholder tree here. The constructor expands it again once the real
        // devices have been loaded.
        expandAll(thirdPartyTree);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 250;
        gridBagConstraints.ipady = 140;
        gridBagConstraints.insets = new java.awt.Insets(11, 6, 0, 10);
        wizardPanel3.add(jScrollPane10, gridBagConstraints);

        jLabel12.setText(resourceMap.getString("jLabel12.text")); // NOI18N
        jLabel12.setName("jLabel12"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(11, 6, 0, 0);
        wizardPanel3.add(jLabel12, gridBagConstraints);

        // Last card. Arriving on it turns the Next button into Finish.
        wizardPanelBack.add(wizardPanel3, "card5");

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 10);
        getContentPane().add(wizardPanelBack, gridBagConstraints);

        pack();
    }

    private void backButtonActionPerformed(ActionEvent evt) {

    }

    /**
     * Fires on every selection change, including the ones updateBatteryTypeCombo makes. On the
     * type page it keeps Next disabled while the placeholder is selected, or while nothing is
     * selected (index -1). On any other page it enables Next.
     */
    private void batteryTypeComboActionPerformed(ActionEvent evt) {
        if(getCurrentCard().getName().equals("wizardPanel1")){
            if(batteryTypeCombo.getSelectedIndex() <= 0){
                nextButton.setEnabled(false);
            }else{
                nextButton.setEnabled(true);
            }
        }else{
            nextButton.setEnabled(true);  
        } 
    }

    /**
     * Checking the box enables the charge enforce box and checks it. Unchecking disables the
     * enforce box first and then clears it. During a profile load only the enabled state changes,
     * so the enforce bit read from the profile survives.
     */
    private void activateChargeEnableCheckboxActionPerformed(ActionEvent evt) {                                                             
        if(activateChargeEnableCheckbox.isSelected()){
            if(!loadingComponents){
                chargeEnableEnforceRelayCheckbox.setSelected(true);
            }
            chargeEnableEnforceRelayCheckbox.setEnabled(true);
        }else{
            chargeEnableEnforceRelayCheckbox.setEnabled(false);
            if(!loadingComponents){
                chargeEnableEnforceRelayCheckbox.setSelected(false);
            }
        }
    }

    /**
     * Same pattern for discharge. The discharge enforce box follows this box: it is enabled and
     * checked together with it, and disabled and cleared when it is unchecked. Its selection is
     * left alone while loadingComponents is true.
     */
    private void activateDischargeEnableCheckboxActionPerformed(ActionEvent evt) {
        if(activateDischargeEnableCheckbox.isSelected()){
            if(!loadingComponents){
                dischargeEnableEnforceRelayCheckbox.setSelected(true);
            }
            dischargeEnableEnforceRelayCheckbox.setEnabled(true);
        }else{
            dischargeEnableEnforceRelayCheckbox.setEnabled(false);
            if(!loadingComponents){
                dischargeEnableEnforceRelayCheckbox.setSelected(false);
            }
        }
    }

    /**
     * Same pattern for the charger safety relay. Its enforce box becomes enabled and checked when
     * this box is checked, and disabled and unchecked when it is cleared, except during a load.
     */
    private void activateChargerSafetyCheckboxActionPerformed(ActionEvent evt) {    
        if(activateChargerSafetyCheckbox.isSelected()){
            if(!loadingComponents){
                safetyEnableEnforceRelayCheckbox.setSelected(true);
            }
            safetyEnableEnforceRelayCheckbox.setEnabled(true);
        }else{
            safetyEnableEnforceRelayCheckbox.setEnabled(false);
            if(!loadingComponents){
                safetyEnableEnforceRelayCheckbox.setSelected(false);
            }
        }
    }

    private void activateJ1772CheckboxActionPerformed(ActionEvent evt) {
       
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                BatteryWizardFrame dialog = new BatteryWizardFrame(null, null, false);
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
     * Optional. Both the connection label in nextButtonPressed and the population dialog use it,
     * and the dialog receives it only when the dialog is first created.
     */
    public void setScannerHandler(ScannerHandler scannerHandler) {
        this.scannerHandler = scannerHandler;
    }

    /**
     * Read each time the population task runs, so it can change between presses of the configure
     * cells button.
     */
    public void setBmsModelChips(int bmsModelChips) {
        this.bmsModelChips = bmsModelChips;
    }    

    /**
     * CardLayout keeps only the shown card visible, so the loop returns that card. If several
     * cards were visible the last would win, and with none visible it returns null. Callers
     * compare the returned card's component name.
     */
    public JPanel getCurrentCard() {
        JPanel card = null;
        for(Component comp : wizardPanelBack.getComponents()) {
            if(comp.isVisible() == true){
                card = (JPanel)comp;
            }
        }
        return card;
    }
    
    /**
     * Both are set in the constructor. The list fills the combo, and the manager turns the
     * selected display name back into a type.
     */
    private BatteryTypeManager batteryTypeManager;
    private ArrayList<BatteryTypeManager.BatteryType> batteryTypeList;
    
    /**
     * Looks the type up by the combo's displayed name, so it depends on the manager mapping each
     * shown name to one type. When no type matches it prints a message and returns null.
     */
    public BatteryTypeManager.BatteryType getSelectedBatteryType(){
        BatteryTypeManager.BatteryType batteryType = batteryTypeManager.getBatteryType((String)batteryTypeCombo.getSelectedItem());
        if(batteryType == null){
            System.out.println("GenerateProfile(): NULL BATTERY TYPE");
            return null;
        }
        return batteryType;
    }
    
    /**
     * Builds the final profile from the selected type and the current control states, and replaces
     * batteryProfile with the result. It returns without doing anything when the placeholder is
     * selected. cancelPressed becomes false only when the method runs to its end.
     */
    public void generateProfile(){
        int value = 0;
        
        //exit if no battery type selected
        if(batteryTypeCombo.getSelectedIndex() == 0){
            return;
        }
        
        //keep population count and table so they survive the profile reload
        int populatedCells = batteryProfile.getTotalCells();
        // The population table is read before the profile can be replaced, then put back onto
        // whichever profile is in use. This also happens when the type lookup below fails and the
        // method returns early.
        BmsProfile.ProfilePopulationTable[] oldPopulationTable = batteryProfile.getPopulationTable();
        
        //load default profile into batteryProfile
        if(defaultCheckbox.isSelected()){
            // With the default box checked, every value except the restored population comes from
            // DefaultProfile(1) and the type file merged into it.
            batteryProfile = new DefaultProfile(1);
        }
        
        batteryProfile.setPopulationTable(oldPopulationTable);
        batteryProfile.setTotalCells(populatedCells);
                
        // Same lookup as getSelectedBatteryType. A null type returns here, before any merge,
        // scaling or flag writing, and leaves cancelPressed true.
        BatteryTypeManager.BatteryType batteryType = batteryTypeManager.getBatteryType((String)batteryTypeCombo.getSelectedItem());
        if(batteryType == null){
            System.out.println("GenerateProfile(): NULL BATTERY TYPE");
            return;
        }

        //merge battery type file into working profile
        try {           
            String xml = "";
            // Drift points are cleared on the working profile before it is encoded. After the
            // merge, only drift points set by the type file carry values, and without them the
            // points stay cleared.
            for(int i = 0; i < BmsProfile.SOCDRIFT_NUM; i++){
                batteryProfile.getDriftPoints()[i].clearPoint();
            }
            
            // The resource name is relative, so it resolves under this class's package:
            // dalderen/batterywizard/resources/batterytypes/ followed by the file name.
            InputStream in = this.getClass().getResourceAsStream("resources/batterytypes/" + batteryType.getFilename());            
            // A missing resource returns without merging. The working profile keeps its values and
            // cancelPressed stays true.
            if(in == null){
                System.out.println("GenerateProfile(): INPUT HANDLER NULL");
                return;
            }
            
            // Round trip: the working profile is encoded with XMLEncoder, both XML texts are
            // parsed with JDOM, and the type file's property elements are appended inside the
            // encoded object element. XMLDecoder replays the elements in document order, so a
            // property set in both places ends with the file's value. Example: maximumDCL 200 in
            // the profile and 300 in the file decodes to 300.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XMLEncoder e = new XMLEncoder(baos);
            
            Document doc = null;
            Document doc2 = null;
            SAXBuilder sb = new SAXBuilder();
            SAXBuilder sb2 = new SAXBuilder();
            // close() flushes the encoder and ends the document. baos holds complete XML only
            // after this call.
            e.writeObject(batteryProfile);
            e.close();

            doc = sb.build(in);
            // The first child of each root is taken as the object element. For the encoder output
            // that is the profile object, and the type file is expected to have the same shape so
            // its children are valid property statements.
            doc2 = sb2.build(new ByteArrayInputStream(baos.toString().getBytes()));

            ((Element)doc2.getRootElement().getChildren().get(0)).addContent(((Element)doc.getRootElement().getChildren().get(0)).cloneContent());

            try {
                String myString = new XMLOutputter().outputString(doc2);
                ByteArrayInputStream bs = new ByteArrayInputStream(myString.getBytes());

                XMLDecoder decoder = new XMLDecoder(bs);
                // The decoded object becomes the working profile. If decoding fails, the error is
                // printed and the profile from before the merge is kept. The outer catch also lets
                // the method carry on with whatever profile it has.
                BmsProfile o = (BmsProfile)decoder.readObject();
                decoder.close();
                batteryProfile = o;
            }catch(Exception e2){
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }         
        
        //if parallel cell count greater than zero
        if((Integer)parallelCellSpinner.getValue() > 0){                        
            batteryProfile.setTotalAmphours(batteryProfile.getTotalAmphours() * (Integer)parallelCellSpinner.getValue());
            batteryProfile.setMaximumCCL(batteryProfile.getMaximumCCL() * (Integer)parallelCellSpinner.getValue());            
            batteryProfile.setMaxChargeAmperage(batteryProfile.getMaxChargeAmperage() * (Integer)parallelCellSpinner.getValue());
            
            batteryProfile.setDerateHighTempCCLAmperage(batteryProfile.getDerateHighTempCCLAmperage() * (Integer)parallelCellSpinner.getValue());
            batteryProfile.setDerateLowTempCCLAmperage(batteryProfile.getDerateLowTempCCLAmperage() * (Integer)parallelCellSpinner.getValue());
            batteryProfile.setDerateHighSOCAmperage(batteryProfile.getDerateHighSOCAmperage() * (Integer)parallelCellSpinner.getValue());
            batteryProfile.setMaximumDacCCL(batteryProfile.getMaximumCCL());
            
            batteryProfile.setMaximumDCL(batteryProfile.getMaximumDCL() * (Integer)parallelCellSpinner.getValue());
            batteryProfile.setDerateHighTempDCLAmperage(batteryProfile.getDerateHighTempDCLAmperage() * (Integer)parallelCellSpinner.getValue());
            batteryProfile.setDerateLowTempDCLAmperage(batteryProfile.getDerateLowTempDCLAmperage() * (Integer)parallelCellSpinner.getValue());
            batteryProfile.setDerateLowSOCAmperage(batteryProfile.getDerateLowSOCAmperage() * (Integer)parallelCellSpinner.getValue());
            batteryProfile.setMaximumDacDCL(batteryProfile.getMaximumDCL());
        }
                
        // Set before the clamps below, because they read the maximum amps of the sensor chosen
        // here.
        batteryProfile.setSelectedCurrentSensor(currentSensorCombo.getSelectedIndex(), false); 
            
        //check currentSensorMaxAmps Against DCL / CCL Configuration
        if(batteryProfile.getMaximumDCL() > batteryProfile.getCurrentSensorMaxAmps() / 10){
            // DCL is capped at one tenth of the sensor maximum, and the DAC limit follows it.
            // Example: a sensor maximum of 5000 caps a DCL of 600 to 500, and a DCL of 400 is left
            // as it is.
            batteryProfile.setMaximumDCL(batteryProfile.getCurrentSensorMaxAmps() / 10);
            batteryProfile.setMaximumDacDCL(batteryProfile.getMaximumDCL());
        }
         
        //check currentSensorMaxAmps Against DCL / CCL Configuration
        if(batteryProfile.getMaximumCCL() > batteryProfile.getCurrentSensorMaxAmps() / 10){
            // The same cap for CCL. Because it runs after the parallel scaling, a scaled limit
            // above the sensor's tenth is brought back down.
            batteryProfile.setMaximumCCL(batteryProfile.getCurrentSensorMaxAmps() / 10);  
            batteryProfile.setMaximumDacCCL(batteryProfile.getMaximumCCL());
        }
                
        //set battery type ID
        batteryProfile.setBatteryTypeId(batteryType.getId());
        
        //temperature scan
        int lowestCcl = 10000;
        // Scan state. The highest-index entries record the last table position whose computed
        // limit falls below the configured maximum. The lowest entries track the smallest computed
        // limit, starting from 10000. Any index stays -1 when no entry qualifies.
        int highestCclIndex = -1;
        int highestDclIndex = -1;
        int lowestCclIndex = -1;
        int lowestDclIndex = -1;
        int lowestDcl = 10000;
        int highestCclValue = 0;
        int highestDclValue = 0;
        // Index i stands for temperature i*5-40, the same mapping the table loop below uses, so
        // index 0 is -40 and index 8 is 0.
        for(int i = 0; i < BmsProfile.TEMP_COMP_NUM; i++){       
            // Fault resistance is twice the entry, but never less than entry 8. Example: an entry
            // of 100 with entry 8 at 250 gives 250, not 200.
            int faultResistance = (int)(batteryProfile.getResistanceTableEntry(i) * 2);                    
            if(faultResistance < batteryProfile.getResistanceTableEntry(8)){
                faultResistance = (int)batteryProfile.getResistanceTableEntry(8);
            }

            // Both the normal and the fault entry are divided by the parallel count. Example: with
            // 2 in parallel, 300 and 600 become 150 and 300.
            batteryProfile.setResistanceTableEntry(i, batteryProfile.getResistanceTableEntry(i) / (Integer)parallelCellSpinner.getValue());
            batteryProfile.setFaultResistanceTableEntry(i,  faultResistance / (Integer)parallelCellSpinner.getValue());                    

            double tempWork = 0;
            // When the fault entry lies above the normal entry by less than 100, it is raised to
            // exactly 100 above. Example: 150 and 200 differ by 50, so the fault entry becomes
            // 250.
            tempWork = Math.abs(batteryProfile.getFaultResistanceTableEntry(i) - batteryProfile.getResistanceTableEntry(i));
            if(tempWork < 100){
                if(batteryProfile.getFaultResistanceTableEntry(i) > batteryProfile.getResistanceTableEntry(i)){
                    batteryProfile.setFaultResistanceTableEntry(i, batteryProfile.getFaultResistanceTableEntry(i) + (100 - tempWork));
                }
            }

            // The entry divided by 100 and scaled by the DC multiplier gives the divisor. dcl
            // divides nominal minus minimum cell voltage by it, and ccl divides maximum minus
            // nominal. Example: nominal 3600, minimum 2500, entry 200, multiplier 1 give a divisor
            // of 2 and a dcl of 550.
            double resistance = (batteryProfile.getResistanceTableEntry(i) / 100);

            resistance *= batteryProfile.getIntresDCMultiplier();        

            int dcl = (int)((batteryProfile.getNominalVoltage() - batteryProfile.getMinimumCellVoltage()) / resistance);

            int ccl = (int)((batteryProfile.getMaximumCellVoltage() - batteryProfile.getNominalVoltage()) / resistance);                                     

            // The loop runs upward, so the index recorded last is the highest one below the
            // maximum. Strict < keeps the first index when two computed limits tie for the
            // minimum.
            if(dcl < batteryProfile.getMaximumDCL()){
                highestDclIndex = i;
                highestDclValue = dcl;
            }
            if(ccl < batteryProfile.getMaximumCCL()){
                highestCclIndex = i;
                highestCclValue = ccl;
            }
            if(dcl < lowestDcl){
                lowestDcl = dcl;
                lowestDclIndex = i;
            }
            if(ccl < lowestCcl){
                lowestCcl = ccl;
                lowestCclIndex = i;
            }
        }

        // The CCL and DCL temperature windows are copied from the operating limits. Both upper
        // bounds come from the single maximum operating temperature.
        batteryProfile.setMinCclTemperature(batteryProfile.getMinimumOperatingCCLTemp());
        batteryProfile.setMaxCclTemperature(batteryProfile.getMaximumOperatingTemp());
        
        batteryProfile.setMinDclTemperature(batteryProfile.getMinimumOperatingDCLTemp());
        batteryProfile.setMaxDclTemperature(batteryProfile.getMaximumOperatingTemp());
        
        // The low-temperature DCL derate start is raised to the temperature of highestDclIndex
        // when it is lower. Example: index 10 maps to 10*5-40 = 10, so a start of 0 becomes 10.
        // With index -1 the bound is -45.
        if(batteryProfile.getDerateLowTempDCLStart() < (highestDclIndex * 5) - 40){
            batteryProfile.setDerateLowTempDCLStart((highestDclIndex * 5) - 40);
        }
        
        int lowTempDclStart = 0;
        int lowTempDclStop = 0;
        if(batteryProfile.getDerateLowTempDCLStart() < (highestDclIndex * 5) - 40){
            lowTempDclStart = (highestDclIndex * 5) - 40;
        }else{
            lowTempDclStart = batteryProfile.getDerateLowTempDCLStart();
        }
        
        // The stop is the higher of the minimum operating DCL temperature and the temperature of
        // the lowest computed DCL.
        if(batteryProfile.getMinimumOperatingDCLTemp() < (lowestDclIndex * 5) - 40){
            lowTempDclStop = (lowestDclIndex * 5) - 40;
        }else{
            lowTempDclStop = batteryProfile.getMinimumOperatingDCLTemp();
        }           
        
        // The full DCL is spread over the distance between stop and start, then rounded. Example:
        // start 10, stop -20 and a maximum DCL of 500 give 500/30 = 16.67, which rounds to 17.
        // Equal ends give 0, and the check further down raises that to 1.
        if(lowTempDclStop != lowTempDclStart){
            batteryProfile.setDerateLowTempDCLAmperage((int)Math.round((double)batteryProfile.getMaximumDCL() / (double)Math.abs((lowTempDclStop - lowTempDclStart))));
        }else{
            batteryProfile.setDerateLowTempDCLAmperage(0);
        }
        
        if(batteryProfile.getDerateLowTempDCLAmperage() > 255){
            batteryProfile.setDerateLowTempDCLAmperage(255);
        }        
        
        // The high-temperature slopes spread each full limit over the span from its derate start
        // to the maximum operating temperature. Example: a maximum DCL of 500, a start of 45 and a
        // maximum of 60 give 500/15, about 33 per step of one.
        batteryProfile.setDerateHighTempDCLAmperage(batteryProfile.getMaximumDCL() / 
                                                   (batteryProfile.getMaximumOperatingTemp() - batteryProfile.getDerateHighTempDCLStart()));        
        
        batteryProfile.setDerateHighTempCCLAmperage(batteryProfile.getMaximumCCL() / 
                                                   (batteryProfile.getMaximumOperatingTemp() - batteryProfile.getDerateHighTempCCLStart()));
        
        // CCL falls over the span from the high SOC start up to 105. DCL falls over the low SOC
        // start plus 5. Example: a low SOC start of 20 gives maximum DCL / 25.
        batteryProfile.setDerateHighSOCAmperage(batteryProfile.getMaximumCCL() / 
                                               (105 - batteryProfile.getDerateHighSOCStart()));
        
        batteryProfile.setDerateLowSOCAmperage(batteryProfile.getMaximumDCL()  /
                                               (batteryProfile.getDerateLowSOCStart() + 5));   
        
        // Both peak offsets are 10% of the final limits, truncated. Example: 505 gives 50.
        batteryProfile.setPeakDclOffset((int)(batteryProfile.getMaximumDCL() * .1));
        batteryProfile.setPeakCclOffset((int)(batteryProfile.getMaximumCCL() * .1));
        
        // Mirrors the DCL window, but uses the CCL indices. Here the derate start is updated after
        // the start value has been taken, and lowTempCclStart is then set again from it.
        int lowTempCclStart = 0;
        int lowTempCclStop = 0;
        if(batteryProfile.getDerateLowTempCCLStart() < (highestCclIndex * 5) - 40){
            lowTempCclStart = (highestCclIndex * 5) - 40;
        }else{
            lowTempCclStart = batteryProfile.getDerateLowTempCCLStart();
        }
        
        if(batteryProfile.getMinimumOperatingCCLTemp() < (lowestCclIndex * 5) - 40){
            lowTempCclStop = (lowestCclIndex * 5) - 40;
        }else{
            lowTempCclStop = batteryProfile.getMinimumOperatingCCLTemp();
        }
        
        if(batteryProfile.getDerateLowTempCCLStart() < (highestCclIndex * 5) - 40){
            batteryProfile.setDerateLowTempCCLStart((highestCclIndex * 5) - 40);
            lowTempCclStart = batteryProfile.getDerateLowTempCCLStart();
        }
        
        // When the window collapses, the slope becomes the whole maximum. In the table loop, a
        // temperature one step of 5 below the start then drops by five times the maximum and is
        // clamped to 0.
        if((lowTempCclStop == 0 && lowTempCclStart == 0)||Math.abs((lowTempCclStop - lowTempCclStart)) == 0){
            batteryProfile.setDerateLowTempCCLAmperage(batteryProfile.getMaximumCCL());
        }else{
            batteryProfile.setDerateLowTempCCLAmperage((int)Math.round((double)batteryProfile.getMaximumCCL() / (double)Math.abs((lowTempCclStop - lowTempCclStart))));
        }
        
        if(batteryProfile.getDerateLowTempCCLAmperage() > 255){
            batteryProfile.setDerateLowTempCCLAmperage(255);
        }                   
        
        //verify derate coefficients > 0
        if(batteryProfile.getDerateHighTempDCLAmperage() == 0){
            batteryProfile.setDerateHighTempDCLAmperage(1);
        }
        if(batteryProfile.getDerateHighTempCCLAmperage() == 0){
            batteryProfile.setDerateHighTempCCLAmperage(1);
        }
        if(batteryProfile.getDerateLowTempDCLAmperage() == 0){
            batteryProfile.setDerateLowTempDCLAmperage(1);
        }
        if(batteryProfile.getDerateLowTempCCLAmperage() == 0){
            batteryProfile.setDerateLowTempCCLAmperage(1);
        }
        
        // Builds both temperature tables. Each entry starts at its maximum, falls linearly above
        // the high-temperature start and below the low-temperature start, and is clamped at 0. The
        // low-temperature write comes later, so it replaces the high-temperature one where both
        // apply. Example: maximum DCL 500, low start 10 and slope 17 at i = 6 (-10) give 500 -
        // 20*17 = 160.
        for(int i = 0; i < BmsProfile.TEMP_COMP_NUM; i++){
            int temp_work = (i * 5) - 40;            
            
            batteryProfile.setDclTemperatureTableEntry(i, batteryProfile.getMaximumDCL());
            batteryProfile.setCclTemperatureTableEntry(i, batteryProfile.getMaximumCCL());
            
            if(temp_work > batteryProfile.getDerateHighTempDCLStart()){
                batteryProfile.setDclTemperatureTableEntry(i, batteryProfile.getMaximumDCL() - (temp_work - batteryProfile.getDerateHighTempDCLStart()) * batteryProfile.getDerateHighTempDCLAmperage());                
            }
            if(temp_work > batteryProfile.getDerateHighTempCCLStart()){
                batteryProfile.setCclTemperatureTableEntry(i, batteryProfile.getMaximumCCL() - (temp_work - batteryProfile.getDerateHighTempCCLStart()) * batteryProfile.getDerateHighTempCCLAmperage());
            }
            if(temp_work < batteryProfile.getDerateLowTempDCLStart()){
                batteryProfile.setDclTemperatureTableEntry(i, batteryProfile.getMaximumDCL() - ((batteryProfile.getDerateLowTempDCLStart() + 40) - (temp_work + 40)) * batteryProfile.getDerateLowTempDCLAmperage());
            }  
            if(temp_work < batteryProfile.getDerateLowTempCCLStart()){
                batteryProfile.setCclTemperatureTableEntry(i, batteryProfile.getMaximumCCL() - ((batteryProfile.getDerateLowTempCCLStart() + 40) - (temp_work + 40)) * batteryProfile.getDerateLowTempCCLAmperage());
            }
            
            if(batteryProfile.getDclTemperatureEntry(i) < 0){
                batteryProfile.setDclTemperatureTableEntry(i, 0);
            }
            if(batteryProfile.getCclTemperatureEntry(i) < 0){
                batteryProfile.setCclTemperatureTableEntry(i, 0);
            }
        }                    
        
        // The pack voltage limits are fixed at 0 and 10000 whatever the cell count is.
        batteryProfile.setMaximumPackVoltage(10000);
        batteryProfile.setMinimumPackVoltage(0);   
        
        
        int averagePackVoltage = batteryProfile.getTotalCells() * batteryProfile.getMaximumCellVoltage();
        averagePackVoltage += batteryProfile.getTotalCells() * batteryProfile.getMinimumCellVoltage();
        averagePackVoltage /= 2;
                    
        double packKw = batteryProfile.getTotalAmphours() * averagePackVoltage;
        
        packKw /= 1000000;
        
        int chargeTime = (int)(packKw * .06);
        
        chargeTime = 0;
        
        batteryProfile.setMaxChargeTime(chargeTime);                                   
        
        //Relay Flags                    
        value = 0;                    
        // Rebuilds the relay flags from nothing, using the same bits that
        // updateComponentsFromProfile reads, so no other relay bit survives. Example: safety,
        // charge enable and charge enforce checked give 1|2|32 = 35.
        if(activateChargerSafetyCheckbox.isSelected()){
            value |= (1);
        }
        if(activateChargeEnableCheckbox.isSelected()){
            value |= (2);
        }
        if(activateDischargeEnableCheckbox.isSelected()){
            value |= (4);
        }
        if(safetyEnableEnforceRelayCheckbox.isSelected()){
            value |= (16);
        }
        if(chargeEnableEnforceRelayCheckbox.isSelected()){
            value |= (32);
        }
        if(dischargeEnableEnforceRelayCheckbox.isSelected()){
            value |= (64);
        }
        batteryProfile.setRelaysPopulated(value);
        
        // Checking J1772 sets both MPI types to 4. Unchecking resets to 0 only the inputs that are
        // currently 4, and keeps any other type that the profile or type file set.
        if(activateJ1772Checkbox.isSelected()){
            batteryProfile.setMpi1Type(4);
            batteryProfile.setMpi2Type(4);
        }else{
            if(batteryProfile.getMpi1Type() == 4){
                batteryProfile.setMpi1Type(0);
            }
            if(batteryProfile.getMpi2Type() == 4){
                batteryProfile.setMpi2Type(0);
            }
        }
                   
        //thermistor Flags 
        value = 0;
        // Thermistor boxes 1 to 8 map to bits 1 through 128, each box one doubling higher.
        // Example: boxes 1, 2 and 5 checked give 19.
        if(thermActive1.isSelected() == true){
           value |= 1; 
        }
        if(thermActive2.isSelected() == true){
           value |= 2; 
        }
        if(thermActive3.isSelected() == true){
           value |= 4; 
        }
        if(thermActive4.isSelected() == true){
           value |= 8; 
        }
        if(thermActive5.isSelected() == true){
           value |= 16; 
        }
        if(thermActive6.isSelected() == true){
           value |= 32; 
        }
        if(thermActive7.isSelected() == true){
           value |= 64; 
        }
        if(thermActive8.isSelected() == true){
           value |= 128; 
        }            
        batteryProfile.setPopulatedThermistors(value); 
        
        //Fan Flags
        value = 0;
        // The fan value holds at most bit 1, so setFanFlags replaces any other fan bits the
        // profile had with zero.
        if(activateFanCheckbox.isSelected() == true){
           value |= 1; 
        }
        batteryProfile.setFanFlags(value);

        // The first bus stores its combo index and the second bus its index plus one, matching how
        // updateComponentsFromProfile reads them back.
        batteryProfile.setCanbusFrequency(can1BaudCombo.getSelectedIndex());
        batteryProfile.setCanbus2Frequency(can2BaudCombo.getSelectedIndex() + 1);        
        
        // Reached only when no early return happened. getCancelPressed then reports that a profile
        // was generated.
        cancelPressed = false;
    }
    
    /**
     * After Finish this is the generated profile. Otherwise it is the profile passed in, or
     * whatever the device tree listener last put in its place.
     */
    public BmsProfile getBatteryProfile(){
        return batteryProfile;
    }
    
    /**
     * True after Cancel, a plain close, or a generateProfile call that returned early.
     */
    public boolean getCancelPressed(){
        return cancelPressed;
    }
    
    @Action
    public void nextButtonPressed() {
        final CardLayout cardLayout = (CardLayout)(wizardPanelBack.getLayout());                        
        
        // The label is filled only when a scanner handler exists, has an adapter port and has the
        // CAN bus open. Adapter baud codes 4 to 7 map to the four texts, and any other code leaves
        // the baud part empty.
        if(scannerHandler != null && scannerHandler.getCandapterPort() != null && scannerHandler.isCanbusOpen() == true){
            String canBaud = "";

            switch(scannerHandler.getCandapterPort().getBaudrate()){
                case 4:
                    canBaud = "125 kBit/sec";
                    break;
                case 5:
                    canBaud = "250 kBit/sec";
                    break;
                case 6:
                    canBaud = "500 kBit/sec";
                    break;
                case 7:
                    canBaud = "1 Mbit/sec";
                    break;
            }

            canInterfaceBaudLabel.setText("<html><B>Currently Connected To CAN #: " + canInterface + ", Baud: " + canBaud + "</B></HTML>");
        }else{
           canInterfaceBaudLabel.setText("");
        }
       
        // The button text marks the last page. It reads Finish only after this method or
        // backButtonPressed set it on wizardPanel3, so this branch generates the profile and
        // closes the frame.
        if(nextButton.getText().equals("Finish")){
            generateProfile();
            this.dispose();
        }else{
            // CardLayout.next would wrap from the last card back to the first, but the last card
            // shows Finish and never reaches this branch.
            cardLayout.next(wizardPanelBack);     

            if(getCurrentCard().getName().equals("wizardPanel3")){
                nextButton.setText("Finish");
            }else{
                nextButton.setText("Next >");
            }

            // On the type page, Next stays disabled while the placeholder is selected. Other pages
            // keep whatever enabled state Next already has.
            if(getCurrentCard().getName().equals("wizardPanel1")){
                if(batteryTypeCombo.getSelectedIndex() <= 0){
                    nextButton.setEnabled(false);
                }else{
                    nextButton.setEnabled(true);
                }
            }        

            // Every card after the first has a previous card, so Back is enabled.
            backButton.setEnabled(true);        
        }        
    }

    @Action
    public void backButtonPressed() {
        final CardLayout cardLayout = (CardLayout)(wizardPanelBack.getLayout());
        
        cardLayout.previous(wizardPanelBack);           
        
        if(getCurrentCard().getName().equals("wizardPanel0")){
            backButton.setEnabled(false);
        }else{
            backButton.setEnabled(true);
        }        
               
        if(getCurrentCard().getName().equals("wizardPanel3")){
            nextButton.setText("Finish");
        }else{
            nextButton.setText("Next >");
        }    
        
        if(getCurrentCard().getName().equals("wizardPanel1")){
            if(batteryTypeCombo.getSelectedIndex() <= 0){
                nextButton.setEnabled(false);
            }else{
                nextButton.setEnabled(true);
            }        
        }else{
            nextButton.setEnabled(true);  
        }
    }
    
    @Action
    public org.jdesktop.application.Task populationButtonPressed() {
        if(populationBox == null){
            populationBox = new PopulationDialog(this, false, batteryProfile, scannerHandler, 180);
            populationBox.setLocationRelativeTo(this);
            populationBox.setConnectButton(connectButton);  
            populationBox.setUpdateLabel(seriesLabel);    
        }
                
        return new PopulationButtonPressedTask(org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class));
        
    }
    
    /**
     * Background task. It fills the shared populationBox in doInBackground and shows it from
     * succeeded.
     */
    private class PopulationButtonPressedTask extends org.jdesktop.application.Task<Object, Void> {
        PopulationButtonPressedTask(org.jdesktop.application.Application app) {
            super(app);         
        }
        @Override protected Object doInBackground() {
            populationBox.setDisplayAutoUpdate(false);
            // Maps the model chip count to the dialog's maximum cell count: 96 becomes 132, 72
            // becomes 96, 48 becomes 60, and any other positive count passes through. A count of 0
            // or below falls back to 180.
            int targetPopulationChips = bmsModelChips;
            if(bmsModelChips == 96){
                targetPopulationChips = 132;
            }
            if(bmsModelChips == 72){
                targetPopulationChips = 96;
            }
            if(bmsModelChips == 48){
                targetPopulationChips = 60;
            }     
            
            if(bmsModelChips > 0 && targetPopulationChips > 0){
                populationBox.setMaxCells(targetPopulationChips);
            }else{
                populationBox.setMaxCells(180); 
            }
            populationBox.setUpdateLabel(seriesLabel);
            // The profile is passed on every press, because the device tree may have replaced
            // batteryProfile since the dialog was created.
            populationBox.setProfile(batteryProfile);
            populationBox.updateCells();
            populationBox.updateVoltages();
            
            return null;
        }
        @Override protected void succeeded(Object result) {
            // Runs on the EDT.
            DaldeRen.getApplication().show(populationBox);
        }
    }
    
    /**
     * Closes without calling generateProfile. cancelPressed stays true and the working profile is
     * not regenerated.
     */
    @Action
    public void cancelButtonPressed() {
        this.dispose();
    }
    
    /**
     * Created lazily by populationButtonPressed and shared with its task, which fills and shows
     * it.
     */
    PopulationDialog populationBox = null;
    // Variables declaration
    private javax.swing.JCheckBox activateChargeEnableCheckbox;
    private javax.swing.JCheckBox activateChargerSafetyCheckbox;
    private javax.swing.JCheckBox activateDischargeEnableCheckbox;
    private javax.swing.JCheckBox activateFanCheckbox;
    private javax.swing.JCheckBox activateJ1772Checkbox;
    private javax.swing.JButton backButton;
    private javax.swing.JComboBox batteryTypeCombo;
    private javax.swing.JComboBox can1BaudCombo;
    private javax.swing.JComboBox can2BaudCombo;
    private javax.swing.JLabel canInterfaceBaudLabel;
    private javax.swing.JCheckBox chargeEnableEnforceRelayCheckbox;
    private javax.swing.JButton configureCellsButton;
    private javax.swing.JComboBox currentSensorCombo;
    private javax.swing.JCheckBox defaultCheckbox;
    private javax.swing.JCheckBox dischargeEnableEnforceRelayCheckbox;
    private javax.swing.JButton helpButton;
    private javax.swing.JButton jButton4;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane10;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JButton nextButton;
    private javax.swing.JSpinner parallelCellSpinner;
    private javax.swing.JCheckBox safetyEnableEnforceRelayCheckbox;
    private javax.swing.JLabel seriesLabel;
    private javax.swing.JCheckBox thermActive1;
    private javax.swing.JCheckBox thermActive2;
    private javax.swing.JCheckBox thermActive3;
    private javax.swing.JCheckBox thermActive4;
    private javax.swing.JCheckBox thermActive5;
    private javax.swing.JCheckBox thermActive6;
    private javax.swing.JCheckBox thermActive7;
    private javax.swing.JCheckBox thermActive8;
    private javax.swing.JTree thirdPartyTree;
    private javax.swing.JPanel wizardPanel0;
    private javax.swing.JPanel wizardPanel1;
    private javax.swing.JPanel wizardPanel2;
    private javax.swing.JPanel wizardPanel3;
    private javax.swing.JPanel wizardPanelBack;
    // End of variables declaration

}
