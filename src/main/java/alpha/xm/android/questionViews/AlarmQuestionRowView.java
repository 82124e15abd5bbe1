/*
 * Shows one alarm record as an editable table row and writes the user's choices back into that
 * AlarmDetails. Once its views are bound, onAfterViews selects the saved alarm type and action in
 * the two spinners, draws the severity, and sets the cleared-on-site radios, or disables them when
 * the profile hides that field. Choosing an alarm type stores the type, looks up a severity by
 * spinner position in a fixed table, and redraws the severity. The action spinner and radio
 * buttons write straight to the record, while getRecord and canDelete expose the record and its
 * deletability through DataTableView's row interface.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.report.Alarm;
import alpha.xm.android.report.AlarmDetails;
import alpha.xm.android.views.DataTableView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_alarm)
class AlarmQuestionRowView extends TableRow implements DataTableView.IDataTableRowView
{
    // severity for each alarm type, indexed by spinner position
    private static List<Alarm.Severity> m_alarmSeverities = Arrays.asList(null, Alarm.Severity.Major,
            Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major,
            Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major,
            Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major,
            Alarm.Severity.Major, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Major, Alarm.Severity.Major,
            Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Major, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor,
            Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Minor, Alarm.Severity.Major);

    @ViewById RadioButton radioAlarmClearedOnSiteNo;
    @ViewById RadioButton radioAlarmClearedOnSiteYes;
    @ViewById Spinner spinnerAlarmType;
    @ViewById Spinner spinnerAlarmAction;
    @ViewById TextView texAlarmSeverity;
    @ViewById ImageView imageAlarmSeverity;
    @Bean ProfileManager profileManager;
    /**
     * The record shown and edited by this row; the (Context, AlarmDetails) constructor sets it,
     * while the AttributeSet constructor leaves it null.
     */
    AlarmDetails alarm;

    public AlarmQuestionRowView(Context context, AlarmDetails alarm) {
        super(context);
        this.alarm = alarm;
    }

    public AlarmQuestionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object getRecord() {
        return alarm;
    }
    @Override
    public boolean canDelete() {
        return alarm.isDeletable();
    }

    /**
     * Selects the item whose text equals value, ignoring case. When value is non-empty and no item
     * matches, addValue swaps in an adapter holding only value, so the saved text still shows at
     * position 0.
     */
    void selectSpinner(Spinner spinner, String value, boolean addValue) {
        if (value != null && !value.equalsIgnoreCase("")) {
            for (int i=0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)) {
                    spinner.setSelection(i);
                    return;
                }
            }
            if (addValue){
                // show the saved value if it's not among the spinner items
                spinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{value}));
            }
        }
        // Reached whenever no match returned above: null or empty value, no match, or an adapter
        // swap, where position 0 is the saved value itself.
        spinner.setSelection(0);
    }

    @AfterViews
    void onAfterViews(){
        selectSpinner(spinnerAlarmType, alarm.getAlarmType(), true);
        // Non-deletable alarms keep their type fixed; alarmTypeItemSelected also ignores
        // selections for them.
        spinnerAlarmType.setEnabled(alarm.isDeletable());
        selectSpinner(spinnerAlarmAction, alarm.getTechNotesActionsTaken(), true);
        setSeverityIcon();

        // When the profile hides cleared-on-site, the radios are disabled and left unchecked
        // whatever the record holds.
        if (this.profileManager.isFieldVisible("AlarmCleared"))
        {
            // A null answer leaves both radios unchecked, so the row shows no choice rather than
            // defaulting to No.
            if(alarm.isClearedOnSite() != null) {
                if (alarm.isClearedOnSite())
                    radioAlarmClearedOnSiteYes.setChecked(true);
                else
                    radioAlarmClearedOnSiteNo.setChecked(true);
            }
        } else {
            radioAlarmClearedOnSiteNo.setEnabled(false);
            radioAlarmClearedOnSiteNo.setClickable(false);
            radioAlarmClearedOnSiteYes.setEnabled(false);
            radioAlarmClearedOnSiteYes.setClickable(false);
        }
    }

    /**
     * Derives the drawable name from the severity text, e.g. Major gives alarm_major and the label
     * MAJOR; a null severity clears both image and label.
     */
    protected void setSeverityIcon() {
        String severity = alarm.getSeverity();
        if(severity != null) {
            // load icon for severity
            String id = String.format("alarm_%s", severity.toLowerCase());
            int iconId = getResources().getIdentifier(id, "drawable", getContext().getPackageName());
            // getIdentifier returns 0 when no such drawable exists; the image then keeps whatever
            // it showed before and only the label changes.
            if(iconId != 0)
                imageAlarmSeverity.setImageResource(iconId);

            texAlarmSeverity.setText(alarm.getSeverity().toUpperCase());
        } else {
            imageAlarmSeverity.setImageDrawable(null);
            texAlarmSeverity.setText("");
        }
    }

    @ItemSelect(R.id.spinnerAlarmType)
    public void alarmTypeItemSelected(boolean selected, int itemPosition){
        if(selected && alarm.isDeletable()) {
            String alarmType = spinnerAlarmType.getItemAtPosition(itemPosition).toString();
            alarm.setAlarmType(alarmType);
            // Position 0 is the blank entry with a null severity, so the severity is cleared
            // there; for example, position 15 gives Minor. A saved type shown alone at position 0
            // keeps its saved severity.
            if(itemPosition != 0)
                alarm.setSeverity(m_alarmSeverities.get(itemPosition).toString());
            else if(alarmType.isEmpty())
                alarm.setSeverity(null);
            setSeverityIcon();
        }
    }

    @ItemSelect(R.id.spinnerAlarmAction)
    public void alarmActionItemSelected(boolean selected, String item){
        alarm.setTechNotesActionsTaken(item);
    }

    @CheckedChange({R.id.radioAlarmClearedOnSiteNo, R.id.radioAlarmClearedOnSiteYes})
    void checkedChangedOnSomeCheckBoxs(CompoundButton sourceButton, boolean isChecked){
        if (sourceButton == radioAlarmClearedOnSiteNo && isChecked){
            alarm.setClearedOnSite(false);
        } else if (sourceButton == radioAlarmClearedOnSiteYes && isChecked){
            alarm.setClearedOnSite(true);
        }
    }
}
