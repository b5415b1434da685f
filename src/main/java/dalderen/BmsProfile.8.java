package dalderen;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Holds one BMS profile as plain int fields. The simple setters report changes through
 * propertySupport. The packed precharge fields (prechargeSettings, prechargeFlags) are changed bit
 * by bit and fire no events.
 */
public class BmsProfile implements Serializable {
    
    /**
     * This must be assigned before any simple setter runs. Those setters call it unconditionally,
     * so a null here throws NullPointerException.
     */
    protected PropertyChangeSupport propertySupport;
    
    protected int mpi2Type = 0, mpi2Parameter = 0, mpi3Type = 0, mpi3Parameter = 0, batteryTypeId = 0, hotPackTemperature = 0;
    protected int rc1Duration = 0, rc2Duration = 0, maxDischargeRelayReenableCount = 0, maxChargeRelayReenableCount = 0;
    protected int thermistorBvalue = 0, thermResistanceChecksum = 0;
    protected int chargeRelayVoltageRestoreDelay = 0, chargeRelayCurrentRestoreDelay = 0, dischargeRelayVoltageRestoreDelay = 0, 
                  dischargeRelayCurrentRestoreDelay = 0, peakIncRelayDclTime = 0, peakIncRelayCclTime = 0, driftDelay = 0,
                  driftRate = 0, loadedThermModules = 0, captestLowCellvTolerance = 0, captestHighCellvTolerance = 0;

    /**
     * prechargeSettings packs: bits 0-1 sense type 1, bits 2-3 sense type 2, bit 4 sense polarity
     * 1, bits 6-7 HV+ permitted, bits 8-9 HV- permitted, bit 10 HV- mirrored. prechargeFlags holds
     * one boolean per bit, bits 0 to 15, in the order of the getters below.
     */
    protected int prechargeSettings = 0, prechargeFlags = 0, prechargeDelay = 0, prechargeMaxCurrent = 0, prechargeMaxVDelta = 0;
    protected int underVoltageMaxChargeCurrent = 0, underVoltageMaxChargeVoltage = 0;

    public void setMpi2Type(int mpi2Type) {
        // The old value is read before the field is overwritten so that listeners receive the
        // previous value. PropertyChangeSupport sends no event when the old and new values are
        // equal.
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

    public void setThermistorBvalue(int thermistorBvalue) {
        int oldvalue = getThermistorBvalue();
        this.thermistorBvalue = thermistorBvalue;
        propertySupport.firePropertyChange("thermistorBvalue", oldvalue, thermistorBvalue);
    }

    public int getThermResistanceChecksum() { return thermResistanceChecksum; }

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

    public int getPrechargeSenseType1() {
        return prechargeSettings & 3;
    }

    public int getPrechargeSenseType2() {
        // Example: settings 9 (binary 1001) gives sense type 1 = 1 and sense type 2 = 2.
        return (prechargeSettings & 12) >> 2;
    }

    public boolean getPrechargeSensePolarity1() {
        return (prechargeSettings & 16) != 0;
    }
    
    public int getPrechargeHvPosPermitted() {
        // Two-bit field. Example: settings 128 gives 2.
        return (prechargeSettings & 192) >> 6;
    }

    public int getPrechargeHvNegPermitted() {
        return (prechargeSettings & 768) >> 8;
    }

    public boolean getPrechargeHvNegMirrored() {
        return (prechargeSettings & 1024) != 0;
    }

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

    public void setPrechargeSenseType1(int prechargeSenseType1) {
        // 65532 is 0xFFFC, which clears bits 0-1. Like every mask in these setters it is 16 bits
        // wide, so any bits above 15 in the field are dropped as well.
        int tempPrechargeFlags = prechargeSettings & 65532;

        // & binds tighter than |, so only the low two bits of the argument are stored. The
        // expected range is 0 to 3.
        prechargeSettings = tempPrechargeFlags | prechargeSenseType1 & 3;

        // Sense input 1 drives the HV+ sense flag when polarity 1 is set, and the HV- flag
        // otherwise. Turning it on never clears the other flag, which sense input 2 may own.
        if (prechargeSenseType1 != 0) {
            if (getPrechargeSensePolarity1()) {
                setPrechargeHvPosSenseEnabled(true);
            } else {
                setPrechargeHvNegSenseEnabled(true);
            }
        } else {
            // When input 1 is turned off and input 2 is still active, only input 1's own flag is
            // cleared, because input 2 holds the opposite side. With both inputs off, both flags
            // are cleared.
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
     * Mirror of setPrechargeSenseType1 with the sides swapped: input 2 drives HV- when polarity 1
     * is set and HV+ otherwise. The two inputs therefore always sit on opposite sides.
     */
    public void setPrechargeSenseType2(int prechargeSenseType2) {
        // 65523 is 0xFFF3, which clears bits 2-3.
        int tempPrechargeFlags = prechargeSettings & 65523;

        prechargeSettings = tempPrechargeFlags | (prechargeSenseType2 & 3) << 2;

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

    public void setPrechargeSensePolarity1(boolean prechargeSensePolarity1) {
        int tempPrechargeFlags = prechargeSettings & 65519;

        // The polarity bit must be written before the re-derivation below, because both sense
        // setters read it.
        prechargeSettings = tempPrechargeFlags | (prechargeSensePolarity1 ? 16 : 0);

        // Re-running the two sense setters with their current types moves each enabled sense flag
        // to the side the new polarity selects. Example: with type 1 = 1 and type 2 = 0, setting
        // polarity makes type 1 set HV+, then type 2 = 0 clears HV-.
        setPrechargeSenseType1(getPrechargeSenseType1());
        setPrechargeSenseType2(getPrechargeSenseType2());
    }

    public void setPrechargeHvPosPermitted(int prechargeHvPosPermitted) {
        // 65343 is 0xFF3F, which clears bits 6-7. Example: argument 2 stores 2 << 6 = 128.
        int tempPrechargeFlags = prechargeSettings & 65343;

        prechargeSettings = tempPrechargeFlags | (prechargeHvPosPermitted & 3) << 6;
    }

    public void setPrechargeHvNegPermitted(int prechargeHvNegPermitted) {
        // 64767 is 0xFCFF, which clears bits 8-9.
        int tempPrechargeFlags = prechargeSettings & 64767;

        prechargeSettings = tempPrechargeFlags | (prechargeHvNegPermitted & 3) << 8;
    }

    public void setPrechargeHvNegMirrored(boolean prechargeHvNegMirrored) {
        // 64511 is 0xFBFF, which clears bit 10.
        int tempPrechargeFlags = prechargeSettings & 64511;

        prechargeSettings = tempPrechargeFlags | (prechargeHvNegMirrored ? 1024 : 0);
    }

    public void setPrechargeEnabled(boolean prechargeEnable) {
        // Each flag setter clears its single bit with the 16-bit complement of that bit, then sets
        // it if true. For example, 65534 is 0xFFFE for bit 0.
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

    /**
     * The sense-type and polarity setters also write this flag. A value set here directly is
     * replaced whenever one of those setters runs later.
     */
    public void setPrechargeHvPosSenseEnabled(boolean prechargeHvPosSenseEnabled) {
        int tempPrechargeFlags = prechargeFlags & 65527;

        prechargeFlags = tempPrechargeFlags | (prechargeHvPosSenseEnabled ? 8 : 0);
    }

    /**
     * The sense-type and polarity setters also write this flag. A value set here directly is
     * replaced whenever one of those setters runs later.
     */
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

}
