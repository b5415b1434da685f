package obd2;

/**
 * The address of one OBD2 request: target ECU, mode and PID.
 */
public class OBD2Pid {
    private int ecu = 0;
    private int mode = 0;
    private int pid = 0;

    public OBD2Pid() {
    }

    public int getEcu() {
        return ecu;
    }

    public void setEcu(int ecu) {
        this.ecu = ecu;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
