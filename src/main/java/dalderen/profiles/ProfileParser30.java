/*
 * Converts a battery management profile between the fields of a BmsProfile and a fixed-layout hex
 * string of 3474 bytes, in both directions. parseFromString checks the length and an additive
 * checksum, then reads fields one after another with the inherited reader helpers and passes each
 * into the profile through its setters. profileToString walks the same fields in the same order
 * with the inherited writer helpers, appends a checksum and returns the text. The two methods
 * share only the profile object and the parent's parse and generate fields, but their call
 * sequences follow one field order, so a field added, removed or resized in one must change at the
 * same position in the other. A few fields are scaled or bit-packed on the way in and unpacked on
 * the way out, and generating the string also corrects or recomputes several profile values in
 * place.
 */
package dalderen.profiles;

import dalderen.BmsProfile;

/**
 * Each instance is bound to the one BmsProfile given to the constructor; parsing writes into that
 * object, and generating reads from it and also adjusts several of its fields before writing them.
 */
public class ProfileParser30 extends ProfileParser {
    public static final String PROFILE_VERSION = "3.0.0";
    /**
     * Size in bytes of the whole profile, including its trailing checksum; the text carries two
     * hex digits per byte, so a valid string has at least 6948 characters.
     */
    public static final int PROFILE_TOTAL_BYTE_SIZE = 0xd92; // 3474

    public static final int MIN_POPULATED_CELLS_PER_CHIP = 4;
    /**
     * Number of population-table entries read and written, one value field each.
     */
    public static final int MAX_CELL_NUM = 324;
    public static final int MAX_NUM_THERMISTORS = 24;
    /**
     * These counts fix how many records of each repeated block are read and written; changing one
     * shifts every later field in both methods and changes the total size.
     */
    public static final int CUSTOM_MODE_NUM = 6;
    public static final int SOCDRIFT_NUM = 20;
    public static final int CUSTOM_MESG_NUM = 15;
    public static final int CUSTOM_FLAG_NUM = 8;
    public static final int TEMP_COMP_NUM = 25;
    public static final int MAX_REMOTE_NUM = 10;
    /**
     * Scale between the stored precharge delay and the number carried in the string: parsing
     * multiplies by it and generating divides by it.
     */
    public static final int PRECHARGE_UPDATE_TIMER = 2;

    /**
     * The profile both methods work on; the constructor keeps the caller's reference, so a
     * successful parse changes the caller's object directly.
     */
    private BmsProfile bmsProfile;

    /**
     * Only keeps the profile reference; no reading or checking happens until parseFromString or
     * profileToString is called.
     */
    public ProfileParser30(BmsProfile bmsProfile) {
        this.bmsProfile = bmsProfile;
    }

    @Override
    public int getProfileSize() { return PROFILE_TOTAL_BYTE_SIZE; }

    /**
     * Returns false before any setter runs when the string is shorter than 6948 characters or its
     * checksum does not match; otherwise it overwrites every field it reads and returns true. A
     * character pair that is not valid hex makes Integer.parseInt throw NumberFormatException
     * during the checksum pass, which is also before any setter runs.
     */
    @Override
    public boolean parseFromString(String profileString) {
        int checksum = 0;
        int profileChecksum = 0;
        int checksumOffset = 0;
        // bcastInterface collects the two interface bits unpacked from each packed broadcast
        // identifier.
        int tempWork = 0, bcastInterface;

        // The reader helpers called below take no position argument, so the sequence of calls
        // itself is the field layout; resetting here makes each parse start at the first field
        // even when the parser is reused.
        parsePlaceholder = 0;
        parseProfileString = profileString;

        // Fresh record objects are built for these arrays, so a parse does not edit the records
        // the profile currently holds; the new arrays reach the profile only through the setters
        // further down.
        BmsProfile.ProfilePopulationTable[] populationTable = new BmsProfile.ProfilePopulationTable[MAX_CELL_NUM];
        BmsProfile.ProfileCustomMode[] customModes = new BmsProfile.ProfileCustomMode[CUSTOM_MODE_NUM];
        BmsProfile.ProfileSOCDrift[] driftPoints = new BmsProfile.ProfileSOCDrift[SOCDRIFT_NUM];
        BmsProfile.ProfileCustomMessage[] customMessages = new BmsProfile.ProfileCustomMessage[CUSTOM_MESG_NUM];
        BmsProfile.ProfileCustomFlag[] customFlags = new BmsProfile.ProfileCustomFlag[CUSTOM_FLAG_NUM];
        BmsProfile.ProfileRemoteModuleData[] remoteModuleData = new BmsProfile.ProfileRemoteModuleData[MAX_REMOTE_NUM];
        double[] r1MultTable;
        double[] r2MultTable;
        double[] tau1Table;
        double[] tau2Table;
        double[] dclTemperatureTable;
        double[] cclTemperatureTable;
        double[] resistanceTable = new double[TEMP_COMP_NUM];
        double[] capacityTable = new double[TEMP_COMP_NUM];
        double[] temperatureTable = new double[TEMP_COMP_NUM];
        double[] faultResistanceTable = new double[TEMP_COMP_NUM];

        // Elements are created with bmsProfile.new because they are inner classes tied to that
        // profile instance; every slot is filled before reading, so the setter calls in the loops
        // below never meet a null element.
        for (int i = 0; i < CUSTOM_MODE_NUM; i++)   customModes[i] = bmsProfile.new ProfileCustomMode();
        for (int i = 0; i < SOCDRIFT_NUM; i++)      driftPoints[i] = bmsProfile.new ProfileSOCDrift();
        for (int i = 0; i < CUSTOM_FLAG_NUM; i++)   customFlags[i] = bmsProfile.new ProfileCustomFlag();
        for (int i = 0; i < CUSTOM_MESG_NUM; i++)   customMessages[i] = bmsProfile.new ProfileCustomMessage();
        for (int i = 0; i < MAX_CELL_NUM; i++)      populationTable[i] = bmsProfile.new ProfilePopulationTable();
        for (int i = 0; i < MAX_REMOTE_NUM; i++)    remoteModuleData[i] = bmsProfile.new ProfileRemoteModuleData();
        // The length check comes after the allocations but before any setter; a string longer than
        // 6948 characters passes it.
        if (parseProfileString.length() < (PROFILE_TOTAL_BYTE_SIZE * 2) ) return false;

        // The checksum starts from a fixed seed and adds each two-digit hex byte as an unsigned
        // value from 0 to 255.
        checksum = 0x00001234;
        int i = 0;
        // Stopping 8 characters before the end leaves out the 8-digit checksum that
        // profileToString appends; for a 6948-character string the loop sums the 3470 bytes that
        // start at character offsets 0 to 6938.
        while (i < parseProfileString.length() - 8) {
            checksum += Integer.parseInt(parseProfileString.substring(i, i+2), 16);
            i+=2;
        }

        checksumOffset = PROFILE_TOTAL_BYTE_SIZE * 2 - 6;   // offset of the checksum digits compared below
        // Only the last 6 of the 8 checksum digits are compared. For generated strings that is
        // enough: the largest possible sum, 3470 times 255 plus 0x1234, is 889510, below 0xFFFFFF,
        // so the two leading digits are 00.
        profileChecksum = Integer.parseInt(parseProfileString.substring(checksumOffset, checksumOffset+6), 16);

        // On mismatch, no profile field has been touched yet. From here on the new remote module
        // data and every setter go straight into bmsProfile.
        if (checksum != profileChecksum) return false;
        // The fresh remote module records are attached before anything else is read, so the
        // profile holds them while their counts are still unset; those counts are filled much
        // later, in the loop after the r2 multiplier table.
        bmsProfile.setRemoteModuleData(remoteModuleData);

        bmsProfile.setCanbusFrequency(getByteFromString());
        bmsProfile.setCanbus2Frequency(getByteFromString());
        bmsProfile.setObd2EcuId(getLongFromString());

        // Placeholder fields like this one are still consumed so that every later field stays at
        // its offset; profileToString writes zeros in the same positions.
        getByteFromString();    // unused
        bmsProfile.setTotalAmphours(getLongFromString());
        bmsProfile.setMaximumCellVoltage(getValueFromString());
        bmsProfile.setMinimumCellVoltage(getValueFromString());
        bmsProfile.setWeakcellVariance(getValueFromString());
        getValueFromString();   // unused
        bmsProfile.setMaximumPackVoltage(getValueFromString());
        bmsProfile.setMinimumPackVoltage(getValueFromString());
        bmsProfile.setDischargeRelayRestore(getValueFromString());
        bmsProfile.setChargeRelayRestore(getValueFromString());

        bmsProfile.setMaximumCCL(getValueFromString());
        bmsProfile.setMaximumDCL(getValueFromString());
        bmsProfile.setBiasCorrectionDischarge(getByteFromString());
        bmsProfile.setBiasCorrectionCharge(getByteFromString());
        getValueFromString();   // unused
        bmsProfile.setMaxChargeTime(getValueFromString());
        bmsProfile.setMaxChargeAmperage(getValueFromString());
        bmsProfile.setMaxChargeCellVoltage(getValueFromString());
        bmsProfile.setMaxChargePackVoltage(getValueFromString());
        bmsProfile.setChargeReenableTime(getValueFromString());
        bmsProfile.setSimulatedPackAmphours(getValueFromString());
        bmsProfile.setSimulatedPackStartSOC(getByteFromString());
        bmsProfile.setDischargeRelayRestoreSoc(getByteFromString());
        bmsProfile.setChargeRelayRestoreSoc(getByteFromString());
        bmsProfile.setSimulatedPackZeroSOC(getByteFromString());
        bmsProfile.setSimulatedPack100SOC(getByteFromString());

        bmsProfile.setCurrentSensorType(getByteFromString());
        bmsProfile.setCurrentSensorPolarity(getByteFromString());
        bmsProfile.setDepletedSOC(getByteFromString());
        bmsProfile.setChargedSOC(getByteFromString());
        bmsProfile.setMinimumSOH(getByteFromString());
        bmsProfile.setDerateLowSOCStart(getByteFromString());
        bmsProfile.setDerateLowSOCAmperage(getByteFromString());
        // Low-temperature derate starts go through the signed reader, while the high-temperature
        // starts further down use the plain byte reader; profileToString writes both kinds with
        // addByteToString.
        bmsProfile.setDerateLowTempDCLStart(getSignedByteFromString());
        bmsProfile.setDerateLowTempDCLAmperage(getByteFromString());
        bmsProfile.setDerateLowTempCCLStart(getSignedByteFromString());
        bmsProfile.setDerateLowTempCCLAmperage(getByteFromString());
        bmsProfile.setDerateHighSOCStart(getByteFromString());
        bmsProfile.setDerateHighSOCAmperage(getByteFromString());
        bmsProfile.setDerateHighTempDCLStart(getByteFromString());
        bmsProfile.setDerateHighTempDCLAmperage(getByteFromString());
        bmsProfile.setDerateHighTempCCLStart(getByteFromString());
        bmsProfile.setDerateHighTempCCLAmperage(getByteFromString());

        bmsProfile.setLimitFlags(getByteFromString());
        bmsProfile.setBalanceDeltaVoltage(getValueFromString());
        bmsProfile.setBalanceVoltage(getValueFromString());
        bmsProfile.setBalanceDuration(getValueFromString());
        bmsProfile.setBalanceDelay(getValueFromString());
        bmsProfile.setMinimumFanTemperature(getByteFromString());
        bmsProfile.setFanDeltaTemperature(getByteFromString());
        bmsProfile.setFanFlags(getByteFromString());

        bmsProfile.setFanMonitorMaxVoltage(getValueFromString());
        bmsProfile.setIntakeThermistorNum(getByteFromString());
        bmsProfile.setRelaysPopulated(getByteFromString());
        bmsProfile.setVoltageDerateDclTime(getByteFromString());
        bmsProfile.setVoltageDerateCclTime(getByteFromString());
        bmsProfile.setVoltageRestoreDclTime(getByteFromString());
        bmsProfile.setVoltageRestoreCclTime(getByteFromString());
        bmsProfile.setVoltageDerateFailTime(getByteFromString());
        bmsProfile.setPeakDclOffset(getByteFromString());
        bmsProfile.setPeakCclOffset(getByteFromString());
        bmsProfile.setPeakIncDclTime(getByteFromString());
        bmsProfile.setPeakIncCclTime(getByteFromString());
        bmsProfile.setPeakDecDclTime(getByteFromString());
        bmsProfile.setPeakDecCclTime(getByteFromString());

        bmsProfile.setPopulatedRemoteThermistors(getLongFromString());
        bmsProfile.setDefaultMode(getByteFromString());
        bmsProfile.setIsolationClipping(getValueFromString());
        bmsProfile.setIsolationThreshold(getValueFromString());
        bmsProfile.setCurrentSensorDivider1(getLongFromString());
        bmsProfile.setCurrentSensorDivider2(getLongFromString());
        bmsProfile.setCurrentSensorSwitchChan(getLongFromString());
        bmsProfile.setCurrentSensorMaxAmps(getValueFromString());
        bmsProfile.setCurrentSensorMinAmps(getValueFromString());

        getByteFromString();    // unused

        bmsProfile.setIntresDelay(getValueFromString());

        bmsProfile.setIntresEvalCompPercent(getByteFromString());

        bmsProfile.setIntresMinCompAmps(getValueFromString());
        bmsProfile.setIntresDCMultiplier(getByteFromString());
        bmsProfile.setFanErrorPercent(getByteFromString());

        bmsProfile.setIntresEvalBasePercent(getByteFromString());

        bmsProfile.setIntresMinBaseAmps(getValueFromString());

        bmsProfile.setIntresEvalTimeout(getByteFromString());

        bmsProfile.setFanMaxChargingSpeed(getByteFromString());
        bmsProfile.setFanMaxReadySpeed(getByteFromString());

        // The broadcast frequency is stored four times larger than the byte in the string: a byte
        // of 25 becomes 100. profileToString divides by 4, so a value that is not a multiple of 4
        // comes back rounded down.
        bmsProfile.setBattcellBcastFreq(getByteFromString() * 4);

        // The 32-bit word packs a 29-bit identifier with a two-bit interface number in bits 30 and
        // 31; bit 29 is not read. For example 0x80000123 gives identifier 0x123 and interface 2,
        // and 0x40000123 gives interface 1.
        tempWork = getLongFromString();
        bmsProfile.setBattcellBcastId(tempWork & 0x1fffffff);
        bcastInterface = 0;
        if ((tempWork & 0x40000000) != 0)
            bcastInterface |= 1;
        // 0x80000000 is a negative int literal, but as a mask it still tests only bit 31.
        if ((tempWork & 0x80000000) != 0)
            bcastInterface |= 2;
        bmsProfile.setBattcellBcastInterface(bcastInterface);                     // Interface in bits 30,31


        // The identifier occupies the low 11 bits and the interface bits 11 and 12, and bits above
        // 12 are dropped. For example 0x1A05 gives identifier 0x205 and interface 3.
        tempWork = getValueFromString();
        bmsProfile.setDisplayBcastId(tempWork & 0x7ff);
        bmsProfile.setDisplayBcastInterface((tempWork & 0x1800) >> 11);                 // Interface in bits 11,12

        bmsProfile.setMaximumDacCCL(getValueFromString());
        bmsProfile.setMaximumDacDCL(getValueFromString());
        bmsProfile.setEcmSimulationInterface(getByteFromString());


        bmsProfile.setMinimumBalanceVoltage(getValueFromString());

        bmsProfile.setUnitType(getByteFromString());

        // The string holds a count that is turned into the fan frequency. A count of 125 gives 125
        // times 1.6 = 200, and 1000000/200 = 5000. A count of 10 or less, including zero, falls
        // back to 5000 and is never divided. The cast truncates, so 126 gives 4960.
        tempWork = getValueFromString();
        if (tempWork > 10)
            tempWork = (int)(1 / ((tempWork * 1.6)) * 1000000);                   // convert to frequency
        else
            tempWork = 5000;

        bmsProfile.setFanFrequency(tempWork);

        bmsProfile.setParallelStrings(getByteFromString());

        bmsProfile.setBmsSettings1(getValueFromString());

        bmsProfile.setMpoFunction(getByteFromString());
        bmsProfile.setMpi1Type(getByteFromString());
        bmsProfile.setMpiParameter(getValueFromString());
        bmsProfile.setMpoExtra(getValueFromString());

        bmsProfile.setIsolationDelay(getByteFromString());

        bmsProfile.setPulseCCL(getValueFromString());
        bmsProfile.setPulseRestCCL(getValueFromString());
        bmsProfile.setPulseCCLTimer(getValueFromString());
        bmsProfile.setPulseCCLIncrement(getValueFromString());
        bmsProfile.setPulseDCL(getValueFromString());
        bmsProfile.setPulseRestDCL(getValueFromString());
        bmsProfile.setPulseDCLTimer(getValueFromString());
        bmsProfile.setPulseDCLIncrement(getValueFromString());

        bmsProfile.setMpoExtraOff(getValueFromString());

        getByteFromString();    // unused

        bmsProfile.setChargerSafetyMinSoc(getByteFromString());
        bmsProfile.setChargerSafetySocTimer(getByteFromString());

        bmsProfile.setMpoLowTemperature(getSignedByteFromString());
        bmsProfile.setMpoHighTemperature(getSignedByteFromString());

        bmsProfile.setMpo2Type(getByteFromString());
        bmsProfile.setMpo2Extra(getValueFromString());
        bmsProfile.setMpo2ExtraOff(getValueFromString());
        bmsProfile.setMpo2LowTemperature(getSignedByteFromString());
        bmsProfile.setMpo2HighTemperature(getSignedByteFromString());

        bmsProfile.setMpo3Type(getByteFromString());
        bmsProfile.setMpo3Extra(getValueFromString());
        bmsProfile.setMpo3ExtraOff(getValueFromString());
        bmsProfile.setMpo3LowTemperature(getSignedByteFromString());
        bmsProfile.setMpo3HighTemperature(getSignedByteFromString());

        bmsProfile.setMpo4Type(getByteFromString());
        bmsProfile.setMpo4Extra(getValueFromString());
        bmsProfile.setMpo4ExtraOff(getValueFromString());
        bmsProfile.setMpo4LowTemperature(getSignedByteFromString());
        bmsProfile.setMpo4HighTemperature(getSignedByteFromString());


        bmsProfile.setMpeType(getByteFromString());
        bmsProfile.setMpeExtra(getValueFromString());
        bmsProfile.setMpeExtraOff(getValueFromString());
        bmsProfile.setMpeLowTemperature(getSignedByteFromString());
        bmsProfile.setMpeHighTemperature(getSignedByteFromString());

        bmsProfile.setMpi2Type(getByteFromString());
        bmsProfile.setMpi2Parameter(getValueFromString());

        bmsProfile.setMpi3Type(getByteFromString());
        bmsProfile.setMpi3Parameter(getValueFromString());

        bmsProfile.setBatteryTypeId(getValueFromString());

        bmsProfile.setHotPackTemperature(getSignedByteFromString());

        bmsProfile.setRc1Duration(getValueFromString());
        bmsProfile.setRc2Duration(getValueFromString());

        bmsProfile.setMaxDischargeRelayReenableCount(getByteFromString());
        bmsProfile.setMaxChargeRelayReenableCount(getByteFromString());

        bmsProfile.setThermistorBvalue(getValueFromString());
        bmsProfile.setThermResistanceChecksum(getValueFromString());

        bmsProfile.setChargeRelayVoltageRestoreDelay(getByteFromString());
        bmsProfile.setChargeRelayCurrentRestoreDelay(getByteFromString());
        bmsProfile.setDischargeRelayVoltageRestoreDelay(getByteFromString());
        bmsProfile.setDischargeRelayCurrentRestoreDelay(getByteFromString());
        bmsProfile.setPeakIncRelayDclTime(getByteFromString());
        bmsProfile.setPeakIncRelayCclTime(getByteFromString());

        bmsProfile.setDriftDelay(getByteFromString());
        bmsProfile.setDriftRate(getByteFromString());

        bmsProfile.setLoadedThermModules(getByteFromString());

        bmsProfile.setJ1939Address(getByteFromString());

        bmsProfile.setMaxDclTemperature(getSignedByteFromString());

        bmsProfile.setMinDclTemperature(getSignedByteFromString());

        bmsProfile.setMaxCclTemperature(getSignedByteFromString());
        bmsProfile.setMinCclTemperature(getSignedByteFromString());

        bmsProfile.setJ1772MinAcCurrent(getValueFromString());

        bmsProfile.setJ1772ReducedDcCurrent(getValueFromString());

        bmsProfile.setCaptestLowCellvTolerance(getValueFromString());

        bmsProfile.setCaptestHighCellvTolerance(getValueFromString());

        bmsProfile.setPopulatedThermistors(getByteFromString());

        bmsProfile.setLoadedRemoteBoards1(getValueFromString());
        bmsProfile.setLoadedRemoteBoards2(getValueFromString());
        bmsProfile.setLoadedRemoteBoards3(getValueFromString());
        bmsProfile.setLoadedRemoteBoards4(getValueFromString());

        bmsProfile.setJ1772ChargerEfficiency(getByteFromString());

        bmsProfile.setJ1772DisconMaxLimit(getValueFromString());

        bmsProfile.setJ1772DefaultAcVoltage(getValueFromString());

        bmsProfile.setMinimumParallelModules(getByteFromString());

        bmsProfile.setParallelStringSettings(getValueFromString());

        bmsProfile.setParallelStringMaxDeltaVoltage(getValueFromString());

        bmsProfile.setMinimumSafetyVoltage(getValueFromString());

        bmsProfile.setExtendedBalancingMinimumVoltage(getValueFromString());

        // The stored duration is the string value divided by 60 with integer division, so 3600
        // becomes 60 and so does 3630; profileToString multiplies by 60 on the way back.
        bmsProfile.setExtendedBalancingDuration((getValueFromString())/60);

        bmsProfile.setCurrentRangeFaultTime(getValueFromString());

        bmsProfile.setFloatVoltageTarget(getValueFromString());

        bmsProfile.setFloatVoltageTimerReduce(getValueFromString());

        bmsProfile.setFloatVoltageTimerRestore(getValueFromString());

        bmsProfile.setFloatVoltageMaxReduction(getValueFromString());

        bmsProfile.setMinimumChargeCellVoltage(getValueFromString());

        bmsProfile.setInhibitResistanceUpdates(getByteFromString());

        bmsProfile.setMaximumThermistorFaults(getByteFromString());

        bmsProfile.setContactorLoadMaxOpens(getValueFromString());

        bmsProfile.setContactorLoadMaxCurrent(getValueFromString());

        // Bit 7 carries the fault direction and the low 7 bits carry the delta: 0x85 gives
        // direction 1 and delta 5, while 0x05 gives direction 0 and delta 5.
        tempWork = getByteFromString();
        if ((tempWork & 0x80) > 0)
            bmsProfile.setSocDriftFaultDirection(1);
        else
            bmsProfile.setSocDriftFaultDirection(0);

        bmsProfile.setSocDriftFaultDelta(tempWork & 0x7f);

        bmsProfile.setBalanceInhibitCurrent(getValueFromString());
        bmsProfile.setJ1772ShutoffDelay(getValueFromString());
        bmsProfile.setExtendedBalancingResetSoc(getByteFromString());
        bmsProfile.setAltBalanceDeltaVoltage(getValueFromString());
        bmsProfile.setFloatVoltageCclPercent(getByteFromString());

        bmsProfile.setCurrentSensorOffset1Default(getValueFromString());
        bmsProfile.setCurrentSensorOffset2Default(getValueFromString());

        bmsProfile.setCurrentSensorMaxOffsetDelta(getValueFromString());

        bmsProfile.setMaxThermistorDelta(getByteFromString());

        bmsProfile.setPrechargeFlags(getValueFromString());
        bmsProfile.setPrechargeSettings(getValueFromString());
        // A string value of 15 is stored as 30.
        bmsProfile.setPrechargeDelay(getValueFromString() * PRECHARGE_UPDATE_TIMER);
        bmsProfile.setPrechargeMaxCurrent(getValueFromString());
        bmsProfile.setPrechargeMaxVDelta(getValueFromString());

        tempWork = getLongFromString();
        bmsProfile.setThermistorBcastId(tempWork & 0x1fffffff);
        bcastInterface = 0;
        if ((tempWork & 0x40000000) != 0)
            bcastInterface |= 1;
        if ((tempWork & 0x80000000) != 0)
            bcastInterface |= 2;
        bmsProfile.setThermistorBcastInterface(bcastInterface);              // Interface in bits 30,31

        bmsProfile.setUnderVoltageMaxChargeCurrent( getValueFromString() );
        bmsProfile.setUnderVoltageMaxChargeVoltage( getValueFromString() );

        // reserved bytes
        for (i=0; i < 224; i++ )
            tempWork = getByteFromString();


        // The r1 multiplier table starts right after the 224 reserved bytes, which are skipped in
        // full because profileToString writes exactly 224 zero bytes there. Each of the 25 entries
        // is read as an integer value field and kept as a double.
        r1MultTable = new double[TEMP_COMP_NUM];
        for (int n = 0; n < TEMP_COMP_NUM; n++)
            r1MultTable[n] = getValueFromString();

        bmsProfile.setR1MultTable(r1MultTable);

        tau1Table = new double[TEMP_COMP_NUM];
        for ( int n = 0; n < TEMP_COMP_NUM; n++)
            tau1Table[n] = getValueFromString();

        bmsProfile.setTau1Table(tau1Table);

        r2MultTable = new double[TEMP_COMP_NUM];
        for (int n = 0; n < TEMP_COMP_NUM; n++)
            r2MultTable[n] = getValueFromString();

        bmsProfile.setR2MultTable(r2MultTable);

        // Each remote module contributes two value fields, loaded chips first and populated
        // thermistors second. A field is stored only when the record's current count is 0;
        // otherwise it is still read and dropped, so the read position advances by the same amount
        // either way.
        for (int n = 0; n < MAX_REMOTE_NUM; n++)  {
            if (remoteModuleData[n].getLoadedChips() == 0)
                remoteModuleData[n].setLoadedChips(getValueFromString());
            else
                getValueFromString();

            if (remoteModuleData[n].getPopulatedThermistors() == 0)
                remoteModuleData[n].setPopulatedThermistors(getValueFromString());
            else
                getValueFromString();
        }

        tau2Table = new double[TEMP_COMP_NUM];
        for (int n = 0; n < TEMP_COMP_NUM; n++)
            tau2Table[n] = getValueFromString();
        bmsProfile.setTau2Table(tau2Table);

        dclTemperatureTable = new double[TEMP_COMP_NUM];
        for (int n = 0; n < TEMP_COMP_NUM; n++)
            dclTemperatureTable[n] = getValueFromString();
        bmsProfile.setDclTemperatureTable(dclTemperatureTable);

        cclTemperatureTable = new double[TEMP_COMP_NUM];
        for (int n = 0; n < TEMP_COMP_NUM; n++)
            cclTemperatureTable[n] = getValueFromString();
        bmsProfile.setCclTemperatureTable(cclTemperatureTable);


        // One value per cell slot, 324 in all, stored through each fresh record's setValue;
        // profileToString writes these records back by appending their string form.
        for( int n = 0; n < MAX_CELL_NUM; n++) {
            populationTable[n].setValue(getValueFromString());
        }
        bmsProfile.setPopulationTable(populationTable);



        // Each of the 6 custom modes is eight consecutive bytes in this order; profileToString
        // emits them through each record's string form, which therefore has to keep the same field
        // order.
        for( int n = 0; n < CUSTOM_MODE_NUM; n++ ) {
            customModes[n].setReportSoc(getByteFromString());
            customModes[n].setExitLowSoc(getByteFromString());
            customModes[n].setEnterLowSoc(getByteFromString());
            customModes[n].setExitHighSoc(getByteFromString());
            customModes[n].setEnterHighSoc(getByteFromString());
            customModes[n].setExitLowMode(getByteFromString());
            customModes[n].setExitHighMode(getByteFromString());
            customModes[n].setEcuMode(getByteFromString());
        }
        bmsProfile.setCustomModes(customModes);

        faultResistanceTable = new double[TEMP_COMP_NUM];
        for (int n = 0; n < TEMP_COMP_NUM; n++)
            faultResistanceTable[n] = getValueFromString();
        bmsProfile.setFaultResistanceTable(faultResistanceTable);

        // The read order after the custom modes is fault resistance, temperature, resistance, then
        // capacity, and the write loops in profileToString follow that same order.
        for (int n = 0; n < TEMP_COMP_NUM; n++)
            temperatureTable[n] = getValueFromString();
        bmsProfile.setTemperatureTable(temperatureTable);

        for (int n = 0; n < TEMP_COMP_NUM; n++)
            resistanceTable[n] = getValueFromString();
        bmsProfile.setResistanceTable(resistanceTable);

        // The capacity table holds one byte per entry, unlike the neighbouring tables, which use
        // value fields; the bytes are kept as doubles.
        for (int n = 0; n < TEMP_COMP_NUM; n++)
            capacityTable[n] = getByteFromString();
        bmsProfile.setCapacityTable(capacityTable);

        // Each drift point is a pair of value fields, SOC percent first and voltage second.
        for( int n = 0; n < SOCDRIFT_NUM; n++)  {
            driftPoints[n].setSocPercent(getValueFromString());
            driftPoints[n].setVoltage(getValueFromString());
        }
        bmsProfile.setDriftPoints(driftPoints);


        // The custom flags block is 8 groups of 8 bytes, 64 bytes in all; the inner bound reuses
        // CUSTOM_FLAG_NUM as the number of entries per group.
        for (int g = 0; g < CUSTOM_FLAG_NUM; g++) {
            for( int n = 0; n < CUSTOM_FLAG_NUM; n++) {
                customFlags[g].setType(n, getByteFromString());
            }
        }
        bmsProfile.setCustomFlags(customFlags);


        // Each custom message is a long identifier, two bytes for frequency and length, a value of
        // message flags, eight bytes of field flags, eight bytes of types, and then five arrays of
        // eight values for offset, maximum, minimum, divisor and multiplier. canMessageToString
        // writes this same sequence.
        for( int n = 0; n < CUSTOM_MESG_NUM; n++) {
            customMessages[n].setId(getLongFromString());
            customMessages[n].setFrequency(getByteFromString());
            customMessages[n].setLength(getByteFromString());
            customMessages[n].setMessageFlags(getValueFromString());
            for( int g = 0; g < 8; g++) {
                customMessages[n].setFieldFlags(g, getByteFromString());
            }
            for( int g = 0; g < 8; g++) {
                customMessages[n].setType(g, getByteFromString());
            }
            for( int g = 0; g < 8; g++) {
                customMessages[n].setOff(g, getValueFromString());
            }
            for( int g = 0; g < 8; g++) {
                customMessages[n].setMax(g, getValueFromString());
            }
            for( int g = 0; g < 8; g++) {
                customMessages[n].setMin(g, getValueFromString());
            }
            for( int g = 0; g < 8; g++) {
                customMessages[n].setDiv(g, getValueFromString());
            }
            for( int g = 0; g < 8; g++) {
                customMessages[n].setMult(g, getValueFromString());
            }
        }
        bmsProfile.setCustomMessages(customMessages);

        // after parsing all data recalculate config values
        bmsProfile.updateTotalCellCount();

        return true;
    }

    /**
     * Builds the hex string from the current profile and appends an 8-digit checksum. It is not
     * read-only: before writing, it sets the intres delay to 360 and the eval timeout to 50,
     * clamps balance duration and delay, may reset the fan frequency, and stores a freshly
     * computed thermistor checksum, all in bmsProfile itself.
     */
    @Override
    public String profileToString() {
        int checksum = 0;
        double[] r1_mult_table, r2_mult_table, tau1_table, tau2_table, dcl_temperature_table, ccl_temperature_table;
        int tempWork = 0;

        // The direct appends below add to this shared field, and the writer helpers take no target
        // argument, so clearing it first keeps a second call from extending the previous output.
        generateProfileString = "";

        // These record arrays are fetched once here, so the later loops write whatever objects the
        // profile held at this moment.
        BmsProfile.ProfilePopulationTable[] populationTable = bmsProfile.getPopulationTable();
        BmsProfile.ProfileCustomMode[] customModes = bmsProfile.getCustomModes();
        BmsProfile.ProfileSOCDrift[] driftPoints = bmsProfile.getDriftPoints();
        BmsProfile.ProfileCustomMessage[] customMessages = bmsProfile.getCustomMessages();
        BmsProfile.ProfileCustomFlag[] customFlags = bmsProfile.getCustomFlags();
        BmsProfile.ProfileRemoteModuleData[] remoteModuleData = bmsProfile.getRemoteModuleData();

        double[] resistanceTable = bmsProfile.getResistanceTable();
        double[] capacityTable = bmsProfile.getCapacityTable();
        double[] temperatureTable = bmsProfile.getTemperatureTable();

        r1_mult_table = new double[TEMP_COMP_NUM];
        r2_mult_table = new double[TEMP_COMP_NUM];
        tau1_table = new double[TEMP_COMP_NUM];
        tau2_table = new double[TEMP_COMP_NUM];
        dcl_temperature_table = new double[TEMP_COMP_NUM];
        ccl_temperature_table = new double[TEMP_COMP_NUM];
        double[] faultResistanceTable = new double[TEMP_COMP_NUM];

        // check for valid values
        bmsProfile.setIntresDelay(360);
        bmsProfile.setIntresEvalTimeout(50);

        // A duration of 0 or above 1200 becomes 1200, and a delay of 0 or above 80 becomes 80; for
        // example a duration of 1500 is written as 1200, while 900 is kept.
        if ( (bmsProfile.getBalanceDuration() == 0) || (bmsProfile.getBalanceDuration() > 1200) )
            bmsProfile.setBalanceDuration(1200);
        if ( (bmsProfile.getBalanceDelay() == 0) || (bmsProfile.getBalanceDelay() > 80) )
            bmsProfile.setBalanceDelay(80);

        addByteToString( bmsProfile.getCanbusFrequency());
        addByteToString( bmsProfile.getCanbus2Frequency());
        addLongToString( bmsProfile.getObd2EcuId());

        addByteToString( 0);      // unused
        addLongToString( bmsProfile.getTotalAmphours());
        addValueToString(bmsProfile.getMaximumCellVoltage());
        addValueToString( bmsProfile.getMinimumCellVoltage());
        addValueToString( bmsProfile.getWeakcellVariance());
        addValueToString( 0);     // unused
        addValueToString( bmsProfile.getMaximumPackVoltage());
        addValueToString( bmsProfile.getMinimumPackVoltage());
        addValueToString( bmsProfile.getDischargeRelayRestore());
        addValueToString( bmsProfile.getChargeRelayRestore());

        addValueToString( bmsProfile.getMaximumCCL());
        addValueToString( bmsProfile.getMaximumDCL());
        addByteToString( bmsProfile.getBiasCorrectionDischarge());
        addByteToString( bmsProfile.getBiasCorrectionCharge());
        addValueToString( 0);     // unused
        addValueToString( bmsProfile.getMaxChargeTime());
        addValueToString( bmsProfile.getMaxChargeAmperage());
        addValueToString( bmsProfile.getMaxChargeCellVoltage());
        addValueToString( bmsProfile.getMaxChargePackVoltage());
        addValueToString( bmsProfile.getChargeReenableTime());
        addValueToString( bmsProfile.getSimulatedPackAmphours());
        addByteToString( bmsProfile.getSimulatedPackStartSOC());
        addByteToString( bmsProfile.getDischargeRelayRestoreSoc());
        addByteToString( bmsProfile.getChargeRelayRestoreSoc());
        addByteToString( bmsProfile.getSimulatedPackZeroSOC());
        addByteToString( bmsProfile.getSimulatedPack100SOC());

        addByteToString( bmsProfile.getCurrentSensorType());
        addByteToString( bmsProfile.getCurrentSensorPolarity());
        addByteToString( bmsProfile.getDepletedSOC());
        addByteToString( bmsProfile.getChargedSOC());
        addByteToString( bmsProfile.getMinimumSOH());
        addByteToString( bmsProfile.getDerateLowSOCStart());
        addByteToString( bmsProfile.getDerateLowSOCAmperage());
        addByteToString( bmsProfile.getDerateLowTempDCLStart());
        addByteToString( bmsProfile.getDerateLowTempDCLAmperage());
        addByteToString( bmsProfile.getDerateLowTempCCLStart());
        addByteToString( bmsProfile.getDerateLowTempCCLAmperage());
        addByteToString( bmsProfile.getDerateHighSOCStart());
        addByteToString( bmsProfile.getDerateHighSOCAmperage());
        addByteToString( bmsProfile.getDerateHighTempDCLStart());
        addByteToString( bmsProfile.getDerateHighTempDCLAmperage());
        addByteToString( bmsProfile.getDerateHighTempCCLStart());
        addByteToString( bmsProfile.getDerateHighTempCCLAmperage());

        addByteToString( bmsProfile.getLimitFlags());
        addValueToString( bmsProfile.getBalanceDeltaVoltage());
        addValueToString( bmsProfile.getBalanceVoltage());
        addValueToString( bmsProfile.getBalanceDuration());
        addValueToString( bmsProfile.getBalanceDelay());
        addByteToString( bmsProfile.getMinimumFanTemperature());
        addByteToString( bmsProfile.getFanDeltaTemperature());
        addByteToString( bmsProfile.getFanFlags());

        addValueToString( bmsProfile.getFanMonitorMaxVoltage());
        addByteToString( bmsProfile.getIntakeThermistorNum());

        addByteToString( bmsProfile.getRelaysPopulated());
        addByteToString( bmsProfile.getVoltageDerateDclTime());
        addByteToString( bmsProfile.getVoltageDerateCclTime());
        addByteToString( bmsProfile.getVoltageRestoreDclTime());
        addByteToString( bmsProfile.getVoltageRestoreCclTime());
        addByteToString( bmsProfile.getVoltageDerateFailTime());
        addByteToString( bmsProfile.getPeakDclOffset());
        addByteToString( bmsProfile.getPeakCclOffset());
        addByteToString( bmsProfile.getPeakIncDclTime());
        addByteToString( bmsProfile.getPeakIncCclTime());
        addByteToString( bmsProfile.getPeakDecDclTime());
        addByteToString( bmsProfile.getPeakDecCclTime());

        addLongToString( bmsProfile.getPopulatedRemoteThermistors());
        addByteToString( bmsProfile.getDefaultMode());
        addValueToString( bmsProfile.getIsolationClipping());
        addValueToString( bmsProfile.getIsolationThreshold());
        addLongToString( bmsProfile.getCurrentSensorDivider1());
        addLongToString( bmsProfile.getCurrentSensorDivider2());
        addLongToString( bmsProfile.getCurrentSensorSwitchChan());
        addValueToString( bmsProfile.getCurrentSensorMaxAmps());
        addValueToString( bmsProfile.getCurrentSensorMinAmps());

        addByteToString( 0);      // unused

        addValueToString( bmsProfile.getIntresDelay());

        addByteToString( bmsProfile.getIntresEvalCompPercent());

        addValueToString( bmsProfile.getIntresMinCompAmps());
        addByteToString( bmsProfile.getIntresDCMultiplier());
        addByteToString( bmsProfile.getFanErrorPercent());
        addByteToString( bmsProfile.getIntresEvalBasePercent());

        addValueToString( bmsProfile.getIntresMinBaseAmps());

        addByteToString( bmsProfile.getIntresEvalTimeout());

        addByteToString( bmsProfile.getFanMaxChargingSpeed());
        addByteToString( bmsProfile.getFanMaxReadySpeed());

        // Reverses the multiply by 4 done in parseFromString: 100 writes 25, and 102 also writes
        // 25.
        addByteToString( bmsProfile.getBattcellBcastFreq()/4);

        // The interface is masked to two bits and shifted into bits 30 and 31, so identifier 0x123
        // with interface 2 becomes 0x80000123. The identifier itself is not masked here, so it
        // must already fit in 29 bits to leave the interface bits intact.
        tempWork = bmsProfile.getBattcellBcastId();
        tempWork = tempWork | ((bmsProfile.getBattcellBcastInterface() & 0x03) << 30);
        addLongToString( tempWork);
        // Identifier 0x205 with interface 3 becomes 0x1A05, the inverse of the unpacking in
        // parseFromString.
        tempWork = bmsProfile.getDisplayBcastId();
        tempWork = tempWork | ((bmsProfile.getDisplayBcastInterface() & 0x03) << 11);                      // move interface to bits 11,12
        addValueToString( tempWork);

        addValueToString( bmsProfile.getMaximumDacCCL());
        addValueToString( bmsProfile.getMaximumDacDCL());

        addByteToString( bmsProfile.getEcmSimulationInterface());

        addValueToString( bmsProfile.getMinimumBalanceVoltage());

        addByteToString( bmsProfile.getUnitType());

        // The frequency is turned back into the count the string holds. A frequency below 10,
        // including 0, is first replaced by 5000 and stored into the profile, which also keeps the
        // division away from zero. With 5000: 5000 times 1.6 = 8000, and 1000000/8000 = 125, the
        // count that parses back to 5000.
        if (bmsProfile.getFanFrequency() < 10)
            bmsProfile.setFanFrequency(5000);
        tempWork = (int)(1 / ((bmsProfile.getFanFrequency() * 1.6)) * 1000000);
        addValueToString( tempWork);

        addByteToString( bmsProfile.getParallelStrings());

        addValueToString( bmsProfile.getBmsSettings1());

        addByteToString( bmsProfile.getMpoFunction());
        addByteToString( bmsProfile.getMpi1Type());
        addValueToString( bmsProfile.getMpiParameter());
        addValueToString( bmsProfile.getMpoExtra());

        addByteToString(bmsProfile.getIsolationDelay());

        addValueToString( bmsProfile.getPulseCCL());
        addValueToString( bmsProfile.getPulseRestCCL());
        addValueToString( bmsProfile.getPulseCCLTimer());
        addValueToString( bmsProfile.getPulseCCLIncrement());
        addValueToString( bmsProfile.getPulseDCL());
        addValueToString( bmsProfile.getPulseRestDCL());
        addValueToString( bmsProfile.getPulseDCLTimer());
        addValueToString( bmsProfile.getPulseDCLIncrement());

        addValueToString( bmsProfile.getMpoExtraOff());

        addByteToString( 0);      // unused

        addByteToString( bmsProfile.getChargerSafetyMinSoc());
        addByteToString( bmsProfile.getChargerSafetySocTimer());

        addByteToString( bmsProfile.getMpoLowTemperature());
        addByteToString( bmsProfile.getMpoHighTemperature());

        addByteToString( bmsProfile.getMpo2Type());
        addValueToString( bmsProfile.getMpo2Extra());
        addValueToString( bmsProfile.getMpo2ExtraOff());
        addByteToString( bmsProfile.getMpo2LowTemperature());
        addByteToString( bmsProfile.getMpo2HighTemperature());

        addByteToString( bmsProfile.getMpo3Type());
        addValueToString( bmsProfile.getMpo3Extra());
        addValueToString( bmsProfile.getMpo3ExtraOff());
        addByteToString( bmsProfile.getMpo3LowTemperature());
        addByteToString( bmsProfile.getMpo3HighTemperature());

        addByteToString( bmsProfile.getMpo4Type());
        addValueToString( bmsProfile.getMpo4Extra());
        addValueToString( bmsProfile.getMpo4ExtraOff());
        addByteToString( bmsProfile.getMpo4LowTemperature());
        addByteToString( bmsProfile.getMpo4HighTemperature());

        addByteToString( bmsProfile.getMpeType());
        addValueToString( bmsProfile.getMpeExtra());
        addValueToString( bmsProfile.getMpeExtraOff());
        addByteToString( bmsProfile.getMpeLowTemperature());
        addByteToString( bmsProfile.getMpeHighTemperature());

        addByteToString( bmsProfile.getMpi2Type());
        addValueToString( bmsProfile.getMpi2Parameter());

        addByteToString( bmsProfile.getMpi3Type());
        addValueToString( bmsProfile.getMpi3Parameter());

        addValueToString( bmsProfile.getBatteryTypeId());

        addByteToString( bmsProfile.getHotPackTemperature());

        addValueToString( bmsProfile.getRc1Duration());
        addValueToString( bmsProfile.getRc2Duration());

        addByteToString( bmsProfile.getMaxDischargeRelayReenableCount());
        addByteToString( bmsProfile.getMaxChargeRelayReenableCount());

        addValueToString( bmsProfile.getThermistorBvalue());

        // The thermistor checksum is recomputed by computeThermistorBvalueChecksum and saved into
        // the profile before writing, so the string carries the current result rather than the
        // value that was parsed.
        bmsProfile.setThermResistanceChecksum(bmsProfile.computeThermistorBvalueChecksum());
        addValueToString( bmsProfile.getThermResistanceChecksum());

        addByteToString( bmsProfile.getChargeRelayVoltageRestoreDelay());
        addByteToString( bmsProfile.getChargeRelayCurrentRestoreDelay());
        addByteToString( bmsProfile.getDischargeRelayVoltageRestoreDelay());
        addByteToString( bmsProfile.getDischargeRelayCurrentRestoreDelay());
        addByteToString( bmsProfile.getPeakIncRelayDclTime());
        addByteToString( bmsProfile.getPeakIncRelayCclTime());

        addByteToString( bmsProfile.getDriftDelay());
        addByteToString( bmsProfile.getDriftRate());

        addByteToString( bmsProfile.getLoadedThermModules());

        addByteToString( bmsProfile.getJ1939Address());

        addByteToString( bmsProfile.getMaxDclTemperature());

        addByteToString( bmsProfile.getMinDclTemperature());

        addByteToString( bmsProfile.getMaxCclTemperature());
        addByteToString( bmsProfile.getMinCclTemperature());

        addValueToString( bmsProfile.getJ1772MinAcCurrent());

        addValueToString( bmsProfile.getJ1772ReducedDcCurrent());

        addValueToString( bmsProfile.getCaptestLowCellvTolerance());

        addValueToString( bmsProfile.getCaptestHighCellvTolerance());

        addByteToString( bmsProfile.getPopulatedThermistors());

        addValueToString( bmsProfile.getLoadedRemoteBoards1());
        addValueToString( bmsProfile.getLoadedRemoteBoards2());
        addValueToString( bmsProfile.getLoadedRemoteBoards3());
        addValueToString( bmsProfile.getLoadedRemoteBoards4());

        addByteToString( bmsProfile.getJ1772ChargerEfficiency());

        addValueToString( bmsProfile.getJ1772DisconMaxLimit());

        addValueToString( bmsProfile.getJ1772DefaultAcVoltage());

        addByteToString( bmsProfile.getMinimumParallelModules());

        addValueToString( bmsProfile.getParallelStringSettings());

        addValueToString( bmsProfile.getParallelStringMaxDeltaVoltage());

        addValueToString( bmsProfile.getMinimumSafetyVoltage());

        addValueToString( bmsProfile.getExtendedBalancingMinimumVoltage());

        // Undoes the divide by 60 from parseFromString: a stored 60 is written as 3600.
        tempWork = bmsProfile.getExtendedBalancingDuration();
        tempWork = tempWork * 60;
        addValueToString( tempWork);

        addValueToString( bmsProfile.getCurrentRangeFaultTime());

        addValueToString( bmsProfile.getFloatVoltageTarget());

        addValueToString( bmsProfile.getFloatVoltageTimerReduce());

        addValueToString( bmsProfile.getFloatVoltageTimerRestore());

        addValueToString( bmsProfile.getFloatVoltageMaxReduction());

        addValueToString( bmsProfile.getMinimumChargeCellVoltage());

        addByteToString( bmsProfile.getInhibitResistanceUpdates());

        addByteToString( bmsProfile.getMaximumThermistorFaults());

        addValueToString( bmsProfile.getContactorLoadMaxOpens());

        addValueToString( bmsProfile.getContactorLoadMaxCurrent());

        // Direction 1 with delta 5 is written as 0x85; any direction above 0 sets bit 7.
        tempWork = bmsProfile.getSocDriftFaultDelta();
        if (bmsProfile.getSocDriftFaultDirection() > 0)
            tempWork = tempWork | 0x80;
        addByteToString( tempWork);

        addValueToString( bmsProfile.getBalanceInhibitCurrent());

        addValueToString( bmsProfile.getJ1772ShutoffDelay());

        addByteToString( bmsProfile.getExtendedBalancingResetSoc());

        addValueToString( bmsProfile.getAltBalanceDeltaVoltage());

        addByteToString( bmsProfile.getFloatVoltageCclPercent());

        addValueToString( bmsProfile.getCurrentSensorOffset1Default());
        addValueToString( bmsProfile.getCurrentSensorOffset2Default());

        addValueToString( bmsProfile.getCurrentSensorMaxOffsetDelta());

        addByteToString( bmsProfile.getMaxThermistorDelta());

        addValueToString( bmsProfile.getPrechargeFlags());
        addValueToString( bmsProfile.getPrechargeSettings());
        // Integer division halves the stored delay, so 30 and 31 both write 15.
        addValueToString( bmsProfile.getPrechargeDelay() / PRECHARGE_UPDATE_TIMER);                                    // divide by update timer
        addValueToString( bmsProfile.getPrechargeMaxCurrent());
        addValueToString( bmsProfile.getPrechargeMaxVDelta());

        tempWork = bmsProfile.getThermistorBcastId();
        tempWork = tempWork | ((bmsProfile.getThermistorBcastInterface() & 0x03) << 30);
        addLongToString( tempWork);
        addValueToString( bmsProfile.getUnderVoltageMaxChargeCurrent() );
        addValueToString( bmsProfile.getUnderVoltageMaxChargeVoltage() );

        // Exactly 224 zero bytes, matching the 224 bytes parseFromString skips; the count must
        // stay equal on both sides.
        for ( int j = 0; j < 224; j++)
            addByteToString(0);                                                                      // reserved


        // Table entries are doubles cast to int before writing, so any fractional part is dropped;
        // values that came from a parsed string are already whole numbers.
        r1_mult_table = bmsProfile.getR1MultTable();
        for( int n = 0; n < TEMP_COMP_NUM; n++)
            addValueToString( (int)r1_mult_table[n] );

        tau1_table = bmsProfile.getTau1Table();
        for( int n = 0; n < TEMP_COMP_NUM; n++)
            addValueToString( (int)tau1_table[n] );

        r2_mult_table = bmsProfile.getR2MultTable();
        for( int n = 0; n < TEMP_COMP_NUM; n++)
            addValueToString( (int)r2_mult_table[n] );

        // Remote module records, like the population, mode, drift and flag records below, are
        // written by appending their string form directly, so each record's toString must produce
        // the fields in the order the parse loops read them.
        remoteModuleData = bmsProfile.getRemoteModuleData();
        for( int n = 0; n < MAX_REMOTE_NUM; n++)
            generateProfileString += remoteModuleData[n];

        tau2_table = bmsProfile.getTau2Table();
        for( int n = 0; n < TEMP_COMP_NUM; n++)
            addValueToString( (int)tau2_table[n] );

        dcl_temperature_table = bmsProfile.getDclTemperatureTable();
        for( int n = 0; n < TEMP_COMP_NUM; n++)
            addValueToString( (int)dcl_temperature_table[n] );

        ccl_temperature_table = bmsProfile.getCclTemperatureTable();
        for( int n = 0; n < TEMP_COMP_NUM; n++)
            addValueToString( (int)ccl_temperature_table[n] );

        for (int i = 0; i < MAX_CELL_NUM; i++)
            generateProfileString += populationTable[i];

        for (int i = 0; i < CUSTOM_MODE_NUM; i++)
            generateProfileString += customModes[i];

        faultResistanceTable = bmsProfile.getFaultResistanceTable();
        for( int n = 0; n < TEMP_COMP_NUM; n++)
            addValueToString( (int)faultResistanceTable[n]);

        // Temperature and resistance tables are the arrays fetched at the start of this method;
        // together with the fault resistance and capacity loops they keep the read order of
        // parseFromString.
        for( int n = 0; n < TEMP_COMP_NUM; n++)
            addValueToString( (int)temperatureTable[n]);

        for( int n = 0; n < TEMP_COMP_NUM; n++)
            addValueToString( (int)resistanceTable[n]);

        // Capacity entries are written as single bytes, matching the byte reads in
        // parseFromString.
        for( int n = 0; n < TEMP_COMP_NUM; n++)
            addByteToString( (int)capacityTable[n]);

        for (int i = 0; i < SOCDRIFT_NUM; i++)
            generateProfileString += driftPoints[i];

        for (int i = 0; i < CUSTOM_FLAG_NUM; i++)
            generateProfileString += customFlags[i];

        // Custom messages are formatted by canMessageToString instead of their own string form.
        for (int i = 0; i < CUSTOM_MESG_NUM; i++)  {
            generateProfileString += canMessageToString(customMessages[i]);
        }

        // Same seed as in parseFromString, summed over every byte written so far. The checksum is
        // computed before it is appended, which is why the read side stops 8 characters short.
        checksum = 0x00001234;
        int i = 0;
        while (i < generateProfileString.length()) {
            checksum += Integer.parseInt(generateProfileString.substring(i,i+2), 16);
            i+=2;
        }
        // These 8 hex digits end the string; parseFromString compares only the last 6 of them.
        generateProfileString += String.format("%08X", checksum & 0xffffffff);

        return generateProfileString;
    }

    /**
     * Formats one custom message in the field order parseFromString reads. The layout is 8 hex
     * digits of identifier, 2 each for frequency and length, 4 for message flags, 2 for each of
     * the eight field flags and eight types, and 4 for each of the 40 offset, maximum, minimum,
     * divisor and multiplier entries: 208 characters, or 104 bytes, per message. Masking with 0xff
     * or 0xffff cuts a negative number to its low byte or low 16 bits, so -1 prints as FF or FFFF
     * and no field grows wider.
     */
    public String canMessageToString(BmsProfile.ProfileCustomMessage customMessage) {
        String returnString = "";

        // The identifier mask covers all 32 bits, so a negative int prints as its 8-digit two's
        // complement form.
        returnString = String.format("%08X", customMessage.getId() & 0xffffffff) +
                       String.format("%02X", customMessage.getFrequency() & 0xff) +
                       String.format("%02X", customMessage.getLength() & 0xff) +
                       String.format("%04X", customMessage.getMessageFlags() & 0xffff);

        for( int i = 0; i < 8; i++ )
            returnString += String.format("%02X", customMessage.getFlagMatrix()[i] & 0xff);

        for( int i = 0; i < 8; i++ )
            returnString += String.format("%02X", customMessage.getTypeMatrix()[i] & 0xff);

        for( int i = 0; i < 8; i++ )
            returnString += String.format("%04X", customMessage.getOffMatrix()[i] & 0xffff);

        for( int i = 0; i < 8; i++ )
            returnString += String.format("%04X", customMessage.getMaxMatrix()[i] & 0xffff);

        for( int i = 0; i < 8; i++ )
            returnString += String.format("%04X", customMessage.getMinMatrix()[i] & 0xffff);

        for( int i = 0; i < 8; i++ )
            returnString += String.format("%04X", customMessage.getDivMatrix()[i] & 0xffff);

        for( int i = 0; i < 8; i++ )
            returnString += String.format("%04X", customMessage.getMultMatrix()[i] & 0xffff);

        return returnString;
    }
}
