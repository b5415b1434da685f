package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import scanner.ScannerHandler;
import serial.SerialAdapter;

/**
 * Test fixture: runs the device stand-in stubs/bms_standin.py on two free ports of 127.0.0.1
 * (serial/TCP link and CAN adapter line format). The working directory must be the project
 * folder, as it is under Maven.
 */
public class StandIn {
    private final Process process;
    private final int tcpPort;
    private final int canPort;

    private StandIn(Process process, int tcpPort, int canPort) {
        this.process = process;
        this.tcpPort = tcpPort;
        this.canPort = canPort;
    }

    /**
     * Starts the stand-in and waits until its TCP port accepts.
     *
     * @param jr true for a product id the JR utility accepts
     */
    public static StandIn start(boolean jr) {
        try {
            return launch(jr);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("device stand-in did not start", e);
        }
    }

    private static StandIn launch(boolean jr) throws IOException, InterruptedException {
        int tcpPort = freePort();
        int canPort = freePort();
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/bms_standin.py",
                "--tcp-port", String.valueOf(tcpPort), "--can-port", String.valueOf(canPort));
        if (jr) {
            builder.command().add("--jr");
        }
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        StandIn standIn = new StandIn(builder.start(), tcpPort, canPort);

        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", tcpPort)) {
                return standIn;
            } catch (IOException e) {
                if (!standIn.process.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
        }
        standIn.close();
        throw new IOException("no answer on port " + tcpPort);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Opens a ScannerHandler on the stand-in's TCP link and starts its thread. */
    public ScannerHandler openHandler() {
        SerialAdapter adapter = new SerialAdapter();
        if (!adapter.openSerial("TCP:127.0.0.1:" + tcpPort)) {
            throw new IllegalStateException("no TCP link to the device stand-in");
        }
        ScannerHandler handler = new ScannerHandler();
        handler.openSerial(adapter);
        new Thread(handler).start();
        return handler;
    }

    /** Sends a test hook line ("!NACK n", "!FAIL n", "!EVENTS n") to the stand-in and returns its answer. */
    public String hook(String line) throws IOException {
        try (Socket link = new Socket("127.0.0.1", tcpPort)) {
            link.getOutputStream().write((line + "\r\n").getBytes("US-ASCII"));
            return new BufferedReader(new InputStreamReader(link.getInputStream(), "US-ASCII")).readLine();
        }
    }

    public int tcpPort() {
        return tcpPort;
    }

    public int canPort() {
        return canPort;
    }

    public void close() {
        process.destroy();
    }
}
