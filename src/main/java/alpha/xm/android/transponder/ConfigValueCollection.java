/*
 * Plain ArrayList of config values, used as the field type in DsmData.
 */
package alpha.xm.android.transponder;

import java.util.ArrayList;

public class ConfigValueCollection extends ArrayList<ConfigValue> {
}
