/*
 * Reads a plain-text list of work items into WorkItem objects, each holding its WorkItemPart list,
 * and both are mapped to database tables through ActiveAndroid annotations. The reader version
 * walks the stream record by record: one skipped line, then three value lines for the short
 * description, long description and per field, then part lines until a line of dashes or the end
 * of the stream. Each value is the text after the DELIMITER on its line. The file-path version
 * only opens the file and hands it to the reader version.
 */
package alpha.xm.android.configuration;

import alpha.xm.android.common.UserProfile;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name="WorkItems")
public class WorkItem implements Serializable {
    /**
     * Separates a line's label from its value, and the value is the second segment of the split:
     * "Short--->Brake check" gives "Brake check".
     */
    public static final String DELIMITER = "--->";

    @Column(name = "UserProfile")
    public UserProfile userProfile;

    @Column(name = "ShortDesc")
    public String shortDesc;

    @Column(name = "LongDesc")
    public String longDesc;

    @Column(name = "Per")
    public String per;

    /**
     * Has no Column annotation, so it is not stored as a column; parts point back here through
     * WorkItemPart.workItem.
     */
    public List<WorkItemPart> parts;


    public static List<WorkItem> importConfig(InputStreamReader stream, UserProfile profile) throws Exception {
        BufferedReader reader = new BufferedReader(stream);

        String line = "";
        String[] parts;
        // One-based record number, put in front of both descriptions and used in error messages.
        int workItemIndex = 1;
        int partNumberIndex = 1;
        List<WorkItem> workItems = new ArrayList<WorkItem>();

        // The first line of each record is skipped
        while ((line = reader.readLine()) != null) {

            WorkItem config = new WorkItem();

            // The three value lines must follow the skipped one, and a line with no DELIMITER
            // leaves its field null.
            line = reader.readLine();
            parts = line.split(DELIMITER);
            if(parts.length > 1) {
                try {
                    // For the second record, "Short--->Brake check" gives "2 - Brake check".
                    config.shortDesc = String.format("%d - %s", workItemIndex, parts[1]);
                }
                catch (Exception e) {
                    throw new IllegalArgumentException(String.format("WorkItem import(%d) - shortDes: %s", workItemIndex, line), e);
                }
            }

            line = reader.readLine();
            parts = line.split(DELIMITER);
            if(parts.length > 1) {
                try {
                    config.longDesc = String.format("%d - %s", workItemIndex, parts[1]);
                }
                catch (Exception e) {
                    throw new IllegalArgumentException(String.format("WorkItem import(%d) - longDes: %s", workItemIndex, line), e);
                }
            }

            line = reader.readLine();
            parts = line.split(DELIMITER);
            if(parts.length > 1) {
                try {
                    // Unlike the descriptions, per is stored without the record number.
                    config.per = parts[1];
                }
                catch (Exception e) {
                    throw new IllegalArgumentException(String.format("WorkItem import(%d) - per: %s", workItemIndex, line), e);
                }
            }

            config.userProfile = profile;

            config.parts = new ArrayList<WorkItemPart>();

            partNumberIndex = 1;

            // Part lines run until the separator line or the end of the stream
            while ((line = reader.readLine()) != null && !line.equalsIgnoreCase("-----------------")) {

                // A part line without DELIMITER still adds a part, with a null part number.
                WorkItemPart workItemPart = new WorkItemPart();

                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        workItemPart.partNumber = parts[1];
                    }
                    catch (Exception e) {
                        throw new IllegalArgumentException(String.format("WorkItem import(%d:%d) - partNumber: %s", workItemIndex, partNumberIndex, line), e);
                    }
                }

                workItemPart.workItem = config;
                config.parts.add(workItemPart);
            }

            workItems.add(config);
            workItemIndex++;
        }


        return workItems;
    }

    public static List<WorkItem> importConfig(String filePath, UserProfile profile) throws Exception {

        InputStream instream = new FileInputStream(filePath);
        List<WorkItem> list = null;

        if (instream != null) {

            InputStreamReader inputreader = new InputStreamReader(instream);
            try {
                list = importConfig(inputreader,profile);
            } finally {
                // The stream is closed even when parsing throws, and the exception still
                // propagates.
                instream.close();
            }
        }

        return list;
    }

    @Override
    public String toString() {
        // Returns an empty string rather than null when no short description was read.
        return shortDesc != null ? shortDesc : "";
    }
}
