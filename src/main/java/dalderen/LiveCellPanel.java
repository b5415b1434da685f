/*
 * Shows live battery cell readings in a table and in summary labels, and can log them to a CSV
 * file. setLiveCellTableMode registers a listener whose events carry a cell table. Each event
 * updates the CellEntries model, the voltage and resistance extremes, the pack values and the
 * relay and balancing status, and appends a CSV line when a log stream is open. The start, stop
 * and export buttons run framework tasks that are found by method name: start picks a rate and a
 * file, writes the header and opens the stream; stop closes it; export saves the table model. The
 * listener and the stop task share the streams under the panel's monitor.
 */
package dalderen;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipOutputStream;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;

import scanner.MyEvent;
import scanner.MyEventListener;
import scanner.ScannerHandler;
import scanner.ScannerModes.ScannerLiveCellsMode;
import scanner.ScannerParameter;

public class LiveCellPanel extends JPanel {

    ScannerHandler scannerHandler;
    /**
     * Swing timer created by the start task when a nonzero rate is chosen. While it is null,
     * logging is untimed and the listener writes a line for every table event. The start task's
     * cancel and error paths and the stop task set it back to null.
     */
    Timer cellLogTimer;
    Timer updateTimer;
    ScannerParameter param;
    /**
     * Log interval in milliseconds, chosen in the start task's dialog. A value of 0 means log as
     * fast as events arrive, and no timer is created for it.
     */
    private int lograteInterval=0;
    /**
     * Set true by each tick of cellLogTimer and cleared by the listener when it writes, so at most
     * one line is written per tick however many events arrive. Several ticks between two events
     * still produce only one line.
     */
    private boolean logwriteFire = false;
    /**
     * Number of cell slots read from each table. It bounds the listener's display loop, its log
     * loop and the header loop in the start task, so header and data lines cover the same index
     * range only while this value stays unchanged.
     */
    private int maxCellNumber=324;
    /**
     * Folder the log save dialog opens in, provided it exists when logging starts. It is set from
     * outside through setCachedLogFilePath.
     */
    private File cachedLogFilePath;
    
    /**
     * Table model shown by cellTable. Each event feeds it one entry for every cell that reports a
     * positive voltage, through updateEntry.
     */
    private CellEntries cellEntries;
 
    /**
     * Tab pane that the start task disables while logging runs and the stop task enables again. It
     * may stay null, and both uses check for that.
     */
    private JTabbedPane maintabPane;
    /**
     * Last value given to setCellVResolution. The same value is also forwarded to cellEntries.
     */
    private int cellVResolution=0;
    /**
     * Most recent cell table seen by the listener. The start task reads its populated flags to
     * build the per-cell column names of the log header.
     */
    private ScannerLiveCellsMode.CellTable cellTableRef = null;
    
    /**
     * Creates new form LiveCellPanel
     */
    public LiveCellPanel(ScannerHandler scannerHandler) {
        
        // Created before initComponents because that method installs it as the table's model.
        // Moving this below the call would pass null to JTable.setModel, which rejects it with an
        // exception.
        cellEntries = new CellEntries();       
        
        initComponents();
        
        this.scannerHandler = scannerHandler;
        
    }

    /**
     * Receives the tab pane that is locked while logging runs.
     */
    public void setMainTabPane(JTabbedPane tabPane) {
        maintabPane = tabPane;
    }
    
    /**
     * Stores the resolution and hands it to the table model. The constructor creates the model
     * first, so after construction the null check always passes.
     */
    public void setCellVResolution(int resolution) {
        cellVResolution = resolution;
        if (cellEntries!=null) cellEntries.setCellVResolution(resolution);
    }
    
    public void clearEntries() {
        //clear all cell entries of the table
        cellEntries.clearEntries();
    }
    
    /**
     * The value bounds the loops over cell indexes in both the listener and the log header. A
     * request for 48 is stored as 60; any other value is stored as given, with no range check.
     */
    public void setMaxCellNumber(int cellnum) {
        //48 cells are shown as 60
        if (cellnum==48) cellnum=60;
        
        maxCellNumber=cellnum;
    }
    
    /**
     * Registers one listener on the given mode. Each handled event records its CellTable in
     * cellTableRef and rebuilds the balancing note. It then walks cells 0 to maxCellNumber-1 to
     * collect extremes and sums and feed the table model, and fills the summary labels. If logging
     * is untimed or a timer tick is pending, it builds one CSV line and writes it to whichever
     * stream is open.
     */
    public void setLiveCellTableMode(final ScannerLiveCellsMode liveCellsMode) {

        MyEventListener eventListener = new MyEventListener() {
            @Override
            public void myEventOccurred(MyEvent evt) {
                // Only events whose source unboxes to 0 are handled, and for them the return
                // object is cast to a CellTable. Every other source value is ignored, while a
                // source that is not an Integer would throw ClassCastException at the cast.
                if ((Integer) evt.getSource() == 0) {

                    ScannerLiveCellsMode.CellTable cellTable = (ScannerLiveCellsMode.CellTable) evt.getReturnObject();
                    // Kept for the start task, which builds the log header's per-cell column names
                    // from this table.
                    cellTableRef=cellTable;

                    double vcValue = 0;
                    double opencellValue = 0;
                    double IntresValue = 0;

                    boolean shuntingValue = false;
                    boolean populatedValue = false;

                    // Highest trackers start at 0, so any positive reading replaces them.
                    // lowestResistance starts at 150000, above the 15000 cutoff applied after the
                    // loop, so if no cell lowers it the cutoff turns it into 0.
                    double highestCell = 0;
                    // Sentinel above any expected cell voltage. It stays at 5 only if no cell
                    // reported a positive voltage, and the check after the loop shows it as 0.
                    double lowestCell = 5;
                    double averageCell = 0;
                    double highestResistance = 0;
                    double lowestResistance = 150000;
                    double averageResistance = 0;
                    int packSoc = 0;
                    int packVoltage = 0;
                    int packDcl = 0;
                    int packCcl = 0;
                    int lowTemp = 0;
                    int highTemp = 0;
                    int packCurrent = 0;
                    int packAvgCurrent = 0;
                    // IDs are 1-based cell numbers, i+1. An ID of 0 means no cell was picked, and
                    // it prints as [000].
                    int highestCellId = 0;
                    int lowestCellId = 0;
                    int highestResistanceId = 0;
                    int lowestResistanceId = 0;
                    // Counts the cells with a positive voltage; it is the divisor for both
                    // averages.
                    int averageCount = 0;

                    // A balancing code of 0 adds no status text. A code of 2 shows Active or
                    // Paused, and any other positive value shows Not Active. When balancing is 2,
                    // a suspended code of 2 selects Paused, and the reason code then picks the
                    // wording.
                    int balancing = cellTable.getBalancing();
                    int balancingSuspended = cellTable.getBalancingSuspended();
                    int balancingSuspendedReason = cellTable.getBalancingSuspendedReason();

                    String balancingNote="";

                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS");
                        // Time stamp for this event's log line. It is written in the Date's
                        // default toString form.
                        Date date = new Date();
                        
                        String logLine = "";
                        
                        // Raw pack values copied from the table. Their scaling is applied only
                        // when they are formatted below.
                        packSoc = cellTable.getPackSoc();
                        packVoltage = cellTable.getPackVoltage();
                        packCurrent = cellTable.getPackCurrent();
                        packAvgCurrent = cellTable.getPackAvgCurrent();
                        packDcl = cellTable.getPackDcl();
                        packCcl = cellTable.getPackCcl();

                        // Whole degrees, shown as high / low on the temperature label.
                        lowTemp = cellTable.getLowTemp();
                        highTemp = cellTable.getHighTemp();
                        
                    // The text is HTML so the label renders the markup; the closing tag is
                    // appended after the status checks on every path.
                    balancingNote="<html><b>*<font color='red'>Red</font></b> cell background indicates a cell is balancing";
                    if (balancing>0) {
                            balancingNote = balancingNote+"<BR><BR><B>Balancing Status:</B> ";
                            if (balancing==2) {
                                    if (balancingSuspended==2) {
                                            String suspendedReason="";
                                            // Reason 0x02 reads as current high and 0x04 as
                                            // internal temp high. Every other value, including 0,
                                            // reads as cooling off. Example: balancing 2,
                                            // suspended 2 and reason 0x04 give a red 'Paused
                                            // (internal temp high)'.
                                            switch (balancingSuspendedReason) {
			
                                                    case 0x02:
                                                            suspendedReason="current high";
                                                            break;
                                                    case 0x04:
                                                            suspendedReason="internal temp high";
                                                            break;
                                                    default:
                                                            suspendedReason="cooling off";
                                                            break;
			
                                            }
                                            balancingNote = balancingNote+"<font color='red'><b>Paused ("+suspendedReason+")</b></font>";
                                    } else {
                                            balancingNote = balancingNote+"<font color='red'><b>Active</b></font>";
                                    }
                                    
                            } else {
                                    // Reached when balancing is positive but not 2, for example 1.
                                    balancingNote = balancingNote+"Not Active";
                            }
                            
                    }
                    balancingNote = balancingNote +"</html>";

                    balancingLabel.setText(balancingNote);

                    // SoC arrives in half-percent steps: raw 151 shows as 75.5%. This label is set
                    // again with the same value after the loop.
                    packSocValueLabel.setText(String.format("%.1f", packSoc*0.5)+"%");
                    // Current and voltage arrive in tenths: raw 123 shows as 12.3. This current is
                    // replaced further down according to the combo box.
                    packCurrentValueLabel.setText(String.format("%.1fA", packCurrent/10.0));
                    packVoltageValueLabel.setText(String.format("%.1fV", packVoltage/10.0));
                    packTemperatureValueLabel.setText(String.format("%d\u00b0C / %d\u00b0C", highTemp, lowTemp));

                    // One pass over every cell slot gathers extremes, sums and table entries.
                    // Cells whose live voltage is not above 0 are skipped entirely: they affect no
                    // statistic and do not reach updateEntry this time. Example: voltages 3.30, 0
                    // and 3.34 for cells 1 to 3 give highest 3.340 [003], lowest 3.300 [001],
                    // average 6.64/2 = 3.320 and delta 0.040.
                    for (int i = 0; i < maxCellNumber; i++) {
                       
                        vcValue = 0;
                        opencellValue = 0;
                        IntresValue = 0;

                        shuntingValue = false;
                        populatedValue = false;

                        vcValue = cellTable.getCellVoltage(i);
                        opencellValue = cellTable.getOpencellVoltage(i);
                        IntresValue = cellTable.getResistance(i);
                        shuntingValue = cellTable.getShunting(i);
                        populatedValue = cellTable.getPopulated(i);

                        if (vcValue > 0) {
                            // Strict comparisons keep the first cell on a tie. If cells 4 and 9
                            // both read the top voltage, the ID stays 004.
                            if (highestCell < vcValue) {
                                highestCell = vcValue;
                                highestCellId = i+1;
                            }
                            // Resistance extremes are taken only over cells with a positive
                            // voltage, the same set as the voltage extremes.
                            if (highestResistance < IntresValue) {
                                highestResistance = IntresValue;
                                highestResistanceId = i+1;
                            }

                            if (lowestCell > vcValue) {
                                lowestCell = vcValue;
                                lowestCellId = i+1;
                            }
                            if (lowestResistance > IntresValue) {
                                lowestResistance = IntresValue;
                                lowestResistanceId = i+1;
                            }

                            averageCell += vcValue;
                            averageResistance += IntresValue;
                            averageCount++;

                            // The radio button decides which reading goes in the fourth argument,
                            // and the last two arguments carry the others. Open mode sends
                            // open-cell voltage with resistance and live voltage. Live mode sends
                            // live voltage with resistance and open-cell voltage. Resistance mode
                            // sends resistance twice with open-cell voltage. The three buttons
                            // share one ButtonGroup, so at most one branch runs.
                            if (openRadio.isSelected()) {
                                cellEntries.updateEntry(i, populatedValue, shuntingValue, opencellValue, (float) IntresValue, (float) vcValue);
                            } else if (liveRadio.isSelected()) {
                                cellEntries.updateEntry(i, populatedValue, shuntingValue, vcValue, (float) IntresValue, (float) opencellValue);
                            } else if (resistanceRadio.isSelected()) {
                                cellEntries.updateEntry(i, populatedValue, shuntingValue, IntresValue, (float) IntresValue, (float) opencellValue);
                            }
                        }
                    }
                    //resistance extremes of 15000 or more count as no reading
                    if (highestResistance>=15000) {
                        // The ID is zeroed along with the value, so the labels read 0.00 and
                        // [000].
                        highestResistance=0;
                        highestResistanceId=0;
                    }
                    if (lowestResistance>=15000) {
                        lowestResistance=0;
                        lowestResistanceId=0;
                    }
                    // lowestCell remains 5 when no cell had a voltage strictly between 0 and 5.
                    // That value is shown as 0.000.
                    if (lowestCell>=5) lowestCell=0;
                    //prevent div by zero
                    if (averageCount<=0) averageCount=1;

                        // Builds the relay line from three codes: 1 shows ON, -1 shows N/A and any
                        // other value shows OFF. Example: discharge 1, charge 0 and safety -1 give
                        // 'Discharge:ON,  Charge:OFF,  Safety:N/A'. There are two spaces after
                        // each comma because the next part starts with a space.
                        String relayStatusText="Discharge:";
                        if (cellTable.getDischargeEnableActive()==1) {
                            relayStatusText+="ON, ";
                        } else if (cellTable.getDischargeEnableActive()==-1) {
                            relayStatusText+="N/A, ";
                        } else {
                            relayStatusText+="OFF, ";
                        }
                        relayStatusText+=" Charge:";
                        if (cellTable.getChargeEnableActive()==1) {
                            relayStatusText+="ON, ";
                        } else if (cellTable.getChargeEnableActive()==-1) {
                            relayStatusText+="N/A, ";
                        } else {
                            relayStatusText+="OFF, ";
                        }
                        relayStatusText+=" Safety:";
                        if (cellTable.getChargerSafetyActive()==1) {
                            relayStatusText+="ON";
                        } else if (cellTable.getChargerSafetyActive()==-1) {
                            relayStatusText+="N/A";
                        } else {
                            relayStatusText+="OFF";
                        }
                            
                        relayStatusLabel.setText(relayStatusText);

                        // Resistances print with two decimals and voltages with three. IDs are
                        // zero-padded to three digits, so cell 7 shows as [007].
                        highestResistanceValueLabel.setText(String.format("%.2f", highestResistance));
                        highestResistanceNumberLabel.setText(String.format("[%03d]", highestResistanceId));

                        lowestResistanceValueLabel.setText(String.format("%.2f", lowestResistance));
                        lowestResistanceNumberLabel.setText(String.format("[%03d]", lowestResistanceId));

                        // averageCount is at least 1 here, so a pass with no positive cells shows
                        // 0.00 instead of dividing by zero.
                        averageResistanceValueLabel.setText(String.format("%.2f", averageResistance/averageCount));
                        deltaResistanceValueLabel.setText(String.format("%.2f", highestResistance-lowestResistance));

                        highestCellValueLabel.setText(String.format("%.3f", highestCell));
                        highestCellNumberLabel.setText(String.format("[%03d]",highestCellId));

                        lowestCellValueLabel.setText(String.format("%.3f", lowestCell));
                        lowestCellNumberLabel.setText(String.format("[%03d]", lowestCellId));

                        averageCellValueLabel.setText(String.format("%.3f", averageCell/averageCount));
                        deltaCellValueLabel.setText(String.format("%.3f", highestCell-lowestCell));

                        // These repeat labels set before the loop. The current label now follows
                        // the combo box: index 0 shows the instantaneous current and index 1 the
                        // average current, both given in tenths of an amp.
                        packSocValueLabel.setText(String.format("%.1f", packSoc*0.5)+"%");
                        if (packCurrentComboBox.getSelectedIndex()==0) {
                            packCurrentValueLabel.setText(String.format("%.1fA", packCurrent/10.0));
                        } else {
                            packCurrentValueLabel.setText(String.format("%.1fA", packAvgCurrent/10.0));
                        }
                        packVoltageValueLabel.setText(String.format("%.1fV", packVoltage/10.0));
                        // DCL is shown with a plus and CCL with a minus, so DCL 200 and CCL 50
                        // read +200A / -50A.
                        packCurrentLimitsLabel.setText(String.format("+%dA / -%dA", packDcl, packCcl));

                        //proceed if nontimed logging OR timed, and timer flagged
                        if ((cellLogTimer==null)||(logwriteFire==true)) {
                            // The flag is cleared before writing, so the next line waits for
                            // another timer tick. When neither stream is open, as before start or
                            // after stop, the line is still built and then dropped.
                            logwriteFire=false;
                            
                            // Fifteen fixed fields in header order: time, SoC percent, pack volts,
                            // instantaneous pack amps whatever the combo box shows, CCL, DCL,
                            // highest cell ID and volts, lowest cell ID and volts, the safety,
                            // charge and discharge codes, then high and low temperature. Each
                            // field ends with a comma so the per-cell values follow directly.
                            logLine=String.format("%s,%.1f,%.1f,%.1f,%d,%d,%d,%f,%d,%f,%d,%d,%d,%d,%d,", date,packSoc*0.5,packVoltage/10.0,packCurrent/10.0,packCcl,packDcl,highestCellId,highestCell,lowestCellId,lowestCell,cellTable.getChargerSafetyActive(),cellTable.getChargeEnableActive(),cellTable.getDischargeEnableActive(),highTemp,lowTemp);

                            //prep log line..
                            for (int t=0; t<3;t++) {
                              // Three passes over the cells: live voltages, then resistances, then
                              // open-cell voltages, matching the header's grouping. Each pass
                              // covers only the cells flagged populated in this event's table, and
                              // every value gets a trailing comma, so the line ends with a comma
                              // before the separator.
                              for (int i = 0; i < maxCellNumber; i++) {
                                if (cellTable.getPopulated(i)==true)
                                {
                                  if (t==2) {
                                    logLine+=cellTable.getOpencellVoltage(i)+",";
                                  } else if (t==0) {
                                    logLine+=cellTable.getCellVoltage(i)+",";
                                  } else if (t==1) {
                                   logLine+=cellTable.getResistance(i)+",";
                                  }
                                }
                              }
                            }
                            // Uses the platform line separator, the same ending as the header
                            // line.
                            logLine+=System.getProperty("line.separator");

                            // Stop closes and clears the streams under the same lock, on its
                            // worker thread.
                            synchronized (LiveCellPanel.this) {
                            try {
                                // zipLog takes precedence. When it is set, the line goes there as
                                // bytes in the platform default charset; otherwise it goes to
                                // logStream as text. Each write is flushed, so lines reach the
                                // file as they are produced rather than only when the stream
                                // closes.
                                if (logStream!=null||zipLog!=null) {
                                 //now, if it's a zipstream, we want to write it there
                                 if (zipLog==null)
                                 {
                                  //UNZIPPED logging
                                  logStream.write(logLine);
                                  logStream.flush();
                                 } else {
                                  //ZIPPED logging
                                  zipLog.write(logLine.getBytes());
                                  zipLog.flush();
                                 }
                                }
                            } catch (Exception ex) {
                                // A failed write is printed and the listener carries on. The next
                                // event tries again with the same stream.
                                ex.printStackTrace();
                            }
                            }
                        }
                }
            }
        };
        
        liveCellsMode.addMyEventListener(eventListener);
    }

    /**
     * Only stored here. The start task reads it when it opens the save dialog.
     */
    public void setCachedLogFilePath(File cachedLogFilePath) {
        this.cachedLogFilePath = cachedLogFilePath;
    }

    /**
     * Builds the widgets and lays them out with GridBagLayout. Row 0 holds the summary panel and
     * row 1 the scrolling cell table. Row 2 holds the balancing note, the export button, jLabel3
     * and the start and stop buttons. Texts, fonts and icons come from the framework's resource
     * map for this class, and the buttons get their actions from its action map by method name.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        voltageButtonGroup = new ButtonGroup();
        jScrollPane9 = new JScrollPane();
        // Anonymous subclass: every rendered cell gets a tooltip, and no cell can be edited.
        cellTable = new JTable() {
            //tooltip shows the cell number
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                if (c instanceof JComponent) {
                    JComponent jc = (JComponent) c;
                    // Assumes ten columns per row. Row 2, column 3 (both 0-based) gives Cell: 24.
                    jc.setToolTipText("Cell: " + (rowIndex * 10 + vColIndex + 1));
                }
                return c;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int vColIndex) {
                return false;
            }
        };
        jPanel16 = new JPanel();
        highestCellLabel = new JLabel();
        lowestCellLabel = new JLabel();
        deltaCellLabel = new JLabel();
        liveRadio = new JRadioButton();
        openRadio = new JRadioButton();
        averageCellLabel = new JLabel();
        highestResistanceLabel = new JLabel();
        lowestResistanceLabel = new JLabel();
        averageResistanceLabel = new JLabel();
        deltaResistanceLabel = new JLabel();
        resistanceRadio = new JRadioButton();
        jLabel4 = new JLabel();
        packCurrentValueLabel = new JLabel();
        jLabel7 = new JLabel();
        packVoltageValueLabel = new JLabel();
        averageResistanceValueLabel = new JLabel();
        packSocValueLabel = new JLabel();
        averageCellValueLabel = new JLabel();
        highestCellValueLabel = new JLabel();
        deltaResistanceValueLabel = new JLabel();
        lowestCellNumberLabel = new JLabel();
        lowestResistanceValueLabel = new JLabel();
        highestResistanceValueLabel = new JLabel();
        lowestResistanceNumberLabel = new JLabel();
        highestResistanceNumberLabel = new JLabel();
        highestCellNumberLabel = new JLabel();
        deltaCellValueLabel = new JLabel();
        lowestCellValueLabel = new JLabel();
        jLabel5 = new JLabel();
        packCurrentLimitsLabel = new JLabel();
        jLabel1 = new JLabel();
        relayStatusLabel = new JLabel();
        jLabel8 = new JLabel();
        jLabel6 = new JLabel();
        packTemperatureValueLabel = new JLabel();
        packCurrentComboBox = new JComboBox<>();
        exportTableButton = new JButton();
        balancingLabel = new JLabel();
        stopButton = new JButton();
        startButton = new JButton();
        jLabel3 = new JLabel();

        // Minimum, maximum and preferred sizes are all 987 by 553, so the panel keeps that size.
        setMaximumSize(new Dimension(987, 553));
        setMinimumSize(new Dimension(987, 553));
        setName("Form");
        setPreferredSize(new Dimension(987, 553));
        setLayout(new GridBagLayout());

        jScrollPane9.setName("jScrollPane9");

        // This model is replaced below. The table shows the CellEntries model, whose own
        // columns apply.
        cellTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Cell 1", "Cell 2", "Cell 3", "Cell 4", "Cell 5", "Cell 6", "Cell 7", "Cell 8", "Cell 9", "Cell 10"
            }
        ));
        cellTable.setMaximumSize(new Dimension(700, 500));
        cellTable.setMinimumSize(new Dimension(700, 500));
        cellTable.setName("cellTable");
        cellTable.setOpaque(false);
        cellTable.setPreferredSize(new Dimension(700, 500));
        // With row selection off and editing blocked by the override above, the table only
        // displays values.
        cellTable.setRowSelectionAllowed(false);
        jScrollPane9.setViewportView(cellTable);
        cellTable.setModel(cellEntries);
        // The custom renderer is registered for the String class, so JTable uses it for columns
        // whose getColumnClass returns String; columns of other classes keep their defaults.
        // Class.forName on java.lang.String finds the core class. The catch prints the error and
        // exits with status 0.
        TableCellRenderer renderer = new CustomTableCellRenderer();
        try {
            cellTable.setDefaultRenderer(Class.forName("java.lang.String"), renderer);
        } catch (ClassNotFoundException ex) {
            System.err.println(ex);
            System.exit(0);
        }

        // Row 1 of the panel: the table's scroll pane spans all five columns. ipadx and ipady add
        // 700 and 300 pixels to its minimum size.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 700;
        gridBagConstraints.ipady = 300;
        add(jScrollPane9, gridBagConstraints);

        // Resources come from the framework's map for LiveCellPanel under the DaldeRen application
        // instance. Keys follow component names, such as highestCellLabel.text.
        ResourceMap resourceMap = Application.getInstance(DaldeRen.class).getContext().getResourceMap(LiveCellPanel.class);
        // The summary panel uses grid columns 0 to 9. Columns 0 to 2 hold the resistance captions,
        // values and IDs, columns 3 to 5 do the same for cell voltage, columns 6 and 7 hold the
        // pack captions and values, and column 9 holds the radio buttons. Rows 0 to 3 are highest,
        // lowest, average and delta; row 4 holds temperature and relay status.
        jPanel16.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jPanel16.border.title")));
        jPanel16.setMinimumSize(new Dimension(825, 140));
        jPanel16.setName("jPanel16");
        jPanel16.setPreferredSize(new Dimension(825, 140));
        jPanel16.setLayout(new GridBagLayout());

        // All voltage captions reuse the averageCellLabel.font resource and all resistance
        // captions use averageResistanceLabel.font, so one key sets the font for each group.
        highestCellLabel.setFont(resourceMap.getFont("averageCellLabel.font"));
        highestCellLabel.setText(resourceMap.getString("highestCellLabel.text"));
        highestCellLabel.setName("highestCellLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        jPanel16.add(highestCellLabel, gridBagConstraints);

        lowestCellLabel.setFont(resourceMap.getFont("averageCellLabel.font"));
        lowestCellLabel.setText(resourceMap.getString("lowestCellLabel.text"));
        lowestCellLabel.setName("lowestCellLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        jPanel16.add(lowestCellLabel, gridBagConstraints);

        deltaCellLabel.setFont(resourceMap.getFont("averageCellLabel.font"));
        deltaCellLabel.setText(resourceMap.getString("deltaCellLabel.text"));
        deltaCellLabel.setName("deltaCellLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        jPanel16.add(deltaCellLabel, gridBagConstraints);

        // Live is selected at start, so the table receives live voltages until the user picks
        // another mode.
        voltageButtonGroup.add(liveRadio);
        liveRadio.setSelected(true);
        liveRadio.setText(resourceMap.getString("liveRadio.text"));
        liveRadio.setName("liveRadio");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        jPanel16.add(liveRadio, gridBagConstraints);

        voltageButtonGroup.add(openRadio);
        openRadio.setText(resourceMap.getString("openRadio.text"));
        openRadio.setName("openRadio");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        jPanel16.add(openRadio, gridBagConstraints);

        averageCellLabel.setFont(resourceMap.getFont("averageCellLabel.font"));
        averageCellLabel.setText(resourceMap.getString("averageCellLabel.text"));
        averageCellLabel.setName("averageCellLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        jPanel16.add(averageCellLabel, gridBagConstraints);

        highestResistanceLabel.setFont(resourceMap.getFont("averageResistanceLabel.font"));
        highestResistanceLabel.setText(resourceMap.getString("highestResistanceLabel.text"));
        highestResistanceLabel.setName("highestResistanceLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        jPanel16.add(highestResistanceLabel, gridBagConstraints);

        lowestResistanceLabel.setFont(resourceMap.getFont("averageResistanceLabel.font"));
        lowestResistanceLabel.setText(resourceMap.getString("lowestResistanceLabel.text"));
        lowestResistanceLabel.setName("lowestResistanceLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        jPanel16.add(lowestResistanceLabel, gridBagConstraints);

        averageResistanceLabel.setFont(resourceMap.getFont("averageResistanceLabel.font"));
        averageResistanceLabel.setText(resourceMap.getString("averageResistanceLabel.text"));
        averageResistanceLabel.setName("averageResistanceLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        jPanel16.add(averageResistanceLabel, gridBagConstraints);

        deltaResistanceLabel.setFont(resourceMap.getFont("averageResistanceLabel.font"));
        deltaResistanceLabel.setText(resourceMap.getString("deltaResistanceLabel.text"));
        deltaResistanceLabel.setName("deltaResistanceLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        jPanel16.add(deltaResistanceLabel, gridBagConstraints);

        voltageButtonGroup.add(resistanceRadio);
        resistanceRadio.setText(resourceMap.getString("resistanceRadio.text"));
        resistanceRadio.setName("resistanceRadio");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        jPanel16.add(resistanceRadio, gridBagConstraints);

        jLabel4.setFont(resourceMap.getFont("averageCellLabel.font"));
        jLabel4.setText(resourceMap.getString("jLabel4.text"));
        jLabel4.setName("jLabel4");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        jPanel16.add(jLabel4, gridBagConstraints);

        // Value labels start with their resource texts, and the listener overwrites them on the
        // first handled event.
        packCurrentValueLabel.setText(resourceMap.getString("packCurrentValueLabel.text"));
        packCurrentValueLabel.setName("packCurrentValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanel16.add(packCurrentValueLabel, gridBagConstraints);

        jLabel7.setFont(resourceMap.getFont("averageCellLabel.font"));
        jLabel7.setText(resourceMap.getString("jLabel7.text"));
        jLabel7.setName("jLabel7");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        jPanel16.add(jLabel7, gridBagConstraints);

        packVoltageValueLabel.setText(resourceMap.getString("packVoltageValueLabel.text"));
        packVoltageValueLabel.setName("packVoltageValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanel16.add(packVoltageValueLabel, gridBagConstraints);

        averageResistanceValueLabel.setText(resourceMap.getString("averageResistanceValueLabel.text"));
        averageResistanceValueLabel.setName("averageResistanceValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(averageResistanceValueLabel, gridBagConstraints);

        packSocValueLabel.setText(resourceMap.getString("packSocValueLabel.text"));
        packSocValueLabel.setName("packSocValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanel16.add(packSocValueLabel, gridBagConstraints);

        averageCellValueLabel.setText(resourceMap.getString("averageCellValueLabel.text"));
        averageCellValueLabel.setName("averageCellValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(averageCellValueLabel, gridBagConstraints);

        highestCellValueLabel.setText(resourceMap.getString("highestCellValueLabel.text"));
        highestCellValueLabel.setName("highestCellValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(highestCellValueLabel, gridBagConstraints);

        deltaResistanceValueLabel.setText(resourceMap.getString("deltaResistanceValueLabel.text"));
        deltaResistanceValueLabel.setName("deltaResistanceValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(deltaResistanceValueLabel, gridBagConstraints);

        lowestCellNumberLabel.setText(resourceMap.getString("lowestCellNumberLabel.text"));
        lowestCellNumberLabel.setName("lowestCellNumberLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(lowestCellNumberLabel, gridBagConstraints);

        lowestResistanceValueLabel.setText(resourceMap.getString("lowestResistanceValueLabel.text"));
        lowestResistanceValueLabel.setName("lowestResistanceValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(lowestResistanceValueLabel, gridBagConstraints);

        highestResistanceValueLabel.setText(resourceMap.getString("highestResistanceValueLabel.text"));
        highestResistanceValueLabel.setName("highestResistanceValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(highestResistanceValueLabel, gridBagConstraints);

        lowestResistanceNumberLabel.setText(resourceMap.getString("lowestResistanceNumberLabel.text"));
        lowestResistanceNumberLabel.setName("lowestResistanceNumberLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(lowestResistanceNumberLabel, gridBagConstraints);

        highestResistanceNumberLabel.setText(resourceMap.getString("highestResistanceNumberLabel.text"));
        highestResistanceNumberLabel.setName("highestResistanceNumberLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(highestResistanceNumberLabel, gridBagConstraints);

        highestCellNumberLabel.setText(resourceMap.getString("highestCellNumberLabel.text"));
        highestCellNumberLabel.setName("highestCellNumberLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(highestCellNumberLabel, gridBagConstraints);

        deltaCellValueLabel.setText(resourceMap.getString("deltaCellValueLabel.text"));
        deltaCellValueLabel.setName("deltaCellValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(deltaCellValueLabel, gridBagConstraints);

        lowestCellValueLabel.setText(resourceMap.getString("lowestCellValueLabel.text"));
        lowestCellValueLabel.setName("lowestCellValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(lowestCellValueLabel, gridBagConstraints);

        jLabel5.setFont(resourceMap.getFont("jLabel5.font"));
        jLabel5.setText(resourceMap.getString("jLabel5.text"));
        jLabel5.setName("jLabel5");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        jPanel16.add(jLabel5, gridBagConstraints);

        packCurrentLimitsLabel.setText(resourceMap.getString("packCurrentLimitsLabel.text"));
        packCurrentLimitsLabel.setName("packCurrentLimitsLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanel16.add(packCurrentLimitsLabel, gridBagConstraints);

        jLabel1.setText(resourceMap.getString("jLabel1.text"));
        jLabel1.setName("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 40;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        jPanel16.add(jLabel1, gridBagConstraints);

        relayStatusLabel.setFont(resourceMap.getFont("relayStatusLabel.font"));
        relayStatusLabel.setText(resourceMap.getString("relayStatusLabel.text"));
        relayStatusLabel.setName("relayStatusLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanel16.add(relayStatusLabel, gridBagConstraints);

        jLabel8.setFont(resourceMap.getFont("jLabel8.font"));
        jLabel8.setText(resourceMap.getString("jLabel8.text"));
        jLabel8.setName("jLabel8");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        jPanel16.add(jLabel8, gridBagConstraints);

        jLabel6.setText(resourceMap.getString("jLabel6.text"));
        jLabel6.setName("jLabel6");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        jPanel16.add(jLabel6, gridBagConstraints);

        packTemperatureValueLabel.setText(resourceMap.getString("packTemperatureValueLabel.text"));
        packTemperatureValueLabel.setName("packTemperatureValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel16.add(packTemperatureValueLabel, gridBagConstraints);

        // Index 0, Pack Amps, shows instantaneous current and index 1, Avg Amps, shows the
        // average. The listener reads the index, not the text, so the order of these entries
        // matters.
        packCurrentComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Pack Amps", "Avg Amps" }));
        packCurrentComboBox.setName("packCurrentComboBox");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 16, 0, 0);
        jPanel16.add(packCurrentComboBox, gridBagConstraints);

        // Row 0 of the panel: the summary panel spans the same five columns as the table.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jPanel16, gridBagConstraints);

        // Entries are looked up by the names of the @Action methods below. setAction copies the
        // action's properties, so the text and icon set after it replace the action's own.
        ActionMap actionMap = Application.getInstance(DaldeRen.class).getContext().getActionMap(LiveCellPanel.class, this);
        exportTableButton.setAction(actionMap.get("exportTablePressed"));
        exportTableButton.setText(resourceMap.getString("exportTableButton.text"));
        exportTableButton.setName("exportTableButton");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipady = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        add(exportTableButton, gridBagConstraints);

        balancingLabel.setText(resourceMap.getString("balancingLabel.text"));
        balancingLabel.setName("balancingLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 250;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        add(balancingLabel, gridBagConstraints);

        stopButton.setAction(actionMap.get("stopLogging"));
        stopButton.setIcon(resourceMap.getIcon("stopButton.icon"));
        stopButton.setText(resourceMap.getString("stopButton.text"));
        stopButton.setName("stopButton");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        add(stopButton, gridBagConstraints);
        // Stop begins disabled. Once a log file is open, the start task enables stop and disables
        // start, and the stop task reverses both.
        stopButton.setEnabled(false);

        startButton.setAction(actionMap.get("startLogging"));
        startButton.setIcon(resourceMap.getIcon("startButton.icon"));
        startButton.setText(resourceMap.getString("startButton.text"));
        startButton.setName("startButton");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(6, 10, 0, 0);
        add(startButton, gridBagConstraints);

        jLabel3.setText(resourceMap.getString("jLabel3.text"));
        jLabel3.setName("jLabel3");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 75;
        gridBagConstraints.ipady = 50;
        add(jLabel3, gridBagConstraints);
    }

    /**
     * Framework action bound to the export button. The framework runs the returned task, calling
     * doInBackground on a worker thread and succeeded afterwards on the event thread.
     */
    @Action
    public Task exportTablePressed() {
        return new ExportTablePressedTask(org.jdesktop.application.Application.getInstance(DaldeRen.class));
    }
    /**
     * Writes the table model to a CSV file that the user picks. It asks before replacing an
     * existing file and reports success or failure in dialogs.
     */
    private class ExportTablePressedTask extends org.jdesktop.application.Task<Object, Void> {

        ExportTablePressedTask(org.jdesktop.application.Application app) {
            super(app);
        }

        @Override
        protected Object doInBackground() {

            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File("."));
            FileFilter filter1 = new FileNameExtensionFilter("Comma Separated Value", "csv");
            chooser.addChoosableFileFilter(filter1);
            
            // Reads whatever model the table holds when the export runs, which is cellEntries
            // after initComponents.
            TableModel cellModel = cellTable.getModel();

            int option = chooser.showSaveDialog(null);
            File selFile = chooser.getSelectedFile();

            // A null selection ends the task with nothing written.
            if (selFile == null) {
                return null;
            }
            String filepath = selFile.getAbsolutePath();
            // The extension comes from the filter, giving .csv. A name without it gets it
            // appended, so data becomes data.csv, while data.csv stays as is.
            String extension = "." + ((FileNameExtensionFilter)filter1).getExtensions()[0];

            if (!filepath.endsWith(extension)) {
                selFile = new File(filepath + extension);
            }

            // An existing file prompts for replacement. Only an explicit No returns here; closing
            // the prompt gives CLOSED_OPTION and the export continues.
            if (selFile != null && selFile.exists()) {
                int rc = JOptionPane.showConfirmDialog(null, "The file " + selFile.getName() + " already exists.\n"
                        + "Do you want to replace it?",
                        "Ovewrite file",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (rc == JOptionPane.NO_OPTION) {
                    return null;
                }
            }

            if (selFile != null) {
                // Nothing is written unless the chooser was approved. Otherwise the task falls
                // through to return null.
                if (option == JFileChooser.APPROVE_OPTION) {
                    try {
                        // FileWriter with append set to false truncates an existing file. It
                        // throws FileNotFoundException when the path cannot be opened, and the
                        // first catch handles that.
                        BufferedWriter bufWriter = new BufferedWriter(new FileWriter(selFile, false));
                        PrintWriter fileWriter = new PrintWriter(bufWriter);
                        String s;
                        int count = 0;

                        // The header is every column name in double quotes, separated by commas.
                        // count suppresses the comma before the first field.
                        for (int k = 0; k < cellModel.getColumnCount(); k++) {
                            s = cellModel.getColumnName(k);
                            if (count != 0) {
                                fileWriter.print(",");
                            }
                            count++;
                            fileWriter.print("\"" + s + "\"");
                        }
                        fileWriter.println("");

                        count = 0;
                        // Each row writes only cells whose value is non-null and not an empty
                        // string, quoted and comma-separated, and count resets for every row.
                        // Skipped cells leave no placeholder: values 3.301, empty and 3.305 give
                        // "3.301","3.305", so later values shift left.
                        for (int i = 0; i < cellModel.getRowCount(); i++) {
                            for (int j = 0; j <cellModel.getColumnCount(); j++) {
                                if ( cellModel.getValueAt(i, j) != null && ! cellModel.getValueAt(i, j).equals("")) {
                                    s = cellModel.getValueAt(i, j).toString();
                                    if (count != 0) {
                                        fileWriter.print(",");
                                    }
                                    count++;
                                    fileWriter.print("\"" + s + "\"");
                                }
                            }
                            count = 0;
                            fileWriter.println("");
                        }

                        // Closing flushes the buffered writer and the file, and the error check
                        // after it also covers failures during those final writes.
                        fileWriter.close();
                        // PrintWriter keeps write errors (e.g. a full disk) to itself.
                        if (fileWriter.checkError()) throw new java.io.IOException("write failed");
                        JOptionPane.showMessageDialog(null,
                                "Data has been successfully exported.",
                                "Success", JOptionPane.INFORMATION_MESSAGE);

                    } catch (FileNotFoundException ex) {
                        JOptionPane.showMessageDialog(null,
                                "There was a problem exporting the data to file.\n"
                                + "Error code:  " + ex.getMessage(),
                                "Error Saving File", JOptionPane.ERROR_MESSAGE);
                    } catch (Exception e) {
                        // The write failure raised above lands here along with any other
                        // exception, and it shows the generic failure dialog.
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(null,
                                "There was a problem exporting the data to file.",
                                "Failure", JOptionPane.ERROR_MESSAGE);
                    }
                }

            }

            return null;
        }

        @Override
        protected void succeeded(Object result) {
        }
    }

     
    
     /**
      * Framework action bound to the start button; it returns the task that sets up logging.
      */
     @Action
    public Task startLogging() {
        return new StartLoggingTask(org.jdesktop.application.Application.getInstance(DaldeRen.class));
        
    }
    /**
     * Asks for a log rate and a file, starts the rate timer, writes the CSV header from
     * cellTableRef and opens logStream. It then locks the tab pane and swaps which of start and
     * stop is enabled. The cancel paths and the header failure path stop and clear the timer and
     * leave the buttons as they were.
     */
    private class StartLoggingTask extends org.jdesktop.application.Task<Object, Void> {
        StartLoggingTask(org.jdesktop.application.Application app) {
            super(app);
        }
        
        
         
    @Override protected Object doInBackground() {
        boolean abortLogging=false;

       String[] options = new String[] { "Log as fast as possible","Log one line per 500ms","Log one line every second", "Log one line every 5 seconds", "Log one line every 10 seconds" };
       // Intervals in milliseconds, matched to options by position: entry 2, one line every
       // second, maps to 1100. Both arrays must keep the same length and order.
       int[] lograteSpeeds = new int[] { 0, 500, 1100, 5100, 10100 };
       //Frame that appears behind the option dialog
       JFrame frame = new JFrame("Logging Rate Dialog");

       //log rate dialog
       String s = (String)JOptionPane.showInputDialog(
                    frame,
                    "Select desired logging rate:",
                    "Select Logging Rate",
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[0]);
       // A cancelled or closed dialog returns null and ends the task before any timer or file
       // exists.
       if (s == null) {
           return null;
       }
       
       //map the chosen entry to its interval in ms
       lograteInterval=0;
       // Finds the position of the chosen string and takes its interval. With no match the
       // interval stays 0, which means untimed logging.
       for (int xint=0; xint<options.length; ++xint) {
           if (options[xint].equals(s)) lograteInterval=lograteSpeeds[xint];
       }
       System.out.println("LOGRATE: "+s+" "+lograteInterval);
       
       
       //if not a zero, then set up timer loop
       if (lograteInterval>0) {
           // The tick runs on the Swing event thread and only raises logwriteFire. The listener
           // does the writing on its next event.
           cellLogTimer = new Timer(lograteInterval, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                               logwriteFire=true;
                }
           });
           cellLogTimer.start();
       }

                // Used for the default file name: cellvoltages_ followed by year, month, day,
                // hour, minute and second, then .csv.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                Date date = new Date();

                //file chooser dialog        
                final JFileChooser fc = new JFileChooser();
                   fc.setCurrentDirectory(new File("."));
                
                //start in the cached log location, if it exists
                try {
                 // The cached folder is used only if it still exists. Any error here is printed,
                 // and the chooser keeps the working directory.
                 if ((cachedLogFilePath!=null) && (cachedLogFilePath.exists()==true))
                 {
                  fc.setCurrentDirectory(cachedLogFilePath.getAbsoluteFile());
                 }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                fc.setSelectedFile(new File("cellvoltages_"+dateFormat.format(date)+".csv"));
                fc.setDialogTitle("Save Log As");
                fc.setApproveButtonText("Save"); 
                FileFilter csvfilter = new FileNameExtensionFilter("CSV","csv");
                fc.setFileFilter(csvfilter );
                fc.addChoosableFileFilter(csvfilter);
                // With accept-all turned off, CSV is the only filter the dialog offers.
                fc.setAcceptAllFileFilterUsed(false);

                int returnVal = fc.showSaveDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                        String line;
                        System.out.println("getCurrentDirectory(): "
                                 +  fc.getCurrentDirectory());
                        System.out.println("getSelectedFile() : "
                                 +  fc.getSelectedFile());

                        
                        //make sure we append .csv to end of desired file name if not done already
                        if (fc.getSelectedFile().getAbsolutePath().endsWith(".csv"))
                        {
                         logFile=fc.getSelectedFile();
                        } else {
                         logFile = new File(fc.getSelectedFile()+".csv");
                        }

                        if (!abortLogging) {
                            dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");
                            date = new Date();
                            FileWriter fstream = null;
                            
                            try {
                                // FileWriter without append truncates an existing file, and no
                                // overwrite prompt is shown in this task.
                                fstream = new FileWriter(logFile.getPath());
                                // The fixed columns follow the same order as the listener's
                                // fifteen fixed fields. The trailing comma joins them to the
                                // per-cell names.
                                line = "Time,State of Charge, Pack Voltage, Pack Current, Pack CCL, Pack DCL, Highest Cell ID, Highest Cell Volt, Lowest Cell ID, Lowest Cell Volt, Charger Safety Status, Charge Enable Status, Discharge Enable Status, High Temperature, Low Temperature, ";
                                
                                // Per-cell names come in three groups: voltages, resistances, then
                                // open-cell voltages, each for cells populated in cellTableRef at
                                // this moment. Example: with maxCellNumber 2 and both cells
                                // populated, the names run Cell Voltage 1, Cell Voltage 2, Cell
                                // Resistance 1, Cell Resistance 2, Open Cell Voltage 1, Open Cell
                                // Voltage 2, with no comma after the last one.
                                for (int t=0; t<3;t++) {
                                 //add in the various columns here
                                 for (int i = 0; i < maxCellNumber; i++) {
                                     // The header is built from the last table the listener
                                     // received. At least one table event must arrive before
                                     // logging starts; otherwise this reference is null, the
                                     // exception lands in the catch below, and the task closes and
                                     // removes the file and returns after reporting it.
                                     if (cellTableRef.getPopulated(i)==true)
                                     { 
                                       if (t==2) {
                                        line+= "Open Cell Voltage "+(i+1);
                                       } else if (t==0) {
                                        line+= "Cell Voltage "+(i+1);
                                       } else if (t==1) {
                                        line+= "Cell Resistance "+(i+1);
                                       }

                                       // Within the first two groups every name gets a comma. In
                                       // the open-cell group every name except index
                                       // maxCellNumber-1 gets one, so if that last slot is
                                       // unpopulated the header ends with a comma.
                                       if ((i<(maxCellNumber-1))||(t<2)) line+=",";
                                     }
                                 }
                                }
                                
                                // The header goes straight to the FileWriter, and logStream then
                                // wraps the same writer, so the listener's lines follow the header
                                // in the file. The flush pushes the header out before the first
                                // data line.
                                fstream.write(line+System.getProperty("line.separator"));
                                logStream = new BufferedWriter(fstream);
                                fstream.flush();
                                
                            } catch (Exception e) {
                               // On failure the file is closed and deleted, logStream is cleared
                               // and the timer is stopped, so the panel returns to its idle state
                               // and start stays enabled.
                               JOptionPane.showMessageDialog(null, "An unhandled error has occurred: " + e,
                                    "Unhandled error", JOptionPane.ERROR_MESSAGE);
                             try {
                                 if (fstream != null) fstream.close();
                             } catch (Exception ex) {}
                             logStream = null;
                             logFile.delete();
                             if (cellLogTimer != null) {
                                 cellLogTimer.stop();
                                 cellLogTimer = null;
                             }
                             return null;
                            }

                        // launch a dialog so we don't change tabs when we're in logging mode
                        if (maintabPane!=null) maintabPane.setEnabled(false);
                     // The note dialog is modal, so the buttons are swapped only after the user
                     // dismisses it.
                     JOptionPane.showMessageDialog(null, "<HTML><font color='red'><B>NOTE:</b></font> You must stop logging cell data before switching screens.</HTML>",
                                                "Note for Switching Screens", JOptionPane.INFORMATION_MESSAGE);
                    }
                } else {
                    // Cancelled file dialog: the timer started above is stopped and cleared, so
                    // the listener goes back to untimed mode.
                    System.out.println("No Selection ");
                    if (cellLogTimer != null) {
                        cellLogTimer.stop();
                        cellLogTimer = null;
                    }
                    return null;
                }

                if (!abortLogging) {
                    stopButton.setEnabled(true);
                    startButton.setEnabled(false);

                }
        return null;
    }
        
       @Override
        protected void succeeded(Object result) {
        }
    }

   
    
//stop logging

 @Action
    public Task stopLogging() {
        // Framework action bound to the stop button.
        return new StopLoggingTask(org.jdesktop.application.Application.getInstance(DaldeRen.class));
        
    }
    /**
     * Stops the timers, closes the open log stream under the panel's monitor, and puts the buttons
     * and tab pane back to their idle state.
     */
    private class StopLoggingTask extends org.jdesktop.application.Task<Object, Void> {
        StopLoggingTask(org.jdesktop.application.Application app) {
            super(app);
        }        
      
    @Override protected Object doInBackground() {
     if (updateTimer != null) {
                updateTimer.stop();
            }
     // Clearing cellLogTimer returns the listener to untimed mode. With the streams closed, it
     // then builds each line and drops it.
     if (cellLogTimer != null) {
                cellLogTimer.stop();
                cellLogTimer = null;
            }

            // The zip stream, when set, is closed instead of the text stream. Its current entry is
            // closed first. The listener writes under the same lock.
            synchronized (LiveCellPanel.this) {
            if (zipLog != null) {
                try {
                    zipLog.closeEntry();
                    zipLog.close();
                    zipLog = null;

                } catch (Exception e) {
                    System.err.println(e);
                    e.printStackTrace();
                }
            } else if (logStream != null) {
                try {
                    logStream.close();

                    // The reference is nulled only after a successful close. If close throws, the
                    // reference stays set.
                    logStream = null;
                } catch (Exception e) {
                    System.err.println(e);
                    e.printStackTrace();
                }
            }
            }

            // These run even if closing failed, so start becomes available again.
            stopButton.setEnabled(false);
            startButton.setEnabled(true);
            if (maintabPane!=null) maintabPane.setEnabled(true);
        
        return null;
        }
      @Override
        protected void succeeded(Object result) {
        }
    }
 

   

    /**
     * Display table; its model is cellEntries once initComponents has run.
     */
    private javax.swing.JTable cellTable;
    /**
     * Groups the three mode radio buttons so that at most one is selected at a time.
     */
    private ButtonGroup voltageButtonGroup;
    
    private JScrollPane jScrollPane9;
    
    
    private JPanel jPanel16;
    private JLabel jLabel1;
    private JLabel balancingLabel;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    
    private javax.swing.JRadioButton liveRadio;
    private javax.swing.JRadioButton openRadio;
    private javax.swing.JRadioButton resistanceRadio;

    private javax.swing.JLabel lowestCellLabel;
    private javax.swing.JLabel highestCellLabel;
    private javax.swing.JLabel relayStatusLabel;
    private javax.swing.JLabel averageCellLabel;
    private javax.swing.JLabel deltaCellLabel;

    private javax.swing.JLabel highestResistanceLabel;
    private javax.swing.JLabel averageResistanceLabel;
    private javax.swing.JLabel deltaResistanceLabel;
    private javax.swing.JLabel lowestResistanceLabel;

    private javax.swing.JLabel packSocValueLabel;
    private javax.swing.JLabel lowestCellValueLabel;
    private javax.swing.JLabel averageCellValueLabel;
    private javax.swing.JLabel deltaCellValueLabel;
    private javax.swing.JLabel highestCellValueLabel;
    private javax.swing.JLabel lowestCellNumberLabel;
    private javax.swing.JLabel highestCellNumberLabel;

    private javax.swing.JLabel packVoltageValueLabel;
    private javax.swing.JLabel packCurrentValueLabel;
    private javax.swing.JLabel packCurrentLimitsLabel;
    private javax.swing.JLabel packTemperatureValueLabel;
    private javax.swing.JLabel highestResistanceNumberLabel;
    private javax.swing.JLabel highestResistanceValueLabel;
    private javax.swing.JLabel averageResistanceValueLabel;
    private javax.swing.JLabel lowestResistanceValueLabel;
    private javax.swing.JLabel lowestResistanceNumberLabel;
    private javax.swing.JLabel deltaResistanceValueLabel;
    /**
     * Its selected index, 0 or 1, decides which current the listener shows.
     */
    private javax.swing.JComboBox packCurrentComboBox;
    
    /**
     * When set, log lines go here instead of logStream, and the stop task closes its current entry
     * and then the stream.
     */
    private ZipOutputStream zipLog;

    //LOGGING SECTION
    private BufferedWriter logStream;
    /**
     * Path of the current log file, always ending in .csv. It is deleted if the header cannot be
     * written.
     */
    private File logFile;
    
    private javax.swing.JButton exportTableButton;
    private javax.swing.JButton stopButton;
    private javax.swing.JButton startButton;
    
    private boolean stopPressed = false;
}
