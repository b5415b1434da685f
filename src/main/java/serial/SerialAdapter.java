package serial;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The serial link to the device, on a serial port (jSerialComm, 115200 8N1) or, for a port name
 * "TCP:host:port", on a TCP socket. Each message is one line of hex ended by CR LF in both
 * directions; received lines are queued as SerialMessages by the polling thread.
 */
public class SerialAdapter {
    /** Milliseconds a TCP connect may take before openSerial gives up. */
    private static final int CONNECT_TIMEOUT = 3000;

    private SerialPort serialPort = null;
    private Socket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private Thread pollingThread = null;
    private volatile boolean polling = false;
    private ConcurrentLinkedQueue<SerialMessage> rxQueue = new ConcurrentLinkedQueue<SerialMessage>();

    public SerialAdapter() {
    }

    /**
     * The USB serial ports jSerialComm finds.
     */
    public static Vector<String> getPorts() {
        Vector<String> ports = new Vector<String>();
        for(SerialPort port : SerialPort.getCommPorts()) {
            if(port.getVendorID() != -1) {
                ports.add(port.getSystemPortName());
            }
        }
        return ports;
    }

    /**
     * Every serial port jSerialComm finds.
     */
    public static Vector<String> getAllPorts() {
        Vector<String> ports = new Vector<String>();
        for(SerialPort port : SerialPort.getCommPorts()) {
            ports.add(port.getSystemPortName());
        }
        return ports;
    }

    /**
     * Opens the named serial port, or connects to host:port for a name "TCP:host:port".
     * 
     * @return false if the port cannot be opened or the connection fails
     */
    public boolean openSerial(String portName) {
        try {
            if(portName.startsWith("TCP:")) {
                String address = portName.substring(4);
                int colon = address.lastIndexOf(':');
                Socket newSocket = new Socket();
                try {
                    newSocket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT);
                } catch(IOException e) {
                    newSocket.close();
                    throw e;
                }
                socket = newSocket;
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            } else {
                SerialPort port = SerialPort.getCommPort(portName);
                port.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
                port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
                if(!port.openPort()) {
                    System.err.println("Cannot open serial port " + portName);
                    return false;
                }
                serialPort = port;
                inputStream = serialPort.getInputStream();
                outputStream = serialPort.getOutputStream();
            }
        } catch(Exception e) {
            System.err.println("Cannot open " + portName + ": " + e);
            return false;
        }
        return true;
    }

    /**
     * Starts the thread that reads the link's lines into the receive queue.
     */
    public void startPolling() {
        if(inputStream == null || pollingThread != null) {
            return;
        }
        polling = true;
        pollingThread = new Thread(new Runnable() {
            public void run() {
                pollLink();
            }
        }, "SerialAdapter");
        pollingThread.setDaemon(true);
        pollingThread.start();
    }

    /**
     * Stops polling and closes the port or socket. Does nothing if nothing is open.
     */
    public void closeSerial() {
        polling = false;
        try {
            if(socket != null) {
                socket.close();
            }
        } catch(IOException e) {
            System.err.println(e);
        }
        if(serialPort != null) {
            serialPort.closePort();
        }
        if(pollingThread != null) {
            try {
                pollingThread.join(500);
            } catch(InterruptedException e) {
            }
        }
        socket = null;
        serialPort = null;
        inputStream = null;
        outputStream = null;
        pollingThread = null;
        rxQueue.clear();
    }

    public int getRxSize() {
        return rxQueue.size();
    }

    /**
     * The oldest received message, or null if none is waiting.
     */
    public SerialMessage receiveMessage() {
        return rxQueue.poll();
    }

    /**
     * Sends a message as one line. Does nothing if nothing is open.
     */
    public synchronized void writeMessage(SerialMessage message) {
        OutputStream out = outputStream;
        if(out == null) {
            return;
        }
        try {
            out.write((message.getStrBuffer() + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch(IOException e) {
            System.err.println(e);
        }
    }

    private void pollLink() {
        InputStream in = inputStream;
        byte[] readBuffer = new byte[256];
        StringBuilder line = new StringBuilder();

        while(polling) {
            int count;
            try {
                count = in.read(readBuffer);
            } catch(SerialPortTimeoutException e) {
                continue;
            } catch(IOException e) {
                // closeSerial closed the stream, or the link broke.
                break;
            }
            if(count < 0) {
                break;
            }
            for(int i = 0; i < count; i++) {
                char c = (char)(readBuffer[i] & 0xFF);
                if(c == '\r' || c == '\n') {
                    if(line.length() > 0) {
                        rxQueue.add(new SerialMessage(line.toString()));
                    }
                    line.setLength(0);
                } else {
                    line.append(c);
                }
            }
        }
    }
}
