package canbus;

import com.fazecast.jSerialComm.SerialPort;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A USB CAN adapter on a serial port (jSerialComm), spoken to in ASCII lines ended by CR:
 * "S&lt;code&gt;" sets the bus speed (4 = 125k, 5 = 250k, 6 = 500k, 7 = 1M), "O" opens and "C"
 * closes the bus, and frames travel both ways as "t&lt;III&gt;&lt;L&gt;&lt;data&gt;" (11-bit ID)
 * or "T&lt;IIIIIIII&gt;&lt;L&gt;&lt;data&gt;" (29-bit ID), e.g. "t7E38022909000000000000". Other
 * lines from the adapter (its CR answer to each command) are ignored.
 * 
 * Masks, filters and timestamps are applied here to the received frames. Until a filter is set
 * every frame is kept; after that a frame is kept if it matches any filter of its ID kind, on the
 * bits of the filter's mask (all bits when that mask is not set or is for the other ID kind).
 */
public class CandapterPort {
    /** Folder and name start of the pseudo-terminal links getPorts() lists besides real ports. */
    private static final String LINK_FOLDER = "/tmp";
    private static final String LINK_PREFIX = "ttyCAN";

    private SerialPort serialPort = null;
    private int baudrate = 6;
    private Thread pollingThread = null;
    private volatile boolean polling = false;
    private ConcurrentLinkedQueue<CanbusMessage> rxQueue = new ConcurrentLinkedQueue<CanbusMessage>();
    private long openTime = 0;
    private volatile boolean timestamp = false;

    private HashMap<Integer, Integer> masks = new HashMap<Integer, Integer>();
    private HashMap<Integer, Boolean> maskExtended = new HashMap<Integer, Boolean>();
    private HashMap<Integer, Integer> filterIds = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> filterMasks = new HashMap<Integer, Integer>();
    private HashMap<Integer, Boolean> filterExtended = new HashMap<Integer, Boolean>();
    private volatile boolean filtering = false;

    public CandapterPort() {
    }

    /**
     * The serial ports jSerialComm finds, plus the pseudo-terminal links /tmp/ttyCAN* (e.g. made
     * by "socat PTY,link=/tmp/ttyCAN0,raw,echo=0 TCP:host:port"), which jSerialComm does not list.
     */
    public static Vector<String> getPorts() {
        Vector<String> ports = new Vector<String>();

        for(SerialPort port : SerialPort.getCommPorts()) {
            ports.add(port.getSystemPortName());
        }

        File[] links = new File(LINK_FOLDER).listFiles();
        if(links != null) {
            for(File link : links) {
                if(link.getName().startsWith(LINK_PREFIX)) {
                    ports.add(link.getPath());
                }
            }
        }
        return ports;
    }

    /**
     * Opens the adapter on the named port (a name from getPorts() or a device path) and opens
     * the bus at the current baud code.
     * 
     * @return false if the port cannot be opened
     */
    public boolean openCanbus(String portName) {
        SerialPort port;

        try {
            port = SerialPort.getCommPort(portName);
        } catch(Exception e) {
            System.err.println(e);
            return false;
        }
        port.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        if(!port.openPort()) {
            System.err.println("Cannot open CAN adapter port " + portName);
            return false;
        }

        serialPort = port;
        openTime = System.currentTimeMillis();
        writeLine("C");
        writeLine("S" + baudrate);
        writeLine("O");
        return true;
    }

    /**
     * Stops polling, closes the bus and the port. Does nothing if the port is not open.
     */
    public void closeCanbus() {
        polling = false;
        if(pollingThread != null) {
            try {
                pollingThread.join(500);
            } catch(InterruptedException e) {
            }
            pollingThread = null;
        }
        if(serialPort != null) {
            writeLine("C");
            // Closing discards what is still unsent, and a pseudo-terminal reports nothing awaiting
            // before its reader has taken it: give the close command time to leave
            try {
                Thread.sleep(50);
            } catch(InterruptedException e) {
            }
            serialPort.closePort();
            serialPort = null;
        }
        rxQueue.clear();
    }

    /**
     * Sets the bus speed code (4 = 125k, 5 = 250k, 6 = 500k, 7 = 1M); an open bus is reopened at
     * that speed.
     */
    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
        if(serialPort != null) {
            writeLine("C");
            writeLine("S" + baudrate);
            writeLine("O");
        }
    }

    public int getBaudrate() {
        return baudrate;
    }

    /**
     * Starts the thread that reads the adapter's lines into the receive queue.
     */
    public void startPolling() {
        if(serialPort == null || pollingThread != null) {
            return;
        }
        polling = true;
        pollingThread = new Thread(new Runnable() {
            public void run() {
                pollPort();
            }
        }, "CandapterPort");
        pollingThread.setDaemon(true);
        pollingThread.start();
    }

    public int getRxSize() {
        return rxQueue.size();
    }

    /**
     * The oldest received frame, or null if none is waiting.
     */
    public CanbusMessage receiveMessage() {
        return rxQueue.poll();
    }

    /**
     * Sends a frame. Does nothing if the port is not open.
     */
    public void writeMessage(CanbusMessage message) {
        StringBuilder line = new StringBuilder();

        if(message.isExtended()) {
            line.append(String.format("T%08X%d", message.getId(), message.getLength()));
        } else {
            line.append(String.format("t%03X%d", message.getId(), message.getLength()));
        }
        for(int i = 0; i < message.getLength(); i++) {
            line.append(String.format("%02X", message.getIntAt(i)));
        }
        writeLine(line.toString());
    }

    /**
     * Sets mask idx: the ID bits a filter checked under it must match.
     * 
     * @param idx mask number
     * @param mask
     * @param ext true if the mask is for 29-bit IDs
     */
    public synchronized void setMask(int idx, int mask, boolean ext) {
        masks.put(idx, mask);
        maskExtended.put(idx, ext);
    }

    /**
     * Sets filter slot idx and turns filtering on.
     * 
     * @param idx filter slot
     * @param maskIdx the mask the filter is checked under
     * @param id the ID to accept
     * @param ext true for a 29-bit ID
     */
    public synchronized void setFilter(int idx, int maskIdx, int id, boolean ext) {
        filterIds.put(idx, id);
        filterMasks.put(idx, maskIdx);
        filterExtended.put(idx, ext);
        filtering = true;
    }

    /**
     * Turns receive timestamps on or off. Like a reset of the adapter, this also suspends the
     * masks and filters (every frame is kept) until refreshFilterMasks() is called.
     */
    public void setTimestamp(boolean timestamp) {
        this.timestamp = timestamp;
        filtering = false;
    }

    /**
     * Applies the stored masks and filters again.
     */
    public synchronized void refreshFilterMasks() {
        filtering = !filterIds.isEmpty();
    }

    private synchronized boolean accept(CanbusMessage message) {
        if(!filtering) {
            return true;
        }

        Iterator<Integer> itr = filterIds.keySet().iterator();
        while(itr.hasNext()) {
            int idx = itr.next();
            if(filterExtended.get(idx) != message.isExtended()) {
                continue;
            }
            int maskIdx = filterMasks.get(idx);
            int mask = 0xFFFFFFFF;
            if(masks.containsKey(maskIdx) && maskExtended.get(maskIdx) == message.isExtended()) {
                mask = masks.get(maskIdx);
            }
            if((message.getId() & mask) == (filterIds.get(idx) & mask)) {
                return true;
            }
        }
        return false;
    }

    private void pollPort() {
        byte[] readBuffer = new byte[256];
        StringBuilder line = new StringBuilder();

        while(polling) {
            SerialPort port = serialPort;
            if(port == null) {
                break;
            }
            int count = port.readBytes(readBuffer, readBuffer.length);
            if(count < 0) {
                // The port failed or went away; wait for closeCanbus.
                try {
                    Thread.sleep(100);
                } catch(InterruptedException e) {
                }
                continue;
            }
            for(int i = 0; i < count; i++) {
                char c = (char)(readBuffer[i] & 0xFF);
                if(c == '\r' || c == '\n') {
                    handleLine(line.toString());
                    line.setLength(0);
                } else {
                    line.append(c);
                }
            }
        }
    }

    private void handleLine(String line) {
        CanbusMessage message = null;

        try {
            if(line.startsWith("t")) {
                int len = Character.digit(line.charAt(4), 16);
                message = new CanbusMessage(Integer.parseInt(line.substring(1, 4), 16), len, line.substring(5), false);
            } else if(line.startsWith("T")) {
                int len = Character.digit(line.charAt(9), 16);
                message = new CanbusMessage(Integer.parseInt(line.substring(1, 9), 16), len, line.substring(10), true);
            }
        } catch(Exception e) {
            System.err.println("Bad CAN adapter line: " + line);
            return;
        }

        if(message != null && accept(message)) {
            if(timestamp) {
                message.setTimestamp((int)(System.currentTimeMillis() - openTime));
            }
            rxQueue.add(message);
        }
    }

    private synchronized void writeLine(String line) {
        SerialPort port = serialPort;
        if(port == null) {
            return;
        }
        byte[] bytes = (line + "\r").getBytes(StandardCharsets.US_ASCII);
        port.writeBytes(bytes, bytes.length);
    }
}
