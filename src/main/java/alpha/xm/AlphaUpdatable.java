package alpha.xm;

import java.util.ArrayList;

/**
 * This serves as an interface to make different Alpha objects work together to display any needed updates about the configurations, report data,
 * and data properties.
 */
public interface AlphaUpdatable {
    public void showAsRequired( boolean showAsRequired );

    /**
     * Every method takes the setting's name as the key, so an implementer can route each update to
     * the matching entry.
     */
    public String showAsInvalid( String setting );

    public void setValues( String setting, ArrayList<String> values );

    public void valuesUpdated( String setting, ArrayList<String> values );

    public void setAutomaticOrManual( String setting, boolean automaticListener );

    public void clear( String setting );
}
