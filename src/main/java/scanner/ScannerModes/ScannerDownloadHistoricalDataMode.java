/*
 * Downloads the device's history section as one or two hex string parts and finishes with their
 * concatenation. The constructor uses the firmware version to decide whether part 2 exists. start
 * sends the requests, and update resends them each tick until five retries pass. parseMessage
 * stores each 0xf3 reply by pid and finishes once both parts are non-empty.
 */
package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerDownloadHistoricalDataMode extends ScannerMode {

    String historicalPart1 = "";
    String historicalPart2 = "";
    String historicalData = "";
    boolean requestPart2 = false;

    int firmwareVersion = 0;
    int timeoutCount = 0;

    /**
     * The argument must be an Integer firmware version. From 30600 on, a second part (pid 0x04) is
     * requested as well.
     */
    public ScannerDownloadHistoricalDataMode(Object o) {
        firmwareVersion = (int) o;

        if (firmwareVersion >= 30600)
            requestPart2 = true;

    }

    @Override
    public void start() {
        //request the first part of the history section
        obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb3, 0x01, ""), false);
        if (requestPart2)
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb3, 0x04, ""), false);
    }

    @Override
    public void update() {
        // Replies never reset timeoutCount, so update calls 1 to 5 resend the requests and the
        // sixth times out unless the mode has finished by then.
        if (timeoutCount >= 5) {
            timeout();
            return;
        }

        obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb3, 0x01, ""), false);
        if (requestPart2)
            obd2Handler.transmitMessage(new OBD2Message(obd2Handler.getDefaultEcuID(), 0, 0xb3, 0x04, ""), false);
        timeoutCount++;

    }

    @Override
    public void parseMessage(OBD2Message message) {
        //This is part1 of the history data
        if (message.getMode() == 0xf3 && message.getPid() == 0x01) {
            historicalPart1 = message.getStrBuffer();
        }
        //if we are using newer firmware, then handle this
        else if (message.getMode() == 0xf3 && message.getPid() == 0x04) {
            historicalPart2 = message.getStrBuffer();
        }

        //no data for part2, so append 0's
        if (!requestPart2)
            historicalPart2 = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";

        // Without part 2, the zero-filled placeholder makes this true as soon as part 1 arrives.
        // An empty string from getStrBuffer counts as not received.
        if (!historicalPart1.equals("") && !historicalPart2.equals("")) {       //we have a full historical pack
            historicalData = historicalPart1 + historicalPart2;

            System.out.println("HISTORICAL DATA: " + historicalData);

            finish(historicalData);
            return;

        }
    }
}
