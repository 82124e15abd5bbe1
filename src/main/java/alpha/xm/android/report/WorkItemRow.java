/*
 * Gives a view of one numbered work item kept in a Report's answers under keys WorkItemN,
 * WorkItemQtyN and WorkItemPartNumN. The row holds only its index and report: every getter reads
 * the answer map and every setter writes through Report.setAnswer or removeAnswer, then notifies
 * observers. A row counts as existing when its WorkItemN answer has a non-null value.
 */
package alpha.xm.android.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class WorkItemRow extends Observable implements Serializable{
    /**
     * getWorkItems scans indexes 1 to this value, so items stored above 25 are never found.
     */
    static int MAX_ITEMS = 25;

    public int workItemIndex = -1;

    Report report;

    public WorkItemRow(int workItemIndex, Report report) {

        super();
        this.workItemIndex = workItemIndex;
        this.report = report;
    }

    /**
     * Item type "" makes isSet true, so the new row is listed by getWorkItems; the part number is
     * stored as a null value, not removed.
     */
    public void createNew(){

        setItemType("");
        setQuantity(0);
        setPartNumber(null);
    }

    public boolean isSet(){

        return getItemType() != null;
    }

    public void setReportValue(String itemKey, Object val, boolean delIfNull){

        Answer answer = report.getAnswer(itemKey);

        // Removes the key only when asked; otherwise even a null value is stored as an answer.
        if (val == null && delIfNull) {
            report.removeAnswer(itemKey);
            raiseChanged();

        } else {
            // Keeps the existing answer's extracted flag so editing a value does not reset it.
            boolean isExtracted = answer != null ? answer.getIsExtracted() : false;
            report.setAnswer(itemKey, new Answer(itemKey, val, isExtracted));
            raiseChanged();
        }
    }

    private void raiseChanged(){

        setChanged();
        notifyObservers();
    }

    /**
     * Returns null for an index with no item type, so callers can tell empty slots apart.
     */
    public static WorkItemRow get(int index, Report report){

        WorkItemRow wir = new WorkItemRow(index, report);

        if (!wir.isSet()){
            wir = null;
        }
        return wir;
    }

    /**
     * Removing all three keys makes get return null for this index afterwards.
     */
    public boolean delete(){

        setItemType(null, true);
        setQuantity(null, true);
        setPartNumber(null, true);

        return true;
    }

    public static List<WorkItemRow> getWorkItems(Report report){

        List<WorkItemRow> rows = new ArrayList<WorkItemRow>();

        // Gaps are skipped: with items at 1 and 3 only, the list holds those two rows.
        for (int i =1; i<=MAX_ITEMS; i++){

            WorkItemRow wir = get(i, report);

            if (wir != null) {
                rows.add(wir);
            }
        }

        return rows;
    }

    public ValidationInfo validate(){

        ValidationInfo validateWorkItem = new ValidationInfo();

        // Two fields are checked, item type and quantity; the part number is not. Type "" with
        // quantity 5 gives invalidCount 1 and validCount 1.
        validateWorkItem.total = 2;

        if (getItemType() == null || getItemType().equalsIgnoreCase("") ){

            validateWorkItem.invalidCount++;
        }
        else {

            validateWorkItem.validCount++;
        }

        if (getQuantity() == null){

            validateWorkItem.invalidCount++;
        }
        else {

            validateWorkItem.validCount++;
        }

        return validateWorkItem;
    }

    public String getItemType(){

        String itemKey = "WorkItem" + workItemIndex;

        return report.getAnswer(itemKey) != null && report.getAnswer(itemKey).getValue() != null ? report.getAnswer(itemKey).getValue().toString() : null;
    }
    public void setItemType(String val){
        setItemType(val, false);
    }

    public void setItemType(String val, boolean delIfNull){

        String itemKey = "WorkItem" + workItemIndex;

        setReportValue(itemKey, val, delIfNull);
    }

    public Integer getQuantity(){

        String itemKey = "WorkItemQty" + workItemIndex;
        Integer qty = null;

        try {
            // Non-numeric text such as "abc" throws, is caught, and reads as null, which validate
            // counts as invalid.
            qty = report.getAnswer(itemKey) != null && report.getAnswer(itemKey).getValue() != null ?  Integer.valueOf(report.getAnswer(itemKey).getValue().toString()) : null;
        }
        catch (Exception e){ }

        return qty;
    }

    public void setQuantity(Integer val){
        setQuantity(val, false);
    }

    public void setQuantity(Integer val, boolean delIfNull){

        String itemKey = "WorkItemQty" + workItemIndex;

        setReportValue(itemKey, val, delIfNull);
    }

    public String getPartNumber(){

        String itemKey = "WorkItemPartNum" + workItemIndex;
        return report.getAnswer(itemKey) != null && report.getAnswer(itemKey).getValue() != null ? report.getAnswer(itemKey).getValue().toString() : null;
    }

    public void setPartNumber(String val){
        setPartNumber(val, false);
    }

    public void setPartNumber(String val, boolean delIfNull){
        String itemKey = "WorkItemPartNum" + workItemIndex;

        setReportValue(itemKey, val, delIfNull);
    }
}
