/*
 * Adds view binding to AlarmQuestionRowView for the row_alarm layout, and provides the build
 * methods that create rows. Each constructor runs init_, which registers the row for view-changed
 * callbacks and supplies its profile manager. build then calls onFinishInflate, which inflates the
 * layout once and fires onViewChanged. That callback fills the parent's view fields, connects the
 * two radio buttons and both spinners to the parent's handlers, and then runs onAfterViews, so the
 * initial selections it makes reach listeners already in place.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.report.AlarmDetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmQuestionRowView_
    extends AlarmQuestionRowView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation so the layout is added and the views bound only on the first
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Notifier owned by this row; init_ registers the row with it and onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The parent sets alarm before init_ runs, so the record is present well before binding reads
     * it.
     */
    public AlarmQuestionRowView_(Context context, AlarmDetails alarm) {
        super(context, alarm);
        init_();
    }

    /**
     * Constructor taking XML attributes; alarm stays unset on this path.
     */
    public AlarmQuestionRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Returns a fully inflated row; onAfterViews has already read the record by the time this
     * returns.
     */
    public static AlarmQuestionRowView build(Context context, AlarmDetails alarm) {
        AlarmQuestionRowView_ instance = new AlarmQuestionRowView_(context, alarm);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_alarm, this);
            // Binding and onAfterViews both happen here, before the parent's onFinishInflate.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this row's own so the registration below lands on it,
        // then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = ProfileManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Same as the other build, but through the attribute constructor, so the resulting row has no
     * alarm record.
     */
    public static AlarmQuestionRowView build(Context context, AttributeSet attrs) {
        AlarmQuestionRowView_ instance = new AlarmQuestionRowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        radioAlarmClearedOnSiteYes = ((RadioButton) hasViews.findViewById(R.id.radioAlarmClearedOnSiteYes));
        spinnerAlarmType = ((Spinner) hasViews.findViewById(R.id.spinnerAlarmType));
        radioAlarmClearedOnSiteNo = ((RadioButton) hasViews.findViewById(R.id.radioAlarmClearedOnSiteNo));
        texAlarmSeverity = ((TextView) hasViews.findViewById(R.id.texAlarmSeverity));
        imageAlarmSeverity = ((ImageView) hasViews.findViewById(R.id.imageAlarmSeverity));
        spinnerAlarmAction = ((Spinner) hasViews.findViewById(R.id.spinnerAlarmAction));
        // Both cleared-on-site radios share one handler, which tells them apart by comparing the
        // source with the bound fields.
        View view_radioAlarmClearedOnSiteNo = hasViews.findViewById(R.id.radioAlarmClearedOnSiteNo);
        if (view_radioAlarmClearedOnSiteNo!= null) {
            ((CompoundButton) view_radioAlarmClearedOnSiteNo).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AlarmQuestionRowView_.this.checkedChangedOnSomeCheckBoxs(compoundButton, isChecked);
                }
            });
        }
        View view_radioAlarmClearedOnSiteYes = hasViews.findViewById(R.id.radioAlarmClearedOnSiteYes);
        if (view_radioAlarmClearedOnSiteYes!= null) {
            ((CompoundButton) view_radioAlarmClearedOnSiteYes).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AlarmQuestionRowView_.this.checkedChangedOnSomeCheckBoxs(compoundButton, isChecked);
                }
            });
        }
        View view_spinnerAlarmAction = hasViews.findViewById(R.id.spinnerAlarmAction);
        if (view_spinnerAlarmAction!= null) {
            ((AdapterView<?> ) view_spinnerAlarmAction).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> adapter) {
                    // Having nothing selected is passed on as a null action.
                    AlarmQuestionRowView_.this.alarmActionItemSelected(false, null);
                }

                @Override
                public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                    // The adapter's items are cast to String, so the action spinner's adapter must
                    // hold strings.
                    AlarmQuestionRowView_.this.alarmActionItemSelected(true, ((String) adapter.getAdapter().getItem(position)));
                }
            });
        }
        View view_spinnerAlarmType = hasViews.findViewById(R.id.spinnerAlarmType);
        if (view_spinnerAlarmType!= null) {
            ((AdapterView<?> ) view_spinnerAlarmType).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> adapter) {
                    // Passes -1 with selected false; the parent's guard requires selected, so this
                    // changes nothing.
                    AlarmQuestionRowView_.this.alarmTypeItemSelected(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                    // Passes the position rather than the text, because the parent indexes the
                    // severity table by it.
                    AlarmQuestionRowView_.this.alarmTypeItemSelected(true, position);
                }
            });
        }
        // Runs after every listener is attached, so the selections made in onAfterViews go through
        // the handlers.
        onAfterViews();
    }

}
