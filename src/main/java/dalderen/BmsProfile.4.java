package dalderen;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

@SuppressWarnings({"rawtypes","unchecked"})
public class BmsProfile implements Serializable {

	// One point of the SOC curve. socPercent packs the percentage into bits 0-11 and four drift
	// flags into bits 12-15.
	public class ProfileSOCDrift implements Cloneable {
		
		private int socPercent = 0;
		private int voltage = 0;
		
		@Override
		public ProfileSOCDrift clone() {
			// Created inside the inner class, so the copy belongs to the same enclosing BmsProfile
			// as the original.
			return new ProfileSOCDrift(socPercent,voltage);
		}
		
		public ProfileSOCDrift() {
			
		}
		
		public ProfileSOCDrift(int socPercent,int voltage) {
			
			setSocPercent(socPercent);
			setVoltage(voltage);
			
		}
		
		/**
		 * Also clears all four drift flags, since they share socPercent.
		 */
		public void clearPoint() {
			
			socPercent = 0;
			voltage = 0;
			
		}
		
		public void setSocPercent(int socPercent) {
			this.socPercent = socPercent;
		}
		
		public void setVoltage(int voltage) {
			this.voltage = voltage;
		}	
		
		// Clearing a flag also drops everything above the low 16 bits
		public void setDriftDownMaximum(boolean value) {
			if(value) {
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
		 * Strips the flag bits. Example: raw 0x8032 (down-prohibit set) gives 50.
		 */
		public int getSocPercentActual() {
			return socPercent & 0XFFF;
		}
		
		/**
		 * Raw packed value, including the flag bits.
		 */
		public int getSocPercent() {
			return socPercent;
		}
		
		public int getVoltage() {
			return voltage;
		}
		
		@Override
		public String toString() {
			
			// Eight hex digits: socPercent's low 16 bits (flags included), then the voltage's.
			// Example: 0x8032 and 3600 give "80320E10".
			String profileStr = String.format("%04X%04X"
					,socPercent & 0xFFFF
					,voltage & 0xFFFF
					);
			
			return profileStr;
			
		}
		
	}
	
	// Per-module data: a chip count and a bitmask with one bit per thermistor.
	public class ProfileRemoteModuleData implements Cloneable {
		
		
		private int loadedChips = 0;
		private int populatedThermistors = 0;
		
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
		 * Java takes the shift count modulo 32, so thermNum 32 addresses the same bit as 0.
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
		
		@Override
		public String toString() {
			// Only the low 16 bits of each field are written, so thermistor bits 16 and up do not
			// appear in the string.
			String profileStr = String.format("%04X%04X"
					,loadedChips & 0xFFFF
					,populatedThermistors & 0xFFFF
					);
			
			return profileStr;
		}
		
	}
	
	// Every setter that fires an event needs this assigned first, or it throws
	// NullPointerException. PropertyChangeSupport sends no event when the old and new int values
	// are equal.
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
	protected int dischargeRelayRestore = 0;
	protected int chargeRelayRestore = 0;
	protected int dischargeRelayRestoreSoc = 0;
	protected int chargeRelayRestoreSoc = 0;
	protected int maxChargeTime = 0;
	protected int maxChargeAmperage = 0;
	protected int maxChargeCellVoltage = 0;
	protected int maxChargePackVoltage = 0;
	protected int canbus2Frequency = 0;
	protected int relaysPopulated = 0;
	protected int defaultMode = 0;
	protected int battcellBcastFreq = 0;
	protected int battcellBcastId = 0;
	protected int battcellBcastInterface = 0;
	
	protected int maximumDacDCL = 0;
	protected int maximumDacCCL = 0;
	
	protected int unitType = 0;
	
	protected int pulseCCL = 0;
	protected int pulseRestCCL = 0;
	protected int pulseCCLTimer = 0;
	protected int pulseCCLIncrement = 0;
	protected int pulseDCL = 0;
	protected int pulseRestDCL = 0;
	protected int pulseDCLTimer = 0;
	protected int pulseDCLIncrement = 0;
	protected int populatedThermistors = 0;
	protected int thermistorBcastId = 0;
	protected int thermistorBcastInterface = 0;
	
	public String getProfileStr() {
		return profileStr;
	}

	// Unlike the other setters, this one fires no property change event.
	public void setProfileStr(String profileStr) {
		this.profileStr = profileStr;
	}

	public int getObd2EcuId() {
		return obd2EcuId;
	}

	public void setObd2EcuId(int obd2EcuId) {
		int oldvalue = getObd2EcuId();
		this.obd2EcuId = obd2EcuId;
		propertySupport.firePropertyChange("obd2EcuId", oldvalue, obd2EcuId);
	}

	public int getCanbus2Frequency() {
		return canbus2Frequency;
	}

	public void setCanbus2Frequency(int canbus2Frequency) {
		int oldvalue = getCanbus2Frequency();
		this.canbus2Frequency = canbus2Frequency;
		propertySupport.firePropertyChange("canbus2Frequency", oldvalue, canbus2Frequency);
	}

	public int getTotalCells() {
		return totalCells;
	}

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

	// Sets both intres percentages from columns 6 and 8 of the selected current sensor's row, as a
	// percentage of the larger of the two current limits, always clamped to 1..100.
	public void updateIntresPercentages() {
		
		int evalBase = 0;
		int evalComp = 0;
		
		// A negative sensor index, or both limits zero, skips the table and sets both values to 1;
		// this also keeps the divisions below from dividing by zero.
		if(getSelectedCurrentSensor() < 0 || (maximumCCL == 0 && maximumDCL == 0)) {
			
			evalBase = 1;
			evalComp = 1;
			
		} else {
		
			// On a tie the DCL limit is the divisor. Example: column 6 = 50, CCL 200, DCL 100
			// gives 50 * 100 / 200 = 25.
			if(maximumCCL > maximumDCL) {
				evalBase = (getCurrentSensorTable()[getSelectedCurrentSensor()][6] * 100) / maximumCCL;
				evalComp = (getCurrentSensorTable()[getSelectedCurrentSensor()][8] * 100) / maximumCCL;
			} else {
				evalBase = (getCurrentSensorTable()[getSelectedCurrentSensor()][6] * 100) / maximumDCL;
				evalComp = (getCurrentSensorTable()[getSelectedCurrentSensor()][8] * 100) / maximumDCL;
			}
		
		}
		
		if(evalBase > 100) {
			evalBase = 100;
		}
		
		if(evalComp > 100) {
			evalComp = 100;
		}
		
		// Integer division can truncate to 0, which is raised to 1 here.
		if(evalBase < 1) {
			evalBase = 1;
		}
		
		if(evalComp < 1) {
			evalComp = 1;
		}
		
		
		setIntresEvalBasePercent(evalBase);
		setIntresEvalCompPercent(evalComp);
		
	}
	
	// Builds a 128-entry table for temperatures -40 to 85 °C (t = 0..125 maps to index 1..126)
	// from the B value, then returns the low 16 bits of the sum of entries 1 to 126.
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
		
		for (i=1,t=0; i<127; i++,t++){
			temp2 = (float) ((t - 40.0f) + 273.15);
			value = (float) ((double) (10000.0 / (Math.exp( (beta * (0.00335401 -  (1.0 / temp2))) )))); // approx. 1 / 298.15 K
			// Worked example at 25 °C (t = 65): value is 10000, so adc_work goes 1000, then 1000,
			// then 2000, and the table entry ends as 2047. If value falls below 10, adc_work
			// becomes 0 and the next division throws ArithmeticException.
			adc_work = (int) (value / 10.0);
			adc_work = 1000000 / adc_work;
			adc_work += 1000;
			adc_work = 4095000 / adc_work;
			thermistor_adc_table[i] = (int) adc_work;
			// Entry 0 is one count above entry 1 and entry 127 one below entry 126, continuing the
			// table past both ends; neither is included in the checksum.
			if(i == 1) thermistor_adc_table[0] = thermistor_adc_table[1]+1;
			else if(i == 126) thermistor_adc_table[127] = thermistor_adc_table[126]-1;
		}
		
		for(i=1;i<127;i++) {
			checksum += thermistor_adc_table[i];
		}
		
		// The sum is cut to 16 bits, so larger totals wrap around.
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

	public void setMaximumCCL(int maximumCCL) {
		int oldvalue = getMaximumCCL();
		this.maximumCCL = maximumCCL;
		propertySupport.firePropertyChange("maximumCCL", oldvalue, maximumCCL);
		// Runs after the field is written so the recalculation uses the new limit; setMaximumDCL
		// follows the same order.
		updateIntresPercentages();
	}

	public int getMaximumDacCCL() {
		return maximumDacCCL;
	}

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

	public void setMaximumDCL(int maximumDCL) {
		int oldvalue = getMaximumDCL();
		this.maximumDCL = maximumDCL;
		propertySupport.firePropertyChange("maximumDCL", oldvalue, maximumDCL);
		updateIntresPercentages();
	}

	public int getMaximumDacDCL() {
		return maximumDacDCL;
	}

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
	
	// Sets or clears one bit of relaysPopulated and goes through setRelaysPopulated, so listeners
	// get one event for the whole mask.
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
		
		int newvalue = getRelaysPopulated();
		
		if((newvalue & (1 << flag)) > 0) {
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

}
