/*
 * Coordinates one transponder reached over HTTP. setDetectUri passes the base address to each
 * extractor, and autoDetect reads the device's page title to pick an extractor, or demo data, then
 * tracks connection status and alarms for a listener. extract uses the last detected transponder
 * to fill a ReportViewModel with location, date and time, alarms and batteries, general data and
 * then battery-monitor details, posting broadcasts as stages finish. A timer-driven self test runs
 * for a fixed number of minutes and refreshes battery readings when it stops. In demo mode,
 * setDemoTransponder picks the JSON asset and the name that detection reads instead of the
 * network.
 */
package alpha.xm.android.xtractor;

import alpha.xm.XtractCIB;
import alpha.xm.android.AlphaApplication;
import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.ExceptionManager;
import alpha.xm.android.common.LocationTracker;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.Alarm;
import alpha.xm.android.report.BatteryInfo;
import alpha.xm.android.report.SortedAnswersCollection;
import alpha.xm.android.services.VectorString;
import alpha.xm.android.services.XTractor;
import alpha.xm.android.transponder.ConnectionStatus;
import alpha.xm.android.transponder.IAlphaAutoDetectListener;
import alpha.xm.android.transponder.ITransponderData;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.transponder.TransponderType;
import alpha.xm.android.transponder.TypeOfTransponder;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Singleton scope gives every injection point one shared instance, so the connection state,
 * alarms, cancel flags and self-test flags below are shared across the app.
 */
@EBean(scope = EBean.Scope.Singleton)
public class Xtractor {
    /**
     * Self-test length in minutes when in demo mode; startSelfTest adds it to the current time to
     * schedule the timer.
     */
    private static final int SELFTEST_DURATION_DEMO_MIN = 2;
    /**
     * Self-test length in minutes for a real transponder, e.g. a test started now is stopped by
     * the timer ten minutes later.
     */
    public static final int SELFTEST_DURATION_MIN = 10;
    /**
     * Page titles used by parseTransponderType; this one must be a prefix of the title, while the
     * next two only need to appear anywhere in it.
     */
    private static final String TRANSPONDER_TITLE_CHEETAH = "Transponder/EOL Configuration";
    private static final String TRANSPONDER_TITLE_IDH4 = "IDH4";
    private static final String TRANSPONDER_TITLE_DSM = "DSM";
    @Bean
    AlphaLogger alphaLogger;
    @App
    AlphaApplication alphaApplication;
    @Bean
    XtractCIB xtractCIB;
    @Bean
    Idh4Extractor idh4Extractor;
    @Bean
    Dsm3Extractor dsm3Extractor;
    @Bean
    Idh3Extractor idh3Extractor;
    @Bean
    DemoExtractor demoExtractor;
    @RootContext
    Context rootContext;
    @Bean
    ExceptionManager exceptionManager;
    @Bean
    LocationTracker locationTracker;
    @Bean
    XTractorBroadcastManager broadcastManager;
    @Bean
    DeviceProvisioner provisioner;
    /**
     * Demo answers loaded from an asset by setDemoTransponder and handed to demoExtractor; null
     * when the demo choice is blank.
     */
    SortedAnswersCollection demoModeValues;
    String selectedDemoConfig;
    boolean isDemoMode;
    /**
     * Result of the most recent autoDetect, or null after an empty or failed read; the next read
     * is compared with it to tell a reconnect from a new transponder.
     */
    TransponderInfo<ITransponderData> lastConnectedTransponder = null;
    TypeOfTransponder connectedTypeOfTransponder = TypeOfTransponder.Invalid;
    /**
     * An empty read keeps NeverConnected until something has been found; only an exception in
     * autoDetect or a loss after a connection moves it to NotConnected.
     */
    ConnectionStatus connectionStatus = ConnectionStatus.NeverConnected;
    String detectUri;
    SortedAnswersCollection uploadFieldOrders = null;
    /**
     * Parsed once from an asset during injection and shared with the three real extractors.
     */
    HashMap<String, List<String>> config_mappings = null;
    boolean isExtracting = false;
    boolean cibCompleted = false;
    boolean generalCompleted = false;
    /**
     * Set by cancel and checked between stages of extract; extract clears it at both its start and
     * its end.
     */
    boolean extractionCanceled = false;
    boolean isSelfTestRunning = false;
    /**
     * Stays -1 until the first startSelfTest, then holds the minutes of the last test started.
     */
    int selfTestTimerDuration = -1;
    Timer selfTestTimer;
    ISelfTestListener selfTestListener;
    IAlphaAutoDetectListener autoDetectListener;
    /**
     * Alarms accumulate across reads of the same transponder and are replaced or cleared when a
     * new one appears or the connection is lost.
     */
    List<Alarm> currentAlarms = new ArrayList<>();
    /**
     * Serializes extract calls; cancel does not take it, so it can raise the cancel flags while an
     * extraction holds the lock.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Runs once every dependency is set. It loads the mapping asset, then hands the same map to
     * each extractor. If the asset read fails, config_mappings stays null and null is passed on.
     */
    @AfterInject
    void onAfterInject() {
        // Define json mappings
        getConfigMappings();
        dsm3Extractor.setConfigMappings(config_mappings);
        idh3Extractor.setConfigMappings(config_mappings);
        idh4Extractor.setConfigMappings(config_mappings);
    }

    /**
     * Downloads the field order lazily. The result is null while offline or after a failed
     * download, and the next call tries again.
     */
    public SortedAnswersCollection getUploadFieldOrders() {
        if (uploadFieldOrders == null) {
            initializeFieldOrder();
        }
        return uploadFieldOrders;
    }

    void initializeFieldOrder() {
        // With no internet nothing is attempted and the cached value stays null.
        if (alphaApplication.isInternetAvailable) {
            XTractor service = new XTractor();

            try {
                // Blocks the calling thread for half a second before the service call, so this
                // should not run on the main thread.
                Thread.sleep(500);

                VectorString orderOfUploadFields = service.getOrderOfUpload2();

                if (orderOfUploadFields != null) {
                    // Converts the service vector to the cached collection that later calls return
                    // directly.
                    uploadFieldOrders = orderOfUploadFields.toHashMap();
                } else {
                    // A null result leaves uploadFieldOrders null, so the next call retries
                    // instead of caching the failure.
                    exceptionManager.handleError(rootContext, rootContext.getString(R.string.CouldNotDownloadUploadInstructions), null, false, true);
                }
            } catch (Exception ex) {
                exceptionManager.handleError(rootContext, rootContext.getString(R.string.CouldNotDownloadUploadInstructions), ex);
            }
        }
    }

    void getConfigMappings() {
        try {
            // Gson skips final, transient and static fields; parsing into a raw HashMap leaves the
            // value types to Gson's defaults for untyped JSON.
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
            InputStreamReader reader = new InputStreamReader(rootContext.getAssets().open("xtractor_mapping.json"));
            config_mappings = gson.fromJson(reader, HashMap.class);
        } catch (IOException e) {
            exceptionManager.handleError(rootContext, rootContext.getString(R.string.CouldNotInitialize), e);
        }
    }

    public void setAutoDetectListener(IAlphaAutoDetectListener listener) {
        this.autoDetectListener = listener;
    }

    public String getDetectUri() {
        return detectUri;
    }

    /**
     * Only the stored detectUri gains a trailing slash, e.g. "x" becomes "x/". The extractors and
     * the battery-monitor reader get the argument unchanged, and null or empty is stored as given.
     */
    public void setDetectUri(String uri) {
        this.detectUri = uri;
        if (uri != null && !uri.isEmpty() && !uri.endsWith("/")) {
            this.detectUri += "/";
        }
        dsm3Extractor.setRootUrl(uri);
        idh4Extractor.setRootUrl(uri);
        idh3Extractor.setRootUrl(uri);
        xtractCIB.setRootUri(uri);
    }

    public List<Alarm> getAlarms() {
        return currentAlarms;
    }

    /**
     * Reads the device once and updates connectionStatus, alarms and lastConnectedTransponder. It
     * returns the new read, or null when nothing was found or an exception occurred.
     */
    public TransponderInfo<?> autoDetect(boolean isDemoMode) {
        this.isDemoMode = isDemoMode;
        try {
            // The begin event always fires first, and the end event fires in finally even when
            // detection throws.
            raiseOnBeginAutoDetect();

            TransponderInfo<ITransponderData> currentTransponder = null;

            // Both an unknown title (Invalid) and an unreachable device (NotConnected) end up as a
            // null read below.
            connectedTypeOfTransponder = detectTransponderType();
            if (!isDemoMode) {
                switch (connectedTypeOfTransponder) {
                    // The Cheetah title is read with the IDH3 extractor.
                    case Cheetah: {
                        currentTransponder = idh3Extractor.getInfo();
                        break;
                    }
                    case Indian: {
                        currentTransponder = dsm3Extractor.getInfo();
                        break;
                    }
                    case IDH4: {
                        currentTransponder = idh4Extractor.getInfo();
                        break;
                    }
                    case NotConnected: {
                        currentTransponder = null;
                        break;
                    }
                    default: {
                        currentTransponder = null;
                    }
                }
            } else {
                // Demo mode maps the detected type to the demo data's transponder type; a type not
                // listed stays Unknown.
                if (connectedTypeOfTransponder != TypeOfTransponder.NotConnected) {
                    TransponderType demoType = TransponderType.Unknown;
                    switch (connectedTypeOfTransponder) {
                        case Cheetah: {
                            demoType = TransponderType.IDH3;
                            break;
                        }
                        case Indian: {
                            demoType = TransponderType.DSM3;
                            break;
                        }
                        case IDH4: {
                            demoType = TransponderType.IDH4;
                            break;
                        }
                    }
                    demoExtractor.setDemoData(demoType, connectedTypeOfTransponder, demoModeValues);
                    currentTransponder = demoExtractor.getInfo();
                }
            }

            if (currentTransponder != null) {
                // Counts as the same transponder when there was a previous read and either read had
                // no data or the power supply types match. The very first read is therefore
                // always NewTransponderConnected.
                if(lastConnectedTransponder != null &&
                        (lastConnectedTransponder == null ||
                                lastConnectedTransponder.getTransponderData() == null ||
                                currentTransponder.getTransponderData() == null ||
                                lastConnectedTransponder.getTransponderData().getPowerSupplyType() == currentTransponder.getTransponderData().getPowerSupplyType())) {
                    // Same transponder: alarms from this read are added only if not already in the
                    // list, as judged by Alarm's equals, so repeated polls do not duplicate them.
                    connectionStatus = ConnectionStatus.TransponderConnected;

                    if(currentTransponder.getTransponderData() != null && currentTransponder.getTransponderData().getAlarms() != null) {
                        for(Alarm alarm : currentTransponder.getTransponderData().getAlarms()) {
                            if(!getAlarms().contains(alarm)) {
                                getAlarms().add(alarm);
                            }
                        }
                    }
                } else {
                    // New transponder: the alarm list is replaced with this read's alarms, or left
                    // empty if it has none.
                    connectionStatus = ConnectionStatus.NewTransponderConnected;
                    currentAlarms.clear();
                    if(currentTransponder != null && currentTransponder.getTransponderData() != null && currentTransponder.getTransponderData().getAlarms() != null) {
                        currentAlarms.addAll(currentTransponder.getTransponderData().getAlarms());
                    }
                }
            } else {
                // A null read before any connection keeps NeverConnected and the alarms as they
                // are; after a connection it marks NotConnected and drops the alarms.
                if (connectionStatus != ConnectionStatus.NeverConnected) {
                    connectionStatus = ConnectionStatus.NotConnected;
                    currentAlarms.clear();
                }
            }

            lastConnectedTransponder = currentTransponder;

            // The listener only hears onDetected for a found transponder; empty reads get only the
            // end event.
            if ((connectionStatus == ConnectionStatus.TransponderConnected || connectionStatus == ConnectionStatus.NewTransponderConnected)) {
                raiseOnDetected();
            }
        } catch (Exception ex) {
            // Any exception counts as a lost connection, even a first read, but the alarm list is
            // left unchanged here.
            connectionStatus = ConnectionStatus.NotConnected;
            lastConnectedTransponder = null;
            alphaLogger.e(String.format("%s %s", rootContext.getString(R.string.AutoDetectException), ex.getMessage()), ex);
        } finally {
            raiseOnEndAutoDetect();
        }
        return lastConnectedTransponder;
    }

    public TransponderInfo<ITransponderData> getLastConnectedTransponder() {
        return lastConnectedTransponder;
    }

    TypeOfTransponder parseTransponderType(String title) {
        // Tests run in order, so a title containing both "DSM" and "IDH4" is classified as Indian;
        // anything else is Invalid.
        return title.startsWith(TRANSPONDER_TITLE_CHEETAH) ? TypeOfTransponder.Cheetah : title.contains(TRANSPONDER_TITLE_DSM) ? TypeOfTransponder.Indian : title.contains(TRANSPONDER_TITLE_IDH4) ? TypeOfTransponder.IDH4 : TypeOfTransponder.Invalid;
    }

    TypeOfTransponder detectTransponderType() {
        TypeOfTransponder type;
        if (!isDemoMode) {
            try {
                // Any failure, such as an unreachable host, an HTTP error or no detectUri set, is
                // caught below and reported as NotConnected.
                Document doc = Jsoup.connect(detectUri).get();

                String title = doc.title();
                type = parseTransponderType(title);
            } catch (Exception e) {
                type = TypeOfTransponder.NotConnected;
            }
        } else {
            // Demo choice by name: one containing "DSM3" gives Indian, one containing "IDH4" gives
            // IDH4, and anything else gives NotConnected. A null choice throws here, and
            // autoDetect catches it.
            type = selectedDemoConfig.contains("DSM3") ? TypeOfTransponder.Indian :
                    selectedDemoConfig.contains("IDH4") ? TypeOfTransponder.IDH4 : TypeOfTransponder.NotConnected;
        }
        return type;
    }

    /**
     * The three raise methods do nothing when no auto-detect listener is set.
     */
    void raiseOnBeginAutoDetect() {
        if (autoDetectListener != null) {
            autoDetectListener.onBeginAutoDetect();
        }
    }

    void raiseOnEndAutoDetect() {
        if (autoDetectListener != null) {
            autoDetectListener.onEndAutoDetect(this.connectionStatus);
        }
    }

    void raiseOnDetected() {
        if (autoDetectListener != null) {
            autoDetectListener.onDetected(getLastConnectedTransponder());
        }
    }

    /**
     * The discharge and advanced-battery reads are independent. A failure in the first is logged
     * and the second still runs, each read is skipped once canceled, and a broadcast is sent only
     * when a read reports true.
     */
    void extractCIBDetails(ReportViewModel model) {
        try {
            if (!extractionCanceled && xtractCIB.xtractDischargeData(detectUri, model)) {
                broadcastManager.postDischargeDetected();
            }
        } catch (Exception e) {
            alphaLogger.e(String.format("Discharge data failed: %s", e.getMessage()), e);
        }

        try {
            if (!extractionCanceled && xtractCIB.xtractAdvancedBatteryInfo(detectUri, model)) {
                broadcastManager.postAdvancedDetected();
            }
        } catch (Exception e) {
            alphaLogger.e(String.format("Advanced batter info failed: %s", e.getMessage()), e);
        }
    }

    /**
     * Uses whatever the last autoDetect found, which may be null.
     */
    public boolean extract(ReportViewModel model, boolean fillValues) throws ExtractException {
        return extract(this.getLastConnectedTransponder(), model, fillValues);
    }

    void setGeneralCompleted() {
        this.generalCompleted = true;
    }

    /**
     * Posts extraction-completed here, in addition to the post in extract's finally block.
     */
    void setCibCompleted() {
        this.cibCompleted = true;
        postExtractionCompleted();
    }

    void postExtractionCompleted() {
        broadcastManager.postExtractionCompleted();
    }

    /**
     * Flags are reset at the start and end of extract, so a cancel only affects an extraction
     * already in progress. The self-test timer is stopped without its completion callback, and the
     * test no longer counts as running.
     */
    public void cancel() {
        extractionCanceled = true;
        xtractCIB.setCanceled(true);
        if (selfTestTimer != null) {
            this.selfTestTimer.cancel();
            isSelfTestRunning = false;
        }
    }

    /**
     * Fills the report under the lock and returns true only when a transponder's general data was
     * read or demo data was used. Cancel flags are reset on entry, so a cancel made before this
     * call has no effect.
     */
    public boolean extract(TransponderInfo<?> transponderInfo, final ReportViewModel model, boolean fillValues) throws ExtractException {
        boolean generalInfoExtracted = false;
        try {
            lock.lock();
            isExtracting = true;
            xtractCIB.setCanceled(false);
            extractionCanceled = false;
            generalInfoExtracted = false;

            // Location and date and time are filled even when fillValues is false; the location
            // answers arrive asynchronously and may land after this method returns.
            fillSiteLocationDetails(model);
            fillDateTimeInfo(model);

            // With fillValues false, only location and date and time are set, and the result is
            // false.
            if (fillValues && !extractionCanceled) {
                fillTransponderInfo(model);

                if (!isDemoMode) {
                    // If we have a transponder, then extract as normal
                    if (transponderInfo != null) {
                        // Indian goes to the DSM3 extractor, while IDH4 and Cheetah both go to the
                        // IDH4 extractor; any other type leaves the result false.
                        switch (transponderInfo.getTypeOfTransponder()) {
                            case Indian: {
                                this.dsm3Extractor.extract(transponderInfo, model);
                                generalInfoExtracted = true;
                                break;
                            }
                            case IDH4:
                            case Cheetah: {
                                this.idh4Extractor.extract(transponderInfo, model);
                                generalInfoExtracted = true;
                            }
                            break;
                        }
                    }

                    // General completion is marked even when there was no transponder, unless
                    // canceled.
                    if (!extractionCanceled) {
                        setGeneralCompleted();
                    }
                    // The battery monitor (CIB) is read after the transponder's general data.
                    if (generalInfoExtracted && !extractionCanceled) {
                        extractCIBDetails(model);
                        setCibCompleted();
                    }
                } else {
                    // if demo mode, don't call extract on the transponder info, just use demo data
                    this.demoExtractor.extract(transponderInfo, model);
                    generalInfoExtracted = true;
                    setGeneralCompleted();
                }
            }
        } finally {
            // Runs on success and on ExtractException alike: posts completion, clears both cancel
            // flags and releases the lock.
            broadcastManager.postExtractionCompleted();
            isExtracting = false;
            extractionCanceled = false;
            xtractCIB.setCanceled(false);
            lock.unlock();
        }

        return generalInfoExtracted;
    }

    /**
     * Uses lastConnectedTransponder rather than extract's argument. Alarms become numbered
     * answers, e.g. two alarms give Alarm1, MajorMinor1, TechNotes1, Alarm2, MajorMinor2 and
     * TechNotes2. Each battery is linked to the report's model and saved.
     */
    private void fillTransponderInfo(ReportViewModel model) {
        if(lastConnectedTransponder != null && lastConnectedTransponder.getTransponderData() != null) {
            if (getAlarms() != null) {
                int alarmNumber = 1;

                for (Alarm alarm : getAlarms()) {
                    String alarmString = String.format("Alarm%d", alarmNumber);
                    String majorMinorString = String.format("MajorMinor%d", alarmNumber);
                    String techNotesString = String.format("TechNotes%d", alarmNumber);

                    model.setAnswer(alarmString, alarm.getAlarmType(), true);
                    model.setAnswer(majorMinorString, alarm.getSeverity(), true);
                    model.setAnswer(techNotesString, alarm.getTechNotesActionsTaken(), true);

                    alarmNumber++;
                }
            }

            if (lastConnectedTransponder != null && lastConnectedTransponder.getTransponderData().getBatteries() != null) {
                for (BatteryInfo info : lastConnectedTransponder.getTransponderData().getBatteries()) {
                    info.setReport(model.getModel());
                    info.save(true);
                }
            }
        }
    }

    void fillDateTimeInfo(ReportViewModel model) {
        Date date = new Date();
        // Stores the date as year-month-day with zero-padded month and day.
        model.setAnswer("ReportDate", DateFormat.format("yyyy-MM-dd", date), true);
        // "HH" is the 24-hour value, e.g. 14:05:09 is stored as 14:05:09.
        model.setAnswer("ReportTime", DateFormat.format("HH:mm:ss", date), true);
    }

    /**
     * With REUSE, the method runs directly when already on the main thread and is posted to it
     * otherwise. The listener writes the coordinates whenever a location is delivered and ignores
     * a null one.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void fillSiteLocationDetails(final ReportViewModel model) {
        locationTracker.getLocation(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    alphaLogger.d(String.format("Coordinates updated: (%f, %f)", location.getLatitude(), location.getLongitude()));

                    model.setAnswer("GPSLat", location.getLatitude(), false);
                    model.setAnswer("GPSLong", location.getLongitude(), false);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        });
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public boolean isExtracting() {
        return isExtracting;
    }

    public void setSelfTestListener(ISelfTestListener listener) {
        this.selfTestListener = listener;
    }

    /**
     * Returns the test length in minutes, or -1 when a test is already running or a real DSM3
     * transponder refuses to start. Other transponders need no start call, and the timer alone
     * marks the end.
     */
    public Integer startSelfTest(final ReportViewModel reportViewModel) {
        if (isSelfTestRunning) {
            return -1;
        }

        selfTestTimerDuration = isDemoMode ? SELFTEST_DURATION_DEMO_MIN : SELFTEST_DURATION_MIN;
        Date executeDate = new DateTime().plusMinutes(selfTestTimerDuration).toDate();

        // Short-circuit order means dsm3Extractor.startSelfTest is only called for a real DSM3
        // transponder.
        if (isDemoMode || (getLastConnectedTransponder().getTransponderType() != TransponderType.DSM3 || dsm3Extractor.startSelfTest())) {
            selfTestTimer = new Timer();

            // Runs on the Timer's own background thread at the scheduled time. stopSelfTest with
            // canceled false refreshes batteries and posts completion, then the listener is told
            // and completion is posted again.
            selfTestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Stop the self test automatically....
                    Xtractor.this.stopSelfTest(reportViewModel, false);

                    if (selfTestListener != null) {
                        selfTestListener.onCompleted();
                    }

                    broadcastManager.postSelfTestCompleted(false);
                    isSelfTestRunning = false;
                }
            }, executeDate);

            isSelfTestRunning = true;
            return this.selfTestTimerDuration;
        } else {
            return -1;
        }
    }

    public boolean isSelfTestRunning() {
        return this.isSelfTestRunning;
    }

    public int getSelfTestTimerDuration() {
        return selfTestTimerDuration;
    }

    /**
     * Does nothing and returns true when no test is running. For a real DSM3 transponder it
     * returns the extractor's stop result, but the finally block still clears the flag and either
     * refreshes batteries or cancels the timer. Every other case returns true.
     */
    public boolean stopSelfTest(ReportViewModel model, boolean canceled) {
        boolean refreshed = true;
        if (isSelfTestRunning) {
            try {
                if (!isDemoMode && getLastConnectedTransponder() != null && getLastConnectedTransponder().getTransponderType() == TransponderType.DSM3) {
                    return dsm3Extractor.stopSelfTest();
                }
            } finally {
                isSelfTestRunning = false;

                if (!canceled) {
                    try {
                        refreshBatteries();
                    } catch (ExtractException e) {
                        alphaLogger.e("Failed to refresh voltage loads: " + e.getMessage());
                    }

                    broadcastManager.postSelfTestCompleted(false);
                } else {
                    // A cancelled test's timer must not fire and mark it completed later.
                    selfTestTimer.cancel();
                    // onStopped and the canceled broadcast are sent only when a self-test listener
                    // is set.
                    if(selfTestListener != null) {
                        selfTestListener.onStopped();
                        broadcastManager.postSelfTestCompleted(true);
                    }
                }
            }
        }

        return refreshed;
    }

    public boolean isDemoMode() {
        return isDemoMode;
    }

    /**
     * Stores the choice read by detectTransponderType and loads "<choice>.json" from assets. A
     * blank choice clears the demo values, and a failed load is logged and keeps the previous
     * values.
     */
    public void setDemoTransponder(String selectedTransponderDemo) {
        this.selectedDemoConfig = selectedTransponderDemo;

        // If the transponder demo being selected is blank, clear the demo mode values
        if (selectedTransponderDemo.isEmpty()) {
            demoModeValues = null;
            return;
        }

        try {
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(rootContext.getAssets().open(String.format("%s.json", selectedTransponderDemo)));
            demoModeValues = gson.fromJson(reader, SortedAnswersCollection.class);
        } catch (Exception e) {
            alphaLogger.e(e.getMessage());
        }
    }

    /**
     * onCompleted is called from the timer's automatic stop; onStopped is called from a canceled
     * stopSelfTest.
     */
    public interface ISelfTestListener {
        void onCompleted();
        void onStopped();
    }

    /**
     * Acts only when a transponder was last detected. Demo mode skips the device read but still
     * posts the battery section refresh. Any failure is logged here rather than thrown, despite
     * the throws clause.
     */
    public void refreshBatteries() throws ExtractException {
        try {
            if (lastConnectedTransponder != null) {
                if (!isDemoMode) {
                    switch (connectedTypeOfTransponder) {
                        case IDH4: {
                            idh4Extractor.extractBatterySelfTestInfo();
                            break;
                        }
                        case Cheetah: {
                            idh3Extractor.extractBatterySelfTestInfo();
                            break;
                        }
                        case Indian: {
                            dsm3Extractor.extractBatterySelfTestInfo();
                            break;
                        }
                    }
                }

                // Tells listeners to redraw the battery section of the report.
                broadcastManager.postSectionRefresh("section_battery");
            }
        } catch (Exception e) {
            alphaLogger.e(e.getMessage(), e);
        }
    }

    /**
     * True whenever any transponder was last detected, whatever its type and whether or not demo
     * mode is on.
     */
    public boolean isSelfTestable() {
        return lastConnectedTransponder != null;
    }

    /**
     * Passes the stored detectUri, including its trailing slash, to the provisioner.
     */
    public boolean provisionDevice(ReportViewModel model) {
        return provisioner.provisionDevice(model, detectUri);
    }
}
