/*
 * Backs the XTractorPrefs settings with the private SharedPreferences file 'XTractorPrefs'. Each
 * getter returns a field bound to one key and its default, so reading it gives the stored string,
 * or the default when nothing is stored. edit() hands out an editor whose fields chain writes
 * under the same keys. Readers and the editor share only the underlying preferences, so readers
 * see new values once an edit is applied.
 */
package alpha.xm.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class XTractorPrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public XTractorPrefs_(Context context) {
        // The file name and private mode fix where the values live; renaming either leaves earlier
        // stored settings unreachable.
        super(context.getSharedPreferences("XTractorPrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    public XTractorPrefs_.XTractorPrefsEditor_ edit() {
        return new XTractorPrefs_.XTractorPrefsEditor_(getSharedPreferences());
    }

    /**
     * These key strings must match the editor's keys below. For example, language() reads 'en'
     * until the editor stores another value under 'language'.
     */
    public StringPrefField language() {
        return stringField("language", "en");
    }

    public StringPrefField licenseServerUrl() {
        return stringField("licenseServerUrl", "https://licensing.example.com/license");
    }

    public StringPrefField xtractorServiceUrl() {
        return stringField("xtractorServiceUrl", "https://xtractor.example.com/XTractor.asmx");
    }

    public StringPrefField parseRestUrl() {
        return stringField("parseRestUrl", "https://api.parse.com/1");
    }

    public StringPrefField debugTransponderUri() {
        return stringField("debugTransponderUri", "http://203.0.113.136");
    }

    public StringPrefField prodTransponderUri() {
        return stringField("prodTransponderUri", "http://192.168.100.1");
    }

    public StringPrefField localTransponderUri() {
        return stringField("localTransponderUri", "http://192.168.2.23:9000");
    }

    /**
     * Each method returns a field for the same key as the matching getter. Put calls return this
     * editor, so several settings can be changed in one chain before applying.
     */
    public final static class XTractorPrefsEditor_
        extends EditorHelper<XTractorPrefs_.XTractorPrefsEditor_>
    {

        XTractorPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<XTractorPrefs_.XTractorPrefsEditor_> language() {
            return stringField("language");
        }

        public StringPrefEditorField<XTractorPrefs_.XTractorPrefsEditor_> licenseServerUrl() {
            return stringField("licenseServerUrl");
        }

        public StringPrefEditorField<XTractorPrefs_.XTractorPrefsEditor_> xtractorServiceUrl() {
            return stringField("xtractorServiceUrl");
        }

        public StringPrefEditorField<XTractorPrefs_.XTractorPrefsEditor_> parseRestUrl() {
            return stringField("parseRestUrl");
        }

        public StringPrefEditorField<XTractorPrefs_.XTractorPrefsEditor_> debugTransponderUri() {
            return stringField("debugTransponderUri");
        }

        public StringPrefEditorField<XTractorPrefs_.XTractorPrefsEditor_> prodTransponderUri() {
            return stringField("prodTransponderUri");
        }

        public StringPrefEditorField<XTractorPrefs_.XTractorPrefsEditor_> localTransponderUri() {
            return stringField("localTransponderUri");
        }

    }

}
