package scanner;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

import obd2.OBD2Message;

/**
 * DTCs keyed by name. The flags from each reply build up on the same entry until its ECU's codes
 * are cleared.
 */
public class ScannerDTCMap {
	
    private Vector<ScannerDTC> dtcMap = new Vector<ScannerDTC>();
	
    public ScannerDTCMap() {

    }

    /**
     * A DTC with the same name is replaced in place, keeping its position but losing the old
     * entry's flags. Otherwise the new one is appended.
     */
    public void addDTC(ScannerDTC newDTC) {
        boolean found = false;
		
        // Check if the new DTC is already in the list
        for(int i = 0; i < dtcMap.size(); i++) {
            if( dtcMap.get(i).getName().equals(newDTC.getName())) {
                dtcMap.set(i, newDTC);
                found = true;
            }
        }

        if(!found)
            dtcMap.add(newDTC);
    }

    // Remove all DTCs from passed ECU
    public void removeECUDTCs(int ecu) {	
        System.out.println("REMOVING DTCS FOR: " + String.format("%02X", ecu));

        Iterator<ScannerDTC> itr = dtcMap.iterator();
        ScannerDTC workDtc;
	
        // Removing through the iterator avoids ConcurrentModificationException.
        while(itr.hasNext()) {
            workDtc = itr.next();
			
            if(workDtc.getEcu() == ecu) {
                System.out.println("REMOVED: " + workDtc);
				
                itr.remove();
            }
        }
    }

    // Remove all DTCs
    public void removeAllDTCs() {
        System.out.println("CLEARED ALL DTCs");
	
        dtcMap.clear();
    }
    
    public void clearDTCs() {
        System.out.println("CLEAR DTCS!!!!!");
    }

    public ScannerDTC findDTC(String code) {
        Iterator<ScannerDTC> itr = dtcMap.iterator();
        ScannerDTC dtc;
	
        // Look for a DTC with that name in the map
        while(itr.hasNext()) {
            dtc = itr.next();
			
            if( dtc.getName().equals(code) ){
                return dtc;
            }
        }

        return null;
    }
    
    /**
     * The top two bits pick the letter, and the low 14 bits print as four hex digits. 0x0133 gives
     * "P0133", and 0x4123 gives type 1 with 0x0123, so "C0123".
     */
    private String dtcIntToString(int dtcValue) {
        int dtcType = 0;
        String dtcString = "";

        // Parse out the type number
        dtcType = (dtcValue & 0xC000) >> 14;
        // Chop off the first two bits for the rest of the process
        dtcValue &= 0x3FFF;
        // Convert the rest of the int to a string in hex format
        dtcString = String.format("%04X", dtcValue);

        // Add our type identifier to the front of the string
        switch(dtcType) {
            case 0:
                dtcString = "P" + dtcString;
                break;
            case 1:
                dtcString = "C" + dtcString;
                break;
            case 2:
                dtcString = "B" + dtcString;
                break;
            case 3:
                dtcString = "U" + dtcString;
                break;
            default:
                dtcString = "?" + dtcString;
                break;
        }
        return dtcString;
    }
    
    public void handleMessage(OBD2Message obd2Mesg) {
        String dtcString = "";
        int dtcValue = 0;
        int freezeHolder = 0; // Used for freeze frame processing
        int freezeOffset = 0;        
        
        // Modes are in decimal. 68, 67, 71, 74 and 66 are 0x44, 0x43, 0x47, 0x4A and 0x42, each a
        // request mode plus 0x40.
        switch(obd2Mesg.getMode()) {
            // DTCs cleared - drop them from the map
            case 4:
            case 68:
                // If this is not an ALL ECUs command
                if(obd2Mesg.getEcu() != 0x7DF) {
                    // Remove this ECUs DTCs
                    removeECUDTCs(obd2Mesg.getEcu() - 8);
                } else {
                    // We asked "all" ECUs - clear the entire list
                    removeAllDTCs();
                }
		
                System.out.println("POST REMOVAL: " + this);
            break;			
                
            // DTC lists
            case 67:
            case 71:
            case 74:
            case 83:
                ByteBuffer buffer = obd2Mesg.getBuffer();
                buffer.rewind();
				
                int dtcNum = 0;
				
                // In these replies the pid field carries the DTC count. Each code takes two bytes
                // from the start of the buffer, so fewer than 2×count bytes throws
                // BufferUnderflowException.
                dtcNum = obd2Mesg.getPid();
				
                for(int i = 0; i < dtcNum; i++) {
                    // The mask undoes getShort's sign extension. 0x8123 stays 0x8123 and gives
                    // "B0123".
                    dtcValue = buffer.getShort() & 0xFFFF;
			
		    dtcString = dtcIntToString(dtcValue);
					
                    // Check if the DTC is in our list already
                    ScannerDTC workDtc = findDTC(dtcString);
					
                    // An existing DTC keeps its ECU and flags, and only this mode's flag gets set.
                    // Flags are never cleared here.
                    if(workDtc == null) {
                        // If not add it
                        workDtc = new ScannerDTC(obd2Mesg.getEcu() - 8, dtcString, dtcValue);
                        addDTC(workDtc);
                    }

                    switch(obd2Mesg.getMode()) {
                        case 67:
                        case 83:
                            workDtc.setActive(true);
                            break;
                            
                        case 71:
                            workDtc.setStored(true);
                            break;
                            
                        case 74:
                            workDtc.setHistory(true);
                            break;
                    }
                }
                break;

            // DTC status (subcode reply): the PID slot holds the code, not a count
            case 87:
                System.out.println("DTC STATUS");
                break;
                
            case 66:
            case 82:
                // Freeze frame reply carrying the DTC that triggered it
                if(obd2Mesg.getIntAt(obd2Mesg.getBufferLength() - 2) == 0x01
                        && obd2Mesg.getIntAt(obd2Mesg.getBufferLength() - 1) == 0x02 ) {
			freezeHolder = obd2Mesg.getPid();
                        freezeOffset = 0;
						
                        ByteBuffer buffer2 = obd2Mesg.getBuffer();
                        buffer2.rewind();
						
			// getChar is unsigned 16-bit, so no mask is needed.
			dtcValue = buffer2.getChar();
                        dtcString = dtcIntToString(dtcValue);
						
                        // Check if the DTC is in our list already
                        ScannerDTC workDtc = findDTC(dtcString);
						
                        // A freeze frame for a DTC not already in the map is dropped.
                        if(workDtc != null)
                            workDtc.setFreezeFrame(freezeHolder);
                } else {
                    System.out.println("IGNORING: " + String.format("%02X", obd2Mesg.getBuffer().get(obd2Mesg.getBufferLength() - 1)));
                }
                break;

        }
    }

    /**
     * Produces output like "P0133(AF), C0123". H appears only alongside A, S or F, so a DTC with
     * only history set prints without a marker.
     */
    public String toString()
    {	
        String retval = "";
        Iterator<ScannerDTC> itr = dtcMap.iterator();
        ScannerDTC workDtc;
	
        while(itr.hasNext()) {
            workDtc = itr.next();
						
            retval += "" + workDtc.getName();
			
            if(workDtc.getActive() || workDtc.getStored() || (workDtc.getFreezeFrame() >= 0)) {
                retval += "(";
				
                if(workDtc.getActive())
                    retval += "A";
				
                if(workDtc.getStored())
                    retval += "S";
				
                if(workDtc.getHistory())
                    retval += "H";
				
                if(workDtc.getFreezeFrame() >= 0)
                    retval += "F";
				
                retval += ")";
            }
			
            if(itr.hasNext())
                retval += ", ";
        }
		
        return retval;
    }

    public Iterator<ScannerDTC> iterator() {
        return dtcMap.iterator();
    }
	
    /**
     * Returns the live vector, so changes bypass the name check in addDTC.
     */
    public Vector<ScannerDTC> getDTCMap() {
        return dtcMap;
    }

}
