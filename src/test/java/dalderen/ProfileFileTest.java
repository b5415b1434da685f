/*
 * Checks that a profile survives storage: saving to a .bms file and reading it back through
 * BmsView, refusing a file that is not a profile, and Java object serialization. Profiles are
 * compared by toString, which serves as a full text fingerprint.
 */
package dalderen;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import org.junit.Test;

public class ProfileFileTest {

    @Test
    public void savedProfileReopensAsSaved() throws Exception {
        BmsView view = AppFixture.view();
        File file = File.createTempFile("profile", ".bms");
        // A non-default value, so the assertNotEquals below proves newProfile replaced the state,
        // and equality afterwards can only come from the file.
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
        // Plain text in place of a profile; readProfile must fail with an IOException.
        Files.write(file.toPath(), "hello, not a profile".getBytes());
        AppFixture.view().readProfile(file);
    }

    @Test
    public void profileRoundTripsThroughObjectStream() throws Exception {
        AppFixture.view();
        BmsProfile profile = new DefaultProfile(1);
        // A custom flag type is set so the stream carries state beyond the defaults.
        profile.getCustomFlags()[0].setType(1, 5);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(profile);
        }
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(profile.toString(), copy.toString());
    }
}
