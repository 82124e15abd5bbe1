// Stand-in for the battery monitor (CIB) of the DSM3 device stand-in: its discharge log
// (/CIB_DISCHARGE-1.xml) and string readings (/CIB_SAG-1.xml), built from the data files in
// stubs/data/device/dsm3-cib/ on each request, as XML XXTEA-encrypted with the key XtractCIB
// decrypts with (all zero) and wrapped, in Base64, in <CipherValue>.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.xxtea.XXTEA;

public class CibPages {
    public static final String DISCHARGE = "/CIB_DISCHARGE-1.xml";
    public static final String SAG = "/CIB_SAG-1.xml";
    static final byte[] KEY = new byte[16];

    /** Adds the CIB pages to the device and returns their paths. */
    public static List<String> install(DeviceStandIn device, File dataDir) {
        device.on(DISCHARGE, exchange -> send(exchange, dischargeXml(new File(dataDir, "discharge_logs.csv"))));
        device.on(SAG, exchange -> send(exchange, sagXml(new File(dataDir, "sag.csv"))));
        return Arrays.asList(DISCHARGE, SAG);
    }

    /** Each line: index,command,days ago,time,payload; the date is taken back from today. */
    static String dischargeXml(File file) throws IOException {
        StringBuilder xml = new StringBuilder("<advancedBatteryInfo><discharge_logs>");
        for (String[] row : rows(file, 5)) {
            String dateTime = LocalDate.now().minusDays(Long.parseLong(row[2])) + "|" + row[3];
            xml.append("<discharge_log><index>").append(row[0]).append("</index><command>").append(row[1])
                    .append("</command><dateTime>").append(dateTime).append("</dateTime><payload>").append(row[4])
                    .append("</payload></discharge_log>");
        }
        return xml.append("</discharge_logs></advancedBatteryInfo>").toString();
    }

    /** Each line: label,value. */
    static String sagXml(File file) throws IOException {
        StringBuilder xml = new StringBuilder("<sag>");
        for (String[] row : rows(file, 2)) {
            xml.append("<analog><label>").append(row[0]).append("</label><value>").append(row[1]).append("</value></analog>");
        }
        return xml.append("</sag>").toString();
    }

    static List<String[]> rows(File file, int columns) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                .map(line -> line.split(",", columns)).toList();
    }

    public static String encrypt(String xml) {
        String cipher = Base64.getEncoder().encodeToString(XXTEA.encrypt(xml.getBytes(StandardCharsets.UTF_8), KEY));
        return "<EncryptedData><CipherData><CipherValue>" + cipher + "</CipherValue></CipherData></EncryptedData>";
    }

    static void send(com.sun.net.httpserver.HttpExchange exchange, String xml) throws IOException {
        DeviceStandIn.send(exchange, 200, "text/xml; charset=utf-8", encrypt(xml).getBytes(StandardCharsets.UTF_8));
    }
}
