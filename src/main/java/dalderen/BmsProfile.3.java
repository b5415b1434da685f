package dalderen;

import dalderen.profiles.ProfileParser;
import dalderen.profiles.ProfileParser30;
import java.io.Serializable;
import java.util.Vector;

public class BmsProfile implements Serializable {
	protected int totalCells = 0;
	protected int maximumCellVoltage = 0;
	protected int minimumCellVoltage = 0;
	protected int maximumPackVoltage = 0;
	protected int minimumPackVoltage = 0;
    protected int canbusFrequency = 0;
    protected int canbus2Frequency = 0;		
    protected int battcellBcastId = 0;
    protected int battcellBcastInterface = 0;
    protected int thermistorBcastId = 0;

	public int getMaxCells() {
		int bmsUtilityType = DaldeRen.getApplication().getBmsUtilityType();
		// utility type 1 is the JR unit
		if (bmsUtilityType == 1) {
			return 16;
		}
		else {
			return (27 * 12);
		}
	}
	
	
	public int getDeltaCellPackMaxVoltage(){
		// Integer division truncates before the subtraction. For example, 96 cells x 42000 / 1000
		// = 4032, and a pack value of 4000 gives 32.
		return Math.abs(((totalCells * maximumCellVoltage) / 1000) - maximumPackVoltage);
	}
	
	public int getDeltaCellPackMinVoltage(){
		return Math.abs(((totalCells * minimumCellVoltage) / 1000) - minimumPackVoltage);
	}
	
	
	public void updateTotalCellCount()
	{
		int localTotalCells = 0;
		// Always scans 27 x 12 = 324 entries whatever the utility type, so the population table
		// needs at least 324 entries.
		for(int i=0;i<27;i++)
		{
			for(int k=0;k<12;k++)
			{
				if(this.getPopulationTable()[(i*12)+k].populated)
				{
					localTotalCells++;
				}
			}
		}
		this.setTotalCells(localTotalCells);
	}
	
	/**
	 * returns true if the population table is correct
	 *
	 */
	public boolean verifyPopulation(int bmsUtilityType)
	{
		// A layout passes only if, within each chip, the populated cells form an unbroken run
		// starting at the chip's first cell, and that run is either empty or at least four long.
		// With 8 cells per chip, the pattern P P P P N N N N passes; P P N P fails at the fourth
		// cell. Type 1 checks 2 chips of 8 (indices 0-15); any other type checks 27 chips of 12
		// (indices 0-323).
		int value = 0;
		int localTotalCells = 0;
		boolean foundPopulated = false;
		
		int cellsPerChip = 0;
		int maxChips = 0;
		int cellNum = 0;
		
		if(bmsUtilityType == 1) {
			cellsPerChip = 8;
			maxChips = 2;
		}
		else {
			cellsPerChip = 12;
			maxChips = 27;
		}
		
		cellNum = 0;
		for(int i=0;i<maxChips;i++)
		{
			value = 0;
			// Reset for every chip so a gap in one chip does not affect the next chip.
			foundPopulated = false;
			for(int k=0;k<cellsPerChip;k++)
			{
				if(this.getPopulationTable()[cellNum].populated)
				{
					//We found a non populated cell followed by a populated cell 
					if(foundPopulated)
					{
						return false;
					}
					
					//keep count
					value++;
					localTotalCells++;
				}
				else
				{
					//We found a non populated cell
					foundPopulated = true;					
				}
				cellNum++;
			}

			//Make sure the number of cells in a row is legal (must be zero, or at least four)
			if(value > 0 && value < 4) {
				return false;
			}
						
		}
		
		//make sure totalCells is correct (calculated value should match database value)
		if(localTotalCells != this.getTotalCells())
		{
			return false;
		}
		
		return true;
	}

	/**
	 * returns true if you can charge to the charged soc
	 *
	 */
	public boolean verifyChargeSocReachable()
	{
		int maxCcl = this.getMaximumCCL();
		int ccl = 0;
		
		maxCcl = this.getMaximumCCL();
		
		// Walks SOC 0-100, deriving the charge limit at each step. Derating starts strictly above
		// the start SOC and drops by the derate amperage per percent. For example, max 100, start
		// 80 and 10 per percent gives zero at 90, so a charged SOC of 95 fails, while 5 per
		// percent first reaches zero at 100 and passes.
		for(int i=0;i<=100;i++)
		{
			ccl = maxCcl;
			
			//derate charge limit if necessary
			if(i > this.getDerateHighSOCStart())
			{
				ccl = maxCcl-(i-this.getDerateHighSOCStart())*this.getDerateHighSOCAmperage();
			}
			
			//if the charge limit is zero amps
			if(ccl <= 0) {
				ccl = 0;

				//and we are still below the charged soc, it can't be reached
				if(i < this.getChargedSOC())
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * returns false if the soc drifts have any duplicate values
	 *
	 */
	public boolean verifySOCDriftsDup()
	{
		int tempSoc=0;
		int tempSoc2=0;
		int tempVoltage=0;
		int tempVoltage2=0;
		
		for(int i=0;i<20;i++)
    	{
    		// Only the low 14 bits count as SOC. A zero SOC or zero voltage marks an unused point
    		// and is never treated as a duplicate. Any two of the 20 points sharing a nonzero SOC,
    		// or sharing a nonzero voltage, fail.
    		tempSoc = (this.getDriftPoints()[i].socPercent) & 0x3fff;
    		tempVoltage = this.getDriftPoints()[i].voltage;

    		for(int k=0;k<20;k++)
    		{
    			tempSoc2 = (this.getDriftPoints()[k].socPercent) & 0x3fff;
    			tempVoltage2 = this.getDriftPoints()[k].voltage;

				if(k != i && ((tempSoc2 == tempSoc && tempSoc != 0) || (tempVoltage2 == tempVoltage && tempVoltage != 0))) {
					return false;
				}
	    	}
		}
		return true;
	}

	/**
	 * returns true if the soc drifts are in the correct order
	 *
	 */
		
	public boolean verifySOCDriftsOrder()
	{
		Vector<Integer> socVector = new Vector<Integer>();
		Vector<Integer> volVector = new Vector<Integer>();
		
    	int tempSoc=0;
		int tempSoc2=0;
		int tempVoltage=0;
		int tempVoltage2=0;
		
    	for(int i=0;i<20;i++)
    	{
    		// This check keeps only the low 12 bits. Two points that differ only in bits 12-13
    		// therefore pass the duplicate check but have equal SOC here.
    		tempSoc = (this.getDriftPoints()[i].socPercent) & 0x0fff;
    		tempVoltage = this.getDriftPoints()[i].voltage;
    		
    		for(int k=0;k<20;k++)
    		{
    			tempSoc2 = (this.getDriftPoints()[k].socPercent) & 0x0fff;
    			tempVoltage2 = this.getDriftPoints()[k].voltage;
    			
				// Points equal in both SOC and voltage are skipped, including pairs of unused zero
				// points. Otherwise a higher SOC must never pair with a lower voltage.
				if(tempSoc2 != tempSoc || tempVoltage2 != tempVoltage) {
	    			if(tempSoc < tempSoc2 && tempVoltage > tempVoltage2) {
	    				return false;
	    			}
					if(tempSoc > tempSoc2 && tempVoltage < tempVoltage2) {
	    				return false;
	    			}
				}
			}
		}
		return true;					
	}	

	public boolean verifyCellBcast()
	{
    	// Broadcast counts as enabled only when the 11-bit ID is nonzero. Interface bit 1 needs
    	// canbus2Frequency of at least 2, and bit 0 needs canbusFrequency of at least 1.
    	if((battcellBcastId & 0x7FF) > 0) {
    		if( (battcellBcastInterface & 0x2) > 0 && canbus2Frequency < 2) {
    	        return false;
    		}
    		if( (battcellBcastInterface & 0x1) > 0 && canbusFrequency < 1) {
    	        return false;
    		}

    	}
    	return true;
	}

	public boolean verifyThermistorBcast()
	{
    	if((thermistorBcastId & 0x7FF) > 0) {
    		
    	}
		return true;
	}

	public boolean verifyCanbus()
	{
		ProfileCustomMessage[] mesgArray = this.getCustomMessages();
		
		// Reads exactly the first 15 custom messages, so the array must hold at least 15 non-null
		// entries.
		for(int i=0;i<15;i++)
		{
			ProfileCustomMessage mesg = mesgArray[i];
			// Rejects 0x7DF, the OBD-II functional request ID, and the ECU ID plus 8, the OBD-II
			// response offset.
			if (mesg.getId() == this.getObd2EcuId() + 0x8 || mesg.getId() == 0x7DF) {
		        return false;
			}
		}
		return true;
	}
	
	@Override
	public String toString(){
		// getProfileParser ignores bmscode, so every profile is formatted by ProfileParser30.
		return getProfileParser(0).profileToString();
	}
	
	public ProfileParser getProfileParser(int bmscode){
		return new ProfileParser30(this);
	}

	public class ProfilePopulationTable implements Cloneable{
		private int bussbarResistance = 0;
		private boolean populated = false;
		
		@Override
		public ProfilePopulationTable clone()
		{
			// Created from inside the inner class, so the copy is bound to the same enclosing
			// BmsProfile as the original.
			ProfilePopulationTable newTable = new ProfilePopulationTable();
			//be sure to update these if you add an object
			newTable.setPopulated(this.populated);
			newTable.setBussbarResistance(this.bussbarResistance);
			return newTable;
		}
		
		public void setPopulated(boolean populated) {
			this.populated = populated;
		}
		
		public boolean getPopulated() {
			return populated;
		}
		
		public void setBussbarResistance(int bussbarResistance) {
			this.bussbarResistance = bussbarResistance;
		}
		
		public int getBussbarResistance() {
			return bussbarResistance;
		}
		
		public void setValue(int value){
			// One 16-bit word: bit 15 is the populated flag and the low 15 bits are the bussbar
			// resistance. For example, 0x8123 means populated with 291, and toString gives back
			// "8123".
			if((value & 0x8000) > 0) {
				this.setPopulated(true);
			} 
			else {				
				this.setPopulated(false);
			}
			this.setBussbarResistance(value & 0x7FFF);
		}
		
		@Override
		public String toString()
		{
			int value = bussbarResistance;
			
			//set the high bit
			if(populated)
			{
				value |= 0x8000;
			}
			
			return String.format("%04X", value & 0xFFFF);
		}
	}
	
	//CUSTOM MESSAGES
	public class ProfileCustomMessage {
		private int id;
		private int frequency;
		private int length;
		
		private int flags;
		
		private int[] flagMatrix = new int[8];
		
		private int[] typeMatrix = new int[8];
		private int[] offMatrix = new int[8];
		private int[] maxMatrix = new int[8];
		private int[] minMatrix = new int[8];
		private int[] divMatrix = new int[8];
		private int[] multMatrix = new int[8];		
		
		public int getFieldLength(int x){
			// Each flagMatrix byte packs the field length in bits 7-6 (0-3) and flag bits in bits
			// 5-0.
			return (flagMatrix[x] & 0xC0) >> 6;
		}
		
		public int getFieldFlag(int x){
			return (flagMatrix[x] & 0x3F);
		}
		
		public int getType(int x)
		{
			return typeMatrix[x];
		}
		public int getOff(int x)
		{
			return offMatrix[x];
		}
		
		public int getMax(int x)
		{
			return maxMatrix[x];
		}
		
		public int getMin(int x)
		{
			return minMatrix[x];
		}		
		public int getDiv(int x)
		{
			return divMatrix[x];
		}
		public int getMult(int x)
		{
			return multMatrix[x];
		}
		
		public int[] getMaxMatrix() {
			return maxMatrix;
		}
		
		public int[] getTypeMatrix() {
			return typeMatrix;
		}
		
		public int[] getOffMatrix() {
			return offMatrix;
		}
		
		public int[] getMinMatrix() {
			return minMatrix;
		}
		
		public int[] getDivMatrix() {
			return divMatrix;
		}

		public int[] getMultMatrix() {
			return multMatrix;
		}
		
		public int[] getFlagMatrix() {
			return flagMatrix;
		}

		public void setType(int x, int value)
		{
			typeMatrix[x] = value;
		}
		
		public void setOff(int x, int value)
		{
			offMatrix[x] = value;
		}
		
		public void setMax(int x, int value)
		{
			maxMatrix[x] = value;
		}
		
		public void setMin(int x, int value)
		{
			minMatrix[x] = value;
		}		
		public void setDiv(int x, int value)
		{
			divMatrix[x] = value;
		}
		public void setMult(int x, int value)
		{
			multMatrix[x] = value;
		}
		
		public void setMaxMatrix(int[] maxMatrix) {
			// Stores the caller's array itself, so later writes through either reference are
			// shared.
			this.maxMatrix = maxMatrix;
		}
		
		public void setTypeMatrix(int[] typeMatrix) {
			this.typeMatrix = typeMatrix;
		}
		
		public void setOffMatrix(int[] offMatrix) {
			this.offMatrix = offMatrix;
		}
		
		public void setMinMatrix(int[] minMatrix) {
			this.minMatrix = minMatrix;
		}
		
		public void setDivMatrix(int[] divMatrix) {
			this.divMatrix = divMatrix;
		}

		public void setMultMatrix(int[] multMatrix) {
			this.multMatrix = multMatrix;
		}
		
		public void setFlagMatrix(int[] flagMatrix) {
			this.flagMatrix = flagMatrix;
		}
		
		public void setFlag(int x, int value) {
			// Keeps the existing length bits. Length bits set in value are kept as well, because
			// they are ORed in.
			int temp = flagMatrix[x] & 0xC0;
			flagMatrix[x] = value;
			flagMatrix[x]|=temp;
		}
		
		public ProfileCustomMessage() {
			id = 0;
			flags = 0;
			frequency = 0;
			length = 0;
			for(int i=0;i<8;i++) {
				// Multiplier and divisor start at 1 so an untouched field keeps a 1/1 scale.
				multMatrix[i] = 1;
				divMatrix[i] = 1;
				offMatrix[i] = 0;
				typeMatrix[i] = 0;
				maxMatrix[i] = 0;
				minMatrix[i] = 0;	
				flagMatrix[i] = 0;
			}
		}
					
	    @Override
	    public String toString()
	    {
	    	String returnString = "";
	    	// Fixed-width hex: 8 id, 2 frequency, 2 length and 4 flags digits, then 8 x 2 field
	    	// flags, 8 x 2 types, and 8 x 4 each for offset, max, min, div and mult, for 208
	    	// characters. Negative values print in two's complement, so -1 becomes FFFF.
	    	returnString = String.format("%08X",(id&0xFFFFFFFF)) + String.format("%02X", frequency&0xFF) + String.format("%02X", length&0xFF) + String.format("%04X", flags&0xFF);

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%02X", flagMatrix[i]&0xFF);
	    	}
	    	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%02X", typeMatrix[i]&0xFF);
	    	}
	    	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", offMatrix[i]&0xFFFF);
	    	}
	   	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", maxMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", minMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", divMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", multMatrix[i]&0xFFFF);
	    	}
	    	
	    	return returnString;
	    }	
	    
	    public String toStringOld()
	    {
	    	String returnString = "";
	    	// Flags take 2 digits here, and a block of eight "0000" sits between min and div, for
	    	// 238 characters.
	    	returnString = String.format("%08X",(id&0xFFFFFFFF)) + String.format("%02X", frequency&0xFF) + String.format("%02X", length&0xFF) + String.format("%02X", flags&0xFF);

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%02X", flagMatrix[i]&0xFF);	
	    	}
	    	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%02X", typeMatrix[i]&0xFF);
	    	}
	    	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", offMatrix[i]&0xFFFF);
	    	}
	   	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", maxMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", minMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("0000");
	    	}
	    	
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", divMatrix[i]&0xFFFF);
	    	}

	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%04X", multMatrix[i]&0xFFFF);
	    	}
	    	
	    	return returnString;
	    }		    
		
		public void setMessageFlag(int flag) {
			flags |= (1 << flag);
		}
		
		public boolean getMessageFlag(int flag) {
			return ((flags & (1 << flag)) > 0);
		}
		
		public void setMessageFlag(int flag, boolean value) {
			if(value)
				flags |= (1 << flag);
			else
				flags &= ~(1 << flag);
		}		
		
		public boolean getFieldFlagSet(int x, int flag){
			return (flagMatrix[x] & (1<<flag)) > 0;		
		}
		
		public int getMessageFlags() {
			return flags;			
		}
		
		public void setMessageFlags(int flags) {
			this.flags = flags;
		}
		
		public void setFieldFlags(int x, int flags) {
			flagMatrix[x] = flags;
		}
		
		public void setFieldFlag(int x, int flag) {
			flagMatrix[x] |= (1 << flag);
		}
		
		public void setFieldFlag(int x, int flag, boolean value) {
			if(value){
				flagMatrix[x] |= (1 << flag);
			}else{
				flagMatrix[x] &= ~(1 << flag);
			}
		}
		
		public void setFieldLength(int x, int length) {
			// A length above 3 loses its upper bits to the 0xFF mask. For example, 2 gives 0x80
			// and 4 gives 0.
			flagMatrix[x] &= 0x3F;
			flagMatrix[x] |= (length << 6);
			flagMatrix[x] &= 0xFF;
		}

		public int getFrequency() {
			return frequency;
		}

		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}		
	}
	
	public class ProfileCustomFlag {
	

		private int[] typeMatrix = new int[8];
		
		public ProfileCustomFlag() {
			for(int i=0;i<8;i++) {
				typeMatrix[i] = 0;
			}
		}
		
		/**
		 * @param typeMatrix the typeMatrix to set
		 */
		public void setTypeMatrix(int[] typeMatrix) {
			this.typeMatrix = typeMatrix;
		}

		/**
		 * @return the typeMatrix
		 */
		public int[] getTypeMatrix() {
			return typeMatrix;
		}

		public void setType(int x, int type) {
			typeMatrix[x] = type;
		}
		
		public int getType(int x){
			return typeMatrix[x];
		}
							
	    @Override
	    public String toString()
	    {
	    	String returnString = "";
	    	for(int i=0;i<8;i++)
	    	{
		    	returnString += String.format("%02X", typeMatrix[i]&0xFF);
	    	}
	    	
	    	return returnString;
	    }	    
	}
	
	public class ProfileCustomMode
	{
		private int reportSoc = 0;
		private int exitLowSoc = 0;
		private int enterLowSoc = 0;
		private int exitHighSoc = 0;
		private int enterHighSoc = 0;
		private int exitLowMode = 0;
		private int exitHighMode = 0;
		
		private int ecuMode = 0;
		
		public int getEcuMode() {
			return ecuMode & 0xF;
		}
		public void setEcuMode(int ecuMode) {
			// The caller must pass 0-15. Higher bits would land in the exit-mode nibble held in
			// bits 7-4.
			this.ecuMode = (this.ecuMode & 0xF0) | ecuMode;
		}
		public int getEnterHighSoc() {
			return enterHighSoc;
		}
		public void setEnterHighSoc(int enterHighSoc) {
			this.enterHighSoc = enterHighSoc;
		}
		public int getEnterLowSoc() {
			return enterLowSoc;
		}
		public void setEnterLowSoc(int enterLowSoc) {
			this.enterLowSoc = enterLowSoc;
		}
		public int getExitHighMode() {
			return exitHighMode;
		}
		public void setExitHighMode(int exitHighMode) {
			this.exitHighMode = exitHighMode;
		}
		public int getExitHighSoc() {
			return exitHighSoc;
		}
		public void setExitHighSoc(int exitHighSoc) {
			this.exitHighSoc = exitHighSoc;
		}
		public int getExitLowMode() {
			return exitLowMode;
		}
		public void setExitLowMode(int exitLowMode) {
			this.exitLowMode = exitLowMode;
		}
		public int getExitLowSoc() {
			return exitLowSoc;
		}
		public void setExitLowSoc(int exitLowSoc) {
			this.exitLowSoc = exitLowSoc;
		}
		public int getReportSoc() {
			return reportSoc;
		}
		public void setReportSoc(int reportSoc) {
			this.reportSoc = reportSoc;
		}
		
		public void setEcuExitMode(int mode){
			ecuMode = (ecuMode & 0xF) | ((mode & 0xF) << 4);
		}
		
		public int getEcuExitMode(){		
			return (ecuMode & 0xF0) >> 4;
		}
		
		@Override
		public String toString()
		{
			String toReturn = "";
			
			// Eight bytes in field order, each cut to its low 8 bits, for 16 hex characters.
			toReturn += String.format("%02X",reportSoc & 0xFF);
			toReturn += String.format("%02X",exitLowSoc & 0xFF);
			toReturn += String.format("%02X",enterLowSoc & 0xFF);
			toReturn += String.format("%02X",exitHighSoc & 0xFF);
			toReturn += String.format("%02X",enterHighSoc & 0xFF);
			toReturn += String.format("%02X",exitLowMode & 0xFF);
			toReturn += String.format("%02X",exitHighMode & 0xFF);
			toReturn += String.format("%02X",ecuMode & 0xFF);
			
			return toReturn;
		}
	}
	
	public static int[][] getCurrentSensorTable() {
		int bmsUtilityType = DaldeRen.getApplication().getBmsUtilityType();
		if (bmsUtilityType == 1) {
			return jrCurrentSensorTable;
		}
		else {
			return standardCurrentSensorTable;
		}
	}
	
	public static String[] getCurrentSensorNames() {
		int bmsUtilityType = DaldeRen.getApplication().getBmsUtilityType();
		if (bmsUtilityType == 1) {
			return jrCurrentSensorNames;
		}
		else {
			return standardCurrentSensorNames;
		}
	}
	
	public int verifyProfile(int bmsUtilityType){
		// The first failing check decides the code: 1 means 4 or fewer cells, then 2 population, 4
		// duplicate drift, 5 drift order, 6 cell broadcast, 7 CAN IDs. At least 5 cells are
		// required.
		if(this.getTotalCells() <= 4) {
			return 1;
		}		
		if(!this.verifyPopulation(bmsUtilityType))
		{
			return 2;
		}
    	if(!this.verifySOCDriftsDup())
    	{
    		return 4;
    	}
    	if(!this.verifySOCDriftsOrder())
    	{
    		return 5;
    	}
    	if(!this.verifyCellBcast())
    	{
    		return 6;
    	}  
    	if(!this.verifyCanbus())
    	{
    		return 7;
    	}
		
		return 0; // profile OK
	}
	
	public String getProfileSummary()
	{
        String confirmData = "";
        
        confirmData +=  "Cells Loaded In Series: " + this.getTotalCells() + "<BR>";
        // Cell voltages are divided by 10000 for display, so 42000 shows as 4.2. The text uses
        // <BR> line breaks.
        confirmData +=  "Max Cell Voltage: " + ((Integer)(this.getMaximumCellVoltage()) / 10000.0) + " (" + ((Integer)(this.getMaxChargeCellVoltage()) / 10000.0) + " Charging)<BR>";
        confirmData +=  "Max Cell Voltage: " + ((Integer)(this.getMaximumCellVoltage()) / 10000.0) + "<BR>";
        confirmData +=  "Min Cell Voltage: " + ((Integer)(this.getMinimumCellVoltage()) / 10000.0) + "<BR>";
        confirmData +=  "Max Discharge Limit: " + (this.getMaximumDCL()) + "A<BR>";
        confirmData +=  "Max Charge Limit: -" + (this.getMaximumCCL()) + "A<BR>";
        
        confirmData +=  "Relays Enabled:";
        if((this.getRelaysPopulated() & 0x1) > 0) {
        	confirmData += " Charge Enable ";
        }
        if((this.getRelaysPopulated() & 0x2) > 0) {
        	confirmData += " Discharge Enable ";
        }
        if((this.getRelaysPopulated() & 0x0) > 0) {
        	confirmData += " Charger Safety ";
        }
        confirmData += "<BR>";
        
        return confirmData;	
	}

}
