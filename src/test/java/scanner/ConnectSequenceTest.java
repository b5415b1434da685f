package scanner;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import scanner.ScannerModes.ScannerChipNumMode;
import scanner.ScannerModes.ScannerCodeMode;
import scanner.ScannerModes.ScannerConnectMode;
import scanner.ScannerModes.ScannerDeviceRevisionMode;
import scanner.ScannerModes.ScannerNicknameMode;
import scanner.ScannerModes.ScannerProfileCRCMode;
import scanner.ScannerModes.ScannerSerialMode;

import stubs.StandIn;

/**
 * The modes ConnectDialog runs, one after the other, against the device stand-in over TCP.
 */
public class ConnectSequenceTest {

    /**
     * Polls up to 200 times at 50 ms, giving a mode about 10 s; a mode still unfinished then fails
     * the state check instead of hanging the test.
     */
    private static void run(ScannerHandler handler, ScannerMode mode, int updateMs) throws InterruptedException {
        mode.setUpdateTimer(updateMs);
        handler.enqueueMode(mode);
        for (int i = 0; i < 200 && !mode.isFinished(); i++) {
            Thread.sleep(50);
        }
        // State 1 is the successful end; ScannerHandlerTest shows a timeout leaves 2.
        assertEquals(1, mode.getModeState());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void connectSequenceReadsTheDeviceOverTcp() throws Exception {
        StandIn standIn = StandIn.start(false);
        ScannerHandler handler = standIn.openHandler();
        try {

            ScannerConnectMode discovery = new ScannerConnectMode(null);
            run(handler, discovery, 250);
            // Discovery with a null argument returns the ECU ids it found; one ECU, of type 3, is
            // expected.
            ArrayList<Integer> ecuIds = (ArrayList<Integer>) discovery.getReturnValue();
            assertEquals(1, ecuIds.size());
            assertEquals(3, (int) discovery.getEcuTypeList().get(0));

            // Later requests go to ECU 0x001 before connecting to the discovered id with a faster
            // 100 ms update.
            handler.getOBD2Handler().setDefaultEcuID(0x001);
            run(handler, new ScannerConnectMode(ecuIds.get(0)), 100);

            ScannerCodeMode codeMode = new ScannerCodeMode(null);
            run(handler, codeMode, 250);
            assertEquals("030601", codeMode.getMainCodeNum());

            run(handler, new ScannerDeviceRevisionMode(null), 250);

            ScannerNicknameMode nicknameMode = new ScannerNicknameMode(null);
            run(handler, nicknameMode, 500);
            assertEquals("BENCH PACK 1", nicknameMode.getNickname());

            ScannerChipNumMode chipsMode = new ScannerChipNumMode(null);
            // Asks the mode to poll the remote configurations as well; 24 chips is the count
            // expected then.
            chipsMode.setPollRemoteConfigs(true);
            run(handler, chipsMode, 500);
            assertEquals(24, chipsMode.getLoadedChips());

            ScannerSerialMode serialMode = new ScannerSerialMode(null);
            run(handler, serialMode, 500);
            assertEquals("21040917", serialMode.getMainSerial());

            run(handler, new ScannerProfileCRCMode(null), 500);
        } finally {
            handler.closeSerial();
            standIn.close();
        }
    }
}
