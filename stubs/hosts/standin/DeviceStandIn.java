// Stand-in for a transponder device (DSM3, IDH3 or IDH4) on loopback (com.sun.net.httpserver).
// It serves one device type's pages from the data files in stubs/data/device/<type>/: index.html
// (the root page, whose title tells the type) at "/", and every other file at its path below that
// folder. The server is a plain path -> handler map: on(path, handler) adds or replaces a page.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class DeviceStandIn {
    public static final String DSM3 = "dsm3";
    public static final String IDH3 = "idh3";
    public static final String IDH4 = "idh4";

    /** Answers one request. */
    public interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** The DSM3's form posts (self test, provisioning). */
    public final DeviceForms forms = new DeviceForms();
    private final File dataDir;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Set<String> pagePaths = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public DeviceStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    public DeviceStandIn() {
        this(new File("stubs/data/device"));
    }

    /** Serves the given type's pages on a free loopback port and returns the device address. */
    public String start(String type) throws IOException {
        setType(type);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds or replaces the handler of a path. */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Serves the pages of another device type from now on (handlers added with on() stay). */
    public void setType(String type) throws IOException {
        Path root = new File(dataDir, type).toPath();
        handlers.keySet().removeAll(pagePaths);
        pagePaths.clear();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String path = "/" + root.relativize(file).toString().replace(File.separatorChar, '/');
                final byte[] body = Files.readAllBytes(file);
                final String contentType = contentType(path);
                String served = path.equals("/index.html") ? "/" : path;
                pagePaths.add(served);
                on(served, exchange -> send(exchange, 200, contentType, body));
            }
        }
        if (DSM3.equals(type)) {
            pagePaths.addAll(CibPages.install(this, new File(dataDir, "dsm3-cib")));
            pagePaths.addAll(forms.install(this));
        }
    }

    static String contentType(String path) {
        if (path.endsWith(".json")) {
            return "application/json";
        }
        if (path.endsWith(".csv")) {
            return "text/plain; charset=utf-8";
        }
        return "text/html; charset=utf-8";
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Handler handler = handlers.get(exchange.getRequestURI().getPath());
            if (handler != null) {
                handler.handle(exchange);
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }
}
