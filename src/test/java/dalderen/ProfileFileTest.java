package dalderen;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class ProfileFileTest {

    @Test
    public void savedProfileReopensAsSaved() throws Exception {
        BmsView view = AppFixture.view();
        File file = File.createTempFile("profile", ".bms");
        view.getBmsProfile().setMaximumCCL(123);
        String saved = view.getBmsProfile().toString();
        view.saveProfile(file);
        view.newProfile();
        assertNotEquals(saved, view.getBmsProfile().toString());
        assertEquals(saved, view.readProfile(file).toString());
    }

    @Test(expected = java.io.IOException.class)
    public void fileThatIsNotAProfileIsRefused() throws Exception {
        File file = File.createTempFile("notaprofile", ".bms");
        Files.write(file.toPath(), "hello, not a profile".getBytes());
        AppFixture.view().readProfile(file);
    }
}
