/*
 * Subclass of BatteryMattRowView that inflates row_battery_mat into the row, binds the spinner and
 * the quantity field, and connects their listeners to the row's handlers. onViewChanged attaches
 * both listeners before it calls onAfterViews. As a result, the quantity set there goes back
 * through the text handler into the mat, and spinner selections reach typeItemSelected once the
 * spinner reports them.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.report.BatteryMatt;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BatteryMattRowView_
    extends BatteryMattRowView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures row_battery_mat is inflated at most once per instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BatteryMattRowView_(Context context, BatteryMatt batteryMatt) {
        super(context, batteryMatt);
        init_();
    }

    public BatteryMattRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Used by the question view's adapter and by its add action; the returned row already shows
     * the mat's values.
     */
    public static BatteryMattRowView build(Context context, BatteryMatt batteryMatt) {
        BatteryMattRowView_ instance = new BatteryMattRowView_(context, batteryMatt);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_battery_mat, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this row's own notifier, which is made current just for this call,
        // so the notifyViewChanged in onFinishInflate reaches this row's onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BatteryMattRowView build(Context context, AttributeSet attrs) {
        BatteryMattRowView_ instance = new BatteryMattRowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        editQuantity = ((EditText) hasViews.findViewById(R.id.editQuantity));
        spinnerTypes = ((Spinner) hasViews.findViewById(R.id.spinnerTypes));
        {
            // The spinner is looked up again as an AdapterView. When it is present, each selection
            // passes its item to typeItemSelected, which needs the adapter's items to be Strings,
            // and losing the selection passes null.
            AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(R.id.spinnerTypes));
            if (view!= null) {
                view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        typeItemSelected(false, null);
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        typeItemSelected(true, ((String) parent.getAdapter().getItem(position)));
                    }
                });
            }
        }
        {
            // Only onTextChanged forwards the text, because the before and after hooks are empty,
            // so each edit reaches the handler once with the field's full current text.
            TextView view = ((TextView) hasViews.findViewById(R.id.editQuantity));
            final TextView editQuantityView = view;
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        onTextChangesOnSomeTextViews(editQuantityView, s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        onAfterViews();
    }

}
