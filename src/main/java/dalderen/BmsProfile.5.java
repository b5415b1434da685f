package dalderen;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Serializable bean holding one profile's settings. Every field starts at 0, and every setter
 * reports its change through propertySupport under a property name that matches the field name.
 */
public class BmsProfile implements Serializable {
    /**
     * Every setter calls firePropertyChange on this, so it must be assigned before any setter
     * runs, or the setter throws NullPointerException after the field is already stored. Being
     * non-transient, it is serialized with the profile.
     */
    protected PropertyChangeSupport propertySupport;
    protected int nominalVoltage = 0;
    protected int chargeReenableTime = 0;
    protected int maximumCellVoltage = 0;
    protected int minimumCellVoltage = 0;
    protected int maximumPackVoltage = 0;
    protected int minimumPackVoltage = 0;
    protected int simulatedPackAmphours = 0;
    protected int simulatedPackStartSOC = 0;
    protected int simulatedPackZeroSOC = 0;
    protected int simulatedPack100SOC = 0;
    protected int weakcellVariance = 0;
    protected int currentSensorType = 0;
    protected int currentSensorDivider1 = 0;
    protected int currentSensorSelected = 0;
    protected int intresDCMultiplier = 0;
    protected int fanErrorPercent = 0;
    protected int fanMaxChargingSpeed = 0;
    protected int fanMaxReadySpeed = 0;
    protected int battcellBcastId = 0;
    protected int battcellBcastInterface = 0;
    protected int displayBcastId = 0;
    protected int displayBcastInterface = 0;
    protected int ecmSimulationInterface = 0;
    protected int minimumBalanceVoltage = 0;
    protected int parallelStrings = 0;
    /**
     * The only long field. Its event carries Long values, so listeners on "profilePassword" must
     * not cast to Integer.
     */
    protected long profilePassword = 0;
    protected int mpoFunction = 0;
    protected int mpi1Type = 0;
    protected int mpiParameter = 0;
    protected int mpoExtra = 0;
    protected int minimumParallelModules = 0;
    protected int parallelStringSettings = 0;
    protected int parallelStringMaxDeltaVoltage = 0;
    protected int minimumSafetyVoltage = 0;
    protected int extendedBalancingMinimumVoltage = 0;
    protected int extendedBalancingDuration = 0;
    protected int minimumChargeCellVoltage = 0;
    protected int inhibitResistanceUpdates = 0;
    protected int maximumThermistorFaults = 0;
    protected int contactorLoadMaxOpens = 0;
    protected int contactorLoadMaxCurrent = 0;
    protected int socDriftFaultDelta = 0;
    protected int socDriftFaultDirection = 0;

    public void setBattcellBcastInterface(int battcellBcastInterface) {
        // The old value is read before the field is overwritten. Reading it afterwards would make
        // old and new equal, and the event would be dropped.
        int oldvalue = getBattcellBcastInterface();
        this.battcellBcastInterface = battcellBcastInterface;
        // PropertyChangeSupport fires nothing when old and new are equal, so setting the current
        // value again notifies no one.
        propertySupport.firePropertyChange("battcellBcastInterface", oldvalue, battcellBcastInterface);
    }

    public void setBattcellBcastId(int battcellBcastId) {
        int oldvalue = getBattcellBcastId();
        this.battcellBcastId = battcellBcastId;
        propertySupport.firePropertyChange("battcellBcastId", oldvalue, battcellBcastId);
    }

    public long getProfilePassword() {
        return this.profilePassword;
    }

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
     * Alias for setMpoExtra. The event is named "mpoExtra", so listeners must register under that
     * name, not a "gpo" one.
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
     * The argument is a bit index into mpoFunction, not a mask. Example: with mpoFunction 5
     * (binary 101), flag 0 and flag 2 are true and flag 1 is false. Java uses only the low five
     * bits of a shift count, so flag 32 tests bit 0 again.
     */
    public boolean getMpoFlag(int mpoFlag) {
        if ((getMpoFunction() & (1 << mpoFlag)) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets or clears one bit and keeps the others. Example: mpoFunction 5, flag 3, value true
     * gives 5 | 8 = 13; then flag 0, value false gives 13 & ~1 = 12.
     */
    public void setMpoFlag(int mpoFlag, boolean value) {
        int tempVar = getMpoFunction();
        if (value) {
            tempVar |= (1 << mpoFlag);
        } else {
            tempVar &= ~(1 << mpoFlag);
        }
        // Writing through the setter fires one "mpoFunction" event that carries the whole old and
        // new masks, not a per-bit event. Setting a bit that is already set fires nothing.
        setMpoFunction(tempVar);
    }

    /**
     * The Mpo2, Mpo3, Mpo4 and Mpe flag pairs use the same bit-index scheme as getMpoFlag and
     * setMpoFlag. Each reads its own type value and writes it back through its own setter.
     */
    public boolean getMpo2Flag(int mpoFlag) {
        if ((getMpo2Type() & (1 << mpoFlag)) > 0) {
            return true;
        }
        return false;
    }

    public void setMpo2Flag(int mpoFlag, boolean value) {
        int tempVar = getMpo2Type();
        if (value) {
            tempVar |= (1 << mpoFlag);
        } else {
            tempVar &= ~(1 << mpoFlag);
        }
        setMpo2Type(tempVar);
    }

    public boolean getMpo3Flag(int mpoFlag) {
        if ((getMpo3Type() & (1 << mpoFlag)) > 0) {
            return true;
        }
        return false;
    }

    public void setMpo3Flag(int mpoFlag, boolean value) {
        int tempVar = getMpo3Type();
        if (value) {
            tempVar |= (1 << mpoFlag);
        } else {
            tempVar &= ~(1 << mpoFlag);
        }
        setMpo3Type(tempVar);
    }

    public boolean getMpo4Flag(int mpoFlag) {
        if ((getMpo4Type() & (1 << mpoFlag)) > 0) {
            return true;
        }
        return false;
    }

    public void setMpo4Flag(int mpoFlag, boolean value) {
        int tempVar = getMpo4Type();
        if (value) {
            tempVar |= (1 << mpoFlag);
        } else {
            tempVar &= ~(1 << mpoFlag);
        }
        setMpo4Type(tempVar);
    }

    public boolean getMpeFlag(int mpoFlag) {
        if ((getMpeType() & (1 << mpoFlag)) > 0) {
            return true;
        }
        return false;
    }

    public void setMpeFlag(int mpoFlag, boolean value) {
        int tempVar = getMpeType();
        if (value) {
            tempVar |= (1 << mpoFlag);
        } else {
            tempVar &= ~(1 << mpoFlag);
        }
        setMpeType(tempVar);
    }

    /**
     * Alias for setMpoFunction. The event is named "mpoFunction".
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
     * Same read-modify-write as setMpoFlag, applied to parallelStringSettings. Example: settings
     * 0, flag 1, value true gives 2. One "parallelStringSettings" event fires, carrying the full
     * before and after values.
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
        int newvalue = getParallelStringSettings();
        if ((newvalue & (1 << flag)) > 0) {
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
     * Alias for setDisplayBcastInterface. The event is named "displayBcastInterface", not an
     * "analog" name.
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
     * Alias for setDisplayBcastId. The event is named "displayBcastId".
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

    public void setMaximumPackVoltage(int maximumPackVoltage) {
        int oldvalue = getMaximumPackVoltage();
        this.maximumPackVoltage = maximumPackVoltage;
        propertySupport.firePropertyChange("maximumPackVoltage", oldvalue, maximumPackVoltage);
    }

    public int getMinimumPackVoltage() {
        return this.minimumPackVoltage;
    }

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
     * Changing the type also recomputes currentSensorSelected, which in turn runs
     * updateIntresPercentages. So a type change can produce two events and a recalculation.
     */
    public void setCurrentSensorType(int currentSensorType) {
        int oldvalue = getCurrentSensorType();
        this.currentSensorType = currentSensorType;
        propertySupport.firePropertyChange("currentSensorType", oldvalue, currentSensorType);
        // This runs after the type is stored and its event fired. getSelectedCurrentSensor
        // therefore sees the new type, and listeners get "currentSensorType" before
        // "currentSensorSelected". It runs even when the type did not change.
        setCurrentSensorSelected(getSelectedCurrentSensor());
    }

    public int getCurrentSensorSelected() {
        return this.currentSensorSelected;
    }

    /**
     * Storing the selection always triggers updateIntresPercentages, including when it is reached
     * from setCurrentSensorType.
     */
    public void setCurrentSensorSelected(int currentSensorSelected) {
        int oldvalue = getCurrentSensorSelected();
        this.currentSensorSelected = currentSensorSelected;
        propertySupport.firePropertyChange("currentSensorSelected", oldvalue, currentSensorSelected);
        // This runs on every call, even when the value is unchanged and no event was fired.
        updateIntresPercentages();
    }

    public int getCurrentSensorDivider1() {
        return this.currentSensorDivider1;
    }

}
