/*
 * Exercises BatteryWizardFrame and ThirdPartyDeviceManager against the battery type and
 * third-party device lists they load. newWizard builds the wizard on the event thread into the
 * shared wizard field, which the test thread then reads; tree rows are clicked by dispatching
 * synthetic mouse events, and their tick state is read back through the tree's cell renderer.
 * Dialogs raised by the code under test are handled by one of two daemon threads,
 * OptionPaneAnswerer answering with OK or DialogCloser closing the window, each stopped by
 * try-with-resources. The outcome checked is whether a message id is in the profile's custom
 * messages.
 */
package dalderen.batterywizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dalderen.BmsProfile;
import dalderen.DefaultProfile;
import dalderen.OptionPaneAnswerer;
import dalderen.ThirdPartyDeviceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class BatteryWizardFrameTest {

    private BatteryWizardFrame wizard;

    /**
     * Fails the test at once if the battery type list cannot be loaded, before any frame is built.
     */
    private void newWizard(final BmsProfile profile) throws Exception {
        final BatteryTypeManager types = new BatteryTypeManager();
        assertTrue(types.loadBatteryTypes());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Assigned on the event thread; invokeAndWait returning makes the value visible to
                // the test thread that reads it next.
                wizard = new BatteryWizardFrame(profile, types, false);
            }
        });
    }

    /**
     * Finish with a battery type chosen: the type's file overrides the profile.
     */
    @Test
    public void generateProfileMergesTheBatteryType() throws Exception {
        newWizard(new DefaultProfile(1));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) OptionPaneAnswerer.find(wizard.getContentPane(), "batteryTypeCombo")).setSelectedItem("NMC Pouch 60Ah");
                wizard.generateProfile();
                wizard.dispose();
            }
        });
        BmsProfile profile = wizard.getBatteryProfile();
        assertFalse(wizard.getCancelPressed());
        // These values come from the chosen type's file, which generateProfile merged over the
        // default profile.
        assertEquals(2, profile.getBatteryTypeId());
        assertEquals(41500, profile.getMaximumCellVoltage());
        assertEquals(36500, profile.getNominalVoltage());
    }

    /**
     * Ticking a device in the wizard's tree adds its message to the profile; a wizard opened on
     * that profile shows the device ticked, and unticking it there removes the message again.
     */
    @Test
    public void tickingADeviceAddsAndRemovesItsMessage() throws Exception {
        try (OptionPaneAnswerer answerer = new OptionPaneAnswerer()) {
            newWizard(new DefaultProfile(1));
            // The click toggles the device, and its confirm dialog is answered OK by the answerer.
            click(tree(), "Generic Motor Controller");
            wizard.dispose();
            assertTrue(hasMessage(wizard.getBatteryProfile(), 0x6C4));

            // A second wizard opened on the resulting profile must show the device ticked from the
            // profile alone.
            newWizard(wizard.getBatteryProfile());
            assertTrue(isChecked(tree(), "Generic Motor Controller"));
            click(tree(), "Generic Motor Controller");
            wizard.dispose();
            assertFalse(hasMessage(wizard.getBatteryProfile(), 0x6C4));
        }
    }

    /**
     * Category and device name joined by a colon, the key form the manager's methods take, while
     * the tree shows only the device name.
     */
    private static final String MOTOR = "Instrumentation:Generic Motor Controller";

    /**
     * Closing the confirm dialog with the window's close control neither enables nor removes.
     */
    @Test
    public void closingTheConfirmDialogChangesNothing() throws Exception {
        ThirdPartyDeviceManager manager = devices();
        BmsProfile profile = new DefaultProfile(1);
        try (DialogCloser closer = new DialogCloser()) {
            // Any dialog this raises is closed with the window's close control by the closer,
            // never answered.
            manager.enableThirdPartyDevice(MOTOR, profile);
        }
        assertFalse(hasMessage(profile, 0x6C4));
        // Enabled here with an OK answer, so the removal below has a message to keep.
        try (OptionPaneAnswerer answerer = new OptionPaneAnswerer()) {
            manager.enableThirdPartyDevice(MOTOR, profile);
        }
        try (DialogCloser closer = new DialogCloser()) {
            manager.removeThirdPartyDevice(MOTOR, profile);
        }
        assertTrue(hasMessage(profile, 0x6C4));
    }

    /**
     * Enabling a device again reuses its flag instead of copying it into another slot.
     */
    @Test
    public void enablingADeviceTwiceKeepsOneFlag() throws Exception {
        ThirdPartyDeviceManager manager = devices();
        BmsProfile profile = new DefaultProfile(1);
        try (OptionPaneAnswerer answerer = new OptionPaneAnswerer()) {
            manager.enableThirdPartyDevice(MOTOR, profile);
            manager.enableThirdPartyDevice(MOTOR, profile);
        }
        int flags = 0;
        // Counts the flags whose type at index 0 is set; two enables must leave exactly one.
        for (BmsProfile.ProfileCustomFlag flag : profile.getCustomFlags()) {
            flags += flag.getType(0) != 0 ? 1 : 0;
        }
        assertEquals(1, flags);
    }

    /**
     * A device that finds no free message slot leaves the profile's custom modes alone.
     */
    @Test
    public void aFailedEnableKeepsTheCustomModes() throws Exception {
        ThirdPartyDeviceManager manager = devices();
        BmsProfile profile = new DefaultProfile(1);
        // Fills custom message slots 0-14 with ids 0x100 to 0x10E so the gauge finds no free slot.
        for (int i = 0; i < 15; i++) {
            profile.getCustomMessages()[i].setId(0x100 + i);
        }
        BmsProfile.ProfileCustomMode[] modes = profile.getCustomModes();
        try (OptionPaneAnswerer answerer = new OptionPaneAnswerer()) {
            manager.enableThirdPartyDevice("Instrumentation:Generic CAN Gauge", profile);
        }
        // assertSame requires the very same array object to still be held, so the modes were not
        // replaced.
        assertSame(modes, profile.getCustomModes());
    }

    /**
     * Fails the test at once if the device list cannot be loaded.
     */
    private static ThirdPartyDeviceManager devices() {
        ThirdPartyDeviceManager manager = new ThirdPartyDeviceManager();
        assertTrue(manager.loadThirdPartyDevices());
        return manager;
    }

    /**
     * Closes each dialog that shows with its window's close control, until closed.
     */
    private static class DialogCloser extends Thread implements AutoCloseable {
        /**
         * Starts itself as a daemon, like OptionPaneAnswerer.
         */
        DialogCloser() {
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            // Runs until close() interrupts it; an interrupt during sleep returns at once.
            while (!isInterrupted()) {
                for (final Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        // A WINDOW_CLOSING event acts like the title bar's close control; it is
                        // sent again on every pass until the dialog stops showing.
                        SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public void close() {
            // Stops the thread through its interrupt flag instead of a separate field.
            interrupt();
        }
    }

    private JTree tree() {
        return (JTree) OptionPaneAnswerer.find(wizard.getContentPane(), "thirdPartyTree");
    }

    /**
     * Scans only the rows currently shown, so a label inside a collapsed node is not found;
     * matching uses the node's toString, and a missing label fails the test with an
     * AssertionError.
     */
    private static int row(JTree tree, String label) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.getPathForRow(i).getLastPathComponent().toString().equals(label)) {
                return i;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static void click(final JTree tree, final String label) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The click lands 3 pixels in from the row's left edge and halfway down its
                // height, with a click count of 1 and no modifiers.
                Rectangle r = tree.getRowBounds(row(tree, label));
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        r.x + 3, r.y + r.height / 2, 1, false));
            }
        });
    }

    private static boolean isChecked(JTree tree, String label) {
        int row = row(tree, label);
        // Renders the row as not selected, not expanded, a leaf and without focus, then looks for
        // a check box among the component's direct children; the renderer's component must be a
        // Container for the cast below.
        Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree,
                tree.getPathForRow(row).getLastPathComponent(), false, false, true, row, false);
        for (Component child : ((Container) c).getComponents()) {
            if (child instanceof JCheckBox) {
                return ((JCheckBox) child).isSelected();
            }
        }
        // No check box found counts as unticked.
        return false;
    }

    private static boolean hasMessage(BmsProfile profile, int id) {
        // Linear search over every custom message slot for the given id.
        for (BmsProfile.ProfileCustomMessage message : profile.getCustomMessages()) {
            if (message.getId() == id) {
                return true;
            }
        }
        return false;
    }
}
