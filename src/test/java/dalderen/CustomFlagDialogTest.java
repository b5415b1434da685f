package dalderen;

import static org.junit.Assert.*;

import java.awt.Window;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import org.junit.Test;

public class CustomFlagDialogTest {

    @Test
    public void applyWritesSelectedFlag() {
        BmsProfile profile = new BmsProfile();
        // Code 40 has no entry, so its combo loads with no selection.
        profile.getCustomFlags()[2].setType(5, 40);
        CustomFlagDialog dialog = new CustomFlagDialog(null, false, profile, true);
        JList list = (JList) CustomMessageDialogTest.find(dialog, "flagList");
        list.setSelectedIndex(2);
        ((JComboBox) CustomMessageDialogTest.find(dialog, "customFlagCombo4")).setSelectedIndex(34);
        // Another row with the edit unsaved asks first; No keeps the row and its edit.
        Timer no = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = CustomMessageDialogTest.findType(w, JOptionPane.class);
                if (w.isShowing() && pane != null) pane.setValue(JOptionPane.NO_OPTION);
            }
        });
        no.start();
        list.setSelectedIndex(3);
        no.stop();
        assertEquals(2, list.getSelectedIndex());
        ((JButton) CustomMessageDialogTest.find(dialog, "flagApplyButton")).doClick();
        // Combo 4 edits bit 3; index 34 stands for code 50.
        assertEquals(50, profile.getCustomFlags()[2].getType(3));
        assertEquals(40, profile.getCustomFlags()[2].getType(5));
        dialog.dispose();
    }

    @Test
    public void parallelEntriesHiddenOnceShowLater() {
        new CustomFlagDialog(null, false, new BmsProfile(), false).dispose();
        CustomFlagDialog dialog = new CustomFlagDialog(null, false, new BmsProfile(), true);
        // Index 26 stands for code 26, the first parallel entry.
        assertEquals("Parallel Combined Discharge Relay", ((JComboBox) CustomMessageDialogTest.find(dialog, "customFlagCombo1")).getItemAt(26));
        dialog.dispose();
    }
}
