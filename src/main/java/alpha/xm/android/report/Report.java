/*
 * Keeps one filled-in report as a row of the Reports table: answers live in memory in a
 * SortedAnswersCollection and are stored as JSON in the AnswersJson column. Before each save,
 * onBeforeSave serializes the answers, stamps DateUpdated, copies the SiteID answer into the
 * SiteId column and revalidates if any answer changed. getAnswer reads only the in-memory map,
 * which loadAnswers fills from AnswersJson, so a report read from the database needs loadAnswers
 * before its answers can be read or safely saved. validate walks sections, pages, question groups
 * and required questions, summing per-question counts into percentComplete, InvalidFields and
 * IsValid.
 */
package alpha.xm.android.report;

import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.XTBaseDataModel;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.UserProfile;

import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@Table(name = "Reports")
public class Report extends XTBaseDataModel {

    @Column(name = "PercentComplete")
    double percentComplete;

    /**
     * Not a column, so upload progress is not persisted and starts at 0 for every loaded report.
     */
    int uploadProgress;

    @Column(name = "DateUpdated")
    Date dateUpdated;

    @Column(name = "IsArchived")
    boolean isArchived = false;

    /**
     * Null means the report has not been validated since its last change, because setDirty(true)
     * resets it. isValid() gives false until validate() has run.
     */
    @Column(name = "IsValid")
    Boolean isValid = null;

    @Column(name="SiteId")
    String siteId=null;

    JSONObject answerJObject;

    @Column(name ="AnswersJson")
    String answersJson;

    @Column(name = "InvalidFields")
    String invalidFields;

    @Column(name="UserProfile")
    UserProfile userProfile;

    /**
     * Not a column, so a report read back from the database starts clean and onBeforeSave will not
     * revalidate it until an answer changes.
     */
    boolean isDirty = false;

    /**
     * Not a column; only kept while this object lives.
     */
    boolean isNewReport = false;

    /**
     * Answers keyed by question id; persisted only through answersJson, so edits here reach the
     * database on the next save.
     */
    private SortedAnswersCollection answerHash = new SortedAnswersCollection();

    /**
     * Not a column; the form structure must be set again (constructor or setSections) after
     * loading before validate can walk it.
     */
    List<Section> sections = new ArrayList<Section>();

    /**
     * Cleared and refilled by each validate call; the same list object is returned to callers.
     */
    ArrayList<ValidationInfo> invalidAnswers = new ArrayList<ValidationInfo>();

    public Report() {
        super();
    }

    public Report(UserProfile up) {
        this();

        dateUpdated = new Date();
        userProfile = up;
    }

    public Report(SortedAnswersCollection answerHashIn, UserProfile up) {
        this();

        dateUpdated = new Date();
        answerHash = answerHashIn;
        userProfile = up;
    }

    /**
     * Leaves dateUpdated unset; onBeforeSave stamps it on the first save.
     */
    public Report(List<Section> sectionsIn, UserProfile up) {
        this();
        sections = sectionsIn;
        userProfile = up;
    }

    /**
     * The new report gets the source's section list object, not a copy, and starts with no
     * answers.
     */
    public static Report create(Report srcReport, UserProfile up) {
        return new Report(srcReport.getSections(), up);
    }

    @Override
    protected boolean onBeforeSave() {

        // Serializing first makes AnswersJson, IsValid and PercentComplete match the current
        // answers before the row is written.
        serializeAnswers();

        dateUpdated = new Date();

        // update siteId if available
        Answer siteIdAnswer = getAnswer("SiteID");

        // Mirrors the SiteID answer into the SiteId column so getLatestSites can group on it; a
        // missing answer or null value stores null.
        siteId = siteIdAnswer == null || siteIdAnswer.getValue() == null ? null : siteIdAnswer.getValue().toString();

        return super.onBeforeSave();
    }

    public ImageList getImageList(){

        ImageList imageList = null;
        Answer imageAnswer = getAnswer("Images");

        if (imageAnswer != null && imageAnswer.getValue() !=null){

            // A value that is already a List was set in memory (for example by loadAnswers or
            // serializeAnswers) and is cast directly.
            if (imageAnswer.getValue() instanceof List) {
                return (ImageList) imageAnswer.getValue();
            }
            else if (imageAnswer.getValue() instanceof String || imageAnswer.getValue() instanceof JSONArray) {
                try {

                    // Same Gson settings as serializeAnswers, so image lists written there parse
                    // back here; only @Expose fields are read.
                    Gson gson = new GsonBuilder().serializeNulls()
                            .excludeFieldsWithoutExposeAnnotation()
                            .setLongSerializationPolicy(LongSerializationPolicy.STRING).create();

                    // Any parse failure is swallowed and the method returns null, as it does when
                    // there is no Images answer.
                    imageList = gson.fromJson(imageAnswer.getValue().toString(), ImageList.class);

                }
                catch (Exception ex){

                }
            }
        }

        return imageList;
    }

    /**
     * Returns the JSON from the last save, not the current in-memory answers; null until the
     * report has been saved or loaded with AnswersJson.
     */
    public String getUploadJson(){

        String outputReportJson = null;

        if (answerHash != null && answersJson != null) {
            outputReportJson = answersJson;
        }

        return outputReportJson;
    }

    private void serializeAnswers(){
        // update images
        ImageList imageList = getImageList();

        // Replaces the Images answer with the parsed list so Gson writes it as structured JSON.
        if (imageList != null) {

            Answer imageAnswer = new Answer("Images", imageList, false);

            setAnswer(imageAnswer);
        }

        if (answerHash != null) {

            Gson gson = new GsonBuilder().serializeNulls()
                    .excludeFieldsWithoutExposeAnnotation()
                    .setLongSerializationPolicy(LongSerializationPolicy.STRING).create();
            // Overwrites AnswersJson with whatever the map holds, so saving before loadAnswers on
            // a loaded report writes an empty map over the stored answers.
            answersJson = gson.toJson(answerHash);
        }

        // Only reports changed since their last validation are revalidated, keeping save cheap for
        // untouched reports.
        if (isDirty) {
            validate();
        }
    }

    public String getAnswersJson(){
        return answersJson;
    }

    public void loadAnswers(){

        // Runs only when the map is empty, so a second call, or a call after answers were edited,
        // never overwrites in-memory answers.
        if (answerHash.size() == 0){

            if (answersJson != null) {
                try {

                    // A top-level value that is not a JSON object fails the cast and is caught
                    // below, leaving the map empty.
                    JSONObject answerObject = (JSONObject) new JSONTokener(answersJson).nextValue();
                    answerHash = new SortedAnswersCollection(answerObject);

                    // do image answers
                    ImageList imageList = getImageList();

                    // Turns the stored image string or array back into an ImageList so
                    // getImageList can return it directly.
                    if (imageList != null) {

                        Answer imageAnswer = new Answer("Images", imageList, false);

                        setAnswer(imageAnswer);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    public boolean isValid(){
        // An unvalidated report (null) reads as invalid.
        return isValid != null && isValid;
    }

    String getReportValue(String key){
        String value=null;

        if (answerHash != null) {

            Answer answer = answerHash.getAnswer(key);
            // Returns the value's text, or null when the key is missing or its value is null.
            value = answer == null || answer.getValue() == null ? null : answer.getValue().toString();
        }
        return value;
    }

    public String getSiteId(){
        return getReportValue("SiteID");
    }
    public String getCity(){
        return getReportValue("City");
    }
    public String getAddress(){
        return getReportValue("Street");
    }

    public double getPercentComplete(){
        return percentComplete;
    }

    public void setPercentComplete(double val){
        percentComplete = val;
    }

    public int getUploadProgress(){
        return uploadProgress;
    }

    public void setUploadProgress(int val){
        uploadProgress = val;
    }

    public String getDateCreated(){
        return getReportValue("ReportDate");
    }

    public Date getDateUpdated(){
        return dateUpdated;
    }

    public void setDateUpdated(Date val){
        dateUpdated = val;
    }

    public boolean getIsArchived(){
        return isArchived;
    }

    public void setIsArchived(boolean val){
        isArchived = val;
    }

    public boolean getIsNewReport(){
        return isNewReport;
    }

    public void setIsNewReport(boolean val) { isNewReport = val; }

    public String getMsoName(){
        return getReportValue("MSOName");
    }

    public List<Section> getSections(){
        return  sections;
    }

    public void setSections(List<Section> val){
        sections = val;
    }

    public Answer getAnswer(String key){

        return answerHash == null ? null : answerHash.getAnswer(key);
    }

    public void removeAnswer(String key){
        answerHash.remove(key);
    }

    public boolean setAnswer(Answer answerIn){

        if (answerIn != null) {
            setAnswer(answerIn.getValueKey(), answerIn);
        }
        return false;
    }

    /**
     * Returns true only when the answer was stored; an answer equal to the existing one leaves the
     * map and the dirty flag unchanged, and a null answer is stored as a null entry under the key.
     */
    public boolean setAnswer(String keyIn, Answer answerIn){
        boolean isUpdated = false;
        if (answerHash != null) {

            Answer ansObjExisting = answerHash.getAnswer(keyIn);

            if (answerIn == null || !answerIn.equals(ansObjExisting)) {

                if (answerIn != null && !(answerIn instanceof Answer)){
                    Answer answerNew = new Answer(keyIn, answerIn.getValue() != null && answerIn.getValue() instanceof String ? answerIn.toString().toUpperCase().trim() : answerIn.getValue(),answerIn.getIsExtracted());
                    answerHash.putAnswer(answerNew);
                }
                else {
                    answerHash.putAnswer(keyIn, answerIn);
                }

                // Any change clears isValid so the next save revalidates.
                setDirty(true);
                isUpdated = true;
            }
        }
        else{
            Log.d("XTractorAndroid", String.format("%s not found", keyIn));
        }

        return isUpdated;
    }

    public SortedAnswersCollection getAnswers(){
        return answerHash;
    }

    /**
     * Merges rather than replaces: incoming {City: A, Street: B} with existing {City: C} gives
     * {City: C, Street: B}. Always marks the report dirty, even when nothing changed.
     */
    public void setAnswers(SortedAnswersCollection answerHashIn){

        SortedAnswersCollection answerHashOut = new SortedAnswersCollection();

        // add incoming hash
        if (answerHashIn != null)
            answerHashOut.putAllAnswers(answerHashIn);

        // existing answers override incoming ones
        if (answerHash != null)
            answerHashOut.putAllAnswers(answerHash);

        setDirty(true);
        answerHash = answerHashOut;
    }


    public String getInvalidFields() { return invalidFields; }

    public void setInvalidFields(String invalidFields) { this.invalidFields = invalidFields; }

    public static List<Report> getAll(){
        return new Select().from(Report.class).execute();
    }

    /**
     * One row per SiteId for this profile, the one updated last, with all null SiteIds in one
     * group. The ORDER BY sorts the grouped rows.
     */
    public static List<Report> getLatestSites(UserProfile up){

        // up must be non-null. IS rather than = lets rows with a null SiteId match each other in
        // the subquery, so each row is compared with the latest date of its own profile and site.
        return new Select()
                .from(Report.class)
                .where("UserProfile = ?", up.getId())
                .where("DateUpdated = (SELECT MAX(r.DateUpdated) FROM Reports r WHERE r.UserProfile = Reports.UserProfile AND r.SiteId IS Reports.SiteId)")
                .orderBy("DateUpdated")
                .groupBy("SiteId")
                .execute();

    }

    /**
     * Returns every report not archived, newest first; returns null if the query throws, so
     * callers must handle null.
     */
    public static List<Report> getPending(){
        List<Report> reports = null;
        try{

            reports = new Select()
                .from(Report.class)
                .where("IsArchived <> 1")
                .orderBy("DateUpdated DESC")
                .execute();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return reports;
    }

    /**
     * Returns archived reports newest first, or null if the query throws.
     */
    public static List<Report> getArchived(){

        List<Report> reports = null;
        try{

            reports = new Select()
                .from(Report.class)
                .where("IsArchived = 1")
                .orderBy("DateUpdated DESC")
                .execute();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return reports;
    }


    /**
     * Checks the SelfTest answer only when the current profile marks it required; a missing
     * answer, null value or empty text counts as invalid. The message is set only when some check
     * failed.
     */
    public static ValidationInfo validateSelfTest(Report report){

        ProfileManager pm = ProfileManager_.getInstance_(AlphaApplication_.getInstance());

        Answer answer;

        ValidationInfo validationItem = new ValidationInfo();

        if (pm.isFieldRequired("SelfTest")) {

            validationItem.total++;

            answer = report.getAnswer("SelfTest");

            if (answer != null && answer.getValue() != null && !answer.getValue().toString().isEmpty())
            {
                validationItem.validCount++;
            }
            else {
                validationItem.invalidCount++;
            }
        }

        if (pm.isFieldRequired("SelfTest")) {

            validationItem.total++;

            answer = report.getAnswer("SelfTest");

            if (answer != null && answer.getValue() != null && !answer.getValue().toString().isEmpty())
            {
                validationItem.validCount++;
            }
            else {
                validationItem.invalidCount++;
            }
        }


        if (validationItem.invalidCount > 0) {
            validationItem.message = "Self-Test values are invalid";
        }

        return validationItem;
    }


    /**
     * Picks a validator by question id: composite questions (self-test, batteries, alarms, work
     * items, mats, images) validate each stored item, any other id checks answerCurrent alone.
     * total counts items such as alarms, work items or images, while totalRequired, totalValid and
     * totalInvalid count fields.
     */
    public static ValidationSummary validateQuestion(Question question, Answer answerCurrent, Report report, Section section) {

        ValidationSummary validationSummary = new ValidationSummary();
        validationSummary.total = 0;

        if (question.getQuestionId().equals("bat_selftest_group")){

            ValidationInfo validationItem = validateSelfTest(report);

            validationSummary.totalInvalid += validationItem.invalidCount;
            validationSummary.totalRequired += validationItem.total;
            validationSummary.totalValid += validationItem.validCount;

            if (validationItem.invalidCount > 0){
                validationSummary.validationInfos.add(validationItem);
            }
        }
        else if (question.getQuestionId().equals("batteries")){

            // Batteries are checked only when BatteryString.isRequired says so, even though the
            // question itself is required.
            if (BatteryString.isRequired()) {

                List<BatteryString> batteries = BatteryString.getReportBatteryStrings(report);

                for (BatteryString battery : batteries) {

                    ValidationInfo validateBattery = battery.validate();

                    validationSummary.totalInvalid += validateBattery.invalidCount;
                    validationSummary.totalRequired += validateBattery.total;
                    validationSummary.totalValid += validateBattery.validCount;

                    if (validateBattery.invalidCount > 0) {

                        validationSummary.validationInfos.add(validateBattery);
                    }
                }
            }
        }
        else if (question.getQuestionId().equals("alarms")){

            List<AlarmDetails> alarms = AlarmDetails.getReportAlarms(report);

            // A null alarm list leaves the summary at zero rather than failing.
            if (alarms != null){

                validationSummary.total = alarms.size();
                // check each alarm
                for (AlarmDetails alarm : alarms) {

                    ValidationInfo validateAlarm = alarm.validate();

                    validationSummary.totalInvalid += validateAlarm.invalidCount;
                    validationSummary.totalRequired += validateAlarm.total;
                    validationSummary.totalValid += validateAlarm.validCount;

                    if (validateAlarm.invalidCount > 0) {

                        validationSummary.validationInfos.add(validateAlarm);
                    }
                }
            }

        }
        else if (question.getQuestionId().equals("workitems")){

            List<WorkItemRow> workItemRows = WorkItemRow.getWorkItems(report);

            // Each stored work item adds 2 to totalRequired, since WorkItemRow.validate checks two
            // fields.
            for (WorkItemRow workItemRow : workItemRows) {

                ValidationInfo validateWorkItem = workItemRow.validate();

                validationSummary.totalInvalid += validateWorkItem.invalidCount;
                validationSummary.totalRequired += validateWorkItem.total;
                validationSummary.totalValid += validateWorkItem.validCount;

                validationSummary.total++;

                if (validateWorkItem.invalidCount > 0) {
                    validationSummary.validationInfos.add(validateWorkItem);
                }
            }
        }
        else if (question.getQuestionId().equals("batterymats")){

            List<BatteryMatt> mats = BatteryMatt.getBatteryMats(report);

            for (BatteryMatt matt : mats) {

                ValidationInfo validateMat = matt.validate();

                validationSummary.totalInvalid += validateMat.invalidCount;
                validationSummary.totalRequired += validateMat.total;
                validationSummary.totalValid += validateMat.validCount;

                if (validateMat.invalidCount > 0) {
                    validationSummary.validationInfos.add(validateMat);
                }
            }
        }

        else if (question.getQuestionId().equals("images")) {
            // images - specialty validation check for images
            ImageList images = report.getImageList();

            // Images are counted in their own info; they add nothing to the required counts.
            ValidationInfo iv = new ValidationInfo();

            // Three images give iv.total 3 and validCount 3; with no image list the info is still
            // added, holding zeros.
            if (images != null) {
                int imageCount = images.size();
                iv.validCount = imageCount;

                iv.total = imageCount;
                validationSummary.total = imageCount;
            }
            validationSummary.validationInfos.add(iv);
        }
        else {

            // handle base case
            validationSummary.totalRequired ++;

            // An answer whose text is empty counts as missing: a value of "" gives totalRequired 1
            // and totalInvalid 1.
            if (answerCurrent == null || answerCurrent.getValue() == null || answerCurrent.getValue().toString().isEmpty()){

                validationSummary.totalInvalid ++;

                // add to invalid lists
                ValidationInfo validationInfo = new ValidationInfo();

                // The info added carries no counts or message; it only marks that this question
                // failed.
                validationSummary.validationInfos.add(validationInfo);
            }
            else {

                validationSummary.totalValid ++;
            }
        }

        return validationSummary;
    }

    /**
     * Returns the infos collected for failed questions and updates isValid, percentComplete and
     * invalidFields as a side effect. getSections must not be null.
     */
    public ArrayList<ValidationInfo> validate() {

        int totalRequired = 0;
        int totalInvalid = 0;
        int totalValid = 0;

        // only questions marked as required are validated

        invalidAnswers.clear();

        for (Section section : getSections()){
            for (Page page : section.getPages()) {

                for (QuestionGroup questionGroup : page.getQuestionGroup()) {

                    for (Question question : questionGroup.getQuestions()) {

                        if (question.isRequired()) {

                            Answer currAnswer = getAnswer(question.getQuestionId());

                            ValidationSummary summarySection = validateQuestion(question, currAnswer, this, section);

                            totalRequired+= summarySection.totalRequired;
                            totalInvalid+= summarySection.totalInvalid;
                            totalValid+= summarySection.totalValid;

                            // totalInvalid is the running total, so once any earlier question had
                            // a failure, each later summary's infos are appended too.
                            if (totalInvalid > 0){
                                invalidAnswers.addAll(summarySection.validationInfos);
                            }
                        }
                    }
                }
            }
        }

        // Valid only when no info was collected.
        isValid = (invalidAnswers == null || invalidAnswers.size() == 0);

        // Clearing the dirty flag does not touch isValid, so the value just set is kept.
        setDirty(false);

        // set percentages
        double percentComplete = 100;
        if (totalRequired > 0 ) {
            // Example: 3 valid out of 4 required fields gives 75.0; with no required fields the
            // report counts as 100 percent complete.
            percentComplete = ((double) totalValid / totalRequired) * 100;
        }
        setPercentComplete(percentComplete);
        // Stored as the count's text, for example "2".
        setInvalidFields(String.valueOf(totalInvalid));

        return invalidAnswers;
    }

    /**
     * Setting dirty clears isValid; clearing the flag does not restore it, only validate does.
     */
    protected void setDirty(boolean flag){
        isDirty = flag;

        if (isDirty)
            isValid = null;
    }

}
