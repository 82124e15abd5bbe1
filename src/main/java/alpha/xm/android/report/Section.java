/*
 * Holds one section of a report form, its id, hidden flag, indicator type and ordered pages, which
 * Report.validate walks to find required questions.
 */
package alpha.xm.android.report;

import alpha.xm.android.XTBaseModel;

import java.util.ArrayList;
import java.util.Collection;

public class Section extends XTBaseModel {
    String sectionId;
    boolean hidden;
    ArrayList<Page> pages = new ArrayList<Page>();
    String indicatorType;

    /**
     * A null list keeps the empty default, so a freshly built section never returns null pages;
     * setPages can still store null.
     */
    public Section(ArrayList<Page> pages) {
        if (pages != null){
            this.pages=pages;
        }
    }

    public Section() {
        this(null);
    }

    public Collection<Page> getPages(){
        return pages;
    }

    public void setPages(ArrayList<Page> pagesIn){
        pages = pagesIn; }

    public String getSectionId(){ return sectionId; }

    public void setSectionId(String val){ sectionId = val; }

    public void setHidden(boolean value) { hidden = value; }

    public boolean getHidden() { return hidden; }

    public String getIndicatorType(){ return indicatorType; }

    public void setIndicatorType(String val){ indicatorType = val; }

}
