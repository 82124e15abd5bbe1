/*
 * Pushes answers from a report to a DSM3 device by posting form data to its web forms.
 * provisionDevice reads the site, battery type and heater mat answers, plus per-battery
 * conductance and date answers. It configures the REST client and calls
 * submitXM3DSM3OnSaveAndClose, which builds one small form map per setting and hands each map to
 * submitDSM3Data. That method posts on one serial background queue and picks the REST call by form
 * path. Each post's result or error reaches only the log, so a true result means only that the
 * posts were queued.
 */
package alpha.xm.android.xtractor;

import alpha.xm.CalendarXMUtils;
import alpha.xm.Utilities;
import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.rest.DsmDataExtractor;
import alpha.xm.android.viewmodels.ReportViewModel;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.util.LinkedMultiValueMap;

@EBean
public class DeviceProvisioner {

    @RestService
    DsmDataExtractor dsmDataExtractor;

    @Bean
    Dsm3Extractor dsm3Extractor;

    @Bean
    AlphaLogger alphaLogger;

    private static final String DSM3_GENERAL_FORM = "/goform/DSM3General";
    private static final String DSM3_APPS_OVERVIEW_FORM = "/goform/AppsOverview";
    private static final String DSM3_PS_FORM = "/goform/AdvPS";
    private static final String DSM3_BATT_MANAGEMENT_FORM = "/goform/BatteryManagement";
    /**
     * Holds the device URL from the last provisionDevice call, minus one trailing slash. It is
     * only passed on to the REST client.
     */
    private String rootUrl = "";

    public boolean provisionDevice(ReportViewModel reportViewModel, String deviceUrl) {
        boolean result = false;
        // A null URL sends nothing and makes the method return false.
        if(deviceUrl != null) {
            rootUrl = deviceUrl;
            // One trailing slash is removed so that the form paths, which start with "/", do not
            // produce a doubled slash when joined to the root.
            if(rootUrl.endsWith("/")) {
                rootUrl = rootUrl.substring(0, rootUrl.length()-1);
            }

            String siteName = getMappedValue("Street", reportViewModel);

            String batteryType = getMappedValue("BattA1Type", reportViewModel);

            boolean hasHeaterMat = false;
            String heaterString = getMappedValue("BattMatType1", reportViewModel);
            // Any non-empty heater mat type answer counts as an installed heater mat. The type
            // text itself is never sent.
            if (!Utilities.isNullOrEmptyString(heaterString)) {
                hasHeaterMat = true;
            }

            // Both lists hold 16 entries in the same order, strings A to D with batteries 1 to 4
            // each. The loop in submitXM3DSM3OnSaveAndClose turns each index back into device
            // field names.
            ArrayList<String> batteryConductances = new ArrayList<>(16);
            ArrayList<String> batteryDates = new ArrayList<>(16);

            batteryConductances.add(getMappedValue("BattA1MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattA2MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattA3MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattA4MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattB1MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattB2MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattB3MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattB4MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattC1MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattC2MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattC3MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattC4MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattD1MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattD2MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattD3MhosCorrect", reportViewModel));
            batteryConductances.add(getMappedValue("BattD4MhosCorrect", reportViewModel));


            batteryDates.add(getMappedValue("BattA1Date", reportViewModel));
            batteryDates.add(getMappedValue("BattA2Date", reportViewModel));
            batteryDates.add(getMappedValue("BattA3Date", reportViewModel));
            batteryDates.add(getMappedValue("BattA4Date", reportViewModel));
            batteryDates.add(getMappedValue("BattB1Date", reportViewModel));
            batteryDates.add(getMappedValue("BattB2Date", reportViewModel));
            batteryDates.add(getMappedValue("BattB3Date", reportViewModel));
            batteryDates.add(getMappedValue("BattB4Date", reportViewModel));
            batteryDates.add(getMappedValue("BattC1Date", reportViewModel));
            batteryDates.add(getMappedValue("BattC2Date", reportViewModel));
            batteryDates.add(getMappedValue("BattC3Date", reportViewModel));
            batteryDates.add(getMappedValue("BattC4Date", reportViewModel));
            batteryDates.add(getMappedValue("BattD1Date", reportViewModel));
            batteryDates.add(getMappedValue("BattD2Date", reportViewModel));
            batteryDates.add(getMappedValue("BattD3Date", reportViewModel));
            batteryDates.add(getMappedValue("BattD4Date", reportViewModel));

            // The site id becomes the device system name and the street answer its system
            // location, following the argument order of the call below.
            String siteID = reportViewModel.getModel().getSiteId();

            // The REST client is configured before any post is queued, because every form
            // submission uses these settings.
            dsmDataExtractor.setRootUrl(rootUrl);
            dsmDataExtractor.setHttpBasicAuth("deviceuser", "PASSWORD_PLACEHOLDER");
            dsmDataExtractor.setHeader("Content-Type", "multipart/form-data");
            result = submitXM3DSM3OnSaveAndClose(siteID, siteName, batteryType, hasHeaterMat, batteryConductances, batteryDates);

        }
        return result;
    }

    private String getMappedValue(String source, ReportViewModel reportViewModel) {

        // No mapping is applied: the key is used directly as the answer name.
        return reportViewModel.getAnswerString(source);
    }

    /**
     * Posts run on the background queue named provision, one at a time in the order they were
     * queued, so callers return before any request completes. The form path is matched by
     * lowercase substring, in the order below. A path that matches none is logged and dropped.
     * Exceptions are logged and not rethrown, so one failed post does not stop the later ones.
     */
    @Background(serial = "provision")
    public void submitDSM3Data(LinkedMultiValueMap<String, String> data, String formPage) {

        try {
            String resultStr;

            if (formPage.toLowerCase().contains("appsoverview")) {
                resultStr = dsmDataExtractor.submitAppsOverview(data);
            } else if (formPage.toLowerCase().contains("advps")) {
                resultStr = dsmDataExtractor.submitAdvPS(data);
            } else if (formPage.toLowerCase().contains("batterymanagement")) {
                resultStr = dsmDataExtractor.submitBatteryManagement(data);
            } else if (formPage.toLowerCase().contains("general")) {
                resultStr = dsmDataExtractor.submitGeneralData(data);
            } else {
                alphaLogger.d(String.format("Unknown formPage: %s", formPage));
                return;
            }
            alphaLogger.d(String.format("Provision Data Result: %s (formPage = %s)", resultStr, formPage));

        } catch (Exception ex) {
            ex.printStackTrace();
            alphaLogger.d(String.format("Provision data exception: %s (formPage = %s)", ex.getMessage(), formPage));
        }
    }

    public boolean submitSystemData(String systemName, String systemLocation) {

        // Name and location go out as two separate posts to the general form, each only if its
        // value is non-empty. The method returns true whatever happens to those posts.
        LinkedMultiValueMap<String, String> data = new LinkedMultiValueMap<>();

        data.add("Connection", "Close");

        if (!Utilities.isNullOrEmptyString(systemName)) {
            data.add("systemname", systemName);
            submitDSM3Data(data, DSM3_GENERAL_FORM);
        }

        if (!Utilities.isNullOrEmptyString(systemLocation)) {
            data = new LinkedMultiValueMap<>();
            data.add("systemlocation", systemLocation);
            data.add("Connection", "Close");
            submitDSM3Data(data, DSM3_GENERAL_FORM);
        }

        return true;
    }

    /**
     * Queues every setting in a fixed order. General system data comes first, then the apps
     * overview authorization and clock, then the power supply battery model and heater mat. Last
     * come the battery management authorization and the per-battery dates and conductances.
     */
    public boolean submitXM3DSM3OnSaveAndClose(String systemName, String systemLocation, String batteryType, boolean hasHeaterMat, ArrayList<String> batteryConductances, ArrayList<String> batteryDates) {

        // System name/address - General form
        boolean result = submitSystemData(systemName, systemLocation);
        if(result == false) {
            return false;
        }

        // Application Clock - Apps Overview form
        LinkedMultiValueMap<String, String> data = new LinkedMultiValueMap<>();
        // The authorization post is queued ahead of the clock post to the same form, and the
        // serial queue keeps that order.
        data.add("UserAuthorization", "1");
        submitDSM3Data(data, DSM3_APPS_OVERVIEW_FORM);

        CalendarXMUtils calendarXMUtils = new CalendarXMUtils();
        // The clock value is the count Utilities.getSecondsSince2000 computes from the current
        // year, month, day, hour, minute and second. Each of those is parsed from the string
        // CalendarXMUtils returns.
        int currentTimeSeconds2000 = Utilities.getSecondsSince2000(Integer.parseInt(calendarXMUtils.getYear()), Integer.parseInt(calendarXMUtils.getMonthNumber()), Integer.parseInt(calendarXMUtils.getDay()), Integer.parseInt(calendarXMUtils.getHour24()), Integer.parseInt(calendarXMUtils.getMinute()), Integer.parseInt(calendarXMUtils.getSecond()));
        data = new LinkedMultiValueMap<>();
        data.add("ApplicationClock", String.valueOf(currentTimeSeconds2000));
        submitDSM3Data(data, DSM3_APPS_OVERVIEW_FORM);


        // Battery data - Adv Power Supply form
        if (!Utilities.isNullOrEmptyString(batteryType))
        {
            int batteryTypeInt = 0;
            // The substring checks run in order and the first match wins, so text containing
            // several of these names gets the earliest one. A type that matches none is sent as 0.
            if (batteryType.contains("70HPL")) { batteryTypeInt = 1; }
            else if (batteryType.contains("85GXL")) { batteryTypeInt = 2; }
            else if (batteryType.contains("115HPL")) { batteryTypeInt = 3; }
            else if (batteryType.contains("165GXL")) { batteryTypeInt = 4; }
            else if (batteryType.contains("180GXL")) { batteryTypeInt = 5; }
            else if (batteryType.contains("195GOLD")) { batteryTypeInt = 6; }
            else if (batteryType.contains("195GXL")) { batteryTypeInt = 7; }
            else if (batteryType.contains("210GXL")) { batteryTypeInt = 8; }
            else if (batteryType.contains("220GXL")) { batteryTypeInt = 9; }
            else if (batteryType.contains("220HPL")) { batteryTypeInt = 10; }
            else if (batteryType.contains("220GOLD")) { batteryTypeInt = 11; }
            else if (batteryType.contains("3.5HP")) { batteryTypeInt = 12; }
            else if (batteryType.contains("4.0HP")) { batteryTypeInt = 13; }
            else if (batteryType.contains("170XLT")) { batteryTypeInt = 14; }

            data = new LinkedMultiValueMap<>();
            data.add("PSdeviceId", "1");
            data.add("Battery Model_PS", String.valueOf(batteryTypeInt));
            submitDSM3Data(data, DSM3_PS_FORM);
        }

        // The heater mat flag is sent even when no battery type was given, as "1" for installed
        // and "0" otherwise.
        data = new LinkedMultiValueMap<>();
        data.add("PSdeviceId", "1");
        data.add("Heater Mat Installed_PS", hasHeaterMat ? "1" : "0");
        submitDSM3Data(data, DSM3_PS_FORM);

        // Battery data - Battery Data form
        data = new LinkedMultiValueMap<>();
        // As on the apps overview form, authorization is queued before the battery fields that
        // follow.
        data.add("UserAuthorization", "1");
        submitDSM3Data(data, DSM3_BATT_MANAGEMENT_FORM);

        // The index lookup into batteryDates relies on that list being at least as long as
        // batteryConductances and in the same order, as provisionDevice builds them.
        for (int i = 0; i < batteryConductances.size(); i++)
        {
            // Index i gives string letter A plus i/4 and battery number i%4+1. So i=0 gives
            // "String A Battery 1", i=5 gives "String B Battery 2" and i=15 gives "String D
            // Battery 4". The suffix _1 marks the conductance field and _2 the date field.
            char stringLetter = (char)(('A') + i / 4);
            char batteryNumberChar = (char) ((i%4 + 1) + ('0'));

            String conductanceField = "String " + stringLetter + " Battery " + batteryNumberChar + "_1";
            String dateField = "String " + stringLetter + " Battery " + batteryNumberChar + "_2";

            String batteryDate = batteryDates.get(i);
            if (!Utilities.isNullOrEmptyString(batteryDate))
            {
                // A date is read as two month digits followed by the year digits. "0715" gives
                // month "7/" once the leading zero is dropped and year 15, and is sent as
                // "7/2015". "1108" is sent as "11/2008". A date shorter than three characters, or
                // one with a non-numeric year, throws, and nothing here catches it.
                String monthString = batteryDate.substring(0,2);
                if (monthString.charAt(0) == '0') { monthString = monthString.substring(1); }
                monthString += "/";

                String yearString = batteryDate.substring(2);

                int yearDigit = Integer.parseInt(yearString);

                // Years before 2004 skip this battery entirely, conductance included
                if (yearDigit < 4) {
                    continue;
                }

                // Single-digit years get the prefix 200 and others the prefix 20, so 7 becomes
                // 2007 and 12 becomes 2012.
                if (yearDigit < 10) { yearString = "200" + String.valueOf(yearDigit); }
                else { yearString = "20" + String.valueOf(yearDigit); }

                monthString += yearString;

                data = new LinkedMultiValueMap<>();
                data.add(dateField, monthString);
                // The date is queued before the conductance of the same battery, each as its own
                // post.
                submitDSM3Data(data, DSM3_BATT_MANAGEMENT_FORM);
            }

            String batteryConductance = batteryConductances.get(i);
            // Conductance text is sent as given, without parsing, and only when it is non-empty.
            if (!Utilities.isNullOrEmptyString(batteryConductance))
            {
                data = new LinkedMultiValueMap<>();
                data.add(conductanceField, batteryConductance);
                submitDSM3Data(data, DSM3_BATT_MANAGEMENT_FORM);
            }
        }

        // Returns true once all posts are queued. Their outcomes appear only in the log.
        return true;
    }
}
