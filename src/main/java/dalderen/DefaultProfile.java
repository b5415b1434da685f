package dalderen;

/**
 * A profile whose defaults are written only by the int constructor.
 */
public class DefaultProfile extends BmsProfile {
    /**
     * Leaves every field as BmsProfile sets it; no defaults are applied.
     */
    public DefaultProfile() {
        // Do nothing
    }

    /**
     * The argument is never read; any value applies the defaults.
     */
    public DefaultProfile(int test) {
        initSettings();
    }

    /**
     * Later setters override earlier ones, so order matters. The tables need at least 25 entries,
     * 20 drift points and 2 custom messages, all created before this runs.
     */
    void initSettings() {
        // Special values will have comments

        // 1.1 * 25 Byte Profile Section

        setCanbusFrequency(2); // Set OBD2 Broadcast to 2 per Second
        setCanbus2Frequency(3); // Set telemetry Broadcast to 3 per Second
        setObd2EcuId(2019); // Emulate a Nissan Leaf
        setJ1939Address(243); // Default J1939 address
        setTotalCells(0); // If 0 then default for chemistry will be used
        setParallelStrings(1);
        setMinimumParallelModules(1);
        setTotalAmphours(100);
        setMaximumCellVoltage(36250);
        setMaximumPackVoltage(0); // Default 100% of calculated
        setMinimumCellVoltage(28200);
        setMinimumChargeCellVoltage(18000);
        setMinimumPackVoltage(0); // Default 90% of calculated
        setWeakcellVariance(4000);
        setIntresDCMultiplier(11);
        setIsolationClipping(3700);
        setIsolationThreshold(3200);
        setIsolationDelay(0);
        setProfileNicknameStr("");
        setUnitType(0);
        setParallelStringSettings(0);
        setPrechargeSettings(0);
        setProfileHardwareRevision(0);
        setFloatVoltageMaxReduction(0);
        setFloatVoltageTarget(0);
        setFloatVoltageTimerReduce(0);
        setFloatVoltageTimerRestore(0);

        // Time to set up the resistance Map
        // Because the Table is a translation
        // Temps in 10ThC, Resistance in mOhms, drift is in Cohms and capacity is in 10th AmpHours

        // Create Capacity table
        // Set this to 0 x 25 for the default setting
        for (int i = 0; i < TEMP_COMP_NUM; i++) {
            capacityTable[i] = 0.0;
        }
        // Create Resistance table

        resistanceTable[0] = 2780.0; // 2,780mOhm
        resistanceTable[1] = 2512.0; // 2,512mOhm
        resistanceTable[2] = 2258.0; // 2,258mOhm
        resistanceTable[3] = 2020.0; // 2,020mOhm
        resistanceTable[4] = 1794.0; // 1,794mOhm
        resistanceTable[5] = 1584.0; // 1,584mOhm
        resistanceTable[6] = 1388.0; // 1,388mOhm
        resistanceTable[7] = 1206.0; // 1,206mOhm
        resistanceTable[8] = 1036.0; // 1,036mOhm
        resistanceTable[9] = 882.0; // 882mOhm
        resistanceTable[10] = 742.0; // 742mOhm
        resistanceTable[11] = 616.0; // 616mOhm
        resistanceTable[12] = 504.0; // 504mOhm
        resistanceTable[13] = 408.0; // 408mOhm
        resistanceTable[14] = 324.0; // 324mOhm
        resistanceTable[15] = 254.0; // 254mOhm
        resistanceTable[16] = 200.0; // 200mOhm
        resistanceTable[17] = 158.0; // 158mOhm
        resistanceTable[18] = 132.0; // 132mOhm
        resistanceTable[19] = 120.0; // 120mOhm
        resistanceTable[20] = 120.0; // 120mOhm
        resistanceTable[21] = 120.0; // 120mOhm
        resistanceTable[22] = 120.0; // 120mOhm
        resistanceTable[23] = 120.0; // 120mOhm
        resistanceTable[24] = 120.0; // 120mOhm

        // 2x Resistance Here
        for (int i = 0; i < TEMP_COMP_NUM; i++) {
            // Get value first
            int faultResistance = (int) (getResistanceTableEntry(i) * 2.0);

            // Never go below resistance entry 8
            if (faultResistance < getResistanceTableEntry(8)) {
                // The floor is entry 8 itself, not twice it, and the cast drops any fraction. With
                // the table above, entry 0 gives 5560 while entries 12 to 24 are raised to 1036.
                faultResistance = (int) getResistanceTableEntry(8);
            }

            // setFaultResistanceTableEntry will convert this
            setFaultResistanceTableEntry(i, faultResistance);
        }

        setDriftDelay(10); // 1 Second
        setDriftRate(0); // No Drift Compensation

        setMaxDclTemperature(50); // 50 C
        setMinDclTemperature(-10); // -10 C
        setMaxCclTemperature(50); // 50 C
        setMinCclTemperature(0); // 0C

        setCaptestHighCellvTolerance(750);
        setCaptestLowCellvTolerance(750);
        setIntresDelay(360);
        setIntresEvalTimeout(50);
        setThermistorBvalue(3380);
        setPopulatedRemoteThermistors(0);
        setLoadedRemoteBoards1(0);
        setLoadedRemoteBoards2(0);
        setLoadedRemoteBoards3(0);
        setLoadedRemoteBoards4(0);
        setHotPackTemperature(60);
        setMaxChargeRelayReenableCount(3);
        setMaxDischargeRelayReenableCount(3);
        setBatteryTypeId(0);
        setChargeRelayCurrentRestoreDelay(1);
        setDischargeRelayCurrentRestoreDelay(1);

        // 1.4 * 23 Byte Profile Section

        setMaximumPackVoltage(10000);
        setMinimumPackVoltage(0);
        setBmsSetting1(5, true); // Enable Orion Serial port per flag
        setBmsSetting1(3, false); // Disable NMEA
        setMpoFunction(0);
        setMpo2Type(10); // Disabled
        setMpo3Type(10); // Disabled
        setMpo4Type(10); // Disabled
        setMpeType(10); // Disabled
        setMpi1Type(0); // Precharge relay sense
        setMpi2Type(0); // Precharge relay sense
        setMpi3Type(0); // Precharge relay sense
        setJ1772MinAcCurrent(6);
        setJ1772ReducedDcCurrent(0);
        setJ1772ChargerEfficiency(0);
        setJ1772DefaultAcVoltage(110);
        setMpoLowTemperature(-40);
        setMpoHighTemperature(85);
        setMpo2LowTemperature(-40);
        setMpo2HighTemperature(85);
        setMpo3LowTemperature(-40);
        setMpo3HighTemperature(85);
        setMpo4LowTemperature(-40);
        setMpo4HighTemperature(85);
        setMpeLowTemperature(-40);
        setMpeHighTemperature(85);
        setMaximumCCL(0); // Set to same as calculated
        setMaximumDCL(0); // Set to same as calculated
        setMaximumDacCCL(0); // Set to same as calculated
        setMaximumDacDCL(0); // Set to same as calculated
        setMinimumTempCCL(0); // Default 0C
        setMinimumTempDCL(0);
        setChargeRelayVoltageRestoreDelay(1); // Short
        setDischargeRelayVoltageRestoreDelay(1); // Short
        setDischargeRelayRestore(0); // Default, No Limits
        setChargeRelayRestore(0); // Default, No Limits
        setChargeReenableTime(0); // Default, No Limits
        setRelaysPopulated(0); // Set populated field, probably should not use this value
        setRelayFlag(0, true); // Enable High Side Negative Relay
        setRelayFlag(4, false); // Disable Precharge Diagnostic
        setDerateLowSOCStart(10);
        setDerateLowSOCAmperage(9);
        setDerateLowTempDCLStart(18);
        setDerateLowTempDCLAmperage(3);
        setDerateLowTempCCLStart(18);
        setDerateLowTempCCLAmperage(3);
        setDerateHighSOCStart(95);
        setDerateHighSOCAmperage(8);
        setDerateHighTempDCLStart(40);
        setDerateHighTempCCLStart(40);
        setDerateHighTempDCLAmperage(5);
        setDerateHighTempCCLAmperage(5);
        setLimitFlags(0); // Set to none for now
        setVoltageDerateFailTime(90);
        setVoltageDerateDclTime(1);
        setVoltageDerateCclTime(1);
        setVoltageRestoreDclTime(10);
        setVoltageRestoreCclTime(10);
        setPeakDclOffset(10);
        setPeakCclOffset(10);
        setPeakIncDclTime(10);
        setPeakIncRelayDclTime(10);
        setPeakIncRelayCclTime(10);
        setPeakIncCclTime(10);
        setPeakDecDclTime(30);
        setPeakDecCclTime(30);
        setMinimumFanTemperature(28);
        setFanDeltaTemperature(3);
        setFanErrorPercent(20);
        setFanFlag(2, false); // Disabling logic level control as default
        setFanFlag(1, true); // Enabling active fan mode as default
        setFanFlag(0, false); // Disabling additional event logging
        setFanFlag(3, false); // Disabling fan control
        setFanFrequency(5000);
        setFanMonitorMaxVoltage(0); // Default to 12V
        setFanMaxChargingSpeed(6);
        setFanMaxReadySpeed(6);

        setPopulatedThermistors(0xFF);

        setIntakeThermistorNum(0);

        // Clear the temperature table
        temperatureTable[0] = 0.0;
        temperatureTable[1] = 0.0;
        temperatureTable[2] = 0.0;
        temperatureTable[3] = 0.0;
        temperatureTable[4] = 0.0;
        temperatureTable[5] = 0.0;
        temperatureTable[6] = 0.0;
        temperatureTable[7] = 0.0;
        temperatureTable[8] = 0.0;
        temperatureTable[9] = 0.0;
        temperatureTable[10] = 0.0;
        temperatureTable[11] = 0.0;
        temperatureTable[12] = 0.0;
        temperatureTable[13] = 0.0;
        temperatureTable[14] = 0.0;
        temperatureTable[15] = 0.0;
        temperatureTable[16] = 0.0;
        temperatureTable[17] = 0.0;
        temperatureTable[18] = 0.0;
        temperatureTable[19] = 0.0;
        temperatureTable[20] = 0.0;
        temperatureTable[21] = 0.0;
        temperatureTable[22] = 0.0;
        temperatureTable[23] = 0.0;
        temperatureTable[24] = 0.0;

        setBalanceVoltage(35000);
        setMinimumBalanceVoltage(32000);
        setBalanceDeltaVoltage(100);
        setBalanceDuration(1200);
        setBalanceDelay(80);
        setExtendedBalancingDuration(0);
        setExtendedBalancingMinimumVoltage(50000);
        setChargedSOC(95);
        setDepletedSOC(10);
        setMinimumSOH(50);

        // 1.5 * 22 Byte Profile Section
        for (int i = 0; i < SOCDRIFT_NUM; i++) {
            // Clears SOC and voltage of all 20 points before the four below are written; the drift
            // prohibit flags are left as they were.
            driftPoints[i].setSocPercent(0);
            driftPoints[i].setVoltage(0);
        }

        // Points go in rising SOC order, 10, 20, 80 and 95 %; the low two prohibit drift up, the
        // high two drift down.
        driftPoints[0].setSocPercent(10);
        driftPoints[0].setVoltage(25000);
        driftPoints[0].setDriftUpProhibit(true);
        driftPoints[1].setSocPercent(20);
        driftPoints[1].setDriftUpProhibit(true);
        driftPoints[1].setVoltage(28000);
        driftPoints[2].setSocPercent(80);
        driftPoints[2].setDriftDownProhibit(true);
        driftPoints[2].setVoltage(35000);
        driftPoints[3].setSocPercent(95);
        driftPoints[3].setDriftDownProhibit(true);
        driftPoints[3].setVoltage(36000);

        // Set it to 1 with an empty custom mode 0
        defaultMode = 1;

        // Custom Mode 1
        customModes[0].setReportSoc(0);
        customModes[0].setEnterLowSoc(0);
        customModes[0].setExitLowSoc(0);
        customModes[0].setEnterHighSoc(0);
        customModes[0].setExitHighSoc(74); // 75% cutoff
        customModes[0].setExitHighMode(1); // Normal mode
        customModes[0].setExitLowMode(0); // Undefined mode, just do nothing
        customModes[0].setEcuMode(0); // GPIO set to 0

        // Profile End values
        setSimulatedPackAmphours(65);
        setSimulatedPackStartSOC(61);
        setSimulatedPackZeroSOC(10);
        setSimulatedPack100SOC(98);
        setMaxChargeCellVoltage(36250);
        setMaxChargePackVoltage(0); // Default, will be 100%
        setMaxChargeAmperage(0);
        setChargeReenableTime(0); // Default, no controls
        setMaxChargeTime(600); // Default of 10 hours
        setSelectedCurrentSensor(2, false);
        setCurrentSensorPolarity(0);
        setCurrentRangeFaultTime(0);

        // Enabling the OBD2 and the Telemetry as default
        // One message is partial because that's how the Firmware will need it
        customMessages[0].setId(0x6B0);
        customMessages[0].setLength(8);
        // With frequency 0 and flag 1 clear, the DBC export states this ID transmits at 0 * 8 + 8
        // = 8 ms; the second message's 0xC gives 104 ms.
        customMessages[0].setFrequency(0);
        customMessages[0].setMessageFlags(0); // Set all to 0

        // Message 1 requires flags 6 and 7 to be enabled
        customMessages[1].setMessageFlag(6);
        customMessages[1].setMessageFlag(7);

        // Define the fields, D0-D7
        customMessages[0].setType(0, 0x0C); // Max DCL
        // A 2-byte field covers the next byte as well, which is why bytes 1 and 3 get type 0; the
        // DBC export writes no signal for them.
        customMessages[0].setFieldLength(0, 2);
        customMessages[0].setType(1, 0x00);
        customMessages[0].setType(2, 0x0D); // Max CCL
        customMessages[0].setFieldLength(2, 2);
        customMessages[0].setType(3, 0x00);
        customMessages[0].setType(4, 0x0F); // SOC
        customMessages[0].setFieldLength(4, 1);
        customMessages[0].setType(5, 0x04); // Relay Status
        customMessages[0].setType(6, 0x00);
        customMessages[0].setFieldLength(5, 2);
        customMessages[0].setType(7, 0x02); // Technically turning off field
        customMessages[0].setOff(7, 0x6b8);

        // Second Message, these are the temp limits and time messages
        customMessages[1].setId(0x6B1);
        customMessages[1].setLength(8);
        customMessages[1].setFrequency(0xC);
        customMessages[1].setMessageFlags(0);
        customMessages[1].setMessageFlag(6);
        customMessages[1].setMessageFlag(7);
        customMessages[1].setFieldLength(0, 2);
        customMessages[1].setType(0, 0x0B); // Min DCL Temp
        customMessages[1].setType(1, 0x00);
        customMessages[1].setFieldLength(2, 2);
        customMessages[1].setType(2, 0x0A); // Max CDL Temp
        customMessages[1].setType(3, 0x00);
        customMessages[1].setType(4, 0x28); // ETR
        customMessages[1].setType(5, 0x29); // ETF
        customMessages[1].setType(6, 0x00);
        customMessages[1].setType(7, 0x02);
        customMessages[1].setOff(7, 0x6b9);
    }

}
