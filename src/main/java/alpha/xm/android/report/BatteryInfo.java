/*
 * Edits the readings of one battery inside a Report's answers; the battery is named by a string
 * letter and a position, such as "A1". create loads each answer into a field through initValues.
 * The setters then change only those fields, except setBattType, which also writes through to the
 * report. save writes every field back and removes the keys of null fields. Keys are built by
 * inserting the name into patterns, so "A1" reads "BattA1VNoLoad". validate checks the fields
 * against the profile's required list, and parseBatteryInfos finds which batteries exist in a set
 * of answers.
 */
package alpha.xm.android.report;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.validators.DateCodeValidator;
import alpha.xm.android.validators.RangeValidator;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class BatteryInfo {
    /**
     * String letters tried by parseBatteryInfos; combined with positions 1 to 4 they give sixteen
     * candidate names.
     */
    static Character[] battStringPrefixes = {'A', 'B', 'C', 'D'};

    String battType;
    String dateCode;

    //name of battery string and are unique within the report.  IE "A1", "B2"
    String name;

    Context context;
    Report report;

    String idNumber;
    Integer meterReading;
    Integer correctedMeterReading;
    Float vNoLoad;
    Float vUnderLoad;

    /**
     * Extracted flag given to the voltage answers written through the two-argument setReportValue;
     * the other readings are written with fixed flags.
     */
    boolean extracted = false;

    AlphaApplication application;
    ProfileManager profileManager;

    /**
     * The name and report must be set before initValues runs, because the key getters use the name
     * and the reads use the report.
     */
    public static BatteryInfo create(String name, Report report, boolean isExtracted) {
        BatteryInfo batt = new BatteryInfo();
        batt.extracted = isExtracted;
        batt.name = name;
        batt.report = report;
        batt.initValues();
        return batt;
    }

    public static BatteryInfo create(String name, Report report) {
        return BatteryInfo.create(name, report, false);
    }

    /**
     * Requires the application instance to exist already, because the profile manager used by
     * validate is fetched here.
     */
    public BatteryInfo() {
        application = AlphaApplication_.getInstance();
        profileManager = application.getProfileManager();

    }

    /**
     * Reads every field from its report answer. A missing or unparsable numeric answer leaves that
     * field null.
     */
    private void initValues() {
        correctedMeterReading = this.getReportCorrectedReading();
        battType = this.getReportBattType();
        dateCode = this.getReportDateCode();
        idNumber = this.getReportIdNumber();
        meterReading = this.getReportMeterReading();
        vNoLoad = this.getReportNoLoadVoltage();
        vUnderLoad = this.getReportUnderLoadVoltage();
    }

    /**
     * Returns 0.0 when the "BatteryTemp" answer is missing, has no value or does not parse as a
     * number; for example "n/a" gives 0.0. The same key is read for every battery of the report.
     */
    public double getTemperature() {
        //Try to get the Battery temperature from the overall report
        //if it doesn't exist, return zero

        Answer temperatureAnswer = report.getAnswer("BatteryTemp");

        double temperature = 0.0;
        if (temperatureAnswer != null && temperatureAnswer.getValue() != null) {
            try {
                temperature = Double.parseDouble(temperatureAnswer.getValue().toString());
            }
            catch (Exception ex) {

            }
        }

        return temperature;
    }

    /**
     * The flag is set first so that the voltage answers written below pick up the new value. Null
     * fields remove their keys.
     */
    public void save(boolean isExtracted) {
        this.extracted = isExtracted;

        //Add Answers to report answer collection
        this.setReportBattType(battType);
        this.setReportDateCode(this.dateCode);
        this.setReportIdNumber(this.idNumber);
        this.setReportMeterReading(this.meterReading);
        this.setReportCorrectedReading(this.correctedMeterReading);
        this.setReportNoLoadVoltage(this.vNoLoad);
        this.setReportUnderLoadVoltage(this.vUnderLoad);
    }

    /**
     * Saves using the flag set at creation or by the last save.
     */
    public void save() {
        this.save(this.extracted);
    }

    public String getName() {
        return name;
    }

    public String getBattType() {
        return battType;
    }

    /**
     * Unlike the other setters, this one writes to the report at once, with the extracted flag
     * false.
     */
    public void setBattType(String battType) {
        this.battType = battType;
        setReportValue(getBattTypeKey(), battType, false);
    }

    public String getDateCode() {
        return dateCode;
    }

    /**
     * A null or empty sequence clears the field to null; any other text is stored as it is.
     */
    public void setDateCode(CharSequence dateCode) {
        try {
            if (dateCode == null || dateCode.length() == 0) {
                setDateCode((String) null);
            } else {
                setDateCode(dateCode.toString());
            }
        } catch (Exception ex) {

        }
    }

    public void setDateCode(String dateCode) {
        // Stores the text unchecked; validate applies the date-code check later.
        this.dateCode = dateCode;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(CharSequence idNumber) {
        try {
            if (idNumber == null || idNumber.toString().equals("")) {
                setIdNumber((String) null);
            } else {
                setIdNumber(idNumber.toString());
            }
        } catch (Exception ex) {

        }

    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public Integer getMeterReading() {
        return meterReading;
    }

    /**
     * Empty text clears the reading. Text that is not an integer, such as "12.5", throws inside
     * the try, and the previous value is kept.
     */
    public void setMeterReading(CharSequence meterReading) {
        try {
            if (meterReading == null || meterReading.toString().equals("")) {
                setMeterReading((Integer) null);
            } else {
                setMeterReading(Integer.parseInt(meterReading.toString()));
            }
        } catch (Exception ex) {

        }

    }

    public void setMeterReading(Integer meterReading) {
        this.meterReading = meterReading;
    }

    public Integer getCorrectedMeterReading() {
        return correctedMeterReading;
    }

    /**
     * Follows the same parsing rule as the meter reading; save later writes the corrected reading
     * with the extracted flag set.
     */
    public void setCorrectedMeterReading(CharSequence meterReading) {
        try {
            if (meterReading == null || meterReading.toString().equals("")) {
                setCorrectedMeterReading((Integer) null);
            } else {
                setCorrectedMeterReading(Integer.parseInt(meterReading.toString()));
            }
        } catch (Exception ex) {

        }

    }

    public void setCorrectedMeterReading(Integer correctedMeterReading) {
        this.correctedMeterReading = correctedMeterReading;
    }


    public Float getvNoLoad() {
        return vNoLoad;
    }

    /**
     * Follows the same rule for floats: "13.2" is stored as 13.2f, while "abc" is ignored and the
     * old value kept.
     */
    public void setvNoLoad(CharSequence vNoLoad) {
        try {
            if (vNoLoad == null || vNoLoad.toString().equals("")) {
                this.setvNoLoad((Float) null);
            } else {
                this.setvNoLoad(Float.parseFloat(vNoLoad.toString()));
            }
        } catch (Exception ex) {

        }

    }

    public void setvNoLoad(Float vNoLoad) {
        this.vNoLoad = vNoLoad;
    }

    public Float getvUnderLoad() {
        return vUnderLoad;
    }

    /**
     * True only when the report has an under-load voltage answer flagged as extracted; a missing
     * answer gives false.
     */
    public boolean isUnderLoadExtracted() {
        return report.getAnswer(getBattUnderLoadKey()) != null && report.getAnswer(getBattUnderLoadKey()).getIsExtracted();
    }

    public void setvUnderLoad(CharSequence vUnderLoad) {
        try {
            if (vUnderLoad == null || vUnderLoad.toString().equals("")) {
                this.setvUnderLoad((Float) null);
            } else {
                this.setvUnderLoad(Float.parseFloat(vUnderLoad.toString()));
            }
        } catch (Exception ex) {

        }

    }

    public void setvUnderLoad(Float vUnderLoad) {
        this.vUnderLoad = vUnderLoad;
    }

    /**
     * Parses the answer's string form. A missing report or answer, or text that fails to parse,
     * yields null instead of throwing.
     */
    private Float getReportFloatValue(String key) {
        try {
            if (report != null && report.getAnswer(key) != null && report.getAnswer(key).getValue() != "") {
                return Float.parseFloat(report.getAnswer(key).toString());
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Integer counterpart of the float reader: "250" gives 250, while "250.5" fails to parse and
     * returns null.
     */
    private Integer getReportIntValue(String key) {
        try {
            if (report != null && report.getAnswer(key) != null && report.getAnswer(key).getValue() != "") {
                return Integer.parseInt(report.getAnswer(key).toString());
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Returns the answer's string form, which is null when the answer holds a null value.
     */
    private String getReportStringValue(String key) {
        return report != null && report.getAnswer(key) != null ? report.getAnswer(key).toString() : null;
    }

    private void setReportValue(String key, Object value) {
        setReportValue(key, value, this.extracted);
    }

    /**
     * A null value removes the key, so clearing a field and saving deletes the answer rather than
     * storing an empty one.
     */
    private void setReportValue(String key, Object value, boolean isExtracted) {
        if (value != null) {
            report.setAnswer(key, new Answer(key, value, isExtracted));
        } else {
            report.removeAnswer(key);
        }

    }

    public String getReportBattType() {
        return this.getReportStringValue(getBattTypeKey());
    }

    public void setReportBattType(String battType) {
        setReportValue(this.getBattTypeKey(), battType, false);
    }

    public String getReportDateCode() {
        return this.getReportStringValue(getBattDateKey());
    }

    public void setReportDateCode(String dateCode) {
        setReportValue(this.getBattDateKey(), dateCode, false);
    }

    public String getReportIdNumber() {
        return this.getReportStringValue(getBattIdKey());
    }

    public void setReportIdNumber(String idNumber) {
        setReportValue(this.getBattIdKey(), idNumber, false);
    }

    public Integer getReportMeterReading() {
        return this.getReportIntValue(getBattMeterReadKey());
    }

    public void setReportMeterReading(Integer meterReading) {
        setReportValue(this.getBattMeterReadKey(), meterReading, false);
    }

    public Integer getReportCorrectedReading() {
        return this.getReportIntValue(getBattCorrectedReadKey());
    }

    /**
     * Corrected readings are always written as extracted, unlike the other readings.
     */
    public void setReportCorrectedReading(Integer correctedReading) {
        setReportValue(this.getBattCorrectedReadKey(), correctedReading, true);
    }

    public Float getReportNoLoadVoltage() {
        return this.getReportFloatValue(getBattVNoLoadKey());
    }

    /**
     * Uses the battery's own extracted flag; the under-load setter does the same.
     */
    public void setReportNoLoadVoltage(Float vNoLoad) {
        setReportValue(this.getBattVNoLoadKey(), vNoLoad);
    }

    public Float getReportUnderLoadVoltage() {
        return this.getReportFloatValue(getBattUnderLoadKey());
    }

    public void setReportUnderLoadVoltage(Float vUnderLoad) {
        setReportValue(this.getBattUnderLoadKey(), vUnderLoad);
    }

    /**
     * With name "B2" this gives "BattB2Type"; the other key getters follow the same pattern with
     * their own suffix.
     */
    public String getBattTypeKey() {
        return String.format("Batt%sType", this.name);
    }

    public String getBattDateKey() {
        return String.format("Batt%sDate", this.name);
    }

    public String getBattIdKey() {
        return String.format("Batt%sID", this.name);
    }

    public String getBattVNoLoadKey() {
        return String.format("Batt%sVNoLoad", this.name);
    }

    public String getBattUnderLoadKey() {
        return String.format("Batt%sVLoad", this.name);
    }

    public String getBattMeterReadKey() {
        return String.format("Batt%sMhos", this.name);
    }

    public String getBattCorrectedReadKey() {
        return String.format("Batt%sMhosCorrect", this.name);
    }


    /**
     * Returns the first character of the name, for example 'B' for "B2", or null when no name is
     * set.
     */
    public Character getBattStringCharacter() {
        return name != null ? name.toCharArray()[0] : null;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Multiplies the number after the letter by 12, so "A3" gives 36.0. With no name the result is
     * 0.
     */
    public Float getPredefinedVoltage() {
        Float predefinedVoltage = 0f;
        if (name != null) {
            String position = this.name.substring(1);
            predefinedVoltage = Float.parseFloat(position) * 12;
        }

        return predefinedVoltage;
    }

    public boolean isExtracted() {
        return this.extracted;
    }

    /**
     * Each field the profile requires adds one to total and one to either validCount or
     * invalidCount. A value that is present but fails its form or range check also adds to
     * invalidFormatCount. Fields that are not required are skipped entirely.
     */
    public ValidationInfo validate() {
        ValidationInfo summary = new ValidationInfo();

        if (profileManager.isFieldRequired("BattType")) {
            if (this.getBattType() != null && !this.getBattType().isEmpty()) {
                summary.validCount++;
            } else {
                summary.invalidCount++;
            }
            summary.total++;

        }

        if (profileManager.isFieldRequired("BattDate")) {
            if (this.getDateCode() != null && !this.getDateCode().isEmpty()) {
                // A date code that is present but fails the date-code check counts as invalid and
                // as a format error. A missing one counts only as invalid.
                if (!DateCodeValidator.checkValid(this.getDateCode())) {
                    summary.invalidCount++;
                    summary.invalidFormatCount++;
                } else {
                    summary.validCount++;
                }
            } else {
                summary.invalidCount++;
            }
            summary.total++;

        }

        if (profileManager.isFieldRequired("BattID")) {
            if (this.getIdNumber() != null && !this.getIdNumber().isEmpty()) {
                summary.validCount++;
            } else {
                summary.invalidCount++;
            }
            summary.total++;

        }

        if (profileManager.isFieldRequired("BattMhos")) {
            if (this.getMeterReading() != null && !this.getMeterReading().equals("")) {
                // Readings must fall within 0 to 2550; for example 3000 counts as invalid and as a
                // format error.
                if (!RangeValidator.checkValid(this.getMeterReading(), 0.0, 2550.0)) {
                    summary.invalidCount++;
                    summary.invalidFormatCount++;
                } else {
                    summary.validCount++;
                }
            } else {
                summary.invalidCount++;

            }
            summary.total++;

        }

        if (profileManager.isFieldRequired("BattVNoLoad")) {
            if (this.getvNoLoad() != null && !this.getvNoLoad().equals("")) {
                // Both voltages must fall within 0 to 18, under load as well as with no load.
                if (!RangeValidator.checkValid(this.getvNoLoad(), 0.0, 18.0)) {
                    summary.invalidCount++;
                    summary.invalidFormatCount++;
                } else {
                    summary.validCount++;
                }
            } else {
                summary.invalidCount++;
            }
            summary.total++;

        }

        if (profileManager.isFieldRequired("BattVLoad")) {
            if (this.getvUnderLoad() != null && !this.getvUnderLoad().equals("")) {
                if (!RangeValidator.checkValid(this.getvUnderLoad(), 0.0, 18.0)) {
                    summary.invalidCount++;
                    summary.invalidFormatCount++;
                } else {
                    summary.validCount++;
                }
            } else {
                summary.invalidCount++;
            }
            summary.total++;

        }

        return summary;
    }

    /**
     * Removes all seven keys of this battery. The cached fields keep their values, so a later save
     * would write them back.
     */
    public void delete() {
        //Remove all the answers from the report
        report.removeAnswer(getBattTypeKey());
        report.removeAnswer(getBattDateKey());
        report.removeAnswer(getBattIdKey());
        report.removeAnswer(getBattMeterReadKey());
        report.removeAnswer(getBattCorrectedReadKey());
        report.removeAnswer(getBattVNoLoadKey());
        report.removeAnswer(getBattUnderLoadKey());
    }

    public void setReport(Report report) {
        this.report = report;
    }

    /**
     * Builds a temporary Report over the given answers and the current profile, then tries A1
     * through D4 in order. A battery is listed only when its no-load voltage answer has a value.
     * The returned objects are bound to that temporary Report.
     */
    public static List<BatteryInfo> parseBatteryInfos(SortedAnswersCollection answers) {
        List<BatteryInfo> batteryInfos = new ArrayList<>();

        Report tmpReport = new Report(answers, AlphaApplication_.getInstance().getProfileManager().getCurrentProfile());
        for (Character battStringLetter : battStringPrefixes) {
            for (int batteryNumber = 1; batteryNumber <= 4; batteryNumber++) {
                // "%c%d" with 'C' and 2 gives "C2".
                String battStringName = String.format("%c%d", battStringLetter, batteryNumber);
                String battVNoLoadKey = String.format("Batt%sVNoLoad", battStringName);
                Answer answer = answers.get(battVNoLoadKey);
                // check to see if data exists
                if (answer != null && answer.getValue() != null) {
                    BatteryInfo batteryInfo = BatteryInfo.create(battStringName, tmpReport);
                    batteryInfos.add(batteryInfo);
                }
            }
        }
        return batteryInfos;
    }
}
