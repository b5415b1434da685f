/*
 * Runs VersionChecker against a JDK HttpServer on loopback that serves a fixed versions list, so
 * no outside network is used. Each test starts a server, points the checker at its URL, calls
 * run() directly on the test thread and then inspects the parsed entries; the server is stopped in
 * finally even when an assertion fails.
 */
package dalderen.webversion;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

public class VersionCheckerTest {

    /** Serves list at /versions.xml on a free loopback port. */
    private static HttpServer serve(byte[] list) throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back from the bound
        // address; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/versions.xml", exchange -> {
            // The exact byte count is sent as the content length before the body is written and
            // the exchange closed.
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static URL url(HttpServer server) throws Exception {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/versions.xml");
    }

    @Test
    public void readsServedListAndOffersOnlyNewerVersions() throws Exception {
        HttpServer server = serve(Files.readAllBytes(Paths.get("stubs/versions/versions.xml")));
        try {
            VersionChecker checker = new VersionChecker(url(server));
            boolean[] done = {false};
            // A one-element array because the lambda cannot assign a local; the assertion below
            // requires the listener to have fired by the time run() returns.
            checker.addVersionEventListener(e -> done[0] = true);
            checker.run();
            assertTrue(done[0]);

            VersionEntry utility = checker.getVersionFromName("DaldeRen");
            VersionEntry firmware = checker.getVersionFromName("Firmware");
            // The two bounds place the served utility number strictly between 1.0.9 and 1.10.0.
            assertTrue(VersionChecker.compareVersion(utility.getNumber(), "1.0.9") > 0);
            assertTrue(VersionChecker.compareVersion(utility.getNumber(), "1.10.0") < 0);
            assertTrue(VersionChecker.compareVersion(firmware.getFullVersionNumber(), "3.5.9.0") > 0);
            // An up-to-date firmware is not offered (no dialog, nothing to ignore)
            assertNull(checker.notifyLatestFirmware("Firmware", firmware.getFullVersionNumber()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aTagWithoutReleaseOrAddressTakesNoneFromTheTagBefore() throws Exception {
        // The first tag sets a release and both addresses while the second sets neither, so any
        // such value on the second entry would have been carried over.
        HttpServer server = serve(("<VERSIONS><VERSION_TAG NAME=\"Firmware\" NUMBER=\"3.6.0\" RC=\"2\" URL=\"http://a/\" URL_OTHER=\"http://a/\"/>"
                + "<VERSION_TAG NAME=\"DaldeRen\" NUMBER=\"1.1.0\"/></VERSIONS>").getBytes());
        try {
            VersionChecker checker = new VersionChecker(url(server));
            checker.run();

            VersionEntry utility = checker.getVersionFromName("DaldeRen");
            // Release 0 and an empty download address are what a tag that gives none must yield.
            assertEquals(0, utility.getReleaseVersion());
            assertEquals("", utility.getDownloadUrl());
        } finally {
            server.stop(0);
        }
    }
}
