package dalderen;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Bean holding one BMS profile, every setting as a plain int. Each setter stores the value and
 * then notifies listeners through propertySupport under the field's own name, so a listener can
 * bind by property name.
 */
public class BmsProfile implements Serializable {
    /**
     * Never assigned in this class, yet every setter dereferences it. It must be set before any
     * setter runs or that setter throws NullPointerException after the field has already changed.
     */
    protected PropertyChangeSupport propertySupport;
    /**
     * All settings start at 0 until a caller sets them.
     */
    protected int currentSensorPolarity=0;
    protected int depletedSOC=0;
    protected int chargedSOC=0;
    protected int minimumSOH=0;
    protected int derateLowSOCStart=0;
    protected int derateLowSOCAmperage=0;
    protected int biasCorrectionDischarge=0;
    protected int biasCorrectionCharge=0;
    protected int derateLowTempDCLStart=0; 
    protected int derateLowTempDCLAmperage=0; 
    protected int derateLowTempCCLStart=0; 
    protected int derateLowTempCCLAmperage=0; 
    protected int derateHighSOCStart=0; 
    protected int derateHighSOCAmperage=0; 
    protected int derateHighTempDCLStart=0; 
    protected int derateHighTempDCLAmperage=0; 
    protected int derateHighTempCCLStart=0;
    protected int derateHighTempCCLAmperage=0;
    protected int limitFlags=0;
    protected int balanceDeltaVoltage=0;
    protected int balanceVoltage=0;
    protected int balanceDuration=0;
    protected int balanceDelay=0;
    protected int minimumFanTemperature=0;
    protected int fanDeltaTemperature=0;
    protected int fanFlags=0; 
    protected int isolationClipping=0;
    protected int isolationThreshold=0;
    protected int currentSensorDivider1=0;
    protected int currentSensorDivider2=0;
    protected int currentSensorSwitchChan=0;
    protected int currentSensorMaxAmps=0;
    protected int currentSensorMinAmps=0;
    protected int intresDelay=0;
    protected int intresEvalBasePercent=0;
    protected int intresEvalCompPercent=0;
    protected int intresEvalTimeout=0;
    protected int intresMinBaseAmps=0;
    protected int intresMinCompAmps=0;
    protected int fanFrequency=0;
    protected int isolationDelay=0;
    protected int mpoExtraOff=0;
    protected int bmsSettings1=0;
    protected int chargerSafetyMinSoc=0;
    protected int chargerSafetySocTimer=0;
    protected int mpoLowTemperature=0;
    protected int mpoHighTemperature=0;

    /**
     * One of five current-sensor setters (divider 1, divider 2, switch channel, max amps, min
     * amps) that share the same three steps: store, notify, then redo the sensor selection.
     */
    public void setCurrentSensorDivider1(int currentSensorDivider1) {
        // The old value is read through the getter before assignment, so the event carries the
        // value the getter reported, not the raw field.
        int oldvalue=getCurrentSensorDivider1();
        this.currentSensorDivider1 = currentSensorDivider1;
        // With the int overload, PropertyChangeSupport sends no event when old and new are equal,
        // so setting the same value again is silent.
        propertySupport.firePropertyChange("currentSensorDivider1", oldvalue, currentSensorDivider1);
        // Runs only after the field is assigned and the event has fired. Anything that reads this
        // field during the re-selection sees the new value, and listeners get the divider event
        // before any event the re-selection itself causes.
        setCurrentSensorSelected(getSelectedCurrentSensor());
    }

    public int getCurrentSensorDivider2() {
        return currentSensorDivider2;
    }

    /**
     * Same store, notify, re-select order as setCurrentSensorDivider1.
     */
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
     * Same store, notify, re-select order as setCurrentSensorDivider1.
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

    /**
     * Same store, notify, re-select order as setCurrentSensorDivider1.
     */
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
     * Same store, notify, re-select order as setCurrentSensorDivider1.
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
     * Unlike the divider, switch-channel and amp setters, changing polarity does not redo the
     * sensor selection.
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

    /**
     * Replaces the whole bmsSettings1 word. Listeners get one event carrying the full old and new
     * ints, not a per-bit event.
     */
    public void setBmsSettings1(int bmsSettings1) {
        int oldvalue=getBmsSettings1();
        this.bmsSettings1 = bmsSettings1;
        propertySupport.firePropertyChange("bmsSettings1", oldvalue, bmsSettings1);
    }

    /**
     * Sets or clears one bit of bmsSettings1 and leaves the other bits unchanged. Example: with
     * bmsSettings1 = 5 (binary 101), flag 1 true gives 7 (111), and flag 0 false on 5 gives 4
     * (100).
     */
    public void setBmsSetting1(int flag, boolean value) {
        int newvalue=getBmsSettings1();
        // Java uses only the low five bits of the shift count, so flag 32 addresses the same bit
        // as flag 0, and a negative flag wraps the same way.
        if (value)
            newvalue |= 1 << flag;
        else
            newvalue &= ~(1 << flag);
        // Goes through the word setter so the change event fires. It fires only when the bit
        // actually changed, since an unchanged word compares equal.
        setBmsSettings1(newvalue);
    }

    /**
     * Tests one bit of bmsSettings1. For flag 0 to 30 the mask is positive, so the result is above
     * zero exactly when that bit is set.
     */
    public boolean getBmsSetting1(int flag) {
        int newvalue=getBmsSettings1();
        if ((newvalue & (int) (1 << flag)) > 0)
            return true;
        return false;
    }

    public int getLimitFlags() {
        return limitFlags;
    }

    /**
     * Replaces the whole limitFlags word with one event for the full int, the same as
     * setBmsSettings1.
     */
    public void setLimitFlags(int limitFlags) {
        int oldvalue=getLimitFlags();
        this.limitFlags = limitFlags;
        propertySupport.firePropertyChange("limitFlags", oldvalue, limitFlags);
    }

    /**
     * Same bit update as setBmsSetting1, applied to limitFlags. Example: limitFlags = 0 with flag
     * 3 true gives 8.
     */
    public void setLimitFlag(int flag, boolean value) {
        int newvalue=getLimitFlags();
        if (value)
            newvalue |= 1 << flag;
        else
            newvalue &= ~(1 << flag);
        // Routed through setLimitFlags so listeners hear the change, and nothing fires if the bit
        // was already in the requested state.
        setLimitFlags(newvalue);
    }

    /**
     * Same bit test as getBmsSetting1. It is reliable for flag 0 to 30, where the mask is
     * positive.
     */
    public boolean getLimitFlag(int flag) {
        int newvalue=getLimitFlags();
        if ((newvalue & (int) (1 << flag)) > 0)
            return true;
        return false;
    }

    public int getFanFlags() {
        return fanFlags;
    }

    /**
     * Replaces the whole fanFlags word with one event for the full int, the same as
     * setBmsSettings1.
     */
    public void setFanFlags(int fanFlags) {
        int oldvalue=getFanFlags();
        this.fanFlags = fanFlags;
        propertySupport.firePropertyChange("fanFlags", oldvalue, fanFlags);
    }

    /**
     * Same bit update as setBmsSetting1, applied to fanFlags. Example: fanFlags = 6 (110) with
     * flag 2 false gives 2 (010).
     */
    public void setFanFlag(int flag, boolean value) {
        int newvalue=getFanFlags();
        if (value)
            newvalue |= 1 << flag;
        else
            newvalue &= ~(1 << flag);
        // Routed through setFanFlags so listeners hear the change, and nothing fires if the bit
        // was already in the requested state.
        setFanFlags(newvalue);
    }

    /**
     * Same bit test as getBmsSetting1. It is reliable for flag 0 to 30, where the mask is
     * positive.
     */
    public boolean getFanFlag(int flag) {
        int newvalue=getFanFlags();
        if ((newvalue & (int) (1 << flag)) > 0)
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

    public void setDerateHighSOCStart(int derateHighSOCStart) {
        int oldvalue=getDerateHighSOCStart();
        this.derateHighSOCStart = derateHighSOCStart;
        propertySupport.firePropertyChange("derateHighSOCStart", oldvalue, derateHighSOCStart);
    }

    public int getDerateHighSOCAmperage() {
        return derateHighSOCAmperage;
    }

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

    public void setIntresEvalBasePercent(int intresEvalBasePercent) {
        int oldvalue=getIntresEvalBasePercent();
        this.intresEvalBasePercent = intresEvalBasePercent;

        propertySupport.firePropertyChange("intresEvalBasePercent", oldvalue, intresEvalBasePercent);
    }

    public int getIntresMinCompAmps() {
        return intresMinCompAmps;
    }

    public void setIntresMinCompAmps(int intresMinCompAmps) {
        int oldvalue=getIntresMinCompAmps();
        this.intresMinCompAmps = intresMinCompAmps;

        propertySupport.firePropertyChange("intresMinCompAmps", oldvalue, intresMinCompAmps);
    }

    public int getIntresMinBaseAmps() {
        return intresMinBaseAmps;
    }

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

}
