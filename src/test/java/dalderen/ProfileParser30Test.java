/*
 * Tests the profile parser at index 0: a profile's string form parsed into an empty BmsProfile
 * yields the same string, and a short input is refused without disturbing data already in the
 * profile.
 */
package dalderen;

import static org.junit.Assert.*;

import dalderen.profiles.ProfileParser;
import org.junit.Test;

public class ProfileParser30Test {

    @Test
    public void profileStringRoundTrips() throws Exception {
        AppFixture.view();
        BmsProfile original = new DefaultProfile(1);
        String text = original.toString();
        BmsProfile copy = new BmsProfile();
        ProfileParser parser = copy.getProfileParser(0);
        assertTrue(parser.parseFromString(text));
        assertEquals(text, copy.toString());
    }

    @Test
    public void rejectedStringKeepsRemoteModuleData() throws Exception {
        AppFixture.view();
        BmsProfile profile = new DefaultProfile(1);
        profile.getRemoteModuleData()[0].setLoadedChips(0x0600);
        // A four-character string is refused, and the assertion after it shows the refused parse
        // left the remote module data as it was.
        assertFalse(profile.getProfileParser(0).parseFromString("0012"));
        assertEquals(0x0600, profile.getRemoteModuleData()[0].getLoadedChips());
    }
}
