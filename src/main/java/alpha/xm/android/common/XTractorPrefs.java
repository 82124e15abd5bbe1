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
}
