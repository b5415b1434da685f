package dalderen;
import java.io.Serializable;

/**
 * Only static constants are declared here, and Java serialization writes no static fields, so a
 * serialized instance carries no data and these values do not travel with it.
 */
public class BmsProfile implements Serializable {
    /**
     * Cell, thermistor and count limits used to size per-profile tables.
     */
    public static final int MIN_POPULATED_CELLS_PER_CHIP = 4;
    public static final int MAX_CELL_NUM = 324;
    public static final int MAX_NUM_THERMISTORS = 24;

    /**
     * Table sizes for the custom modes and the SOC drift points.
     */
    public static final int CUSTOM_MODE_NUM = 6;
    public static final int SOCDRIFT_NUM = 20;

    /**
     * Table sizes for the custom messages, custom flags, temperature compensation entries and
     * remotes.
     */
    public static final int CUSTOM_MESG_NUM = 15;
    public static final int CUSTOM_FLAG_NUM = 8;
    public static final int TEMP_COMP_NUM = 25;
    public static final int MAX_REMOTE_NUM = 10;

    //GPI Functions
    public static final int GPI_FUNCTION_IGNITION = 0;
    public static final int GPI_FUNCTION_DTC = 1;
    public static final int GPI_FUNCTION_CHARGE_CCL_REDUCE = 2;
    public static final int GPI_FUNCTION_MIN_CELL_VOLTAGE = 3;
    public static final int GPI_FUNCTION_SPECIAL = 4;
    public static final int GPI_FUNCTION_CHARGER_PRESENT = 5;
    public static final int GPI_FUNCTION_MAX_CELL_VOLTAGE = 6;
    public static final int GPI_FUNCTION_HVIL_INPUT = 7;
    /**
     * Disabled is 8, not 0, so a GPI function value of 0 selects ignition, not disabled.
     */
    public static final int GPI_FUNCTION_DISABLED = 8;
    public static final int GPI_FUNCTION_PRECHARGE_START = 9;


    //GPO Functions
    public static final int GPO_FUNCTION_MIL = 0;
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

    /**
     * MPO setting indices start at 5, and this class defines no constants for indices 0 to 4.
     */
    public static final int MPO_SETTING_OUTPUT_POLARITY = 5;
    public static final int MPO_SETTING_TRIGGER_FAULTS = 6;
    public static final int MPO_SETTING_FAULT_POLARITY = 7;

    //custom message transmit functions
    public static final int CUSTOM_TRANSMIT_IGNORE = 0;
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
    /**
     * This is a separate code from CUSTOM_TRANSMIT_PACK_CURR (12), so choosing the signed or
     * unsigned current form means choosing a different code.
     */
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
    public static final int CUSTOM_TRANSMIT_FLOAT_VOLTAGE = 118;
    public static final int CUSTOM_TRANSMIT_PRECHARGE_STATE = 119;
    /**
     * Equals the highest transmit code, CUSTOM_TRANSMIT_PRECHARGE_STATE (119). Raise it with any
     * new code above 119. Codes 102 to 117 have no constant in this class, so a range check
     * against 0..119 accepts them.
     */
    public static final int MAX_CUSTOM_TRANSMIT = 119;

    /**
     * Receive codes are numbered on their own and overlap the transmit codes. For example, 2 is
     * CUSTOM_RECEIVE_SIM_REQ_MODE here but CUSTOM_TRANSMIT_CHECKSUM in the transmit list, so a
     * code only has meaning next to its direction.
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
    /**
     * Equals the highest receive code, CUSTOM_RECEIVE_CANBUS_HVIL (22). Any receive code added
     * past 22 needs this raised with it.
     */
    public static final int MAX_CUSTOM_RECEIVE = 22;

    //custom message flags
    public static final int CUSTOM_MESG_FLAG_EXTENDED = 0;
    public static final int CUSTOM_MESG_FLAG_RX = 1;
    public static final int CUSTOM_MESG_FLAG_KEEPALIVE = 2;
    public static final int CUSTOM_MESG_FLAG_ISREADY = 3;
    public static final int CUSTOM_MESG_FLAG_ISCHARGING = 4;

    public static final int CUSTOM_MESG_FLAG_MPI1 = 5;
    public static final int CUSTOM_MESG_FLAG_CAN1 = 6;
    public static final int CUSTOM_MESG_FLAG_CAN2 = 7;

    public static final int CUSTOM_MESG_FLAG_MPI2 = 8;
    public static final int CUSTOM_MESG_FLAG_MPI3 = 9;

    public static final int CUSTOM_MESG_FLAG_RETRANS = 10;
    public static final int CUSTOM_MESG_FLAG_J1939 = 11;
    public static final int CUSTOM_MESG_FLAG_MASTER = 12;

    /**
     * Field flag indices run from 0 to CUSTOM_FIELD_FLAG_MAX.
     */
    public static final int CUSTOM_FIELD_FLAG_SIGNED = 0;
    public static final int CUSTOM_FIELD_FLAG_LSB = 1;
    public static final int CUSTOM_FIELD_FLAG_ENDIAN = 2;

    public static final int CUSTOM_FIELD_FLAG_ZERO_CHRG = 3;

    public static final int CUSTOM_FIELD_FLAG_FLOAT = 4;

    /**
     * Currently equals CUSTOM_FIELD_FLAG_FLOAT. A new field flag at index 5 or higher must raise
     * this as well.
     */
    public static final int CUSTOM_FIELD_FLAG_MAX = 4; //highest flag index supported for custom fields

    /**
     * Fan flag indices run from 0 to 3 and are numbered separately from the other flag groups.
     */
    public static final int FAN_FLAG_ENABLED = 0;
    public static final int FAN_FLAG_MON_POLARITY = 1;
    public static final int FAN_FLAG_DUTY_POLARITY = 2;
    public static final int FAN_FLAG_WARMUP = 3;

    //limit status flags
    public static final int LIMIT_FLAG_SOC_CHARGE_TERM = 0;
    public static final int LIMIT_FLAG_REENABLE_BALANCING = 1;
    public static final int LIMIT_FLAG_NO_AM = 2;
    public static final int LIMIT_FLAG_DISCHARGE_READY = 3;
    public static final int LIMIT_FLAG_DISCHARGE_INTLOCK = 4;
    public static final int LIMIT_FLAG_NO_INTLOCK = 5;
    public static final int LIMIT_FLAG_NO_TP_SENSOR = 6;

    /**
     * Index 0 holds a placeholder, so the active settings occupy indices 1 to 14.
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
     * Parallel setting indices run from 0 to 8. The pairs at 0 and 1 and at 2 and 3 each give two
     * indices to one named item.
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

    public static final int RELAY_POPULATED_SAFETY = 0;
    public static final int RELAY_POPULATED_CHARGE = 1;
    public static final int RELAY_POPULATED_DISCHARGE = 2;
    /**
     * Each enforce index is the matching populated index plus 4, and index 3 is left free. For
     * example, charge is populated at 1 and enforced at 5, and discharge is populated at 2 and
     * enforced at 6.
     */
    public static final int RELAY_ENFORCE_SAFETY = 4;
    public static final int RELAY_ENFORCE_CHARGE = 5;
    public static final int RELAY_ENFORCE_DISCHARGE = 6;

    /**
     * The four unit types take the values 0 to 3, so any one of them fits in two bits.
     */
    public static final int UNIT_TYPE_NONE = 0;
    public static final int UNIT_TYPE_MASTER = 1;
    public static final int UNIT_TYPE_MASTER_SLAVE = 2;
    public static final int UNIT_TYPE_SLAVE = 3;

    /**
     * The array holds 16 names at positions 0 to 15, with "None" at 0. The entries are not ordered
     * by current rating, so a sensor is identified by its position, not by its range.
     */
    public static final String[] standardCurrentSensorNames = new String[] {"None", "LEM DHAB S/134 (+/-200A)",
            "LEM DHAB S/124 (+/-500A)", "LEM DHAB S/133 (+/-750A)", "LEM DHAB S/155 (+/-800A)",
            "LEM DHAB S/137 (+/-1000A)", "2X LEM DHAB S/124 (+/-1000A)", "2X LEM DHAB S/133 (+/-1500A)",
            "2X LEM DHAB S/155 (+/-1600A)", "2X LEM DHAB S/137 (+/-2000A)", "LEM DHAB S/106 (+/-20A)", "LEM DHAB S/118 (+/-350A)", "Thousand Hundred 500-OCE (+/- 500A)"
            , "Thousand Hundred 500-OCF (+/- 1000A)", "LEM HSNBV D-06 (+/-300A)", "SoCan SCY13C-750A (+/- 750A) Hall"};

}
