/*
 * Reads a DSM3 device over a REST client and copies its settings into a ReportViewModel. getInfo
 * fetches the general JSON and wraps it in a TransponderInfo. extract takes that result, fetches
 * four more JSON sections and feeds every section through fillDsmDetails, which walks each
 * DsmData's config collections and writes mapped, converted values as answers. An extra section
 * that fails to load is logged and left out, while missing general data aborts with
 * ExtractException. startSelfTest and stopSelfTest post a two-field form through the same client
 * and report success as a boolean.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.R;
import alpha.xm.android.report.BatteryInfo;
import alpha.xm.android.rest.DsmDataExtractor;
import alpha.xm.android.transponder.ConfigValue;
import alpha.xm.android.transponder.ConfigValueCollection;
import alpha.xm.android.transponder.DsmData;
import alpha.xm.android.transponder.DsmGeneralData;
import alpha.xm.android.transponder.ITransponderData;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.transponder.TransponderType;
import alpha.xm.android.transponder.TypeOfTransponder;
import alpha.xm.android.viewmodels.ReportViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.rest.RestService;
import org.joda.time.DateTime;
import org.springframework.util.LinkedMultiValueMap;

@EBean
public class Dsm3Extractor
    extends BaseExtractor
{

    /**
     * REST client used for every request in this class; setRootUrl only forwards the URL to it.
     */
    @RestService
    DsmDataExtractor dsmDataExtractor;

    @Override
    public void setRootUrl(String url)
    {

        dsmDataExtractor.setRootUrl(url);
    }

    @Override
    public TransponderInfo<ITransponderData> getInfo()
    {

        // getGeneralData returns the raw JSON text, which Gson then maps onto DsmGeneralData.
        String data = dsmDataExtractor.getGeneralData();

        // Fields marked final, transient or static in DsmGeneralData are neither filled from nor
        // written to JSON; Gson skips transient and static fields by default, and this list adds
        // final ones.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

        DsmGeneralData generalData = gson.fromJson(data, DsmGeneralData.class);

        // The result is always tagged DSM3 and Indian, whatever the JSON holds.
        return new TransponderInfo<>(TransponderType.DSM3, TypeOfTransponder.Indian, generalData);
    }

    @Override
    public void extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel)
        throws ExtractException
    {

        // super.extract runs even when transponderInfo is null; in that case the rest of this
        // method is skipped.
        super.extract(transponderInfo, reportViewModel);

        if (null != transponderInfo)
        {
            // Each optional section stays null when its fetch throws, returns null or fails to
            // parse, and a null section is later logged and skipped.
            DsmGeneralData advCommData = null;
            DsmGeneralData advPsData = null;
            DsmGeneralData appsOverview = null;
            DsmGeneralData xm3PS1 = null;

            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

            // Each fetch has its own try so that one failing endpoint does not stop the others;
            // the log text fills the FailedToRetrieveDSMData resource with the section name and
            // the exception message.
            try
            {
                String advCommDataString = dsmDataExtractor.getAdvComm();

                if (null != advCommDataString)
                {
                    advCommData = gson.fromJson(advCommDataString, DsmGeneralData.class);
                }
            }
            catch (Exception ex)
            {
                alphaLogger.e(String.format(rootContext.getString(R.string.FailedToRetrieveDSMData), "advComm", ex.getMessage()), ex);
            }

            try
            {
                String advPsDataString = dsmDataExtractor.getAdvPS();

                if (null != advPsDataString)
                {
                    advPsData = gson.fromJson(advPsDataString, DsmGeneralData.class);
                }
            }
            catch (Exception ex)
            {
                alphaLogger.e(String.format(rootContext.getString(R.string.FailedToRetrieveDSMData), "advPS", ex.getMessage()), ex);
            }

            try
            {
                String appsOverviewString = dsmDataExtractor.getAppsOverview();

                if (null != appsOverviewString)
                {
                    appsOverview = gson.fromJson(appsOverviewString, DsmGeneralData.class);
                }
            }
            catch (Exception ex)
            {
                alphaLogger.e(String.format(rootContext.getString(R.string.FailedToRetrieveDSMData), "appsOverview", ex.getMessage()), ex);
            }

            try
            {
                String xm3PS1String = dsmDataExtractor.getXM3PS1();

                if (null != xm3PS1String)
                {
                    xm3PS1 = gson.fromJson(xm3PS1String, DsmGeneralData.class);
                }
            }
            catch (Exception ex)
            {
                alphaLogger.e(String.format(rootContext.getString(R.string.FailedToRetrieveDSMData), "xm3PS1", ex.getMessage()), ex);
            }

            // The data must be the DsmGeneralData that getInfo builds; any other ITransponderData
            // type fails this cast with ClassCastException.
            DsmGeneralData generalData = (DsmGeneralData)transponderInfo.getTransponderData();

            // All four optional fetches have already run at this point, but this method has
            // written no answer yet, so throwing here leaves the report unchanged by this call.
            if (null == generalData)
            {
                alphaLogger.d(String.format(rootContext.getString(R.string.DSMDataIsNull), "generalData"));
                throw new ExtractException("GeneralData is null.");
            }

            // Communication
            fillDsmDetails(generalData.getCommunication(), reportViewModel);

            // Powersupply
            fillDsmDetails(generalData.getPowerSupply(), reportViewModel);

            // IO
            fillDsmDetails(generalData.getIOConfig(), reportViewModel);

            // Battery
            fillDsmDetails(generalData.getBattery(), reportViewModel);

            // Generator
            fillDsmDetails(generalData.getGenerator(), reportViewModel);

            // The optional sections are written in a fixed order after the five general groups:
            // advComm, advPS, appsOverview, then xm3PS1.
            if (null != advCommData)
            {
                fillDsmDetails(advCommData.getNetwork(), reportViewModel);
                fillDsmDetails(advCommData.getDocsis(), reportViewModel);
                fillDsmDetails(advCommData.getSnmp(), reportViewModel);
                fillDsmDetails(advCommData.getMiscellaneous(), reportViewModel);
            }
            else
            {
                alphaLogger.d(String.format(rootContext.getString(R.string.DSMDataIsNull), "advCommData"));
            }

            if (null != advPsData)
            {
                fillDsmDetails(advPsData.getAdvPowerSupply(), reportViewModel);
            }
            else
            {
                alphaLogger.d(String.format(rootContext.getString(R.string.DSMDataIsNull), "advPsData"));
            }

            if (null != appsOverview)
            {
                fillDsmDetails(appsOverview.getAlphaApps(), reportViewModel);
                fillDsmDetails(appsOverview.getAppsUtility(), reportViewModel);
            }
            else
            {
                alphaLogger.d(String.format(rootContext.getString(R.string.DSMDataIsNull), "appsOverview"));
            }
            if (null != xm3PS1)
            {
                // XM3PS1 DSM Data
                fillDsmDetails(xm3PS1.getAdvPowerSupplyHwFw(), reportViewModel);
                fillDsmDetails(xm3PS1.getAdvPowerSupply(), reportViewModel);
            }
            else
            {
                alphaLogger.d(String.format(rootContext.getString(R.string.DSMDataIsNull), "xm3PS1"));
            }
        }
    }

    /**
     * Does nothing unless the inherited reportViewModel is set. Otherwise it calls getInfo for a
     * fresh read and, for each battery, stores its vNoLoad value under that battery's
     * battUnderLoadKey.
     */
    @Override
    public void extractBatterySelfTestInfo()
        throws ExtractException
    {

        if (null != reportViewModel)
        {
            TransponderInfo<ITransponderData> selfTestTransponderInfo = getInfo();

            ITransponderData selfTestTransponderData = selfTestTransponderInfo.getTransponderData();

            if (null != selfTestTransponderData)
            {

                for (BatteryInfo batteryInfo : selfTestTransponderData.getBatteries())
                {
                    reportViewModel.setAnswer(batteryInfo.getBattUnderLoadKey(), batteryInfo.getvNoLoad(), true);
                }

            }

        }
    }

    /**
     * A null sourceData is skipped, as is each of its seven collections that is null.
     */
    void fillDsmDetails(DsmData sourceData, ReportViewModel reportViewModel)
    {
        if (null == sourceData)
        {
            return;
        }
        fillDsmDetails(sourceData.getConfigValues(), reportViewModel);
        fillDsmDetails(sourceData.getClasses(), reportViewModel);
        fillDsmDetails(sourceData.getImages(), reportViewModel);
        fillDsmDetails(sourceData.getSetImages(), reportViewModel);
        fillDsmDetails(sourceData.getSetInputs(), reportViewModel);
        fillDsmDetails(sourceData.getRFThresholds(), reportViewModel);
        fillDsmDetails(sourceData.getRadioButtons(), reportViewModel);
    }

    /**
     * Each ConfigValue id is looked up in config_mappings; ids with no mapping are dropped, and
     * for a mapped id only the first report key in its list receives the value.
     */
    void fillDsmDetails(ConfigValueCollection sourceValues, ReportViewModel reportViewModel)
    {

        if (null != sourceValues)
        {
            for (ConfigValue configValue : sourceValues)
            {
                String key = configValue.getId();
                String value = configValue.getValue();

                if (null != config_mappings.get(key))
                {

                    String valueKey = config_mappings.get(key).get(0);

                    // Duration is tested before Voltage, so a key such as BatteryVoltageDuration
                    // gets only the minute conversion.
                    if (valueKey.endsWith("Duration"))
                    {
                        // Convert a duration like "01h:02m:30s" into whole minutes, rounding on seconds
                        try
                        {
                            SimpleDateFormat parser = new SimpleDateFormat("HH'h':mm'm':ss's'");
                            DateTime startTime = new DateTime(parser.parse(value));

                            // Example: 02h:10m:45s gives minute of day 130, and 45 seconds rounds
                            // it up to 131; 00h:45m:29s stays 45.
                            int mins = startTime.getMinuteOfDay();

                            if (startTime.getSecondOfMinute() >= 30)
                            {
                                mins++;
                            }

                            value = String.valueOf(mins);

                        }
                        catch (Exception e)
                        {
                            // On a parse failure the raw text is kept and is still written as the
                            // answer below.
                            e.printStackTrace();
                        }
                    }
                    else if (valueKey.contains("Voltage"))
                    {
                        // Only the word Volts is removed, so 13.6Volts becomes 13.6.
                        value = value.replace("Volts", "");
                    }

                    // The tamper value is matched case-insensitively: open or not installed become
                    // false, closed or installed become true, and any other text is stored as it
                    // is.
                    if (valueKey.equalsIgnoreCase("TamperSwitch"))
                    {
                        if (value.equalsIgnoreCase("open") || value.equalsIgnoreCase("not installed"))
                        {
                            reportViewModel.setAnswer(valueKey, false, true);
                        }
                        else if (value.equalsIgnoreCase("closed") || value.equalsIgnoreCase("installed"))
                        {
                            reportViewModel.setAnswer(valueKey, true, true);
                        }
                        else
                        {
                            reportViewModel.setAnswer(valueKey, value, true);
                        }
                    }
                    else
                    {
                        reportViewModel.setAnswer(valueKey, value, true);
                    }
                }
            }
        }
    }

    /**
     * Returns true once the request completes without an exception; the response body is only
     * logged. Start and stop differ only in the PSselftest value sent, which is 2 here and 1 in
     * stopSelfTest.
     */
    public boolean startSelfTest()
    {
        boolean result = true;

        try
        {
            dsmDataExtractor.setHttpBasicAuth("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");

            String response = dsmDataExtractor.selfTest(new SelfTestData("2", "1"));

            alphaLogger.d(String.format("Start self test: %s", response));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            result = false;

            alphaLogger.d(String.format("Start self test exception: %s", ex.getMessage()));
        }

        return result;
    }

    /**
     * Sends the same request as startSelfTest with PSselftest set to 1; any exception is caught,
     * logged and reported as false.
     */
    public boolean stopSelfTest()
    {
        boolean result = true;

        try
        {
            dsmDataExtractor.setHttpBasicAuth("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");

            String response = dsmDataExtractor.selfTest(new SelfTestData("1", "1"));

            alphaLogger.d(String.format("Stop self test: %s", response));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            result = false;

            alphaLogger.d(String.format("Stop self test exception: %s", ex.getMessage()));
        }

        return result;
    }

    /**
     * Form body for selfTest, holding PSselftest and PSdeviceId as single values in insertion
     * order; both self test calls pass 1 as the device id.
     */
    public class SelfTestData
        extends LinkedMultiValueMap<String, String>
    {
        public SelfTestData(String psSelfTest, String psDeviceId)
        {

            add("PSselftest", psSelfTest);
            add("PSdeviceId", psDeviceId);
        }
    }

}
