package dalderen;

import scanner.ScannerDTC;

/**
 * One entry of the trouble code list: the code followed by its flags as separate tokens, e.g.
 * "P0A1F (A)(S)(H)". (A) active, (S) stored, (H) historical, (F) freeze frame stored.
 */
public class DtcDisplay {

    private ScannerDTC dtc;

    public DtcDisplay(ScannerDTC dtc) {
        this.dtc = dtc;
    }

    public ScannerDTC getDtc() {
        return dtc;
    }

    public void setDtc(ScannerDTC dtc) {
        this.dtc = dtc;
    }

    @Override
    public String toString() {
        String flags = "";

        if (dtc.getActive()) flags += "(A)";
        if (dtc.getStored()) flags += "(S)";
        if (dtc.getHistory()) flags += "(H)";
        if (dtc.getFreezeFrame() >= 0) flags += "(F)";

        return dtc.getName() + (flags.isEmpty() ? "" : " " + flags);
    }
}
