/*
 * Loads the DTC subcode table and checks that a code found by name or by numeric ID yields its
 * description and the text for a subcode.
 */
package dalderen;

import static org.junit.Assert.*;

import org.junit.Test;

public class DtcSubcodeParserTest {

    @Test
    public void describesCodeAndSubcode() {
        DtcSubcodeParser parser = new DtcSubcodeParser();
        assertTrue(parser.loadDtcSubcodes());

        DtcSubcodeParser.DtcParserEntry entry = parser.getDtcFromName("P0A1F");
        assertEquals("Internal Cell Communication Fault", entry.getDtcDescr());
        assertEquals("[INF5] (Cell #5 - no reading from this cell)", entry.getSubcodeDescrFromId(5));

        // Lookup by ID 0x0AC0 with subcode 0x102; the expected text shows the subcode in hex after
        // INF, as INF5 does for 5.
        assertEquals("[INF102] (Sensor not detected)", parser.getDtcFromId(0x0AC0).getSubcodeDescrFromId(0x102));
    }
}
