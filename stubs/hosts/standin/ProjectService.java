// Stand-in for the XTractor project SOAP web service, on loopback (com.sun.net.httpserver).
// Its projects are data in stubs/data/projects/<product key>/: config/ (the files that
// GetProjectFile zips and answers as Base64 text) and assignments.txt (lines "SiteID--->days from
// today", empty for no date; GetSiteAssignments answers them as MM/dd/yyyy dates). An unknown key
// gets no result. UploadAndroid keeps the PDF and JSON under the key and numbers the records;
// getOrderOfUpload2 answers the field IDs of stubs/data/orderOfUpload.txt.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProjectService {
    public static final String PROJECT_KEY = "DEMO-PROJECT-KEY";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS = "http://tempuri.org/";

    /** One stored upload. */
    public static class Upload {
        public int recordId;
        public boolean isTestMode;
        public String fileName;
        public byte[] pdf;
        public String json;
    }

    private final File dataDir;
    private final Map<String, String> assignments = new ConcurrentHashMap<>();
    private final Map<String, List<Upload>> uploads = new ConcurrentHashMap<>();
    private int lastRecordId;
    private HttpServer server;

    public ProjectService(File dataDir) {
        this.dataDir = dataDir;
    }

    public ProjectService() {
        this(new File("stubs/data"));
    }

    /** Starts on a free loopback port and returns the service address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/XTractor.asmx", this::handle);
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/XTractor.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces a project's assignments, in the form of assignments.txt. */
    public void setAssignments(String pkey, String lines) {
        assignments.put(pkey, lines);
    }

    public List<Upload> getUploads(String pkey) {
        List<Upload> list = uploads.get(pkey);
        return list != null ? list : new ArrayList<Upload>();
    }

    private File project(String pkey) {
        File dir = new File(dataDir, "projects/" + pkey);
        return pkey != null && !pkey.contains("..") && !pkey.contains("/") && dir.isDirectory() ? dir : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element call = child(child(parse(exchange), "Body"), null);
            String method = call.getLocalName();
            if (method.equals("GetProjectFile")) {
                body = result(method, projectFile(text(call, "pkey")));
            } else if (method.equals("GetSiteAssignments")) {
                body = result(method, siteAssignments(text(call, "pkey")));
            } else if (method.equals("getOrderOfUpload2")) {
                StringBuilder sb = new StringBuilder();
                for (String field : Files.readAllLines(new File(dataDir, "orderOfUpload.txt").toPath())) {
                    sb.append("<string>").append(escape(field)).append("</string>");
                }
                body = result(method, sb.toString());
            } else if (method.equals("UploadAndroid")) {
                body = result(method, upload(call));
            } else {
                throw new IllegalArgumentException("Unknown method " + method);
            }
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Element parse(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
    }

    /** The method's response element; a null content leaves the result out. */
    private static String result(String method, String content) {
        return "<" + method + "Response xmlns=\"" + NS + "\">"
                + (content == null ? "" : "<" + method + "Result>" + content + "</" + method + "Result>")
                + "</" + method + "Response>";
    }

    private String projectFile(String pkey) throws IOException {
        File project = project(pkey);
        if (project == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : new File(project, "config").listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private String siteAssignments(String pkey) throws IOException {
        File project = project(pkey);
        if (project == null) {
            return null;
        }
        String lines = assignments.get(pkey);
        if (lines == null) {
            lines = new String(Files.readAllBytes(new File(project, "assignments.txt").toPath()), StandardCharsets.UTF_8);
        }
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        StringBuilder sb = new StringBuilder();
        for (String line : lines.split("\n")) {
            String[] parts = line.trim().split("--->");
            if (parts[0].isEmpty()) {
                continue;
            }
            sb.append("<SiteAssignment><SiteID>").append(escape(parts[0])).append("</SiteID>");
            if (parts.length > 1) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1].trim()));
                sb.append("<ScheduledVisitDate>").append(format.format(day.getTime())).append("</ScheduledVisitDate>");
            }
            sb.append("</SiteAssignment>");
        }
        return sb.toString();
    }

    private synchronized String upload(Element call) {
        String pkey = text(call, "pkey");
        if (project(pkey) == null) {
            return record(0, "Unknown product key: " + pkey, 1);
        }
        Upload upload = new Upload();
        upload.recordId = ++lastRecordId;
        upload.isTestMode = Boolean.parseBoolean(text(call, "isTestMode"));
        upload.fileName = text(call, "fileName");
        upload.pdf = Base64.getMimeDecoder().decode(text(call, "file"));
        upload.json = text(call, "json");
        uploads.computeIfAbsent(pkey, k -> new ArrayList<Upload>()).add(upload);
        return record(upload.recordId, "Record saved", 0);
    }

    private static String record(int id, String message, int errorCode) {
        return "<XTractorRecordID>" + id + "</XTractorRecordID><XTractorStatusMessage>" + escape(message)
                + "</XTractorStatusMessage><XTractorErrorCode>" + errorCode + "</XTractorErrorCode>";
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String localName) {
        Element e = child(parent, localName);
        return e != null ? e.getTextContent() : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
