// Stand-in for the licence server that ActivationManager asks, on loopback (com.sun.net.httpserver).
// It refuses every profile and every key: POST /check and POST /activate (form fields key and
// deviceId) both answer "NotActivated". It keeps the keys it was sent, in order.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenceServer {
    private final List<String> keysSent = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts on a free loopback port and returns the server's address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/license/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/license";
    }

    public void stop() {
        server.stop(0);
    }

    /** The keys sent to /activate, in order. */
    public List<String> getKeysSent() {
        return keysSent;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = read(exchange.getRequestBody());
        if (path.endsWith("/activate")) {
            keysSent.add(field(form, "key"));
        }
        byte[] body = "NotActivated".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String field(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
