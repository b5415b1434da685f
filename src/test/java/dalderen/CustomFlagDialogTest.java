package dalderen;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import org.junit.Test;

public class CustomFlagDialogTest {

    @Test
    public void applyWritesSelectedFlag() {
        BmsProfile profile = new BmsProfile();
        CustomFlagDialog dialog = new CustomFlagDialog(null, false, profile, true);
        ((JList) CustomMessageDialogTest.find(dialog, "flagList")).setSelectedIndex(2);
        ((JComboBox) CustomMessageDialogTest.find(dialog, "customFlagCombo4")).setSelectedIndex(34);
        ((JButton) CustomMessageDialogTest.find(dialog, "flagApplyButton")).doClick();
        // Combo 4 edits bit 3; index 34 stands for code 50.
        assertEquals(50, profile.getCustomFlags()[2].getType(3));
        dialog.dispose();
    }
}
