/*
 * Drives CustomMessageDialog in two ways: one test edits row 3 of the message table and checks
 * that Apply copies it into the profile, the other exports the default profile's messages as DBC
 * through DBCHandler's dialogs, which a Swing timer answers, and checks the written file and the
 * error case.
 */
package dalderen;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Timer;
import org.junit.Test;

public class CustomMessageDialogTest {

    /**
     * Depth-first search of the component tree for the first component with this name, or null if
     * none matches; other tests in the package reuse it.
     */
    static Component find(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName())) return c;
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first walk, returning the first component of the given class, so with two
     * such components the outer or earlier one wins.
     */
    static <T> T findType(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) return type.cast(c);
            if (c instanceof Container) {
                T found = findType((Container) c, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void applyWritesEditedMessage() {
        BmsProfile profile = new BmsProfile();
        CustomMessageDialog dialog = new CustomMessageDialog(null, false, profile);
        JTable table = (JTable) find(dialog, "messageTable");
        table.setValueAt(Boolean.TRUE, 3, 0);
        table.setValueAt("0x6C0", 3, 1);
        // Column 2 takes 104 while the profile reports frequency 12 after Apply; the assert pins
        // that mapping as the dialog applies it.
        table.setValueAt(104, 3, 2);
        table.setValueAt(2, 3, 3);
        table.setValueAt(CustomMessageDialog.canbusTxParameterList.get(BmsProfile.CUSTOM_TRANSMIT_PACK_SOC), 3, 5);
        // The renderer shows the ID as typed while the profile still holds 0, so edits reach the
        // profile only on Apply.
        assertEquals("0x6C0", ((JLabel) table.prepareRenderer(table.getCellRenderer(3, 1), 3, 1)).getText());
        assertEquals(0, profile.getCustomMessages()[3].getId());

        ((JButton) find(dialog, "applyButton")).doClick();
        BmsProfile.ProfileCustomMessage mesg = profile.getCustomMessages()[3];
        assertEquals(0x6C0, mesg.getId());
        assertEquals(12, mesg.getFrequency());
        assertEquals(2, mesg.getLength());
        // The parameter chosen in column 5 is read back as type 1 of the message.
        assertEquals(BmsProfile.CUSTOM_TRANSMIT_PACK_SOC, mesg.getType(1));
        dialog.dispose();
    }

    @Test
    public void exportDbcWritesDefaultProfileMessages() throws Exception {
        final File out = File.createTempFile("export", ".dbc");
        // A successful export is reported with an information message.
        assertEquals(JOptionPane.INFORMATION_MESSAGE, exportDbc(out));
        // A file that cannot be written (its folder is a file) is reported as an error.
        assertEquals(JOptionPane.ERROR_MESSAGE, exportDbc(new File(out, "export.dbc")));
        String dbc = new String(Files.readAllBytes(out.toPath()));
        out.delete();
        // 1712 and 1713 are 0x6B0 and 0x6B1 in decimal; the signal line expects PACK_SOC at start
        // bit 39, 8 bits wide, big endian (@0) and unsigned (+).
        assertTrue(dbc.contains("BO_ 1712 MSGID_0X6B0: 8 BMS"));
        assertTrue(dbc.contains("BO_ 1713 MSGID_0X6B1: 8 BMS"));
        assertTrue(dbc.contains(" SG_ PACK_SOC : 39|8@0+"));
    }

    /** Exports the default profile's messages into out; the type of the message shown after. */
    private static int exportDbc(final File out) {
        // -2 is no JOptionPane message type, so an export that shows no message returns -2.
        final int[] shown = {-2};
        CustomMessageDialog dialog = new CustomMessageDialog(null, false, new DefaultProfile(1));
        // DBCHandler asks for the file in its own save dialog and then reports the result: answer both.
        Timer answer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (!w.isShowing()) continue;
                JFileChooser chooser = findType(w, JFileChooser.class);
                // A chooser gets the target file and is approved; any other showing window with an
                // option pane has its message type recorded and is disposed, which ends the
                // blocking call.
                if (chooser != null) {
                    chooser.setSelectedFile(out);
                    chooser.approveSelection();
                } else if (findType(w, JOptionPane.class) != null) {
                    shown[0] = findType(w, JOptionPane.class).getMessageType();
                    w.dispose();
                }
            }
        });
        answer.start();
        ((JButton) find(dialog, "exportButton")).doClick();
        // The timer stops only after doClick returns, once both dialogs were answered.
        answer.stop();
        dialog.dispose();
        return shown[0];
    }
}
