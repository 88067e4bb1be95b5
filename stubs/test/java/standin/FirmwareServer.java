/*
 * Stand-in for the firmware server (test scope): the JDK's HttpServer on 127.0.0.1 serving an
 * upgrade.json of the shape OadActivity1 reads and one firmware file.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FirmwareServer implements AutoCloseable {
    private final HttpServer server;

    /** Offers firmware version swVer for the named device types, with news lines and the file (none if null). */
    public FirmwareServer(String devTypes, int swVer, String news, byte[] firmware) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String json = "{\"updata\":[{\"dev_typr\":\"" + devTypes + "\",\"sw_ver\":" + swVer
                + ",\"ota_info\":[\"" + news + "\"],\"bin_scr\":\"" + url("/firmware.bin") + "\"}]}";
        serve("/upgrade.json", json.getBytes(StandardCharsets.UTF_8));
        if (firmware != null) serve("/firmware.bin", firmware);
        server.start();
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
