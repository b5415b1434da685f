/*
 * Requests a BMS device's stored trouble codes and its per-cell and per-chip fault flags, then
 * decodes the replies into fault entries. The constructor builds one CellFaultEntry per cell and
 * one ChipFaultEntry per chip. start fetches the DTC map from scannerHandler and sends every
 * request at once; the drift and chip-fault groups are gated by flags that must be set beforehand.
 * parseMessage hands DTC replies to that map and unpacks 0xF0 flag replies bit by bit into the
 * entry lists, which callers read through the getters. update does nothing, so no request is
 * retried.
 */
package scanner.ScannerModes;

import java.util.ArrayList;

import obd2.OBD2Message;

import scanner.ScannerDTCMap;
import scanner.ScannerMode;

/**
 * Polls the DTCs and the cell and chip fault flags of the BMS device.
 */

public class ScannerDTCMode extends ScannerMode {
    /**
     * Fetched in start. parseMessage forwards DTC replies to it, so start has to run before any
     * reply is parsed.
     */
    private ScannerDTCMap scannerDTCMap;

    /**
     * Number of cells decoded from each cell flag reply and the size of cellFaultList. It stays 0
     * when the constructor gets null, and then cell flag replies change nothing.
     */
    private int maxCellNum = 0;
    /**
     * Fixed chip count. It sizes chipFaultList and caps the bits read from a chip flag reply, so
     * bits past the 45th are ignored.
     */
    private int maxChipNumber = 45;

    private ArrayList<CellFaultEntry> cellFaultList;           //array of cellFaultEntry objects created by this class.
    private ArrayList<ChipFaultEntry> chipFaultList;           //array of chipFaultEntry objects created by this class.

    /**
     * Cell flag ids. Each value is sent as the pid of a 0xb0 request, and parseMessage decodes the
     * 0xF0 reply with the same pid. Only LOW, OPEN, WEAK, HIGH, SHUNTFAULT, CAPACITY, DRIFT_HIGH,
     * DRIFT_LOW and EXT_BALANCE are stored.
     */
    public static final int CELLFLAG_POPULATED = 0;
    public static final int CELLFLAG_SHUNTING = 1;
    public static final int CELLFLAG_LOW = 2;
    public static final int CELLFLAG_OPEN = 3;
    public static final int CELLFLAG_WEAK = 4;
    public static final int CELLFLAG_ADC = 5;
    public static final int CELLFLAG_HIGH = 6;
    public static final int CELLFLAG_GUESSPOP = 7;
    public static final int CELLFLAG_SHUNTFAULT = 8;
    public static final int CELLFLAG_DRIFT_HIGH = 9;
    public static final int CELLFLAG_DRIFT_LOW = 10;
    public static final int CELLFLAG_CAPACITY = 11;
    public static final int CELLFLAG_EXT_BALANCE = 12;

    /**
     * Chip flag ids. Each is requested as pid 0x10 plus the id and used as the index into
     * ChipFaultEntry.faults.
     */
    public static final int CHIPFLAG_ANALOG_SUP = 1;            //analog supply out of range
    public static final int CHIPFLAG_DIGITAL_SUP = 2;           //digital supply out of range
    public static final int CHIPFLAG_VREF2 = 3;                 //voltage ref 2 out of range
    public static final int CHIPFLAG_MUX = 4;                   //internal mux error
    public static final int CHIPFLAG_SUM_CELLS = 5;             //sum of cells error
    public static final int CHIPFLAG_ADC = 6;                   //ADC error
    public static final int CHIPFLAG_THERM = 7;                 //internal temperature error

    private int compatVersion = 0;
    private boolean pollDrifts = false;
    private boolean pollChipFaults = false;

    /**
     * Takes the cell count as an Object. A non-null value must be an Integer, since the cast
     * unboxes it.
     */
    public ScannerDTCMode(Object cellNumber) {
        cellFaultList = new ArrayList<CellFaultEntry>();
        chipFaultList = new ArrayList<>();

        if (cellNumber != null)
            maxCellNum = (int) cellNumber;                        //set the maximum number of cells to poll
        else {
            maxCellNum = 0;
        }

        // Entries are numbered from 1 while parseMessage indexes them from 0, so the entry at
        // index 0 is cell 1.
        for (int i = 0; i < maxCellNum; i++) {
            cellFaultList.add(new CellFaultEntry(i + 1));
        }

        //one fault entry per chip
        for (int i = 0; i < maxChipNumber; i++) {
            chipFaultList.add(new ChipFaultEntry(i + 1));
        }
    }

    /**
     * start reads this only once, so it must be set before start to add the drift high, drift low
     * and external balance requests.
     */
    public void setPollDrifts(boolean value) {
        pollDrifts = value;
    }

    /**
     * Same rule as setPollDrifts: it is read only in start, where it adds the seven chip flag
     * requests 0x11 to 0x17.
     */
    public void setPollChipFaults(boolean value) {
        pollChipFaults = value;
    }

    /**
     * Returns the list itself, so callers see the flags that parseMessage writes later.
     */
    public ArrayList<ChipFaultEntry> getChipFaultList() {
        return chipFaultList;
    }

    /**
     * @param v the revision version of the device this is connecting to.
     */
    public void setCompatVersion(int v) {
        compatVersion = v;
    }

    @Override
    public void start() {
        // Without a handler or a map, the mode finishes immediately and sends nothing.
        if (scannerHandler != null) {
            scannerDTCMap = scannerHandler.getScannerDTCMap();
        } else {
            scannerDTCMap = null;
        }

        if (scannerDTCMap == null) {
            finish();
            return;
        }

        // Replies to these requests arrive as modes 0x43, 0x47 and 0x4A, which parseMessage routes
        // to scannerDTCMap.
        obd2Handler.requestPid(0x03, 0, true);
        obd2Handler.requestPid(0x07, 0, true);
        obd2Handler.requestPid(0x0A, 0, true);

        // Sends 30 messages with the same payload, varying only the fourth constructor argument
        // from 0 to 29.
        for (int i = 0; i < 30; i++) {
            obd2Handler.transmitMessage(new OBD2Message(0, 2, 2, i, "0102"), true);
        }

        // Each 0xb0 request carries a cell flag id as its pid, and parseMessage decodes the 0xF0
        // reply by that same pid.
        obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, CELLFLAG_LOW, ""), true);
        obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, CELLFLAG_OPEN, ""), true);
        obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, CELLFLAG_WEAK, ""), true);
        obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, CELLFLAG_SHUNTFAULT, ""), true);
        obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, CELLFLAG_CAPACITY, ""), true);
        obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, CELLFLAG_HIGH, ""), true);

        if (pollDrifts) {
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, CELLFLAG_DRIFT_HIGH, ""), true);
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, CELLFLAG_DRIFT_LOW, ""), true);
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, CELLFLAG_EXT_BALANCE, ""), true);
        }

        // Chip flag pids are 0x10 plus the CHIPFLAG id, so 0x11 to 0x17 cover ids 1 to 7.
        // parseMessage subtracts 16 to recover the id.
        if (pollChipFaults) {
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, 0x11, ""), true);
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, 0x12, ""), true);
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, 0x13, ""), true);
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, 0x14, ""), true);
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, 0x15, ""), true);
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, 0x16, ""), true);
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, 0x17, ""), true);
        }

    }

    /**
     * @return the list of cell fault entries
     */
    synchronized public ArrayList<CellFaultEntry> getCellFaultList() {
        return cellFaultList;
    }

    /**
     * There is nothing to do per tick, because every request is sent once in start and no retry or
     * timeout is handled here.
     */
    @Override
    public void update() {
        return;
    }

    @Override
    public void parseMessage(OBD2Message message) {
        // Replies are routed by mode: DTC modes go to the map, 0xF0 carries flag bitmaps, and any
        // other mode is ignored.
        switch (message.getMode()) {
            case 0x04:
            case 0x42:
            case 0x43:
            case 0x44:
            case 0x47:
            case 0x4A:
            case 0x52:
            case 0x53:
            case 0x57:
                scannerDTCMap.handleMessage(message);
                break;
            case 0xF0:
                int cellIn = 0;
                int cFlag = 0;
                int pid = message.getPid();
                int val = 0;

                // Pids below 16 are cell flags. Bits are read most significant first, one cell per
                // bit, so a first byte of 0x81 sets cells 0 and 7 and clears cells 1 to 6.
                // Decoding stops after maxCellNum bits even if the message is longer, which keeps
                // the index inside cellFaultList.
                if (pid < 16) {         //must be a cell flag
                    for (int i = 0; i < message.getLength() && cellIn < maxCellNum; i++) {
                        for (int bit = 7; bit >= 0; bit--) {            //walk the bits of each byte, most significant first
                            val = message.getIntAt(i);
                            if ((val & (1 << bit)) > 0) {
                                updateCellFault(cellIn, message.getPid(), true);
                            } else {
                                updateCellFault(cellIn, message.getPid(), false);
                            }
                            cellIn++;
                            if (cellIn >= maxCellNum) {
                                break;
                            }
                        }
                        if (cellIn >= maxCellNum) {
                            break;
                        }
                    }
                } else {
                    int chipIn = 0;
                    // Example: pid 0x13 gives cFlag 3, which is CHIPFLAG_VREF2.
                    cFlag = pid - 16;                    //The PID for a chip flag is 0x10 + chip flag id.
                    for (int i = 0; i < message.getLength(); i++) {
                        for (int bit = 7; bit >= 0; bit--) {            //walk the bits of each byte, most significant first
                            val = message.getIntAt(i);
                            // Only set bits are written, so a 0 bit leaves the chip's stored flag
                            // as it was. Chip index 0 is the most significant bit of the first
                            // byte.
                            if ((val & (1 << bit)) > 0) {
                                updateChipFault(chipIn, cFlag, true);
                            }
                            chipIn++;
                            if (chipIn >= maxChipNumber) {
                                break;
                            }
                        }
                        if (chipIn >= maxChipNumber) {
                            break;
                        }
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * Ignores chip indexes outside the list and flags outside the 16-slot faults array, so an
     * out-of-range value does nothing instead of throwing.
     */
    private void updateChipFault(int chipNum, int flag, boolean val) {
        if (chipNum >= 0 && chipNum < chipFaultList.size() && flag >= 0 && flag < 16)
            chipFaultList.get(chipNum).setFault(flag, val);
    }


    /**
     * cellNo is a 0-based index into cellFaultList. Flag ids with no case here (POPULATED,
     * SHUNTING, ADC, GUESSPOP) change nothing.
     */
    private void updateCellFault(int cellNo, int option, boolean val) {
        switch (option) {
            case CELLFLAG_LOW:             //low cell flag
                cellFaultList.get(cellNo).setLowCell(val);
                break;
            case CELLFLAG_OPEN:             //open cell flag
                cellFaultList.get(cellNo).setOpenCell(val);
                break;
            case CELLFLAG_WEAK:             //weak cell flag
                cellFaultList.get(cellNo).setWeakCell(val);
                break;
            case CELLFLAG_HIGH:             //high cell flag
                cellFaultList.get(cellNo).setHighCell(val);
                break;
            case CELLFLAG_SHUNTFAULT:
                cellFaultList.get(cellNo).setShuntfaultCell(val);
                break;
            case CELLFLAG_CAPACITY:
                cellFaultList.get(cellNo).setCapacityCell(val);
                break;
            case CELLFLAG_DRIFT_HIGH:
                cellFaultList.get(cellNo).setDriftHigh(val);
                break;
            case CELLFLAG_DRIFT_LOW:
                cellFaultList.get(cellNo).setDriftLow(val);
                break;
            case CELLFLAG_EXT_BALANCE:
                cellFaultList.get(cellNo).setExtBalance(val);
                break;
            default:
                break;
        }
    }

    /*
     * Class to hold the chip faults for each chip
     */
    public class ChipFaultEntry {
        /**
         * Indexed directly by CHIPFLAG id, with ids 1 to 7 in use. getFault and setFault do no
         * bounds check, so an index outside 0 to 15 throws.
         */
        private boolean[] faults = new boolean[16];
        private int chipNumber = 0;

        public ChipFaultEntry(int chipNumber) {
            for (int i = 0; i < 16; i++) {  //set default to false.
                faults[i] = false;
            }
            // Chip numbers are 1-based, so the entry at index i holds chip i + 1.
            this.chipNumber = chipNumber;
        }

        public int getChipNumber() {
            return chipNumber;
        }

        public boolean getFault(int fault) {
            return faults[fault];
        }

        public void setFault(int fault, boolean val) {
            faults[fault] = val;
        }

    }

    /*
     * Class to hold info cell faults for each cell
     */
    public class CellFaultEntry {
        /**
         * Each flag is written by updateCellFault from the matching cell flag reply and stays
         * false until that reply arrives.
         */
        private boolean weakCell = false;
        private boolean openCell = false;
        private boolean lowCell = false;
        private boolean shuntfaultCell = false;
        private boolean capacityCell = false;
        private boolean highCell = false;
        private boolean driftHigh = false;
        private boolean driftLow = false;
        private boolean extBalance = false;

        /**
         * This is the 1-based cell number given by the constructor, and its position in
         * cellFaultList is this number minus 1.
         */
        private int cellNumber = 0;

        public CellFaultEntry(int cellNumber) {
            this.cellNumber = cellNumber;

        }

        public void setCellNumber(int cellNumber) {
            this.cellNumber = cellNumber;
        }

        public void setWeakCell(boolean weakCell) {
            this.weakCell = weakCell;
        }

        public void setOpenCell(boolean openCell) {
            this.openCell = openCell;
        }

        public void setLowCell(boolean lowCell) {
            this.lowCell = lowCell;
        }

        public void setShuntfaultCell(boolean shuntfaultCell) {
            this.shuntfaultCell = shuntfaultCell;
        }

        public void setCapacityCell(boolean capacityCell) {
            this.capacityCell = capacityCell;
        }

        public void setHighCell(boolean highCell) {
            this.highCell = highCell;
        }

        public void setDriftLow(boolean v) {
            driftLow = v;
        }

        public void setDriftHigh(boolean v) {
            driftHigh = v;
        }

        public void setExtBalance(boolean v) {
            extBalance = v;
        }

        public int getCellNumber() {
            return cellNumber;
        }

        public boolean getWeakCell() {
            return weakCell;
        }

        public boolean getOpenCell() {
            return openCell;
        }

        public boolean getLowCell() {
            return lowCell;
        }

        public boolean getHighCell() {
            return highCell;
        }

        public boolean getShuntfaultCell() {
            return shuntfaultCell;
        }

        public boolean getCapacityCell() {
            return capacityCell;
        }

        public boolean getDriftLow() {
            return driftLow;
        }

        public boolean getDriftHigh() {
            return driftHigh;
        }

        public boolean getExtBalance() {
            return extBalance;
        }
    }

}
