/*
 * One part number from a work item's part lines, stored in WorkItemParts and linked to its
 * WorkItem; toString may return null.
 */
package alpha.xm.android.configuration;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name="WorkItemParts")
public class WorkItemPart implements Serializable {

    @Column(name = "WorkItem")
    public WorkItem workItem;

    @Column(name = "PartNumber")
    public String partNumber;

    @Override
    public String toString() {
        return partNumber;
    }
}
