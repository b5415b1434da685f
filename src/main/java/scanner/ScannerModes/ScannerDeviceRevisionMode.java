package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

/**
 * Get the device revision.
 * The device revision will be calculated from bytes 2-3.
 */
public class ScannerDeviceRevisionMode extends ScannerMode {
    public static final int MAX_REMOTE_NUM = 10;
    int timeoutCount = 0;
    int deviceRevision = 0; //stays 0 while the revision was not retrieved.

    public ScannerDeviceRevisionMode(Object o) {

    }

    @Override
    public void start() {
        //request the device revision
        obd2Handler.transmitMessage(new OBD2Message(0, 0, 0x09, 0x13, ""), false);    //get device revision
    }

    @Override
    public void update() {
        // The count is never reset, so the request is repeated five times after start() and the
        // sixth tick times out.
        if (timeoutCount >= 5) {
            timeout();
            return;
        } else {
            obd2Handler.requestPid(0, 0x09, 0x13, false);    //get device revision
            timeoutCount++;
        }
    }

    public int getDeviceRevision() {
        return deviceRevision;
    }

    @Override
    public void parseMessage(OBD2Message message) {
        if (message.getMode() == 0x49 && message.getPid() == 0x13) {
            // Little-endian: byte 2 is the low byte. Example: bytes 2-3 of 0x2C, 0x01 give 0x012C
            // = 300.
            deviceRevision = (message.getIntAt(3) << 8) + message.getIntAt(2);    //get device revision

            finish();
        }
    }
}
