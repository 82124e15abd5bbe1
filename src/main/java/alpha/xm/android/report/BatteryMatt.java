/*
 * Treats one numbered battery mat as two report answers, a type and a quantity, each keyed by a
 * prefix with the mat index appended. Reads fetch and convert the stored answer value on every
 * call. Writes go through setReportValue, which either stores a new Answer or removes the key,
 * then notifies observers. A mat counts as present only when its type answer holds a non-null
 * value, and get and getBatteryMats use that test to skip empty slots. Only the index and the
 * report are held, so two instances for the same index read the same data.
 */
package alpha.xm.android.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class BatteryMatt extends Observable implements Serializable {
    /**
     * Highest index scanned by getBatteryMats, which runs from 1 to this value inclusive.
     */
    static int MAX_BATTERY_MATS = 6;
    public int mattIndex;
    /**
     * Keys are these prefixes plus the index, e.g. index 3 gives "BattMatType3" and "BattMatQty3".
     */
    String KEY_TYPE = "BattMatType";
    String KEY_QUANTITY = "BattMatQty";

    Report report;

    public BatteryMatt(int mattIndex, Report report) {
        this.mattIndex = mattIndex;
        this.report = report;
    }

    /**
     * Stores an empty type rather than null, so isSet then reports true, along with a zero
     * quantity.
     */
    public void createNew() {
        setItemType("");
        setQuantity(0);
    }

    public boolean isSet() {
        return getItemType() != null;
    }

    /**
     * An overwrite keeps the previous answer's extracted flag. A null value without deleteIfNull
     * is stored as an Answer holding null, which the getters read back as null.
     */
    public void setReportValue(String key, Object value, boolean deleteIfNull) {
        Answer answer = report.getAnswer(key);

        if (value == null && deleteIfNull) {
            report.removeAnswer(key);

            raiseChanged();
        }
        else {
            report.setAnswer(key, new Answer(key, value, answer != null ? answer.getIsExtracted() : false));
            raiseChanged();
        }
    }

    public String getItemType() {
        String key = KEY_TYPE + mattIndex;
        return report.getAnswer(key) != null && report.getAnswer(key).getValue() != null ? report.getAnswer(key).getValue().toString() : null;
    }

    public void setItemType(String itemType) {
        setItemType(itemType, false);
    }

    public void setItemType(String itemType, boolean deleteIfNull) {
        setReportValue(KEY_TYPE + mattIndex, itemType, deleteIfNull);
    }

    public Integer getQuantity() {
        String key = KEY_QUANTITY + mattIndex;
        Integer quantity = null;
        try {
            // Text that is not an integer, such as "2.5", makes valueOf throw; the exception is
            // swallowed and the method returns null.
            quantity = report.getAnswer(key) != null && report.getAnswer(key).getValue() != null ? Integer.valueOf(report.getAnswer(key).getValue().toString()) : null;
        }
        catch (Exception ex) {
        }

        return quantity;
    }

    public void setQuantity(Integer quantity) {
        setQuantity(quantity, false);
    }

    public void setQuantity(Integer quantity, boolean deleteIfNull) {
        setReportValue(KEY_QUANTITY + mattIndex, quantity, deleteIfNull);
    }

    private void raiseChanged() {
        setChanged();
        notifyObservers();
    }

    /// Creates and returns a BatteryMatt object from the given index.
    public static BatteryMatt get(int mattIndex, Report report) {
        BatteryMatt batteryMatt = new BatteryMatt(mattIndex, report);

        // If the battery matt does not have any data, return null
        if (!batteryMatt.isSet())
            batteryMatt = null;

        return batteryMatt;
    }

    /**
     * Each removal raises its own change notification, so observers are told twice; the result is
     * always true.
     */
    public boolean delete() {
        this.setItemType(null, true);
        this.setQuantity(null, true);

        return true;
    }

    /// Get all the battery matts available
    public static List<BatteryMatt> getBatteryMats(Report report) {
        List<BatteryMatt> battMats = new ArrayList<BatteryMatt>();

        for (int i = 1; i <= BatteryMatt.MAX_BATTERY_MATS; i++) {
            BatteryMatt mat = BatteryMatt.get(i, report);
            if (mat != null)
                battMats.add(mat);
        }

        return battMats;
    }

    public ValidationInfo validate() {
        ValidationInfo summary = new ValidationInfo();
        // Two checks are counted, e.g. type "X" with no quantity gives 1 valid and 1 invalid, and
        // an empty type counts as invalid.
        summary.total = 2;

        if (getItemType() == null || getItemType().equalsIgnoreCase(""))
            summary.invalidCount++;
        else
            summary.validCount++;

        if (getQuantity() == null)
            summary.invalidCount++;
        else
            summary.validCount++;

        return summary;
    }
}
