/*
 * Keeps one dashboard row in step with a ReportViewModel. The constructor subscribes the row, so
 * every change notification, and the first binding of the views, leads to refresh. refresh copies
 * the model's fields and upload state into the text views. Edit opens the report screen for the
 * model's row id. Delete confirms first, then deletes through the view model.
 */
package alpha.xm.android.views;

import alpha.xm.android.R;
import alpha.xm.android.activities.ReportActivity_;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * One report in a dashboard report grid: edit and delete, site ID, date, address, and for a
 * pending report its invalid fields, percent complete and upload progress. It follows the view
 * model, so an upload running in the background shows its progress here.
 */
@EViewGroup(R.layout.view_data_grid_dashboard_row)
public class DataGridDashboardRowView extends TableRow implements Observer {

    @ViewById
    TextView textSiteId;
    @ViewById
    TextView textDate;
    @ViewById
    TextView textAddress;
    @ViewById
    TextView textInvalidFields;
    @ViewById
    TextView textPercentComplete;
    @ViewById
    TextView textUploadProgress;

    /**
     * Must hold a loaded model, because refresh and the click handlers call getModel() without a
     * null check.
     */
    ReportViewModel reportViewModel;

    public DataGridDashboardRowView(Context context, ReportViewModel reportViewModel) {
        super(context);
        this.reportViewModel = reportViewModel;
        reportViewModel.addObserver(this);
    }

    public ReportViewModel getReportViewModel() {
        return reportViewModel;
    }

    /**
     * Runs once the child views are bound; before that point the text views are null.
     */
    @AfterViews
    void onAfterViews() {
        refresh();
    }

    @Override
    public void update(Observable observable, Object data) {
        refresh();
    }

    /**
     * REUSE runs the body at once when already on the UI thread and posts it otherwise. Observable
     * calls update on whatever thread raised the change.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refresh() {
        textSiteId.setText(reportViewModel.getModel().getSiteId());
        textDate.setText(reportViewModel.getModel().getDateCreated());
        textAddress.setText(reportViewModel.getModel().getAddress());

        // The archive grid has no columns for the upload state.
        int pendingVisibility = reportViewModel.isArchived() ? View.GONE : View.VISIBLE;
        textInvalidFields.setVisibility(pendingVisibility);
        textPercentComplete.setVisibility(pendingVisibility);
        textUploadProgress.setVisibility(pendingVisibility);

        textInvalidFields.setText(reportViewModel.getModel().getInvalidFields());
        // Rounded to a whole number, so 66.6 shows "67%"; the %% writes a literal percent sign.
        textPercentComplete.setText(String.format("%d%%", Math.round(reportViewModel.getModel().getPercentComplete())));

        // The status takes priority over the number: a failed or finished upload shows its label.
        // Otherwise a progress of 40 shows "40%", and zero or less leaves the cell empty.
        ReportViewModel.Status status = reportViewModel.getStatus();
        if (status == ReportViewModel.Status.ErrorUploading) {
            textUploadProgress.setText(R.string.UploadFailed);
        } else if (status == ReportViewModel.Status.Uploaded) {
            textUploadProgress.setText(R.string.Uploaded);
        } else if (reportViewModel.getModel().getUploadProgress() > 0) {
            textUploadProgress.setText(String.format("%d%%", reportViewModel.getModel().getUploadProgress()));
        } else {
            textUploadProgress.setText("");
        }
    }

    @Click(R.id.btnEdit)
    void onEdit() {
        // Passes this model's row id as reportId to the report screen.
        ReportActivity_.intent(getContext()).reportId(reportViewModel.getModel().getId()).start();
    }

    /**
     * Asks first; deleting removes the row and the PDF, and the grids refresh on the update.
     */
    @Click(R.id.btnDelete)
    void onDelete() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.DeleteReportTitle)
                .setMessage(getContext().getString(R.string.DeleteReport, reportViewModel.getModel().getSiteId()))
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only when Delete is pressed; Cancel just closes the dialog. The
                        // view model's delete does nothing when it holds no model.
                        reportViewModel.delete();
                    }
                })
                .create().show();
    }
}
