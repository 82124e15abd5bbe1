package alpha.xm.android.report;

import alpha.xm.android.XTBaseModel;

/**
 * A named value of an options or choice question. The spinner shows, and raises, its string form.
 */
public class Option extends XTBaseModel {
    String name;
    Object value;

    public Option() {
    }

    public Option(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }

    public Object getValue() { return value; }

    @Override
    public String toString() {
        return name != null ? name : value != null ? value.toString() : "";
    }
}
