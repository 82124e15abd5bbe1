// Stand-in for the form posts a DSM3 device takes, added to the device stand-in: the self test
// (/goform/PSSelfTest) and the provisioning forms (/goform/DSM3General, /goform/AppsOverview,
// /goform/AdvPS, /goform/BatteryManagement). Each post must log in with basic auth as one of the
// device's accounts, else it gets 401 with a Basic challenge. The fields of an accepted post
// (url-encoded or multipart) are kept in order, and the device answers 200 with a short page.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceForms {
    public static final String SELF_TEST = "/goform/PSSelfTest";
    public static final String GENERAL = "/goform/DSM3General";
    public static final String APPS_OVERVIEW = "/goform/AppsOverview";
    public static final String ADV_PS = "/goform/AdvPS";
    public static final String BATTERY_MANAGEMENT = "/goform/BatteryManagement";
    /** The device's accounts, as user:password. */
    static final List<String> ACCOUNTS = Arrays.asList("USERNAME_PLACEHOLDER:PASSWORD_PLACEHOLDER", "deviceuser:PASSWORD_PLACEHOLDER");

    /** One accepted post. */
    public static class Post {
        public final String path;
        public final Map<String, String> fields;

        Post(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private final List<Post> posts = new CopyOnWriteArrayList<>();

    /** Adds the form paths to the device and returns them. */
    public List<String> install(DeviceStandIn device) {
        List<String> paths = Arrays.asList(SELF_TEST, GENERAL, APPS_OVERVIEW, ADV_PS, BATTERY_MANAGEMENT);
        for (String path : paths) {
            device.on(path, this::handle);
        }
        return paths;
    }

    /** The accepted posts to a path, in order. */
    public List<Post> getPosts(String path) {
        List<Post> found = new ArrayList<>();
        for (Post post : posts) {
            if (post.path.equals(path)) {
                found.add(post);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            DeviceStandIn.send(exchange, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")
                || !ACCOUNTS.contains(new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"DSM3\"");
            DeviceStandIn.send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        posts.add(new Post(path, contentType.startsWith("multipart/form-data") ? multipart(body, contentType) : form(body)));
        DeviceStandIn.send(exchange, 200, "text/html; charset=utf-8",
                ("<html><body>" + path.substring("/goform/".length()) + " saved</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    static Map<String, String> multipart(String body, String contentType) {
        Map<String, String> fields = new LinkedHashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String value = part.substring(split + 4);
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }
}
