package dalderen;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class BmsProfile implements Serializable {

	/**
	 * This must be assigned before any setter that fires a change event is called, because those
	 * setters dereference it without a check.
	 */
	protected PropertyChangeSupport propertySupport;

	protected int fanDeltaTemperature = 0;
	protected int fanMonitorMaxVoltage = 0;
	protected int intakeThermistorNum = 0;
	protected int canbusFrequency = 0;
	protected int voltageDerateDclTime = 0;
	protected int voltageDerateCclTime = 0;
	protected int mpo2Type = 0;
	protected int mpo2Extra = 0;
	protected int mpo2ExtraOff = 0;
	protected int mpo2LowTemperature = 0;
	protected int mpo2HighTemperature = 0;
	protected int mpo3Type = 0;
	protected int mpo3Extra = 0;
	protected int mpo3ExtraOff = 0;
	protected int mpo3LowTemperature = 0;
	protected int mpo3HighTemperature = 0;
	protected int mpo4Type = 0;
	protected int mpo4Extra = 0;
	protected int mpo4ExtraOff = 0;
	protected int mpo4LowTemperature = 0;
	protected int mpo4HighTemperature = 0;
	protected int mpeType = 0;
	protected int mpeExtra = 0;
	protected int mpeExtraOff = 0;
	protected int mpeLowTemperature = 0;
	protected int mpeHighTemperature = 0;
	protected int mpi2Type = 0;
	protected int populatedThermistors = 0;

	protected int currentRangeFaultTime = 0;

	protected int floatVoltageTarget = 0;
	protected int floatVoltageTimerReduce = 0;
	protected int floatVoltageTimerRestore = 0;
	protected int floatVoltageMaxReduction = 0;
	protected int floatVoltageCclPercent = 0;
	protected int balanceInhibitCurrent = 0;
	protected int j1772ShutoffDelay = 0;

	protected int extendedBalancingResetSoc = 0;
	protected int altBalanceDeltaVoltage = 0;

	protected int currentSensorOffset1Default = 0;
	protected int currentSensorOffset2Default = 0;
	protected int currentSensorMaxOffsetDelta = 0;

	protected int maxThermistorDelta = 0;

	protected int profileHardwareRevision = 0;
	protected String profileNicknameStr = "";

	/**
	 * Every element starts as null. The board and thermistor accessors read slots 0 and 1 without
	 * a null check, so those two slots must be filled before those accessors are used.
	 */
	protected ProfileRemoteModuleData[] remoteModuleData = new ProfileRemoteModuleData[10];

	/**
	 * The old value is read before the field is overwritten so listeners get both values.
	 * PropertyChangeSupport sends no event when the old and new values are equal.
	 */
	public void setFanDeltaTemperature(int fanDeltaTemperature) {
		int oldvalue = getFanDeltaTemperature();
		this.fanDeltaTemperature = fanDeltaTemperature;
		propertySupport.firePropertyChange("fanDeltaTemperature", oldvalue, fanDeltaTemperature);
	}

	/**
	 * Returns 1 when fan flag 2 is set, otherwise 0.
	 */
	public int getFanDutyPolarity() {
		return getFanFlag(2) ? 1 : 0;
	}

	/**
	 * Only 1 sets the flag. Any other value, including 2 or -1, clears it.
	 */
	public void setFanDutyPolarity(int fanDutyPolarity) {
		setFanFlag(2, (fanDutyPolarity == 1 ? true : false));
	}

	public int getFanMonitorPolarity() {
		return getFanFlag(1) ? 1 : 0;
	}

	/**
	 * Only 1 sets fan flag 1. Every other value clears it.
	 */
	public void setFanMonitorPolarity(int fanMonitorPolarity) {
		setFanFlag(1, (fanMonitorPolarity == 1 ? true : false));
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
	 * Slot 0 holds either board 1 or board 2, never both. A chip mask with all its bits inside
	 * 0x7e00 counts as board 2, and any other mask counts as board 1. A mask of 0 passes the
	 * board-2 test, so both getters return 0 for it.
	 */
	public int getLoadedRemoteBoards1() {
		if ((remoteModuleData[0].getLoadedChips() & 0x7e00) == remoteModuleData[0].getLoadedChips()) {
			return 0;
		} else {
			return remoteModuleData[0].getLoadedChips();
		}
	}

	/**
	 * Only masks with a bit outside 0x7e00 are accepted here, and they replace whatever board 2
	 * had stored in slot 0. Zero, negative values and board-2 masks are ignored without any error.
	 */
	public void setLoadedRemoteBoards1(int loadedRemoteBoards1) {
		if (loadedRemoteBoards1 > 0
				&& (loadedRemoteBoards1 & 0x7e00) != loadedRemoteBoards1) {
			remoteModuleData[0].setLoadedChips(loadedRemoteBoards1);
		}
	}

	/**
	 * Board 2 shares slot 0 with board 1. This returns the mask only when all its bits lie inside
	 * 0x7e00.
	 */
	public int getLoadedRemoteBoards2() {
		if ((remoteModuleData[0].getLoadedChips() & 0x7e00) == remoteModuleData[0].getLoadedChips()) {
			return remoteModuleData[0].getLoadedChips();
		} else {
			return 0;
		}
	}

	/**
	 * Only nonzero masks that lie entirely inside 0x7e00 are accepted. An accepted mask replaces a
	 * board-1 mask in slot 0.
	 */
	public void setLoadedRemoteBoards2(int loadedRemoteBoards2) {
		if (loadedRemoteBoards2 > 0
				&& (loadedRemoteBoards2 & 0x7e00) == loadedRemoteBoards2) {
			remoteModuleData[0].setLoadedChips(loadedRemoteBoards2);
		}
	}

	/**
	 * Boards 3 and 4 use slot 1 under the same 0x7e00 rule that boards 1 and 2 use for slot 0.
	 */
	public int getLoadedRemoteBoards3() {
		if ((remoteModuleData[1].getLoadedChips() & 0x7e00) == remoteModuleData[1].getLoadedChips()) {
			return 0;
		} else {
			return remoteModuleData[1].getLoadedChips();
		}
	}

	/**
	 * Any mask with a bit outside 0x7e00 is accepted and overwrites a board-4 mask in slot 1.
	 */
	public void setLoadedRemoteBoards3(int loadedRemoteBoards3) {
		if (loadedRemoteBoards3 > 0
				&& (loadedRemoteBoards3 & 0x7e00) != loadedRemoteBoards3) {
			remoteModuleData[1].setLoadedChips(loadedRemoteBoards3);
		}
	}

	public int getLoadedRemoteBoards4() {
		if ((remoteModuleData[1].getLoadedChips() & 0x7e00) == remoteModuleData[1].getLoadedChips()) {
			return remoteModuleData[1].getLoadedChips();
		} else {
			return 0;
		}
	}

	/**
	 * A mask entirely inside 0x7e00 is accepted and overwrites a board-3 mask in slot 1.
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
	 * Unlike most setters here, this one fires no change event, so bound listeners never see the
	 * update. The same holds for the setters that follow it, up to the max thermistor delta.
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
	 * Fires an event, unlike the offset and balancing setters above it.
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

	public void setPopulatedThermistors(int populatedThermistors) {
		int oldvalue = getPopulatedThermistors();
		this.populatedThermistors = populatedThermistors;
		propertySupport.firePropertyChange("populatedThermistors", oldvalue, populatedThermistors);
	}

	/**
	 * Packs thermistor counts for up to four remote boards into one int, a byte per board: byte 0
	 * for board 1, byte 1 for board 2, byte 2 for board 3, byte 3 for board 4. Each slot fills
	 * only one of its two bytes, picked by the same 0x7e00 test as the loaded-board getters. For
	 * example, slot 0 with chips 0x0200 and 5 thermistors, and slot 1 with chips 0x0003 and 15
	 * thermistors, gives 0x000F0500.
	 */
	public int getPopulatedRemoteThermistors() {
		int tempWork = 0;

		// A zero count leaves its bytes at zero. A count above 0xff would spill into the next
		// board's byte.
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
	 * Splits the packed value back into the two slots. Bytes 0 and 1 both go to slot 0, and bytes
	 * 2 and 3 both go to slot 1. When both bytes of a pair are nonzero, the higher byte wins. A
	 * zero byte leaves the slot unchanged, so nothing here can clear a count.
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
		// 0xff000000 is a negative int, so the arithmetic shift copies the sign bit into the upper
		// bits. For example, 0x80000000 >> 24 gives 0xFFFFFF80.
		tempWork = (populatedRemoteThermistors & 0xff000000) >> 24;
		// Masking keeps only the low byte, so the 0x80000000 example becomes 0x80. Without it the
		// value would be negative and the check below would skip it.
		tempWork &= 0xff;
		if (tempWork > 0) {
			remoteModuleData[1].setPopulatedThermistors(tempWork);
		}
	}

	public int getCanbusFrequency() {
		return canbusFrequency;
	}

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

	/**
	 * Fires no change event.
	 */
	public void setProfileHardwareRevision(int profileHardwareRevision) {
		this.profileHardwareRevision = profileHardwareRevision;
	}

	public int getProfileHardwareRevision() {
		return profileHardwareRevision;
	}

	/**
	 * A null value is stored as given and fires no change event.
	 */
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

	/**
	 * The MPO, MPE and MPI settings below are plain ints with no range checks. Each setter fires
	 * an event named exactly after its field, so a renamed field must keep the string in step for
	 * listeners that filter on the name.
	 */
	public int getMpo2Type() {
		return mpo2Type;
	}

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

}
