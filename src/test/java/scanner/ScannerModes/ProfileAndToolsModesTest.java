package scanner.ScannerModes;

import static org.junit.Assert.*;

import canbus.CanbusMessage;
import canbus.CandapterPort;

import dalderen.BmsProfile;
import dalderen.DefaultProfile;
import dalderen.ThirdPartySetting;

import java.io.File;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import scanner.ScannerHandler;
import scanner.ScannerMode;
import stubs.StandIn;

/**
 * The profile transfer and the Tools menu modes, each run through one ScannerHandler against the
 * device stand-in over TCP; the third-party setting read runs over the CAN adapter path.
 */
public class ProfileAndToolsModesTest {
    private static StandIn standIn;
    private static ScannerHandler handler;

    @BeforeClass
    public static void connect() {
        standIn = StandIn.start(false);
        handler = standIn.openHandler();
    }

    @AfterClass
    public static void disconnect() {
        handler.closeSerial();
        standIn.close();
    }

    /** Runs the mode on the handler and returns its end state. */
    private static int run(ScannerHandler on, ScannerMode mode) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // An event whose source is non-zero marks the mode's end; source 0 carries interim
        // results, which the CRC test below uses.
        mode.addMyEventListener(evt -> { if ((Integer) evt.getSource() != 0) done.countDown(); });
        on.enqueueMode(mode);
        // After 30 s with no end event the queue is cleared so the shared handler is free for the
        // next test; the state read then shows how far the mode got.
        if (!done.await(30, TimeUnit.SECONDS)) on.clearModeQueue();
        return mode.getModeState();
    }

    /** Sets how many profile slices the stand-in refuses next; returns how many were still left. */
    private static String refuseSlices(int n) throws Exception {
        return standIn.hook("!NACK " + n);
    }

    private static String historical() throws InterruptedException {
        ScannerDownloadHistoricalDataMode download = new ScannerDownloadHistoricalDataMode(30601);
        // The download must end in state 1; its return value is the text whose characters 8-11 and
        // 12-15 the clear tests read.
        assertEquals(1, run(handler, download));
        return (String) download.getReturnValue();
    }

    @Test
    public void profileSentIsReadBackWithItsCrc() throws Exception {
        // The text form of a default profile as the transmit mode sends it; its length tells the
        // receive mode how much to read back.
        String sent = new DefaultProfile(1).getProfileParser(0).profileToString();
        assertEquals(1, run(handler, new ScannerProfileTransmitMode(new DefaultProfile(1))));

        ScannerProfileReceiveMode receive = new ScannerProfileReceiveMode(sent.length());
        assertEquals(1, run(handler, receive));
        assertEquals(sent, receive.getProfileReceived());

        final String[] crc = new String[1];
        ScannerProfileCRCMode crcMode = new ScannerProfileCRCMode(null);
        crcMode.addMyEventListener(evt -> { if ((Integer) evt.getSource() == 0) crc[0] = (String) evt.getReturnObject(); });
        assertEquals(1, run(handler, crcMode));
        // The CRC is the last 8 hex characters of the profile text read as a number and printed
        // with %4X, upper case and space-padded to four: a tail of 0000ABCD gives ABCD, 0000001F
        // gives two spaces then 1F.
        assertEquals(String.format("%4X", Integer.parseInt(sent.substring(sent.length() - 8), 16)), crc[0]);
    }

    @Test
    public void refusedSliceIsSentAgain() throws Exception {
        // a first slice unlike any the stand-in holds: had it been skipped, the closing check fails (state 4)
        BmsProfile profile = new DefaultProfile(1);
        profile.setCanbusFrequency(4);
        // "0" means no refusals were left over from another test before this one sets one.
        assertEquals("0", refuseSlices(1));
        assertEquals(1, run(handler, new ScannerProfileTransmitMode(profile)));
        // Zero left afterwards shows the refusal was used up during the transmit.
        assertEquals("0", refuseSlices(0));
    }

    @Test
    public void nicknameIsCutAt24Characters() throws Exception {
        // 26 letters go in; the read back keeps the first 24.
        assertEquals(1, run(handler, new ScannerSetNicknameMode("ABCDEFGHIJKLMNOPQRSTUVWXYZ")));
        ScannerNicknameMode read = new ScannerNicknameMode(null);
        assertEquals(1, run(handler, read));
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWX", read.getNickname());
    }

    @Test
    public void passwordIsSetOrRefused() throws Exception {
        // The first set succeeds; the hook then makes the next password reply a failure.
        assertEquals(1, run(handler, new ScannerSetPasswordMode("secret")));
        // the device's failure reply ends the mode in state 4
        assertEquals("0", standIn.hook("!FAIL 1"));
        assertEquals(4, run(handler, new ScannerSetPasswordMode("secret")));
    }

    @Test
    public void clearsTheContactorLoadCount() throws Exception {
        assertEquals(1, run(handler, new ScannerClearContactorLoadCountMode(null)));
        // Characters 8-11 of the historical text hold the cleared contactor count.
        assertEquals("0000", historical().substring(8, 12));
    }

    @Test
    public void clearsTheLearnedSoc() throws Exception {
        assertEquals(1, run(handler, new ScannerClearLearnedSOCMode(null)));
        assertEquals("0000", historical().substring(12, 16));
    }

    @Test
    public void historicalBackupIsRestored() throws Exception {
        // non-zero where the clear tests expect zeros, whichever order the tests run in
        String backup = historical();
        // The written text differs from the downloaded one in both fields, so equality after
        // reading back proves the write took effect.
        backup = backup.substring(0, 8) + "12345678" + backup.substring(16);
        assertEquals(1, run(handler, new ScannerSetHistoricalDataMode(backup)));
        assertEquals(backup, historical());
    }

    @Test
    public void histogramTextIsWrittenBack() throws Exception {
        ScannerHistogramReceiveMode receive = new ScannerHistogramReceiveMode(864);
        assertEquals(1, run(handler, receive));
        // Replacing the first 8 characters with 0000ABCD makes the written text differ from what
        // was read; the same 864 is passed to read it back.
        String text = "0000ABCD" + receive.getReturnValue().toString().substring(8);
        assertEquals(1, run(handler, new ScannerSetHistogramDataMode(text)));

        receive = new ScannerHistogramReceiveMode(864);
        assertEquals(1, run(handler, receive));
        assertEquals(text, receive.getReturnValue().toString());
    }

    @Test
    public void calibratesTheShunt() throws Exception {
        ScannerCalibrateShuntSensorMode mode = new ScannerCalibrateShuntSensorMode(null);
        assertEquals(1, run(handler, mode));
        // A return value of 1 on top of state 1.
        assertEquals(1, mode.getReturnValue());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheNvramRecords() throws Exception {
        ScannerNVRAMMode mode = new ScannerNVRAMMode(null);
        assertEquals(1, run(handler, mode));
        Vector<ScannerNVRAMMode.NvramEntry> records = (Vector<ScannerNVRAMMode.NvramEntry>) mode.getReturnValue();
        // five records, newest first
        assertEquals(5, records.size());
        // Newest first: record 0 is 4 x 3600 = 14400 later than record 4's 2000, so 16400.
        assertEquals(2000 + 4 * 3600, records.get(0).getTimestamp());
        assertEquals(71.0, records.get(0).getPackSoc(), 0);
        assertEquals(2000, records.get(4).getTimestamp());
        // lowest and highest current decode like the instant current: raw -3 and -120 (0.1 A)
        assertEquals(0.3, records.get(4).getLowestCurrent(), 1e-9);
        assertEquals(12.0, records.get(4).getHighestCurrent(), 1e-9);
    }

    @Test
    public void readsTheActiveChips() throws Exception {
        ScannerActiveChipsMode mode = new ScannerActiveChipsMode(null);
        assertEquals(1, run(handler, mode));
        // 0x3: the two lowest chip bits are set.
        assertEquals(0x3, mode.getActiveChips());
    }

    @Test
    public void readsThePopulatedCells() throws Exception {
        Vector<Integer> populated = new Vector<Integer>();
        // The mode fills the given vector with one flag per cell.
        assertEquals(1, run(handler, new ScannerPopulatedMode(populated)));
        // cells 1-22 of 24 are populated (the flags past the reply's bytes read as 0)
        assertEquals(22, Collections.frequency(populated, 1));
        assertEquals(21, populated.lastIndexOf(1));
    }

    @Test
    public void readsThirdPartySettingsOverCan() throws Exception {
        // The process id keeps the link path distinct between concurrent runs.
        String link = "/tmp/issue9-can-" + ProcessHandle.current().pid();
        Process socat = new ProcessBuilder("socat", "PTY,link=" + link + ",raw,echo=0",
                "TCP:127.0.0.1:" + standIn.canPort()).start();
        ScannerHandler canHandler = new ScannerHandler();
        try {
            // Waits up to 50 x 100 ms for socat to create the link before opening it.
            for (int i = 0; i < 50 && !new File(link).exists(); i++) Thread.sleep(100);
            CandapterPort port = new CandapterPort();
            assertTrue(port.openCanbus(link));
            canHandler.openCanbus(port, 6);
            // The handler runs on its own thread to service the CAN port while the test waits in
            // run.
            new Thread(canHandler).start();

            // the stand-in answers a read of setting n on 0x6D0 with 8 bytes on 0x6D8
            ScannerThirdPartySettingRxMode mode = new ScannerThirdPartySettingRxMode(null);
            for (int n = 0; n < 2; n++) {
                ThirdPartySetting setting = new ThirdPartySetting();
                // Setting n is requested with its number as one data byte, such as 01 for n = 1;
                // the 8 zero bytes on 0x6D8 give the expected reply's id and length.
                setting.setSettingRxReqMessage(new CanbusMessage(0x6D0, 1, String.format("%02X", n), false));
                setting.setSettingRxRecvMessage(new CanbusMessage(0x6D8, 8, "0000000000000000", false));
                mode.addThirdPartySetting(setting);
            }
            assertEquals(1, run(canHandler, mode));
            // The settings list is empty once the mode has ended in state 1 with both replies
            // back.
            assertTrue(mode.getSettingsList().isEmpty());
        } finally {
            // Closes the port before killing socat; both run even when an assertion fails.
            canHandler.closeCanbus();
            socat.destroy();
        }
    }
}
