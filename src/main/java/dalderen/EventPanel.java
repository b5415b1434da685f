/*
 * Swing panel that polls a battery management system for its stored event log and its histogram
 * data through a shared ScannerHandler, shows the events as text lines, and exports either set to
 * a file. A refresh installs a ScannerEventsMode on the handler. Its callback hands the event
 * vector to updateEventList, which turns each event into a line via the static getEventString and
 * replaces the list contents. A histogram poll installs a ScannerHistogramReceiveMode whose
 * callback stores the result in histogramData and feeds the three charts. The two export tasks
 * read that shared state afterwards, so a poll must finish before either export writes anything:
 * the event export looks for a real event line, and the histogram export refuses a null
 * histogramData.
 */
package dalderen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.application.Action;

import scanner.MyEvent;
import scanner.MyEventListener;
import scanner.ScannerHandler;
import scanner.ScannerModes.ScannerEventsMode;
import scanner.ScannerModes.ScannerHistogramReceiveMode;

public class EventPanel extends javax.swing.JPanel {
    
    /**
     * Shared link to the device. Each refresh or histogram poll hands it a fresh mode object
     * through setMode, and results come back only through the listener attached to that mode.
     */
    private ScannerHandler scannerHandler;
    /**
     * Holds the most recent events mode. refreshEvents replaces it with a new instance on every
     * press, so one mode object never collects listeners from several presses.
     */
    private ScannerEventsMode eventMode;
    
    /**
     * These are field initialisers, which run before the constructor body, so the charts already
     * exist when initComponents asks for their panels. The second argument picks the chart kind
     * from HistogramChart's constants.
     */
    private HistogramChart socHistogramChart = new HistogramChart("State of Charge (%)", HistogramChart.CHART_TYPE_SOC);
    private HistogramChart temperatureHistogramChart = new HistogramChart("Temperature (C)", HistogramChart.CHART_TYPE_TEMP);
    private HistogramChart amperageHistogramChart = new HistogramChart("Amperage C-Rate", HistogramChart.CHART_TYPE_AMPS);
    
    /**
     * Start folder for both save dialogs, set from outside through setCachedLogFilePath. A path
     * that no longer exists falls back to the working directory.
     */
    private File cachedLogFilePath;
    
    /**
     * Last histogram result delivered by the poll callback. It stays null until a poll reports
     * back, and the histogram export refuses while it is null.
     */
    private ScannerHistogramReceiveMode.HistogramData histogramData = null;
    
    /**
     * Event type codes, matched against BmsEvent.getType() in getEventString. A code not listed
     * falls to the default branch, and updateEventList drops type 0 before any formatting.
     */
    final static int EVENT_TYPE_NONE = 0;
    final static int EVENT_TYPE_SOC_DRIFT = 1;
    final static int EVENT_TYPE_RESTART = 2;
    final static int EVENT_TYPE_BALANCING = 3;
    final static int EVENT_TYPE_DTC = 4;
    final static int EVENT_TYPE_DCL_PULSE = 5;
    final static int EVENT_TYPE_CCL_PULSE = 6;
    final static int EVENT_TYPE_CYCLE = 7;
    final static int EVENT_TYPE_CHARGE_RELAY = 20;      //Same for Discharge, MPO, MPI, etc.
    final static int EVENT_TYPE_SAFETY_RELAY = 21;
    final static int EVENT_TYPE_DISCHARGE_RELAY = 22;
    final static int EVENT_TYPE_MPE_RELAY = 23;
    final static int EVENT_TYPE_MPO_RELAY = 24;
    final static int EVENT_TYPE_MPO2_RELAY = 25;
    final static int EVENT_TYPE_MPO3_RELAY = 26;
    final static int EVENT_TYPE_MPO4_RELAY = 27;
    final static int EVENT_TYPE_CONTACTOR_SAFETY = 28;
    final static int EVENT_TYPE_ISREADY = 30;
    final static int EVENT_TYPE_ISCHARGE = 31;
    final static int EVENT_TYPE_MPI = 32;
    final static int EVENT_TYPE_MPI2 = 33;
    final static int EVENT_TYPE_MPI3 = 34;
    final static int EVENT_TYPE_ALWAYSON = 35;
    final static int EVENT_TYPE_J1772_STATE = 40;
    final static int EVENT_TYPE_LOW_POWER_SLEEP = 41;
    final static int EVENT_TYPE_PROFILE_UPDATED = 42;
    final static int EVENT_TYPE_PARALLEL_STRING = 43;
    final static int EVENT_TYPE_CAN_FAULT = 44;
    final static int EVENT_TYPE_PRECHARGE = 45;
    final static int EVENT_TYPE_J1939 = 46;
    
    /**
     * Parameter codes for the relay, power and input events. ON is 2 and plain OFF is 1, and the
     * values 3 to 8 name the cause of an OFF. They are compared with the whole parameter, not a
     * masked part.
     */
    final static int EVENT_CONDITION_UNKNOWN = 0;
    final static int EVENT_RELAY_ON = 2;
    final static int EVENT_RELAY_OFF_GENERIC = 1;
    final static int EVENT_RELAY_OFF_CURRENT = 3;      //Fault - High Current
    final static int EVENT_RELAY_OFF_LIMIT = 4;        //Fault - Limit
    final static int EVENT_RELAY_OFF_SOC = 5;          //Fault - SOC
    final static int EVENT_RELAY_OFF_VOLTAGE = 6;      //Fault - Voltage
    final static int EVENT_RELAY_OFF_TEMPERATURE = 7;  //Fault - Temperature
    final static int EVENT_RELAY_OFF_RESISTANCE = 8;  //Fault - Resistance
    
    /**
     * Balancing states, compared against the low byte of the parameter only.
     */
    final static int EVENT_BALANCING_OFF = 1;
    final static int EVENT_BALANCING_ON = 2;
    final static int EVENT_BALANCING_HS_SUSP = 3;
    final static int EVENT_BALANCING_RESUMED = 4;
    final static int EVENT_BALANCING_CHIP_SUSP = 5;
    final static int EVENT_BALANCING_EXT_ON = 6;
    final static int EVENT_BALANCING_EXT_OFF = 7;
    
    /**
     * J1772 plug states, compared against the whole parameter. Here 0 is a named state, not a
     * missing value.
     */
    final static int EVENT_J1772_PLUG_INVALID = 0;
    final static int EVENT_J1772_PLUG_DISCONNECTED = 1;
    final static int EVENT_J1772_PLUG_ABORT = 2;
    final static int EVENT_J1772_PLUG_READY = 3;
    final static int EVENT_J1772_PLUG_CHARGING = 4;

    /**
     * Parallel-string actions carried in the low byte of the parameter, while the high byte holds
     * the string's address.
     */
    final static int EVENT_PARALLEL_COMM_OK = 1;
    final static int EVENT_PARALLEL_COMM_LOSS = 2;
    final static int EVENT_PARALLEL_ENGAGE = 3;
    final static int EVENT_PARALLEL_DISENGAGE = 4;
    
    /**
     * Precharge flags in the low byte of the parameter. Values 1 to 3 report the sequence's
     * outcome, while 10, 11, 20 and 21 report what began or opened it.
     */
    final static int EVENT_PRECHARGE_START = 1;
    final static int EVENT_PRECHARGE_COMPLETE = 2;
    final static int EVENT_PRECHARGE_ERROR = 3;
    
    final static int EVENT_PRECHARGE_BEGIN_CAN = 10;
    final static int EVENT_PRECHARGE_BEGIN_MPI = 11;
    final static int EVENT_PRECHARGE_STOP_CAN = 20;
    final static int EVENT_PRECHARGE_STOP_MPI = 21;
       
    /**
     * J1939 actions in the low byte of the parameter, with the address involved in the high byte.
     */
    final static int EVENT_J1939_ADDR_CLAIM = 1;
    final static int EVENT_J1939_ADDR_CONFLICT = 2;

    /**
     * Stores the handler before building the components. The handler is first used only when a
     * poll button is pressed.
     */
    public EventPanel(ScannerHandler newScannerHandler)
    {
        scannerHandler = newScannerHandler;
        initComponents();
    }
    
    /**
     * Turns one stored event into a display line: a zero-padded timestamp, then a text chosen by
     * the type. Depending on the type, the parameter is decoded as a plain code, a bit set or
     * packed byte fields. Unknown types, and unknown codes within a known type, still produce a
     * line rather than an exception. The method is static, so no panel instance is needed to
     * format an event.
     */
    public static String getEventString(ScannerEventsMode.BmsEvent bmsEvent)
    {
        // Timestamp, type and parameter are read once, and the parameter's meaning depends wholly
        // on the type.
        int eventTimestamp = bmsEvent.getTimestamp();
        int eventType = bmsEvent.getType();
        int eventData = bmsEvent.getParameter();
        bmsEvent.getRelativeTimestamp();
        String eventTypeString = "";
        String eventDataString = "";
        String eventTimestampString = "";
        
        // Only the SOC drift branch fills these; the other branches decode into their own block
        // locals.
        int eventComponentNumber = 0, eventSOC = 0;
        
        switch (eventType)
        {
            // The parameter packs the SOC above bit 9 and the cell number in the low 9 bits, so
            // cell numbers 0 to 511 fit. Example: 25612 is 50 << 9 plus 12, giving 'SOC Drift To
            // 50%, Cell # 12'. The %c with '%' inserts the percent sign.
            case EVENT_TYPE_SOC_DRIFT:
                eventSOC = eventData >> 9;
                eventComponentNumber = eventData & (0x1FF);
                eventTypeString = String.format("SOC Drift To %d%c, Cell # %d", eventSOC, '%', eventComponentNumber);
                break;
            // The parameter holds a reset cause in bits 7 to 11 and the active input pins in bits
            // 0 to 6.
            case EVENT_TYPE_RESTART:
            {
                ArrayList<String> pinsActiveList = new ArrayList<String>();
                
                // Causes are tested from bit 7 upward and the first set bit wins. With none of
                // bits 7 to 11 set, the start counts as a power-on reset.
                if ((eventData & 0x80) > 0)
                    eventTypeString = "BMS Powered Up (Woke From Sleep): (";
                else if ((eventData & 0x100) > 0)
                    eventTypeString = "BMS Powered Up (User Reset): (";
                else if ((eventData & 0x200) > 0)
                    eventTypeString = "BMS Powered Up (Watchdog Reset): (";
                else if ((eventData & 0x400) > 0)
                    eventTypeString = "BMS Powered Up (Trap Reset): (";
                else if ((eventData & 0x800) > 0)
                    eventTypeString = "BMS Powered Up (Brown-out Reset): (";
                else
                    eventTypeString = "BMS Powered Up (Power-On Reset): (";
                
                
                // Each pin bit adds its name in bit order, independent of the cause bits tested
                // above.
                if ((eventData & 0x01) > 0)
                    pinsActiveList.add("Charge");
                
                if ((eventData & 0x02) > 0)
                    pinsActiveList.add("Ready");
                
                if ((eventData & 0x04) > 0)
                    pinsActiveList.add("Always-On");
                
                if ((eventData & 0x08) > 0)
                    pinsActiveList.add("MPI");
                
                if ((eventData & 0x10) > 0)
                    pinsActiveList.add("MPI2");
                
                if ((eventData & 0x20) > 0)
                    pinsActiveList.add("MPI3");
                
                if ((eventData & 0x40) > 0)
                    pinsActiveList.add("J1772");
                
                // Commas go only between names, so with no pin bits set the text ends in '()'.
                // Example: 0x183 has bits 7 and 8 set, and bit 7 wins, giving 'BMS Powered Up
                // (Woke From Sleep): (Charge, Ready)'.
                for (int i = 0; i < pinsActiveList.size(); i++)
                {
                    eventTypeString += pinsActiveList.get(i);
                    if (i < (pinsActiveList.size() - 1))
                        eventTypeString += ", ";
                }
                eventTypeString += ")";

                break;
            }
            case EVENT_TYPE_BALANCING:
            {
                // Only the low byte is compared, so higher bits do not change the text. Any other
                // low byte gives the generic unknown text.
                if ((eventData & 0xFF) == EVENT_BALANCING_OFF)
                    eventTypeString = "Balancing Turned OFF";
                else if ((eventData & 0xFF) == EVENT_BALANCING_ON)
                    eventTypeString = "Balancing Turned ON";
                else if ((eventData & 0xFF) == EVENT_BALANCING_HS_SUSP)
                    eventTypeString = "Balancing Suspended (cooling off)";
                else if ((eventData & 0xFF) == EVENT_BALANCING_CHIP_SUSP)
                    eventTypeString = "Balancing Suspended (chip overheat)";
                else if ((eventData & 0xFF) == EVENT_BALANCING_RESUMED)
                    eventTypeString = "Balancing Resumed";
                else if ((eventData & 0xFF) == EVENT_BALANCING_EXT_ON)
                    eventTypeString = "Extended Balancing started";
                else if ((eventData & 0xFF) == EVENT_BALANCING_EXT_OFF)
                    eventTypeString = "Extended Balancing ended";
                else
                    eventTypeString = "Unknown balancing event";
                
                break;
            }
            case EVENT_TYPE_DTC:
            {
                // 0 and 1 are reserved markers, so a packed value of 0 or 1 never reaches the code
                // decoding below.
                if (eventData == 0)
                    eventTypeString = String.format("Unknown DTC Event");
                else if (eventData == 1)
                    eventTypeString = String.format("DTCs Cleared");
                else
                {

                    String dtcSystem = "";
                    int tempVal;
                    // Bits 14 and 15 select the system letter. After the mask and shift the value
                    // is 0 to 3.
                    tempVal = (eventData & 0b1100000000000000);
                    tempVal = tempVal >> 14;

                    switch (tempVal)
                    {
                        case 0:
                            dtcSystem = "P";
                            break;
                        case 1:
                            dtcSystem = "C";
                            break;
                        case 2:
                            dtcSystem = "B";
                            break;
                        case 3:
                            dtcSystem = "U";
                            break;
                        default:
                            dtcSystem = "?";
                            break;
                    }

                    // The low 14 bits are the code number, printed as four hex digits. Example:
                    // 0x4123 has 1 in bits 14 and 15, so 'C', and 0x0123 below them, giving 'DTC
                    // Occured: C0123'.
                    tempVal = (eventData & 0b0011111111111111);
                    eventTypeString = String.format("DTC Occured: %s%04X", dtcSystem, tempVal);
                }

                break;
            }            
            // Only exactly 1 reads as available; any other value, 0 included, reads as exhausted.
            // The CCL pulse event below decodes the same way.
            case EVENT_TYPE_DCL_PULSE:
            {
                if (eventData == 1)
                    eventTypeString = String.format("DCL Pulse Available");
                else
                    eventTypeString = String.format("DCL Pulse Exhausted");
                break;
            }
            
            case EVENT_TYPE_CCL_PULSE:
            {
                if (eventData == 1)
                    eventTypeString = String.format("CCL Pulse Available");
                else
                    eventTypeString = String.format("CCL Pulse Exhausted");
                break;
            }
            
            case EVENT_TYPE_CYCLE:
            {
                // The cycle count is appended as a decimal number. Example: parameter 120 gives
                // 'Battery Cycle Completed #120'.
                eventTypeString = String.format("Battery Cycle Completed #" + eventData);
                break;
            }
            
            // Relay events compare the whole parameter with the ON, OFF and cause codes, so any
            // extra bits make the event unknown. On the charge side the limit and SOC causes read
            // as CCL=0 and High SOC.
            case EVENT_TYPE_CHARGE_RELAY:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Charge Enable Relay ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Charge Enable Relay OFF");
                else if (eventData == EVENT_RELAY_OFF_CURRENT)
                    eventTypeString = String.format("Charge Enable Relay OFF (High Current)");
                else if (eventData == EVENT_RELAY_OFF_LIMIT)
                    eventTypeString = String.format("Charge Enable Relay OFF (CCL=0)");
                else if (eventData == EVENT_RELAY_OFF_SOC)
                    eventTypeString = String.format("Charge Enable Relay OFF (High SOC)");
                else if (eventData == EVENT_RELAY_OFF_TEMPERATURE)
                    eventTypeString = String.format("Charge Enable Relay OFF (Temperature)");
                else if (eventData == EVENT_RELAY_OFF_VOLTAGE)
                    eventTypeString = String.format("Charge Enable Relay OFF (High Voltage)");
                else if (eventData == EVENT_RELAY_OFF_RESISTANCE)
                    eventTypeString = String.format("Charge Enable Relay OFF (Open Cell Voltage)");
                else
                    eventTypeString = String.format("Unknown Charge Enable Relay Event");
                
                break;
            }
            
            // The charger safety relay uses the same cause texts as the charge enable relay, CCL=0
            // and High SOC included.
            case EVENT_TYPE_SAFETY_RELAY:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Charger Safety Relay ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Charger Safety Relay OFF");
                else if (eventData == EVENT_RELAY_OFF_CURRENT)
                    eventTypeString = String.format("Charger Safety Relay OFF (High Current)");
                else if (eventData == EVENT_RELAY_OFF_LIMIT)
                    eventTypeString = String.format("Charger Safety Relay OFF (CCL=0)");
                else if (eventData == EVENT_RELAY_OFF_SOC)
                    eventTypeString = String.format("Charger Safety Relay OFF (High SOC)");
                else if (eventData == EVENT_RELAY_OFF_TEMPERATURE)
                    eventTypeString = String.format("Charger Safety Relay OFF (Temperature)");
                else if (eventData == EVENT_RELAY_OFF_VOLTAGE)
                    eventTypeString = String.format("Charger Safety Relay OFF (High Voltage)");
                else if (eventData == EVENT_RELAY_OFF_RESISTANCE)
                    eventTypeString = String.format("Charger Safety Relay OFF (Open Cell Voltage)");
                else
                    eventTypeString = String.format("Unknown Charger Safety Relay Event");
                
                break;
            }
            
            // Same code set as the charge relay, but the limit, SOC and voltage causes read as
            // DCL=0, Low SOC and Low Voltage.
            case EVENT_TYPE_DISCHARGE_RELAY:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Discharge Enable Relay ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Discharge Enable Relay OFF");
                else if (eventData == EVENT_RELAY_OFF_CURRENT)
                    eventTypeString = String.format("Discharge Enable Relay OFF (High Current)");
                else if (eventData == EVENT_RELAY_OFF_LIMIT)
                    eventTypeString = String.format("Discharge Enable Relay OFF (DCL=0)");
                else if (eventData == EVENT_RELAY_OFF_SOC)
                    eventTypeString = String.format("Discharge Enable Relay OFF (Low SOC)");
                else if (eventData == EVENT_RELAY_OFF_TEMPERATURE)
                    eventTypeString = String.format("Discharge Enable Relay OFF (Temperature)");
                else if (eventData == EVENT_RELAY_OFF_VOLTAGE)
                    eventTypeString = String.format("Discharge Enable Relay OFF (Low Voltage)");
                else if (eventData == EVENT_RELAY_OFF_RESISTANCE)
                    eventTypeString = String.format("Discharge Enable Relay OFF (Open Cell Voltage)");
                else
                    eventTypeString = String.format("Unknown Discharge Enable Relay Event");
                
                break;
            }
            
            // The multi-purpose enable relay and the four outputs below know only ON and generic
            // OFF. Cause codes 3 to 8 fall into their unknown text.
            case EVENT_TYPE_MPE_RELAY:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Multi-Purpose Enable Relay ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Multi-Purpose Enable Relay OFF");
                else
                    eventTypeString = String.format("Unknown MPE Relay Event");
                
                break;
            }
            
            case EVENT_TYPE_MPO_RELAY:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Multi-Purpose Output #1 Relay ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Multi-Purpose Output #1 Relay OFF");
                else
                    eventTypeString = String.format("Unknown MPO Relay Event");
                
                break;
            }

            case EVENT_TYPE_MPO2_RELAY:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Multi-Purpose Output #2 Relay ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Multi-Purpose Output #2 Relay OFF");
                else
                    eventTypeString = String.format("Unknown MPO2 Relay Event");

                break;
            }
            case EVENT_TYPE_MPO3_RELAY:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Multi-Purpose Output #3 Relay ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Multi-Purpose Output #3 Relay OFF");
                else
                    eventTypeString = String.format("Unknown MPO3 Relay Event");

                break;
            }
            case EVENT_TYPE_MPO4_RELAY:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Multi-Purpose Output #4 Relay ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Multi-Purpose Output #4 Relay OFF");
                else
                    eventTypeString = String.format("Unknown MPO4 Relay Event");

                break;
            }
            
            // The parameter is a bit set of causes, listed in bit order. Example: 5 gives
            // 'Contactor safety output OFF [cellv out of range|temperature out of range]', and 0
            // gives empty brackets.
            case EVENT_TYPE_CONTACTOR_SAFETY:
            {
                eventTypeString = String.format("Contactor safety output OFF [");
                if ((eventData & 1) > 0)
                    eventTypeString += "cellv out of range|";
                if ((eventData & 2) > 0)
                    eventTypeString += "critical fault|";
                if ((eventData & 4) > 0)
                    eventTypeString += "temperature out of range";
                eventTypeString += "]";
                break;
            }
            // Is-Ready, like the Always-On event below, knows only the ON and generic OFF codes.
            case EVENT_TYPE_ISREADY:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Is-Ready Power ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Is-Ready Power OFF");
                else
                    eventTypeString = String.format("Unknown Is-Ready Power Event");
                
                break;
            }
            // Value 3 shares its constant with the high-current relay cause, but here it reports
            // charge mode switched on over CAN.
            case EVENT_TYPE_ISCHARGE:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Is-Charging Power ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Is-Charging Power / Charge Mode OFF");
                else if (eventData == EVENT_RELAY_OFF_CURRENT)
                    eventTypeString = String.format("Charge Mode ON (CANBUS)");
                else
                    eventTypeString = String.format("Unknown Is-Charging Power Event");

                break;
            }
            // The three inputs share one unknown text, so an unknown input event does not say
            // which input it came from.
            case EVENT_TYPE_MPI:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Multi-Purpose-Input #1 ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Multi-Purpose-Input #1 OFF");
                else
                    eventTypeString = String.format("Unknown MPI Event");
                
                break;
            }
            case EVENT_TYPE_MPI2:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Multi-Purpose-Input #2 ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Multi-Purpose-Input #2 OFF");
                else
                    eventTypeString = String.format("Unknown MPI Event");

                break;
            }
            case EVENT_TYPE_MPI3:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Multi-Purpose-Input #3 ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Multi-Purpose-Input #3 OFF");
                else
                    eventTypeString = String.format("Unknown MPI Event");

                break;
            }
            case EVENT_TYPE_ALWAYSON:
            {
                if (eventData == EVENT_RELAY_ON)
                    eventTypeString = String.format("Always-On Power ON");
                else if (eventData == EVENT_RELAY_OFF_GENERIC)
                    eventTypeString = String.format("Always-On Power OFF");
                else
                    eventTypeString = String.format("Unknown Always-On Power Event");
                
                break;
            }
            // Plug states 0 to 4 each have their own text; any other value is unknown.
            case EVENT_TYPE_J1772_STATE:
            {
                if (eventData == EVENT_J1772_PLUG_INVALID)
                    eventTypeString = String.format("J1772 Plug State INVALID");
                else if (eventData == EVENT_J1772_PLUG_DISCONNECTED)
                    eventTypeString = String.format("J1772 Plug State UNPLUGGED");
                else if (eventData == EVENT_J1772_PLUG_ABORT)
                    eventTypeString = String.format("J1772 Plug State BUTTON PRESSED");
                else if (eventData == EVENT_J1772_PLUG_READY)
                    eventTypeString = String.format("J1772 Plug State READY TO CHARGE");
                else if (eventData == EVENT_J1772_PLUG_CHARGING)
                    eventTypeString = String.format("J1772 Plug State CHARGING");
                else
                    eventTypeString = String.format("Unknown J1772 Event");
                
                break;
            }
            
            // This event ignores the parameter.
            case EVENT_TYPE_LOW_POWER_SLEEP:
            {
                eventTypeString = String.format("BMS Entered Low Power Sleep");              
                break;
            }
            // Only parameter 1 is a known profile event.
            case EVENT_TYPE_PROFILE_UPDATED:
            {
                if (eventData == 1)
                {
                    eventTypeString = String.format("Profile Updated");              
                }
                else
                {
                    eventTypeString = String.format("Unknown Profile Event");
                }
                break;
            }
            case EVENT_TYPE_PARALLEL_STRING:
            {
                // The high byte is the ECU address and the low byte the action, both printed in
                // hex. Example: 0x2103 gives 'Parallel String [21] String ENGAGED'. An unknown
                // action also shows its own hex value.
                int ecuAddress = (eventData & 0xFF00) >> 8;
                int typeWork = (eventData & 0x00FF);
                
                if (typeWork == EVENT_PARALLEL_COMM_OK)
                {
                    eventTypeString = String.format("Parallel String [%X] Communication OK", ecuAddress);
                }
                else if (typeWork == EVENT_PARALLEL_COMM_LOSS)
                {
                    eventTypeString = String.format("Parallel String [%X] Communication LOST", ecuAddress);
                }
                else if (typeWork == EVENT_PARALLEL_ENGAGE)
                {
                    eventTypeString = String.format("Parallel String [%X] String ENGAGED", ecuAddress);
                }
                else if (typeWork == EVENT_PARALLEL_DISENGAGE)
                {
                    eventTypeString = String.format("Parallel String [%X] String DISENGAGED", ecuAddress);
                }
                else
                {
                    eventTypeString = String.format("Parallel String [%X] Unknown Event: %X", ecuAddress, typeWork);
                }
                
                break;
            }
            
            // Parameter 1 or 2 names which CAN bus entered its error state; other values are
            // unknown.
            case EVENT_TYPE_CAN_FAULT:
            {
                if (eventData == 1)
                {
                    eventTypeString = String.format("CANBUS #1 Entered Error State");
                }
                else if (eventData == 2)
                {
                    eventTypeString = String.format("CANBUS #2 Entered Error State");
                }
                else
                {
                    eventTypeString = "Unknown CANBUS Fault Event";
                }
                
                break;
            }
            
            case EVENT_TYPE_PRECHARGE:
            {
                // The low byte is the flag, and the high byte is a value shown only in the start
                // text. Example: 0x3201 gives flag 1 and 0x32 = 50, so 'Precharge Sequence Started
                // (50)'. The unknown text prints the whole parameter in hex, not just the flag.
                int flag = (eventData & 0xFF);
                int socValue = (eventData & 0xFF00) >> 8;
                
                if (flag == EVENT_PRECHARGE_START)
                {
                    eventTypeString = String.format("Precharge Sequence Started (" + socValue + ")");
                }
                else if (flag == EVENT_PRECHARGE_COMPLETE)
                {
                    eventTypeString = String.format("Precharge Sequence Completed Successfully");
                }
                else if (flag == EVENT_PRECHARGE_ERROR)
                {
                    eventTypeString = String.format("Precharge Sequence FAILED");
                }
                else if (flag == EVENT_PRECHARGE_BEGIN_CAN)
                {
                    eventTypeString = String.format("Precharge Sequence Initiated By CANBUS Control");
                }
                else if (flag == EVENT_PRECHARGE_BEGIN_MPI)
                {
                    eventTypeString = String.format("Precharge Sequence Initiated By MPI Input");
                }
                else if (flag == EVENT_PRECHARGE_STOP_CAN)
                {
                    eventTypeString = String.format("Precharge OPENED By CANBUS Control");
                }
                else if (flag == EVENT_PRECHARGE_STOP_MPI)
                {
                    eventTypeString = String.format("Precharge OPENED By MPI Input");
                }
                else
                {
                    eventTypeString = String.format("Uknown Percharge Event: %X", eventData);
                }
                
                break;    
            }
            
            case EVENT_TYPE_J1939:
            {
                // Same packing as the parallel string events, with the address in the high byte
                // and the action in the low byte. Example: 0x8001 gives 'J1939 Address Claimed
                // [80]'.
                int targetAddress = (eventData & 0xFF00) >> 8;
                int j1939Event = (eventData & 0xFF);
                
                if (j1939Event == EVENT_J1939_ADDR_CLAIM)
                {
                    eventTypeString = String.format("J1939 Address Claimed [%X]", targetAddress);
                }
                else if (j1939Event == EVENT_J1939_ADDR_CONFLICT)
                {
                    eventTypeString = String.format("J1939 Address In Conflict [%X]", targetAddress);
                }
                else
                {
                    eventTypeString = String.format("Uknown J1939 Event [%X] [%X]", targetAddress, j1939Event);
                }
                
                break;    
            }
            
            // Unknown types show the raw type and parameter in decimal. Example: type 99 with
            // parameter 5 gives 'Unknown Event (99): 5'.
            default:
            {
                eventTypeString = "Unknown Event (" + eventType + "): " + eventData;
                break;
            }
        }
        
        // Pads the timestamp to at least eight digits, so 1234 becomes '00001234: '. The trailing
        // ': ' is what ExportEventsTask checks to tell event lines from placeholder text.
        eventTimestampString = String.format("%08d: ", eventTimestamp);
        return eventTimestampString + eventTypeString;
    }
        
    /**
     * Rebuilds the displayed list from scratch on each call, so lines from earlier polls do not
     * accumulate. Type 0 entries are skipped. An exception while formatting one event is printed
     * and skips only that event, so the rest of the list is still shown. An empty or all-type-0
     * vector leaves the list empty, which the event export then refuses.
     */
    public void updateEventList (Vector<ScannerEventsMode.BmsEvent> eventList)
    {
        Vector<String> bmsEvents = new Vector<String>();
        
        for (int i = 0; i < eventList.size(); i++)
        {
            ScannerEventsMode.BmsEvent bmsEvent = eventList.get(i);
            try
            {
                if (bmsEvent.getType() != EVENT_TYPE_NONE)
                    bmsEvents.add (getEventString(bmsEvent));
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        
        // setListData swaps in a new model holding these strings, replacing the placeholder or the
        // polling message.
        eventsList.setListData (bmsEvents);
    }

    private void initComponents() {//GEN-BEGIN:initComponents

        jScrollPane1 = new javax.swing.JScrollPane();
        eventsList = new javax.swing.JList();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        socHistoryPane = new javax.swing.JPanel();
        temperatureHistoryPane = new javax.swing.JPanel();
        amperageHistoryPane = new javax.swing.JPanel();
        jButton4 = new javax.swing.JButton();

        setName("Form"); // NOI18N
        setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getResourceMap(EventPanel.class);
        eventsList.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("eventsList.border.title"))); // NOI18N
        eventsList.setModel(new javax.swing.AbstractListModel() {
            // This one-line hint counts as no data for export, which refuses lists without an event
            // line.
            String[] strings = { "Click 'Refresh' To Poll Events" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        eventsList.setName("eventsList"); // NOI18N
        jScrollPane1.setViewportView(eventsList);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        // The internal padding enlarges the list's preferred size by 225 pixels across and 400
        // down.
        gridBagConstraints.ipadx = 225;
        gridBagConstraints.ipady = 400;
        add(jScrollPane1, gridBagConstraints);

        // The action map is built from EventPanel's @Action methods for this instance, so each
        // button calls into this panel.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class).getContext().getActionMap(EventPanel.class, this);
        jButton1.setAction(actionMap.get("refreshEvents")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jButton1, gridBagConstraints);

        jButton2.setAction(actionMap.get("exportEvents")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jButton2, gridBagConstraints);

        // The button takes its action from pollHistogramPressed. Its text comes from the resource
        // map and is set after setAction, so it overrides the text the action supplied.
        jButton3.setAction(actionMap.get("pollHistogramPressed")); // NOI18N
        jButton3.setText(resourceMap.getString("jButton3.text")); // NOI18N
        jButton3.setName("jButton3"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        add(jButton3, gridBagConstraints);

        jTabbedPane1.setName("jTabbedPane1"); // NOI18N

        // The placeholder panels created above are replaced by the charts' own panels before being
        // added as tabs, so each tab shows a chart built in the field initialisers.
        socHistoryPane = socHistogramChart.getChartPanel();
        socHistoryPane.setName("socHistoryPane"); // NOI18N
        jTabbedPane1.addTab(resourceMap.getString("socHistoryPane.TabConstraints.tabTitle"), socHistoryPane); // NOI18N

        temperatureHistoryPane = temperatureHistogramChart.getChartPanel();
        temperatureHistoryPane.setName("temperatureHistoryPane"); // NOI18N
        jTabbedPane1.addTab(resourceMap.getString("temperatureHistoryPane.TabConstraints.tabTitle"), temperatureHistoryPane); // NOI18N

        amperageHistoryPane = amperageHistogramChart.getChartPanel();
        amperageHistoryPane.setName("amperageHistoryPane"); // NOI18N
        jTabbedPane1.addTab(resourceMap.getString("amperageHistoryPane.TabConstraints.tabTitle"), amperageHistoryPane); // NOI18N

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // With fill BOTH and the extra horizontal padding, the tab pane stretches across its two
        // columns and matches the list's height.
        gridBagConstraints.ipadx = 500;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        add(jTabbedPane1, gridBagConstraints);

        jButton4.setAction(actionMap.get("exportHistogramPressed")); // NOI18N
        jButton4.setText(resourceMap.getString("jButton4.text")); // NOI18N
        jButton4.setName("jButton4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        add(jButton4, gridBagConstraints);
    }//GEN-END:initComponents
    
    /**
     * Starts an event poll: shows the polling message, then gives the handler a new events mode
     * whose listener passes the returned vector to updateEventList. The method returns at once,
     * and the list fills only when the mode reports back.
     */
    @Action
    public void refreshEvents ()
    {
        // Shown while polling runs. Because it is no event line, export refuses until real events
        // arrive.
        Vector<String> blankVector = new Vector<String>();
        blankVector.add("Polling stored events, this may take a moment...");
        
        eventsList.setListData (blankVector);
        
        // A new mode is made on each press, so each mode carries exactly one listener. The null
        // argument is passed as given.
        eventMode = new ScannerEventsMode(null);
        MyEventListener eventListener = new MyEventListener()
        {
            @Override
            public void myEventOccurred(MyEvent evt) 
            {                
                // The mode's return object is read as the vector of events that updateEventList
                // formats.
                Vector<ScannerEventsMode.BmsEvent> eventList = (Vector) evt.getReturnObject();
                
                updateEventList (eventList);
            }
        };
        
        eventMode.addMyEventListener (eventListener);
        // The mode is set last, so the listener is already attached when the handler starts
        // running it.
        scannerHandler.setMode (eventMode);
        
    }
    
    /**
     * Only records the path; both export tasks read it when they open their save dialogs.
     */
    public void setCachedLogFilePath(File selectedFile) {
        cachedLogFilePath = selectedFile;
    }
    
    /**
     * Starts a histogram poll the same way as refreshEvents, with a new receive mode and listener
     * each time. The charts update only from the callback.
     */
    @Action
    public void pollHistogramPressed ()
    {
        // 864 is passed to the receive mode as given.
        ScannerHistogramReceiveMode histogramReceiveMode = new ScannerHistogramReceiveMode (864);
        
        MyEventListener eventListener = new MyEventListener()
        {
            @Override
            public void myEventOccurred(MyEvent evt) 
            {                
                // The result is stored before the null check, so a null result also clears what
                // the histogram export would write. The charts keep their previous data in that
                // case.
                histogramData = (ScannerHistogramReceiveMode.HistogramData) evt.getReturnObject();
                
                if (histogramData != null)
                {
                    // Each chart receives its own map from the same result, so all three reflect
                    // one poll.
                    socHistogramChart.updateDataset(histogramData.getSocHashmap());
                    temperatureHistogramChart.updateDataset(histogramData.getTemperatureHashmap());
                    amperageHistogramChart.updateDataset(histogramData.getAmperageHashmap());
                }
            }
        };
        
        histogramReceiveMode.addMyEventListener (eventListener);
        scannerHandler.setMode (histogramReceiveMode);
    }
    
    /**
     * Returns a Task instead of doing the work itself, and the application framework runs that
     * task when the button fires.
     */
    @Action
    public org.jdesktop.application.Task exportEvents() {
        return new EventPanel.ExportEventsTask(org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class));
    }
    
    /**
     * Exports the displayed event lines to a CSV file chosen by the user. It reads the list model
     * directly, so the file holds what the list shows when the task runs.
     */
    private class ExportEventsTask extends org.jdesktop.application.Task<Object, Void> 
    {

        ExportEventsTask(org.jdesktop.application.Application app) {
            super(app);
        }

        @Override protected Object doInBackground()
        {
            // The model is read once and used for both the content check and the write loop.
            ListModel model = eventsList.getModel();
            
            // A list without an event line ("00001234: ...") is nothing to export: the empty list,
            // the one-line hint and the polling message.
            if (model.getSize() == 0 || !model.getElementAt(0).toString().contains(": "))
            {
                JOptionPane.showMessageDialog(null, "There isn't any event information to export.\n\nPlease press refresh the event list\nbefore attempting to export.", "Failure", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            
            JFileChooser chooser = new JFileChooser();
        
            // A stored path that still exists opens the chooser there; given a file rather than a
            // folder, JFileChooser opens in its parent folder. Otherwise the dialog starts in the
            // working directory.
            if ((cachedLogFilePath != null) && cachedLogFilePath.exists())
                chooser.setCurrentDirectory(cachedLogFilePath.getAbsoluteFile());
            else
                chooser.setCurrentDirectory(new File("."));
            
            // The filter supplies both the dialog's file type choice and the extension appended
            // below.
            FileFilter csvFilter = new FileNameExtensionFilter("Comma Separated Value", "csv");
            chooser.addChoosableFileFilter (csvFilter);

            // The dialog's result is kept and checked only after the extension and overwrite
            // steps.
            int state = chooser.showSaveDialog(null);

            File file = chooser.getSelectedFile();
            
            // With no selection the export ends without a message.
            if (file == null)
                return null;

            String path = file.getAbsolutePath();

            // Builds '.csv' from the filter, so the filter alone defines the extension. A name
            // without it gets it appended, so 'events' becomes 'events.csv'. The endsWith check is
            // case-sensitive.
            String extension = "." + ((FileNameExtensionFilter)csvFilter).getExtensions()[0];

            if (!path.endsWith(extension))
                file = new File(path + extension);

            // Existence is tested on the final name, extension included, so the warning names the
            // file that would be replaced. Only a No answer returns here.
            if (file != null && file.exists()) 
            {
                int response = JOptionPane.showConfirmDialog(null, 
                    "The file " + file.getName() + " already exists.\n" 
                    + "Do you want to replace it?", "Ovewrite file",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                if (response == JOptionPane.NO_OPTION)
                    return null;
            }

            // Writing happens only when the dialog was approved. The false argument makes
            // FileWriter truncate an existing file instead of appending to it.
            if (file != null && state == JFileChooser.APPROVE_OPTION) 
            {
                try 
                {
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, false));
                    PrintWriter fileWriter = new PrintWriter(bufferedWriter);
                    String s;
                    
                    // Each non-empty line becomes one quoted value followed by a comma on its own
                    // row, for example "00001234: Balancing Turned ON", including the quotes and
                    // comma.
                    for (int i=0; i < model.getSize(); i++)
                    {
                        if ((model.getElementAt(i) != null) && !model.getElementAt(i).equals(""))
                        {
                            s = model.getElementAt(i).toString();
                            fileWriter.println("\"" + s + "\",");
                        }
                    }
                    
                    // Closing flushes the buffer first, so the error check after it also covers
                    // the data written during the flush.
                    fileWriter.close ();
                    // PrintWriter keeps write errors (e.g. a full disk) to itself.
                    if (fileWriter.checkError()) throw new java.io.IOException("write failed");
                    
                    JOptionPane.showMessageDialog(null, "Data has been successfully exported.", "Success", JOptionPane.INFORMATION_MESSAGE);
                } 
                catch(java.io.FileNotFoundException e) 
                {
                    // FileWriter reports a file it cannot open or create as FileNotFoundException,
                    // and its message is shown to the user.
                    JOptionPane.showMessageDialog(null, "There was a problem exporting the data to file.\nError code:  " + e.getMessage(), "Error Saving File", JOptionPane.ERROR_MESSAGE);
                }
                catch (Exception e) 
                {
                    // Any other failure, including the IOException raised for a PrintWriter error,
                    // prints a stack trace and shows a generic message.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "There was a problem exporting the data to file.", "Failure", JOptionPane.ERROR_MESSAGE);
                }
            }
            
            // The result carries nothing, and succeeded below ignores it.
            return null;
        }

        /**
         * Left empty because every outcome is already reported by a dialog inside doInBackground.
         */
        @Override protected void succeeded(Object result) {
        }
    }
    
    /**
     * Like exportEvents, returns a task for the framework to run.
     */
    @Action
    public org.jdesktop.application.Task exportHistogramPressed() {
        return new EventPanel.ExportHistogramPressedTask(org.jdesktop.application.Application.getInstance(dalderen.DaldeRen.class));
    }
    
    /**
     * Writes the last polled histogram result as text. It uses the same chooser, extension and
     * overwrite steps as the event export, but with '.txt'.
     */
    private class ExportHistogramPressedTask extends org.jdesktop.application.Task<Object, Void> 
    {

        ExportHistogramPressedTask(org.jdesktop.application.Application app) {
            super(app);
        }

        @Override protected Object doInBackground()
        {            
            // histogramData is set only by the poll callback, so nothing is written before any
            // poll or after a poll that returned null.
            if (histogramData == null)
            {
                JOptionPane.showMessageDialog(null, "There isn't any event information to export.\n\nPlease press refresh the histogram data\nbefore attempting to export.", "Failure", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            
            JFileChooser chooser = new JFileChooser();
        
            if ((cachedLogFilePath != null) && cachedLogFilePath.exists())
                chooser.setCurrentDirectory(cachedLogFilePath.getAbsoluteFile());
            else
                chooser.setCurrentDirectory(new File("."));
            
            FileFilter txtFilter = new FileNameExtensionFilter("Text File", "txt");
            chooser.addChoosableFileFilter (txtFilter);

            int state = chooser.showSaveDialog(null);

            File file = chooser.getSelectedFile();
            
            if (file == null)
                return null;

            String path = file.getAbsolutePath();

            // '.txt' comes from the filter, so 'hist' becomes 'hist.txt'.
            String extension = "." + ((FileNameExtensionFilter)txtFilter).getExtensions()[0];

            if (!path.endsWith(extension))
                file = new File(path + extension);

            if (file != null && file.exists()) 
            {
                int response = JOptionPane.showConfirmDialog(null, 
                    "The file " + file.getName() + " already exists.\n" 
                    + "Do you want to replace it?", "Ovewrite file",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                if (response == JOptionPane.NO_OPTION)
                    return null;
            }

            // Same approval check as the event export, and an existing file is truncated before
            // writing.
            if (file != null && state == JFileChooser.APPROVE_OPTION) 
            {
                try 
                {
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, false));
                    PrintWriter fileWriter = new PrintWriter(bufferedWriter);
                    
                    // The whole histogram goes out in one println, so the file format is whatever
                    // HistogramData's toString produces.
                    fileWriter.println(histogramData.toString());
                    
                    fileWriter.close ();
                    // PrintWriter keeps write errors (e.g. a full disk) to itself.
                    if (fileWriter.checkError()) throw new java.io.IOException("write failed");
                    
                    JOptionPane.showMessageDialog(null, "Data has been successfully exported.", "Success", JOptionPane.INFORMATION_MESSAGE);
                } 
                catch(java.io.FileNotFoundException e) 
                {
                    JOptionPane.showMessageDialog(null, "There was a problem exporting the data to file.\nError code:  " + e.getMessage(), "Error Saving File", JOptionPane.ERROR_MESSAGE);
                }
                catch (Exception e) 
                {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "There was a problem exporting the data to file.", "Failure", JOptionPane.ERROR_MESSAGE);
                }
            }
            
            return null;
        }

        /**
         * Empty, as in the event export, because the dialogs already report the outcome.
         */
        @Override protected void succeeded(Object result) {
        }
    }

    /**
     * Form components assigned in initComponents. eventsList is also refilled by updateEventList
     * and refreshEvents and read by the event export task.
     */
    private javax.swing.JPanel amperageHistoryPane;
    private javax.swing.JList eventsList;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JPanel socHistoryPane;
    private javax.swing.JPanel temperatureHistoryPane;
}
