/*
 * Abstract Simple XML root for log records, holding an index element that subclasses inherit and
 * extend.
 */
package alpha.xm.android.transponder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
@SuppressWarnings("unused")
public abstract class BaseLogData {
    @Element
    private Integer index;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer value) {
        index = value;
    }
}
