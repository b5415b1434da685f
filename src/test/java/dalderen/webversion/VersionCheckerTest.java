package dalderen.webversion;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

public class VersionCheckerTest {

    @Test
    public void readsServedListAndOffersOnlyNewerVersions() throws Exception {
        byte[] list = Files.readAllBytes(Paths.get("stubs/versions/versions.xml"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/versions.xml", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        try {
            VersionChecker checker = new VersionChecker(
                    new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/versions.xml"));
            boolean[] done = {false};
            checker.addVersionEventListener(e -> done[0] = true);
            checker.run();
            assertTrue(done[0]);

            VersionEntry utility = checker.getVersionFromName("DaldeRen");
            VersionEntry firmware = checker.getVersionFromName("Firmware");
            assertTrue(VersionChecker.compareVersion(utility.getNumber(), "1.0.9") > 0);
            assertTrue(VersionChecker.compareVersion(utility.getNumber(), "1.10.0") < 0);
            assertTrue(VersionChecker.compareVersion(firmware.getFullVersionNumber(), "3.5.9.0") > 0);
            // An up-to-date firmware is not offered (no dialog, nothing to ignore)
            assertNull(checker.notifyLatestFirmware("Firmware", firmware.getFullVersionNumber()));
        } finally {
            server.stop(0);
        }
    }
}
