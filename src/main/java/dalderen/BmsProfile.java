/*
 * Holds the settings of one battery-management profile as JavaBean properties, next to constant
 * tables of codes, bit indices and current-sensor parameters that those properties are read
 * against. Most setters store a value and report old and new through the shared
 * PropertyChangeSupport. Some also re-derive others: the current-sensor setters re-match a sensor
 * table row, and that row, with the maximum charge and discharge limits, rewrites the
 * internal-resistance evaluation percentages. Inner classes hold the repeated records and render
 * themselves as fixed-width hex. verifyProfile runs the layout, drift-point, broadcast and
 * identifier checks in a fixed order and returns the first failure as a code.
 */
package dalderen;
import dalderen.profiles.ProfileParser;
import dalderen.profiles.ProfileParser30;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Vector;

/**
 * One BMS profile: the static constants that size and describe its settings, and a JavaBean
 * (getter/setter pairs, property change events) holding the settings themselves.
 */
public class BmsProfile implements Serializable {
    /**
     * Lower bound that verifyPopulation applies to each chip. A chip with one to three populated
     * slots makes the whole profile fail, while a chip with no populated slots passes.
     */
    public static final int MIN_POPULATED_CELLS_PER_CHIP = 4;
    /**
     * Equals 27 chips of 12 slots. This is the same 324 that getMaxCells returns outside the JR
     * utility type and the range that updateTotalCellCount scans. It sizes populationTable, so
     * every slot index computed elsewhere in this class must stay below it.
     */
    public static final int MAX_CELL_NUM = 324;
    public static final int MAX_NUM_THERMISTORS = 24;

    /**
     * Sizes customModes. The constructor fills each of the six slots with a fresh
     * ProfileCustomMode.
     */
    public static final int CUSTOM_MODE_NUM = 6;
    /**
     * Sizes driftPoints and bounds both drift checks. Each check compares every ordered pair of
     * the 20 points, which is 400 comparisons, and returns as soon as one pair fails.
     */
    public static final int SOCDRIFT_NUM = 20;

    /**
     * Sizes customMessages and is the upper bound that setCustomMessage and
     * clearCustomMessageByNum test. verifyCanbus and clearCustomMessageById walk all 15 slots.
     */
    public static final int CUSTOM_MESG_NUM = 15;
    /**
     * Sizes customFlags and is the upper bound that setCustomFlag and clearCustomFlagByNum test
     * before writing a slot.
     */
    public static final int CUSTOM_FLAG_NUM = 8;
    /**
     * Length of each of the ten double tables. The resistance and fault-resistance entry accessors
     * compare indices against it; the DCL, CCL and capacity entry accessors do not.
     */
    public static final int TEMP_COMP_NUM = 25;
    /**
     * Sizes remoteModuleData. The loaded-board and remote-thermistor accessors in this class read
     * only entries 0 and 1 of that array.
     */
    public static final int MAX_REMOTE_NUM = 10;

    //GPI Functions
    public static final int GPI_FUNCTION_IGNITION = 0;
    /**
     * Input function codes run from 0 to 9 with no gaps. They are plain values, not bit indices,
     * unlike the flag constants further down.
     */
    public static final int GPI_FUNCTION_DTC = 1;
    public static final int GPI_FUNCTION_CHARGE_CCL_REDUCE = 2;
    public static final int GPI_FUNCTION_MIN_CELL_VOLTAGE = 3;
    public static final int GPI_FUNCTION_SPECIAL = 4;
    public static final int GPI_FUNCTION_CHARGER_PRESENT = 5;
    public static final int GPI_FUNCTION_MAX_CELL_VOLTAGE = 6;
    public static final int GPI_FUNCTION_HVIL_INPUT = 7;
    public static final int GPI_FUNCTION_DISABLED = 8;
    public static final int GPI_FUNCTION_PRECHARGE_START = 9;


    //GPO Functions
    public static final int GPO_FUNCTION_MIL = 0;
    /**
     * Output function codes run from 0 to 15 with no gaps. Like the input codes, they are whole
     * values rather than bit positions.
     */
    public static final int GPO_FUNCTION_CAN = 1;
    public static final int GPO_FUNCTION_LOW_SOC = 2;
    public static final int GPO_FUNCTION_LOW_TEMPERATURE = 3;
    public static final int GPO_FUNCTION_INTERLOCK_STATE = 4;
    public static final int GPO_FUNCTION_HIGH_CELL = 5;
    public static final int GPO_FUNCTION_LOW_CELL = 6;
    public static final int GPO_FUNCTION_LOW_DCL = 7;
    public static final int GPO_FUNCTION_LOW_CCL = 8;
    public static final int GPO_FUNCTION_BREAKER_SAFETY = 9;
    public static final int GPO_FUNCTION_SPECIAL = 10;
    public static final int GPO_FUNCTION_ISOLATION_FAULT = 11;
    public static final int GPO_FUNCTION_IDLE_TIMEOUT = 12;
    public static final int GPO_FUNCTION_J1772_CHARGE_ALLOWED = 13;
    public static final int GPO_FUNCTION_PRECHARGE_RELAY = 14;
    public static final int GPO_FUNCTION_BASIC_DISP_SERIAL = 15; //basic serial display

    public static final int MPO_SETTING_OUTPUT_POLARITY = 5;
    public static final int MPO_SETTING_TRIGGER_FAULTS = 6;
    public static final int MPO_SETTING_FAULT_POLARITY = 7;

    //custom message transmit functions
    public static final int CUSTOM_TRANSMIT_IGNORE = 0;
    /**
     * Codes that select what one transmitted custom-message field carries. IGNORE is 0, which is
     * also the value each ProfileCustomMessage type slot starts at after construction.
     */
    public static final int CUSTOM_TRANSMIT_CONSTANT = 1;
    public static final int CUSTOM_TRANSMIT_CHECKSUM = 2;
    public static final int CUSTOM_TRANSMIT_FLAG = 3;
    public static final int CUSTOM_TRANSMIT_RELAYS = 4;
    public static final int CUSTOM_TRANSMIT_ECU_MODE = 5;
    public static final int CUSTOM_TRANSMIT_MAX_CELL_NUM = 6;
    public static final int CUSTOM_TRANSMIT_POPULATED_CELLS = 7;
    public static final int CUSTOM_TRANSMIT_HEARTBEAT = 8;
    public static final int CUSTOM_TRANSMIT_STATUS = 9;
    public static final int CUSTOM_TRANSMIT_PACK_CCL = 10;
    public static final int CUSTOM_TRANSMIT_PACK_DCL = 11;
    public static final int CUSTOM_TRANSMIT_PACK_CURR = 12;
    public static final int CUSTOM_TRANSMIT_PACK_VOLT = 13;
    public static final int CUSTOM_TRANSMIT_PACK_OPENVOLT = 14;
    public static final int CUSTOM_TRANSMIT_PACK_SOC = 15;
    public static final int CUSTOM_TRANSMIT_PACK_AMPHOURS = 16;
    public static final int CUSTOM_TRANSMIT_PACK_RESIST = 17;
    public static final int CUSTOM_TRANSMIT_PACK_DOD = 18;
    public static final int CUSTOM_TRANSMIT_PACK_SOH = 19;
    public static final int CUSTOM_TRANSMIT_PACK_SUMMED_VOLT = 20;
    public static final int CUSTOM_TRANSMIT_PACK_CURR_UNSIGNED = 21;
    public static final int CUSTOM_TRANSMIT_MAX_PACK_VOLTAGE = 22;
    public static final int CUSTOM_TRANSMIT_MIN_PACK_VOLTAGE = 23;
    public static final int CUSTOM_TRANSMIT_TOTAL_CYCLES = 24;
    public static final int CUSTOM_TRANSMIT_LIMIT_STATUS = 25;
    public static final int CUSTOM_TRANSMIT_PACK_CCL_KW = 26;
    public static final int CUSTOM_TRANSMIT_PACK_DCL_KW = 27;
    public static final int CUSTOM_TRANSMIT_MAX_DCL = 28;
    public static final int CUSTOM_TRANSMIT_MAX_CCL = 29;
    public static final int CUSTOM_TRANSMIT_SIM_SOC = 30;
    public static final int CUSTOM_TRANSMIT_SIM_MODE = 31;
    public static final int CUSTOM_TRANSMIT_SIM_REQ_MODE = 32;
    public static final int CUSTOM_TRANSMIT_DTC_STATUS1 = 33;
    public static final int CUSTOM_TRANSMIT_DTC_STATUS2 = 34;
    public static final int CUSTOM_TRANSMIT_TP_ADC = 35;
    public static final int CUSTOM_TRANSMIT_EVENT_INDEX = 36;
    public static final int CUSTOM_TRANSMIT_GLOBAL_RUNTIME1 = 37;
    public static final int CUSTOM_TRANSMIT_GLOBAL_RUNTIME2 = 38;
    public static final int CUSTOM_TRANSMIT_AVG_CURRENT = 39;
    public static final int CUSTOM_TRANSMIT_HIGH_TEMP = 40;
    public static final int CUSTOM_TRANSMIT_LOW_TEMP = 41;
    public static final int CUSTOM_TRANSMIT_AVG_TEMP = 42;
    public static final int CUSTOM_TRANSMIT_ACT_FANSPEED = 43;
    public static final int CUSTOM_TRANSMIT_REQ_FANSPEED = 44;
    public static final int CUSTOM_TRANSMIT_INT_TEMP = 45;
    public static final int CUSTOM_TRANSMIT_HIGH_THERM_ID = 46;
    public static final int CUSTOM_TRANSMIT_LOW_THERM_ID = 47;
    public static final int CUSTOM_TRANSMIT_J1772_PLUG_STATE = 48;
    public static final int CUSTOM_TRANSMIT_J1772_AC_LIMIT = 49;
    public static final int CUSTOM_TRANSMIT_LOW_CELL_VOLT = 50;
    public static final int CUSTOM_TRANSMIT_HIGH_CELL_VOLT = 51;
    public static final int CUSTOM_TRANSMIT_AVG_CELL_VOLT = 52;
    public static final int CUSTOM_TRANSMIT_LOW_OPENCELL_VOLT = 53;
    public static final int CUSTOM_TRANSMIT_HIGH_OPENCELL_VOLT = 54;
    public static final int CUSTOM_TRANSMIT_AVG_OPENCELL_VOLT = 55;
    public static final int CUSTOM_TRANSMIT_LOW_CELL_RESIST = 56;
    public static final int CUSTOM_TRANSMIT_HIGH_CELL_RESIST = 57;
    public static final int CUSTOM_TRANSMIT_AVG_CELL_RESIST = 58;
    public static final int CUSTOM_TRANSMIT_MAX_CELL_VOLTAGE = 59;
    public static final int CUSTOM_TRANSMIT_MIN_CELL_VOLTAGE = 60;
    public static final int CUSTOM_TRANSMIT_HIGH_CELL_VOLT_ID = 61;
    public static final int CUSTOM_TRANSMIT_LOW_CELL_VOLT_ID = 62;
    public static final int CUSTOM_TRANSMIT_HIGH_CELL_OPEN_ID = 63;
    public static final int CUSTOM_TRANSMIT_LOW_CELL_OPEN_ID = 64;
    public static final int CUSTOM_TRANSMIT_HIGH_CELL_INTRES_ID = 65;
    public static final int CUSTOM_TRANSMIT_LOW_CELL_INTRES_ID = 66;
    public static final int CUSTOM_TRANSMIT_OBSERVED_AMPHOURS = 67;
    public static final int CUSTOM_TRANSMIT_OBSERVED_CAPACITY = 68;
    public static final int CUSTOM_TRANSMIT_OBSERVED_SOC = 69;
    public static final int CUSTOM_TRANSMIT_12V_VOLTAGE = 70;
    public static final int CUSTOM_TRANSMIT_CURRENT_ADC1 = 71;
    public static final int CUSTOM_TRANSMIT_CURRENT_ADC2 = 72;
    public static final int CUSTOM_TRANSMIT_FAN_VOLTAGE = 73;
    public static final int CUSTOM_TRANSMIT_ISOLATION_ADC = 74;
    public static final int CUSTOM_TRANSMIT_SHORTEST_WAVE = 75;
    public static final int CUSTOM_TRANSMIT_ISOLATION_CLIPPING = 76;
    public static final int CUSTOM_TRANSMIT_ISOLATION_THRESHOLD = 77;
    public static final int CUSTOM_TRANSMIT_CANBUS1_FAULTS = 78;
    public static final int CUSTOM_TRANSMIT_CANBUS2_FAULTS = 79;
    public static final int CUSTOM_TRANSMIT_RAIL1_VAR = 80;
    public static final int CUSTOM_TRANSMIT_RAIL2_VAR = 81;
    public static final int CUSTOM_TRANSMIT_J1772_POWER_LIMIT = 82;
    public static final int CUSTOM_TRANSMIT_J1772_AC_VOLTAGE = 83;
    public static final int CUSTOM_TRANSMIT_OBSERVED_PREV_CAPACITY = 84;
    public static final int CUSTOM_TRANSMIT_CELL_COMM_FAULTS = 85;
    public static final int CUSTOM_TRANSMIT_J1772_PROX_VOLTAGE = 86;
    public static final int CUSTOM_TRANSMIT_MPI2_VOLTAGE = 87;
    public static final int CUSTOM_TRANSMIT_INTAKE_TEMP = 88;
    public static final int CUSTOM_TRANSMIT_VEHICLE_SPEED = 89;
    public static final int CUSTOM_TRANSMIT_PARALLEL_RELAYS = 90;
    public static final int CUSTOM_TRANSMIT_PARALLEL_SOC = 91;
    public static final int CUSTOM_TRANSMIT_PARALLEL_DCL = 92;
    public static final int CUSTOM_TRANSMIT_PARALLEL_CCL = 93;
    public static final int CUSTOM_TRANSMIT_PARALLEL_AVG_CURR = 94;
    public static final int CUSTOM_TRANSMIT_PARALLEL_INST_VOLT = 95;
    public static final int CUSTOM_TRANSMIT_PARALLEL_TARG_MAX_V = 96;
    public static final int CUSTOM_TRANSMIT_PARALLEL_TARG_MIN_V = 97;
    public static final int CUSTOM_TRANSMIT_PARALLEL_LOW_TEMP = 98;
    public static final int CUSTOM_TRANSMIT_PARALLEL_HIGH_TEMP = 99;
    public static final int CUSTOM_TRANSMIT_PARALLEL_NUM_STRINGS = 100;
    public static final int CUSTOM_TRANSMIT_PARALLEL_UNIT_TYPE = 101;
    /**
     * The sequence jumps from 101 to 118, so the codes 102 to 117 have no named constant in this
     * class.
     */
    public static final int CUSTOM_TRANSMIT_FLOAT_VOLTAGE = 118;
    public static final int CUSTOM_TRANSMIT_PRECHARGE_STATE = 119;
    /**
     * Equals the highest named code, PRECHARGE_STATE. Any range that ends here therefore also
     * covers the unnamed gap below it.
     */
    public static final int MAX_CUSTOM_TRANSMIT = 119;

    /**
     * Receive codes run from 0 to 22 with no gaps, and MAX_CUSTOM_RECEIVE repeats the last of
     * them.
     */
    public static final int CUSTOM_RECEIVE_IGNORE = 0;
    public static final int CUSTOM_RECEIVE_CHECKSUM = 1;
    public static final int CUSTOM_RECEIVE_SIM_REQ_MODE = 2;
    public static final int CUSTOM_RECEIVE_REQ_FANSPEED = 3;
    public static final int CUSTOM_RECEIVE_CAN_MPE = 4;
    public static final int CUSTOM_RECEIVE_CAN_MPO = 5;
    public static final int CUSTOM_RECEIVE_CAN_MPO2 = 6;
    public static final int CUSTOM_RECEIVE_CAN_MPO3 = 7;
    public static final int CUSTOM_RECEIVE_CAN_MPO4 = 8;
    public static final int CUSTOM_RECEIVE_AC_VOLTAGE = 9;
    public static final int CUSTOM_RECEIVE_VEHICLE_SPEED = 10;
    public static final int CUSTOM_RECEIVE_BALANCE_STATE = 11;
    public static final int CUSTOM_RECEIVE_MAX_CCL = 12;
    public static final int CUSTOM_RECEIVE_MAX_DCL = 13;
    public static final int CUSTOM_RECEIVE_PRECHARGE_REQUEST = 14;
    public static final int CUSTOM_RECEIVE_ISOLATION_OVERRIDE = 15;
    public static final int CUSTOM_RECEIVE_ROLLING_COUNTER = 16;
    public static final int CUSTOM_RECEIVE_CHARGE_MODE = 17;
    public static final int CUSTOM_RECEIVE_APP_BUS_VOLTAGE = 18;
    public static final int CUSTOM_RECEIVE_AC_CURRENT_LIMIT = 19;
    public static final int CUSTOM_RECEIVE_MAX_PARALLEL_CCL = 20;
    public static final int CUSTOM_RECEIVE_MAX_PARALLEL_DCL = 21;
    public static final int CUSTOM_RECEIVE_CANBUS_HVIL = 22;
    public static final int MAX_CUSTOM_RECEIVE = 22;

    //custom message flags
    public static final int CUSTOM_MESG_FLAG_EXTENDED = 0;
    /**
     * Bit indices into a ProfileCustomMessage flags word, set and read through setMessageFlag and
     * getMessageFlag.
     */
    public static final int CUSTOM_MESG_FLAG_RX = 1;
    public static final int CUSTOM_MESG_FLAG_KEEPALIVE = 2;
    public static final int CUSTOM_MESG_FLAG_ISREADY = 3;
    public static final int CUSTOM_MESG_FLAG_ISCHARGING = 4;

    public static final int CUSTOM_MESG_FLAG_MPI1 = 5;
    public static final int CUSTOM_MESG_FLAG_CAN1 = 6;
    public static final int CUSTOM_MESG_FLAG_CAN2 = 7;

    /**
     * Indices 8 and above lie outside the low byte. ProfileCustomMessage.toString writes four hex
     * digits of flags and keeps them, but toStringOld writes only two digits, so these bits are
     * lost there.
     */
    public static final int CUSTOM_MESG_FLAG_MPI2 = 8;
    public static final int CUSTOM_MESG_FLAG_MPI3 = 9;

    public static final int CUSTOM_MESG_FLAG_RETRANS = 10;
    public static final int CUSTOM_MESG_FLAG_J1939 = 11;
    public static final int CUSTOM_MESG_FLAG_MASTER = 12;

    /**
     * Bit indices within the low six bits of one flagMatrix byte, read by getFieldFlagSet. Bits 6
     * and 7 of that byte hold the field length instead, so a field flag index must stay below 6.
     */
    public static final int CUSTOM_FIELD_FLAG_SIGNED = 0;
    public static final int CUSTOM_FIELD_FLAG_LSB = 1;
    public static final int CUSTOM_FIELD_FLAG_ENDIAN = 2;

    public static final int CUSTOM_FIELD_FLAG_ZERO_CHRG = 3;

    public static final int CUSTOM_FIELD_FLAG_FLOAT = 4;

    public static final int CUSTOM_FIELD_FLAG_MAX = 4; //highest flag index supported for custom fields

    /**
     * Bit indices into fanFlags for setFanFlag and getFanFlag. The two polarity bits are also
     * exposed as 0-or-1 integers through getFanMonitorPolarity and getFanDutyPolarity.
     */
    public static final int FAN_FLAG_ENABLED = 0;
    public static final int FAN_FLAG_MON_POLARITY = 1;
    public static final int FAN_FLAG_DUTY_POLARITY = 2;
    public static final int FAN_FLAG_WARMUP = 3;

    //limit status flags
    public static final int LIMIT_FLAG_SOC_CHARGE_TERM = 0;
    /**
     * Bit indices into limitFlags, set and tested through setLimitFlag and getLimitFlag.
     */
    public static final int LIMIT_FLAG_REENABLE_BALANCING = 1;
    public static final int LIMIT_FLAG_NO_AM = 2;
    public static final int LIMIT_FLAG_DISCHARGE_READY = 3;
    public static final int LIMIT_FLAG_DISCHARGE_INTLOCK = 4;
    public static final int LIMIT_FLAG_NO_INTLOCK = 5;
    public static final int LIMIT_FLAG_NO_TP_SENSOR = 6;

    /**
     * Bit indices 0 to 14 of bmsSettings1, set and tested through setBmsSetting1 and
     * getBmsSetting1.
     */
    public static final int BMS_SETTING1_NOTUSED1 = 0;
    public static final int BMS_SETTING1_ZERO_CURRENT = 1;
    public static final int BMS_SETTING1_MERGE_DIS_CHG = 2;
    public static final int BMS_SETTING1_ACCEPT_LOWCUR = 3;
    public static final int BMS_SETTING1_CHSFTY_CUR_RES = 4;
    public static final int BMS_SETTING1_CCL_SOC = 5;
    public static final int BMS_SETTING1_NO_REV_CUR_CK = 6;
    public static final int BMS_SETTING1_DCL_LATCH = 7;
    public static final int BMS_SETTING1_J1772_OFF_CRIT = 8;
    public static final int BMS_SETTING1_LOW_PWR_SAFETY = 9;
    public static final int BMS_SETTING1_ISO_SHUTDOWN = 10;
    public static final int BMS_SETTING1_CAN_SHUTDOWN = 11;
    public static final int BMS_SETTING1_J1772_EU = 12;
    public static final int BMS_SETTING1_HVIL_SHUTDOWN = 13;
    public static final int BMS_SETTING1_SOH_CAP_ONLY = 14;

    /**
     * Bit indices 0 to 8 of parallelStringSettings, set and tested through
     * setParallelStringSetting and getParallelStringSetting.
     */
    public static final int PARALLEL_SET1_SOC_ALGORITHM1 = 0;
    public static final int PARALLEL_SET1_SOC_ALGORITHM2 = 1;
    public static final int PARALLEL_SET1_UNIT_TYPE1 = 2;
    public static final int PARALLEL_SET1_UNIT_TYPE2 = 3;
    public static final int PARALLEL_SET1_MASTER_ONLY_OUTPUTS = 4;
    public static final int PARALLEL_SET1_MASTER_DAC_TOTAL = 5;
    public static final int PARALLEL_SET1_ALLOW_DIS_DROPOUT = 6;
    public static final int PARALLEL_SET1_MASTER_CRIT_DROPOUT = 7;
    public static final int PARALLEL_SET1_ENGAGE_LOW_CHARGE_HI_DISCHARGE = 8;

    /**
     * Bit indices into relaysPopulated for setRelayFlag and getRelayFlag. Indices 0 to 2 are the
     * 0x1, 0x2 and 0x4 masks that getProfileSummary tests. Index 3 has no name here, and the
     * ENFORCE bits sit at 4 to 6.
     */
    public static final int RELAY_POPULATED_SAFETY = 0;
    public static final int RELAY_POPULATED_CHARGE = 1;
    public static final int RELAY_POPULATED_DISCHARGE = 2;
    public static final int RELAY_ENFORCE_SAFETY = 4;
    public static final int RELAY_ENFORCE_CHARGE = 5;
    public static final int RELAY_ENFORCE_DISCHARGE = 6;

    public static final int UNIT_TYPE_NONE = 0;
    public static final int UNIT_TYPE_MASTER = 1;
    public static final int UNIT_TYPE_MASTER_SLAVE = 2;
    public static final int UNIT_TYPE_SLAVE = 3;

    /**
     * Sixteen entries, the same count as the rows of standardCurrentSensorTable, so an index valid
     * in one is valid in the other. getCurrentSensorNames returns this array whenever the
     * application is not in the JR utility type.
     */
    public static final String[] standardCurrentSensorNames = new String[] {"None", "LEM DHAB S/134 (+/-200A)",
            "LEM DHAB S/124 (+/-500A)", "LEM DHAB S/133 (+/-750A)", "LEM DHAB S/155 (+/-800A)",
            "LEM DHAB S/137 (+/-1000A)", "2X LEM DHAB S/124 (+/-1000A)", "2X LEM DHAB S/133 (+/-1500A)",
            "2X LEM DHAB S/155 (+/-1600A)", "2X LEM DHAB S/137 (+/-2000A)", "LEM DHAB S/106 (+/-20A)", "LEM DHAB S/118 (+/-350A)", "Thousand Hundred 500-OCE (+/- 500A)"
            , "Thousand Hundred 500-OCF (+/- 1000A)", "LEM HSNBV D-06 (+/-300A)", "SoCan SCY13C-750A (+/- 750A) Hall"};

    /**
     * Eight integer slots that render as sixteen hex characters. It is a non-static inner class,
     * so each instance is bound to the BmsProfile that created it, and code outside this class
     * needs an enclosing profile to build one.
     */
    public class ProfileCustomFlag implements Serializable {
        private int[] typeMatrix = new int[8];

        public ProfileCustomFlag() {

            for (int x=0;x<8;x++){
                typeMatrix[x]=0;
            }
        }

        /**
         * Stores the caller's array itself, not a copy, so later writes through either reference
         * are seen by both. toString reads indices 0 to 7, so an array shorter than eight makes it
         * throw ArrayIndexOutOfBoundsException.
         */
        public void setTypeMatrix(int[] mtx){
            typeMatrix=mtx;
        }

        public int[] getTypeMatrix(){
            return typeMatrix;
        }

        /**
         * There is no range check: an x outside 0 to 7 throws ArrayIndexOutOfBoundsException,
         * matching the behaviour of getType.
         */
        public void setType(int x, int type){
            typeMatrix[x]=type;
        }

        public int getType(int x){
            return typeMatrix[x];
        }

        @Override
        public String toString(){
            String returnString = "";
            for (int x=0;x<8;x++){
                // Each slot is masked to its low byte before formatting, so both 0x1FF and -1
                // print as FF. A matrix starting {1, 2, 0} begins "010200".
                returnString+= String.format("%02X", typeMatrix[x] & 0xFF);
            }
            return returnString;
        }
    }

    /**
     * Thirty-seven entries, the same count as the rows of jrCurrentSensorTable.
     * getCurrentSensorNames returns this array under the JR utility type.
     */
    public static final String[] jrCurrentSensorNames={"None","LEM DHAB S/134 (+/-200A) Hall Effect","LEM DHAB S/124 (+/-500A) Hall Effect","LEM DHAB S/133 (+/-750A) Hall Effect","LEM DHAB S/155 (+/-800A) Hall Effect","LEM DHAB S/137 (+/-1000A) Hall Effect","2X LEM DHAB S/124 (+/-1000A) Hall Effect","2X LEM DHAB S/133 (+/-1500A) Hall Effect","2X LEM DHAB S/155 (+/-1600A) Hall Effect","2X LEM DHAB S/137 (+/-2000A) Hall Effect",
                                                      "LEM DHAB S/106 (+/-20A) Hall Effect","LEM DHAB S/118 (+/-350A) Hall Effect","[20A, 50mV] (30A, 75mV) Shunt","[50A, 50mV] (75A, 75mV) Shunt","[100A, 50mV] (150A, 75mV) Shunt","[150A, 50mV] (200A, 75mV) Shunt","[200A, 50mV] (300A, 75mV) Shunt","[300A, 50mV] (400A, 75mV) Shunt","[333A, 50mV] (500A, 75mV) Shunt","[400A, 50mV] (600A, 75mV) Shunt","[500A, 50mV] (750A, 75mV) Shunt","[600A, 50mV] (900A, 75mV) Shunt","[660A, 50mV] (100A, 75mV) Shunt","[1000A, 50mV] (1500A, 75mV) Shunt",
                                                      "LEM HASS 50-S (+/- 150A) Hall Effect","LEM HASS 100-S (+/- 300A) Hall Effect","LEM HASS 200-S (+/- 600A) Hall Effect","LEM HASS 300-S (+/- 900A) Hall Effect","LEM HASS 400-S (+/- 1100A) Hall Effect","LEM HASS 500-S (+/- 1100A) Hall Effect","LEM HASS 600-S (+/- 1100A) Hall Effect","Thousand Hundred 500-OCD (+/- 1100A)","Thousand Hundred 500-OCE (+/- 500A)","Thousand Hundred 500-OCF (+/- 1000A)","SoCan SCY13C-750A (+/- 750A) Hall", "LEM HSNBV-D06 (+/- 300A)", "LEM DHAB S/124 - S/137 Cross-check"};
    /**
     * Ten columns per row, read by position. Columns 0 and 1 are the two dividers, 2 the switch
     * channel, 3 the sensor type and 4 the maximum amps; columns 0, 1, 3 and 4 together identify a
     * row in getSelectedCurrentSensor. Column 5 is minimum amps, 6 and 8 feed
     * updateIntresPercentages, and 7 and 9 become the internal-resistance minimum base and
     * compensation amps. Row 0 is all zeros, so it matches a freshly built profile.
     */
    public static final int[][] standardCurrentSensorTable={{0,0,0,0,0,0,0,0,0,0},
                                                            {3276,819,1638,3,2200,2,40,20,20,10},
                                                            {2184,327,1638,3,6000,8,80,40,40,20},
                                                            {2184,218,1638,3,9000,8,80,40,40,20},
                                                            {3276,204,1638,3,9600,8,80,40,40,20},
                                                            {2184,163,1638,3,12000,8,80,40,40,20},
                                                            {327,327,0,4,12000,15,180,90,80,40},
                                                            {218,218,0,4,18000,15,180,90,80,40},
                                                            {204,204,0,4,19200,15,180,90,80,40},
                                                            {163,163,0,4,24000,18,200,120,100,50},
                                                            {8191,327,1638,3,6000,8,8,4,4,2},
                                                            {5461,468,1638,3,4200,8,40,20,20,10},
                                                            {327,0,0,1,6000,8,80,40,40,20},
                                                            {102,0,0,1,12000,8,80,40,40,20},
                                                            {3276,545,1638,3,3750,8,40,20,20,10},
                                                            {229,0,0,1,6000,8,80,40,40,20}
    };
    /**
     * Same ten-column layout as standardCurrentSensorTable. The twelve rows with sensor type 5
     * carry the maximum-amps values 240 to 12000 that also appear in column 4 of jr2ShuntTable,
     * and the type-5 fallback in getSelectedCurrentSensor relies on that overlap.
     */
    public static final int[][] jrCurrentSensorTable={{0,0,0,0,0,0,0,0,0,0},
                                                            {400,100,20000,3,2200,2,40,20,20,10},
                                                            {266,40,20000,3,6000,8,80,40,40,20},
                                                            {266,26,20000,3,9000,8,80,40,40,20},
                                                            {400,25,20000,3,9600,8,80,40,40,20},
                                                            {266,20,20000,3,12000,8,80,40,40,20},
                                                            {40,40,0,4,12000,15,180,90,80,40},
                                                            {26,26,0,4,18000,15,180,90,80,40},
                                                            {25,25,0,4,19200,15,180,90,80,40},
                                                            {20,20,0,4,24000,18,200,120,100,50},
                                                            {1000,40,20000,3,6000,8,8,4,4,2},
                                                            {664,57,20000,3,4200,8,40,20,20,10},
                                                            {65528,2,0,5,240,2,10,5,5,3},
                                                            {13104,1,0,5,600,2,15,8,8,4},
                                                            {39320,0,0,5,1200,4,40,20,20,10},
                                                            {26213,0,0,5,1850,5,40,20,20,10},
                                                            {19660,0,0,5,2450,5,40,20,20,10},
                                                            {13106,0,0,5,3100,7,40,20,20,10},
                                                            {11796,0,0,5,4100,8,40,20,20,10},
                                                            {9830,0,0,5,4950,8,40,20,20,10},
                                                            {7864,0,0,5,6200,9,40,20,20,10},
                                                            {6553,0,0,5,7450,9,40,20,20,10},
                                                            {5898,0,0,5,8000,10,40,20,20,10},
                                                            {3932,0,0,5,12000,11,40,20,20,10},
                                                            {126,0,0,1,1500,2,40,20,20,10},
                                                            {63,0,0,1,3000,2,40,20,20,10},
                                                            {31,0,0,1,6000,2,40,20,20,10},
                                                            {21,0,0,1,9000,2,80,40,40,20},
                                                            {16,0,0,1,12000,2,80,40,40,20},
                                                            {13,0,0,1,12000,2,80,40,40,20},
                                                            {11,0,0,1,12000,2,80,40,40,20},
                                                            {13,127,0,1,12000,8,80,40,40,20},
                                                            {40,0,0,1,6000,8,80,40,40,20},
                                                            {13,126,0,1,12000,8,80,40,40,20},
                                                            {28,0,0,1,6000,8,80,40,40,20},
                                                            {400,67,20000,3,3750,8,40,20,20,10},
                                                            {40,20,20000,3,12000,8,80,40,40,20}
    };
    /**
     * Twelve rows in the same ten-column shape. This class reads only column 4, as the set of
     * maximum-amps values that the type-5 fallback in getSelectedCurrentSensor accepts.
     */
    public static final int[][] jr2ShuntTable={{5000,500,15000,3,240,2,10,5,5,3},
                                                            {2000,200,15000,3,600,2,15,8,8,4},
                                                            {1000,100,15000,3,1200,4,40,20,20,10},
                                                            {666,66,15000,3,1850,5,40,20,20,10},
                                                            {500,50,15000,3,2450,5,40,20,20,10},
                                                            {333,33,15000,3,3100,7,40,20,20,10},
                                                            {300,30,15000,3,4100,8,40,20,20,10},
                                                            {250,25,15000,3,4950,8,40,20,20,10},
                                                            {200,20,15000,3,6200,9,40,20,20,10},
                                                            {166,16,15000,3,7450,9,40,20,20,10},
                                                            {151,15,15000,3,8000,10,40,20,20,10},
                                                            {100,10,15000,3,12000,11,40,20,20,10},
    };


    /**
     * Created first in the constructor, with this profile as the event source; every firing setter
     * dereferences it. Its int overload of firePropertyChange sends nothing when the old and new
     * values are equal, so re-setting an unchanged value notifies no listener.
     */
    protected PropertyChangeSupport propertySupport;
    /**
     * A plain field: setProfileStr stores it without firing a property event.
     */
    protected String profileStr = "";
    protected int obd2EcuId = 0;
    protected int totalCells = 0;
    protected int totalAmphours = 0;
    protected int maximumCCL = 0;
    protected int maximumDCL = 0;
    protected int minimumOperatingDCLTemp = 0;
    protected int minimumOperatingCCLTemp = 0;
    protected int maximumOperatingTemp = 0;
    protected int minimumTempDCL = 0;
    protected int minimumTempCCL = 0;
    protected int nominalVoltage = 0;
    protected int dischargeRelayRestore = 0;
    protected int chargeRelayRestore = 0;
    protected int dischargeRelayRestoreSoc = 0;
    protected int chargeRelayRestoreSoc = 0;
    protected int maxChargeTime = 0;
    protected int maxChargeAmperage = 0;
    protected int maxChargeCellVoltage = 0;
    protected int maxChargePackVoltage = 0;
    protected int chargeReenableTime = 0;
    protected int maximumCellVoltage = 0;
    protected int minimumCellVoltage = 0;
    protected int maximumPackVoltage = 0;
    protected int minimumPackVoltage = 0;
    //Sim pack
    protected int simulatedPackAmphours = 0;
    protected int simulatedPackStartSOC = 0;
    protected int simulatedPackZeroSOC = 0;
    protected int simulatedPack100SOC = 0;
    protected int weakcellVariance = 0;
    /**
     * Compared with column 3 of the active sensor table when getSelectedCurrentSensor looks for a
     * matching row.
     */
    protected int currentSensorType = 0;
    protected int currentSensorPolarity = 0;
    protected int depletedSOC = 0;
    protected int chargedSOC = 0;
    protected int minimumSOH = 0;
    protected int derateLowSOCStart = 0;
    protected int derateLowSOCAmperage = 0;
    protected int biasCorrectionDischarge = 0;
    protected int biasCorrectionCharge = 0;
    protected int derateLowTempDCLStart = 0;
    protected int derateLowTempDCLAmperage = 0;
    protected int derateLowTempCCLStart = 0;
    protected int derateLowTempCCLAmperage = 0;
    protected int derateHighSOCStart = 0;
    protected int derateHighSOCAmperage = 0;
    protected int derateHighTempDCLStart = 0;
    protected int derateHighTempDCLAmperage = 0;
    protected int derateHighTempCCLStart = 0;
    protected int derateHighTempCCLAmperage = 0;
    /**
     * Bitmask addressed by the LIMIT_FLAG_* indices.
     */
    protected int limitFlags = 0;
    protected int balanceDeltaVoltage = 0;
    protected int balanceVoltage = 0;
    protected int balanceDuration = 0;
    protected int balanceDelay = 0;
    protected int minimumFanTemperature = 0;
    protected int fanDeltaTemperature = 0;
    /**
     * Bitmask addressed by the FAN_FLAG_* indices. The fan polarity getters and setters read and
     * write single bits of this word.
     */
    protected int fanFlags = 0;
    protected int fanMonitorMaxVoltage = 0;
    protected int populatedRemoteThermistors = 0;
    protected int intakeThermistorNum = 0;
    protected int canbusFrequency = 0;
    protected int canbus2Frequency = 0;
    /**
     * Bitmask addressed by the RELAY_* indices. getProfileSummary reads its low three bits.
     */
    protected int relaysPopulated = 0;
    protected int voltageDerateDclTime = 0;
    protected int voltageDerateCclTime = 0;
    protected int voltageRestoreDclTime = 0;
    protected int voltageRestoreCclTime = 0;
    protected int voltageDerateFailTime = 0;
    protected int peakDclOffset = 0;
    protected int peakCclOffset = 0;
    protected int peakIncDclTime = 0;
    protected int peakIncCclTime = 0;
    protected int peakDecDclTime = 0;
    protected int peakDecCclTime = 0;
    protected int defaultMode = 0;
    protected int isolationClipping = 0;
    protected int isolationThreshold = 0;
    /**
     * Both dividers are compared with columns 0 and 1 of the sensor table, so changing either one
     * can change which row is selected.
     */
    protected int currentSensorDivider1 = 0;
    protected int currentSensorDivider2 = 0;
    protected int currentSensorSwitchChan = 0;
    protected int currentSensorMaxAmps = 0;
    protected int currentSensorMinAmps = 0;
    /**
     * Row index last matched in the active sensor table, or -1 when nothing matched. The sensor
     * setters keep it current, and updateIntresPercentages recomputes from it.
     */
    protected int currentSensorSelected = 0;
    protected int intresDelay = 0;
    /**
     * Derived value kept between 1 and 100 by updateIntresPercentages.
     */
    protected int intresEvalBasePercent = 0;
    protected int intresEvalCompPercent = 0;
    protected int intresEvalTimeout = 0;
    protected int intresMinBaseAmps = 0;
    protected int intresMinCompAmps = 0;
    protected int intresDCMultiplier = 0;
    protected int fanErrorPercent = 0;
    protected int fanMaxChargingSpeed = 0;
    protected int fanMaxReadySpeed = 0;
    protected int battcellBcastFreq = 0;
    protected int battcellBcastId = 0;
    protected int battcellBcastInterface = 0;
    protected int displayBcastId = 0;
    protected int displayBcastInterface = 0;
    protected int maximumDacDCL=0;
    protected int maximumDacCCL=0;
    protected int ecmSimulationInterface=0;
    protected int minimumBalanceVoltage = 0;
    protected int unitType = 0;
    protected int fanFrequency = 0;
    protected int parallelStrings = 0;
    /**
     * A long, so its setter goes through the Object overload of firePropertyChange with boxed Long
     * values.
     */
    protected long profilePassword=0;
    protected int mpoFunction=0;
    protected int mpi1Type=0;
    protected int mpiParameter=0;
    protected int mpoExtra=0;
    protected int isolationDelay=0;
    protected int pulseCCL = 0;
    protected int pulseRestCCL = 0;
    protected int pulseCCLTimer = 0;
    protected int pulseCCLIncrement = 0;
    protected int pulseDCL = 0;
    protected int pulseRestDCL = 0;
    protected int pulseDCLTimer = 0;
    protected int pulseDCLIncrement = 0;
    protected int mpoExtraOff=0;
    /**
     * Bitmask addressed by the BMS_SETTING1_* indices.
     */
    protected int bmsSettings1=0;

    protected int chargerSafetyMinSoc = 0;
    protected int chargerSafetySocTimer = 0;
    protected int mpoLowTemperature=0;
    protected int mpoHighTemperature=0;

    protected int mpo2Type=0;
    protected int mpo2Extra=0;
    protected int mpo2ExtraOff=0;
    protected int mpo2LowTemperature=0;
    protected int mpo2HighTemperature=0;
    protected int mpo3Type=0;
    protected int mpo3Extra=0;
    protected int mpo3ExtraOff=0;
    protected int mpo3LowTemperature=0;
    protected int mpo3HighTemperature=0;
    protected int mpo4Type=0;
    protected int mpo4Extra=0;
    protected int mpo4ExtraOff=0;
    protected int mpo4LowTemperature=0;
    protected int mpo4HighTemperature=0;

    protected int mpeType=0;
    protected int mpeExtra=0;
    protected int mpeExtraOff=0;
    protected int mpeLowTemperature=0;
    protected int mpeHighTemperature=0;

    protected int mpi2Type=0;
    protected int mpi2Parameter=0;
    protected int mpi3Type=0;
    protected int mpi3Parameter=0;

    protected int batteryTypeId=0;

    protected int hotPackTemperature=0;

    protected int rc1Duration=0;

    protected int rc2Duration=0;

    protected int maxDischargeRelayReenableCount=0;
    protected int maxChargeRelayReenableCount=0;

    protected int thermistorBvalue=0;
    protected int thermResistanceChecksum=0;

    protected int chargeRelayVoltageRestoreDelay=0;
    protected int chargeRelayCurrentRestoreDelay=0;
    protected int dischargeRelayVoltageRestoreDelay=0;
    protected int dischargeRelayCurrentRestoreDelay=0;

    protected int peakIncRelayDclTime = 0;
    protected int peakIncRelayCclTime = 0;

    protected int driftDelay = 0;
    protected int driftRate = 0;
    protected int loadedThermModules =0;
    protected int j1939Address=0;

    protected int maxDclTemperature=0;
    protected int minDclTemperature=0;
    protected int maxCclTemperature=0;
    protected int minCclTemperature=0;

    protected int j1772MinAcCurrent=0;
    protected int j1772ReducedDcCurrent=0;

    protected int captestLowCellvTolerance=0;
    protected int captestHighCellvTolerance=0;

    protected int populatedThermistors=0;

    protected int loadedRemoteBoards1=0;

    protected int loadedRemoteBoards2=0;

    protected int loadedRemoteBoards3=0;

    protected int loadedRemoteBoards4=0;

    protected int j1772ChargerEfficiency=0;

    protected int j1772DisconMaxLimit=0;
    protected int j1772DefaultAcVoltage = 0;
    protected int minimumParallelModules = 0;
    /**
     * Bitmask addressed by the PARALLEL_SET1_* indices.
     */
    protected int parallelStringSettings = 0;
    protected int parallelStringMaxDeltaVoltage = 0;
    protected int minimumSafetyVoltage = 0;
    protected int extendedBalancingMinimumVoltage = 0;
    protected int extendedBalancingDuration = 0;
    protected int currentRangeFaultTime = 0;
    protected int floatVoltageTarget = 0;
    protected int floatVoltageTimerReduce = 0;
    protected int floatVoltageTimerRestore = 0;
    protected int floatVoltageMaxReduction = 0;
    protected int minimumChargeCellVoltage = 0;
    protected int inhibitResistanceUpdates = 0;
    protected int maximumThermistorFaults = 0;
    protected int contactorLoadMaxOpens = 0;
    protected int contactorLoadMaxCurrent = 0;
    protected int socDriftFaultDelta = 0;
    protected int socDriftFaultDirection = 0;
    protected int floatVoltageCclPercent = 0;
    protected int capacityOnlySoh = 0;
    protected int balanceInhibitCurrent = 0;
    protected int j1772ShutoffDelay = 0;
    protected int extendedBalancingResetSoc = 0;
    protected int altBalanceDeltaVoltage = 0;
    protected int currentSensorOffset1Default = 0;
    protected int currentSensorOffset2Default = 0;
    protected int currentSensorMaxOffsetDelta = 0;
    protected int hvilShutdownEnabled = 0;
    protected int maxThermistorDelta = 0;
    /**
     * Packed fields: bits 0-1 hold sense type 1, bits 2-3 sense type 2, bit 4 sense polarity 1,
     * bits 6-7 and 8-9 the HV positive and negative permitted values, and bit 10 the negative
     * mirrored flag. Bit 5 has no accessor. None of its setters fires a property event.
     */
    protected int prechargeSettings = 0;
    /**
     * Sixteen single-bit precharge options, from enabled at bit 0 to zero CCL at bit 15. The flag
     * setters use 16-bit masks, so any bit above 15 is cleared by the first flag setter called.
     */
    protected int prechargeFlags = 0;
    protected int prechargeDelay = 0;
    protected int prechargeMaxCurrent = 0;
    protected int prechargeMaxVDelta = 0;
    protected int thermistorBcastId = 0;
    protected int thermistorBcastInterface = 0;
    protected int underVoltageMaxChargeCurrent = 0;
    protected int underVoltageMaxChargeVoltage = 0;

    /**
     * The hardware revision and nickname setters store silently and fire no event.
     */
    protected int profileHardwareRevision = 0;
    protected String profileNicknameStr = "";

    //arrays
    protected ProfilePopulationTable[] populationTable = new ProfilePopulationTable[MAX_CELL_NUM];
    protected ProfileCustomMode[] customModes = new ProfileCustomMode[CUSTOM_MODE_NUM];
    protected ProfileSOCDrift[] driftPoints = new ProfileSOCDrift[SOCDRIFT_NUM];
    /**
     * Each slot starts as a blank message, with ID 0, multipliers and dividers of 1, and
     * everything else 0.
     */
    protected ProfileCustomMessage[] customMessages = new ProfileCustomMessage[CUSTOM_MESG_NUM];
    protected ProfileCustomFlag[] customFlags = new ProfileCustomFlag[CUSTOM_FLAG_NUM];
    /**
     * Entries 0 and 1 back the four loaded-board accessors and the packed remote thermistor word.
     */
    protected ProfileRemoteModuleData[] remoteModuleData = new ProfileRemoteModuleData[MAX_REMOTE_NUM];

    /**
     * The ten double tables start zero-filled. Their whole-array setters replace the reference, so
     * a caller that keeps the array it passed in shares it with this profile.
     */
    protected double[] resistanceTable = new double[TEMP_COMP_NUM];
    protected double[] capacityTable = new double[TEMP_COMP_NUM];
    protected double[] temperatureTable = new double[TEMP_COMP_NUM];
    protected double[] r1MultTable = new double[TEMP_COMP_NUM];
    protected double[] r2MultTable = new double[TEMP_COMP_NUM];
    protected double[] tau1Table = new double[TEMP_COMP_NUM];
    protected double[] tau2Table = new double[TEMP_COMP_NUM];
    protected double[] faultResistanceTable = new double[TEMP_COMP_NUM];
    protected double[] dclTemperatureTable = new double[TEMP_COMP_NUM];
    protected double[] cclTemperatureTable = new double[TEMP_COMP_NUM];

    /**
     * Result codes of verifyProfile, which returns the first code that applies. OK is 0.
     */
    public static final int PROFILE_VERIFY_OK=0;
    public static final int PROFILE_VERIFY_CELLCOUNT=1;
    public static final int PROFILE_VERIFY_POPULATION=2;
    public static final int PROFILE_VERIFY_DTCS=3;
    public static final int PROFILE_VERIFY_SOCDRIFT_DUPLICATE=4;
    public static final int PROFILE_VERIFY_SOCDRIFT_ORDER=5;
    public static final int PROFILE_VERIFY_CELLBCAST=6;
    public static final int PROFILE_VERIFY_CANBUS=7;

    /**
     * Fills every record array with fresh objects, so no slot starts as null. The double tables
     * are left at the zeros Java provides.
     */
    public BmsProfile(){
        //initialize propertySupport
        propertySupport=new PropertyChangeSupport(this);

        for (int x=0;x<CUSTOM_MODE_NUM;x++){
            customModes[x]=new ProfileCustomMode();
        }
        for (int x=0;x<SOCDRIFT_NUM;x++){
            driftPoints[x]=new ProfileSOCDrift();
        }
        for (int x=0;x<CUSTOM_FLAG_NUM;x++){
            customFlags[x]=new ProfileCustomFlag();
        }
        for (int x =0;x<MAX_REMOTE_NUM;x++){
            remoteModuleData[x]=new ProfileRemoteModuleData();
        }
        for (int x =0;x<CUSTOM_MESG_NUM;x++){
            customMessages[x]=new ProfileCustomMessage();
        }
        for (int x =0;x<MAX_CELL_NUM;x++){
            populationTable[x]=new ProfilePopulationTable();
        }
    }
	/**
	 * Reads the utility type from the running application on each call, so the answer follows the
	 * application's current mode rather than anything stored in this profile. It returns 16 under
	 * JR and otherwise 27 × 12 = 324.
	 */
	public int getMaxCells() {
		int bmsUtilityType = DaldeRen.getApplication().getBmsUtilityType();
		// utility type 1 is the JR unit
		if (bmsUtilityType == DaldeRen.BMS_UTILITY_JR) {
			return 16;
		}
		else {
			return (27 * 12);
		}
	}
	
	
	/**
	 * Multiplies the per-cell maximum by the cell count, truncates after dividing by 1000, and
	 * returns the distance from the pack maximum. Example: 100 cells at 36500 give 3,650,000 /
	 * 1000 = 3650, and with maximumPackVoltage 3600 the result is 50. Multiplying before dividing
	 * keeps the low digits that dividing first would drop.
	 */
	public int getDeltaCellPackMaxVoltage(){
		return Math.abs(((totalCells * maximumCellVoltage) / 1000) - maximumPackVoltage);
	}
	
	/**
	 * Same calculation against the minimum cell and pack voltages. Because of the absolute value,
	 * a pack minimum above the scaled cell sum gives the same positive distance as one below it.
	 */
	public int getDeltaCellPackMinVoltage(){
		return Math.abs(((totalCells * minimumCellVoltage) / 1000) - minimumPackVoltage);
	}
	
	
	/**
	 * Recounts populated slots over all 27 × 12 = 324 slots, whatever the utility type. It stores
	 * the count through setTotalCells, which fires a totalCells event only if the count changed.
	 */
	public void updateTotalCellCount()
	{
		int localTotalCells = 0;
		for(int i=0;i<27;i++)
		{
			for(int k=0;k<12;k++)
			{
				// Reads the inner class's private field directly, which Java allows from the
				// enclosing class.
				if(this.getPopulationTable()[(i*12)+k].populated)
				{
					localTotalCells++;
				}
			}
		}
		this.setTotalCells(localTotalCells);
	}
	
	/**
	 * returns true if the population table is correct
	 *
	 */
	public boolean verifyPopulation(int bmsUtilityType)
	{
		int value = 0;
		int localTotalCells = 0;
		boolean foundUnpopulated = false;
		
		int cellsPerChip = 0;
		int maxChips = 0;
		int cellNum = 0;
		
		// The chip geometry comes from the argument, not from the application's mode: JR means two
		// chips of eight (16 slots), and any other type means 27 chips of twelve (324 slots).
		// cellNum runs continuously across chips, so chip 1 under JR starts at slot 8.
		if(bmsUtilityType == DaldeRen.BMS_UTILITY_JR) {
			cellsPerChip = 8;
			maxChips = 2;
		}
		else {
			cellsPerChip = 12;
			maxChips = 27;
		}
		
		cellNum = 0;
		for(int i=0;i<maxChips;i++)
		{
			// Per-chip state resets here, because populated slots must form an unbroken run from
			// each chip's first slot. For a twelve-slot chip, four populated then the rest empty
			// passes; populated, empty, populated fails at the third slot; and empty then
			// populated fails at once.
			value = 0;
			foundUnpopulated = false;
			for(int k=0;k<cellsPerChip;k++)
			{
				if(this.getPopulationTable()[cellNum].populated)
				{
					//We found a non populated cell followed by a populated cell 
					if(foundUnpopulated)
					{
						return false;
					}
					
					//keep count
					value++;
					// localTotalCells keeps accumulating across chips so that the final comparison
					// can check the stored totalCells.
					localTotalCells++;
				}
				else
				{
					//We found a non populated cell
					foundUnpopulated = true;					
				}
				cellNum++;
			}

			//Make sure the number of cells in a row is legal (must be zero, or at least four)
			if(value > 0 && value < MIN_POPULATED_CELLS_PER_CHIP) {
				// Example: a chip with slots 0 to 2 populated counts 3 and fails here, while slots
				// 0 to 3 count 4 and pass.
				return false;
			}
						
		}
		
		//make sure totalCells is correct (calculated value should match database value)
		if(localTotalCells != this.getTotalCells())
		{
			// Fails when totalCells is stale, for example after the table changed without
			// updateTotalCellCount being called. Under JR only 16 slots are counted here, while
			// updateTotalCellCount counts 324, so any populated slot beyond 16 also makes the
			// totals differ.
			return false;
		}
		
		return true;
	}

	/**
	 * returns true if you can charge to the charged soc
	 *
	 */
	public boolean verifyChargeSocReachable()
	{
		// Walks SOC from 0 to 100 percent, applying the high-SOC derate above derateHighSOCStart.
		// It fails if the charge limit reaches zero at an SOC still below chargedSOC.
		int maxCcl = this.getMaximumCCL();
		int ccl = 0;
		
		maxCcl = this.getMaximumCCL();
		
		for(int i=0;i<=100;i++)
		{
			ccl = maxCcl;
			
			//derate charge limit if necessary
			if(i > this.getDerateHighSOCStart())
			{
				// Linear derate: each percent above the start removes derateHighSOCAmperage.
				// Example: a maximum of 100, a start of 80 and a step of 10 reach 0 at 90 %. A
				// chargedSOC of 95 then returns false, while 90 passes because 90 is not below 90.
				ccl = maxCcl-(i-this.getDerateHighSOCStart())*this.getDerateHighSOCAmperage();
			}
			
			//if the charge limit is zero amps
			if(ccl <= 0) {
				// A negative limit counts as zero. With a maximum of 0, the check fails at 0 %
				// whenever chargedSOC is above 0.
				ccl = 0;

				//and we are still below the charged soc, it can't be reached
				if(i < this.getChargedSOC())
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * returns false if the soc drifts have any duplicate values
	 *
	 */
	public boolean verifySOCDriftsDup()
	{
		int tempSoc=0;
		int tempSoc2=0;
		int tempVoltage=0;
		int tempVoltage2=0;
		
		for(int i=0;i<SOCDRIFT_NUM;i++)
    	{
    		// The 0x3FFF mask drops bits 14 and 15, the drift prohibit flags, but keeps bits 12
    		// and 13. So 50 % with the up-minimum flag (0x1032) is not a duplicate of a plain 50
    		// %.
    		tempSoc = (this.getDriftPoints()[i].socPercent) & 0x3fff;
    		tempVoltage = this.getDriftPoints()[i].voltage;

    		// Every ordered pair is checked, so a duplicate is caught from either side, and the
    		// method returns on the first one found.
    		for(int k=0;k<SOCDRIFT_NUM;k++)
    		{
    			tempSoc2 = (this.getDriftPoints()[k].socPercent) & 0x3fff;
    			tempVoltage2 = this.getDriftPoints()[k].voltage;

				// A zero SOC or zero voltage is skipped, so cleared points (both zero) never count
				// as duplicates of each other. A shared voltage alone fails: (50 %, 36000) and (60
				// %, 36000) return false.
				if(k != i && ((tempSoc2 == tempSoc && tempSoc != 0) || (tempVoltage2 == tempVoltage && tempVoltage != 0))) {
					return false;
				}
	    	}
		}
		return true;
	}

	/**
	 * returns true if the soc drifts are in the correct order
	 *
	 */
		
	public boolean verifySOCDriftsOrder()
	{
		Vector<Integer> socVector = new Vector<Integer>();
		Vector<Integer> volVector = new Vector<Integer>();
		
    	int tempSoc=0;
		int tempSoc2=0;
		int tempVoltage=0;
		int tempVoltage2=0;
		
    	for(int i=0;i<SOCDRIFT_NUM;i++)
    	{
    		// The 0x0FFF mask leaves only the percentage, the same value getSocPercentActual
    		// returns, so drift flags never affect ordering.
    		tempSoc = (this.getDriftPoints()[i].socPercent) & 0x0fff;
    		tempVoltage = this.getDriftPoints()[i].voltage;
    		
    		for(int k=0;k<SOCDRIFT_NUM;k++)
    		{
    			tempSoc2 = (this.getDriftPoints()[k].socPercent) & 0x0fff;
    			tempVoltage2 = this.getDriftPoints()[k].voltage;
    			
				// Identical points are skipped, and a pair fails only when SOC and voltage move in
				// opposite directions. Example: (40 %, 35000) against (60 %, 34000) returns false.
				// Equal SOC with different voltages passes, and a cleared (0, 0) point passes
				// beside any point with positive voltage.
				if(tempSoc2 != tempSoc || tempVoltage2 != tempVoltage) {
	    			if(tempSoc < tempSoc2 && tempVoltage > tempVoltage2) {
	    				return false;
	    			}
					if(tempSoc > tempSoc2 && tempVoltage < tempVoltage2) {
	    				return false;
	    			}
				}
			}
		}
		return true;					
	}	

	public boolean verifyCellBcast()
	{
    	// The frequency checks apply only when the low 11 bits of the broadcast ID are nonzero. An
    	// ID of 0x800 masks to 0 and passes without them.
    	if((battcellBcastId & 0x7FF) > 0) {
    		// Interface bit 0x2 needs canbus2Frequency of at least 2, and bit 0x1 needs
    		// canbusFrequency of at least 1. Example: interface 0x3 with canbusFrequency 0 returns
    		// false.
    		if( (battcellBcastInterface & 0x2) > 0 && canbus2Frequency < 2) {
    	        return false;
    		}
    		if( (battcellBcastInterface & 0x1) > 0 && canbusFrequency < 1) {
    	        return false;
    		}

    	}
    	return true;
	}

	public boolean verifyThermistorBcast()
	{
    	if((thermistorBcastId & 0x7FF) > 0) {
    		
    	}
		return true;
	}

	public boolean verifyCanbus()
	{
		// Reads whatever array setCustomMessages last stored, and each of its first 15 entries
		// must be non-null.
		ProfileCustomMessage[] mesgArray = this.getCustomMessages();
		
		for(int i=0;i<CUSTOM_MESG_NUM;i++)
		{
			ProfileCustomMessage mesg = mesgArray[i];
			// A message ID equal to obd2EcuId + 8, or to 0x7DF, fails. Example: obd2EcuId 0x7E0
			// forbids 0x7E8. Blank slots carry ID 0, which passes for any ordinary ECU ID.
			if (mesg.getId() == this.getObd2EcuId() + 0x8 || mesg.getId() == 0x7DF) {
		        return false;
			}
		}
		return true;
	}
	
	@Override
	public String toString(){
		// Builds a fresh parser on each call. The text is whatever ProfileParser30.profileToString
		// produces for this profile at that moment.
		return getProfileParser(0).profileToString();
	}
	
	/**
	 * Returns a new ProfileParser30 wrapping this profile on every call, so callers share no
	 * parser state.
	 */
	public ProfileParser getProfileParser(int bmscode){
		return new ProfileParser30(this);
	}

	/**
	 * Packs one cell slot into 16 bits: bit 15 is the populated flag and bits 0 to 14 the busbar
	 * resistance.
	 */
	public class ProfilePopulationTable implements Cloneable, Serializable {
		private int bussbarResistance = 0;
		private boolean populated = false;
		
		/**
		 * The copy belongs to the same enclosing profile as this slot, and it is filled through
		 * the public setters.
		 */
		@Override
		public ProfilePopulationTable clone()
		{
			ProfilePopulationTable newTable = new ProfilePopulationTable();
			//be sure to update these if you add an object
			newTable.setPopulated(this.populated);
			newTable.setBussbarResistance(this.bussbarResistance);
			return newTable;
		}
		
		public void setPopulated(boolean populated) {
			this.populated = populated;
		}
		
		public boolean getPopulated() {
			return populated;
		}
		
		public void setBussbarResistance(int bussbarResistance) {
			this.bussbarResistance = bussbarResistance;
		}
		
		public int getBussbarResistance() {
			return bussbarResistance;
		}
		
		/**
		 * Inverse of toString: 0x8123 sets populated and a resistance of 0x0123, while 0x0123
		 * leaves populated false. Bits above 15 are ignored.
		 */
		public void setValue(int value){
			if((value & 0x8000) > 0) {
				this.setPopulated(true);
			} 
			else {				
				this.setPopulated(false);
			}
			this.setBussbarResistance(value & 0x7FFF);
		}
		
		@Override
		public String toString()
		{
			int value = bussbarResistance;
			
			//set the high bit
			if(populated)
			{
				// The flag is ORed over the resistance, so a populated slot with resistance 0x0123
				// prints "8123".
				value |= 0x8000;
			}
			
			// The 16-bit mask keeps the output at four digits even for a negative resistance.
			return String.format("%04X", value & 0xFFFF);
		}
	}
	
	//CUSTOM MESSAGES
	public class ProfileCustomMessage implements Serializable {
		/**
		 * Compared by verifyCanbus and clearCustomMessageById, and printed as eight hex digits by
		 * toString.
		 */
		private int id;
		private int frequency;
		private int length;
		
		/**
		 * Message-level flag word addressed by the CUSTOM_MESG_FLAG_* bit indices.
		 */
		private int flags;
		
		/**
		 * One byte per field: bits 6 and 7 hold the field length (0 to 3), and bits 0 to 5 hold
		 * the field flags. Example: 0x85 is length 2 with flag bits 0 and 2 set.
		 */
		private int[] flagMatrix = new int[8];
		
		/**
		 * Eight parameter slots per array, indexed like flagMatrix; their index accessors perform
		 * no range check.
		 */
		private int[] typeMatrix = new int[8];
		private int[] offMatrix = new int[8];
		private int[] maxMatrix = new int[8];
		private int[] minMatrix = new int[8];
		private int[] divMatrix = new int[8];
		private int[] multMatrix = new int[8];		
		
		/**
		 * getFieldLength and getFieldFlag split one byte into its two parts; recombining them as
		 * length << 6 | flags gives the byte back.
		 */
		public int getFieldLength(int x){
			return (flagMatrix[x] & 0xC0) >> 6;
		}
		
		public int getFieldFlag(int x){
			return (flagMatrix[x] & 0x3F);
		}
		
		/**
		 * The index getters read the arrays directly, so x must be 0 to 7 for the arrays built by
		 * the constructor.
		 */
		public int getType(int x)
		{
			return typeMatrix[x];
		}
		public int getOff(int x)
		{
			return offMatrix[x];
		}
		
		public int getMax(int x)
		{
			return maxMatrix[x];
		}
		
		public int getMin(int x)
		{
			return minMatrix[x];
		}		
		public int getDiv(int x)
		{
			return divMatrix[x];
		}
		public int getMult(int x)
		{
			return multMatrix[x];
		}
		
		/**
		 * The matrix getters return the live arrays, so writes by the caller change this message
		 * directly.
		 */
		public int[] getMaxMatrix() {
			return maxMatrix;
		}
		
		public int[] getTypeMatrix() {
			return typeMatrix;
		}
		
		public int[] getOffMatrix() {
			return offMatrix;
		}
		
		public int[] getMinMatrix() {
			return minMatrix;
		}
		
		public int[] getDivMatrix() {
			return divMatrix;
		}

		public int[] getMultMatrix() {
			return multMatrix;
		}
		
		public int[] getFlagMatrix() {
			return flagMatrix;
		}

		/**
		 * The index setters write straight into the live arrays without range checks.
		 */
		public void setType(int x, int value)
		{
			typeMatrix[x] = value;
		}
		
		public void setOff(int x, int value)
		{
			offMatrix[x] = value;
		}
		
		public void setMax(int x, int value)
		{
			maxMatrix[x] = value;
		}
		
		public void setMin(int x, int value)
		{
			minMatrix[x] = value;
		}		
		public void setDiv(int x, int value)
		{
			divMatrix[x] = value;
		}
		public void setMult(int x, int value)
		{
			multMatrix[x] = value;
		}
		
		/**
		 * The matrix setters keep the caller's array. toString reads eight entries from each
		 * array, so a shorter array makes it throw.
		 */
		public void setMaxMatrix(int[] maxMatrix) {
			this.maxMatrix = maxMatrix;
		}
		
		public void setTypeMatrix(int[] typeMatrix) {
			this.typeMatrix = typeMatrix;
		}
		
		public void setOffMatrix(int[] offMatrix) {
			this.offMatrix = offMatrix;
		}
		
		public void setMinMatrix(int[] minMatrix) {
			this.minMatrix = minMatrix;
		}
		
		public void setDivMatrix(int[] divMatrix) {
			this.divMatrix = divMatrix;
		}

		public void setMultMatrix(int[] multMatrix) {
			this.multMatrix = multMatrix;
		}
		
		public void setFlagMatrix(int[] flagMatrix) {
			this.flagMatrix = flagMatrix;
		}
		
		/**
		 * Keeps the existing length bits and replaces the flag bits with value; any bits 6 and 7
		 * in value are ORed in as well. Example: byte 0x80 followed by setFlag(x, 0x03) becomes
		 * 0x83.
		 */
		public void setFlag(int x, int value) {
			int temp = flagMatrix[x] & 0xC0;
			flagMatrix[x] = value;
			flagMatrix[x]|=temp;
		}
		
		/**
		 * A blank message has ID 0, which verifyCanbus passes and clearCustomMessageById(0)
		 * matches.
		 */
		public ProfileCustomMessage() {
			id = 0;
			flags = 0;
			frequency = 0;
			length = 0;
			for(int i=0;i<8;i++) {
				multMatrix[i] = 1;
				divMatrix[i] = 1;
				offMatrix[i] = 0;
				typeMatrix[i] = 0;
				maxMatrix[i] = 0;
				minMatrix[i] = 0;	
				flagMatrix[i] = 0;
			}
		}
					
	    /**
	     * Layout: ID as 8 hex digits, frequency 2, length 2 and flags 4, then eight 2-digit flag
	     * bytes, eight 2-digit types, and five groups of eight 4-digit values (offset, max, min,
	     * divider, multiplier), 208 characters in all. A fresh message ends with "0001" sixteen
	     * times.
	     */
	    @Override
	    public String toString()
	    {
	    	String returnString = "";
	    	returnString = String.format("%08X",(id&0xFFFFFFFF)) + String.format("%02X", frequency&0xFF) + String.format("%02X", length&0xFF) + String.format("%04X", flags&0xFFFF);

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%02X", flagMatrix[i]&0xFF);
	    	}
	    	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%02X", typeMatrix[i]&0xFF);
	    	}
	    	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", offMatrix[i]&0xFFFF);
	    	}
	   	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", maxMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", minMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", divMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", multMatrix[i]&0xFFFF);
	    	}
	    	
	    	return returnString;
	    }	
	    
	    /**
	     * Older layout: flags take two hex digits, and eight "0000" groups sit between the min and
	     * divider groups, giving 238 characters. Flag bits 8 and above are not written.
	     */
	    public String toStringOld()
	    {
	    	String returnString = "";
	    	returnString = String.format("%08X",(id&0xFFFFFFFF)) + String.format("%02X", frequency&0xFF) + String.format("%02X", length&0xFF) + String.format("%02X", flags&0xFF);

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%02X", flagMatrix[i]&0xFF);	
	    	}
	    	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%02X", typeMatrix[i]&0xFF);
	    	}
	    	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", offMatrix[i]&0xFFFF);
	    	}
	   	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", maxMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", minMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("0000");
	    	}
	    	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", divMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", multMatrix[i]&0xFFFF);
	    	}
	    	
	    	return returnString;
	    }		    
		
		/**
		 * Only sets the bit; use the two-argument overload to clear one.
		 */
		public void setMessageFlag(int flag) {
			flags |= (1 << flag);
		}
		
		public boolean getMessageFlag(int flag) {
			return ((flags & (1 << flag)) > 0);
		}
		
		public void setMessageFlag(int flag, boolean value) {
			if(value)
				flags |= (1 << flag);
			else
				flags &= ~(1 << flag);
		}		
		
		/**
		 * Tests one bit of the field's byte. With the CUSTOM_FIELD_FLAG_* indices 0 to 4 it never
		 * reaches the length bits.
		 */
		public boolean getFieldFlagSet(int x, int flag){
			return (flagMatrix[x] & (1<<flag)) > 0;		
		}
		
		/**
		 * Returns the whole word, including the upper bits that toStringOld leaves out.
		 */
		public int getMessageFlags() {
			return flags;			
		}
		
		public void setMessageFlags(int flags) {
			this.flags = flags;
		}
		
		/**
		 * Replaces the whole byte, length bits included.
		 */
		public void setFieldFlags(int x, int flags) {
			flagMatrix[x] = flags;
		}
		
		public void setFieldFlag(int x, int flag) {
			flagMatrix[x] |= (1 << flag);
		}
		
		public void setFieldFlag(int x, int flag, boolean value) {
			if(value){
				flagMatrix[x] |= (1 << flag);
			}else{
				flagMatrix[x] &= ~(1 << flag);
			}
		}
		
		/**
		 * Clears bits 6 and 7, ORs in the shifted length, and trims the result to one byte, so
		 * only lengths 0 to 3 survive intact. Example: length 5 shifts to 0x140 and trims to 0x40,
		 * which reads back as length 1.
		 */
		public void setFieldLength(int x, int length) {
			flagMatrix[x] &= 0x3F;
			flagMatrix[x] |= (length << 6);
			flagMatrix[x] &= 0xFF;
		}

		/**
		 * toString prints frequency and length as two hex digits each, so values above 255 lose
		 * their high bits there.
		 */
		public int getFrequency() {
			return frequency;
		}

		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}		
	}
	
	
	/**
	 * Eight byte-sized settings for one custom mode; ecuMode carries two 4-bit fields.
	 */
	public class ProfileCustomMode implements Serializable
	{
		private int reportSoc = 0;
		private int exitLowSoc = 0;
		private int enterLowSoc = 0;
		private int exitHighSoc = 0;
		private int enterHighSoc = 0;
		private int exitLowMode = 0;
		private int exitHighMode = 0;
		
		/**
		 * The low nibble is the ECU mode and the high nibble the exit mode. Example: 0x53 reads as
		 * mode 3 with exit mode 5.
		 */
		private int ecuMode = 0;
		
		public int getEcuMode() {
			return ecuMode & 0xF;
		}
		public void setEcuMode(int ecuMode) {
			// Keeps the exit-mode nibble and replaces the low nibble with the new value, which is
			// not masked. Example: with exit nibble 0, setEcuMode(0x12) reads back as mode 2 and
			// exit mode 1.
			this.ecuMode = (this.ecuMode & 0xF0) | ecuMode;
		}
		public int getEnterHighSoc() {
			return enterHighSoc;
		}
		public void setEnterHighSoc(int enterHighSoc) {
			this.enterHighSoc = enterHighSoc;
		}
		public int getEnterLowSoc() {
			return enterLowSoc;
		}
		public void setEnterLowSoc(int enterLowSoc) {
			this.enterLowSoc = enterLowSoc;
		}
		public int getExitHighMode() {
			return exitHighMode;
		}
		public void setExitHighMode(int exitHighMode) {
			this.exitHighMode = exitHighMode;
		}
		public int getExitHighSoc() {
			return exitHighSoc;
		}
		public void setExitHighSoc(int exitHighSoc) {
			this.exitHighSoc = exitHighSoc;
		}
		public int getExitLowMode() {
			return exitLowMode;
		}
		public void setExitLowMode(int exitLowMode) {
			this.exitLowMode = exitLowMode;
		}
		public int getExitLowSoc() {
			return exitLowSoc;
		}
		public void setExitLowSoc(int exitLowSoc) {
			this.exitLowSoc = exitLowSoc;
		}
		public int getReportSoc() {
			return reportSoc;
		}
		public void setReportSoc(int reportSoc) {
			this.reportSoc = reportSoc;
		}
		
		public void setEcuExitMode(int mode){
			// Masks the exit mode to four bits and keeps the low nibble, so setEcuExitMode(0x15)
			// stores exit mode 5.
			ecuMode = (ecuMode & 0xF) | ((mode & 0xF) << 4);
		}
		
		public int getEcuExitMode(){		
			return (ecuMode & 0xF0) >> 4;
		}
		
		/**
		 * Sixteen characters, two per field in declaration order with the packed ecuMode last.
		 * Values are masked to one byte, so 256 prints as 00.
		 */
		@Override
		public String toString()
		{
			String toReturn = "";
			
			toReturn += String.format("%02X",reportSoc & 0xFF);
			toReturn += String.format("%02X",exitLowSoc & 0xFF);
			toReturn += String.format("%02X",enterLowSoc & 0xFF);
			toReturn += String.format("%02X",exitHighSoc & 0xFF);
			toReturn += String.format("%02X",enterHighSoc & 0xFF);
			toReturn += String.format("%02X",exitLowMode & 0xFF);
			toReturn += String.format("%02X",exitHighMode & 0xFF);
			toReturn += String.format("%02X",ecuMode & 0xFF);
			
			return toReturn;
		}
	}
	
	/**
	 * Chooses the table by the application's current mode on each call, so a row index taken in
	 * one mode means nothing after the mode changes. getSelectedCurrentSensor,
	 * setSelectedCurrentSensor and updateIntresPercentages all go through here.
	 */
	public static int[][] getCurrentSensorTable() {
		int bmsUtilityType = DaldeRen.getApplication().getBmsUtilityType();
		if (bmsUtilityType == DaldeRen.BMS_UTILITY_JR) {
			return jrCurrentSensorTable;
		}
		else {
			return standardCurrentSensorTable;
		}
	}
	
	/**
	 * Makes the same choice as getCurrentSensorTable, returning 16 or 37 names to match the table
	 * in use.
	 */
	public static String[] getCurrentSensorNames() {
		int bmsUtilityType = DaldeRen.getApplication().getBmsUtilityType();
		if (bmsUtilityType == DaldeRen.BMS_UTILITY_JR) {
			return jrCurrentSensorNames;
		}
		else {
			return standardCurrentSensorNames;
		}
	}
	
	/**
	 * Passing the utility type in lets verifyPopulation check the layout without asking the
	 * application. The checks run in this order and stop at the first failure.
	 */
	public int verifyProfile(int bmsUtilityType){
		// Five cells is the smallest count that passes. Four or fewer fail before the population
		// table is inspected.
		if(this.getTotalCells() <= 4) {
			return PROFILE_VERIFY_CELLCOUNT;
		}		
		if(!this.verifyPopulation(bmsUtilityType))
		{
			return PROFILE_VERIFY_POPULATION;
		}
    	if(!this.verifySOCDriftsDup())
    	{
    		return PROFILE_VERIFY_SOCDRIFT_DUPLICATE;
    	}
    	if(!this.verifySOCDriftsOrder())
    	{
    		return PROFILE_VERIFY_SOCDRIFT_ORDER;
    	}
    	if(!this.verifyCellBcast())
    	{
    		return PROFILE_VERIFY_CELLBCAST;
    	}  
    	if(!this.verifyCanbus())
    	{
    		return PROFILE_VERIFY_CANBUS;
    	}
		
		return PROFILE_VERIFY_OK; // profile OK
	}
	
	/**
	 * Builds an HTML-style fragment with <BR> breaks. Cell voltages are divided by 10000.0, so
	 * 36500 prints as 3.65, and the charge limit is shown with a leading minus sign.
	 */
	public String getProfileSummary()
	{
        String confirmData = "";
        
        confirmData +=  "Cells Loaded In Series: " + this.getTotalCells() + "<BR>";
        confirmData +=  "Max Cell Voltage: " + (this.getMaximumCellVoltage() / 10000.0) + " (" + (this.getMaxChargeCellVoltage() / 10000.0) + " Charging)<BR>";
        confirmData +=  "Min Cell Voltage: " + (this.getMinimumCellVoltage() / 10000.0) + "<BR>";
        confirmData +=  "Max Discharge Limit: " + (this.getMaximumDCL()) + "A<BR>";
        confirmData +=  "Max Charge Limit: -" + (this.getMaximumCCL()) + "A<BR>";
        
        confirmData +=  "Relays Enabled:";
        // Relay names follow these tests in the order charge, discharge, safety, not bit order.
        // relaysPopulated 0x5 gives " Discharge Enable  Charger Safety ", with a doubled space
        // between names.
        if((this.getRelaysPopulated() & 0x2) > 0) {
        	confirmData += " Charge Enable ";
        }
        if((this.getRelaysPopulated() & 0x4) > 0) {
        	confirmData += " Discharge Enable ";
        }
        if((this.getRelaysPopulated() & 0x1) > 0) {
        	confirmData += " Charger Safety ";
        }
        confirmData += "<BR>";
        
        return confirmData;	
	}

	/**
	 * Packs a drift point's SOC into bits 0 to 11 of socPercent and four flags into bits 12 to 15:
	 * up-minimum at 12, down-maximum at 13, up-prohibit at 14 and down-prohibit at 15.
	 */
	public class ProfileSOCDrift implements Cloneable, Serializable {
		
		private int socPercent = 0;
		private int voltage = 0;
		
		@Override
		public ProfileSOCDrift clone() {
			// Copies the raw packed word, flags included.
			return new ProfileSOCDrift(socPercent,voltage);
		}
		
		public ProfileSOCDrift() {
			
		}
		
		public ProfileSOCDrift(int socPercent,int voltage) {
			
			setSocPercent(socPercent);
			setVoltage(voltage);
			
		}
		
		/**
		 * A cleared point (0, 0) is skipped by verifySOCDriftsDup.
		 */
		public void clearPoint() {
			
			socPercent = 0;
			voltage = 0;
			
		}
		
		/**
		 * Stores the raw word, so any flag bits passed in here replace whatever the flag setters
		 * had set.
		 */
		public void setSocPercent(int socPercent) {
			this.socPercent = socPercent;
		}
		
		public void setVoltage(int voltage) {
			this.voltage = voltage;
		}	
		
		// Clearing a flag also drops everything above the low 16 bits
		public void setDriftDownMaximum(boolean value) {
			if(value) {
				// Example: 50 % becomes 0x2032.
				socPercent |= (1 << 13);
			} else {
				socPercent &= 0xDFFF;
			}
		}
		
		public void setDriftUpMinimum(boolean value) {
			if(value) {
				socPercent |= (1 << 12);
			} else {
				socPercent &= 0xEFFF;
			}
		}
		
		public void setDriftDownProhibit(boolean value) {
			if(value) {
				socPercent |= (1 << 15);
			} else {
				socPercent &= 0x7FFF;
			}
		}
		
		public void setDriftUpProhibit(boolean value) {
			if(value) {
				socPercent |= (1 << 14);
			} else {
				socPercent &= 0xBFFF;
			}
		}
		
		/**
		 * The flag getters test bits 12 to 15, which stay positive within an int, so the > 0 test
		 * holds for each of them.
		 */
		public boolean isDriftDownMaximum() {
			
			if((socPercent & (1 << 13)) > 0) {
				return true;
			}
			
			return false;
		}
		
		public boolean isDriftUpMinimum() {
			
			if((socPercent & (1 << 12)) > 0) {
				return true;
			}
			
			return false;
		}
		
		public boolean isDriftDownProhibit() {
			
			if((socPercent & (1 << 15)) > 0) {
				return true;
			}
			
			return false;
		}
		
		public boolean isDriftUpProhibit() {
			
			if((socPercent & (1 << 14)) > 0) {
				return true;
			}
			
			return false;
		}		
		
		/**
		 * Strips the four flag bits, so 0x8032 reads back as 50.
		 */
		public int getSocPercentActual() {
			return socPercent & 0XFFF;
		}
		
		public int getSocPercent() {
			return socPercent;
		}
		
		public int getVoltage() {
			return voltage;
		}
		
		/**
		 * Eight hex characters: the 16-bit SOC word, then the 16-bit voltage. 50 % with
		 * down-prohibit and voltage 36000 (0x8CA0) prints "80328CA0".
		 */
		@Override
		public String toString() {
			
			return String.format("%04X%04X"
					,socPercent & 0xFFFF
					,voltage & 0xFFFF
					);
			
		}
		
	}
	
	/**
	 * A loaded-chip bitmask and a populated-thermistor bitmask for one remote module. The
	 * enclosing class reads entries 0 and 1 through its loaded-board and remote-thermistor
	 * accessors.
	 */
	public class ProfileRemoteModuleData implements Cloneable, Serializable {
		
		
		private int loadedChips = 0;
		private int populatedThermistors = 0;
		
		/**
		 * The copy belongs to the same enclosing profile and carries both masks unchanged.
		 */
		@Override
		public ProfileRemoteModuleData clone() {
			return new ProfileRemoteModuleData(loadedChips,populatedThermistors);
		}
		
		public ProfileRemoteModuleData() {
			
		}
		
		public ProfileRemoteModuleData(int loadedChips, int populatedThermistors ) {
			
			setLoadedChips(loadedChips);
			setPopulatedThermistors(populatedThermistors);
			
		}
		
		public void setLoadedChips(int loadedChips) {
			this.loadedChips = loadedChips;
		}
		
		public void setPopulatedThermistors(int populatedThermistors) {
			this.populatedThermistors = populatedThermistors;
		}
		
		/**
		 * Sets or clears bit thermNum and stores the result through setPopulatedThermistors. Java
		 * shifts use only the low five bits of thermNum, so thermNum 32 addresses bit 0.
		 */
		public void setPopulatedThermistor(int thermNum,boolean value ) {
			
			int thermWork = populatedThermistors;
			
			if(value) {
				thermWork |= (1 << thermNum);
			} else {
				thermWork &= ~(1 << thermNum);
			}
			
			setPopulatedThermistors(thermWork);
		}
		
		public boolean getPopulatedThermistor(int thermNum) {
			
			if((populatedThermistors & (1 << thermNum)) > 0) {
				return true;
			} 
			
			return false;
		}
		
		public int getLoadedChips() {
			return loadedChips;
		}
		
		public int getPopulatedThermistors() {
			return populatedThermistors;
		}
		
		/**
		 * Eight hex characters: the chips mask, then the thermistors mask, each masked to 16 bits.
		 */
		@Override
		public String toString() {
			return String.format("%04X%04X"
					,loadedChips & 0xFFFF
					,populatedThermistors & 0xFFFF
					);
		}
		
	}
	public String getProfileStr() {
		return profileStr;
	}

	public void setProfileStr(String profileStr) {
		this.profileStr = profileStr;
	}

	public int getObd2EcuId() {
		return obd2EcuId;
	}

	/**
	 * This is the setter pattern used throughout: read the old value through the getter, assign,
	 * then fire with the property name. obd2EcuId also feeds verifyCanbus, which forbids the
	 * message ID obd2EcuId + 8.
	 */
	public void setObd2EcuId(int obd2EcuId) {
		int oldvalue = getObd2EcuId();
		this.obd2EcuId = obd2EcuId;
		propertySupport.firePropertyChange("obd2EcuId", oldvalue, obd2EcuId);
	}

	public int getCanbus2Frequency() {
		return canbus2Frequency;
	}

	/**
	 * Read by verifyCellBcast when battcellBcastInterface has bit 0x2 set.
	 */
	public void setCanbus2Frequency(int canbus2Frequency) {
		int oldvalue = getCanbus2Frequency();
		this.canbus2Frequency = canbus2Frequency;
		propertySupport.firePropertyChange("canbus2Frequency", oldvalue, canbus2Frequency);
	}

	public int getTotalCells() {
		return totalCells;
	}

	/**
	 * Written by updateTotalCellCount and compared by verifyPopulation and verifyProfile. Setting
	 * it by hand without matching the population table makes verifyPopulation fail.
	 */
	public void setTotalCells(int totalCells) {
		int oldvalue = getTotalCells();
		this.totalCells = totalCells;
		propertySupport.firePropertyChange("totalCells", oldvalue, totalCells);
	}

	public int getTotalAmphours() {
		return totalAmphours;
	}

	public void setTotalAmphours(int totalAmphours) {
		int oldvalue = getTotalAmphours();
		this.totalAmphours = totalAmphours;
		propertySupport.firePropertyChange("totalAmphours", oldvalue, totalAmphours);
	}

	public int getDefaultMode() {
		return defaultMode;
	}

	public void setDefaultMode(int defaultMode) {
		int oldvalue = getDefaultMode();
		this.defaultMode = defaultMode;
		propertySupport.firePropertyChange("defaultMode", oldvalue, defaultMode);
	}

	/**
	 * Derives both evaluation percentages from the matched sensor row and the larger of the two
	 * limits. It clamps each to 1..100 and stores them through their firing setters, overwriting
	 * any value set directly.
	 */
	public void updateIntresPercentages() {
		
		int evalBase = 0;
		int evalComp = 0;
		
		// No matching row (-1), or both limits zero, gives 1 and 1. The zero test also keeps the
		// division below from dividing by zero in that case.
		if(getSelectedCurrentSensor() < 0 || (maximumCCL == 0 && maximumDCL == 0)) {
			
			evalBase = 1;
			evalComp = 1;
			
		} else {
		
			// CCL is used only when strictly greater, so a tie divides by DCL. Example: standard
			// row 1 has 40 in column 6 and 20 in column 8; with DCL 200 and CCL 100, the base is
			// 4000 / 200 = 20 and the compensation 2000 / 200 = 10.
			if(maximumCCL > maximumDCL) {
				evalBase = (getCurrentSensorTable()[getSelectedCurrentSensor()][6] * 100) / maximumCCL;
				evalComp = (getCurrentSensorTable()[getSelectedCurrentSensor()][8] * 100) / maximumCCL;
			} else {
				evalBase = (getCurrentSensorTable()[getSelectedCurrentSensor()][6] * 100) / maximumDCL;
				evalComp = (getCurrentSensorTable()[getSelectedCurrentSensor()][8] * 100) / maximumDCL;
			}
		
		}
		
		// A large sensor against a small limit goes above 100 and is capped. The zeros of row 0,
		// or a limit larger than 100 times the column value, truncate to 0 and are raised to 1.
		if(evalBase > 100) {
			evalBase = 100;
		}
		
		if(evalComp > 100) {
			evalComp = 100;
		}
		
		if(evalBase < 1) {
			evalBase = 1;
		}
		
		if(evalComp < 1) {
			evalComp = 1;
		}
		
		
		setIntresEvalBasePercent(evalBase);
		setIntresEvalCompPercent(evalComp);
		
	}
	
	/**
	 * Rebuilds a 128-entry table from thermistorBvalue and returns the 16-bit sum of entries 1 to
	 * 126.
	 */
	public int computeThermistorBvalueChecksum() {
		
		int checksum = 0;
		
		int i = 0;
		int t = 0;
		float value = 0.0f;
		float beta = 0;
		int adc_work = 0;
		float temp2 = 0.0f;
		int[] thermistor_adc_table = new int[128];
		
		beta = getThermistorBvalue();
		
		// i runs from 1 to 126 with t = i - 1, so the table covers -40 °C to 85 °C in 1-degree
		// steps.
		for (i=1,t=0; i<127; i++,t++){
			temp2 = (float) ((t - 40.0f) + 273.15);
			// Beta model around 10000 ohms: resistance rises as temperature falls, and it equals
			// 10000 at the reference point whatever the beta.
			value = (float) (10000.0 / (Math.exp( (beta * (0.00335401 -  (1.0 / temp2))) ))); // approx. 1 / 298.15 K
			// The four integer steps compute about 4095 × R / (R + 10000), truncating at each
			// step. Example at R = 10000: 1000, then 1000000 / 1000 = 1000, plus 1000 gives 2000,
			// and 4095000 / 2000 = 2047. If R falls below 10, the first quotient is 0 and the next
			// division throws ArithmeticException.
			adc_work = (int) (value / 10.0);
			adc_work = 1000000 / adc_work;
			adc_work += 1000;
			adc_work = 4095000 / adc_work;
			thermistor_adc_table[i] = adc_work;
			// Entries 0 and 127 are filled one step beyond their neighbours, but the sum below
			// does not include them.
			if(i == 1) thermistor_adc_table[0] = thermistor_adc_table[1]+1;
			else if(i == 126) thermistor_adc_table[127] = thermistor_adc_table[126]-1;
		}
		
		for(i=1;i<127;i++) {
			checksum += thermistor_adc_table[i];
		}
		
		// Example: with beta 0, every entry is 2047 and the sum is 126 × 2047 = 257922; masking to
		// 16 bits leaves 61314 (0xEF82).
		checksum &= 0xFFFF;
		
		return checksum;
		
	}

	public int getMaximumOperatingTemp() {
		return maximumOperatingTemp;
	}

	public void setMaximumOperatingTemp(int maximumOperatingTemp) {
		int oldvalue = getMaximumOperatingTemp();
		this.maximumOperatingTemp = maximumOperatingTemp;
		propertySupport.firePropertyChange("maximumOperatingTemp", oldvalue, maximumOperatingTemp);
	}

	public int getMinimumOperatingDCLTemp() {
		return minimumOperatingDCLTemp;
	}

	public void setMinimumOperatingDCLTemp(int minimumOperatingDCLTemp) {
		int oldvalue = getMinimumOperatingDCLTemp();
		this.minimumOperatingDCLTemp = minimumOperatingDCLTemp;
		propertySupport.firePropertyChange("minimumOperatingDCLTemp", oldvalue, minimumOperatingDCLTemp);
	}

	public int getMinimumOperatingCCLTemp() {
		return minimumOperatingCCLTemp;
	}

	public void setMinimumOperatingCCLTemp(int minimumOperatingCCLTemp) {
		int oldvalue = getMinimumOperatingCCLTemp();
		this.minimumOperatingCCLTemp = minimumOperatingCCLTemp;
		propertySupport.firePropertyChange("minimumOperatingCCLTemp", oldvalue, minimumOperatingCCLTemp);
	}

	public int getMaximumCCL() {
		return maximumCCL;
	}

	/**
	 * After its event, a new maximum rewrites both evaluation percentages. setPeakCclPercent also
	 * reads this value, so the maximum has to be set before the percentage.
	 */
	public void setMaximumCCL(int maximumCCL) {
		int oldvalue = getMaximumCCL();
		this.maximumCCL = maximumCCL;
		propertySupport.firePropertyChange("maximumCCL", oldvalue, maximumCCL);
		updateIntresPercentages();
	}

	public int getMaximumDacCCL() {
		return maximumDacCCL;
	}

	/**
	 * Unlike setMaximumCCL, this leaves the evaluation percentages untouched.
	 */
	public void setMaximumDacCCL(int maximumDacCCL) {
		int oldvalue = getMaximumDacCCL();
		this.maximumDacCCL = maximumDacCCL;
		propertySupport.firePropertyChange("maximumDacCCL", oldvalue, maximumDacCCL);
	}
	
	public int getPulseRestDCL() {
		return pulseRestDCL;
	}

	public void setPulseRestDCL(int pulseRestDCL) {
		int oldvalue = getPulseRestDCL();
		this.pulseRestDCL = pulseRestDCL;
		propertySupport.firePropertyChange("pulseRestDCL", oldvalue, pulseRestDCL);
	}

	public int getPulseDCL() {
		return pulseDCL;
	}

	public void setPulseDCL(int pulseDCL) {
		int oldvalue = getPulseDCL();
		this.pulseDCL = pulseDCL;
		propertySupport.firePropertyChange("pulseDCL", oldvalue, pulseDCL);
	}

	public int getPulseDCLTimer() {
		return pulseDCLTimer;
	}

	public void setPulseDCLTimer(int pulseDCLTimer) {
		int oldvalue = getPulseDCLTimer();
		this.pulseDCLTimer = pulseDCLTimer;
		propertySupport.firePropertyChange("pulseDCLTimer", oldvalue, pulseDCLTimer);
	}

	public int getPulseDCLIncrement() {
		return pulseDCLIncrement;
	}

	public void setPulseDCLIncrement(int pulseDCLIncrement) {
		int oldvalue = getPulseDCLIncrement();
		this.pulseDCLIncrement = pulseDCLIncrement;
		propertySupport.firePropertyChange("pulseDCLIncrement", oldvalue, pulseDCLIncrement);
	}
	
	public int getPulseRestCCL() {
		return pulseRestCCL;
	}

	public void setPulseRestCCL(int pulseRestCCL) {
		int oldvalue = getPulseRestCCL();
		this.pulseRestCCL = pulseRestCCL;
		propertySupport.firePropertyChange("pulseRestCCL", oldvalue, pulseRestCCL);
	}

	public int getPulseCCL() {
		return pulseCCL;
	}

	public void setPulseCCL(int pulseCCL) {
		int oldvalue = getPulseCCL();
		this.pulseCCL = pulseCCL;
		propertySupport.firePropertyChange("pulseCCL", oldvalue, pulseCCL);
	}

	public int getPulseCCLTimer() {
		return pulseCCLTimer;
	}

	public void setPulseCCLTimer(int pulseCCLTimer) {
		int oldvalue = getPulseCCLTimer();
		this.pulseCCLTimer = pulseCCLTimer;
		propertySupport.firePropertyChange("pulseCCLTimer", oldvalue, pulseCCLTimer);
	}

	public int getPulseCCLIncrement() {
		return pulseCCLIncrement;
	}

	public void setPulseCCLIncrement(int pulseCCLIncrement) {
		int oldvalue = getPulseCCLIncrement();
		this.pulseCCLIncrement = pulseCCLIncrement;
		propertySupport.firePropertyChange("pulseCCLIncrement", oldvalue, pulseCCLIncrement);
	}
	
	public int getMaximumDCL() {
		return maximumDCL;
	}

	/**
	 * After its event, a new maximum rewrites both evaluation percentages. setPeakDclPercent reads
	 * this value, so set it first.
	 */
	public void setMaximumDCL(int maximumDCL) {
		int oldvalue = getMaximumDCL();
		this.maximumDCL = maximumDCL;
		propertySupport.firePropertyChange("maximumDCL", oldvalue, maximumDCL);
		updateIntresPercentages();
	}

	public int getMaximumDacDCL() {
		return maximumDacDCL;
	}

	/**
	 * Unlike setMaximumDCL, this leaves the evaluation percentages untouched.
	 */
	public void setMaximumDacDCL(int maximumDacDCL) {
		int oldvalue = getMaximumDacDCL();
		this.maximumDacDCL = maximumDacDCL;
		propertySupport.firePropertyChange("maximumDacDCL", oldvalue, maximumDacDCL);
	}

	public int getMinimumTempDCL() {
		return minimumTempDCL;
	}

	public void setMinimumTempDCL(int minimumTempDCL) {
		int oldvalue = getMinimumTempDCL();
		this.minimumTempDCL = minimumTempDCL;
		propertySupport.firePropertyChange("minimumTempDCL", oldvalue, minimumTempDCL);
	}

	public int getRelaysPopulated() {
		return relaysPopulated;
	}

	public void setRelaysPopulated(int relaysPopulated) {
		int oldvalue = getRelaysPopulated();
		this.relaysPopulated = relaysPopulated;
		propertySupport.firePropertyChange("relaysPopulated", oldvalue, relaysPopulated);
	}
	
	/**
	 * Rewrites the whole mask through setRelaysPopulated, so one event carries the full old and
	 * new masks rather than the single bit.
	 */
	public void setRelayFlag(int flag,boolean value) {
		
		int newvalue = getRelaysPopulated();
		
		if(value) {
			newvalue |= (1 << flag);
		} else {
			newvalue &= ~(1 << flag);
		}
		
		setRelaysPopulated(newvalue);
		
	}
	
	public boolean getRelayFlag(int flag) {
		
		int currentvalue = getRelaysPopulated();
		
		if((currentvalue & (1 << flag)) > 0) {
			return true;
		}
		
		return false;
		
	}

	public int getMinimumTempCCL() {
		return minimumTempCCL;
	}

	public void setMinimumTempCCL(int minimumTempCCL) {
		int oldvalue = getMinimumTempCCL();
		this.minimumTempCCL = minimumTempCCL;
		propertySupport.firePropertyChange("minimumTempCCL", oldvalue, minimumTempCCL);
	}

	public int getDischargeRelayRestore() {
		return dischargeRelayRestore;
	}

	public void setDischargeRelayRestore(int dischargeRelayRestore) {
		int oldvalue = getDischargeRelayRestore();
		this.dischargeRelayRestore = dischargeRelayRestore;
		propertySupport.firePropertyChange("dischargeRelayRestore", oldvalue, dischargeRelayRestore);
	}

	public int getChargeRelayRestore() {
		return chargeRelayRestore;
	}

	public void setChargeRelayRestore(int chargeRelayRestore) {
		int oldvalue = getChargeRelayRestore();
		this.chargeRelayRestore = chargeRelayRestore;
		propertySupport.firePropertyChange("chargeRelayRestore", oldvalue, chargeRelayRestore);
	}

	public int getDischargeRelayRestoreSoc() {
		return dischargeRelayRestoreSoc;
	}

	public void setDischargeRelayRestoreSoc(int dischargeRelayRestoreSoc) {
		int oldvalue = getDischargeRelayRestoreSoc();
		this.dischargeRelayRestoreSoc = dischargeRelayRestoreSoc;
		propertySupport.firePropertyChange("dischargeRelayRestoreSoc", oldvalue, dischargeRelayRestoreSoc);
	}

	public int getChargeRelayRestoreSoc() {
		return chargeRelayRestoreSoc;
	}

	public void setChargeRelayRestoreSoc(int chargeRelayRestoreSoc) {
		int oldvalue = getChargeRelayRestoreSoc();
		this.chargeRelayRestoreSoc = chargeRelayRestoreSoc;
		propertySupport.firePropertyChange("chargeRelayRestoreSoc", oldvalue, chargeRelayRestoreSoc);
	}

	public int getMaxChargeTime() {
		return maxChargeTime;
	}

	public void setMaxChargeTime(int maxChargeTime) {
		int oldvalue = getMaxChargeTime();
		this.maxChargeTime = maxChargeTime;
		propertySupport.firePropertyChange("maxChargeTime", oldvalue, maxChargeTime);
	}

	public int getMaxChargeAmperage() {
		return maxChargeAmperage;
	}

	public void setMaxChargeAmperage(int maxChargeAmperage) {
		int oldvalue = getMaxChargeAmperage();
		this.maxChargeAmperage = maxChargeAmperage;
		propertySupport.firePropertyChange("maxChargeAmperage", oldvalue, maxChargeAmperage);
	}

	public int getMaxChargeCellVoltage() {
		return maxChargeCellVoltage;
	}

	public void setMaxChargeCellVoltage(int maxChargeCellVoltage) {
		int oldvalue = getMaxChargeCellVoltage();
		this.maxChargeCellVoltage = maxChargeCellVoltage;
		propertySupport.firePropertyChange("maxChargeCellVoltage", oldvalue, maxChargeCellVoltage);
	}

	public int getMaxChargePackVoltage() {
		return maxChargePackVoltage;
	}

	public void setMaxChargePackVoltage(int maxChargePackVoltage) {
		int oldvalue = getMaxChargePackVoltage();
		this.maxChargePackVoltage = maxChargePackVoltage;
		propertySupport.firePropertyChange("maxChargePackVoltage", oldvalue, maxChargePackVoltage);
	}

	public int getBattcellBcastFreq() {
		return battcellBcastFreq;
	}

	/**
	 * verifyCellBcast does not read this frequency, only the broadcast ID and interface bits.
	 */
	public void setBattcellBcastFreq(int battcellBcastFreq) {
		int oldvalue = getBattcellBcastFreq();
		this.battcellBcastFreq = battcellBcastFreq;
		propertySupport.firePropertyChange("battcellBcastFreq", oldvalue, battcellBcastFreq);
	}

	public int getBattcellBcastId() {
		return battcellBcastId;
	}

	public int getThermistorBcastId() {
		return thermistorBcastId;
	}

	public int getThermistorBcastInterface() {
		return thermistorBcastInterface;
	}

	public void setThermistorBcastInterface(int thermistorBcastInterface) {
		int oldvalue = getThermistorBcastInterface();
		this.thermistorBcastInterface = thermistorBcastInterface;
		propertySupport.firePropertyChange("thermistorBcastInterface", oldvalue, thermistorBcastInterface);
	}

	public void setThermistorBcastId(int thermistorBcastId) {
		int oldvalue = getThermistorBcastId();
		this.thermistorBcastId = thermistorBcastId;
		propertySupport.firePropertyChange("thermistorBcastId", oldvalue, thermistorBcastId);
	}

	public int getUnitType() {
		return unitType;
	}

	public void setUnitType(int unitType) {
		int oldvalue = getUnitType();
		this.unitType = unitType;
		propertySupport.firePropertyChange("unitType", oldvalue, unitType);
	}

	public int getBattcellBcastInterface() {
		return battcellBcastInterface;
	}

    /**
     * verifyCellBcast reads bits 0x1 and 0x2 of this value to decide which bus frequency must be
     * set.
     */
    public void setBattcellBcastInterface(int battcellBcastInterface) {
        int oldvalue = getBattcellBcastInterface();
        this.battcellBcastInterface = battcellBcastInterface;
        propertySupport.firePropertyChange("battcellBcastInterface", oldvalue, battcellBcastInterface);
    }

    /**
     * Only the low 11 bits decide whether verifyCellBcast applies its frequency checks.
     */
    public void setBattcellBcastId(int battcellBcastId) {
        int oldvalue = getBattcellBcastId();
        this.battcellBcastId = battcellBcastId;
        propertySupport.firePropertyChange("battcellBcastId", oldvalue, battcellBcastId);
    }

    public long getProfilePassword() {
        return this.profilePassword;
    }

    /**
     * Boxes both longs, so PropertyChangeSupport compares them with equals and stays silent when
     * the password is unchanged.
     */
    public void setProfilePassword(long profilePassword) {
        long oldvalue = getProfilePassword();
        this.profilePassword = profilePassword;
        propertySupport.firePropertyChange("profilePassword", oldvalue, profilePassword);
    }

    public int getMpi1Type() {
        return this.mpi1Type;
    }

    public void setMpi1Type(int mpi1Type) {
        int oldvalue = getMpi1Type();
        this.mpi1Type = mpi1Type;
        propertySupport.firePropertyChange("mpi1Type", oldvalue, mpi1Type);
    }

    public int getMpoExtra() {
        return this.mpoExtra;
    }

    /**
     * Alias that stores through setMpoExtra, so listeners see an mpoExtra event rather than one
     * named after this method.
     */
    public void setGpoExtra(int mpoExtra) {
        setMpoExtra(mpoExtra);
    }

    public void setMpoExtra(int mpoExtra) {
        int oldvalue = getMpoExtra();
        this.mpoExtra = mpoExtra;
        propertySupport.firePropertyChange("mpoExtra", oldvalue, mpoExtra);
    }

    public int getMpiParameter() {
        return this.mpiParameter;
    }

    public void setMpiParameter(int mpiParameter) {
        int oldvalue = getMpiParameter();
        this.mpiParameter = mpiParameter;
        propertySupport.firePropertyChange("mpiParameter", oldvalue, mpiParameter);
    }

    public int getMpoFunction() {
        return this.mpoFunction;
    }

    /**
     * Reads bit mpoFlag of mpoFunction. setMpoFlag rewrites the whole word through setMpoFunction,
     * so the event carries the full old and new words.
     */
    public boolean getMpoFlag(int mpoFlag) {
        if ((getMpoFunction() & (1 << mpoFlag)) > 0) {
            return true;
        }
        return false;
    }

    /**
     * The complement of the single bit clears only that bit and leaves the others as they were.
     */
    public void setMpoFlag(int mpoFlag, boolean value) {
        int newvalue = getMpoFunction();
        if (value) {
            newvalue |= (1 << mpoFlag);
        } else {
            newvalue &= ~(1 << mpoFlag);
        }
        setMpoFunction(newvalue);
    }

    /**
     * The same bit scheme applied to mpo2Type. The MPO3, MPO4 and MPE variants below repeat it on
     * their own type fields.
     */
    public boolean getMpo2Flag(int mpoFlag) {
        if ((getMpo2Type() & (1 << mpoFlag)) > 0) {
            return true;
        }
        return false;
    }

    public void setMpo2Flag(int mpoFlag, boolean value) {
        int newvalue = getMpo2Type();
        if (value) {
            newvalue |= (1 << mpoFlag);
        } else {
            newvalue &= ~(1 << mpoFlag);
        }
        setMpo2Type(newvalue);
    }

    public boolean getMpo3Flag(int mpoFlag) {
        if ((getMpo3Type() & (1 << mpoFlag)) > 0) {
            return true;
        }
        return false;
    }

    public void setMpo3Flag(int mpoFlag, boolean value) {
        int newvalue = getMpo3Type();
        if (value) {
            newvalue |= (1 << mpoFlag);
        } else {
            newvalue &= ~(1 << mpoFlag);
        }
        setMpo3Type(newvalue);
    }

    public boolean getMpo4Flag(int mpoFlag) {
        if ((getMpo4Type() & (1 << mpoFlag)) > 0) {
            return true;
        }
        return false;
    }

    public void setMpo4Flag(int mpoFlag, boolean value) {
        int newvalue = getMpo4Type();
        if (value) {
            newvalue |= (1 << mpoFlag);
        } else {
            newvalue &= ~(1 << mpoFlag);
        }
        setMpo4Type(newvalue);
    }

    public boolean getMpeFlag(int mpoFlag) {
        if ((getMpeType() & (1 << mpoFlag)) > 0) {
            return true;
        }
        return false;
    }

    public void setMpeFlag(int mpoFlag, boolean value) {
        int newvalue = getMpeType();
        if (value) {
            newvalue |= (1 << mpoFlag);
        } else {
            newvalue &= ~(1 << mpoFlag);
        }
        setMpeType(newvalue);
    }

    /**
     * Alias for setMpoFunction; the event uses the mpoFunction name.
     */
    public void setGpoFunction(int mpoFunction) {
        setMpoFunction(mpoFunction);
    }

    public void setMpoFunction(int mpoFunction) {
        int oldvalue = getMpoFunction();
        this.mpoFunction = mpoFunction;
        propertySupport.firePropertyChange("mpoFunction", oldvalue, mpoFunction);
    }

    public int getMinimumSafetyVoltage() {
        return this.minimumSafetyVoltage;
    }

    public void setMinimumSafetyVoltage(int minimumSafetyVoltage) {
        int oldvalue = getMinimumSafetyVoltage();
        this.minimumSafetyVoltage = minimumSafetyVoltage;
        propertySupport.firePropertyChange("minimumSafetyVoltage", oldvalue, minimumSafetyVoltage);
    }

    public int getMinimumParallelModules() {
        return this.minimumParallelModules;
    }

    public void setMinimumParallelModules(int minimumParallelModules) {
        int oldvalue = getMinimumParallelModules();
        this.minimumParallelModules = minimumParallelModules;
        propertySupport.firePropertyChange("minimumParallelModules", oldvalue, minimumParallelModules);
    }

    public int getParallelStringMaxDeltaVoltage() {
        return this.parallelStringMaxDeltaVoltage;
    }

    public void setParallelStringMaxDeltaVoltage(int parallelStringMaxDeltaVoltage) {
        int oldvalue = getParallelStringMaxDeltaVoltage();
        this.parallelStringMaxDeltaVoltage = parallelStringMaxDeltaVoltage;
        propertySupport.firePropertyChange("parallelStringMaxDeltaVoltage", oldvalue, parallelStringMaxDeltaVoltage);
    }

    public int getParallelStringSettings() {
        return this.parallelStringSettings;
    }

    /**
     * Rewrites the whole settings word through setParallelStringSettings. Flag indices come from
     * PARALLEL_SET1_*.
     */
    public void setParallelStringSetting(int flag, boolean value) {
        int newvalue = getParallelStringSettings();
        if (value) {
            newvalue |= (1 << flag);
        } else {
            newvalue &= ~(1 << flag);
        }
        setParallelStringSettings(newvalue);
    }

    public boolean getParallelStringSetting(int flag) {
        int currentvalue = getParallelStringSettings();
        if ((currentvalue & (1 << flag)) > 0) {
            return true;
        }
        return false;
    }

    public void setParallelStringSettings(int parallelStringSettings) {
        int oldvalue = getParallelStringSettings();
        this.parallelStringSettings = parallelStringSettings;
        propertySupport.firePropertyChange("parallelStringSettings", oldvalue, parallelStringSettings);
    }

    public int getParallelStrings() {
        return this.parallelStrings;
    }

    public void setParallelStrings(int parallelStrings) {
        int oldvalue = getParallelStrings();
        this.parallelStrings = parallelStrings;
        propertySupport.firePropertyChange("parallelStrings", oldvalue, parallelStrings);
    }

    public int getDisplayBcastId() {
        return this.displayBcastId;
    }

    public int getDisplayBcastInterface() {
        return this.displayBcastInterface;
    }

    public int getEcmSimulationInterface() {
        return this.ecmSimulationInterface;
    }

    public void setEcmSimulationInterface(int ecmSimulationInterface) {
        int oldvalue = getEcmSimulationInterface();
        this.ecmSimulationInterface = ecmSimulationInterface;
        propertySupport.firePropertyChange("ecmSimulationInterface", oldvalue, ecmSimulationInterface);
    }

    /**
     * Alias; the event is named displayBcastInterface.
     */
    public void setAnalogBcastInterface(int displayBcastInterface) {
        setDisplayBcastInterface(displayBcastInterface);
    }

    public void setDisplayBcastInterface(int displayBcastInterface) {
        int oldvalue = getDisplayBcastInterface();
        this.displayBcastInterface = displayBcastInterface;
        propertySupport.firePropertyChange("displayBcastInterface", oldvalue, displayBcastInterface);
    }

    /**
     * Alias; the event is named displayBcastId.
     */
    public void setAnalogBcastId(int displayBcastId) {
        setDisplayBcastId(displayBcastId);
    }

    public void setDisplayBcastId(int displayBcastId) {
        int oldvalue = getDisplayBcastId();
        this.displayBcastId = displayBcastId;
        propertySupport.firePropertyChange("displayBcastId", oldvalue, displayBcastId);
    }

    public int getChargeReenableTime() {
        return this.chargeReenableTime;
    }

    public void setChargeReenableTime(int chargeReenableTime) {
        int oldvalue = getChargeReenableTime();
        this.chargeReenableTime = chargeReenableTime;
        propertySupport.firePropertyChange("chargeReenableTime", oldvalue, chargeReenableTime);
    }

    public int getNominalVoltage() {
        return this.nominalVoltage;
    }

    public void setNominalVoltage(int nominalVoltage) {
        int oldvalue = getNominalVoltage();
        this.nominalVoltage = nominalVoltage;
        propertySupport.firePropertyChange("nominalVoltage", oldvalue, nominalVoltage);
    }

    public int getMaximumCellVoltage() {
        return this.maximumCellVoltage;
    }

    /**
     * Feeds getDeltaCellPackMaxVoltage and getProfileSummary, which divides it by 10000.0 for
     * display.
     */
    public void setMaximumCellVoltage(int maximumCellVoltage) {
        int oldvalue = getMaximumCellVoltage();
        this.maximumCellVoltage = maximumCellVoltage;
        propertySupport.firePropertyChange("maximumCellVoltage", oldvalue, maximumCellVoltage);
    }

    public int getExtendedBalancingDuration() {
        return this.extendedBalancingDuration;
    }

    public void setExtendedBalancingDuration(int extendedBalancingDuration) {
        int oldvalue = getExtendedBalancingDuration();
        this.extendedBalancingDuration = extendedBalancingDuration;
        propertySupport.firePropertyChange("extendedBalancingDuration", oldvalue, extendedBalancingDuration);
    }

    public int getExtendedBalancingMinimumVoltage() {
        return this.extendedBalancingMinimumVoltage;
    }

    public void setExtendedBalancingMinimumVoltage(int extendedBalancingMinimumVoltage) {
        int oldvalue = getExtendedBalancingMinimumVoltage();
        this.extendedBalancingMinimumVoltage = extendedBalancingMinimumVoltage;
        propertySupport.firePropertyChange("extendedBalancingMinimumVoltage", oldvalue, extendedBalancingMinimumVoltage);
    }

    public int getMinimumBalanceVoltage() {
        return this.minimumBalanceVoltage;
    }

    public void setMinimumBalanceVoltage(int minimumBalanceVoltage) {
        int oldvalue = getMinimumBalanceVoltage();
        this.minimumBalanceVoltage = minimumBalanceVoltage;
        propertySupport.firePropertyChange("minimumBalanceVoltage", oldvalue, minimumBalanceVoltage);
    }

    public int getMinimumCellVoltage() {
        return this.minimumCellVoltage;
    }

    public void setMinimumCellVoltage(int minimumCellVoltage) {
        int oldvalue = getMinimumCellVoltage();
        this.minimumCellVoltage = minimumCellVoltage;
        propertySupport.firePropertyChange("minimumCellVoltage", oldvalue, minimumCellVoltage);
    }

    public int getMinimumChargeCellVoltage() {
        return this.minimumChargeCellVoltage;
    }

    public void setMinimumChargeCellVoltage(int minimumChargeCellVoltage) {
        int oldvalue = getMinimumChargeCellVoltage();
        this.minimumChargeCellVoltage = minimumChargeCellVoltage;
        propertySupport.firePropertyChange("minimumChargeCellVoltage", oldvalue, minimumChargeCellVoltage);
    }

    public int getInhibitResistanceUpdates() {
        return this.inhibitResistanceUpdates;
    }

    public void setInhibitResistanceUpdates(int inhibitResistanceUpdates) {
        int oldvalue = getInhibitResistanceUpdates();
        this.inhibitResistanceUpdates = inhibitResistanceUpdates;
        propertySupport.firePropertyChange("inhibitResistanceUpdates", oldvalue, inhibitResistanceUpdates);
    }

    public int getContactorLoadMaxOpens() {
        return this.contactorLoadMaxOpens;
    }

    public void setContactorLoadMaxOpens(int contactorLoadMaxOpens) {
        int oldvalue = getContactorLoadMaxOpens();
        this.contactorLoadMaxOpens = contactorLoadMaxOpens;
        propertySupport.firePropertyChange("contactorLoadMaxOpens", oldvalue, contactorLoadMaxOpens);
    }

    public int getContactorLoadMaxCurrent() {
        return this.contactorLoadMaxCurrent;
    }

    public void setContactorLoadMaxCurrent(int contactorLoadMaxCurrent) {
        int oldvalue = getContactorLoadMaxCurrent();
        this.contactorLoadMaxCurrent = contactorLoadMaxCurrent;
        propertySupport.firePropertyChange("contactorLoadMaxCurrent", oldvalue, contactorLoadMaxCurrent);
    }

    public int getSocDriftFaultDirection() {
        return this.socDriftFaultDirection;
    }

    public void setSocDriftFaultDirection(int socDriftFaultDirection) {
        int oldvalue = getSocDriftFaultDirection();
        this.socDriftFaultDirection = socDriftFaultDirection;
        propertySupport.firePropertyChange("socDriftFaultDirection", oldvalue, socDriftFaultDirection);
    }

    public int getSocDriftFaultDelta() {
        return this.socDriftFaultDelta;
    }

    public void setSocDriftFaultDelta(int socDriftFaultDelta) {
        int oldvalue = getSocDriftFaultDelta();
        this.socDriftFaultDelta = socDriftFaultDelta;
        propertySupport.firePropertyChange("socDriftFaultDelta", oldvalue, socDriftFaultDelta);
    }

    public int getMaximumThermistorFaults() {
        return this.maximumThermistorFaults;
    }

    public void setMaximumThermistorFaults(int maximumThermistorFaults) {
        int oldvalue = getMaximumThermistorFaults();
        this.maximumThermistorFaults = maximumThermistorFaults;
        propertySupport.firePropertyChange("maximumThermistorFaults", oldvalue, maximumThermistorFaults);
    }

    public int getMaximumPackVoltage() {
        return this.maximumPackVoltage;
    }

    /**
     * Compared with the scaled cell total in getDeltaCellPackMaxVoltage.
     */
    public void setMaximumPackVoltage(int maximumPackVoltage) {
        int oldvalue = getMaximumPackVoltage();
        this.maximumPackVoltage = maximumPackVoltage;
        propertySupport.firePropertyChange("maximumPackVoltage", oldvalue, maximumPackVoltage);
    }

    public int getMinimumPackVoltage() {
        return this.minimumPackVoltage;
    }

    /**
     * Compared with the scaled cell total in getDeltaCellPackMinVoltage.
     */
    public void setMinimumPackVoltage(int minimumPackVoltage) {
        int oldvalue = getMinimumPackVoltage();
        this.minimumPackVoltage = minimumPackVoltage;
        propertySupport.firePropertyChange("minimumPackVoltage", oldvalue, minimumPackVoltage);
    }

    public int getSimulatedPackAmphours() {
        return this.simulatedPackAmphours;
    }

    public void setSimulatedPackAmphours(int simulatedPackAmphours) {
        int oldvalue = getSimulatedPackAmphours();
        this.simulatedPackAmphours = simulatedPackAmphours;
        propertySupport.firePropertyChange("simulatedPackAmphours", oldvalue, simulatedPackAmphours);
    }

    public int getSimulatedPackStartSOC() {
        return this.simulatedPackStartSOC;
    }

    public void setSimulatedPackStartSOC(int simulatedPackStartSOC) {
        int oldvalue = getSimulatedPackStartSOC();
        this.simulatedPackStartSOC = simulatedPackStartSOC;
        propertySupport.firePropertyChange("simulatedPackStartSOC", oldvalue, simulatedPackStartSOC);
    }

    public int getSimulatedPackZeroSOC() {
        return this.simulatedPackZeroSOC;
    }

    public void setSimulatedPackZeroSOC(int simulatedPackZeroSOC) {
        int oldvalue = getSimulatedPackZeroSOC();
        this.simulatedPackZeroSOC = simulatedPackZeroSOC;
        propertySupport.firePropertyChange("simulatedPackZeroSOC", oldvalue, simulatedPackZeroSOC);
    }

    public int getSimulatedPack100SOC() {
        return this.simulatedPack100SOC;
    }

    public void setSimulatedPack100SOC(int simulatedPack100SOC) {
        int oldvalue = getSimulatedPack100SOC();
        this.simulatedPack100SOC = simulatedPack100SOC;
        propertySupport.firePropertyChange("simulatedPack100SOC", oldvalue, simulatedPack100SOC);
    }

    public int getWeakcellVariance() {
        return this.weakcellVariance;
    }

    public void setWeakcellVariance(int weakcellVariance) {
        int oldvalue = getWeakcellVariance();
        this.weakcellVariance = weakcellVariance;
        propertySupport.firePropertyChange("weakcellVariance", oldvalue, weakcellVariance);
    }

    public int getIntresDCMultiplier() {
        return this.intresDCMultiplier;
    }

    public void setIntresDCMultiplier(int intresDCMultiplier) {
        int oldvalue = getIntresDCMultiplier();
        this.intresDCMultiplier = intresDCMultiplier;
        propertySupport.firePropertyChange("intresDCMultiplier", oldvalue, intresDCMultiplier);
    }

    public int getFanErrorPercent() {
        return this.fanErrorPercent;
    }

    public void setFanErrorPercent(int fanErrorPercent) {
        int oldvalue = getFanErrorPercent();
        this.fanErrorPercent = fanErrorPercent;
        propertySupport.firePropertyChange("fanErrorPercent", oldvalue, fanErrorPercent);
    }

    public int getFanMaxChargingSpeed() {
        return this.fanMaxChargingSpeed;
    }

    public void setFanMaxChargingSpeed(int fanMaxChargingSpeed) {
        int oldvalue = getFanMaxChargingSpeed();
        this.fanMaxChargingSpeed = fanMaxChargingSpeed;
        propertySupport.firePropertyChange("fanMaxChargingSpeed", oldvalue, fanMaxChargingSpeed);
    }

    public int getFanMaxReadySpeed() {
        return this.fanMaxReadySpeed;
    }

    public void setFanMaxReadySpeed(int fanMaxReadySpeed) {
        int oldvalue = getFanMaxReadySpeed();
        this.fanMaxReadySpeed = fanMaxReadySpeed;
        propertySupport.firePropertyChange("fanMaxReadySpeed", oldvalue, fanMaxReadySpeed);
    }

    public int getCurrentSensorType() {
        return this.currentSensorType;
    }

    /**
     * Ends by re-matching the sensor row from type, dividers and max amps. Each of the sensor
     * setters below does the same, and the index they store also rewrites the evaluation
     * percentages.
     */
    public void setCurrentSensorType(int currentSensorType) {
        int oldvalue = getCurrentSensorType();
        this.currentSensorType = currentSensorType;
        propertySupport.firePropertyChange("currentSensorType", oldvalue, currentSensorType);
        setCurrentSensorSelected(getSelectedCurrentSensor());
    }

    public int getCurrentSensorSelected() {
        return this.currentSensorSelected;
    }

    /**
     * Storing the index fires its event and then recomputes the evaluation percentages from the
     * row that index names in the active table.
     */
    public void setCurrentSensorSelected(int currentSensorSelected) {
        int oldvalue = getCurrentSensorSelected();
        this.currentSensorSelected = currentSensorSelected;
        propertySupport.firePropertyChange("currentSensorSelected", oldvalue, currentSensorSelected);
        updateIntresPercentages();
    }

    public int getCurrentSensorDivider1() {
        return this.currentSensorDivider1;
    }

    public void setCurrentSensorDivider1(int currentSensorDivider1) {
        int oldvalue=getCurrentSensorDivider1();
        this.currentSensorDivider1 = currentSensorDivider1;
        propertySupport.firePropertyChange("currentSensorDivider1", oldvalue, currentSensorDivider1);
        setCurrentSensorSelected(getSelectedCurrentSensor());
    }

    public int getCurrentSensorDivider2() {
        return currentSensorDivider2;
    }

    public void setCurrentSensorDivider2(int currentSensorDivider2) {
        int oldvalue=getCurrentSensorDivider2();
        this.currentSensorDivider2 = currentSensorDivider2;
        propertySupport.firePropertyChange("currentSensorDivider2", oldvalue, currentSensorDivider2);
        setCurrentSensorSelected(getSelectedCurrentSensor());
    }

    public int getCurrentSensorSwitchChan() {
        return currentSensorSwitchChan;
    }

    /**
     * Goes through the same re-match path, although the switch channel is not one of the columns
     * the match compares.
     */
    public void setCurrentSensorSwitchChan(int currentSensorSwitchChan) {
        int oldvalue=getCurrentSensorSwitchChan();
        this.currentSensorSwitchChan = currentSensorSwitchChan;
        propertySupport.firePropertyChange("currentSensorSwitchChan", oldvalue, currentSensorSwitchChan);
        setCurrentSensorSelected(getSelectedCurrentSensor());
    }

    public int getCurrentSensorMaxAmps() {
        return currentSensorMaxAmps;
    }

    public void setCurrentSensorMaxAmps(int currentSensorMaxAmps) {
        int oldvalue=getCurrentSensorMaxAmps();
        this.currentSensorMaxAmps = currentSensorMaxAmps;
        propertySupport.firePropertyChange("currentSensorMaxAmps", oldvalue, currentSensorMaxAmps);
        setCurrentSensorSelected(getSelectedCurrentSensor());
    }

    public int getCurrentSensorMinAmps() {
        return currentSensorMinAmps;
    }

    /**
     * Also triggers a re-match, although the match does not compare minimum amps.
     */
    public void setCurrentSensorMinAmps(int currentSensorMinAmps) {
        int oldvalue=getCurrentSensorMinAmps();
        this.currentSensorMinAmps = currentSensorMinAmps;
        propertySupport.firePropertyChange("currentSensorMinAmps", oldvalue, currentSensorMinAmps);
        setCurrentSensorSelected(getSelectedCurrentSensor());
    }

    public int getCurrentSensorPolarity() {
        return currentSensorPolarity;
    }

    /**
     * Not part of the sensor-row match, so it fires only its own event.
     */
    public void setCurrentSensorPolarity(int currentSensorPolarity) {
        int oldvalue=getCurrentSensorPolarity();
        this.currentSensorPolarity = currentSensorPolarity;
        propertySupport.firePropertyChange("currentSensorPolarity", oldvalue, currentSensorPolarity);
    }

    public int getIsolationClipping() {
        return isolationClipping;
    }

    public void setIsolationClipping(int isolationClipping) {
        int oldvalue=getIsolationClipping();
        this.isolationClipping = isolationClipping;
        propertySupport.firePropertyChange("isolationClipping", oldvalue, isolationClipping);
    }

    public int getMpoLowTemperature() {
        return mpoLowTemperature;
    }

    public void setMpoLowTemperature(int mpoLowTemperature) {
        int oldvalue=getMpoLowTemperature();
        this.mpoLowTemperature = mpoLowTemperature;
        propertySupport.firePropertyChange("mpoLowTemperature", oldvalue, mpoLowTemperature);
    }

    public int getMpoHighTemperature() {
        return mpoHighTemperature;
    }

    public void setMpoHighTemperature(int mpoHighTemperature) {
        int oldvalue=getMpoHighTemperature();
        this.mpoHighTemperature = mpoHighTemperature;
        propertySupport.firePropertyChange("mpoHighTemperature", oldvalue, mpoHighTemperature);
    }

    public int getMpoExtraOff() {
        return mpoExtraOff;
    }

    public void setMpoExtraOff(int mpoExtraOff) {
        int oldvalue=getMpoExtraOff();
        this.mpoExtraOff = mpoExtraOff;
        propertySupport.firePropertyChange("mpoExtraOff", oldvalue, mpoExtraOff);
    }

    public int getIsolationDelay() {
        return isolationDelay;
    }

    public void setIsolationDelay(int isolationDelay) {
        int oldvalue=getIsolationDelay();
        this.isolationDelay = isolationDelay;
        propertySupport.firePropertyChange("isolationDelay", oldvalue, isolationDelay);
    }

    public int getIsolationThreshold() {
        return isolationThreshold;
    }

    public void setIsolationThreshold(int isolationThreshold) {
        int oldvalue=getIsolationThreshold();
        this.isolationThreshold = isolationThreshold;
        propertySupport.firePropertyChange("isolationThreshold", oldvalue, isolationThreshold);
    }

    public int getChargerSafetyMinSoc() {
        return chargerSafetyMinSoc;
    }

    public void setChargerSafetyMinSoc(int chargerSafetyMinSoc) {
        int oldvalue=getChargerSafetyMinSoc();
        this.chargerSafetyMinSoc = chargerSafetyMinSoc;
        propertySupport.firePropertyChange("chargerSafetyMinSoc", oldvalue, chargerSafetyMinSoc);
    }
    
    public int getChargerSafetySocTimer() {
        return chargerSafetySocTimer;
    }

    public void setChargerSafetySocTimer(int chargerSafetySocTimer) {
        int oldvalue=getChargerSafetySocTimer();
        this.chargerSafetySocTimer = chargerSafetySocTimer;
        propertySupport.firePropertyChange("chargerSafetySocTimer", oldvalue, chargerSafetySocTimer);
    }
    
    
    public int getBmsSettings1() {
        return bmsSettings1;
    }

    public void setBmsSettings1(int bmsSettings1) {
        int oldvalue=getBmsSettings1();
        this.bmsSettings1 = bmsSettings1;
        propertySupport.firePropertyChange("bmsSettings1", oldvalue, bmsSettings1);
    }

    /**
     * Rewrites bmsSettings1 through its firing setter, using flag indices from BMS_SETTING1_*.
     */
    public void setBmsSetting1(int flag, boolean value) {
        int newvalue=getBmsSettings1();
        if (value)
            newvalue |= 1 << flag;
        else
            newvalue &= ~(1 << flag);
        setBmsSettings1(newvalue);
    }

    public boolean getBmsSetting1(int flag) {
        int currentvalue=getBmsSettings1();
        if ((currentvalue & (1 << flag)) > 0)
            return true;
        return false;
    }

    public int getLimitFlags() {
        return limitFlags;
    }

    public void setLimitFlags(int limitFlags) {
        int oldvalue=getLimitFlags();
        this.limitFlags = limitFlags;
        propertySupport.firePropertyChange("limitFlags", oldvalue, limitFlags);
    }

    /**
     * Rewrites limitFlags through its firing setter, using flag indices from LIMIT_FLAG_*.
     */
    public void setLimitFlag(int flag, boolean value) {
        int newvalue=getLimitFlags();
        if (value)
            newvalue |= 1 << flag;
        else
            newvalue &= ~(1 << flag);
        setLimitFlags(newvalue);
    }

    public boolean getLimitFlag(int flag) {
        int currentvalue=getLimitFlags();
        if ((currentvalue & (1 << flag)) > 0)
            return true;
        return false;
    }

    public int getFanFlags() {
        return fanFlags;
    }

    public void setFanFlags(int fanFlags) {
        int oldvalue=getFanFlags();
        this.fanFlags = fanFlags;
        propertySupport.firePropertyChange("fanFlags", oldvalue, fanFlags);
    }

    /**
     * Rewrites fanFlags through its firing setter. The fan polarity setters come through here too.
     */
    public void setFanFlag(int flag, boolean value) {
        int newvalue=getFanFlags();
        if (value)
            newvalue |= 1 << flag;
        else
            newvalue &= ~(1 << flag);
        setFanFlags(newvalue);
    }

    public boolean getFanFlag(int flag) {
        int currentvalue=getFanFlags();
        if ((currentvalue & (1 << flag)) > 0)
            return true;
        return false;
    }

    public int getMinimumSOH() {
        return minimumSOH;
    }

    public void setMinimumSOH(int minimumSOH) {
        int oldvalue=getMinimumSOH();
        this.minimumSOH = minimumSOH;
        propertySupport.firePropertyChange("minimumSOH", oldvalue, minimumSOH);
    }

    public int getDepletedSOC() {
        return depletedSOC;
    }

    public void setDepletedSOC(int depletedSOC) {
        int oldvalue=getDepletedSOC();
        this.depletedSOC = depletedSOC;
        propertySupport.firePropertyChange("depletedSOC", oldvalue, depletedSOC);
    }

    public int getChargedSOC() {
        return chargedSOC;
    }

    /**
     * Upper bound in verifyChargeSocReachable: the charge limit must stay above zero at every SOC
     * below it.
     */
    public void setChargedSOC(int chargedSOC) {
        int oldvalue=getChargedSOC();
        this.chargedSOC = chargedSOC;
        propertySupport.firePropertyChange("chargedSOC", oldvalue, chargedSOC);
    }

    public int getDerateLowSOCStart() {
        return derateLowSOCStart;
    }

    public void setDerateLowSOCStart(int derateLowSOCStart) {
        int oldvalue=getDerateLowSOCStart();
        this.derateLowSOCStart = derateLowSOCStart;
        propertySupport.firePropertyChange("derateLowSOCStart", oldvalue, derateLowSOCStart);
    }

    public int getBiasCorrectionDischarge() {
        return biasCorrectionDischarge;
    }

    public void setBiasCorrectionDischarge(int biasCorrectionDischarge) {
        int oldvalue=getBiasCorrectionDischarge();
        this.biasCorrectionDischarge = biasCorrectionDischarge;
        propertySupport.firePropertyChange("biasCorrectionDischarge", oldvalue, biasCorrectionDischarge);
    }
    
    public int getBiasCorrectionCharge() {
        return biasCorrectionCharge;
    }

    public void setBiasCorrectionCharge(int biasCorrectionCharge) {
        int oldvalue=getBiasCorrectionCharge();
        this.biasCorrectionCharge = biasCorrectionCharge;
        propertySupport.firePropertyChange("biasCorrectionCharge", oldvalue, biasCorrectionCharge);
    }
    
    public int getDerateLowSOCAmperage() {
        return derateLowSOCAmperage;
    }

    public void setDerateLowSOCAmperage(int derateLowSOCAmperage) {
        int oldvalue=getDerateLowSOCAmperage();
        this.derateLowSOCAmperage = derateLowSOCAmperage;
        propertySupport.firePropertyChange("derateLowSOCAmperage", oldvalue, derateLowSOCAmperage);
    }

    public int getDerateLowTempDCLStart() {
        return derateLowTempDCLStart;
    }

    public void setDerateLowTempDCLStart(int derateLowTempDCLStart) {
        int oldvalue=getDerateLowTempDCLStart();
        this.derateLowTempDCLStart = derateLowTempDCLStart;
        propertySupport.firePropertyChange("derateLowTempDCLStart", oldvalue, derateLowTempDCLStart);
    }

    public int getDerateLowTempCCLStart() {
        return derateLowTempCCLStart;
    }

    public void setDerateLowTempCCLStart(int derateLowTempCCLStart) {
        int oldvalue=getDerateLowTempCCLStart();
        this.derateLowTempCCLStart = derateLowTempCCLStart;
        propertySupport.firePropertyChange("derateLowTempCCLStart", oldvalue, derateLowTempCCLStart);
    }

    public int getDerateLowTempDCLAmperage() {
        return derateLowTempDCLAmperage;
    }

    public void setDerateLowTempDCLAmperage(int derateLowTempDCLAmperage) {
        int oldvalue=getDerateLowTempDCLAmperage();
        this.derateLowTempDCLAmperage = derateLowTempDCLAmperage;
        propertySupport.firePropertyChange("derateLowTempDCLAmperage", oldvalue, derateLowTempDCLAmperage);
    }

    public int getFanFrequency() {
        return fanFrequency;
    }

    public void setFanFrequency(int fanFrequency) {
        int oldvalue=getFanFrequency();
        this.fanFrequency = fanFrequency;
        propertySupport.firePropertyChange("fanFrequency", oldvalue, fanFrequency);
    }

    public int getDerateLowTempCCLAmperage() {
        return derateLowTempCCLAmperage;
    }

    public void setDerateLowTempCCLAmperage(int derateLowTempCCLAmperage) {
        int oldvalue=getDerateLowTempCCLAmperage();
        this.derateLowTempCCLAmperage = derateLowTempCCLAmperage;
        propertySupport.firePropertyChange("derateLowTempCCLAmperage", oldvalue, derateLowTempCCLAmperage);
    }

    public int getDerateHighSOCStart() {
        return derateHighSOCStart;
    }

    /**
     * verifyChargeSocReachable starts derating at SOC values above this one, not at it.
     */
    public void setDerateHighSOCStart(int derateHighSOCStart) {
        int oldvalue=getDerateHighSOCStart();
        this.derateHighSOCStart = derateHighSOCStart;
        propertySupport.firePropertyChange("derateHighSOCStart", oldvalue, derateHighSOCStart);
    }

    public int getDerateHighSOCAmperage() {
        return derateHighSOCAmperage;
    }

    /**
     * Amps removed per percent above the start in verifyChargeSocReachable. A value of 0 keeps the
     * limit at its maximum.
     */
    public void setDerateHighSOCAmperage(int derateHighSOCAmperage) {
        int oldvalue=getDerateHighSOCAmperage();
        this.derateHighSOCAmperage = derateHighSOCAmperage;
        propertySupport.firePropertyChange("derateHighSOCAmperage", oldvalue, derateHighSOCAmperage);
    }

    public int getDerateHighTempDCLStart() {
        return derateHighTempDCLStart;
    }

    public void setDerateHighTempDCLStart(int derateHighTempDCLStart) {
        int oldvalue=getDerateHighTempDCLStart();
        this.derateHighTempDCLStart = derateHighTempDCLStart;
        propertySupport.firePropertyChange("derateHighTempDCLStart", oldvalue, derateHighTempDCLStart);
    }

    public int getDerateHighTempCCLStart() {
        return derateHighTempCCLStart;
    }

    public void setDerateHighTempCCLStart(int derateHighTempCCLStart) {
        int oldvalue=getDerateHighTempCCLStart();
        this.derateHighTempCCLStart = derateHighTempCCLStart;
        propertySupport.firePropertyChange("derateHighTempCCLStart", oldvalue, derateHighTempCCLStart);
    }

    public int getDerateHighTempDCLAmperage() {
        return derateHighTempDCLAmperage;
    }

    public void setDerateHighTempDCLAmperage(int derateHighTempDCLAmperage) {
        int oldvalue=getDerateHighTempDCLAmperage();
        this.derateHighTempDCLAmperage = derateHighTempDCLAmperage;
        propertySupport.firePropertyChange("derateHighTempDCLAmperage", oldvalue, derateHighTempDCLAmperage);
    }

    public int getDerateHighTempCCLAmperage() {
        return derateHighTempCCLAmperage;
    }

    public void setDerateHighTempCCLAmperage(int derateHighTempCCLAmperage) {
        int oldvalue=getDerateHighTempCCLAmperage();
        this.derateHighTempCCLAmperage = derateHighTempCCLAmperage;
        propertySupport.firePropertyChange("derateHighTempCCLAmperage", oldvalue, derateHighTempCCLAmperage);
    }

    public int getIntresDelay() {
        return intresDelay;
    }

    public void setIntresDelay(int intresDelay) {
        int oldvalue=getIntresDelay();
        this.intresDelay = intresDelay;
        propertySupport.firePropertyChange("intresDelay", oldvalue, intresDelay);
    }

    public int getIntresEvalCompPercent() {
        return intresEvalCompPercent;
    }

    /**
     * updateIntresPercentages writes this whenever the limits or the selected sensor change, so a
     * value set here directly lasts only until then.
     */
    public void setIntresEvalCompPercent(int intresEvalCompPercent) {
        int oldvalue=getIntresEvalCompPercent();
        this.intresEvalCompPercent = intresEvalCompPercent;
        propertySupport.firePropertyChange("intresEvalCompPercent", oldvalue, intresEvalCompPercent);
    }

    public int getIntresEvalTimeout() {
        return intresEvalTimeout;
    }

    public void setIntresEvalTimeout(int intresEvalTimeout) {
        int oldvalue=getIntresEvalTimeout();
        this.intresEvalTimeout = intresEvalTimeout;

        propertySupport.firePropertyChange("intresEvalTimeout", oldvalue, intresEvalTimeout);
    }

    public int getIntresEvalBasePercent() {
        return intresEvalBasePercent;

    }

    /**
     * Also rewritten by updateIntresPercentages, so a direct value lasts only until the next limit
     * or sensor change.
     */
    public void setIntresEvalBasePercent(int intresEvalBasePercent) {
        int oldvalue=getIntresEvalBasePercent();
        this.intresEvalBasePercent = intresEvalBasePercent;

        propertySupport.firePropertyChange("intresEvalBasePercent", oldvalue, intresEvalBasePercent);
    }

    public int getIntresMinCompAmps() {
        return intresMinCompAmps;
    }

    /**
     * setSelectedCurrentSensor fills this from column 9. During loading it does so only while the
     * value is still 0.
     */
    public void setIntresMinCompAmps(int intresMinCompAmps) {
        int oldvalue=getIntresMinCompAmps();
        this.intresMinCompAmps = intresMinCompAmps;

        propertySupport.firePropertyChange("intresMinCompAmps", oldvalue, intresMinCompAmps);
    }

    public int getIntresMinBaseAmps() {
        return intresMinBaseAmps;
    }

    /**
     * setSelectedCurrentSensor fills this from column 7. During loading it does so only while the
     * value is still 0.
     */
    public void setIntresMinBaseAmps(int intresMinBaseAmps) {
        int oldvalue=getIntresMinBaseAmps();
        this.intresMinBaseAmps = intresMinBaseAmps;

        propertySupport.firePropertyChange("intresMinBaseAmps", oldvalue, intresMinBaseAmps);
    }

    public int getBalanceDeltaVoltage() {
        return balanceDeltaVoltage;
    }

    public void setBalanceDeltaVoltage(int balanceDeltaVoltage) {
        int oldvalue=getBalanceDeltaVoltage();
        this.balanceDeltaVoltage = balanceDeltaVoltage;

        propertySupport.firePropertyChange("balanceDeltaVoltage", oldvalue, balanceDeltaVoltage);
    }

    public int getBalanceVoltage() {
        return balanceVoltage;
    }

    public void setBalanceVoltage(int balanceVoltage) {
        int oldvalue=getBalanceVoltage();
        this.balanceVoltage = balanceVoltage;

        propertySupport.firePropertyChange("balanceVoltage", oldvalue, balanceVoltage);
    }

    public int getBalanceDuration() {
        return balanceDuration;
    }

    public void setBalanceDuration(int balanceDuration) {
        int oldvalue=getBalanceDuration();
        this.balanceDuration = balanceDuration;

        propertySupport.firePropertyChange("balanceDuration", oldvalue, balanceDuration);
    }

    public int getBalanceDelay() {
        return balanceDelay;
    }

    public void setBalanceDelay(int balanceDelay) {
        int oldvalue=getBalanceDelay();
        this.balanceDelay = balanceDelay;

        propertySupport.firePropertyChange("balanceDelay", oldvalue, balanceDelay);
    }

    public int getMinimumFanTemperature() {
        return minimumFanTemperature;
    }

    public void setMinimumFanTemperature(int minimumFanTemperature) {
        int oldvalue=getMinimumFanTemperature();
        this.minimumFanTemperature = minimumFanTemperature;

        propertySupport.firePropertyChange("minimumFanTemperature", oldvalue, minimumFanTemperature);
    }

    public int getFanDeltaTemperature() {
        return fanDeltaTemperature;
    }

	public void setFanDeltaTemperature(int fanDeltaTemperature) {
		int oldvalue = getFanDeltaTemperature();
		this.fanDeltaTemperature = fanDeltaTemperature;
		propertySupport.firePropertyChange("fanDeltaTemperature", oldvalue, fanDeltaTemperature);
	}

	/**
	 * Reports the duty polarity flag as 1 or 0.
	 */
	public int getFanDutyPolarity() {
		return getFanFlag(FAN_FLAG_DUTY_POLARITY) ? 1 : 0;
	}

	/**
	 * Only exactly 1 sets the flag; 0, 2 or -1 all clear it.
	 */
	public void setFanDutyPolarity(int fanDutyPolarity) {
		setFanFlag(FAN_FLAG_DUTY_POLARITY, (fanDutyPolarity == 1 ? true : false));
	}

	/**
	 * Reports the monitor polarity flag as 1 or 0. Its setter likewise treats only exactly 1 as
	 * set.
	 */
	public int getFanMonitorPolarity() {
		return getFanFlag(FAN_FLAG_MON_POLARITY) ? 1 : 0;
	}

	public void setFanMonitorPolarity(int fanMonitorPolarity) {
		setFanFlag(FAN_FLAG_MON_POLARITY, (fanMonitorPolarity == 1 ? true : false));
	}

	public int getFanMonitorMaxVoltage() {
		return fanMonitorMaxVoltage;
	}

	public void setFanMonitorMaxVoltage(int fanMonitorMaxVoltage) {
		int oldvalue = getFanMonitorMaxVoltage();
		this.fanMonitorMaxVoltage = fanMonitorMaxVoltage;
		propertySupport.firePropertyChange("fanMonitorMaxVoltage", oldvalue, fanMonitorMaxVoltage);
	}

	public int getIntakeThermistorNum() {
		return intakeThermistorNum;
	}

	public void setIntakeThermistorNum(int intakeThermistorNum) {
		int oldvalue = getIntakeThermistorNum();
		this.intakeThermistorNum = intakeThermistorNum;
		propertySupport.firePropertyChange("intakeThermistorNum", oldvalue, intakeThermistorNum);
	}

	/**
	 * Boards 1 and 2 share module 0's loaded-chip mask. A mask whose set bits all lie inside
	 * 0x7E00 (bits 9 to 14), or an empty mask, belongs to board 2; any other mask belongs to board
	 * 1. Example: 0x0E00 reads as board 2 and gives 0 here, while 0x0201 reads here.
	 */
	public int getLoadedRemoteBoards1() {
		if ((remoteModuleData[0].getLoadedChips() & 0x7e00) == remoteModuleData[0].getLoadedChips()) {
			return 0;
		} else {
			return remoteModuleData[0].getLoadedChips();
		}
	}

	/**
	 * Accepts only positive masks with a bit outside 0x7E00; other values are dropped without
	 * notice. So 0 never clears the mask, and no property event fires.
	 */
	public void setLoadedRemoteBoards1(int loadedRemoteBoards1) {
		if (loadedRemoteBoards1 > 0
				&& (loadedRemoteBoards1 & 0x7e00) != loadedRemoteBoards1) {
			remoteModuleData[0].setLoadedChips(loadedRemoteBoards1);
		}
	}

	/**
	 * Returns the mask when it lies inside 0x7E00, including when it is 0.
	 */
	public int getLoadedRemoteBoards2() {
		if ((remoteModuleData[0].getLoadedChips() & 0x7e00) == remoteModuleData[0].getLoadedChips()) {
			return remoteModuleData[0].getLoadedChips();
		} else {
			return 0;
		}
	}

	/**
	 * Accepts only positive masks lying wholly inside 0x7E00. Example: 0x0600 is stored, 0x0601 is
	 * dropped.
	 */
	public void setLoadedRemoteBoards2(int loadedRemoteBoards2) {
		if (loadedRemoteBoards2 > 0
				&& (loadedRemoteBoards2 & 0x7e00) == loadedRemoteBoards2) {
			remoteModuleData[0].setLoadedChips(loadedRemoteBoards2);
		}
	}

	/**
	 * The same split applied to module 1, which holds boards 3 and 4.
	 */
	public int getLoadedRemoteBoards3() {
		if ((remoteModuleData[1].getLoadedChips() & 0x7e00) == remoteModuleData[1].getLoadedChips()) {
			return 0;
		} else {
			return remoteModuleData[1].getLoadedChips();
		}
	}

	public void setLoadedRemoteBoards3(int loadedRemoteBoards3) {
		if (loadedRemoteBoards3 > 0
				&& (loadedRemoteBoards3 & 0x7e00) != loadedRemoteBoards3) {
			remoteModuleData[1].setLoadedChips(loadedRemoteBoards3);
		}
	}

	/**
	 * Board 4 reading of module 1, mirroring getLoadedRemoteBoards2.
	 */
	public int getLoadedRemoteBoards4() {
		if ((remoteModuleData[1].getLoadedChips() & 0x7e00) == remoteModuleData[1].getLoadedChips()) {
			return remoteModuleData[1].getLoadedChips();
		} else {
			return 0;
		}
	}

	/**
	 * Board 4 write, with the same acceptance rule as setLoadedRemoteBoards2.
	 */
	public void setLoadedRemoteBoards4(int loadedRemoteBoards4) {
		if (loadedRemoteBoards4 > 0
				&& (loadedRemoteBoards4 & 0x7e00) == loadedRemoteBoards4) {
			remoteModuleData[1].setLoadedChips(loadedRemoteBoards4);
		}
	}

	public int getCurrentRangeFaultTime() {
		return currentRangeFaultTime;
	}

	/**
	 * Takes a parameter named newvalue but follows the same old/new event pattern as the other
	 * setters.
	 */
	public void setCurrentRangeFaultTime(int newvalue) {
		int oldvalue = getCurrentRangeFaultTime();
		currentRangeFaultTime = newvalue;
		propertySupport.firePropertyChange("currentRangeFaultTime", oldvalue, newvalue);
	}

	public int getFloatVoltageTarget() {
		return floatVoltageTarget;
	}

	public void setFloatVoltageTarget(int newvalue) {
		int oldvalue = getFloatVoltageTarget();
		floatVoltageTarget = newvalue;
		propertySupport.firePropertyChange("floatVoltageTarget", oldvalue, newvalue);
	}

	public int getFloatVoltageCclPercent() {
		return floatVoltageCclPercent;
	}

	public void setFloatVoltageCclPercent(int newvalue) {
		int oldvalue = getFloatVoltageCclPercent();
		floatVoltageCclPercent = newvalue;
		propertySupport.firePropertyChange("floatVoltageCclPercent", oldvalue, newvalue);
	}

	public int getBalanceInhibitCurrent() {
		return balanceInhibitCurrent;
	}

	/**
	 * Stores without firing an event, unlike most setters, so bound listeners are not told of this
	 * change. The next several setters behave the same.
	 */
	public void setBalanceInhibitCurrent(int balanceInhibitCurrent) {
		this.balanceInhibitCurrent = balanceInhibitCurrent;
	}

	public int getJ1772ShutoffDelay() {
		return j1772ShutoffDelay;
	}

	public void setJ1772ShutoffDelay(int j1772ShutoffDelay) {
		this.j1772ShutoffDelay = j1772ShutoffDelay;
	}

	public int getExtendedBalancingResetSoc() {
		return extendedBalancingResetSoc;
	}

	public void setExtendedBalancingResetSoc(int extendedBalancingResetSoc) {
		this.extendedBalancingResetSoc = extendedBalancingResetSoc;
	}

	public int getAltBalanceDeltaVoltage() {
		return altBalanceDeltaVoltage;
	}

	public void setAltBalanceDeltaVoltage(int altBalanceDeltaVoltage) {
		this.altBalanceDeltaVoltage = altBalanceDeltaVoltage;
	}

	public int getCurrentSensorOffset1Default() {
		return currentSensorOffset1Default;
	}

	public void setCurrentSensorOffset1Default(int currentSensorOffset1Default) {
		this.currentSensorOffset1Default = currentSensorOffset1Default;
	}

	public int getCurrentSensorOffset2Default() {
		return currentSensorOffset2Default;
	}

	public void setCurrentSensorOffset2Default(int currentSensorOffset2Default) {
		this.currentSensorOffset2Default = currentSensorOffset2Default;
	}

	public int getCurrentSensorMaxOffsetDelta() {
		return currentSensorMaxOffsetDelta;
	}

	public void setCurrentSensorMaxOffsetDelta(int currentSensorMaxOffsetDelta) {
		this.currentSensorMaxOffsetDelta = currentSensorMaxOffsetDelta;
	}

	public int getMaxThermistorDelta() {
		return maxThermistorDelta;
	}

	/**
	 * Fires an event, unlike the offset setters just above.
	 */
	public void setMaxThermistorDelta(int maxThermistorDelta) {
		int oldvalue = getMaxThermistorDelta();
		this.maxThermistorDelta = maxThermistorDelta;
		propertySupport.firePropertyChange("maxThermistorDelta", oldvalue, maxThermistorDelta);
	}

	public int getFloatVoltageTimerReduce() {
		return floatVoltageTimerReduce;
	}

	public void setFloatVoltageTimerReduce(int newvalue) {
		int oldvalue = getFloatVoltageTimerReduce();
		floatVoltageTimerReduce = newvalue;
		propertySupport.firePropertyChange("floatVoltageTimerReduce", oldvalue, newvalue);
	}

	public int getFloatVoltageTimerRestore() {
		return floatVoltageTimerRestore;
	}

	public void setFloatVoltageTimerRestore(int newvalue) {
		int oldvalue = getFloatVoltageTimerRestore();
		floatVoltageTimerRestore = newvalue;
		propertySupport.firePropertyChange("floatVoltageTimerRestore", oldvalue, newvalue);
	}

	public int getFloatVoltageMaxReduction() {
		return floatVoltageMaxReduction;
	}

	public void setFloatVoltageMaxReduction(int newvalue) {
		int oldvalue = getFloatVoltageMaxReduction();
		floatVoltageMaxReduction = newvalue;
		propertySupport.firePropertyChange("floatVoltageMaxReduction", oldvalue, newvalue);
	}

	public int getPopulatedThermistors() {
		return populatedThermistors;
	}

	/**
	 * Local thermistor mask, separate from the remote module masks; setting it leaves
	 * remoteModuleData unchanged.
	 */
	public void setPopulatedThermistors(int populatedThermistors) {
		int oldvalue = getPopulatedThermistors();
		this.populatedThermistors = populatedThermistors;
		propertySupport.firePropertyChange("populatedThermistors", oldvalue, populatedThermistors);
	}

	/**
	 * Assembles one int of four bytes, one per board. Module 0's thermistors go to byte 0 for a
	 * board-1 mask, or to byte 1 for a board-2 or empty mask; module 1's go to byte 2 or byte 3.
	 * Example: module 1 with chips 0x0200 and thermistors 0x81 gives 0x81000000, a negative int.
	 */
	public int getPopulatedRemoteThermistors() {
		int tempWork = 0;

		// A zero thermistor mask adds nothing. A mask wider than eight bits would overlap the next
		// byte.
		if (remoteModuleData[0].getPopulatedThermistors() > 0) {
			if ((remoteModuleData[0].getLoadedChips() & 0x7e00) == remoteModuleData[0].getLoadedChips()) {
				tempWork |= remoteModuleData[0].getPopulatedThermistors() << 8;
			} else {
				tempWork |= remoteModuleData[0].getPopulatedThermistors();
			}
		}
		if (remoteModuleData[1].getPopulatedThermistors() > 0) {
			if ((remoteModuleData[1].getLoadedChips() & 0x7e00) == remoteModuleData[1].getLoadedChips()) {
				tempWork |= remoteModuleData[1].getPopulatedThermistors() << 24;
			} else {
				tempWork |= remoteModuleData[1].getPopulatedThermistors() << 16;
			}
		}
		return tempWork;
	}

	/**
	 * Splits the word back into bytes. Each nonzero byte overwrites the matching module and zero
	 * bytes leave it unchanged; bytes 1 and 3 are written after bytes 0 and 2, so they win when
	 * both are set. No event fires.
	 */
	public void setPopulatedRemoteThermistors(int populatedRemoteThermistors) {
		int tempWork = 0;

		tempWork = populatedRemoteThermistors & 0xff;
		if (tempWork > 0) {
			remoteModuleData[0].setPopulatedThermistors(tempWork);
		}
		tempWork = (populatedRemoteThermistors & 0xff00) >> 8;
		if (tempWork > 0) {
			remoteModuleData[0].setPopulatedThermistors(tempWork);
		}
		tempWork = (populatedRemoteThermistors & 0xff0000) >> 16;
		if (tempWork > 0) {
			remoteModuleData[1].setPopulatedThermistors(tempWork);
		}
		// 0xff000000 is a negative int, so the right shift extends the sign. The second mask keeps
		// only the byte.
		tempWork = (populatedRemoteThermistors & 0xff000000) >> 24;
		tempWork &= 0xff;
		if (tempWork > 0) {
			remoteModuleData[1].setPopulatedThermistors(tempWork);
		}
	}

	public int getCanbusFrequency() {
		return canbusFrequency;
	}

	/**
	 * Read by verifyCellBcast when battcellBcastInterface has bit 0x1 set.
	 */
	public void setCanbusFrequency(int canbusFrequency) {
		int oldvalue = getCanbusFrequency();
		this.canbusFrequency = canbusFrequency;
		propertySupport.firePropertyChange("canbusFrequency", oldvalue, canbusFrequency);
	}

	public int getVoltageDerateDclTime() {
		return voltageDerateDclTime;
	}

	public void setVoltageDerateDclTime(int voltageDerateDclTime) {
		int oldvalue = getVoltageDerateDclTime();
		this.voltageDerateDclTime = voltageDerateDclTime;
		propertySupport.firePropertyChange("voltageDerateDclTime", oldvalue, voltageDerateDclTime);
	}

	public void setProfileHardwareRevision(int profileHardwareRevision) {
		this.profileHardwareRevision = profileHardwareRevision;
	}

	public int getProfileHardwareRevision() {
		return profileHardwareRevision;
	}

	public void setProfileNicknameStr(String profileNicknameStr) {
		this.profileNicknameStr = profileNicknameStr;
	}

	public String getProfileNicknameStr() {
		return profileNicknameStr;
	}

	public int getVoltageDerateCclTime() {
		return voltageDerateCclTime;
	}

	public void setVoltageDerateCclTime(int voltageDerateCclTime) {
		int oldvalue = getVoltageDerateCclTime();
		this.voltageDerateCclTime = voltageDerateCclTime;
		propertySupport.firePropertyChange("voltageDerateCclTime", oldvalue, voltageDerateCclTime);
	}

	public int getMpo2Type() {
		return mpo2Type;
	}

	/**
	 * Also the bitmask behind getMpo2Flag and setMpo2Flag, so a whole-word set here replaces every
	 * flag at once.
	 */
	public void setMpo2Type(int mpo2Type) {
		int oldvalue = getMpo2Type();
		this.mpo2Type = mpo2Type;
		propertySupport.firePropertyChange("mpo2Type", oldvalue, mpo2Type);
	}

	public int getMpo2Extra() {
		return mpo2Extra;
	}

	public void setMpo2Extra(int mpo2Extra) {
		int oldvalue = getMpo2Extra();
		this.mpo2Extra = mpo2Extra;
		propertySupport.firePropertyChange("mpo2Extra", oldvalue, mpo2Extra);
	}

	public int getMpo2ExtraOff() {
		return mpo2ExtraOff;
	}

	public void setMpo2ExtraOff(int mpo2ExtraOff) {
		int oldvalue = getMpo2ExtraOff();
		this.mpo2ExtraOff = mpo2ExtraOff;
		propertySupport.firePropertyChange("mpo2ExtraOff", oldvalue, mpo2ExtraOff);
	}

	public int getMpo2LowTemperature() {
		return mpo2LowTemperature;
	}

	public void setMpo2LowTemperature(int mpo2LowTemperature) {
		int oldvalue = getMpo2LowTemperature();
		this.mpo2LowTemperature = mpo2LowTemperature;
		propertySupport.firePropertyChange("mpo2LowTemperature", oldvalue, mpo2LowTemperature);
	}

	public int getMpo2HighTemperature() {
		return mpo2HighTemperature;
	}

	public void setMpo2HighTemperature(int mpo2HighTemperature) {
		int oldvalue = getMpo2HighTemperature();
		this.mpo2HighTemperature = mpo2HighTemperature;
		propertySupport.firePropertyChange("mpo2HighTemperature", oldvalue, mpo2HighTemperature);
	}

	public int getMpo3Type() {
		return mpo3Type;
	}

	/**
	 * Also the bitmask behind getMpo3Flag and setMpo3Flag.
	 */
	public void setMpo3Type(int mpo3Type) {
		int oldvalue = getMpo3Type();
		this.mpo3Type = mpo3Type;
		propertySupport.firePropertyChange("mpo3Type", oldvalue, mpo3Type);
	}

	public int getMpo3Extra() {
		return mpo3Extra;
	}

	public void setMpo3Extra(int mpo3Extra) {
		int oldvalue = getMpo3Extra();
		this.mpo3Extra = mpo3Extra;
		propertySupport.firePropertyChange("mpo3Extra", oldvalue, mpo3Extra);
	}

	public int getMpo3ExtraOff() {
		return mpo3ExtraOff;
	}

	public void setMpo3ExtraOff(int mpo3ExtraOff) {
		int oldvalue = getMpo3ExtraOff();
		this.mpo3ExtraOff = mpo3ExtraOff;
		propertySupport.firePropertyChange("mpo3ExtraOff", oldvalue, mpo3ExtraOff);
	}

	public int getMpo3LowTemperature() {
		return mpo3LowTemperature;
	}

	public void setMpo3LowTemperature(int mpo3LowTemperature) {
		int oldvalue = getMpo3LowTemperature();
		this.mpo3LowTemperature = mpo3LowTemperature;
		propertySupport.firePropertyChange("mpo3LowTemperature", oldvalue, mpo3LowTemperature);
	}

	public int getMpo3HighTemperature() {
		return mpo3HighTemperature;
	}

	public void setMpo3HighTemperature(int mpo3HighTemperature) {
		int oldvalue = getMpo3HighTemperature();
		this.mpo3HighTemperature = mpo3HighTemperature;
		propertySupport.firePropertyChange("mpo3HighTemperature", oldvalue, mpo3HighTemperature);
	}

	public int getMpo4Type() {
		return mpo4Type;
	}

	/**
	 * Also the bitmask behind getMpo4Flag and setMpo4Flag.
	 */
	public void setMpo4Type(int mpo4Type) {
		int oldvalue = getMpo4Type();
		this.mpo4Type = mpo4Type;
		propertySupport.firePropertyChange("mpo4Type", oldvalue, mpo4Type);
	}

	public int getMpo4Extra() {
		return mpo4Extra;
	}

	public void setMpo4Extra(int mpo4Extra) {
		int oldvalue = getMpo4Extra();
		this.mpo4Extra = mpo4Extra;
		propertySupport.firePropertyChange("mpo4Extra", oldvalue, mpo4Extra);
	}

	public int getMpo4ExtraOff() {
		return mpo4ExtraOff;
	}

	public void setMpo4ExtraOff(int mpo4ExtraOff) {
		int oldvalue = getMpo4ExtraOff();
		this.mpo4ExtraOff = mpo4ExtraOff;
		propertySupport.firePropertyChange("mpo4ExtraOff", oldvalue, mpo4ExtraOff);
	}

	public int getMpo4LowTemperature() {
		return mpo4LowTemperature;
	}

	public void setMpo4LowTemperature(int mpo4LowTemperature) {
		int oldvalue = getMpo4LowTemperature();
		this.mpo4LowTemperature = mpo4LowTemperature;
		propertySupport.firePropertyChange("mpo4LowTemperature", oldvalue, mpo4LowTemperature);
	}

	public int getMpo4HighTemperature() {
		return mpo4HighTemperature;
	}

	public void setMpo4HighTemperature(int mpo4HighTemperature) {
		int oldvalue = getMpo4HighTemperature();
		this.mpo4HighTemperature = mpo4HighTemperature;
		propertySupport.firePropertyChange("mpo4HighTemperature", oldvalue, mpo4HighTemperature);
	}

	public int getMpeType() {
		return mpeType;
	}

	/**
	 * Also the bitmask behind getMpeFlag and setMpeFlag.
	 */
	public void setMpeType(int mpeType) {
		int oldvalue = getMpeType();
		this.mpeType = mpeType;
		propertySupport.firePropertyChange("mpeType", oldvalue, mpeType);
	}

	public int getMpeExtra() {
		return mpeExtra;
	}

	public void setMpeExtra(int mpeExtra) {
		int oldvalue = getMpeExtra();
		this.mpeExtra = mpeExtra;
		propertySupport.firePropertyChange("mpeExtra", oldvalue, mpeExtra);
	}

	public int getMpeExtraOff() {
		return mpeExtraOff;
	}

	public void setMpeExtraOff(int mpeExtraOff) {
		int oldvalue = getMpeExtraOff();
		this.mpeExtraOff = mpeExtraOff;
		propertySupport.firePropertyChange("mpeExtraOff", oldvalue, mpeExtraOff);
	}

	public int getMpeLowTemperature() {
		return mpeLowTemperature;
	}

	public void setMpeLowTemperature(int mpeLowTemperature) {
		int oldvalue = getMpeLowTemperature();
		this.mpeLowTemperature = mpeLowTemperature;
		propertySupport.firePropertyChange("mpeLowTemperature", oldvalue, mpeLowTemperature);
	}

	public int getMpeHighTemperature() {
		return mpeHighTemperature;
	}

	public void setMpeHighTemperature(int mpeHighTemperature) {
		int oldvalue = getMpeHighTemperature();
		this.mpeHighTemperature = mpeHighTemperature;
		propertySupport.firePropertyChange("mpeHighTemperature", oldvalue, mpeHighTemperature);
	}

	public int getMpi2Type() {
		return mpi2Type;
	}

    public void setMpi2Type(int mpi2Type) {
        int oldvalue = getMpi2Type();
        this.mpi2Type = mpi2Type;
        propertySupport.firePropertyChange("mpi2Type", oldvalue, mpi2Type);
    }

    public int getMpi2Parameter() { return mpi2Parameter; }

    public void setMpi2Parameter(int mpi2Parameter) {
        int oldvalue = getMpi2Parameter();
        this.mpi2Parameter = mpi2Parameter;
        propertySupport.firePropertyChange("mpi2Parameter", oldvalue, mpi2Parameter);
    }

    public int getMpi3Type() {
        return mpi3Type;
    }

    public void setMpi3Type(int mpi3Type) {
        int oldvalue = getMpi3Type();
        this.mpi3Type = mpi3Type;
        propertySupport.firePropertyChange("mpi3Type", oldvalue, mpi3Type);
    }

    public int getMpi3Parameter() {
        return mpi3Parameter;
    }

    public void setMpi3Parameter(int mpi3Parameter) {
        int oldvalue = getMpi3Parameter();
        this.mpi3Parameter = mpi3Parameter;
        propertySupport.firePropertyChange("mpi3Parameter", oldvalue, mpi3Parameter);
    }
    
    public int getBatteryTypeId() {
        return batteryTypeId;
    }

    public void setBatteryTypeId(int batteryTypeId) {
        int oldvalue = getBatteryTypeId();
        this.batteryTypeId = batteryTypeId;
        propertySupport.firePropertyChange("batteryTypeId", oldvalue, batteryTypeId);
    }

    public int getHotPackTemperature() {
        return hotPackTemperature;
    }

    public void setHotPackTemperature(int hotPackTemperature) {
        int oldvalue = getHotPackTemperature();
        this.hotPackTemperature = hotPackTemperature;
        propertySupport.firePropertyChange("hotPackTemperature", oldvalue, hotPackTemperature);
    }

    public int getRc1Duration() { return rc1Duration; }

    public void setRc1Duration(int rc1Duration) {
        int oldvalue = getRc1Duration();
        this.rc1Duration = rc1Duration;
        propertySupport.firePropertyChange("rc1Duration", oldvalue, rc1Duration);
    }

    public int getRc2Duration() { return rc2Duration; }

    public void setRc2Duration(int rc2Duration) {
        int oldvalue = getRc2Duration();
        this.rc2Duration = rc2Duration;
        propertySupport.firePropertyChange("rc2Duration", oldvalue, rc2Duration);
    }

    public int getMaxDischargeRelayReenableCount() { return maxDischargeRelayReenableCount; }

    public void setMaxDischargeRelayReenableCount(int maxDischargeRelayReenableCount) {
        int oldvalue = getMaxDischargeRelayReenableCount();
        this.maxDischargeRelayReenableCount = maxDischargeRelayReenableCount;
        propertySupport.firePropertyChange("maxDischargeRelayReenableCount", oldvalue, maxDischargeRelayReenableCount);
    }

    public int getMaxChargeRelayReenableCount() { return maxChargeRelayReenableCount; }

    public void setMaxChargeRelayReenableCount(int maxChargeRelayReenableCount) {
        int oldvalue = getMaxChargeRelayReenableCount();
        this.maxChargeRelayReenableCount = maxChargeRelayReenableCount;
        propertySupport.firePropertyChange("maxChargeRelayReenableCount", oldvalue, maxChargeRelayReenableCount);
    }
    
    public int getThermistorBvalue() { return thermistorBvalue; }

    /**
     * The only input to computeThermistorBvalueChecksum. Setting it does not recompute
     * thermResistanceChecksum.
     */
    public void setThermistorBvalue(int thermistorBvalue) {
        int oldvalue = getThermistorBvalue();
        this.thermistorBvalue = thermistorBvalue;
        propertySupport.firePropertyChange("thermistorBvalue", oldvalue, thermistorBvalue);
    }

    public int getThermResistanceChecksum() { return thermResistanceChecksum; }

    /**
     * Stored as given; nothing in this class compares it with computeThermistorBvalueChecksum.
     */
    public void setThermResistanceChecksum(int thermResistanceChecksum) {
        int oldvalue = getThermResistanceChecksum();
        this.thermResistanceChecksum = thermResistanceChecksum;
        propertySupport.firePropertyChange("thermResistanceChecksum", oldvalue, thermResistanceChecksum);
    }    

    public int getUnderVoltageMaxChargeCurrent() { return underVoltageMaxChargeCurrent; }

    public int getUnderVoltageMaxChargeVoltage() { return underVoltageMaxChargeVoltage; }

    public void setUnderVoltageMaxChargeCurrent(int underVoltageMaxChargeCurrent) {
        int oldvalue = getUnderVoltageMaxChargeCurrent();
        this.underVoltageMaxChargeCurrent = underVoltageMaxChargeCurrent;
        propertySupport.firePropertyChange("underVoltageMaxChargeCurrent", oldvalue, underVoltageMaxChargeCurrent);
    }

    public void setUnderVoltageMaxChargeVoltage(int underVoltageMaxChargeVoltage) {
        int oldvalue = getUnderVoltageMaxChargeVoltage();
        this.underVoltageMaxChargeVoltage = underVoltageMaxChargeVoltage;
        propertySupport.firePropertyChange("underVoltageMaxChargeVoltage", oldvalue, underVoltageMaxChargeVoltage);
    }    

    public int getChargeRelayVoltageRestoreDelay() { return chargeRelayVoltageRestoreDelay; }

    public void setChargeRelayVoltageRestoreDelay(int chargeRelayVoltageRestoreDelay) {
        int oldvalue = getChargeRelayVoltageRestoreDelay();
        this.chargeRelayVoltageRestoreDelay = chargeRelayVoltageRestoreDelay;
        propertySupport.firePropertyChange("chargeRelayVoltageRestoreDelay", oldvalue, chargeRelayVoltageRestoreDelay);
    }

    public int getChargeRelayCurrentRestoreDelay() { return chargeRelayCurrentRestoreDelay; }

    public void setChargeRelayCurrentRestoreDelay(int chargeRelayCurrentRestoreDelay) {
        int oldvalue = getChargeRelayCurrentRestoreDelay();
        this.chargeRelayCurrentRestoreDelay = chargeRelayCurrentRestoreDelay;
        propertySupport.firePropertyChange("chargeRelayCurrentRestoreDelay", oldvalue, chargeRelayCurrentRestoreDelay);
    }

    public int getDischargeRelayVoltageRestoreDelay() { return dischargeRelayVoltageRestoreDelay; }

    public void setDischargeRelayVoltageRestoreDelay(int dischargeRelayVoltageRestoreDelay) {
        int oldvalue = getDischargeRelayVoltageRestoreDelay();
        this.dischargeRelayVoltageRestoreDelay = dischargeRelayVoltageRestoreDelay;
        propertySupport.firePropertyChange("dischargeRelayVoltageRestoreDelay", oldvalue, dischargeRelayVoltageRestoreDelay);
    }

    public int getDischargeRelayCurrentRestoreDelay() { return dischargeRelayCurrentRestoreDelay; }

    public void setDischargeRelayCurrentRestoreDelay(int dischargeRelayCurrentRestoreDelay) {
        int oldvalue = getDischargeRelayCurrentRestoreDelay();
        this.dischargeRelayCurrentRestoreDelay = dischargeRelayCurrentRestoreDelay;
        propertySupport.firePropertyChange("dischargeRelayCurrentRestoreDelay", oldvalue, dischargeRelayCurrentRestoreDelay);
    }

    public int getPeakIncRelayDclTime() { return peakIncRelayDclTime; }

    public void setPeakIncRelayDclTime(int peakIncRelayDclTime) {
        int oldvalue = getPeakIncRelayDclTime();
        this.peakIncRelayDclTime = peakIncRelayDclTime;
        propertySupport.firePropertyChange("peakIncRelayDclTime", oldvalue, peakIncRelayDclTime);
    }

    public int getPeakIncRelayCclTime() { return peakIncRelayCclTime; }

    public void setPeakIncRelayCclTime(int peakIncRelayCclTime) {
        int oldvalue = getPeakIncRelayCclTime();
        this.peakIncRelayCclTime = peakIncRelayCclTime;
        propertySupport.firePropertyChange("peakIncRelayCclTime", oldvalue, peakIncRelayCclTime);
    }

    public int getDriftDelay() { return driftDelay; }

    public void setDriftDelay(int driftDelay) {
        int oldvalue = getDriftDelay();
        this.driftDelay = driftDelay;
        propertySupport.firePropertyChange("driftDelay", oldvalue, driftDelay);
    }

    public int getDriftRate() { return driftRate; }

    public void setDriftRate(int driftRate) {
        int oldvalue = getDriftRate();
        this.driftRate = driftRate;
        propertySupport.firePropertyChange("driftRate", oldvalue, driftRate);
    }

    public int getLoadedThermModules() { return loadedThermModules; }

    public void setLoadedThermModules(int loadedThermModules) {
        int oldvalue = getLoadedThermModules();
        this.loadedThermModules = loadedThermModules;
        propertySupport.firePropertyChange("loadedThermModules", oldvalue, loadedThermModules);
    }

    public int getCaptestLowCellvTolerance() { return captestLowCellvTolerance; }

    public void setCaptestLowCellvTolerance(int captestLowCellvTolerance) {
        int oldvalue = getCaptestLowCellvTolerance();
        this.captestLowCellvTolerance = captestLowCellvTolerance;
        propertySupport.firePropertyChange("captestLowCellvTolerance", oldvalue, captestLowCellvTolerance);
    }

    public int getCaptestHighCellvTolerance() { return captestHighCellvTolerance; }

    public void setCaptestHighCellvTolerance(int captestHighCellvTolerance) {
        int oldvalue = getCaptestHighCellvTolerance();
        this.captestHighCellvTolerance = captestHighCellvTolerance;
        propertySupport.firePropertyChange("captestHighCellvTolerance", oldvalue, captestHighCellvTolerance);
    }

    /**
     * Unpacks prechargeSettings. Example: 0x0153 reads as sense type 1 = 3, sense type 2 = 0,
     * polarity 1 true, HV positive permitted 1, HV negative permitted 1, and not mirrored.
     */
    public int getPrechargeSenseType1() {
        return prechargeSettings & 3;
    }

    public int getPrechargeSenseType2() {
        return (prechargeSettings & 12) >> 2;
    }

    public boolean getPrechargeSensePolarity1() {
        return (prechargeSettings & 16) != 0;
    }
    
    public int getPrechargeHvPosPermitted() {
        return (prechargeSettings & 192) >> 6;
    }

    public int getPrechargeHvNegPermitted() {
        return (prechargeSettings & 768) >> 8;
    }

    public boolean getPrechargeHvNegMirrored() {
        return (prechargeSettings & 1024) != 0;
    }

    /**
     * Each flag getter tests one bit of prechargeFlags, from bit 0 (1) for enabled up to bit 15
     * (32768) for zero CCL.
     */
    public boolean getPrechargeEnabled() {
        return (prechargeFlags & 1) != 0;
    }

    public boolean getPrechargeOnlyOpenCriticalFaults() {
        return (prechargeFlags & 2) != 0;
    }

    public boolean getPrechargeUseCanVoltage() {
        return (prechargeFlags & 4) != 0;
    }

    public boolean getPrechargeHvPosSenseEnabled() {
        return (prechargeFlags & 8) != 0;
    }

    public boolean getPrechargeHvNegSenseEnabled() {
        return (prechargeFlags & 16) != 0;
    }

    public boolean getPrechargeAutostart() {
        return (prechargeFlags & 32) != 0;
    }

    public boolean getPrechargeInhibitChargerSafety() {
        return (prechargeFlags & 64) != 0;
    }

    public boolean getPrechargeInhibitDischargeEnable() {
        return (prechargeFlags & 128) != 0;
    }

    public boolean getPrechargeInhibitChargeEnable() {
        return (prechargeFlags & 256) != 0;
    }

    public boolean getPrechargeInhibitMpe() {
        return (prechargeFlags & 512) != 0;
    }

    public boolean getPrechargeInhibitMpo1() {
        return (prechargeFlags & 1024) != 0;
    }

    public boolean getPrechargeInhibitMpo2() {
        return (prechargeFlags & 2048) != 0;
    }

    public boolean getPrechargeInhibitMpo3() {
        return (prechargeFlags & 4096) != 0;
    }

    public boolean getPrechargeInhibitMpo4() {
        return (prechargeFlags & 8192) != 0;
    }

    public boolean getPrechargeZeroDcl() {
        return (prechargeFlags & 16384) != 0;
    }

    public boolean getPrechargeZeroCcl() {
        return (prechargeFlags & 32768) != 0;
    }

    public int getPrechargeDelay() {
        return prechargeDelay;
    }

    public int getPrechargeMaxCurrent() {
        return prechargeMaxCurrent;
    }

    public int getPrechargeMaxVDelta() {
        return prechargeMaxVDelta;
    }

    public int getPrechargeFlags() {
        return prechargeFlags;
    }

    public int getPrechargeSettings() {
        return prechargeSettings;
    }

    /**
     * Replaces bits 0 and 1, then keeps the HV sense-enable flags in step. Polarity 1 true puts
     * sensor 1 on the positive side and false on the negative side, with sensor 2 on the other
     * side.
     */
    public void setPrechargeSenseType1(int prechargeSenseType1) {
        int tempPrechargeSettings = prechargeSettings & 65532;

        // & binds tighter than |, so only the low two bits of the argument are merged.
        prechargeSettings = tempPrechargeSettings | prechargeSenseType1 & 3;

        // A nonzero type enables sensing on sensor 1's side.
        if (prechargeSenseType1 != 0) {
            if (getPrechargeSensePolarity1()) {
                setPrechargeHvPosSenseEnabled(true);
            } else {
                setPrechargeHvNegSenseEnabled(true);
            }
        } else {
            // Type 0 clears sensor 1's side, and clears both sides only when sensor 2 is also off,
            // so sensor 2's side stays enabled.
            if (getPrechargeSenseType2() != 0) {
                if (!getPrechargeSensePolarity1()) {
                    setPrechargeHvNegSenseEnabled(false);
                } else {
                    setPrechargeHvPosSenseEnabled(false);
                }
            } else {
                setPrechargeHvPosSenseEnabled(false);
                setPrechargeHvNegSenseEnabled(false);
            }
        }
    }

    /**
     * Mirror of setPrechargeSenseType1 for bits 2 and 3, acting on the opposite side for the same
     * polarity.
     */
    public void setPrechargeSenseType2(int prechargeSenseType2) {
        int tempPrechargeSettings = prechargeSettings & 65523;

        prechargeSettings = tempPrechargeSettings | (prechargeSenseType2 & 3) << 2;

        if (prechargeSenseType2 != 0) {
            if (!getPrechargeSensePolarity1()) {
                setPrechargeHvPosSenseEnabled(true);
            } else {
                setPrechargeHvNegSenseEnabled(true);
            }
        } else {
            if (getPrechargeSenseType1() != 0) {
                if (getPrechargeSensePolarity1()) {
                    setPrechargeHvNegSenseEnabled(false);
                } else {
                    setPrechargeHvPosSenseEnabled(false);
                }
            } else {
                setPrechargeHvPosSenseEnabled(false);
                setPrechargeHvNegSenseEnabled(false);
            }
        }
    }

    /**
     * Flips bit 4 and reapplies both sense types so the enabled sides follow the new polarity.
     * Example: with type 1 = 1 and type 2 = 0, changing polarity from false to true enables
     * positive sensing, then clears negative.
     */
    public void setPrechargeSensePolarity1(boolean prechargeSensePolarity1) {
        int tempPrechargeSettings = prechargeSettings & 65519;

        prechargeSettings = tempPrechargeSettings | (prechargeSensePolarity1 ? 16 : 0);

        setPrechargeSenseType1(getPrechargeSenseType1());
        setPrechargeSenseType2(getPrechargeSenseType2());
    }

    /**
     * The permitted and mirrored setters only repack their bits and touch no sense-enable flag.
     */
    public void setPrechargeHvPosPermitted(int prechargeHvPosPermitted) {
        int tempPrechargeSettings = prechargeSettings & 65343;

        prechargeSettings = tempPrechargeSettings | (prechargeHvPosPermitted & 3) << 6;
    }

    public void setPrechargeHvNegPermitted(int prechargeHvNegPermitted) {
        int tempPrechargeSettings = prechargeSettings & 64767;

        prechargeSettings = tempPrechargeSettings | (prechargeHvNegPermitted & 3) << 8;
    }

    public void setPrechargeHvNegMirrored(boolean prechargeHvNegMirrored) {
        int tempPrechargeSettings = prechargeSettings & 64511;

        prechargeSettings = tempPrechargeSettings | (prechargeHvNegMirrored ? 1024 : 0);
    }

    /**
     * Each flag setter clears its bit with a 16-bit mask, then ORs it back in if requested. No
     * precharge setter fires a property event.
     */
    public void setPrechargeEnabled(boolean prechargeEnable) {
        int tempPrechargeFlags = prechargeFlags & 65534;

        prechargeFlags = tempPrechargeFlags | (prechargeEnable ? 1 : 0);
    }

    public void setPrechargeOnlyOpenCriticalFaults(boolean prechargeOnlyOpenCriticalFaults) {
        int tempPrechargeFlags = prechargeFlags & 65533;

        prechargeFlags = tempPrechargeFlags | (prechargeOnlyOpenCriticalFaults ? 2 : 0);
    }

    public void setPrechargeUseCanVoltage(boolean prechargeUseCanVoltage) {
        int tempPrechargeFlags = prechargeFlags & 65531;

        prechargeFlags = tempPrechargeFlags | (prechargeUseCanVoltage ? 4 : 0);
    }

    public void setPrechargeHvPosSenseEnabled(boolean prechargeHvPosSenseEnabled) {
        int tempPrechargeFlags = prechargeFlags & 65527;

        prechargeFlags = tempPrechargeFlags | (prechargeHvPosSenseEnabled ? 8 : 0);
    }

    public void setPrechargeHvNegSenseEnabled(boolean prechargeHvNegSenseEnabled) {
        int tempPrechargeFlags = prechargeFlags & 65519;

        prechargeFlags = tempPrechargeFlags | (prechargeHvNegSenseEnabled ? 16 : 0);
    }

    public void setPrechargeAutostart(boolean prechargeAutostart) {
        int tempPrechargeFlags = prechargeFlags & 65503;

        prechargeFlags = tempPrechargeFlags | (prechargeAutostart ? 32 : 0);
    }

    public void setPrechargeInhibitChargerSafety(boolean prechargeInhibitChargerSafety) {
        int tempPrechargeFlags = prechargeFlags & 65471;

        prechargeFlags = tempPrechargeFlags | (prechargeInhibitChargerSafety ? 64 : 0);
    }

    public void setPrechargeInhibitDischargeEnable(boolean prechargeInhibitDischargeEnable) {
        int tempPrechargeFlags = prechargeFlags & 65407;

        prechargeFlags = tempPrechargeFlags | (prechargeInhibitDischargeEnable ? 128 : 0);
    }

    public void setPrechargeInhibitChargeEnable(boolean prechargeInhibitChargeEnable) {
        int tempPrechargeFlags = prechargeFlags & 65279;

        prechargeFlags = tempPrechargeFlags | (prechargeInhibitChargeEnable ? 256 : 0);
    }

    public void setPrechargeInhibitMpe(boolean prechargeInhibitMpe) {
        int tempPrechargeFlags = prechargeFlags & 65023;

        prechargeFlags = tempPrechargeFlags | (prechargeInhibitMpe ? 512 : 0);
    }

    public void setPrechargeInhibitMpo1(boolean prechargeInhibitMpo1) {
        int tempPrechargeFlags = prechargeFlags & 64511;

        prechargeFlags = tempPrechargeFlags | (prechargeInhibitMpo1 ? 1024 : 0);
    }

    public void setPrechargeInhibitMpo2(boolean prechargeInhibitMpo2) {
        int tempPrechargeFlags = prechargeFlags & 63487;

        prechargeFlags = tempPrechargeFlags | (prechargeInhibitMpo2 ? 2048 : 0);
    }

    public void setPrechargeInhibitMpo3(boolean prechargeInhibitMpo3) {
        int tempPrechargeFlags = prechargeFlags & 61439;

        prechargeFlags = tempPrechargeFlags | (prechargeInhibitMpo3 ? 4096 : 0);
    }

    public void setPrechargeInhibitMpo4(boolean prechargeInhibitMpo4) {
        int tempPrechargeFlags = prechargeFlags & 57343;

        prechargeFlags = tempPrechargeFlags | (prechargeInhibitMpo4 ? 8192 : 0);
    }

    public void setPrechargeZeroDcl(boolean prechargeZeroDcl) {
        int tempPrechargeFlags = prechargeFlags & (0xBFFF);
        prechargeFlags = tempPrechargeFlags | (prechargeZeroDcl ? 0x4000 : 0x0);
    }

    public void setPrechargeZeroCcl(boolean prechargeZeroCcl) {
        int tempPrechargeFlags = prechargeFlags & (0x7FFF);
        prechargeFlags = tempPrechargeFlags | (prechargeZeroCcl ? 0x8000 : 0x0);    
    }
    
    /**
     * Plain stores with no event and no masking.
     */
    public void setPrechargeDelay(int prechargeDelay) {
        this.prechargeDelay = prechargeDelay;
    }
    
    public void setPrechargeMaxCurrent(int prechargeMaxCurrent) {
       this.prechargeMaxCurrent = prechargeMaxCurrent;
    }
    
    public void setPrechargeMaxVDelta(int prechargeMaxVDelta) {
      this.prechargeMaxVDelta = prechargeMaxVDelta;
    }
    
    /**
     * The whole-word setters store the value as given, with no masking and no derived update of
     * the sense flags.
     */
    public void setPrechargeFlags(int prechargeFlags) {
       this.prechargeFlags = prechargeFlags;
    }
    
    public void setPrechargeSettings(int prechargeSettings) {
        this.prechargeSettings=prechargeSettings;
    }
    
    public int getJ1772DefaultAcVoltage() {
        return j1772DefaultAcVoltage;
    }

    public void setJ1772DefaultAcVoltage(int j1772DefaultAcVoltage) {
        int oldvalue = getJ1772DefaultAcVoltage();
        this.j1772DefaultAcVoltage = j1772DefaultAcVoltage;
        propertySupport.firePropertyChange("j1772DefaultAcVoltage", oldvalue, j1772DefaultAcVoltage);
    }

    public int getJ1772DisconMaxLimit() {
        return j1772DisconMaxLimit;
    }

    public void setJ1772DisconMaxLimit(int j1772DisconMaxLimit) {
        int oldvalue = getJ1772DisconMaxLimit();
        this.j1772DisconMaxLimit = j1772DisconMaxLimit;
        propertySupport.firePropertyChange("j1772DisconMaxLimit", oldvalue, j1772DisconMaxLimit);
    }

    public int getJ1772ChargerEfficiency() {
        return j1772ChargerEfficiency;
    }

    public void setJ1772ChargerEfficiency(int j1772ChargerEfficiency) {
        int oldvalue = getJ1772ChargerEfficiency();
        this.j1772ChargerEfficiency = j1772ChargerEfficiency;
        propertySupport.firePropertyChange("j1772ChargerEfficiency", oldvalue, j1772ChargerEfficiency);
    }

    public int getJ1772MinAcCurrent() {
        return j1772MinAcCurrent;
    }

    public void setJ1772MinAcCurrent(int j1772MinAcCurrent) {
        int oldvalue = getJ1772MinAcCurrent();
        this.j1772MinAcCurrent = j1772MinAcCurrent;
        propertySupport.firePropertyChange("j1772MinAcCurrent", oldvalue, j1772MinAcCurrent);
    }

    public int getJ1772ReducedDcCurrent() {
        return j1772ReducedDcCurrent;
    }

    public void setJ1772ReducedDcCurrent(int j1772ReducedDcCurrent) {
        int oldvalue = getJ1772ReducedDcCurrent();
        this.j1772ReducedDcCurrent = j1772ReducedDcCurrent;
        propertySupport.firePropertyChange("j1772ReducedDcCurrent", oldvalue, j1772ReducedDcCurrent);
    }

    public int getJ1939Address() {
        return j1939Address;
    }

    public void setJ1939Address(int j1939Address) {
        int oldvalue = getJ1939Address();
        this.j1939Address = j1939Address;
        propertySupport.firePropertyChange("j1939Address", oldvalue, j1939Address);
    }

    public int getMaxDclTemperature() {
        return maxDclTemperature;
    }

    public void setMaxDclTemperature(int maxDclTemperature) {
        int oldvalue = getMaxDclTemperature();
        this.maxDclTemperature = maxDclTemperature;
        propertySupport.firePropertyChange("maxDclTemperature", oldvalue, maxDclTemperature);
    }

    public int getMinDclTemperature() {
        return minDclTemperature;
    }

    public void setMinDclTemperature(int minDclTemperature) {
        int oldvalue = getMinDclTemperature();
        this.minDclTemperature = minDclTemperature;
        propertySupport.firePropertyChange("minDclTemperature", oldvalue, minDclTemperature);
    }

    public int getMaxCclTemperature() {
        return maxCclTemperature;
    }

    public void setMaxCclTemperature(int maxCclTemperature) {
        int oldvalue = getMaxCclTemperature();
        this.maxCclTemperature = maxCclTemperature;
        propertySupport.firePropertyChange("maxCclTemperature", oldvalue, maxCclTemperature);
    }

    public int getMinCclTemperature() {
        return minCclTemperature;
    }

    public void setMinCclTemperature(int minCclTemperature) {
        int oldvalue = getMinCclTemperature();
        this.minCclTemperature = minCclTemperature;
        propertySupport.firePropertyChange("minCclTemperature", oldvalue, minCclTemperature);
    }

    public int getVoltageRestoreDclTime() {
        return voltageRestoreDclTime;
    }

    public void setVoltageRestoreDclTime(int voltageRestoreDclTime) {
        int oldvalue = getVoltageRestoreDclTime();
        this.voltageRestoreDclTime = voltageRestoreDclTime;
        propertySupport.firePropertyChange("voltageRestoreDclTime", oldvalue, voltageRestoreDclTime);
    }

    public int getVoltageRestoreCclTime() {
        return voltageRestoreCclTime;
    }

    public void setVoltageRestoreCclTime(int voltageRestoreCclTime) {
        int oldvalue = getVoltageRestoreCclTime();
        this.voltageRestoreCclTime = voltageRestoreCclTime;
        propertySupport.firePropertyChange("voltageRestoreCclTime", oldvalue, voltageRestoreCclTime);
    }

    public int getVoltageDerateFailTime() {
        return voltageDerateFailTime;
    }

    public void setVoltageDerateFailTime(int voltageDerateFailTime) {
        int oldvalue = getVoltageDerateFailTime();
        this.voltageDerateFailTime = voltageDerateFailTime;
        propertySupport.firePropertyChange("voltageDerateFailTime", oldvalue, voltageDerateFailTime);
    }

    public int getPeakDclOffset() {
        return peakDclOffset;
    }

    /**
     * Converts a percentage of the current maximumDCL into an offset: 25 % of 400 gives 100, and
     * 33 % of 10 truncates to 3. maximumDCL must already hold its final value, because changing it
     * later does not rescale the offset.
     */
    public void setPeakDclPercent(int peakDclOffset) {
        int peakOffset = peakDclOffset * maximumDCL / 100;
        setPeakDclOffset(peakOffset);
    }

    public void setPeakDclOffset(int peakDclOffset) {
        int oldvalue = getPeakDclOffset();
        this.peakDclOffset = peakDclOffset;
        propertySupport.firePropertyChange("peakDclOffset", oldvalue, peakDclOffset);
    }

    public int getPeakCclOffset() {
        return peakCclOffset;
    }

    /**
     * Same conversion against the current maximumCCL, which must be set first.
     */
    public void setPeakCclPercent(int peakCclOffset) {
        int peakOffset = peakCclOffset * maximumCCL / 100;
        setPeakCclOffset(peakOffset);
    }

    public void setPeakCclOffset(int peakCclOffset) {
        int oldvalue = getPeakCclOffset();
        this.peakCclOffset = peakCclOffset;
        propertySupport.firePropertyChange("peakCclOffset", oldvalue, peakCclOffset);
    }

    public int getPeakIncDclTime() {
        return peakIncDclTime;
    }

    public void setPeakIncDclTime(int peakIncDclTime) {
        int oldvalue = getPeakIncDclTime();
        this.peakIncDclTime = peakIncDclTime;
        propertySupport.firePropertyChange("peakIncDclTime", oldvalue, peakIncDclTime);
    }

    public int getPeakIncCclTime() {
        return peakIncCclTime;
    }

    public void setPeakIncCclTime(int peakIncCclTime) {
        int oldvalue = getPeakIncCclTime();
        this.peakIncCclTime = peakIncCclTime;
        propertySupport.firePropertyChange("peakIncCclTime", oldvalue, peakIncCclTime);
    }

    public int getPeakDecDclTime() {
        return peakDecDclTime;
    }

    public void setPeakDecDclTime(int peakDecDclTime) {
        int oldvalue = getPeakDecDclTime();
        this.peakDecDclTime = peakDecDclTime;
        propertySupport.firePropertyChange("peakDecDclTime", oldvalue, peakDecDclTime);
    }

    public int getPeakDecCclTime() {
        return peakDecCclTime;
    }

    public void setPeakDecCclTime(int peakDecCclTime) {
        int oldvalue = getPeakDecCclTime();
        this.peakDecCclTime = peakDecCclTime;
        propertySupport.firePropertyChange("peakDecCclTime", oldvalue, peakDecCclTime);
    }

    /**
     * Copies one table row into the sensor fields. An index outside the table for the current mode
     * changes nothing.
     */
    public void setSelectedCurrentSensor(int index, boolean loadingComponents) {
        if(index >= getCurrentSensorTable().length || index < 0)
            return;

        // Each of these setters re-matches the row, so intermediate calls may see a partial update
        // and select -1 until max amps is set, at which point the row is found.
        setCurrentSensorType(getCurrentSensorTable()[index][3]);
        setCurrentSensorDivider1(getCurrentSensorTable()[index][0]);
        setCurrentSensorDivider2(getCurrentSensorTable()[index][1]);
        setCurrentSensorSwitchChan(getCurrentSensorTable()[index][2]);
        setCurrentSensorMaxAmps(getCurrentSensorTable()[index][4]);

        // During loading, a nonzero stored value is kept and only 0 is filled from the table;
        // outside loading, the table value replaces it. Example: standard row 1 fills minimum amps
        // 2, base amps 20 and compensation amps 10.
        if(!loadingComponents || getCurrentSensorMinAmps() == 0)
            setCurrentSensorMinAmps(getCurrentSensorTable()[index][5]);

        if(!loadingComponents || getIntresMinBaseAmps() == 0)
            setIntresMinBaseAmps(getCurrentSensorTable()[index][7]);

        if(!loadingComponents || getIntresMinCompAmps() == 0)
            setIntresMinCompAmps(getCurrentSensorTable()[index][9]);

    }

    /**
     * Returns the first row whose type, both dividers and maximum amps equal the stored fields, or
     * -1 if none does. A fresh profile matches row 0 of either table.
     */
    public int getSelectedCurrentSensor() {
        int index = -1;
        for(int i=0;i<getCurrentSensorTable().length; i++) {
                    if((getCurrentSensorType() == getCurrentSensorTable()[i][3]) &&
                       (getCurrentSensorDivider1() == getCurrentSensorTable()[i][0]) &&
                       (getCurrentSensorDivider2() == getCurrentSensorTable()[i][1]) &&
                       (getCurrentSensorMaxAmps() == getCurrentSensorTable()[i][4])) {
                        index = i;
                        break;
                    }
        }

        // Under JR with no exact match and type 5, the fallback accepts any row whose maximum amps
        // equals the stored value, provided that value appears in column 4 of jr2ShuntTable.
        if(DaldeRen.getApplication().getBmsUtilityType()==DaldeRen.BMS_UTILITY_JR && index == -1)
            // no exact match: look the shunt up in the JR2 shunt table
            if(getCurrentSensorType()==5) {
                for(int i=0;i<getCurrentSensorTable().length; i++) {
                            if(getCurrentSensorMaxAmps() == getCurrentSensorTable()[i][4]) {
                                for(int k=0;k<jr2ShuntTable.length;k++)
                                    if(jr2ShuntTable[k][4] == getCurrentSensorTable()[i][4]) {
                                        // The break leaves only the inner loop, so scanning
                                        // continues and the last qualifying row is the one kept.
                                        index = i;
                                        break;
                                    }
                            }
                }

            }

        return index;
    }

    /**
     * Returns the live array, so the slot objects are shared with callers.
     */
    public ProfilePopulationTable[] getPopulationTable() {
        return populationTable;
    }

    /**
     * Replaces the reference. The count and verify methods index up to slot 323, or 15 under JR,
     * so a shorter array makes them throw.
     */
    public void setPopulationTable(ProfilePopulationTable[] table) {
        populationTable = table;
    }

    public ProfileCustomFlag[] getCustomFlags() {
        return customFlags;
    }

    public void setCustomFlags(ProfileCustomFlag[] customFlags) {
        this.customFlags = customFlags;
    }

    /**
     * Only the upper bound is tested: a negative num throws ArrayIndexOutOfBoundsException, and a
     * num of 8 or more is ignored silently.
     */
    public void setCustomFlag(BmsProfile.ProfileCustomFlag customFlag, int num) {
        if(num < CUSTOM_FLAG_NUM)
            customFlags[num] = customFlag;
    }

    public ProfileCustomMessage[] getCustomMessages() {
        return customMessages;
    }

    /**
     * Replaces the slot with a fresh all-zero flag. It returns false for 8 or more and throws for
     * a negative number.
     */
    public boolean clearCustomFlagByNum(int customFlagNum) {
        if (customFlagNum < CUSTOM_FLAG_NUM) {
            customFlags[customFlagNum] = new ProfileCustomFlag();
            return true;
        }

        return false;
    }

    /**
     * Replaces the slot with a blank message. It returns false for 15 or more and throws for a
     * negative number.
     */
    public boolean clearCustomMessageByNum(int customMessageNum) {
        if(customMessageNum < CUSTOM_MESG_NUM) {
            customMessages[customMessageNum] = new ProfileCustomMessage();
            return true;
        }

        return false;
    }

    /**
     * Clears only the first slot with that ID. Passing 0 matches the first blank slot and still
     * returns true.
     */
    public boolean clearCustomMessageById(int customMessageId) {
        for(int i=0;i<CUSTOM_MESG_NUM;i++) {
            if(customMessages[i].getId() == customMessageId) {
                customMessages[i] = new ProfileCustomMessage();
                return true;
            }
        }

        return false;
    }

    /**
     * Same bounds behaviour as setCustomFlag: indices of 15 or more are ignored, and negative
     * indices throw.
     */
    public void setCustomMessage(ProfileCustomMessage customMessage, int num) {
        if(num < CUSTOM_MESG_NUM)
            customMessages[num] = customMessage;
    }

    /**
     * verifyCanbus and clearCustomMessageById read 15 entries, so the array needs at least that
     * many non-null messages.
     */
    public void setCustomMessages(ProfileCustomMessage[] customMessages) {
        this.customMessages = customMessages;
    }

    public ProfileRemoteModuleData[] getRemoteModuleData() {
        return remoteModuleData;
    }

    /**
     * Needs at least two entries, because the loaded-board and remote-thermistor accessors read
     * indices 0 and 1.
     */
    public void setRemoteModuleData(ProfileRemoteModuleData[] remoteModuleData) {
        this.remoteModuleData = remoteModuleData;
    }

    public ProfileSOCDrift[] getDriftPoints() {
        return driftPoints;
    }

    /**
     * The drift checks read SOCDRIFT_NUM entries, so the array needs at least 20 non-null points.
     */
    public void setDriftPoints(ProfileSOCDrift[] driftPoints) {
        this.driftPoints = driftPoints;
    }    

    public double[] getR1MultTable() {
        return r1MultTable;
    }

    public void setR1MultTable(double[] r1MultTable) {
        this.r1MultTable = r1MultTable;
    }

    public double[] getR2MultTable() {
        return r2MultTable;
    }

    public void setR2MultTable(double[] r2MultTable) {
        this.r2MultTable = r2MultTable;
    }

    public double[] getTau1Table() {
        return tau1Table;
    }

    public void setTau1Table(double[] tau1Table) {
        this.tau1Table = tau1Table;
    }

    public double[] getTau2Table() {
        return tau2Table;
    }

    public void setTau2Table(double[] tau2Table) {
        this.tau2Table = tau2Table;
    }

    public double[] getDclTemperatureTable() {
        return dclTemperatureTable;
    }

    /**
     * No bounds check, unlike the resistance entry getters.
     */
    public double getDclTemperatureEntry(int index) {
        return dclTemperatureTable[index];
    }

    public void setDclTemperatureTable(double[] dclTemperatureTable) {
        this.dclTemperatureTable = dclTemperatureTable;
    }

    public void setDclTemperatureTableEntry(int index, double value) {
        dclTemperatureTable[index] = value;
    }

    public double[] getCclTemperatureTable() {
        return cclTemperatureTable;
    }

    public double getCclTemperatureEntry(int index) {
        return cclTemperatureTable[index];
    }

    public void setCclTemperatureTable(double[] cclTemperatureTable) {
        this.cclTemperatureTable = cclTemperatureTable;
    }

    public void setCclTemperatureTableEntry(int index, double value) {
        cclTemperatureTable[index] = value;
    }

    public double[] getFaultResistanceTable() {
        return faultResistanceTable;
    }

    public void setFaultResistanceTable(double[] faultResistanceTable) {
        this.faultResistanceTable = faultResistanceTable;
    }

    public double[] getResistanceTable() {
        return resistanceTable;
    }

    /**
     * Entries at or above TEMP_COMP_NUM are ignored; negative entries throw.
     */
    public void setFaultResistanceTableEntry(int entry, double value) {
        if(entry < TEMP_COMP_NUM)
            faultResistanceTable[entry] = value;

    }

    public void setResistanceTableEntry(int entry, double value) {
        if(entry < TEMP_COMP_NUM)
            resistanceTable[entry] = value;
    }

    /**
     * Entries at or above TEMP_COMP_NUM read as 0.0, which a caller cannot tell apart from a
     * stored 0.0.
     */
    public double getResistanceTableEntry(int entry) {
        if(entry < TEMP_COMP_NUM)
            return resistanceTable[entry];

        return 0.0;
    }

    public double getFaultResistanceTableEntry(int entry) {
        if(entry < TEMP_COMP_NUM)
            return faultResistanceTable[entry];

        return 0.0;
    }

    public ProfileCustomMode[] getCustomModes() {
        return customModes;
    }

    public void setCustomModes(ProfileCustomMode[] customModes) {
        this.customModes = customModes;
    }

    public double[] getTemperatureTable() {
        return temperatureTable;
    }

    public double[] getCapacityTable() {
        return capacityTable;
    }

    public void setResistanceTable(double[] resistanceTable) {
        this.resistanceTable = resistanceTable;
    }

    /**
     * No bounds check, unlike the resistance entry setters.
     */
    public void setCapacityTableElement(int element, double value) {
        capacityTable[element] = value;
    }

    public void setCapacityTable(double[] capacityTable) {
        this.capacityTable = capacityTable;
    }

    public void setTemperatureTable(double[] temperatureTable) {
        this.temperatureTable = temperatureTable;
    }

    /**
     * Listeners added here receive every event the firing setters send; the setters that store
     * silently never reach them.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
      propertySupport.removePropertyChangeListener(listener);
    }
}
