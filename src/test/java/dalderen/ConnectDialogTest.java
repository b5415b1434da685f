/*
 * Checks end to end that ConnectDialog opens the port through the ScannerHandler given to it, by
 * connecting over TCP to a local StandIn and waiting until the dialog has read the BMS serial.
 */
package dalderen;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import scanner.ScannerHandler;
import stubs.StandIn;

public class ConnectDialogTest {

    /** The handler given to the constructor is the one Connect opens the port in. */
    @Test
    public void connectUsesTheHandlerGivenToTheConstructor() throws Exception {
        // AppFixture.view() brings up the application before the dialog is built.
        AppFixture.view();
        StandIn standIn = StandIn.start(false);
        ScannerHandler handler = new ScannerHandler();
        ConnectDialog[] dialog = new ConnectDialog[1];
        try {
            // The dialog is built and clicked on the event thread; invokeAndWait returns once
            // Connect has been pressed.
            SwingUtilities.invokeAndWait(() -> {
                dialog[0] = new ConnectDialog(null, false, new DefaultProfile(1), handler);
                ((JTextField) OptionPaneAnswerer.find(dialog[0], "tcpTextBox")).setText("127.0.0.1:" + standIn.tcpPort());
                dialog[0].setConnectEnabled(true);
                ((JButton) OptionPaneAnswerer.find(dialog[0], "applyButton")).doClick();
            });
            // Polls up to 300 times at 100 ms, about 30 s, until Connect was pressed and no
            // connection is pending; the asserts then run whatever the outcome.
            for (int i = 0; i < 300 && !(dialog[0].getConnectPressed() && !dialog[0].getConnectionPending()); i++) {
                Thread.sleep(100);
            }
            assertTrue(dialog[0].getConnectionStatus());
            assertEquals("21040917", dialog[0].getBmsSerial());
        } finally {
            // Closing handler and server in finally frees the port even when an assertion fails.
            handler.closeSerial();
            standIn.close();
        }
    }
}
