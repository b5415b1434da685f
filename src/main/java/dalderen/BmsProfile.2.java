package dalderen;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class BmsProfile implements Serializable {

    /**
     * Non-static inner class: each instance holds a reference to its enclosing BmsProfile and must
     * be created through one, as the BmsProfile constructor does. By default the matrix holds
     * eight entries, indices 0 to 7.
     */
    public class ProfileCustomFlag {
        private int[] typeMatrix = new int[8];

        public ProfileCustomFlag() {

            for (int x=0;x<8;x++){
                typeMatrix[x]=0;
            }
        }

        /**
         * Stores the caller's array itself, not a copy, so later writes by the caller show up
         * here. The length is not checked. With fewer than eight entries, toString and any index
         * past the end throw ArrayIndexOutOfBoundsException. Extra entries are kept but never
         * printed.
         */
        public void setTypeMatrix(int[] mtx){
            typeMatrix=mtx;
        }

        /**
         * Returns the live array, so writing into it changes this flag directly.
         */
        public int[] getTypeMatrix(){
            return typeMatrix;
        }

        /**
         * x must be a valid index into the current matrix: 0 to 7 unless setTypeMatrix replaced
         * it. Any other value throws ArrayIndexOutOfBoundsException.
         */
        public void setType(int x, int type){
            typeMatrix[x]=type;
        }

        public int getType(int x){
            return typeMatrix[x];
        }

        /**
         * For an eight-entry matrix the result is always 16 uppercase hex characters, two per
         * entry. Only the low byte of each entry is kept, so 255 gives "FF", 256 gives "00" and -1
         * gives "FF".
         */
        @Override
        public String toString(){
            String returnString = "";
            for (int x=0;x<8;x++){
                returnString+= String.format("%02X", typeMatrix[x] & 0xFF);
            }
            return returnString;
        }
    }

    /**
     * Indices 12 to 23 are the twelve shunts, in the same order as the rows of jr2ShuntTable.
     */
    public static final String[] jrCurrentSensorNames={"None","LEM DHAB S/134 (+/-200A) Hall Effect","LEM DHAB S/124 (+/-500A) Hall Effect","LEM DHAB S/133 (+/-750A) Hall Effect","LEM DHAB S/155 (+/-800A) Hall Effect","LEM DHAB S/137 (+/-1000A) Hall Effect","2X LEM DHAB S/124 (+/-1000A) Hall Effect","2X LEM DHAB S/133 (+/-1500A) Hall Effect","2X LEM DHAB S/155 (+/-1600A) Hall Effect","2X LEM DHAB S/137 (+/-2000A) Hall Effect",
                                                      "LEM DHAB S/106 (+/-20A) Hall Effect","LEM DHAB S/118 (+/-350A) Hall Effect","[20A, 50mV] (30A, 75mV) Shunt","[50A, 50mV] (75A, 75mV) Shunt","[100A, 50mV] (150A, 75mV) Shunt","[150A, 50mV] (200A, 75mV) Shunt","[200A, 50mV] (300A, 75mV) Shunt","[300A, 50mV] (400A, 75mV) Shunt","[333A, 50mV] (500A, 75mV) Shunt","[400A, 50mV] (600A, 75mV) Shunt","[500A, 50mV] (750A, 75mV) Shunt","[600A, 50mV] (900A, 75mV) Shunt","[660A, 50mV] (100A, 75mV) Shunt","[1000A, 50mV] (1500A, 75mV) Shunt",
                                                      "LEM HASS 50-S (+/- 150A) Hall Effect","LEM HASS 100-S (+/- 300A) Hall Effect","LEM HASS 200-S (+/- 600A) Hall Effect","LEM HASS 300-S (+/- 900A) Hall Effect","LEM HASS 400-S (+/- 1100A) Hall Effect","LEM HASS 500-S (+/- 1100A) Hall Effect","LEM HASS 600-S (+/- 1100A) Hall Effect","Thousand Hundred 500-OCD (+/- 1100A)","Thousand Hundred 500-OCE (+/- 500A)","Thousand Hundred 500-OCF (+/- 1000A)","SoCan SCY13C-750A (+/- 750A) Hall", "LEM HSNBV-D06 (+/- 300A)", "LEM DHAB S/124 - S/137 Cross-check"};
    /**
     * Only 16 rows of 10 values, so indices 16 and up from jrCurrentSensorNames have no row here.
     * Rows 0 to 11 match the same rows of jrCurrentSensorTable from the fourth value on; only the
     * first three values differ.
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
     * 37 rows of 10 values, the same count as jrCurrentSensorNames, so a name's index picks the
     * row at that same index. Row 0 is all zeros, like the "None" entry. Add or remove a sensor at
     * the same position in both arrays, or every later name lines up with the wrong row.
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
     * Twelve rows, and unlike the other two tables there is no all-zero first row. Row k ends in
     * the same six values as jrCurrentSensorTable row k+12, which is the k-th shunt in
     * jrCurrentSensorNames. For example, row 0 and row 12 both end in 240,2,10,5,5,3. The second
     * value is the first divided by 10 with the fraction dropped, so 666 gives 66. The comma after
     * the last row is legal Java and adds no row.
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


    protected PropertyChangeSupport propertySupport;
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
    protected int limitFlags = 0;
    protected int balanceDeltaVoltage = 0;
    protected int balanceVoltage = 0;
    protected int balanceDuration = 0;
    protected int balanceDelay = 0;
    protected int minimumFanTemperature = 0;
    protected int fanDeltaTemperature = 0;
    protected int fanFlags = 0;
    protected int fanMonitorMaxVoltage = 0;
    protected int populatedRemoteThermistors = 0;
    protected int intakeThermistorNum = 0;
    protected int canbusFrequency = 0;
    protected int canbus2Frequency = 0;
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
    protected int currentSensorDivider1 = 0;
    protected int currentSensorDivider2 = 0;
    protected int currentSensorSwitchChan = 0;
    protected int currentSensorMaxAmps = 0;
    protected int currentSensorMinAmps = 0;
    protected int currentSensorSelected = 0;
    protected int intresDelay = 0;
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
    protected int prechargeSettings = 0;
    protected int prechargeFlags = 0;
    protected int prechargeDelay = 0;
    protected int prechargeMaxCurrent = 0;
    protected int prechargeMaxVDelta = 0;
    protected int thermistorBcastId = 0;
    protected int thermistorBcastInterface = 0;
    protected int underVoltageMaxChargeCurrent = 0;
    protected int underVoltageMaxChargeVoltage = 0;

    protected int profileHardwareRevision = 0;
    protected String profileNicknameStr = "";

    //arrays
    protected ProfilePopulationTable[] populationTable = new ProfilePopulationTable[324];
    protected ProfileCustomMode[] customModes = new ProfileCustomMode[6];
    protected ProfileSOCDrift[] driftPoints = new ProfileSOCDrift[20];
    protected ProfileCustomMessage[] customMessages = new ProfileCustomMessage[15];
    protected ProfileCustomFlag[] customFlags = new ProfileCustomFlag[8];
    protected ProfileRemoteModuleData[] remoteModuleData = new ProfileRemoteModuleData[10];

    /**
     * Each table has 25 slots. The constructor fills none of them, so every value starts at 0.0.
     */
    protected double[] resistanceTable = new double[25];
    protected double[] capacityTable = new double[25];
    protected double[] temperatureTable = new double[25];
    protected double[] r1MultTable = new double[25];
    protected double[] r2MultTable = new double[25];
    protected double[] tau1Table = new double[25];
    protected double[] tau2Table = new double[25];
    protected double[] faultResistanceTable = new double[25];
    protected double[] dclTemperatureTable = new double[25];
    protected double[] cclTemperatureTable = new double[25];

    public static final int PROFILE_VERIFY_OK=0;
    public static final int PROFILE_VERIFY_CELLCOUNT=1;
    public static final int PROFILE_VERIFY_POPULATION=2;
    public static final int PROFILE_VERIFY_DTCS=3;
    public static final int PROFILE_VERIFY_SOCDRIFT_DUPLICATE=4;
    public static final int PROFILE_VERIFY_SOCDRIFT_ORDER=5;
    public static final int PROFILE_VERIFY_CELLBCAST=6;
    public static final int PROFILE_VERIFY_CANBUS=7;

    /**
     * The loop bounds repeat the array sizes declared above as literals. If a size changes, change
     * its bound too, or slots stay null or the loop throws.
     */
    public BmsProfile(){
        //initialize propertySupport
        propertySupport=new PropertyChangeSupport(this);

        for (int x=0;x<6;x++){
            customModes[x]=new ProfileCustomMode();
        }
        for (int x=0;x<20;x++){
            driftPoints[x]=new ProfileSOCDrift();
        }
        for (int x=0;x<8;x++){
            customFlags[x]=new ProfileCustomFlag();
        }
        for (int x =0;x<10;x++){
            remoteModuleData[x]=new ProfileRemoteModuleData();
        }
        for (int x =0;x<15;x++){
            customMessages[x]=new ProfileCustomMessage();
        }
        for (int x =0;x<324;x++){
            populationTable[x]=new ProfilePopulationTable();
        }
    }
}
