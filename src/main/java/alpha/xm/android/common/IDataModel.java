/*
 * Generic contract for pulling a list of items of type T out of a Report.
 */
package alpha.xm.android.common;

import alpha.xm.android.report.Report;

import java.util.List;

public interface IDataModel<T>{
    public List<T> getItems(Report report);
}
