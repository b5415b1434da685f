package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

/*
 * Since there is no simple way to get the current configuration of the populated
 * cells we can 'guess' the populated cells from the reported cell values
 * and the populated cell flags.
 *
 */
public class ScannerGuessPopMode extends ScannerMode {
    int maxCellNumber = 0;
    /**
     * Each entry keeps the cell value in the low 16 bits and the populated flag in bit 16.
     * Example: value 0x0FA0 with the flag set gives 0x10FA0.
     */
    private int[] populatedList;            //list of all the population values

    /**
     * o must be null or an Integer. 16 and 8 are raised to whole 12-cell chips; other counts are
     * kept, and start() requests count / 12 chips, so any remainder is never polled.
     */
    public ScannerGuessPopMode(Object o) {
        if (o != null) {
            maxCellNumber = (int) o;            //total number of cells

            if (maxCellNumber == 16)            //round up to whole 12-cell chips
                maxCellNumber = 24;
            if (maxCellNumber == 8)            //round up to a whole 12-cell chip
                maxCellNumber = 12;

            populatedList = new int[maxCellNumber];        //create a list of the same cell size
        } else {
            maxCellNumber = 0;
        }

    }

    @Override
    public void start() {
        //request the cell values of each 12-cell chip, then the populated cell flags
        if (maxCellNumber > 0) {
            // One request per chip; the reply PID's low byte is the chip number.
            for (int i = 0; i < maxCellNumber / 12; i++) {
                obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0x22, 0xf100 + i, ""), false);
            }
            // The flags reply ends the mode, so cell values arriving after it are not in the
            // result.
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb0, 0x07, ""), false);
        } else {
            finish();
        }

    }

    @Override
    public void update() {
    }

    @Override
    public void parseMessage(OBD2Message message) {
        String mesgBuffer = "";
        int chipNum = 0;
        long startTime = 0;
        long stopTime = 0;

        //need to check here if this message is a cell value reply
        if (message.getMode() == 0x62 && message.getPid() >= 0xf100 && message.getPid() < 0xf200) {
            mesgBuffer = message.getStrBuffer();
            chipNum = message.getPid() & 0x00FF;

            //ignore replies for chips outside the list or without a value for each cell
            if (populatedList == null || (chipNum + 1) * 12 > populatedList.length
                    || mesgBuffer == null || mesgBuffer.length() < 12 * 4) {
                return;
            }

            if (chipNum == 0) {
                startTime = System.currentTimeMillis();
            } else if (chipNum == 7) {
                stopTime = System.currentTimeMillis();
            }

            //the reply holds a 4-digit hex value for each of the 12 cells of the chip
            for (int i = 0; i < 12; i++) {
                // ORed in, so a repeated reply for the same chip merges bits rather than replacing
                // the value.
                populatedList[(chipNum * 12) + i] |= Integer.parseInt(mesgBuffer.substring(0, 4), 16) & 0xFFFF;
                mesgBuffer = mesgBuffer.substring(4);
            }
        }

        // Any mode 0xF0 reply is taken as the flags, whatever its PID. Bit 7 of byte 0 is cell 1,
        // and the clear mask touches bit 16 only.
        if (message.getMode() == 0xf0) {            //message with the populated cell flags
            //parse the message

            int cellNum = 0;
            int val = 0;
            for (int i = 0; i < message.getLength(); i++) {
                for (int bit = 7; bit >= 0; bit--) {            //walk the bits of each byte, most significant first
                    val = message.getIntAt(i);
                    if ((val & (1 << bit)) > 0)
                        populatedList[cellNum] |= 0x10000;
                    else
                        populatedList[cellNum] &= 0xFFFEFFFF;
                    cellNum++;
                    if (cellNum >= maxCellNumber) break;
                }
                if (cellNum >= maxCellNumber) break;
            }


            finish(populatedList);
            return;
        }

    }

}
