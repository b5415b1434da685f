package dalderen;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class BmsProfile implements Serializable {
    /**
     * Not created in this class; it must be assigned before any firing setter or listener method
     * runs. Since the old and new values are boxed Integers, setting an equal value fires no
     * event.
     */
    protected PropertyChangeSupport propertySupport;
    protected int maximumCCL = 0;
    protected int maximumDCL = 0;
    protected int voltageRestoreDclTime = 0;
    protected int voltageRestoreCclTime = 0;
    protected int voltageDerateFailTime = 0;
    protected int peakDclOffset = 0;
    protected int peakCclOffset = 0;
    protected int peakIncDclTime = 0;
    protected int peakIncCclTime = 0;
    protected int peakDecDclTime = 0;
    protected int peakDecCclTime = 0;

    protected int j1939Address = 0;

    protected int maxDclTemperature = 0;
    protected int minDclTemperature = 0;
    protected int maxCclTemperature = 0;
    protected int minCclTemperature = 0;

    protected int j1772MinAcCurrent = 0;
    protected int j1772ReducedDcCurrent = 0;
    protected int j1772ChargerEfficiency = 0;
    protected int j1772DisconMaxLimit = 0;
    protected int j1772DefaultAcVoltage = 0;

    protected int prechargeSettings=0;
    protected int prechargeFlags=0;
    protected int prechargeDelay=0;
    protected int prechargeMaxCurrent=0;
    protected int prechargeMaxVDelta=0;

    /**
     * Object arrays start with every slot null. The whole-array setters take any length, but the
     * per-slot methods below assume these sizes: 8 flags, 15 messages, 25 table entries.
     */
    protected ProfilePopulationTable[] populationTable = new ProfilePopulationTable[324];
    protected ProfileCustomMode[] customModes = new ProfileCustomMode[6];
    protected ProfileSOCDrift[] driftPoints = new ProfileSOCDrift[20];

    protected ProfileCustomMessage[] customMessages = new ProfileCustomMessage[15];

    protected ProfileCustomFlag[] customFlags = new ProfileCustomFlag[8];
    protected ProfileRemoteModuleData[] remoteModuleData = new ProfileRemoteModuleData[10];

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

    /**
     * Inner class: each flag holds its enclosing profile and is created as profile.new
     * ProfileCustomFlag().
     */
    public class ProfileCustomFlag {
        private int[] typeMatrix = new int[8];

        public ProfileCustomFlag() {
            for(int i=0;i<8;i++)
                typeMatrix[i] =0;
        }

        /**
         * Stores the caller's array itself; toString still reads exactly 8 entries, so a shorter
         * array throws there.
         */
        public void setTypeMatrix(int[] typeMatrix) {
            this.typeMatrix = typeMatrix;
        }

        public int[] getTypeMatrix() {
            return typeMatrix;
        }

        public void setType(int x, int type) {
            this.typeMatrix[x] = type;
        }

        public int getType(int x) {
            return typeMatrix[x];
        }

        /**
         * Each of the 8 entries becomes its low byte in two uppercase hex digits, always 16
         * characters. Example: {1, 0x1AB, 0, ...} gives "01AB000000000000".
         */
        @Override
        public String toString() {
            String returnString = "";
            for(int i=0;i<8;i++)
                returnString += String.format("%02X", (typeMatrix[i]&0xff));

            return returnString;
        }
    }
    
    public void setPrechargeZeroDcl(boolean prechargeZeroDcl) {
        // 0xBFFF clears bit 14 and also every bit above bit 15, so flags wider than 16 bits lose
        // their high part. Example: 0x14003 with false gives 0x0003.
        int tempPrechargeFlags = prechargeFlags & (0xBFFF);
        prechargeFlags = tempPrechargeFlags | (prechargeZeroDcl ? 0x4000 : 0x0);
    }

    public void setPrechargeZeroCcl(boolean prechargeZeroCcl) {
        // 0x7FFF clears bit 15 and every higher bit. Example: 0x8001 with true stays 0x8001, with
        // false becomes 0x0001.
        int tempPrechargeFlags = prechargeFlags & (0x7FFF);
        prechargeFlags = tempPrechargeFlags | (prechargeZeroCcl ? 0x8000 : 0x0);    
    }
    
    /**
     * The precharge setters store directly and fire no property change, unlike the other scalar
     * setters.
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
     * The argument is a percent of maximumDCL, so maximumDCL must already hold the limit; while it
     * is 0 the offset is 0. Integer math truncates: 33 percent of 250 gives 8250 / 100 = 82.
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
     * Same conversion against maximumCCL. Example: 20 percent of 150 gives 30; with maximumCCL
     * still 0 the offset is 0.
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
     * Out-of-range indexes are ignored. Columns used: 0 divider 1, 1 divider 2, 2 switch channel,
     * 3 type, 4 maximum amps, 5 minimum amps, 7 base amps, 9 comp amps.
     */
    public void setSelectedCurrentSensor(int index, boolean loadingComponents) {
        if(index >= getCurrentSensorTable().length || index < 0)
            return;

        setCurrentSensorType(getCurrentSensorTable()[index][3]);
        setCurrentSensorDivider1(getCurrentSensorTable()[index][0]);
        setCurrentSensorDivider2(getCurrentSensorTable()[index][1]);
        setCurrentSensorSwitchChan(getCurrentSensorTable()[index][2]);
        setCurrentSensorMaxAmps(getCurrentSensorTable()[index][4]);

        // While loading, a nonzero minimum already read from the profile is kept; zero counts as
        // unset and takes the table value. Outside loading, the table always overwrites it.
        if(!loadingComponents || getCurrentSensorMinAmps() == 0)
            setCurrentSensorMinAmps(getCurrentSensorTable()[index][5]);

        if(!loadingComponents || getIntresMinBaseAmps() == 0)
            setIntresMinBaseAmps(getCurrentSensorTable()[index][7]);

        if(!loadingComponents || getIntresMinCompAmps() == 0)
            setIntresMinCompAmps(getCurrentSensorTable()[index][9]);

    }

    /**
     * Matches on type, divider 1, divider 2 and maximum amps only, so rows that differ only in
     * switch channel or minimum amps are indistinguishable and the first such row wins. Returns -1
     * when nothing matches.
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

        if(DaldeRen.getApplication().getBmsUtilityType()==1 && index == -1)
            // no exact match: look the shunt up in the JR2 shunt table
            if(getCurrentSensorType()==5) {
                // The inner break leaves only the shunt-table loop, so the outer loop keeps going
                // and index ends as the last sensor row whose maximum amps also appear in the
                // shunt table, not the first.
                for(int i=0;i<getCurrentSensorTable().length; i++) {
                            if(getCurrentSensorMaxAmps() == getCurrentSensorTable()[i][4]) {
                                for(int k=0;k<jr2ShuntTable.length;k++)
                                    if(jr2ShuntTable[k][4] == getCurrentSensorTable()[i][4]) {
                                        index = i;
                                        break;
                                    }
                            }
                }

            }

        return index;
    }

    public ProfilePopulationTable[] getPopulationTable() {
        return populationTable;
    }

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
     * Numbers of 8 or more are ignored; the slot keeps its old flag.
     */
    public void setCustomFlag(BmsProfile.ProfileCustomFlag customFlag, int num) {
        if(num < 8)
            customFlags[num] = customFlag;
    }

    public ProfileCustomMessage[] getCustomMessages() {
        return customMessages;
    }

    /**
     * Resets the slot to an all-zero flag rather than null. Returns false for numbers of 8 or
     * more.
     */
    public boolean clearCustomFlagByNum(int customFlagNum) {
        if (customFlagNum < 8) {
            customFlags[customFlagNum] = new ProfileCustomFlag();
            return true;
        }

        return false;
    }

    /**
     * Resets the slot to a new empty message. Returns false for numbers of 15 or more.
     */
    public boolean clearCustomMessageByNum(int customMessageNum) {
        if(customMessageNum < 15) {
            customMessages[customMessageNum] = new ProfileCustomMessage();
            return true;
        }

        return false;
    }

    /**
     * Every slot must hold a message, since each is asked for its id. Only the first slot with
     * that id is cleared; duplicates stay.
     */
    public boolean clearCustomMessageById(int customMessageId) {
        for(int i=0;i<15;i++) {
            if(customMessages[i].getId() == customMessageId) {
                customMessages[i] = new ProfileCustomMessage();
                return true;
            }
        }

        return false;
    }

    /**
     * Numbers of 15 or more are ignored.
     */
    public void setCustomMessage(ProfileCustomMessage customMessage, int num) {
        if(num < 15)
            customMessages[num] = customMessage;
    }

    public void setCustomMessages(ProfileCustomMessage[] customMessages) {
        this.customMessages = customMessages;
    }

    public ProfileRemoteModuleData[] getRemoteModuleData() {
        return remoteModuleData;
    }

    public void setRemoteModuleData(ProfileRemoteModuleData[] remoteModuleData) {
        this.remoteModuleData = remoteModuleData;
    }

    public ProfileSOCDrift[] getDriftPoints() {
        return driftPoints;
    }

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
     * Unlike the resistance accessors, the temperature limit accessors check no bound; the index
     * must be within the current array.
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
     * Entries of 25 or more are ignored, even if a longer table was installed through the setter.
     */
    public void setFaultResistanceTableEntry(int entry, double value) {
        if(entry < 25)
            faultResistanceTable[entry] = value;

    }

    public void setResistanceTableEntry(int entry, double value) {
        if(entry < 25)
            resistanceTable[entry] = value;
    }

    /**
     * Entries of 25 or more read as 0.0 instead of throwing.
     */
    public double getResistanceTableEntry(int entry) {
        if(entry < 25)
            return resistanceTable[entry];

        return 0.0;
    }

    public double getFaultResistanceTableEntry(int entry) {
        if(entry < 25)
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
     * No bound check here; the element must be within the current capacity table.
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

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
      propertySupport.removePropertyChangeListener(listener);
    }
}
