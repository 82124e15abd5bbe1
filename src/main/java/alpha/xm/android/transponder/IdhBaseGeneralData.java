/*
 * Abstract base that exposes the key-value map behind the Idh data classes.
 */
package alpha.xm.android.transponder;

import java.util.HashMap;

public abstract class IdhBaseGeneralData extends GeneralBaseData {

    public abstract HashMap<String, String> getParsedValues();

}
