/*
 * Shows the scanner's diagnostic trouble codes in a list, the details or freeze frame of the
 * selected code in a second list, and per-cell faults in a tree. A 200 ms timer copies codes from
 * activeDTCs into displayDTCs and syncs the tree from the current dtcMode's cell fault list. A 2.5
 * s timer snapshots and empties the scanner's DTC map, and wipes the display when a shown code is
 * no longer reported. Selecting a code sets a subcode mode, may enqueue a freeze mode, then
 * enqueues a new ScannerDTCMode; their listeners fill the detail list through updateList. Both
 * timers idle until setDTCMode or a selection supplies dtcMode.
 */
package dalderen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

import scanner.MyEvent;
import scanner.MyEventListener;
import scanner.ScannerActiveParameter;
import scanner.ScannerActivePid;
import scanner.ScannerDTC;
import scanner.ScannerDTCMap;
import scanner.ScannerHandler;
import scanner.ScannerModes.ScannerDTCMode;
import scanner.ScannerModes.ScannerFreezeMode;
import scanner.ScannerModes.ScannerSubcodeMode;
import scanner.ScannerParameter;
import scanner.ScannerParameterMap;

/**
 * Panel that handles the Diagnostic Trouble Codes (DTCs) related activities:
 * listing codes, showing their freeze frame data and the cell fault tree.
 */
public class LiveDtcPanel extends JPanel {
    
    /**
     * Source of the DTC map and parameter map. Selections switch or queue scanner modes through
     * it.
     */
    ScannerHandler scannerHandler;
    
    /**
     * Fires every 200 ms; refreshes the code list and the fault tree while dtcMode is unfinished.
     */
    Timer updateTimer;
    /**
     * Fires every 2500 ms; takes the snapshot that becomes activeDTCs and decides whether the
     * displayed codes are stale.
     */
    Timer resetTimer;
    
    ScannerParameter param;
    /**
     * The scanner's shared collection of reported codes. The reset timer clones its vector and
     * then empties it, so each snapshot holds only codes reported since the previous tick.
     */
    ScannerDTCMap dtcMap;
    
    BmsProfile batteryProfile;
    
    /**
     * Directory the export dialog opens in, used only if it still exists; otherwise the working
     * directory is used.
     */
    File cachedLogFilePath; 
    
    /**
     * Codes the update timer reads from. It starts as the map's own vector from the constructor
     * and is then replaced by a fresh clone on each reset tick while dtcMode is in state 0.
     */
    Vector<ScannerDTC> activeDTCs = new Vector<ScannerDTC>();
    /**
     * Entries bound to dtcList; a list index is used directly as an index into this vector, so the
     * two must stay in the same order.
     */
    Vector<DtcDisplay> displayDTCs = new Vector<DtcDisplay>();
    
    /**
     * Freeze-frame mode queued for the most recent selection that had a freeze frame.
     */
    ScannerFreezeMode freezeMode; 
    /**
     * Mode that gates both timers: null stops them, the reset timer acts only in state 0, and the
     * update timer acts only while it is unfinished.
     */
    ScannerDTCMode dtcMode;
    
    /**
     * Code whose details updateList renders; it is set on each selection, and updateList
     * dereferences it.
     */
    ScannerDTC activeDtc;
    
    /**
     * Chip count handed to every ScannerDTCMode built on selection; changing it does not affect a
     * mode already running.
     */
    int bmsModelChips = 0;
    
    /**
     * Last selection index seen, so repeated selection events for the same index are ignored; -1
     * means nothing selected.
     */
    int oldDtcListIndex = -1;
    
    /**
     * Shown as the firmware line in freeze-frame details; bmsSerial below is shown as the serial
     * line.
     */
    String bmsCode = "0";
    String bmsSerial = "";
    
    /**
     * Handed to every ScannerDTCMode built on selection.
     */
    int compatVersion = 0;
    
    /** A list containing fault information for each cell */
    ArrayList<ScannerDTCMode.CellFaultEntry> cellFaultList; 
            
    private ActionListener helpsetListener = null;
    
    private DtcSubcodeParser dtcSubcodeParser;
    
    /**
     * Must be set before any code is selected, because updateList looks up descriptions through
     * this parser without a null check.
     */
    public void setDtcSubcodeParser(DtcSubcodeParser dtcSubcodeParser) {
        this.dtcSubcodeParser = dtcSubcodeParser;
    }
    
    
    public void setBmsModelChips(int bmsModelChips) {
        this.bmsModelChips = bmsModelChips;
    }
    
    public void setBmsCode(String bmsCode) { this.bmsCode = bmsCode; }
    
    public void setBmsSerial(String bmsSerial) { this.bmsSerial = bmsSerial; }
    
    public void setCompatVersion(int compatVersion) { this.compatVersion = compatVersion; }
    
    /**
     * Besides storing the listener, this tags the help button with the trouble-codes help page id.
     * dtcHelpButton already exists because the constructor runs initComponents.
     */
    public void setHelpsetListener(ActionListener helpsetListener) {
        this.helpsetListener = helpsetListener;
        CSH.setHelpIDString(dtcHelpButton, "page_trouble_codes");
    }
    
    /**
     * Only the export dialog reads this, and it checks existence each time, so a stale path is
     * harmless.
     */
    public void setCachedLogFilePath(File cachedLogFilePath) {
        this.cachedLogFilePath = cachedLogFilePath;
    }
    
    /** Creates new form LiveDtcPanel */
    public LiveDtcPanel(ScannerHandler handler) {
        
        // Must run first: it creates dtcList and, through initTree, sets the six category nodes
        // that the update timer writes into.
        initComponents();
        
        scannerHandler = handler;
        
        // The map reference is kept for the life of the panel; only its contents change.
        dtcMap = scannerHandler.getScannerDTCMap();
        
        // activeDTCs first refers to whatever the map returns here. It is replaced on each reset
        // tick that runs.
        activeDTCs = dtcMap.getDTCMap();
        
        // Periodically takes a snapshot of the DTC map and clears the displayed
        // codes if any of them is no longer reported.
        
        resetTimer = new Timer(2500, new java.awt.event.ActionListener() {
            // Timer callbacks run on the event thread, the same thread as selection handling, so
            // the display vector is only touched there.
            public void actionPerformed(ActionEvent e) {
                 
                if (dtcMode == null) return;
                
                // Snapshots are only taken while the mode reports state 0; in any other state the
                // display is left alone.
                if (dtcMode.getModeState() != 0) return;
                
                boolean found = false;
                boolean clear = false;
                
                // Clone, then empty the map. Codes reported after this line collect in an empty
                // map, so the next snapshot holds only codes seen in the last 2.5 s. For example,
                // a code seen at 1 s and not since is absent from the 2.5 s snapshot.
                activeDTCs = (Vector<ScannerDTC>)dtcMap.getDTCMap().clone();
                dtcMap.removeAllDTCs();
                                                
                Iterator<DtcDisplay> displayIter = displayDTCs.iterator();
                while (displayIter.hasNext()) {
                    DtcDisplay dtc = displayIter.next();
                    found = false;
                    Iterator<ScannerDTC> activeIter = activeDTCs.iterator();
                    while (activeIter.hasNext()) {
                        ScannerDTC dtcCheck = activeIter.next();
                        // Matching here is by code value, while the update timer matches by name.
                        if (dtcCheck.getCode() == dtc.getDtc().getCode()) {
                            found = true;
                            break;
                        } 
                    }
                    // One missing code is enough to mark the whole display for clearing.
                    if (!found) {
                        System.out.println("DID NOT FIND: " + dtc.getDtc());
                        clear = true;
                    }
                }
                
                // The whole display is emptied rather than only the stale entry; the update timer
                // re-adds every code still in the snapshot on its next 200 ms tick. Example: A and
                // B are shown and the snapshot holds only A, so both go and A returns one tick
                // later.
                if (clear) {
                    System.out.println("CLEAR DISPLAY!");
                    displayDTCs.clear();
                }

                return;
            }
        });
        
        resetTimer.start();
        
        // Checks the contents of the current list of DTCs
        updateTimer = new Timer(200, new java.awt.event.ActionListener() {
            // Two jobs per tick: update the cell fault tree, then merge new codes from activeDTCs
            // into the displayed list.
            public void actionPerformed(ActionEvent e) {
                
                if (dtcMode == null) return;
                
                // Once the mode reports finished, the tree and list freeze until a new dtcMode is
                // supplied.
                if (dtcMode.isFinished() == false) {
                    
                    // Set the cell fault list, add/remove appropriate entries on
                    // fault tree.
                    if (dtcMode.getCellFaultList() != null) {
                        // Each entry carries a cell number and six flags, and each flag adds or
                        // removes "Cell #n" under its category. Example: cell 3 weak makes "Cell
                        // #3" replace "None" under Weak Cells; once cell 3 is no longer weak, the
                        // entry is removed and "None" returns if the category is empty.
                        cellFaultList = dtcMode.getCellFaultList();
                    
                        Iterator<ScannerDTCMode.CellFaultEntry> itr = cellFaultList.iterator();
                        while (itr.hasNext()) {
                            ScannerDTCMode.CellFaultEntry entry = itr.next();
                            
                            // WEAK CELLS
                            if (entry.getWeakCell() == true) {
                                addFaultEntry(weakNode, "Cell #" + entry.getCellNumber() );
                            } else {
                                removeFaultEntry(weakNode, "Cell #" + entry.getCellNumber());
                            }
                            
                            // OPEN CELLS
                            if (entry.getOpenCell() == true) {
                                addFaultEntry(openNode, "Cell #" + entry.getCellNumber() );
                            } else {
                                removeFaultEntry(openNode, "Cell #" + entry.getCellNumber());
                            }
                            
                            // LOW CELLS
                            if (entry.getLowCell() == true) {
                                addFaultEntry(lowNode, "Cell #" + entry.getCellNumber() );
                            } else {
                                removeFaultEntry(lowNode, "Cell #" + entry.getCellNumber());
                            }
                            
                            // HIGH CELLS
                            if (entry.getHighCell() == true) {
                                addFaultEntry(highNode, "Cell #" + entry.getCellNumber() );
                            } else {
                                removeFaultEntry(highNode, "Cell #" + entry.getCellNumber());
                            }
                            
                            // SHUNT FAULTS
                            if (entry.getShuntfaultCell() == true) {
                                addFaultEntry(shuntfaultNode, "Cell #" + entry.getCellNumber() );
                            } else {
                                removeFaultEntry(shuntfaultNode, "Cell #" + entry.getCellNumber());
                            }
                            
                            // LOW CAPACITY
                            if (entry.getCapacityCell() == true) {
                                addFaultEntry(capacityNode, "Cell #" + entry.getCellNumber() );
                            } else {
                                removeFaultEntry(capacityNode, "Cell #" + entry.getCellNumber());
                            }
                            
                        }
                        
                    }
                    
                    // Add codes to the UI as needed.
                    
                    try {
                    // Everything below runs on the snapshot in activeDTCs; dtcMap itself is not
                    // read here.
                    if (dtcMap != null) {
                    
                        Vector<DtcDisplay> currentDTCs = new Vector<>();
                        
                        boolean updateList = false; 
                        boolean found = false;
                        
                        // If there are no DTCs present, remove any DTCs we might have
                        // in the UI as well.
                        
                        int count = 0;
                        
                        // count tallies every snapshot code, including ones the historical filter
                        // later skips.
                        Iterator<ScannerDTC> itr = activeDTCs.iterator();
                        while (itr.hasNext()) {
                            

                            ScannerDTC dtc = itr.next();
                            String value = "";
                            
                            count++;
                            
                            // Skip any DTCs that are already in the current list, 
                            // and be sure they are up to date.
                            
                            found = false;
                            
                            // Matching by name keeps a code in its existing row. If the snapshot
                            // holds a newer object for that name, it is swapped in, so its flags
                            // and freeze frame number stay current without reordering the list.
                            Iterator<DtcDisplay> displayIter = displayDTCs.iterator();
                            while (displayIter.hasNext()) {
                                DtcDisplay dtcDisplay = displayIter.next();
                                
                                if (dtcDisplay.getDtc().getName().equals(dtc.getName())) {
                                    
                                    if (dtcDisplay.getDtc() != dtc) {
                                        dtcDisplay.setDtc(dtc);
                                    }
                                    
                                    found = true;
                                    break;
                                }
                            }
                            
                            // Codes already displayed bypass the historical filter below. The
                            // filter therefore only affects new rows, which is why ticking the
                            // checkbox clears the list.
                            if (found) continue;
                            
                            // If we are hiding historical faults, only add the fault to the list
                            // if it is an active, stored or non-historical fault.  Otherwise add
                            // every code.
                            
                            if ((hideHistoricalFaultsCheckbox.isSelected() == false) || 
                                (dtc.getActive() == true) || 
                                (dtc.getStored() == true) || 
                                (dtc.getHistory() == false)) {
                                
                                // Reached when the filter is off, or the code is active, stored or
                                // not historical. Example: with the box ticked, a code that is
                                // historical, not active and not stored is skipped.
                                DtcDisplay dtcDisplay = new DtcDisplay(dtc);

                                displayDTCs.add(dtcDisplay);                                
                                
                                updateList = true;
                            }
                        }
                        
                        // An empty snapshot empties the display. A snapshot holding only filtered
                        // codes still counts as non-empty and leaves existing rows.
                        if ((count <= 0) && (displayDTCs.size() > 0)) {
                            displayDTCs.clear();
                            updateList = true;
                        }
                        
                        // The model is replaced only when rows were added or cleared, since
                        // setting new list data also drops the selection. Without this the user
                        // could not keep a selection across 200 ms ticks.
                        if (updateList == true ) {
                            dtcList.setListData(displayDTCs);
                        }
                        
                        // Repaints on every tick so that swapped-in code objects show their
                        // current text.
                        dtcList.updateUI();
                        
                    }
                    } catch (Exception ex) {
                        // Any failure is printed and the tick ends; the next tick starts again
                        // from the current snapshot.
                        ex.printStackTrace();
                    }
                }
                
                return;
                
            }
        });
        
        
        
        updateTimer.start();
        
        
    }
    
    /**
     * Supplying a mode starts both timers working on their next ticks.
     */
    public void setDTCMode(ScannerDTCMode dtcMode) {
        this.dtcMode = dtcMode;
    }
    
    /**
     * Clears the list of freeze frame items.
     */
    public void clearList(String mesg) {
        Vector<String> entries = new Vector<String>();
        if (mesg == null) {
            entries.add("Select a code to the left for details.");
            dtcList.clearSelection();
        }
        else {
            entries.add(mesg);
        }
        exportFreezeButton.setEnabled(false);
        freezeList.setListData(entries);
    }
    
    /**
     * Empties both the snapshot and the display, so the list stays empty until the reset timer
     * takes its next snapshot, up to 2.5 s later.
     */
    public void clearDtcList() {
        displayDTCs.clear();
        activeDTCs.clear();
        
        dtcList.setListData(displayDTCs);
        dtcList.updateUI();
        
        clearList(null);
    }
    
    /**
     * Displays the list of active parameters in the freeze/data
     * frame list.
     */
    public void updateList(boolean freeze) {
        
        ScannerParameter activeParam;
        
        ScannerParameterMap parameterMap = scannerHandler.getParameterMap();
        
        Vector<String> freezeEntries = new Vector<>();
        
        String descr = "Unknown";
        
        // A name the parser does not know gives "Unknown Fault" in the header.
        DtcSubcodeParser.DtcParserEntry dtcEntry = dtcSubcodeParser.getDtcFromName(activeDtc.getName());
        if (dtcEntry != null) {
            descr = dtcEntry.getDtcDescr();
        } else {
            descr = "Unknown Fault";
        }
        
        freezeEntries.add("<html>DTC Code: <b>" + activeDtc.getName() + " - " + 
                "(" + descr + ")</b></html>");
        
        String subcodeStr = "";
        
        // Sub-code slots 0 to 2 are shown only when greater than zero. If the description lookup
        // throws for any reason, including a missing parser entry, the raw value is shown in hex,
        // e.g. 26 prints as 1A.
        if (activeDtc.getSubcode(0) > 0) {
            try {
                subcodeStr = dtcEntry.getSubcodeDescrFromId(activeDtc.getSubcode(0));
            } catch (Exception e) {
                e.printStackTrace();
                subcodeStr = String.format("%X", activeDtc.getSubcode(0));
            }
            freezeEntries.add("<html>Sub-code 1: <b>" + subcodeStr + "</B></html>");
        }
        if (activeDtc.getSubcode(1) > 0) {
            try {
                subcodeStr = dtcEntry.getSubcodeDescrFromId(activeDtc.getSubcode(1));
            } catch (Exception e) {
                e.printStackTrace();
                subcodeStr = String.format("%X", activeDtc.getSubcode(1));
            }
            freezeEntries.add("<html>Sub-code 2: <b>" + subcodeStr + "</B></html>");
        }
        if (activeDtc.getSubcode(2) > 0) {
            try {
                subcodeStr = dtcEntry.getSubcodeDescrFromId(activeDtc.getSubcode(2));
            } catch (Exception e) {
                e.printStackTrace();
                subcodeStr = String.format("%X", activeDtc.getSubcode(2));
            }
            freezeEntries.add("<html>Sub-code 3: <b>" + subcodeStr + "</B></html>");
        }
        
        // Freeze details are the header lines plus a snapshot of the parameter map at the moment
        // the freeze mode reports back.
        if (freeze == true) {
        
            freezeEntries.add("Firmware Version: " + bmsCode);
            freezeEntries.add("Serial Number: " + bmsSerial);

            Iterator<ScannerParameter> itr = parameterMap.getParameterMap().iterator();

            while (itr.hasNext()) {
                activeParam = itr.next();

                if (activeParam instanceof ScannerActiveParameter) {
                    // The casts assume every active parameter's pid is a ScannerActivePid.
                    int activeMode = ((ScannerActivePid) ((ScannerActiveParameter)activeParam).getPid()).getMode();

                    // Only parameters whose pid mode is 0x22, 0x01 or 0x21 are listed, and hidden
                    // ones (hidden > 0) are skipped.
                    if ((activeMode == 0x22) || (activeMode == 0x01) || (activeMode == 0x21)) {

                        if (activeParam.getHidden() > 0) continue;

                        StringBuffer paramStr = new StringBuffer();

                        paramStr.append(activeParam.getName() + ": " + activeParam.getValue());

                        freezeEntries.add(paramStr.toString());

                    }
                }
            }
            
            // Export becomes possible only after a freeze listing; clearList disables it again.
            exportFreezeButton.setEnabled(true);
        }
        
        // Replaces the detail list's contents in one step.
        freezeList.setListData(freezeEntries);

    }

    
    /**
     * Lays out the panel on a GridBagLayout: code list at column 0, fault tree after it, and the
     * freeze list at column 2. The clear button spans the bottom row, and labels fill the rows in
     * between.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jScrollPane3 = new javax.swing.JScrollPane();
        freezeList = new javax.swing.JList();
        jScrollPane1 = new javax.swing.JScrollPane();
        dtcList = new javax.swing.JList();
        jButton1 = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        exportFreezeButton = new javax.swing.JButton();
        dtcHelpButton = new javax.swing.JButton();
        hideHistoricalFaultsCheckbox = new javax.swing.JCheckBox();

        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        setName("Form"); // NOI18N
        setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setMaximumSize(new java.awt.Dimension(152, 322));
        jScrollPane1.setMinimumSize(new java.awt.Dimension(152, 322));
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setPreferredSize(new java.awt.Dimension(152, 322));

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getResourceMap(LiveDtcPanel.class);
        dtcList.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("dtcList.border.title"))); // NOI18N
        // Placeholder row shown until the update timer first supplies displayDTCs.
        dtcList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "No codes found." };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        dtcList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        dtcList.setMaximumSize(new java.awt.Dimension(150, 80));
        dtcList.setMinimumSize(new java.awt.Dimension(150, 80));
        dtcList.setName("dtcList"); // NOI18N
        dtcList.setPreferredSize(new java.awt.Dimension(150, 80));
        dtcList.setVisibleRowCount(15);
        dtcList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                dtcListValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(dtcList);
        // Custom renderer that greys out historical-only codes; see DisabledItemListCellRenderer.
        dtcList.setCellRenderer(new DisabledItemListCellRenderer());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(jScrollPane1, gridBagConstraints);

        org.jdesktop.application.ResourceMap resourceMap1 = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getResourceMap(LiveDtcPanel.class);
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getActionMap(LiveDtcPanel.class, this);
        // Bound by name to the @Action method clearButtonPressed. Renaming that method breaks this
        // binding silently.
        jButton1.setAction(actionMap.get("clearButtonPressed")); // NOI18N
        jButton1.setText(resourceMap1.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.insets = new java.awt.Insets(14, 0, 5, 0);
        add(jButton1, gridBagConstraints);

        jLabel1.setText(resourceMap1.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        add(jLabel1, gridBagConstraints);

        jScrollPane3.setMaximumSize(new java.awt.Dimension(270, 322));
        jScrollPane3.setMinimumSize(new java.awt.Dimension(270, 322));
        jScrollPane3.setName("jScrollPane3"); // NOI18N
        jScrollPane3.setPreferredSize(new java.awt.Dimension(270, 322));

        freezeList.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap1.getString("freezeList.border.title"))); // NOI18N
        freezeList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Select a code to the left for details." };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        freezeList.setName("freezeList"); // NOI18N
        jScrollPane3.setViewportView(freezeList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 80;
        add(jScrollPane3, gridBagConstraints);

        jScrollPane2.setMaximumSize(new java.awt.Dimension(137, 322));
        jScrollPane2.setMinimumSize(new java.awt.Dimension(137, 322));
        jScrollPane2.setName("jScrollPane2"); // NOI18N
        jScrollPane2.setPreferredSize(new java.awt.Dimension(137, 322));

        jTree1.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap1.getString("jTree1.border.title"))); // NOI18N
        // Each fault category starts with a single "None" child. addFaultEntry and
        // removeFaultEntry keep that placeholder present exactly when a category has no cells.
        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("Cell Faults");
        javax.swing.tree.DefaultMutableTreeNode treeNode2 = new javax.swing.tree.DefaultMutableTreeNode("Weak Cells");
        javax.swing.tree.DefaultMutableTreeNode treeNode3 = new javax.swing.tree.DefaultMutableTreeNode("None");
        treeNode2.add(treeNode3);
        treeNode1.add(treeNode2);
        treeNode2 = new javax.swing.tree.DefaultMutableTreeNode("Open Cells");
        treeNode3 = new javax.swing.tree.DefaultMutableTreeNode("None");
        treeNode2.add(treeNode3);
        treeNode1.add(treeNode2);
        treeNode2 = new javax.swing.tree.DefaultMutableTreeNode("Low Cells");
        treeNode3 = new javax.swing.tree.DefaultMutableTreeNode("None");
        treeNode2.add(treeNode3);
        treeNode1.add(treeNode2);
        treeNode2 = new javax.swing.tree.DefaultMutableTreeNode("High Cells");
        treeNode3 = new javax.swing.tree.DefaultMutableTreeNode("None");
        treeNode2.add(treeNode3);
        treeNode1.add(treeNode2);
        treeNode2 = new javax.swing.tree.DefaultMutableTreeNode("Balancing Faults");
        treeNode3 = new javax.swing.tree.DefaultMutableTreeNode("None");
        treeNode2.add(treeNode3);
        treeNode1.add(treeNode2);
        treeNode2 = new javax.swing.tree.DefaultMutableTreeNode("Low Capacity Faults");
        treeNode3 = new javax.swing.tree.DefaultMutableTreeNode("None");
        treeNode2.add(treeNode3);
        treeNode1.add(treeNode2);
        jTree1.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        jTree1.setMaximumSize(new java.awt.Dimension(137, 322));
        jTree1.setMinimumSize(new java.awt.Dimension(125, 94));
        jTree1.setName("jTree1"); // NOI18N
        jScrollPane2.setViewportView(jTree1);

        // Icons are removed so the rows show text only.
        javax.swing.tree.DefaultTreeCellRenderer renderer = new javax.swing.tree.DefaultTreeCellRenderer();
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        renderer.setLeafIcon(null);
        jTree1.setCellRenderer(renderer);

        jTree1.putClientProperty("JTree.lineStyle", "Angled");
        jTree1.setVisibleRowCount(10);
        // Must follow setModel: initTree finds the category nodes by their visible labels, so a
        // label changed above must also be changed there.
        initTree();

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 25;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        add(jScrollPane2, gridBagConstraints);

        jLabel2.setText(resourceMap1.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jLabel2, gridBagConstraints);

        jLabel3.setText(resourceMap1.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jLabel3, gridBagConstraints);

        jLabel4.setText(resourceMap1.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jLabel4, gridBagConstraints);

        jLabel5.setText(resourceMap1.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        add(jLabel5, gridBagConstraints);

        jLabel6.setText(resourceMap1.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
        add(jLabel6, gridBagConstraints);

        jLabel7.setFont(resourceMap1.getFont("jLabel7.font")); // NOI18N
        jLabel7.setText(resourceMap1.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        add(jLabel7, gridBagConstraints);

        exportFreezeButton.setAction(actionMap.get("exportFreezePressed")); // NOI18N
        exportFreezeButton.setText(resourceMap1.getString("exportFreezeButton.text")); // NOI18N
        exportFreezeButton.setName("exportFreezeButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        add(exportFreezeButton, gridBagConstraints);
        // Stays disabled until updateList(true) has produced freeze data.
        exportFreezeButton.setEnabled(false);

        // Bound by name to the @Action method dtcHelpPressed.
        dtcHelpButton.setAction(actionMap.get("dtcHelpPressed")); // NOI18N
        dtcHelpButton.setText(resourceMap1.getString("dtcHelpButton.text")); // NOI18N
        dtcHelpButton.setName("dtcHelpButton"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        add(dtcHelpButton, gridBagConstraints);

        hideHistoricalFaultsCheckbox.setText(resourceMap1.getString("hideHistoricalFaultsCheckbox.text")); // NOI18N
        hideHistoricalFaultsCheckbox.setName("hideHistoricalFaultsCheckbox"); // NOI18N
        hideHistoricalFaultsCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hideHistoricalFaultsCheckboxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(hideHistoricalFaultsCheckbox, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Selection flow: set a subcode mode for the chosen code, queue a freeze mode if it has a
     * freeze frame, then queue a fresh DTC mode. Listeners attached to the first two modes fill
     * the detail list when they report success, and this call itself re-enters through
     * clearSelection.
     */
    private void dtcListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_dtcListValueChanged
        
        // Ignore events that don't change the selected index.
        if (oldDtcListIndex == dtcList.getSelectedIndex())  return;
        
        // Guards against the timers having shrunk displayDTCs since the row was drawn.
        if ((dtcList.getSelectedIndex() >= 0) && (displayDTCs.size() > dtcList.getSelectedIndex())) {
            
            ScannerDTC dtc = displayDTCs.get(dtcList.getSelectedIndex()).getDtc();

            // A subcode mode is built and made current on every selection, even when no listener
            // is attached to it.
            ScannerSubcodeMode subcodeMode = new ScannerSubcodeMode(dtc);

            activeDtc = dtc;
            
            // If this is an active or stored fault code without a freeze frame,
            // display the information once the subcodes are read.
            
            if ((dtc.getFreezeFrame() < 0) && 
                    ((dtc.active == true) || (dtc.stored == true))) {
                
                // Only active or stored codes without a freeze frame get details from the subcode
                // read; response code 1 triggers a details-only listing. Other codes without a
                // freeze frame register no listener here.
                MyEventListener subcodeListener = new MyEventListener() {
                    
                    public void myEventOccurred(MyEvent evt) {
                        Object responseObj = evt.getSource();
                        int responseCode = ((Integer)responseObj).intValue();

                        if (responseCode == 1) {
                            updateList(false);
                        }
                    }
                };
                
                // Shows the prompt while sub-codes are read. This also clears the selection, which
                // re-enters this handler with index -1; the local dtc keeps the code.
                clearList(null);
                
                subcodeMode.addMyEventListener(subcodeListener);
            }
            
            // setMode switches the scanner to the subcode mode, while the freeze and DTC modes
            // below are queued behind it.
            scannerHandler.setMode(subcodeMode);
            
            if (dtc.getFreezeFrame() >= 0) {

                // This branch and the clearList(null) branch above exclude each other (freeze
                // frame < 0 versus >= 0), so the selection is still intact here.
                DtcDisplay dtcDisplay = displayDTCs.get(dtcList.getSelectedIndex());

                freezeMode = new ScannerFreezeMode(dtcDisplay.getDtc().getFreezeFrame());

                // On response code 1, the full freeze listing replaces the waiting message and the
                // selection is cleared so the same code can be chosen again.
                MyEventListener freezeListener = new MyEventListener() {

                public void myEventOccurred(MyEvent evt) {
                    Object responseObj = evt.getSource();
                    int responseCode = ((Integer)responseObj).intValue();

                    if (responseCode == 1) {
                        updateList(true);
                        // Clear selection so we can select again if needed.
                        dtcList.clearSelection();
                    }
                }
                };

                clearList("Accessing freeze frame data...");


                freezeMode.addMyEventListener(freezeListener);

                // Queued after the subcode mode, so the freeze frame is read once the sub-codes
                // have been handled.
                scannerHandler.enqueueMode(freezeMode);
                
            } else {
                // No freeze frame: clear the selection at once so the row can be reselected.
                dtcList.clearSelection();
            }

            
            // A new DTC mode replaces the old one and is queued last, so code polling resumes
            // after the detail reads. The timers follow this new object from their next tick.
            dtcMode = new ScannerDTCMode(bmsModelChips);
            
            dtcMode.setCompatVersion(compatVersion);
            
            scannerHandler.enqueueMode(dtcMode);
            
        }
        
        // After the clearSelection calls above, this is usually -1.
        oldDtcListIndex = dtcList.getSelectedIndex();
        
    }//GEN-LAST:event_dtcListValueChanged

    /**
     * Clearing is needed because rows already shown bypass the historical filter. After the clear,
     * every code passes the filter again once the next snapshot arrives.
     */
    private void hideHistoricalFaultsCheckboxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_hideHistoricalFaultsCheckboxActionPerformed
        clearDtcList();
    }

    /**
     * Runs the confirmation and clearing as an application Task.
     */
    @Action
    public Task clearButtonPressed() {
        return new ClearButtonPressedTask(org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class));
    }

    private class ClearButtonPressedTask extends org.jdesktop.application.Task<Object, Void> {
        ClearButtonPressedTask(org.jdesktop.application.Application app) {
            super(app);
        }
        /**
         * The confirmation dialog is shown from the task's background thread. Only a Yes answer
         * sends requestPid(0x04, 0, false) through the current mode's OBD2 handler, but the
         * display is cleared either way.
         */
        @Override protected Object doInBackground() {
        
            int result = JOptionPane.showConfirmDialog(DaldeRen.getApplication().getMainFrame(), 
                    "Are you sure you want to clear all set diagnostic trouble codes?" + 
                    "\n\r \n\r" +
                    "Clearing codes also clears all stored diagnostic information which" + 
                    "\n\r" +
                    "could prevent a service technician from identifying a problem.", 
                    "Clearing Stored Codes", javax.swing.JOptionPane.YES_NO_OPTION);
            
            if (result == javax.swing.JOptionPane.YES_OPTION) {
                scannerHandler.getMode().getObd2Handler().requestPid(0x04, 0, false);
            }
            
            // The lists belong to the event thread, where the update timers read them.
            java.awt.EventQueue.invokeLater(new Runnable() {
                public void run() {
                    clearDtcList();
                }
            });
            
            return null;
        }
        @Override protected void succeeded(Object result) {
        }
    }

    
    /** Collapse all paths. */
    public void collapseAll(javax.swing.JTree tree) {
        javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) tree.getModel().getRoot();

        // Traverse tree from root
        collapseAll(tree, new javax.swing.tree.TreePath(root));
    }

    /**
     * Post-order walk: children are visited before their parent is collapsed, so deeper paths are
     * collapsed first.
     */
    private void collapseAll(javax.swing.JTree tree, javax.swing.tree.TreePath parent) {
        // Traverse children
        javax.swing.tree.TreeNode node = (javax.swing.tree.TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration e=node.children(); e.hasMoreElements(); ) {
                javax.swing.tree.TreeNode n = (javax.swing.tree.TreeNode) e.nextElement();
                javax.swing.tree.TreePath path = parent.pathByAddingChild(n);
                collapseAll(tree, path);
            }
        }

        // Collapsing has to happen last, after the children; the root
        // node stays expanded.
        if (node != tree.getModel().getRoot())
            tree.collapsePath(parent);
    }

    /** Expand all paths. */
    public void expandAll(javax.swing.JTree tree) {
        javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) tree.getModel().getRoot();

        // Traverse tree from root
        expandAll(tree, new javax.swing.tree.TreePath(root));
    }

    /**
     * Post-order walk: leaves are visited first, and each parent is expanded after its children.
     */
    private void expandAll(javax.swing.JTree tree, javax.swing.tree.TreePath parent) {
        // Traverse children
        javax.swing.tree.TreeNode node = (javax.swing.tree.TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration e=node.children(); e.hasMoreElements(); ) {
                javax.swing.tree.TreeNode n = (javax.swing.tree.TreeNode) e.nextElement();
                javax.swing.tree.TreePath path = parent.pathByAddingChild(n);
                expandAll(tree, path);
            }
        }

        // Expansion has to happen last, otherwise only the root
        // node will be expanded.
        tree.expandPath(parent);
    }

    /**
     * Removes the node at the end of the path through the tree model, so the tree is notified. A
     * null path or a node without a parent (the root) is ignored.
     */
    public void removeNode(javax.swing.tree.TreePath currentSelection) {
        if (currentSelection != null) {
            javax.swing.tree.DefaultMutableTreeNode currentNode = (javax.swing.tree.DefaultMutableTreeNode) (currentSelection.getLastPathComponent());
            javax.swing.tree.MutableTreeNode parent = (javax.swing.tree.MutableTreeNode) (currentNode.getParent());
            if (parent != null) {
                ((javax.swing.tree.DefaultTreeModel) jTree1.getModel()).removeNodeFromParent(currentNode);
                return;
            } 
        }
    }

    
    /**
     * Breadth-first search that includes rootNode itself and returns the first node whose user
     * object text equals nodeStr exactly. Example: "Cell #1" does not match "Cell #10". Returns
     * null when nothing matches.
     */
    public javax.swing.tree.DefaultMutableTreeNode searchNode(javax.swing.tree.DefaultMutableTreeNode rootNode, String nodeStr) {
        javax.swing.tree.DefaultMutableTreeNode node = null;
        Enumeration e = rootNode.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            node = (javax.swing.tree.DefaultMutableTreeNode)e.nextElement();
            if (nodeStr.equals(node.getUserObject().toString())) {
                return node;
            }
        }
        
        return null;
    } 
    
    /**
     * The children are removed directly on the node, bypassing model events, so reload is called
     * afterwards to resync the tree view.
     */
    public void clearChildren(javax.swing.tree.DefaultMutableTreeNode node) {
        node.removeAllChildren();
        ((javax.swing.tree.DefaultTreeModel) jTree1.getModel()).reload();
    }
    
    /**
     * Adds without scrolling the new node into view.
     */
    public javax.swing.tree.DefaultMutableTreeNode addObject(javax.swing.tree.DefaultMutableTreeNode parent,
                                        Object child) {
        return addObject(parent, child, false);
    }

    
    /**
     * A null parent means the root. The child is appended as the last child through the model, and
     * when shouldBeVisible is set the tree scrolls to it.
     */
    public javax.swing.tree.DefaultMutableTreeNode addObject(javax.swing.tree.DefaultMutableTreeNode parent,
                        Object child, 
                        boolean shouldBeVisible) {
        
        javax.swing.tree.DefaultMutableTreeNode childNode = 
                new javax.swing.tree.DefaultMutableTreeNode(child);

        if (parent == null) {
            parent = (javax.swing.tree.DefaultMutableTreeNode)
                        jTree1.getModel().getRoot();
        }

        ((javax.swing.tree.DefaultTreeModel) jTree1.getModel()).insertNodeInto(childNode, parent, 
                                parent.getChildCount());

        if (shouldBeVisible) {
            jTree1.scrollPathToVisible(new javax.swing.tree.TreePath(childNode.getPath()));
        }
        return childNode;
    }

    
    /**
     * Looks up each category node by the text of the first visible row, from row 0, that starts
     * with its label. This relies on the labels built in initComponents and on the categories
     * being visible under the expanded root.
     */
    private void initTree() {
        weakNode = (javax.swing.tree.DefaultMutableTreeNode) jTree1.getNextMatch("Weak Cells", 0, javax.swing.text.Position.Bias.Forward).getLastPathComponent();
        openNode = (javax.swing.tree.DefaultMutableTreeNode) jTree1.getNextMatch("Open Cells", 0, javax.swing.text.Position.Bias.Forward).getLastPathComponent();
        lowNode = (javax.swing.tree.DefaultMutableTreeNode) jTree1.getNextMatch("Low Cells", 0, javax.swing.text.Position.Bias.Forward).getLastPathComponent();
        highNode = (javax.swing.tree.DefaultMutableTreeNode) jTree1.getNextMatch("High Cells", 0, javax.swing.text.Position.Bias.Forward).getLastPathComponent();
        shuntfaultNode = (javax.swing.tree.DefaultMutableTreeNode) jTree1.getNextMatch("Balancing Faults", 0, javax.swing.text.Position.Bias.Forward).getLastPathComponent();
        capacityNode = (javax.swing.tree.DefaultMutableTreeNode) jTree1.getNextMatch("Low Capacity Faults", 0, javax.swing.text.Position.Bias.Forward).getLastPathComponent();
    }

    
    /**
     * Removes one "Cell #n" entry from a category; a missing entry is ignored. Example: removing
     * the last cell under Low Cells leaves it empty, so "None" is added back.
     */
    private void removeFaultEntry(javax.swing.tree.DefaultMutableTreeNode node , String value) {
        javax.swing.tree.DefaultMutableTreeNode targetNode;
        
        targetNode = searchNode(node, value);
        if (targetNode == null) return;
        
        removeNode(new javax.swing.tree.TreePath(targetNode));
        
        if (node.getChildCount() <= 0) addFaultEntry(node, "None");
    }
    
    /**
     * Duplicate entries are ignored. If the only content is the "None" placeholder, it is removed
     * before the new entry is appended and scrolled into view.
     */
    private void addFaultEntry(javax.swing.tree.DefaultMutableTreeNode node, String value) {
        if (searchNode(node, value) != null) {
            return;
        }
        
        if ((node.getChildCount() > 0) && (node.getFirstChild().toString().equals("None"))) {
            clearChildren(node);
        }
        
        addObject(node, value, true);
    }
       
    /**
     * Exports the detail list to a CSV file as an application Task.
     */
    @Action
    public Task exportFreezePressed() {
        return new ExportFreezePressedTask(org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class));
    }

    private class ExportFreezePressedTask extends org.jdesktop.application.Task<Object, Void> {
        ExportFreezePressedTask(org.jdesktop.application.Application app) {
            super(app);
        }
        @Override protected Object doInBackground() {

            javax.swing.ListModel model = freezeList.getModel();

            // Two or fewer rows, such as a header plus one sub-code, are treated as nothing to
            // export. The message box is shown from the background thread.
            if (model.getSize() <= 2) {
                JOptionPane.showMessageDialog(null, 
                        "There isn't any additional information to export."  +
                        "\n\n" + 
                        "Please make sure a freeze frame is successfully pulled" +
                        "\n" + 
                        "before attempting to export.", 
                        "Failure", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            
            JFileChooser chooser = new JFileChooser();

            // Set current directory based on global cached file information.
            if ((cachedLogFilePath != null) && (cachedLogFilePath.exists())) {
                chooser.setCurrentDirectory(cachedLogFilePath.getAbsoluteFile());
            } else {
                chooser.setCurrentDirectory(new File("."));
            }

            FileFilter csvFilter = 
                    new FileNameExtensionFilter("Comma Separated Value", "csv");

            chooser.addChoosableFileFilter(csvFilter);

            // The dialog result is kept and checked before writing, so a dialog that was not
            // approved writes nothing.
            int state = chooser.showSaveDialog(null);

            File file = chooser.getSelectedFile();

            // Nothing was selected, e.g. the dialog was cancelled.
            if (file == null) return null;

            String path = file.getAbsolutePath();

            // Appends ".csv" when the path does not already end with it; the check is
            // case-sensitive. Example: "faults" becomes "faults.csv", and "faults.CSV" becomes
            // "faults.CSV.csv".
            String extension = "." + 
                    ((FileNameExtensionFilter)csvFilter).getExtensions()[0];
            if (!path.endsWith(extension)) {
                file = new File(path + extension);
            }

            // Ask before replacing an existing file.
            if ((file != null) && (file.exists() == true)) {
                int response = JOptionPane.showConfirmDialog(DaldeRen.getApplication().getMainFrame(), 
                        "The file " + file.getName() + " already exists.\n" + 
                        "Do you want to replace it?",
                        "Ovewrite file", 
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                // Only an explicit No cancels; closing the prompt still proceeds to the write.
                if (response == JOptionPane.NO_OPTION) return null;
            }

             if (file != null && state == JFileChooser.APPROVE_OPTION) {
                try {
                    // Opened with append set to false, so an existing file is truncated.
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, false));
                    PrintWriter fileWriter = new PrintWriter(bufferedWriter);

                    // Each non-empty row becomes one line, wrapped in quotes and followed by a
                    // comma. HTML rows keep their tags. Example: Serial Number: 42 is written as
                    // "Serial Number: 42",.
                    for(int i = 0; i < model.getSize(); i++ ) {
                        if ((model.getElementAt(i) != null) && 
                            (model.getElementAt(i).equals("") == false)) {
                            String s = model.getElementAt(i).toString();
                            fileWriter.println("\"" + s + "\",");
                        } 
                    }

                    fileWriter.close();
                    // PrintWriter keeps write errors (e.g. a full disk) to itself.
                    if (fileWriter.checkError()) throw new java.io.IOException("write failed");

                    JOptionPane.showMessageDialog(null, 
                        "Data has been successfully exported.",
                        "Success",
                        JOptionPane.INFORMATION_MESSAGE);

                } catch (FileNotFoundException e) {

                        JOptionPane.showMessageDialog(null, 
                        "There was a problem exporting the data to file." + 
                                "\nError code:  " + e.getMessage(),
                        "Error Saving File",
                        JOptionPane.ERROR_MESSAGE);

                } catch (Exception e) {
                    // Other failures, including the write error raised above, get a generic
                    // message and a printed stack trace.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, 
                            "There was a problem exporting the data to file.", 
                            "Failure", JOptionPane.ERROR_MESSAGE);
                }
             }
            
            return null;

        }
        @Override protected void succeeded(Object result) {
        }
    }

    
    /**
     * Renders code rows from their text. A row containing "(H)" but neither "(S)" nor "(A" is
     * drawn light grey. Example: "X (H)" is grey, while "X (H)(S)" keeps the default colour.
     */
    private class DisabledItemListCellRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent(
            @SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {

          // Passing false for selection and focus suppresses the default selection colours; white
          // on blue is applied below when the row is selected.
          Component c = super.getListCellRendererComponent(list, value, index,
              false, false);
          JComponent comp = (JComponent) c;
    
          // Historical-only codes are shown greyed out.
          if (value.toString().contains("(H)") && 
                  (value.toString().contains("(S)") == false) && 
                  (value.toString().contains("(A") == false)) {
              c.setForeground(Color.lightGray);
          }
          if (isSelected) {
            c.setForeground(Color.white);
            c.setBackground(Color.blue);
          }
          return c;
        }
    }
            
    /**
     * Opens faultcodes/index.html, relative to the working directory, with the desktop's default
     * handler. Failures to open are only printed; a platform without Desktop support gets a
     * message box instead.
     */
    @Action
    public void dtcHelpPressed() {
        if (Desktop.isDesktopSupported()) {
            File myFile = new File("faultcodes" + File.separator + "index.html");
            try {
                Desktop.getDesktop().open(myFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            JOptionPane.showMessageDialog(null, "This operation was not supported.\n\rPlease contact technical support for the latest troubleshooting guide.", 
                    "Failed to Open Browser", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Category parents set by initTree; the update timer adds and removes "Cell #n" children under
     * these six nodes.
     */
    private DefaultMutableTreeNode weakNode = null;
    private DefaultMutableTreeNode openNode = null;
    private DefaultMutableTreeNode lowNode = null;
    private DefaultMutableTreeNode highNode = null;
    private DefaultMutableTreeNode shuntfaultNode = null;
    private DefaultMutableTreeNode capacityNode = null;

        
    private JDialog freezeDialog;
    private JButton dtcHelpButton;
    /**
     * Shows displayDTCs; its row indexes are used directly as indexes into that vector.
     */
    private JList dtcList;
    private JButton exportFreezeButton;
    /**
     * Shows the lines built by updateList and clearList; the export task writes out its model.
     */
    private JList freezeList;
    private JCheckBox hideHistoricalFaultsCheckbox;
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTree jTree1;

}
