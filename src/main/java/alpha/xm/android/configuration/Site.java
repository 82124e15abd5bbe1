/*
 * Reads a site assignment file into a case-insensitive map of Site objects keyed by site id. It
 * also fills the caller's UserProfile with the project id, MSO name, region, country and
 * undefined-site flag found in the same file. Each line has the form label--->value, but values
 * are taken by position, so the file must keep its fixed line order. Each Site also maps to a row
 * of the Sites table through ActiveAndroid. It carries in-memory fields for validation and for a
 * street and notes override, which its getters prefer once set.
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

import org.apache.commons.collections4.map.CaseInsensitiveMap;

@Table(name = "Sites")
public class Site implements Serializable, Cloneable {
    /**
     * Separates a label from its value on every line of the site file; Field's config lines use
     * the same marker.
     */
    public static final String DELIMITER = "--->";

    @Column(name = "ProjectId", nocase = true)
    public String projectId;
    @Column(name = "UserProfile")
    public UserProfile userProfile;
    /**
     * Unique and case-insensitive, matching the case-insensitive map key that importConfig uses.
     */
    @Column(name = "SiteID", index = true, unique = true, nocase = true)
    public String siteId;
    @Column(name = "GPSLat")
    public Float gpsLat;
    @Column(name = "GPSLong")
    public Float gpsLong;
    @Column(name = "Street")
    public String street;
    @Column(name = "AddressNotes")
    public String addressNotes;
    @Column(name = "City")
    public String city;
    @Column(name = "StateOrProvince")
    public String stateOrProvince;
    @Column(name = "Zip")
    public Integer zip;
    @Column(name = "System")
    public String system;
    @Column(name = "Hub")
    public String hub;
    @Column(name = "Node")
    public String node;
    @Column(name = "PWRMeter")
    public String pwrMeter;
    @Column(name = "UtilityAccountNumber")
    public String utilityAccountNumber;
    @Column(name = "UtilityMeterNumber")
    public String utilityMeterNumber;
    @Column(name = "PoleNum")
    public String poleNum;
    @Column(name = "TransformerNumber")
    public String transformerNumber;
    @Column(name = "TicketNum")
    public Integer ticketNum;
    @Column(name = "PSMapNum")
    public Integer psMapNum;

    /**
     * This has no column, so it is not stored with the row; it is kept only through serialization
     * and clone.
     */
    public boolean isValidated;

    /**
     * The override fields are not columns either. They shadow street and address notes in the
     * getters without changing the imported values.
     */
    public boolean isOverridden;
    public String overriddenStreet;
    public String overriddenAddressNotes;

    /**
     * Expects four header lines whose second parts give the project id, MSO name, region and
     * country. These are written into the caller's profile before any site is read, and a file
     * with fewer header lines, or a header line without a value, throws. After that, each loop
     * pass reads one record. First comes a leading line that is either passed over or, when it
     * reads DisallowUndefinedSites--->value, sets that flag and also consumes the line after it;
     * then come 18 field lines in a fixed order. The profile is changed in place, and the reader
     * is left open for the caller.
     */
    public static CaseInsensitiveMap<String, Site> importConfig(InputStreamReader stream, UserProfile profile) throws Exception {
        BufferedReader buffreader = new BufferedReader(stream);
        CaseInsensitiveMap<String, Site> sitesMap = new CaseInsensitiveMap<>();
        String line = null;

        // Counts records from 1, so error messages point to the record that failed.
        int siteCount = 0;
        // Only the part after the delimiter is kept, whatever the label says; for example,
        // 'ProjectId--->P-17' sets project id 'P-17'.
        String[] parts = buffreader.readLine().split(DELIMITER);
        profile.setProjectId(parts[1]);
        profile.setMsoName(buffreader.readLine().split(DELIMITER)[1]);
        profile.setRegion(buffreader.readLine().split(DELIMITER)[1]);
        profile.setCountry(buffreader.readLine().split(DELIMITER)[1]);

        while ((line = buffreader.readLine()) != null) {
            Site config = new Site();

            siteCount++;
            try {
                // DisallowSites
                parts = line.split(DELIMITER);
                // Only a line of exactly two parts with this label is treated as the flag; any
                // other leading line is passed over unread.
                if (parts != null && parts.length == 2) {
                    if (parts[0].equalsIgnoreCase("DisallowUndefinedSites")) {
                        try {
                            // Boolean.valueOf yields true only for 'true' in any case, so 'yes' or
                            // '1' set the flag to false rather than failing.
                            profile.setDisallowUndefinedSites(Boolean.valueOf(parts[1].toLowerCase()));
                        } catch (Exception e) {
                            throw new IllegalArgumentException(String.format("Site import(%d) - disallowsites: %s", siteCount, line), e);
                        } finally {
                            // skip the following line
                            line = buffreader.readLine();
                        }
                    }
                }

                //SiteID
                line = buffreader.readLine();
                // Field lines are taken by position, not by label: each readLine here is the next
                // field whatever its name, so a dropped or extra line shifts every later value. A
                // line with no value after the delimiter, such as 'Street--->', splits into one
                // part and leaves that field null.
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.siteId = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - site: %s", siteCount, line), e);
                    }
                }

                //GPSLat
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        // A non-number is wrapped in an IllegalArgumentException that names the
                        // record and line. For example, 'GPSLat--->n/a' in the third record gives
                        // 'Site import(3) - gpsLat: GPSLat--->n/a'.
                        config.gpsLat = Float.parseFloat(parts[1]);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - gpsLat: %s", siteCount, line), e);
                    }
                }

                //GPSLong
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.gpsLong = Float.parseFloat(parts[1]);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - gpsLong: %s", siteCount, line), e);
                    }
                }

                // street
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.street = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - street: %s", siteCount, line), e);
                    }
                }

                // address notes
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.addressNotes = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - addressNotes: %s", siteCount, line), e);
                    }
                }

                //City
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.city = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - city: %s", siteCount, line), e);
                    }
                }

                //State
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.stateOrProvince = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - stateOrProvince: %s", siteCount, line), e);
                    }
                }

                //Zip
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        // Parsed with Integer.parseInt, so leading zeros are dropped ('02134'
                        // becomes 2134), and a value with a dash such as '02134-1234' fails the
                        // import.
                        config.zip = Integer.parseInt(parts[1]);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - zip: %s", siteCount, line), e);
                    }
                }

                //System
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.system = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - system: %s", siteCount, line), e);
                    }
                }

                //Hub
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.hub = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - hub: %s", siteCount, line), e);
                    }
                }

                //Node
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.node = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - node: %s", siteCount, line), e);
                    }
                }

                //Power Meter
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.pwrMeter = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - pwrMeter: %s", siteCount, line), e);
                    }
                }

                //Utility Account Number
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.utilityAccountNumber = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - utiltyAccountNumber: %s", siteCount, line), e);
                    }
                }

                //Utility Meter Number
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.utilityMeterNumber = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - utilityMeterNumber: %s", siteCount, line), e);
                    }
                }

                //PoleNum
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.poleNum = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - poleNum: %s", siteCount, line), e);
                    }
                }

                //Transformer Number
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.transformerNumber = parts[1];
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - transformerNumber: %s", siteCount, line), e);
                    }
                }

                //Ticket Number
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        // Ticket and map numbers must fit in an int; a value above 2147483647
                        // fails parsing and aborts the import.
                        config.ticketNum = Integer.parseInt(parts[1]);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - ticketNum: %s", siteCount, line), e);
                    }
                }

                //PS Map Number
                line = buffreader.readLine();
                parts = line.split(DELIMITER);
                if (parts.length > 1) {
                    try {
                        config.psMapNum = Integer.parseInt(parts[1]);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("Site import(%d) - psMapNum: %s", siteCount, line), e);
                    }
                }
            } catch (Exception e) {
                // A malformed field fails the whole import, since the lines after it would be
                // read out of place.
                if (line != null) {
                    // When line is null, the exception came from reading past the end of the
                    // input. It is swallowed, and the loop stops on its next readLine, which also
                    // returns null.
                    throw e;
                }
            }

            // Set after parsing, so even a partial site gets the header's profile and project id.
            // Running out of lines leaves the fields read so far and skips the rest of the record.
            // A later record with the same site id replaces the earlier one.
            config.userProfile = profile;
            config.projectId = profile.getProjectId();
            sitesMap.put(config.siteId, config);
        }
        return sitesMap;
    }

    /**
     * A missing file throws from the FileInputStream constructor. The stream is closed even when
     * parsing fails, and after a failed read the profile may already hold header values.
     */
    public static CaseInsensitiveMap<String, Site> importConfig(String filePath, UserProfile profile) throws Exception {
        CaseInsensitiveMap<String, Site> map = null;
        InputStream instream = new FileInputStream(filePath);
        if (instream != null) {
            //prepare the file for access
            InputStreamReader inputreader = new InputStreamReader(instream);
            try {
                map = importConfig(inputreader, profile);
            } finally {
                instream.close();
            }
        }
        return map;
    }

    /**
     * Marks the site as overridden, so the getters below return these values, even null ones,
     * instead of the imported street and notes; the imported fields stay as they were.
     */
    public void setAddressInfo(String street, String addressNotes) {
        isOverridden = true;
        overriddenStreet = street;
        overriddenAddressNotes = addressNotes;
    }

    /**
     * Callers that want the address as shown should use these getters, since the public street and
     * addressNotes fields ignore any override.
     */
    public String getStreet() {
        return isOverridden ? overriddenStreet : this.street;
    }
    public String getAddressNotes() {
        return isOverridden ? overriddenAddressNotes : this.addressNotes;
    }

    /**
     * Object.clone copies field by field, so the clone and the original hold the same UserProfile
     * object, and a change made to the profile through either one shows in both.
     */
    @Override
    public Site clone() throws CloneNotSupportedException {
        return (Site) super.clone();
    }
}
