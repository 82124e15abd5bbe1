// Stand-in for the Parse REST service that ParseRestClient posts to, on loopback
// (com.sun.net.httpserver). POST /classes/<ClassName> with a JSON object stores the object under
// that class with a new objectId and createdAt, and answers 201 with both, as Parse does.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParseService {
    private final Map<String, List<JsonObject>> classes = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Starts on a free loopback port and returns the service's root address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/1/classes/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/1";
    }

    public void stop() {
        server.stop(0);
    }

    /** The objects stored under a class, in the order they came. */
    public List<JsonObject> getObjects(String className) {
        List<JsonObject> objects = classes.get(className);
        return objects != null ? objects : new ArrayList<JsonObject>();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String className = exchange.getRequestURI().getPath().substring("/1/classes/".length());
        if (!"POST".equals(exchange.getRequestMethod()) || className.isEmpty() || className.contains("/")) {
            send(exchange, 404, "{\"code\":101,\"error\":\"object not found\"}");
            return;
        }
        JsonObject object;
        try {
            object = JsonParser.parseString(LicenceServer.read(exchange.getRequestBody())).getAsJsonObject();
        } catch (RuntimeException ex) {
            send(exchange, 400, "{\"code\":107,\"error\":\"invalid JSON\"}");
            return;
        }
        String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        String createdAt = Instant.now().toString();
        object.addProperty("objectId", objectId);
        object.addProperty("createdAt", createdAt);
        classes.computeIfAbsent(className, name -> new CopyOnWriteArrayList<>()).add(object);

        JsonObject answer = new JsonObject();
        answer.addProperty("createdAt", createdAt);
        answer.addProperty("objectId", objectId);
        send(exchange, 201, answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
