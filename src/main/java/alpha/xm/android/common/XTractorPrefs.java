package alpha.xm.android.common;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * UNIQUE scope stores these values in a private file named "XTractorPrefs".
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface XTractorPrefs {

    /**
     * Language is "en" until one is saved.
     */
    @DefaultString("en")
    String language();

    /**
     * Every address the app calls is one of the settings below, so runs can point them at
     * stand-ins. The licence server that ActivationManager asks.
     */
    @DefaultString("https://licensing.example.com/license")
    String licenseServerUrl();

    /**
     * The XTractor SOAP web service (project files, site assignments, uploads).
     */
    @DefaultString("https://xtractor.example.com/XTractor.asmx")
    String xtractorServiceUrl();

    /**
     * The Parse REST service that submission logs are posted to.
     */
    @DefaultString("https://api.parse.com/1")
    String parseRestUrl();

    /**
     * The transponder addresses that detection picks among (test, production and local mode).
     */
    @DefaultString("http://203.0.113.136")
    String debugTransponderUri();

    @DefaultString("http://192.168.100.1")
    String prodTransponderUri();

    @DefaultString("http://192.168.2.23:9000")
    String localTransponderUri();
}
