/*
 * Polls a battery controller over OBD2 for pack-level values and per-chip cell data, and stores
 * the decoded results in an inner CellTable that is pushed out through pulseUpdate. start() builds
 * the table from the populated-cell vector, groups cells into chips of 12 and queues the first
 * requests. update() repeats a subset of them on each timer tick. parseMessage decodes the replies
 * by PID, and a broadcast-ID reply can switch the mode to passive listening. In that case the CAN
 * adapter is filtered to the broadcast ID, parseCanbusMessage decodes the frames, and
 * finishedHandler later resets the adapter filters.
 */
package scanner.ScannerModes;

import canbus.CanbusMessage;

import java.util.Vector;

import obd2.OBD2Message;

import scanner.ScannerMode;

/**
 * Relies on the inherited updateTimer, obd2Handler, setUpdateTimer, finish and pulseUpdate members
 * of ScannerMode.
 */
public class ScannerLiveCellsMode extends ScannerMode {
	//Contains a variable-sized array of cells which are populated by the user
	private Vector<Integer> cellsPopulated;
	/**
	 * Created fresh in start(), so it is null until the mode has started.
	 */
	private CellTable cellTable;
	/**
	 * Sizes the table and bounds every cell index; 324 is 27 chips of 12 cells. A change only
	 * takes effect at the next start().
	 */
	private int maxCellNumber = 324;
	/**
	 * Zero means no broadcast ID has been learned yet; once it is set, later broadcast-ID replies
	 * are ignored.
	 */
	private int cellBcastId = 0;
	/**
	 * The last cell ID decoded from a broadcast frame; a drop below it marks a new sweep.
	 */
	private int prevCellNum = 0;
	/**
	 * Zero disables the switch to passive listening; otherwise it is compared with the interface
	 * decoded from the broadcast ID.
	 */
	private int activeInterface = 0;
	/**
	 * Distinct chip indexes in ascending order, because start() scans cells from low to high.
	 */
	private Vector<Integer> chipsUsed;
	/**
	 * Once true, update() stops polling and parseCanbusMessage starts decoding frames.
	 */
	private boolean passivePolling = false;

	/**
	 * The argument is cast unchecked to a vector of Integer. On null, cellsPopulated stays null
	 * and start() finishes at once.
	 */
	public ScannerLiveCellsMode(Object obj) {

		if(obj != null) {

			this.cellsPopulated = (Vector<Integer>)obj;
			
		 } else {

			 System.out.println("ERROR: INVALID POP DATA");
			 
		 }

	}
	
	public void setMaxCellNumber(int n) {
		
		this.maxCellNumber = n;
		
	}
	

	public void setActiveInterface(int i) {
		activeInterface = i;
	}
	
	@Override
	public void start() {
		
		// Starts a 1000 ms timer only if none is running, so a restart does not reset its period.
		if(updateTimer == null || (!updateTimer.isRunning())) {
			setUpdateTimer(1000);
		}
		
		if(cellsPopulated == null) {
			
			finish();
			return;
			
		}

	    // A new table on each start discards all previously decoded values.
	    cellTable = new CellTable(maxCellNumber);
        chipsUsed = new Vector<Integer>();
			
		for(int i = 0; i < maxCellNumber; i++) {
			
			// Integer division maps cells to chips, for example cell 25 to chip 2.
			int chipNum = (i / 12);
			
			// The size check lets a short vector leave the remaining cells unpopulated instead of
			// throwing.
			if(cellsPopulated.size() > i && cellsPopulated.get(i) == 1) {
				cellTable.setPopulated(i, true);
			}
			
			if(cellsPopulated.size() > i && cellsPopulated.get(i) == 1 && !chipsUsed.contains(chipNum)) {
				chipsUsed.add(chipNum);
			}
			
		}

		// Positive OBD replies use the request mode plus 0x40, so these B2/02 requests come back
		// as mode 0xF2 with PID 0x02, which is handled in parseMessage.
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xB2, 0x02, ""), false);
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xB2, 0x02, ""), false);		
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xB2, 0x02, ""), false);		
		
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00F, ""), false); //SOC
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00A, ""), false); //CCL
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00B, ""), false); //DCL
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF004, ""), false); //DISCHARGE EN
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF028, ""), false); //HIGH TEMP
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF029, ""), false); //LOW TEMP
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00C, ""), true); //PACKCURRENT
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00D, ""), true); //PACKVOLT
		
		// For each used chip, this requests PIDs 0xF100, 0xF200 and 0xF300 plus the chip index,
		// which parseMessage decodes as cell voltages, resistance words and open-cell voltages.
		for(int i = 0; i < chipsUsed.size(); i++) {

			int offset = chipsUsed.get(i);
				
			OBD2Message mesg = new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, (0xF100+offset), "");
			mesg.setMatchPidResponse(true);
			obd2Handler.transmitMessage(mesg, true);
					
			mesg = new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, (0xF200+offset), "");
			mesg.setMatchPidResponse(true);
			obd2Handler.transmitMessage(mesg, false);
			
			mesg = new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, (0xF300+offset), "");
			mesg.setMatchPidResponse(true);
			obd2Handler.transmitMessage(mesg, false);
			
		}
		
		// One more broadcast-ID request, queued after all the cell requests.
		obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xB2, 0x02, ""), false);		
		
	}
	
	
	
	/**
	 * Counts ticks between refreshes of the slower values.
	 */
	private int updateCounter = 0;
	
	@Override
	public void update() {
		// In passive mode nothing is polled, because the cell data arrives in broadcast frames.
		if(!passivePolling) {
			
			obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00A, ""), false); //CCL
			obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00B, ""), false); //DCL
		
			obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xB2, 0x06, ""), false); //BALANCING STATUS
 			
			obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF027, ""), false); //AVG CURRENT
			
			// Counter values 0 to 3 only increment. At 4, the slow set is sent and the counter
			// resets, so it goes out on the fifth tick and every fifth tick after that.
			if(updateCounter >= 4) {
			
				obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00F, ""), false); //SOC

				obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF004, ""), false); //DISCHARGE EN
				obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF028, ""), false); //HIGH TEMP
				obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF029, ""), false); //LOW TEMP
				
				// Only resistance and open-cell data are refreshed here; cell voltages on 0xF1xx
				// are requested only in start().
				for(int i = 0; i < chipsUsed.size(); i++) {

					int offset = chipsUsed.get(i);
						
					OBD2Message mesg = new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, (0xF200+offset), "");
					mesg.setMatchPidResponse(true);
					obd2Handler.transmitMessage(mesg, false);
					
					mesg = new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, (0xF300+offset), "");
					mesg.setMatchPidResponse(true);
					obd2Handler.transmitMessage(mesg, false);
					
				}
				
				updateCounter = 0;
			} else {
				updateCounter++;
			}
			
		}

	}
	
	@Override
	public void parseMessage(OBD2Message msg) {
		//Parse OBD2 responses into the cell table
		
		int chipNum = 0;
		
		String mesgBuffer = "";
		
		// 0x62 is the positive reply to the 0x22 reads queued above.
		if(msg.getMode() == (0x62)) {
			
			if(msg.getPid() == 0xF00B) {
				
				mesgBuffer = msg.getStrBuffer();
				
				// The first four hex digits form a 16-bit value. A buffer shorter than four digits
				// makes substring throw.
				cellTable.setPackDcl(Integer.parseInt(mesgBuffer.substring(0, 4), 16));
				
			} else if(msg.getPid() == 0xF004) {

				mesgBuffer = msg.getStrBuffer();

				int relayStatus = 0;

				// Four digits are read as two bytes, and anything else as its first byte. For
				// example, "05" gives 5: discharge enable 1, charge enable 0, charger safety 1.
				if(mesgBuffer.length() == 4) {
					
					relayStatus = Integer.parseInt(mesgBuffer.substring(0, 4), 16);
					
				} else {
				
					relayStatus = Integer.parseInt(mesgBuffer.substring(0, 2), 16);
				
				}
				
				//Discharge Enable is bit 0, Charge enable is bit 1, charger safety is bit 2
				
				cellTable.setDischargeEnableActive(((relayStatus & 1) > 0) == true ? 1 : 0);
				cellTable.setChargeEnableActive(((relayStatus & 2) > 0) == true ? 1 : 0);
				cellTable.setChargerSafetyActive(((relayStatus & 4) > 0) == true ? 1 : 0);

			} else if(msg.getPid() == 0xF00A) {
				
				mesgBuffer = msg.getStrBuffer();
				
				cellTable.setPackCcl(Integer.parseInt(mesgBuffer.substring(0, 4), 16));
					
			} else if(msg.getPid() == 0xF00D) {
				
				mesgBuffer = msg.getStrBuffer();

				int i = Integer.parseInt(mesgBuffer.substring(0, 4), 16);

				cellTable.setPackVoltage(i);
				// A pack voltage reply also pushes the table out.
				pulseUpdate(cellTable);
					
			} else if(msg.getPid() == 0xF00C) {
				
				mesgBuffer = msg.getStrBuffer();

				int i = Integer.parseInt(mesgBuffer.substring(0, 4), 16);
				// For example, 0xFFF6 becomes -10.
				if((i & 0x8000) > 0) { i |= 0xFFFF0000; } //Sign-extend
				
				cellTable.setPackCurrent(i);
				
			} else if(msg.getPid() == 0xF027) {
				
				mesgBuffer = msg.getStrBuffer();

				int i = Integer.parseInt(mesgBuffer.substring(0, 4), 16);
				if((i & 0x8000) > 0) { i |= 0xFFFF0000; } //Sign-extend
				
				cellTable.setPackAvgCurrent(i);
				
			} else if(msg.getPid() == 0xF00F) {
				
				mesgBuffer = msg.getStrBuffer();

				// Reads the first data byte rather than parsing hex digits.
				int i = msg.getIntAt(0);

				cellTable.setPackSoc(i);
				
			} else if(msg.getPid() == 0xF028) {
				
				mesgBuffer = msg.getStrBuffer();
					
				int i = Integer.parseInt(mesgBuffer.substring(0, 2), 16);
				// 8-bit sign extension; for example, 0xFB becomes -5.
				if((i & 0x80) > 0) { i |= 0xFFFFFF00; } //Sign-extend
					
				cellTable.setHighTemp(i);
				
			} else if(msg.getPid() == 0xF029) {
				
				mesgBuffer = msg.getStrBuffer();
					
				int i = Integer.parseInt(mesgBuffer.substring(0, 2), 16);
				if((i & 0x80) > 0) { i |= 0xFFFFFF00; } //Sign-extend
					
				cellTable.setLowTemp(i);
				
			} else if(msg.getPid() >= 0xF100 && msg.getPid() < 0xF400 ) {
				
				mesgBuffer = msg.getStrBuffer();
				// The low byte of the PID is the chip index; for example, 0xF305 is chip 5.
				chipNum = msg.getPid() & 0xFF;
				
				// Replies from the first and last used chip bracket a sweep, and the last one
				// pushes the table out.
				if(chipNum == (int)chipsUsed.firstElement()) {
					startTime = System.currentTimeMillis();
				}
				
				if(chipNum == (int)chipsUsed.lastElement()) {
					stopTime = System.currentTimeMillis();
					pulseUpdate(cellTable);
				}
				
				// The payload holds up to twelve four-digit words, one per cell of the chip.
				// Parsing stops consuming once fewer than four digits remain.
				for(int i = 0; i < 12; i++) {
					
					if(mesgBuffer.length() >= 4) {
					
						int voltHex = Integer.parseInt(mesgBuffer.substring(0, 4), 16);
				
						int cellOffset = (chipNum * 12 + i);
						
						// Words for unpopulated cells are skipped, so that later words still line
						// up with their cells.
						if(cellsPopulated.size() > cellOffset && cellsPopulated.get(cellOffset) != 0) {
						
							if(cellOffset < maxCellNumber) {
							
								if(msg.getPid() >= 0xF100 && msg.getPid() < 0xF200) {
									// For example, 0x9C40 = 40000 becomes 4.0 V.
									cellTable.setCellVoltage(cellOffset, voltHex / 10000.0);
								} else if(msg.getPid() >= 0xF300 && msg.getPid() < 0xF400) {
									cellTable.setOpencellVoltage(cellOffset, voltHex/10000.0);
								} else if(msg.getPid() >= 0xF200 && msg.getPid() < 0xF300) {
									// Bit 15 is the shunting flag and the low 15 bits are
									// resistance in hundredths; for example, 0x80FA means shunting
									// with 2.5.
									cellTable.setResistance(cellOffset, (voltHex & 0x7FFF) / 100.0);
									cellTable.setShunting(cellOffset, (voltHex & 0x8000) > 0);
								}
							
								mesgBuffer = mesgBuffer.substring(4);

							}
						   
						} else {
							mesgBuffer = mesgBuffer.substring(4);
						}
						
					}
					
				}
				
			}
			
		} else if(msg.getMode() == (0xF2) &&  msg.getPid() == 0x02) {
			
			// Only the first broadcast-ID reply is acted on.
			if(cellBcastId == 0) {
			
				int tempInterface = 0;
				
				// Builds a 32-bit value from four bytes, most significant byte first.
				cellBcastId = (msg.getIntAt(0) << 24) | (msg.getIntAt(1) << 16) | (msg.getIntAt(2) << 8) | (msg.getIntAt(3));
				
				// The top two bits select the interface. Both bits set means the active one,
				// binary 10 means 2, and anything else means 1. For example, 0x80000123 gives
				// interface 2.
				if((cellBcastId & 0xC0000000) == 0xC0000000) {
					tempInterface = activeInterface;
				} else if((cellBcastId & 0xC0000000) == 0x80000000) {
					tempInterface = 2;
				} else {
					tempInterface = 1;
				}
				
				// Keeps the low 29 bits, the range of an extended CAN ID.
				cellBcastId = cellBcastId & 0x1FFFFFFF;
				
				// Rejects zero and the all-ones 29-bit value.
				if(cellBcastId < 0x1FFFFFFF && cellBcastId > 0) {
					
					if(activeInterface > 0 && obd2Handler.getCandapterPort() != null && activeInterface == tempInterface) { //Only do this for the interface we are currently scanning

						// IDs above 2015 get a full 29-bit mask and one filter. Lower IDs get two
						// filters, for the ID and for the ID plus one, which carries the upper
						// cells.
						if(cellBcastId > 2015) {
							
							if(obd2Handler.getCandapterPort() != null) {
								obd2Handler.getCandapterPort().setMask(1, 0x1FFFFFFF, true);
								obd2Handler.getCandapterPort().setFilter(1, 2, cellBcastId, true);
							}
							
						} else {
							
							if(obd2Handler.getCandapterPort() != null) {

								obd2Handler.getCandapterPort().setFilter(1, 0, cellBcastId, false);
								obd2Handler.getCandapterPort().setFilter(2, 0, cellBcastId+1, false);
								
							}
							
						}
						
						// Goes passive before aborting and clearing the transmit queue, so the
						// next update() queues nothing. Then it requests the pack values once.
						passivePolling = true;
						
						obd2Handler.abortTx();
						obd2Handler.clearTxBuffer();
						
						obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00C, ""), true); //PACKCURRENT
						obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00D, ""), true); //PACKVOLT
						obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00F, ""), true); //SOC
						obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00A, ""), true); //CCL
						obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF00B, ""), true); //DCL
						obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF004, ""), true); //DISCHARGE EN
						obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF028, ""), true); //HIGH TEMP
						obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF029, ""), true); //LOW TEMP
						obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xF027, ""), true); //AVG CURRENT
						
						obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xB2, 0x06, ""), true); //BALANCING
						
					  }
					  
					}
				  
			  }
			  
		  } else if(msg.getMode() == (0xF2) &&  msg.getPid() == 0x06) {
			  
		  	// Stored as 2 for yes and 1 for no, so 0 from the constructor means no reply yet. The
		  	// second byte is both the suspended flag and the reason.
		  	cellTable.setBalancing((msg.getIntAt(0) == 1) ? 2 : 1);
		  	cellTable.setBalancingSuspended((msg.getIntAt(1) > 0) ? 2 : 1);
		  	cellTable.setBalancingSuspendedReason(msg.getIntAt(1));
			  
		  }
		  
	}

  /**
   * Set when the first and last chip replies of a sweep arrive.
   */
  long startTime = 0;
  long stopTime = 0;
  
  @Override
  public void finishedHandler() {
    
		// Restores mask 0x7FF and zeroes filters 1 and 2 whenever an adapter port is present.
		if(obd2Handler.getCandapterPort() != null) {
    		
			obd2Handler.getCandapterPort().setMask(0, 0x7FF, false);
		    obd2Handler.getCandapterPort().setFilter(1, 0, 0, false);
		    obd2Handler.getCandapterPort().setFilter(2, 0, 0, false);
    		
    	}
    
  }

  @Override
  public void parseCanbusMessage(CanbusMessage msg) {
      
      // While passive, only frames on the broadcast ID or the next ID are decoded.
      if(passivePolling && msg != null && (msg.getId() == cellBcastId || msg.getId() == cellBcastId+1)) {
        
        int cellId = msg.getIntAt(0);
        if(msg.getId() == cellBcastId+1) { cellId += 256; } //Second ID carries cells 256 and up
        
        // Frame layout: byte 0 is the cell ID, bytes 1-2 voltage, bytes 3-4 resistance word, bytes
        // 5-6 open-cell voltage and byte 7 checksum, all big-endian.
        int voltHex = ((msg.getIntAt(1) << 8) | msg.getIntAt(2));
        int ocHex = ((msg.getIntAt(5) << 8) | msg.getIntAt(6));
        int restHex = ((msg.getIntAt(3) << 8) | msg.getIntAt(4));
        
        int chksm = msg.getIntAt(7);
        // The checksum is the low byte of the ID plus 8, plus 1 on the second ID, plus bytes 0 to
        // 6. For example, with ID 0x100 and bytes 01 9C 40 00 00 00 00, 0x108 + 0xDD = 0x1E5, so
        // byte 7 must be 0xE5.
        int chksmTest = (cellBcastId + 8);
        if(msg.getId() == cellBcastId+1) { chksmTest++; }
        
        for(int i = 0; i < 7; i++) { chksmTest += msg.getIntAt(i); }
        if((chksmTest & 0xFF) == chksm) {
	        
          // A cell beyond the table is still checked and tracked, but not stored.
          if(cellId < maxCellNumber) {
          
	          cellTable.setCellVoltage(cellId, voltHex /10000.0);
	          cellTable.setOpencellVoltage(cellId, ocHex /10000.0);
	          cellTable.setResistance(cellId, (restHex & 0x7FFF) /100.0);
	          cellTable.setShunting(cellId, (restHex & 0x8000) > 0);
	          
          }
          
          // A cell ID lower than the previous one means the broadcast has wrapped, so the table is
          // pushed once per cycle.
          if(cellId < prevCellNum) {

	          pulseUpdate(cellTable);
	          
          }
          
          prevCellNum = cellId;

        }
        
      }
      
  }
 
	/**
	 * Per-cell arrays indexed by cell number, all sized at construction, plus pack-wide scalars.
	 * The fields are public as well as exposed through accessors.
	 */
	public class CellTable {
		
		public double[] cellList;
		public double[] opencellList;
		public double[] intresList;
		public boolean[] populatedList;
		public boolean[] shuntingList;
		public int packVoltage;
		public int packSoc;
		public int packCurrent;
		public int packAvgCurrent;
		public int packDcl;
		public int packCcl;
		public int highTemp = 0;
		public int lowTemp = 0;
		public int balancing;
		public int balancingSuspended;
		public int balancingSuspendedReason;

		/**
		 * -1 until the first 0xF004 reply is decoded, then 0 or 1.
		 */
		public int chargeEnableActive = -1;
		public int dischargeEnableActive = -1;
		public int chargerSafetyActive = -1;
		
		public CellTable(int nSize) {
			
			cellList = new double[nSize];
			opencellList = new double[nSize];
			intresList = new double[nSize];
			shuntingList = new boolean[nSize];
			populatedList = new boolean[nSize];
			
			balancing = 0;
			balancingSuspended = 0;
			balancingSuspendedReason = 0;

		}

		public void setChargeEnableActive(int i) {
			chargeEnableActive = i;
		}

		public void setDischargeEnableActive(int i) {
			dischargeEnableActive = i;
		}
		
		public void setChargerSafetyActive(int i) {
			chargerSafetyActive = i;
		}
		
		public int getDischargeEnableActive() {
			return dischargeEnableActive;
		}
		
		public int getChargeEnableActive() {
			return chargeEnableActive;
		}
		
		public int getChargerSafetyActive() {
			return chargerSafetyActive;
		}
		
		public void setBalancingSuspended(int i) {
			balancingSuspended = i;
		}

		public void setBalancingSuspendedReason(int i) {
			balancingSuspendedReason = i;
		}
	  	
		public void setBalancing(int i) {
			balancing = i;
		}
		
		public void setCellVoltage(int i, double d) {
			
			// Readings outside 0.2 to 6.0 V are stored as 0; for example, 0xFFFF gives 6.5535 and
			// is stored as 0.
			if(d > 6.0 || d < 0.2) { d = 0; }
			cellList[i] = d;
			
		}
	  	
		public void setOpencellVoltage(int i, double d) {
			
			if(d > 6.0 || d < 0.2) { d = 0; }
			opencellList[i] = d;
			
		}
	  	
		public void setResistance(int i, double d) {
			
			// Stored unchanged, with no range check, unlike the voltages.
			intresList[i] = d;
			
		}

		public void setShunting(int i, boolean s) {
			
			shuntingList[i] = s;
			
		}

		public void setPopulated(int i, boolean s) {
			
			populatedList[i] = s;
			
		}

		public void setPackDcl(int i) {
			packDcl = i;
		}
			
		public void setPackCcl(int i) {
			packCcl = i;
		}
		
		public void setHighTemp(int i) {
			highTemp = i;
		}
			
		public void setLowTemp(int i) {
			lowTemp = i;
		}
			
		public void setPackSoc(int i) {
			packSoc = i;
		}
			
		public void setPackVoltage(int i) {
			packVoltage = i;
		}
			
		public void setPackCurrent(int i) {
			packCurrent = i;
		}
		
		public void setPackAvgCurrent(int i) {
			packAvgCurrent = i;
		}
		
		public int getPackDcl() {
			return packDcl;
		}
		
		public int getPackCcl() {
			return packCcl;
		}
		
		public int getHighTemp() {
			return highTemp;
		}
			
		public int getLowTemp() {
			return lowTemp;
		}
			
		public int getPackSoc() {
			return packSoc;
		}
			
		public int getPackVoltage() {
			return packVoltage;
		}
			
		public int getPackCurrent() {
			return packCurrent;
		}
		
		public int getPackAvgCurrent() {
			return packAvgCurrent;
		}
			
		public int getBalancing() {
			return balancing;
		}

		public int getBalancingSuspended() {
			return balancingSuspended;
		}

		public int getBalancingSuspendedReason() {
			return balancingSuspendedReason;
		}

  		/**
  		 * Indexes must be below the size given to the constructor, or the array access throws.
  		 */
  		public boolean getPopulated(int i) {
			
			return populatedList[i];
			
		}
			
		public boolean getShunting(int i) {
			
			return shuntingList[i];
			
		}
			
		public double getCellVoltage(int i) {
			
			return cellList[i];
			
		}

		public double getOpencellVoltage(int i) {
			
			return opencellList[i];
			
		}

		public double getResistance(int i) {
			
			return intresList[i];
			
		}
		
	}
	
}
