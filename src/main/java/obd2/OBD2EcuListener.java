/*
 * Holds plain int counters and one byte buffer behind getters and setters, with no logic of its
 * own, so the order and meaning of the values rest with the callers.
 */
package obd2;

/**
 * Reassembly state of the reply being received from one CAN ID, kept by OBD2Handler so that
 * frames from several ECUs can interleave.
 */
public class OBD2EcuListener {
    private int activeEcu = 0;
    private int activeMode = 0;
    private int activeLength = 0;
    private int activePidLength = 0;
    private int activePid = 0;
    private int startLength = 0;
    private int receivePtr = 0;
    private int activeFrame = 0;
    private int mesgReceivePtr = 0;
    /**
     * Allocated once per instance at a fixed 128 bytes and never replaced; any index past 127
     * written through getReceiveBuffer throws ArrayIndexOutOfBoundsException.
     */
    private byte[] receiveBuffer = new byte[128];

    public OBD2EcuListener() {
    }

    public int getActiveEcu() {
        return activeEcu;
    }

    public void setActiveEcu(int activeEcu) {
        this.activeEcu = activeEcu;
    }

    public int getActiveMode() {
        return activeMode;
    }

    public void setActiveMode(int activeMode) {
        this.activeMode = activeMode;
    }

    public int getActiveLength() {
        return activeLength;
    }

    public void setActiveLength(int activeLength) {
        this.activeLength = activeLength;
    }

    public int getActivePidLength() {
        return activePidLength;
    }

    public void setActivePidLength(int activePidLength) {
        this.activePidLength = activePidLength;
    }

    public int getActivePid() {
        return activePid;
    }

    public void setActivePid(int activePid) {
        this.activePid = activePid;
    }

    public int getStartLength() {
        return startLength;
    }

    public void setStartLength(int startLength) {
        this.startLength = startLength;
    }

    public int getReceivePtr() {
        return receivePtr;
    }

    /**
     * Stores the value as given, with no check against the buffer's size or for negative numbers.
     */
    public void setReceivePtr(int receivePtr) {
        this.receivePtr = receivePtr;
    }

    public int getActiveFrame() {
        return activeFrame;
    }

    public void setActiveFrame(int activeFrame) {
        this.activeFrame = activeFrame;
    }

    public int getMesgReceivePtr() {
        return mesgReceivePtr;
    }

    public void setMesgReceivePtr(int mesgReceivePtr) {
        this.mesgReceivePtr = mesgReceivePtr;
    }

    /**
     * The live buffer the data bytes of the current reply are copied into.
     */
    public byte[] getReceiveBuffer() {
        // Returns the array itself, not a copy, so the caller's writes change this state;
        // OBD2Message's byte-array constructor copies its bytes, so a message built from them
        // shares nothing with this array.
        return receiveBuffer;
    }
}
