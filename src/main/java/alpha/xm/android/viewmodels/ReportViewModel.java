/*
 * Wraps a single Report model and serves the report screens and the upload service. A report
 * starts from the bundled JSON template, either fresh through createNew or filled with saved
 * answers through load, and loadFrom wraps an existing Report object. All reads and writes of
 * answers go through getAnswer and setAnswer, which also keep derived answers such as the date
 * code and the paired Celsius and Fahrenheit battery temperatures in step. Saving stores the
 * model, regenerates the PDF and broadcasts the change. Upload sends that PDF with the upload
 * JSON, moves the status field and the model's progress through ten steps, and always finishes by
 * sending a submission log.
 */
package alpha.xm.android.viewmodels;

import alpha.xm.Utilities;
import alpha.xm.android.AlphaApplication;
import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ExceptionManager;
import alpha.xm.android.common.ExceptionManager_;
import alpha.xm.android.common.XMReportFactory;
import alpha.xm.android.common.XMReportFactory_;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.configuration.Field;
import alpha.xm.android.configuration.WorkItem;
import alpha.xm.android.models.SubmissionLog;
import alpha.xm.android.report.AlarmDetails;
import alpha.xm.android.report.Answer;
import alpha.xm.android.report.BatteryInfo;
import alpha.xm.android.report.ImageList;
import alpha.xm.android.report.Report;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.services.XTractor;
import alpha.xm.android.services.XTractorRecord;
import alpha.xm.android.transponder.TransponderType;
import alpha.xm.android.xtractor.Xtractor;
import alpha.xm.android.xtractor.Xtractor_;

import android.content.Context;
import android.text.format.DateFormat;

import com.activeandroid.query.Select;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.afree.chart.AFreeChart;
import org.joda.time.DateTime;
import org.json.JSONArray;

/**
 * The model field comes from XTBaseViewModel, and nearly every method here reads it without a null
 * check, so one of load, createNew or loadFrom must run first.
 */
public class ReportViewModel extends XTBaseViewModel<Report>
{
    /*
    Constants and enums
     */
    public enum Status {
        /**
         * Valid is both the resting state and the state setUploadStatus reports at full progress;
         * Uploading, ErrorUploading and Uploaded are set along the upload path in uploadInternal.
         */
        Valid,
        Invalid,
        Uploading,
        ErrorUploading,
        Uploaded
    }

    /**
     * Denominator for the upload progress percentage; uploadInternal counts steps 1 to 10 against
     * it, so step 10 is 100 percent.
     */
    int MAX_PROGRESS = 10;
    /**
     * isXM3 matches this as a substring of the PSMakeModel answer, so any make and model text
     * containing it counts.
     */
    static final String PS_MAKE_MODEL_XM3 = "XM3";

    /*
    Transient Vars
     */
    transient Context context;
    /**
     * Transient collaborators are left out when the view model is serialized; upload(Context)
     * rebuilds most of them from a fresh context.
     */
    transient XTractorBroadcastManager broadcastManager;

    protected transient ExceptionManager exceptionManager;
    protected transient AlphaApplication application;
    protected transient AlphaLogger logger;
    protected transient  Xtractor xtractor;

    transient XMReportFactory reportFactory;

    /*
    Instance Vars
     */
    Status status;

    public ReportViewModel(Context context) {
        this.context = context;

        // Every collaborator is a shared instance fetched from its generated factory, not created
        // per view model.
        broadcastManager = XTractorBroadcastManager_.getInstance_(context);
        exceptionManager = ExceptionManager_.getInstance_(context);
        application = AlphaApplication_.getInstance();
        logger = AlphaLogger_.getInstance_(context);

        xtractor = Xtractor_.getInstance_(context);
        reportFactory = XMReportFactory_.getInstance_(context);
    }

    public List<WorkItem> getWorkItems()
    {
        // Returns the work items of the current profile.
        return application.profileManager.getCurrentProfile().workItems;
    }

    public Field.FieldState getFieldState(String commonID)
    {
        // Falls back to NotSet when there is no current profile, no fields map, no entry for the
        // ID or no requirement type.
        if (application.profileManager.getCurrentProfile() == null || application.profileManager.getCurrentProfile().fieldsMap == null)
        {
            return Field.FieldState.NotSet;
        }
        else if (!application.profileManager.getCurrentProfile().fieldsMap.containsKey(commonID) ||
                application.profileManager.getCurrentProfile().fieldsMap.get(commonID) == null ||
                application.profileManager.getCurrentProfile().fieldsMap.get(commonID).getRequirementType() == null)
        {
            return Field.FieldState.NotSet;
        }
        else
        {
            // The stored requirement type must match an enum constant name exactly, otherwise
            // Enum.valueOf throws IllegalArgumentException.
            return Field.FieldState.valueOf(application.profileManager.getCurrentProfile().fieldsMap.get(commonID).getRequirementType());
        }
    }

    public List<BatteryInfo> getBatteries() {
        // Walks the chain from the last connected transponder down to its batteries and returns
        // null as soon as any link is missing.
        return xtractor != null && xtractor.getLastConnectedTransponder() != null
            && xtractor.getLastConnectedTransponder().getTransponderData() != null
            && xtractor.getLastConnectedTransponder().getTransponderData().getBatteries() != null
                ? xtractor.getLastConnectedTransponder().getTransponderData().getBatteries()
                : null;
    }

    public boolean isExtracted() {
        // Reads the Extracted answer as a Boolean; a missing answer or null value counts as false.
        return getAnswer("Extracted") != null && getAnswer("Extracted").getValue() != null && (Boolean) getAnswer("Extracted").getValue();
    }

    public void setIsExtracted(boolean isExtracted) {
        // Uses the three-argument setAnswer, so listeners are notified.
        setAnswer("Extracted", isExtracted, false);
    }

    public boolean isArchived()
    {
        return model.getIsArchived();
    }

    @Override
    public boolean load(long id) {
        // Loads the saved row by primary key; the answers it holds are combined with the freshly
        // read template sections below.
        model = new Select().from(Report.class).where("Id=?", id).executeSingle();

        // Use the saved answer values with the template structure
        model.setIsNewReport(false);
        Report template = getReportTemplate();
        // The sections always come from the template file, so a change to the template shows up in
        // reports that were already saved.
        model.setSections(template.getSections());

        // loadAnswers runs only after the template sections are in place on the model. The method
        // has no path that returns false.
        model.loadAnswers();

        return true;
    }

    public boolean createNew()
    {
        // Each call re-reads the template asset, so every new report gets its own section and
        // answer objects.
        model = getReportTemplate();
        // Sets ReportDate and ReportTime before the profile defaults, with listeners notified.
        setDateTimeCreated(new Date());
        model.setIsNewReport(true);

        // Default certain values to what is already set in the profile
        setAnswer("ProjID", application.getProfileManager().getCurrentProfile().getProjectId(), true);
        setAnswer("MSOName", application.getProfileManager().getCurrentProfile().getMsoName(), true);
        setAnswer("Region", application.getProfileManager().getCurrentProfile().getRegion(), true);
        setAnswer("Country", application.getProfileManager().getCurrentProfile().getCountry(), true);

        return true;
    }

    private Report getReportTemplate()
    {
        // Fields that are final, transient or static are skipped when the template JSON is mapped
        // onto Report.
        Gson serializer = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

        Report template;
        try {
            InputStreamReader reader = new InputStreamReader(context.getAssets().open("reporttemplate.json"));
            try {
                template = serializer.fromJson(reader, Report.class);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // On a read failure the error is logged and null is returned; load and createNew use
            // the result without checking it.
            logger.e("Failed to create report template", e);
            template = null;
        }

        return template;
    }

    public List<ValidationInfo> validate()
    {
        return model.validate();
    }

    /**
     * @return null unless the report answer object is set
     */
    public String getPdfFilePath()
    {
        // Joins the application report directory with the name from getPdfFileName; it returns
        // null only when that name is null.
        String pdfFileName = getPdfFileName();

        String pdfPath;

        if (pdfFileName == null)
        {
            logger.e("ReportViewModel: getPdfFilePath could not be retrieved. File name is null");
            pdfPath = null;
        }
        else
        {
            pdfPath = application.getApplicationReportPath() + pdfFileName;
        }

        return pdfPath;
    }

    public String getPdfFileName()
    {
        String fileName;

        try
        {
            // Assumes a yyyy-MM-dd date: characters 0-4 give the year, 5-7 the month and 8-10 the
            // day. For site S1 with month 03 and day 09 the name is S1_<year>_mar_09.pdf.
            String dateString = model.getDateCreated();
            String year = dateString.substring(0, 4);
            String month = dateString.substring(5, 7);
            String day = dateString.substring(8, 10);
            String textMonth = convertNumberMonthToTextMonth(month);

            fileName = String.format("%s_%s_%s_%s.pdf", model.getSiteId(), year, textMonth,  day);
        }
        catch (Exception e)
        {
            // A null date or one too short to slice throws inside the try and is logged; the
            // method then returns null.
            logger.e("ReportViewModel: getPdfFileName failed - " + e.getMessage(), e);
            fileName = null;
        }

        return fileName;
    }


    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public boolean delete() {
        // The PDF is only touched after the database delete succeeds, and the result is the
        // database result whatever happens to the file.
        boolean isDeleted = super.delete();
        if (isDeleted) {
            try {
                File pdfFile = new File(getPdfFilePath());
                // Guava's createParentDirs makes any missing parent directories of the PDF path
                // before the existence check.
                Files.createParentDirs(pdfFile);
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }
                broadcastManager.postReportUpdated(this);
            } catch (Exception e) {
                // Any failure here is logged only, including the case where getPdfFilePath returns
                // null, so the broadcast is then skipped.
                logger.e("Failed delete PDF", e);
            }
        }
        return isDeleted;
    }

    public boolean save() throws Exception {
        // Combine battery temp f and c
        Answer tempFAnswer = getAnswer("BatteryTempF");
        Answer tempCAnswer = getAnswer("BatteryTemp");

        boolean extractedCombinedTemp = false;
        // The combined temperature answer is flagged extracted if either the Fahrenheit or the
        // Celsius reading was extracted.
        if ((tempFAnswer != null && tempFAnswer.getIsExtracted()) || (tempCAnswer != null && tempCAnswer.getIsExtracted())) {
            extractedCombinedTemp = true;
        }

        setCombinedTempAnswer(extractedCombinedTemp);

        // The order is persist, regenerate the PDF, then broadcast, so listeners see an up-to-date
        // file. The method returns only the saveCommit result.
        boolean isSaved = model.saveCommit();

        reportFactory.generateReport(this, null, null);

        broadcastManager.postReportUpdated(this);

        // Provisioning runs only for a report that has never been saved, and only when the last
        // connected transponder is a DSM3 or the report's answers identify an XM3 unit.
        if (model.getIsNewReport()
                && xtractor.getLastConnectedTransponder() != null
                && xtractor.getLastConnectedTransponder().getTransponderType() != null
                && (xtractor.getLastConnectedTransponder().getTransponderType() == TransponderType.DSM3 || isXM3()))
        {
            xtractor.provisionDevice(this);
        }
        return isSaved;
    }

    public String getAnswerString(String commonID)
    {
        // Returns the empty string, never null, when the answer or its value is missing.
        Answer answer = getAnswer(commonID);

        if (answer != null && answer.getValue() != null)
        {
            return answer.getValue().toString();
        }
        else
        {
            return "";
        }
    }

    public AFreeChart generateSelfTestGraph()
    {
        // Both graph helpers share the output current keys and differ only in title and in the
        // date, voltage, interval and temperature keys.
        return generateGraph(
                    context.getResources().getString(R.string.DischargeSelfTest),
                        "DischargeSelfTestDate",
                        "DischargeSelfTest",
                        "DischargeSelfTestMinutesBetweenRecords",
                        "DischargeSelfTestTemperature",
                        "OutputCurrent1",
                        "OutputCurrent2");
    }

    public AFreeChart generateOutageGraph()
    {
        return generateGraph(
                    context.getResources().getString(R.string.DischargeOutage),
                        "DischargeOutageDate",
                        "DischargeOutage",
                        "DischargeOutageMinutesBetweenRecords",
                        "DischargeOutageTemperature",
                        "OutputCurrent1",
                        "OutputCurrent2");
    }

    /**
     * Builds a discharge chart from six answers and returns null unless all the required ones are
     * present and parse.
     */
    public AFreeChart generateGraph(String title, String dateKey, String voltageKey, String minBetweenRecordsKey, String tempKey, String load1Key, String load2Key)
    {
        String timestamp = "";
        ArrayList<String> voltageData = null;
        // The sentinels -1 and negative infinity mark a value as missing. A parse failure is
        // swallowed and leaves the sentinel, so the chart is silently skipped.
        int minutesBetweenRecords = -1;
        double temperature = Double.NEGATIVE_INFINITY;
        double loadAmount = Double.NEGATIVE_INFINITY;

        Answer timeStampAnswer = getAnswer(dateKey);
        if (timeStampAnswer != null) {
            // Date, interval, temperature and load values are read through Answer.toString, not
            // getValue.
            timestamp = timeStampAnswer.toString();
        }

        Answer voltageDataAnswer = getAnswer(voltageKey);
        if (voltageDataAnswer != null) {
            // The voltage answer value must be an ArrayList of strings, otherwise the cast throws.
            voltageData = (ArrayList<String>)voltageDataAnswer.getValue();
        }

        Answer minutesBetweenRecordsAnswer = getAnswer(minBetweenRecordsKey);
        if (minutesBetweenRecordsAnswer != null) {
            try {
                minutesBetweenRecords = Integer.parseInt(minutesBetweenRecordsAnswer.toString());
            } catch (Exception ex) {
            }
        }

        Answer temperatureAnswer = getAnswer(tempKey);
        if (temperatureAnswer != null) {
            try {
                temperature = Double.parseDouble(temperatureAnswer.toString());
            } catch (Exception ex) {
            }
        }

        double load1 = Double.NEGATIVE_INFINITY;
        Answer load1Answer = getAnswer(load1Key);
        if (load1Answer != null) {
            try {
                load1 = Double.parseDouble(load1Answer.toString());
            } catch (Exception ex) {
            }
        }

        // Only the second load is optional: it defaults to 0.0, while the first load starts at the
        // sentinel and must parse.
        double load2 = 0.0;
        Answer load2Answer = getAnswer(load2Key);
        if (load2Answer != null) {
            try {
                load2 = Double.parseDouble(load2Answer.toString());
            } catch (Exception ex) {
            }
        }

        AFreeChart chart;

        if (voltageData != null && !Utilities.isNullOrEmptyString(timestamp) && minutesBetweenRecords != -1 && temperature > Double.NEGATIVE_INFINITY && load1 > Double.NEGATIVE_INFINITY)
        {
          // The chart gets the total load; for example, loads 2.5 and 1.5 give 4.0.
          loadAmount = load1 + load2;
          chart = reportFactory.createDischargeChart(title, voltageData, minutesBetweenRecords, timestamp, temperature, loadAmount);
        }
        else
        {
            chart=null;
        }

        return chart;
    }

    /**
     * Wraps an existing Report without a database query; a null model gives a null view model.
     */
    public static ReportViewModel loadFrom(Report model, Context context)
    {
        ReportViewModel reportViewModel;

        if (model == null) {
            reportViewModel = null;
        } else {
            reportViewModel = new ReportViewModel(context);
            reportViewModel.setModel(model);
            // Answers are reloaded from the given model right after it is attached, as load does
            // after reading from the database.
            reportViewModel.model.loadAnswers();
        }

        return  reportViewModel;
    }

    public String convertNumberMonthToTextMonth(String month)
    {
        // Returned unchanged for any input other than two-digit 01 to 12, so "3" without a leading
        // zero does not match. A null month throws.
        String textMonth = "ERROR! Call Alex.";

        if(month.equalsIgnoreCase("01"))
        {
            textMonth = "jan";
        }
        else if(month.equalsIgnoreCase("02"))
        {
            textMonth = "feb";
        }
        else if(month.equalsIgnoreCase("03"))
        {
            textMonth = "mar";
        }
        else if(month.equalsIgnoreCase("04"))
        {
            textMonth = "apr";
        }
        else if(month.equalsIgnoreCase("05"))
        {
            textMonth = "may";
        }
        else if(month.equalsIgnoreCase("06"))
        {
            textMonth = "jun";
        }
        else if(month.equalsIgnoreCase("07"))
        {
            textMonth = "jul";
        }
        else if(month.equalsIgnoreCase("08"))
        {
            textMonth = "aug";
        }
        else if(month.equalsIgnoreCase("09"))
        {
            textMonth = "sep";
        }
        else if(month.equalsIgnoreCase("10"))
        {
            textMonth = "oct";
        }
        else if(month.equalsIgnoreCase("11"))
        {
            textMonth = "nov";
        }
        else if(month.equalsIgnoreCase("12"))
        {
            textMonth = "dec";
        }

        return textMonth;
    }

    public boolean upload(Context context) {
        // With a non-null context, the context-bound collaborators are fetched again from it
        // before uploading; exceptionManager and reportFactory keep their earlier instances.
        if (context != null) {
            this.context = context;
            logger = AlphaLogger_.getInstance_(this.context);
            application = AlphaApplication_.getInstance();
            xtractor = Xtractor_.getInstance_(context);
            broadcastManager = XTractorBroadcastManager_.getInstance_(context);
        }
        return uploadInternal();
    }

    protected boolean uploadInternal()
    {
        // A second call while an upload is running returns true at once without starting another
        // upload.
        if (status == Status.Uploading) {
            return true;
        }

        if (!application.isInternetAvailable) {
            // Fails before any progress, status change or submission log when the application
            // reports no connectivity.
            exceptionManager.handleError(context, "No Internet connection", null, false, true);
            return false;
        }

        SubmissionLog log = new SubmissionLog();
        StringBuilder serverResponse = new StringBuilder();
        HashMap<String, String> exceptionMap = new HashMap<String, String>();
        // The finally below still runs on every path out of the try: success, server error code or
        // exception. Each attempt that gets past the connectivity check therefore sends exactly one
        // submission log.
        try {
            logger.d(String.format("Uploading report (%s) for site %s",
                    getModel().getId(), getModel().getSiteId()));
            status = Status.Uploading;
            // Each setUploadStatus call stores the percentage on the model and raises a modified
            // event, so the UI can follow each step.
            setUploadStatus(1, false);

            logger.d("Getting upload field order");
            setUploadStatus(2, false);

            XTractor service = new XTractor();
            setUploadStatus(3, false);

            setUploadStatus(4, false);

            setUploadStatus(5, false);

            DateTime uploadDT = DateTime.now();

            // The profile key and answers JSON are gathered in one map and then copied onto the
            // submission log.
            exceptionMap.put("PKey", application.getProfileManager().getCurrentProfile().getPkey());
            exceptionMap.put("Report", model.getAnswersJson());
            setUploadStatus(6, false);

            log.pKey = exceptionMap.get("PKey");
            log.dateUploaded = uploadDT.toDate();
            log.isSynced = false;
            log.reportJson = exceptionMap.get("Report");
            log.answers = exceptionMap.get("Answers");
            log.uploadedSB = exceptionMap.get("AutoSB");
            setUploadStatus(7, false);

            // Upload the file
            logger.d("UploadAndroid: Sending...");
            // The PDF must already exist at the computed path; save is what produces it through
            // the report factory.
            File reportFile = new File(getPdfFilePath());
            XTractorRecord record = service.UploadAndroid(application.isTestMode,
                    application.getProfileManager().getCurrentProfile().getPkey(),
                    getPdfFileName(), reportFile, model.getUploadJson());
            setUploadStatus(8, false);

            if (record != null) {
                // The server reply is recorded in a fixed brace format for the submission log.
                serverResponse.append(String.format("{ErrorCode:%s, RecordId: %s, StatusMessage: %s}", record.xTractorErrorCode, record.xTractorRecordID, record.xTractorStatusMessage));
            } else {
                serverResponse.append("{StatusMessage: Uploaded return null record}");
            }
            setUploadStatus(9, false);

            // A non-zero server error code is treated as a failed upload. A null record is not,
            // and falls through to the success path.
            if (record != null && record.xTractorErrorCode != 0) {
                logger.e(String.format("(%s) %s: %s", getModel().getId(),
                        context.getString(R.string.SendErrorReportFailed), record.xTractorStatusMessage), null);
                setUploadStatus(9, true);

                status = Status.ErrorUploading;
                // setUploadStatus(9, true) has already set ErrorUploading.
                return false;
            }

            logger.d(String.format("(%s) %s", getModel().getId(),
                    context.getString(R.string.RecordSubmitted)), null);

            // The report is archived and saved locally only after the server accepts it.
            model.setIsArchived(true);
            model.save();

            // Step 10 is 100 percent, which setUploadStatus reports as Valid; the line below then
            // moves the status to Uploaded.
            setUploadStatus(10, false);

            status = Status.Uploaded;
            return true;
        }
        catch (Exception ex) {
            // An exception marks the upload as failed at 90 percent.
            setUploadStatus(9, true);
            String exceptionFormatString = String.format("(%s) %s:EXCEPTION %s", getModel().getId(), context.getString(R.string.SendErrorReportFailed), ex.getMessage());
            // A server reply recorded before the exception is kept; the exception text is only
            // used when nothing was recorded.
            if (serverResponse.length() == 0) {
                serverResponse.append(exceptionFormatString);
            }
        }
        finally {
            log.setServerResponse(serverResponse.toString());
            logger.sendSubmissionLog(log);
            logger.d(String.format("Done uploading report (%s) for site %s: %s",
                    getModel().getId(), getModel().getSiteId(), log.getServerResponse()));

        }

        // Reached only after the catch block, so every exception ends in a false result.
        return false;
    }

    public String getReportPdfContents() throws IOException {
        String pdfText = null;

        try {
            final String pdfFilePath = getPdfFilePath();
            final File file = new File(pdfFilePath);
            // ISO-8859-1 maps each byte to exactly one character, so the binary PDF can be read
            // into a string without losing bytes.
            pdfText = Files.toString(file, Charset.forName("ISO-8859-1"));
        }
        catch (Exception e)
        {
            // Failures go to the exception manager, and null is returned.
            exceptionManager.handleError(context,
                    String.format("Could not open PDF for %s", getModel().getSiteId()), e);
        }

        return pdfText;
    }

    public Answer getAnswer(String commonID)
    {
        // Gives null while no model is attached, so callers can query before loading.
        return model == null ? null : model.getAnswer(commonID);
    }

    private void setCombinedTempAnswer(boolean isExtracted) {
        String tempFString = "";
        // An empty or missing value leaves that side of the combined string blank.
        if (getAnswer("BatteryTempF") != null && getAnswer("BatteryTempF").getValue() != null && getAnswer("BatteryTempF").getValue() != "") {
            try {
                float tempF = Float.valueOf(getAnswer("BatteryTempF").getValue().toString());
                // One decimal place each; for example, 77 and 25 become "77.0 / 25.0", and a
                // missing Celsius value gives "77.0 / ".
                tempFString = String.format("%.1f", tempF);
            } catch (Exception e) {
                logger.e("Failed to convert tempf: " + e.getMessage(), e);
            }
        }

        String tempCString = "";
        if (getAnswer("BatteryTemp") != null && getAnswer("BatteryTemp").getValue() != null && getAnswer("BatteryTemp").getValue() != "") {
            try {
                float tempC = Float.valueOf(getAnswer("BatteryTemp").getValue().toString());
                tempCString = String.format("%.1f", tempC);
            } catch (Exception e) {
                logger.e("Failed to convert tempc: " + e.getMessage(), e);
            }
        }

        String combinedTemps = String.format("%s / %s", tempFString, tempCString);
        // Uses the notifying overload, so save raises a change for this derived answer too.
        setAnswer("BattTempTypesCombined", combinedTemps, isExtracted);
    }

    public boolean setAnswer(String commonID, Object value, boolean isExtracted, boolean notify)
    {
        // An Answer value is passed through as it is, so its own extracted flag wins over the
        // isExtracted argument.
        return (value != null && value instanceof Answer ? setAnswer(commonID, (Answer) value, notify)
                    : setAnswer(commonID, new Answer(commonID, value, isExtracted), notify));
    }

    public boolean setAnswer(String commonID, Object value, boolean isExtracted)
    {
        // The default overload always notifies listeners.
        return setAnswer(commonID, value, isExtracted, true);
    }

    protected boolean setAnswer(String commonID, Answer answer, boolean notify)
    {
        // Returns true whenever the new answer differs from the stored one, even if the model's
        // own setAnswer reports no change.
        boolean isSet = false;

        if (model == null)
        {
            isSet = false;
        }
        else if (commonID == null || commonID.isEmpty())
        {
            isSet = false;
        }
        else
        {
            // The previous answer is fetched before the derived-value steps, which may change the
            // incoming answer in place.
            Answer previousAnswer = model.getAnswer(commonID);  // save for comparison

            Object newValue = answer.getValue();

            // Auto update fields whose values are derived from other answer values...

            // ... Production Date code derived from production serial number.
            if (commonID.equalsIgnoreCase("PSSerial") && newValue != null)
            {
                String dateCodeString = newValue.toString();

                // A null result from processDateCode means no date code could be derived, and
                // PSDateCode is left alone.
                dateCodeString = Utilities.processDateCode(dateCodeString);

                if (dateCodeString != null)
                {
                    // Will end up recursively calling ourself
                    setAnswer("PSDateCode", dateCodeString, true);
                }
            }
            // ... Fahrenheit temperature derived from extracted battery C temperature.
            else if (answer.getValue() != null
                    && commonID.equalsIgnoreCase("BatteryTemp")
                    && answer.getIsExtracted())
            {
                try {
                    // An extracted reading of the form "F / C" is split with Fahrenheit first; for
                    // example, "77 / 25" stores 25 as BatteryTemp and 77 as BatteryTempF.
                    if (answer.getValue().toString().contains("/")) {
                        String[] temps = answer.getValue().toString().split("/");
                        double tempF = Double.parseDouble(temps[0].trim());
                        double tempC = Double.parseDouble(temps[1].trim());

                        answer.setValue(tempC);
                        // BatteryTempF is written straight to the model, which skips the
                        // cross-sync and notifications for it.
                        model.setAnswer(new Answer("BatteryTempF", tempF, true));
                    } else {
                        double tempC = Double.parseDouble(answer.getValue().toString().trim());
                        double tempF = Utilities.calculateTempF(tempC);

                        model.setAnswer(new Answer("BatteryTempF", tempF, true));
                    }
                } catch (Exception ex) {
                    // A value that does not parse is logged, and the answer is still stored as
                    // received.
                    logger.e("Could not extract battery temps: " + ex.getMessage(), ex);
                }
            }

            // If the answer matches just return without updating the DB or raising notifications
            if (previousAnswer != null && previousAnswer.equals(answer))
            {
                isSet = false;
            }
            else
            {
                // .. Update the cross-redundant temperature value
                if ((!answer.getIsExtracted() && (commonID.equalsIgnoreCase("BatteryTemp"))) ||
                        commonID.equalsIgnoreCase("BatteryTempF"))
                {
                    try
                    {
                        String targetCommonID = "BatteryTemp";
                        boolean isCelcius = true;

                        if (commonID.equalsIgnoreCase("BatteryTemp")) {
                            // A Celsius edit targets BatteryTempF and converts with
                            // calculateTempF; a Fahrenheit edit targets BatteryTemp and converts
                            // with calculateTempC.
                            targetCommonID = "BatteryTempF";
                            isCelcius = false;
                        }

                        Answer targetAnswer = getAnswer(targetCommonID);

                        Double tempValue = null;

                        if (targetAnswer == null) {
                            // With no existing target answer, a new one inherits the source
                            // answer's extracted flag.
                            targetAnswer = new Answer(targetCommonID, null, answer.getIsExtracted());
                        }

                        if (answer != null && answer.getValue() != null && !answer.getValue().toString().isEmpty()) {
                            if (isCelcius) {
                                tempValue = Utilities.calculateTempC(Float.parseFloat(answer.getValue().toString()));
                            } else {
                                tempValue = Utilities.calculateTempF(Float.parseFloat(answer.getValue().toString()));
                            }
                        }

                        Double targetValue = (targetAnswer.getValue() == null || targetAnswer.getValue().toString().isEmpty() ? null : Double.parseDouble(targetAnswer.getValue().toString()));

                        // The target is only rewritten and announced when its numeric value
                        // actually changes, which also covers clearing it to null.
                        if (!java.util.Objects.equals(targetValue, tempValue))
                        {
                            targetAnswer.setValue(tempValue);

                            // Call on model directly to avoid recursive loop
                            model.setAnswer(targetCommonID, targetAnswer);
                            broadcastManager.postQuestionValueChanged(null, targetAnswer);
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.e("Could not sync temp: " + ex.getMessage(), ex);
                    }
                }

                // ... Set the answer on the model
                if (model.setAnswer(commonID, answer))
                {
                    // Only a change the model accepts raises the modified event and the
                    // value-changed broadcast.
                    if (notify) // only raise if desired (ex - not for initialization)
                    {
                        raiseModified();
                        broadcastManager.postQuestionValueChanged(null, answer);
                    }
                }

                // If extracted notify that as well
                if (answer.getIsExtracted()) {
                    // The extracted broadcast depends only on the answer's flag and notify, not on
                    // whether the model accepted the change.
                    if (notify) {
                        broadcastManager.postQuestionExtracted(commonID, answer.getValue());
                    }
                }

                // ... Mark isSet
                isSet = true;
            }
        }

        return isSet;
    }

    public Status getStatus() {
        return status;
    }

    public void setDateTimeCreated(Date dateCreated) {
        // Both answers are stored as extracted and notify listeners.
        CharSequence reportDate = DateFormat.format("yyyy-MM-dd", dateCreated);
        setAnswer("ReportDate", reportDate, true);

        CharSequence reportTime = DateFormat.format("HH:mm:ss", dateCreated);
        setAnswer("ReportTime", reportTime, true);
    }

    public void setBatteryTempProbeAfterExtraction()
    {
        // Runs after extraction and writes BattTempProbe straight to the model, so no change
        // notifications are raised.
        List<AlarmDetails> alarms = AlarmDetails.getReportAlarms(model);
        if (alarms != null)
        {
            boolean battTempProbeAlarm = false;

            for(AlarmDetails alarmDetails : alarms)
            {
                if(alarmDetails.getAlarmType().equalsIgnoreCase("Batt Temp Probe"))
                {
                    // Alarm types are matched case-insensitively against the probe alarm name.
                    battTempProbeAlarm = true;
                }
            }

            if(battTempProbeAlarm)
            {
                // An active probe alarm forces BattTempProbe to false whatever the temperature is.
                model.setAnswer(new Answer("BattTempProbe", false, true));
            }
            else
            {
                // Without a probe alarm, set the probe answer from the battery temperature
                Answer tempCAnswer = model.getAnswer("BatteryTemp");
                if(tempCAnswer != null && !tempCAnswer.toString().isEmpty())
                {
                    // The value must parse as a number, otherwise an exception escapes. For
                    // example, 25 sets the probe answer to true and 85 sets it to false.
                    if(Double.parseDouble(tempCAnswer.getValue().toString()) < 80)
                    {
                        model.setAnswer(new Answer("BattTempProbe", true, true));
                    }
                    else
                    {
                        model.setAnswer(new Answer("BattTempProbe", false, true));
                    }
                }
            }
        }
    }

    public void setUploadStatus(int progress, boolean isError) {
        // Scales progress to a percentage of MAX_PROGRESS; for example, step 7 gives 70.
        int percent = (int) ((float) progress / MAX_PROGRESS * 100);

        model.setUploadProgress(percent);

        // Update status
        if (isError) {
            status = Status.ErrorUploading;
        } else if (progress > 0 && progress < MAX_PROGRESS) {
            status = Status.Uploading;
        } else {
            status = Status.Valid;
        }

        raiseModified();
    }

    public boolean isXM3()
    {
        Answer makeModelAnswer = getAnswer("PSMakeModel");
        Answer apps = getAnswer("XM3APPsFirmware");

        // An XM3 needs the make and model to contain the XM3 marker and a non-null XM3 application
        // firmware answer.
        return makeModelAnswer != null &&
                makeModelAnswer.getValue() != null &&
                makeModelAnswer.getValue().toString().contains(PS_MAKE_MODEL_XM3) &&
                apps != null &&
                apps.getValue() != null;
    }

    public boolean isSaveable()
    {
        Answer siteIdAnswer = getAnswer("SiteID");

        // A report can be saved only when SiteID has a non-empty value.
        return(siteIdAnswer != null && siteIdAnswer.getValue() != null && !siteIdAnswer.getValue().toString().isEmpty());
    }

    public ImageList getImageList()
    {
        ImageList images = null;

        Answer imagesAnswer = getAnswer("Images");

        if (imagesAnswer != null && imagesAnswer.getValue() != null)
        {
            if(imagesAnswer.getValue() instanceof List){
                // A value that is already a list is cast to ImageList directly.
                images = (ImageList) imagesAnswer.getValue();
            } else {
                if (imagesAnswer.getValue() instanceof String || imagesAnswer.getValue() instanceof JSONArray) {
                    try {
                        // String or JSONArray values are parsed as JSON, and only fields marked
                        // for exposure are mapped.
                        Gson simpleGson = new GsonBuilder()
                                .serializeNulls()
                                .excludeFieldsWithoutExposeAnnotation()
                                .setLongSerializationPolicy(LongSerializationPolicy.STRING)
                                .create();

                        images = simpleGson.fromJson(imagesAnswer.getValue().toString(), ImageList.class);
                    } catch (Exception e){
                        // can't convert so just return null
                    }
                }
            }
        }

        return images;
    }

    private boolean isBattTempProbeAlarmOn()
    {
        boolean battTempProbeAlarmOn = false;

        // Runs the same case-insensitive scan for the probe alarm as
        // setBatteryTempProbeAfterExtraction.
        List<AlarmDetails> alarms = AlarmDetails.getReportAlarms(model);
        if (alarms != null)
        {
            for(AlarmDetails alarmDetails : alarms)
            {
                if (alarmDetails.getAlarmType().equalsIgnoreCase("Batt Temp Probe"))
                {
                    battTempProbeAlarmOn = true;
                }
            }
        }

        return battTempProbeAlarmOn;
    }

    public void setIsExtracted(String commonID, boolean isExtracted) {
        // Changes the flag on the stored answer object in place without notification. The answer
        // must already exist, otherwise this throws NullPointerException.
        getAnswer(commonID).setIsExtracted(isExtracted);
    }
}
