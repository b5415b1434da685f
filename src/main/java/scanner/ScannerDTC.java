/*
 * Records one diagnostic trouble code: its name, the ECU that reported it, the numeric code,
 * active/stored/history flags, a freeze-frame number and three subcode slots.
 */
package scanner;

public class ScannerDTC {

    public String name = ""; // Human readable name for this DTC
    public int ecu = 0; // The ECU this DTC is declared by
    public boolean active = false;
    public boolean history = false;
    public boolean stored = false;
    
    private int code = 0;
    /**
     * Stays -1 until setFreezeFrame stores a frame number; any value of 0 or more means a frame is
     * recorded.
     */
    public int freezeFrame = -1; // -1 none, otherwise the freeze frame number
        
    /**
     * Fixed at three entries: setSubcode and getSubcode accept indexes 0 to 2 and throw
     * ArrayIndexOutOfBoundsException for any other index, and unset slots read as 0.
     */
    private int[] subcodes = new int[3];
    
   
    public ScannerDTC() {
        
    }
    
    /**
     * Leaves code at 0; use the three-argument form or setCode to store it.
     */
    public ScannerDTC(int newEcu, String newName) {
        ecu = newEcu;
        name = newName;
    }
    
    public ScannerDTC(int newEcu, String newName, int newCode) {
        ecu = newEcu;
        name = newName;
        code = newCode;
    }
    
    public void setDtcName(String newName) {
        name = newName;
    }
    public void setCode(int newCode) {
        code = newCode;
    }
    public void setEcu(int newEcu) {
        ecu = newEcu;
    }
    public void setActive(boolean newActive) {
        active = newActive;
    }
    public void setStored(boolean newStored) {
        stored = newStored;
    }
    public void setHistory(boolean newHistory) {
        history = newHistory;
    }
    public void setFreezeFrame(int newFreezeFrame) {
        freezeFrame = newFreezeFrame;
    }
    public void setSubcode(int subNum, int newSubcode) {
        subcodes[subNum] = newSubcode;
    }
    
    public String getName() {
        return name;
    }
    public int getEcu() {
        return ecu;
    }
    public int getCode() {
        return code;
    }
    public boolean getActive() {
        return active;
    }
    public boolean getStored() {
        return stored;
    }
    public boolean getHistory() {
        return history;
    }
    public int getFreezeFrame() {
        return freezeFrame;
    }
    public int getSubcode(int whichSub) {
        return subcodes[whichSub];
    }
    
    /**
     * Returns only the name, so the status flags and freeze frame do not appear in the text.
     */
    public String toString()
    {
        return name;
    }
}
