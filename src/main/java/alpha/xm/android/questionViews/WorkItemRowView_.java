/*
 * Subclass of WorkItemRowView that inflates the row layout into itself, binds the five child
 * views, and routes widget events to the parent's handlers. The constructor registers this
 * instance with its own notifier. build then calls onFinishInflate, which inflates once and
 * notifies, so onViewChanged assigns the fields, attaches listeners to both spinners and both edit
 * fields, and finally calls onAfterViews. Because the listeners are attached before onAfterViews,
 * the values restored there pass through the same handlers as user edits. Those handlers therefore
 * write the restored values back to the WorkItemRow.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.report.WorkItemRow;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkItemRowView_ extends alpha.xm.android.questionViews.WorkItemRowView implements HasViews, OnViewChangedListener {

    /**
     * The flag keeps a second onFinishInflate call from inflating the row layout again and
     * re-attaching every listener.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WorkItemRowView_(Context context, WorkItemRow workItemRow, ReportViewModel reportViewModel) {
        super(context, workItemRow, reportViewModel);
        init_();
    }

    /**
     * The constructor alone does not inflate the layout; build runs onFinishInflate at once, so
     * the returned row is fully bound.
     */
    public static alpha.xm.android.questionViews.WorkItemRowView build(Context context, WorkItemRow workItemRow, ReportViewModel reportViewModel) {
        WorkItemRowView_ instance = new alpha.xm.android.questionViews.WorkItemRowView_(context, workItemRow, reportViewModel);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_work_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This class has no injected fields, so only the listener registration happens while this
        // instance's notifier is current.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public void onViewChanged(HasViews hasViews) {
        editPartNumber = ((EditText) hasViews.findViewById(R.id.editPartNumber));
        spinnerPartNumbers = ((Spinner) hasViews.findViewById(R.id.spinnerPartNumbers));
        perLabel = ((TextView) hasViews.findViewById(R.id.perLabel));
        spinnerWorkItemTypes = ((Spinner) hasViews.findViewById(R.id.spinnerWorkItemTypes));
        editQuantity = ((EditText) hasViews.findViewById(R.id.editQuantity));
        {
            // Each listener block is skipped if the inflated layout has no view with that id.
            View view = hasViews.findViewById(R.id.spinnerWorkItemTypes);
            if (view!= null) {
                ((AdapterView<?> ) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onNothingSelected(AdapterView<?> parent) {
                        // false with a null item tells workItemTypeSelected to ignore the event.
                        workItemTypeSelected(false, null);
                    }

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Every selection, including those from setSelection or a new adapter, is
                        // passed as user-made. The adapter item is cast to WorkItem, which holds
                        // for the adapter set in onAfterViews.
                        workItemTypeSelected(true, ((alpha.xm.android.configuration.WorkItem) parent.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.spinnerPartNumbers);
            if (view!= null) {
                ((AdapterView<?> ) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onNothingSelected(AdapterView<?> parent) {
                        partNumberSelected(false, null);
                    }

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The cast requires the part spinner's adapter to hold WorkItemPart
                        // entries, as set in workItemTypeSelected.
                        partNumberSelected(true, ((alpha.xm.android.configuration.WorkItemPart) parent.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.editQuantity));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {


                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // This fires on every change, including programmatic setText, and passes
                        // the field itself so editChanged can tell which one changed.
                        editChanged(view, s);
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.editPartNumber));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {


                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each keystroke in the part field immediately overwrites the row's part
                        // number with the full current text.
                        editChanged(view, s);
                    }

                }
                );
            }
        }
        // This runs last, so all fields and listeners are in place before the saved values are
        // restored.
        onAfterViews();
    }

}
