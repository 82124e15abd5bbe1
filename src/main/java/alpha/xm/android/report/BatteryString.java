/*
 * Reads and writes up to four battery strings, named A to D, each holding up to four batteries
 * plus fused and separator flags, all kept as report answers whose keys embed the string name and
 * battery position. The constructor calls initializeBatteries, which scans slots 1 to 4, copies
 * the string flags into fields and creates a BatteryInfo for each slot until an empty one stops
 * it. save writes each battery and the flags back and notifies observers, while the two total
 * methods both compute and store the string voltage sums. isDeletable and isExtracted depend on
 * the first battery's no-load answer, which also decides how far the scan goes.
 */
package alpha.xm.android.report;

import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.common.ProfileManager_;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/*
 Provide a way to access the information for Battery Strings that may be stored within the report.
 */
public class BatteryString extends Observable {
    /**
     * Scanned in this order by getReportBatteryStrings; getStringIndex maps the same letters to 0
     * through 3.
     */
    private static final String[] batteryStringPrefixes = {"A", "B", "C", "D"};
    ArrayList<BatteryInfo> batteries = new ArrayList<BatteryInfo>();
    /**
     * Stays null until a stored answer or a setter supplies a value; save writes each flag only
     * when it is non-null.
     */
    Boolean stringFused;
    Boolean separatorPresent;
    String stringName;
    Report report;

    public BatteryString(String stringName, Report report) {
        this.stringName = stringName;
        this.report = report;

        this.initializeBatteries();
    }

    /**
     * Returns null when the scan produced no batteries, so getReportBatteryStrings leaves that
     * string out.
     */
    static BatteryString createBatteryString(String stringName, Report report) {
        BatteryString string = new BatteryString(stringName, report);

        if (string == null || string.getBatteries().size() <= 0)
            string = null;

        return string;
    }

    /**
     * True when the profile marks any one of the eight summary fields as required; these field
     * names carry no string letter or battery number, unlike the report keys.
     */
    public static boolean isRequired() {
        ProfileManager profile = ProfileManager_.getInstance_(AlphaApplication_.getInstance());

        boolean isRequired = false;

        // Is any field in the battery summaries are required?
        if (profile.isFieldRequired("BattType"))
            isRequired = true;

        if (profile.isFieldRequired("BattDate"))
            isRequired = true;

        if (profile.isFieldRequired("BattID"))
            isRequired = true;

        if (profile.isFieldRequired("BattMhos"))
            isRequired = true;

        if (profile.isFieldRequired("BattVLoad"))
            isRequired = true;

        if (profile.isFieldRequired("BattVNoLoad"))
            isRequired = true;

        if (profile.isFieldRequired("StringBattSeparator"))
            isRequired = true;

        if (profile.isFieldRequired("StringFused"))
            isRequired = true;

        return isRequired;
    }

    /*
    Sequentially goes through the list of possible battery string identifiers and
    creates the appropriate battery string object for the current string name.
    Note that at least battery string A is present on all reports.
     */
    public static List<BatteryString> getReportBatteryStrings(Report report) {
        List<BatteryString> strings;

        // A null report yields a null list rather than an empty one, so callers must handle both.
        if (report == null)
            strings = null;
        else {
            strings = new ArrayList<BatteryString>();

            for (String identifier : batteryStringPrefixes) {
                BatteryString string = createBatteryString(identifier, report);
                if (string != null)
                    strings.add(string);
            }
        }

        return strings;
    }

    public String getStringName() {
        return this.stringName;
    }

    /**
     * The match ignores case, so "b" and "B" both give 1; any name outside A to D throws.
     */
    public int getStringIndex() {
        int index;
        if (stringName.equalsIgnoreCase("a"))
            index = 0;
        else if (stringName.equalsIgnoreCase("b"))
            index = 1;
        else if (stringName.equalsIgnoreCase("c"))
            index = 2;
        else if (stringName.equalsIgnoreCase("d"))
            index = 3;
        else
            throw new IllegalArgumentException("Invalid battery string name " + stringName);

        return index;
    }

    public List<BatteryInfo> getBatteries() {
        return this.batteries;
    }

    public void addBattery(BatteryInfo batteryInfo) {
        this.batteries.add(batteryInfo);
    }

    public void removeBattery(int index) {
        // An index at or past the end is ignored; a negative one reaches remove, which throws.
        if (index < this.batteries.size())
            this.batteries.remove(index);
    }

    public void save() {
        // Save batteries
        for (BatteryInfo info : batteries) {
            info.save();
        }

        // Save appropriate answers
        if (stringFused != null) {
            String key = String.format("String%sFused", this.stringName);
            Answer answer = report.getAnswer(key);
            if (answer == null)
                answer = new Answer(key, stringFused ? "YES" : "NO", false);
            else
                answer.setValue(stringFused ? "YES" : "NO");

            report.setAnswer(key, answer);
        }

        if (separatorPresent != null) {
            String key = String.format("String%sBattSeparator", this.stringName);
            Answer answer = report.getAnswer(key);
            if (answer == null)
                answer = new Answer(key, separatorPresent ? "YES" : "NO", false);
            else
                answer.setValue(separatorPresent ? "YES" : "NO");

            report.setAnswer(key, answer);
        }

        this.setChanged();
        this.notifyObservers();
    }

    /**
     * Only the first battery's no-load voltage answer is consulted, so a string with no batteries
     * never counts as extracted.
     */
    public boolean isExtracted() {
        boolean wasExtracted = false;

        if (batteries != null && batteries.size() > 0) {
            Answer answer = report.getAnswer(batteries.get(0).getBattVNoLoadKey());

            wasExtracted = answer != null && answer.getIsExtracted();
        }

        return wasExtracted;
    }

    /**
     * Rebuilds the list from the report, discarding any batteries that were added only in memory.
     */
    void initializeBatteries() {
        if (batteries == null)
            batteries = new ArrayList<BatteryInfo>();

        batteries.clear();

        String batName, battKey, batTypeKey, batDateKey, batIDKey, battVNoLoadKey,
                battVLoadKey, battMhosKey, battMhosCorrectKey, fusedKey, seperatorKey;
        for (int index = 1; index <= 4; index++) {
            batName = String.format("%s%d", this.stringName, index);
            battKey = String.format("Batt%s", batName);
            batTypeKey = String.format("%sType", battKey);
            batDateKey = String.format("%sDate", battKey);
            batIDKey = String.format("%sID", battKey);
            battVNoLoadKey = String.format("%sVNoLoad", battKey);
            battVLoadKey = String.format("%sVLoad", battKey);
            battMhosKey = String.format("%sMhos", battKey);
            battMhosCorrectKey = String.format("%sMhosCorrect", battKey);
            // These two keys do not depend on the slot index, so the flags are re-read on every
            // pass with the same result.
            fusedKey = String.format("String%sFused", this.stringName);
            seperatorKey = String.format("String%sBattSeparator", this.stringName);

            boolean extracted = false;

            if (report.getAnswer(fusedKey) != null && report.getAnswer(fusedKey).getValue() != null) {
                Answer fusedAnswer = report.getAnswer(fusedKey);
                try {
                    // Any value other than "yes", such as "no", sets the flag false.
                    this.setStringFused(fusedAnswer.getValue().toString().equalsIgnoreCase("yes"));
                } catch (Exception e) {

                }
            }

            if (report.getAnswer(seperatorKey) != null && report.getAnswer(seperatorKey).getValue() != null) {
                Answer seperatorAnswer = report.getAnswer(seperatorKey);
                try {
                    this.setSeparatorPresent(seperatorAnswer.getValue().toString().equalsIgnoreCase("yes"));
                } catch (Exception e) {

                }
            }

            // Unlike the other fields, the type is taken from the Answer's own toString, and only
            // a missing answer, not a null value, leaves it null.
            String batType = report.getAnswer(batTypeKey) != null ? report.getAnswer(batTypeKey).toString() : null;

            Integer batDate = null;
            if (report.getAnswer(batDateKey) != null && report.getAnswer(batDateKey).getValue() != null) {
                try {
                    // Parses the Answer's string form; text that is not an integer leaves the date
                    // null instead of failing the scan.
                    batDate = Integer.parseInt(report.getAnswer(batDateKey).toString());
                } catch (Exception ex) {
                }
            }

            String batID = report.getAnswer(batIDKey) != null && report.getAnswer(batIDKey).getValue() != null ? report.getAnswer(batIDKey).toString() : null;

            Integer battMhos = null;
            if (report.getAnswer(battMhosKey) != null && report.getAnswer(battMhosKey).getValue() != null) {
                try {
                    battMhos = Integer.parseInt(report.getAnswer(battMhosKey).toString());
                } catch (Exception ex) {
                }
            }

            Integer battMhosCorrect = null;
            if (report.getAnswer(battMhosCorrectKey) != null && report.getAnswer(battMhosCorrectKey).getValue() != null) {
                try {
                    battMhosCorrect = Integer.parseInt(report.getAnswer(battMhosCorrectKey).toString());
                } catch (Exception ex) {
                }
            }

            Float battVNoLoad = null;
            if (report.getAnswer(battVNoLoadKey) != null && report.getAnswer(battVNoLoadKey).getValue() != null) {
                try {
                    battVNoLoad = Float.parseFloat(report.getAnswer(battVNoLoadKey).toString());
                    // The slot's extracted flag comes only from its no-load answer, and only when
                    // that value parses as a float.
                    extracted = report.getAnswer(battVNoLoadKey).getIsExtracted();
                } catch (Exception ex) {
                }
            }

            Float battVLoad = null;
            if (report.getAnswer(battVLoadKey) != null && report.getAnswer(battVLoadKey).getValue() != null) {
                try {
                    battVLoad = Float.parseFloat(report.getAnswer(battVLoadKey).toString());
                } catch (Exception ex) {
                }
            }

            // Stop at the first empty battery of a deletable string, or at an empty last slot
            if (this.isDeletable() && batType == null && batDate == null && batID == null
                    && battMhos == null && battMhosCorrect == null && battVNoLoad == null && battVLoad == null
                    || (index == 4 && batType == null && batDate == null && batID == null
                    && battMhos == null && battMhosCorrect == null && battVNoLoad == null && battVLoad == null)) {
                // isDeletable checks the first battery already added, so at slot 1 of any string
                // but A the list is empty and an empty slot ends the scan. For A, or for an
                // extracted string, empty slots 1 to 3 still become batteries, e.g. A with only A1
                // filled yields A1, A2 and A3, then stops at the empty A4.
                break;
            }

            BatteryInfo batInfo = BatteryInfo.create(batName, report, extracted);

            batteries.add(batInfo);
        }
    }

    /**
     * Joins the non-null IDs with ", ", e.g. "7", null, "9" gives "7, 9"; with no IDs the result
     * is an empty string.
     */
    public String getBatteryIds() {
        StringBuilder sb = new StringBuilder();

        for (BatteryInfo info : this.batteries) {
            String id = info.getIdNumber();
            if (id != null) {
                if (sb.length() != 0)
                    sb.append(", ");

                sb.append(id);
            }
        }

        return sb.toString();
    }

    /**
     * Missing readings count as zero, e.g. 12.5, null and 12.0 sum to 24.5; each call also
     * overwrites the string's no-load answer and marks it as extracted.
     */
    public float getNoLoadTotal() {
        float vNoLoadTotal = 0f;

        for (BatteryInfo batteryInfo : batteries) {
            if (batteryInfo.getvNoLoad() != null) {
                vNoLoadTotal += batteryInfo.getvNoLoad();
            }
        }

        // Store the calculated value in the report
        String key = String.format("String%sVNoLoad", this.stringName);
        report.setAnswer(key, new Answer(key, vNoLoadTotal, true));

        return vNoLoadTotal;
    }

    /**
     * Works like getNoLoadTotal but sums the under-load readings and stores the result under the
     * String…VLoad key.
     */
    public float getUnderLoadTotal() {
        float vLoadTotal = 0f;

        for (BatteryInfo batteryInfo : batteries) {
            if (batteryInfo.getvUnderLoad() != null) {
                vLoadTotal += batteryInfo.getvUnderLoad();
            }
        }

        // Store the calculated value in the report
        String key = String.format("String%sVLoad", this.stringName);
        report.setAnswer(key, new Answer(key, vLoadTotal, true));

        return vLoadTotal;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to that list show up here.
     */
    public void setBatteries(ArrayList<BatteryInfo> batteryList) {
        this.batteries = batteryList;
    }

    public Boolean isSeparatorPresent() {
        return separatorPresent;
    }

    /**
     * The parameter is a primitive, so once a setter is called the flag can no longer go back to
     * null.
     */
    public void setSeparatorPresent(boolean separatorPresent) {
        this.separatorPresent = separatorPresent;
    }

    public Boolean isStringFused() {
        return stringFused;
    }

    public void setStringFused(boolean stringFused) {
        this.stringFused = stringFused;
    }

    /**
     * String A is never deletable, and neither is a string whose first battery's no-load voltage
     * was extracted.
     */
    public boolean isDeletable() {
        return !this.isExtracted() && !this.stringName.equalsIgnoreCase("a");
    }

    public ValidationInfo validate() {
        // This summary is just used to accumulate the summaries from each battery
        ValidationInfo summary = new ValidationInfo();

        // Batteries that return a null summary are skipped; the counts are plain sums across the
        // rest.
        for (BatteryInfo batteryInfo : batteries) {
            ValidationInfo batSummary = batteryInfo.validate();

            if (batSummary != null) {
                summary.validCount += batSummary.validCount;
                summary.invalidCount += batSummary.invalidCount;
                summary.total += batSummary.total;
            }
        }

        return summary;
    }

    /**
     * Unlike save, this sends no notification; it also removes the two totals that getNoLoadTotal
     * and getUnderLoadTotal store.
     */
    public void delete() {
        for (BatteryInfo bat : batteries) {
            bat.delete();
        }

        report.removeAnswer(getSeperatorPresentKey());
        report.removeAnswer(getFusedKey());
        report.removeAnswer(getBattUnderLoadTotalKey());
        report.removeAnswer(getBattVNoLoadTotalKey());
    }

    /**
     * These key formats match the ones built inline in save, initializeBatteries and the total
     * methods.
     */
    public String getSeperatorPresentKey() {
        return String.format("String%sBattSeparator", this.stringName);
    }

    public String getFusedKey() {
        return String.format("String%sFused", this.stringName);
    }

    public String getBattVNoLoadTotalKey() {
        return String.format("String%sVNoLoad", this.stringName);
    }

    public String getBattUnderLoadTotalKey() {
        return String.format("String%sVLoad", this.stringName);
    }
}
