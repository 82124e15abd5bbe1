package alpha.xm.android.report;

import alpha.xm.android.XTBaseModel;

import java.util.ArrayList;

/**
 * A value a choice question offers. An answer selects it when it equals value, is one of values, or
 * lies in range.
 */
public class ValueDefinition extends XTBaseModel {
    Object value;
    ArrayList<Object> values;
    Range range;

    public ValueDefinition() {
    }

    public Object getValue() { return value; }

    public ArrayList<Object> getValues() { return values; }

    public Range getRange() { return range; }

    public static class Range extends XTBaseModel {
        Object lo;
        Object hi;

        public Range() {
        }

        public Object getLo() { return lo; }

        public Object getHi() { return hi; }
    }
}
