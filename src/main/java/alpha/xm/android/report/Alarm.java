/*
 * Holds one alarm entry as plain fields: a type string, a Major or Minor severity, technician
 * notes and a cleared-on-site flag. getAlarmType gives a cleaned display form of the type, which
 * toString reuses. equals and hashCode treat two alarms as the same when their raw types match
 * ignoring case and their severities are identical.
 */
package alpha.xm.android.report;

import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class Alarm {
    private String alarmType;
    private Severity severity;
    private String techNotesActionsTaken;
    private boolean clearedOnSite;

    public Alarm(String alarmType,
                 Severity severity,
                 String techNotesActionsTaken,
                 boolean clearedOnSite) {
        this.alarmType = alarmType;
        this.severity = severity;
        this.techNotesActionsTaken = techNotesActionsTaken;
        this.clearedOnSite = clearedOnSite;
    }

    public String getAlarmTypeRaw() {
        return this.alarmType;
    }
    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public Severity getSeverity() {
        return this.severity;
    }
    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public String getTechNotesActionsTaken() {
        return this.techNotesActionsTaken;
    }
    public void setTechNotesActionsTaken(String techNotesActionsTaken) {
        this.techNotesActionsTaken = techNotesActionsTaken;
    }

    public boolean isClearedOnSite() {
        return this.clearedOnSite;
    }
    public void setClearedOnSite(boolean clearedOnSite) {
        this.clearedOnSite = clearedOnSite;
    }

    /**
     * Removes every "<!" marker and then trims, so " <!Door open " becomes "Door open". A null
     * type yields an empty string rather than null, so toString never returns null.
     */
    public String getAlarmType(){
        if (alarmType != null)
        {
            return alarmType.replace("<!", "").trim();
        }
        return "";
    }

    @Override
    public String toString()
    {
        return getAlarmType();
    }

    @Override
    public boolean equals(Object otherObject)
    {
        boolean result;
        if (otherObject instanceof Alarm)
        {
            Alarm other = (Alarm) otherObject;
            // Compares the raw, uncleaned types, so "<!Door" and "Door" differ. Two null types
            // count as equal.
            result = ((StringUtils.equalsIgnoreCase(other.alarmType, this.alarmType)) && (other.severity == this.severity));
        }
        else
        {
            // A non-Alarm argument falls back to Object's identity check, which gives false here.
            result = super.equals(otherObject);
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Lowercases with Locale.ROOT so that types differing only in letter case, such as "DOOR"
        // and "door", hash alike whatever the device locale.
        return Objects.hash(alarmType != null ? alarmType.toLowerCase(Locale.ROOT) : null, severity);
    }

    public enum Severity {
        Major,
        Minor
    }
}
