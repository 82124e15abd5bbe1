/*
 * Presents one numbered alarm of a Report as typed properties without storing any values itself.
 * Every getter and setter reads or writes the Report answer under a key built from a prefix and
 * alarmIndex, such as "Alarm3" or "MajorMinor3". Each write goes through setReportValue, which
 * then notifies Observable listeners. getReportAlarms scans indexes 1 to MAX_ALARMS and keeps an
 * alarm only when its type answer has a value. validate reports completeness against the current
 * profile.
 */
package alpha.xm.android.report;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.common.ProfileManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.androidannotations.annotations.EBean;

@EBean
public class AlarmDetails extends Observable implements Serializable {
    /**
     * Inclusive upper bound of the scanned indexes; an alarm stored under a higher index is never
     * listed by getReportAlarms.
     */
    static int MAX_ALARMS = 15;

    public int alarmIndex;

    Report report;

    public static AlarmDetails create(int alarmIndex, Report report) {
        AlarmDetails alarmDetails = new AlarmDetails();
        alarmDetails.report = report;
        alarmDetails.alarmIndex = alarmIndex;
        return alarmDetails;
    }

    /**
     * Setting the type to an empty string makes isSet true, so the slot counts as present before
     * any type is chosen. The other three fields are stored as answers with null values rather
     * than removed.
     */
    public void createNew() {
        setAlarmType("");
        setClearedOnSite(null);
        setSeverity(null);
        setTechNotesActionsTaken(null);
    }

    public boolean isSet() {
       return getAlarmType() != null;
    }

    /**
     * An alarm can be deleted when it has no type answer, or when that answer was not marked as
     * extracted.
     */
    public boolean isDeletable() {
      String key = "Alarm" + alarmIndex;
      return (report.getAnswer(key) == null || !report.getAnswer(key).getIsExtracted());
    }

    public String getAlarmType() {
        String key = "Alarm" + alarmIndex;
        if (report.getAnswer(key) != null &&
            report.getAnswer(key).getValue() != null &&
            report.getAnswer(key).getValue().toString() != null) {
            return report.getAnswer(key).getValue().toString().replace("<!", "").trim();
        }
        else {
            return null;
        }
    }

    /**
     * A null value with removeIfNull removes the key; otherwise an answer is written. A
     * "MajorMinor" key that already had an answer is rewritten as extracted. Other keys keep the
     * previous answer's extracted flag, or false for a new key. Both branches notify observers.
     */
    public void setReportValue(String key, String value, boolean removeIfNull) {
        Answer answer = report.getAnswer(key);
        if (value == null && removeIfNull) {
            report.removeAnswer(key);
            raiseChanged();
        }
        else {
            if (key.contains("MajorMinor") && answer != null) {
                report.setAnswer(key, new Answer(key, value, true));
            }
            else {
                report.setAnswer(key, new Answer(key, value, answer != null ? answer.getIsExtracted() : false));
            }
            raiseChanged();
        }
    }

    /**
     * setChanged must come first, because Observable.notifyObservers does nothing unless the
     * object is marked changed.
     */
    private void raiseChanged() {
        setChanged();
        notifyObservers();
    }

    public void setAlarmType(String alarmType, boolean removeIfNull) {
        setReportValue("Alarm" + alarmIndex, alarmType, removeIfNull);
    }

    public void setAlarmType(String alarmType) {
        setAlarmType(alarmType, false);
    }

    public String getSeverity() {
        String key = "MajorMinor" + alarmIndex;
        if (report.getAnswer(key) != null && report.getAnswer(key).getValue() != null) {
            return report.getAnswer(key).getValue().toString();
        }
        else
            return null;
    }

    public void setSeverity(String severity, boolean removeIfNull) {
        setReportValue("MajorMinor" + alarmIndex, severity, removeIfNull);
    }

    public void setSeverity(String severity) {
        setSeverity(severity, false);
    }

    public String getTechNotesActionsTaken() {
        String key = "TechNotes" + alarmIndex;
        if (report.getAnswer(key) != null && report.getAnswer(key).getValue() != null) {
            return report.getAnswer(key).getValue().toString();
        }
        else
            return null;
    }

    public void setTechNotesActionsTaken(String techNotesActionsTaken, boolean removeIfNull) {
        setReportValue("TechNotes" + alarmIndex, techNotesActionsTaken, removeIfNull);
    }
    public void setTechNotesActionsTaken(String techNotesActionsTaken) {
        setTechNotesActionsTaken(techNotesActionsTaken, false);
    }

    /**
     * Returns null when nothing is recorded, true for "yes" in any letter case, and false for any
     * other stored text.
     */
    public Boolean isClearedOnSite() {
        String key = "AlarmCleared" + alarmIndex;
        if (report.getAnswer(key) != null && report.getAnswer(key).getValue() != null) {
            return report.getAnswer(key).getValue().toString().equalsIgnoreCase("yes");
        } else
            return null;
    }

    public void setClearedOnSite(Boolean clearedOnSite, boolean removeIfNull) {
        String key = "AlarmCleared" + alarmIndex;

        // true maps to "YES" and false to "NO"; a null flag is passed on as null, so it can remove
        // or blank the answer.
        String clearedOnString = clearedOnSite != null && clearedOnSite ? "YES" : "NO";
        setReportValue(key, clearedOnSite == null ? null : clearedOnString, removeIfNull);
    }

    public void setClearedOnSite(Boolean clearedOnSite) {
        setClearedOnSite(clearedOnSite, false);
    }


    @Override
    public String toString()
    {
        return getAlarmType();
    }

    /**
     * Returns null instead of an instance when the slot has no type value, so callers test
     * presence with a null check.
     */
    public static AlarmDetails get(int alarmIndex, Report report)
    {
        AlarmDetails alarm = AlarmDetails.create(alarmIndex, report);
        if (!alarm.isSet())
        {
            alarm = null;
        }
        return alarm;
    }

    /**
     * Removes all four answers. Each removal notifies observers, so listeners see four change
     * events. The result is always true.
     */
    public boolean delete()
    {
        setAlarmType(null, true);
        setClearedOnSite(null, true);
        setSeverity(null, true);
        setTechNotesActionsTaken(null, true);
        return true;
    }

    public static List<AlarmDetails> getReportAlarms(Report report) {
        List<AlarmDetails> alarms = new ArrayList<>();

        // Indexes start at 1, so with the default bound the keys run from "Alarm1" to "Alarm15".
        for (int idx = 1; idx <= MAX_ALARMS; idx++){
            AlarmDetails alarm = AlarmDetails.get(idx, report);
            if (alarm != null) {
                alarms.add(alarm);
            }
        }

        return alarms;
    }

    /**
     * Only the cleared-on-site field is checked, and only when the current profile marks it
     * required. The summary then has a total of one, otherwise zero, and a stored "NO" still
     * counts as valid.
     */
    public ValidationInfo validate() {
        AlphaApplication application = AlphaApplication_.getInstance();
        ProfileManager profileManager = application.getProfileManager();

        ValidationInfo summary = new ValidationInfo();

        if (profileManager.isFieldRequired("AlarmCleared")) {
            if (this.isClearedOnSite() != null) {
                summary.validCount++;
            }
            else {
                summary.invalidCount++;
            }
            summary.total++;
        }

        return summary;
    }
}
