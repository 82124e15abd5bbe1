/*
 * Edits one battery string as a table, with one row view per battery placed directly below the
 * header row in battery order. After the views are bound, onAfterViews hides headers for fields
 * the current profile lacks, seeds three batteries into an empty string and adds their rows. It
 * then sets up the separator and fused radio groups and shows the stored totals. Rows report edits
 * through onValueUpdated, which recomputes a total or copies a battery type to rows that have
 * none. The add and delete buttons append one extra battery and remove the last one. Both depend
 * on rows staying contiguous after the header.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.configuration.Field;
import alpha.xm.android.report.BatteryInfo;
import alpha.xm.android.report.BatteryString;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.DataTableView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Also serves as a data-table row whose record is the battery string.
 */
@EViewGroup(R.layout.view_add_battery_string)
public class AddBatteryStringView extends LinearLayout implements IBatteryStringRowListener, DataTableView.IDataTableRowView {
	@Bean
	ProfileManager profileManager;
	@ViewById
	TextView headerManufacturer;
	@ViewById
	TextView headerDateCode;
	@ViewById
	TextView headerId;
	@ViewById
	TextView headerNoLoad;
	@ViewById
	TextView headerLoad;
	@ViewById(R.id.root_layout)
    TableLayout rootLayout;
	@ViewById(R.id.battery_header_row)
	TableRow headerRow;
	@ViewById
	Button btnAddBattery;
	@ViewById
	Button btnDeleteBattery;
	@ViewById
	EditText textNoLoadTotal;
	@ViewById
	EditText textUnderLoadTotal;
	@ViewById
	TextView textFusedLabel;
	@ViewById
	RadioGroup radioGroupSeparatorPresent;
	@ViewById
	RadioButton radSeparatorYes;
	@ViewById
	RadioButton radSeparatorNo;
	@ViewById
	RadioGroup radioGroupStringFused;
	@ViewById
	RadioButton radStringFusedYes;
	@ViewById
	RadioButton radStringFusedNo;

	@ViewById
	LinearLayout groupFused;
	@ViewById
	LinearLayout groupSeparator;

	/**
	 * Created only when the matching field is required, otherwise null.
	 */
	BadgeView badgeFused;
	BadgeView badgeSeparatorPresent;

    BatteryString batteryString;
	ReportViewModel reportViewModel;

	/**
	 * Only stores the model; the view fields are bound later, before onAfterViews runs.
	 */
	public AddBatteryStringView(Context context, BatteryString batteryString, ReportViewModel reportViewModel)
	{
		super(context);
		this.batteryString = batteryString;
		this.reportViewModel = reportViewModel;
	}
    /**
     * Draws a red asterisk at the top-left of the view on a transparent background and shows it
     * immediately.
     */
    BadgeView createBadge(View view)
    {
		BadgeView badgeView = new BadgeView(getContext(), view);
		badgeView.setBadgeBackgroundColor(Color.TRANSPARENT);
		badgeView.setText("*");
		badgeView.setPadding(0, 0, 20, 0);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
		badgeView.setTextColor(Color.RED);
		badgeView.show();
		return badgeView;
    }

	/**
	 * False both when the id is absent from the current profile's field map and when the field is
	 * Unavailable, so an unknown id hides its header.
	 */
	boolean isVisible(String fieldId)
	{
		Field field = profileManager.getCurrentProfile().fieldsMap.get(fieldId);
		return field != null && field.getFieldState() != Field.FieldState.Unavailable;
	}

	void initializeHeaders()
	{
		if (!isVisible("BattType"))
			headerManufacturer.setVisibility(GONE);
		if (!isVisible("BattDate"))
			headerDateCode.setVisibility(GONE);
		if (!isVisible("BattID"))
			headerId.setVisibility(GONE);
		if (!isVisible("BattVNoLoad"))
			headerNoLoad.setVisibility(GONE);
		if (!isVisible("BattVLoad"))
			headerLoad.setVisibility(GONE);
	}

    @AfterViews
    void onAfterViews()
    {
		initializeHeaders();

		setPadding(2, 2, 0, 0);

		// Rows go in at header+1, header+2 and so on because of the pre-increment; with the header
		// at child 0, three batteries land at children 1 to 3.
		int headerRowIndex = rootLayout.indexOfChild(headerRow);
		if (batteryString == null || batteryString.getBatteries().size() == 0)
		{
			// Seeds names from the string name plus 1 to 3, e.g. "B1", "B2", "B3".
			for (int i = 1; i <= 3; i++)
			{
				String batteryName = String.format("%s%d", batteryString.getStringName(), i);
				BatteryInfo batteryInfo = BatteryInfo.create(batteryName, reportViewModel.getModel());
				batteryString.addBattery(batteryInfo);
			}
		}

		for (BatteryInfo battery : batteryString.getBatteries())
		{
			AddBatteryStringRowView rowView = AddBatteryStringRowView_.build(getContext(), battery, true);
			rowView.setOnValueUpdateListener(this);
			rowView.setPadding(0, 5, 0 , 5);

			rootLayout.addView(rowView, ++headerRowIndex);
		}

		// An absent or Unavailable field disables and hides the radios. Otherwise a stored Boolean
		// picks a button, null leaves both unchecked, and a required field gets a badge.
		Field separatorField = profileManager.getField("StringBattSeparator");
		if (separatorField == null || separatorField.getFieldState() == Field.FieldState.Unavailable)
		{
			radSeparatorNo.setEnabled(false);
			radSeparatorNo.setClickable(false);
			radSeparatorYes.setEnabled(false);
			radSeparatorYes.setClickable(false);
			radioGroupSeparatorPresent.setVisibility(GONE);
			groupSeparator.setVisibility(INVISIBLE);
		} else {
			if (batteryString.isSeparatorPresent() != null)
			{
				if (batteryString.isSeparatorPresent())
					radSeparatorYes.setChecked(true);
				else
					radSeparatorNo.setChecked(true);
			}
			if (separatorField.isRequired())
				badgeSeparatorPresent = createBadge(groupSeparator);
		}
		Field fusedField = profileManager.getField("StringFused");
		if (fusedField == null || fusedField.getFieldState() == Field.FieldState.Unavailable)
		{
			radStringFusedNo.setEnabled(false);
			radStringFusedNo.setClickable(false);
			radStringFusedYes.setEnabled(false);
			radStringFusedYes.setClickable(false);
			radioGroupStringFused.setVisibility(GONE);
			groupFused.setVisibility(INVISIBLE);
		} else {
			if (batteryString.isStringFused() != null)
			{
				if (batteryString.isStringFused())
					radStringFusedYes.setChecked(true);
				else
					radStringFusedNo.setChecked(true);
			}
			if (fusedField.isRequired())
				badgeFused = createBadge(groupFused);
		}

		// Shows the totals stored on the string; later recalculations replace them with
		// two-decimal text.
		textUnderLoadTotal.setText(Float.toString(batteryString.getUnderLoadTotal()));
		textNoLoadTotal.setText(Float.toString(batteryString.getNoLoadTotal()));
    }

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void deleteBatteryString()
	{
		// Undoes addBatteryString by removing the last row and battery. The buttons swap so that
		// only one of add or delete shows.
		rootLayout.removeViewAt(rootLayout.indexOfChild(headerRow) + batteryString.getBatteries().size());
		// The view index used the size before removal; with the header at 0 and four batteries,
		// child 4 goes, then battery index 3.
		batteryString.removeBattery(batteryString.getBatteries().size() - 1);
		btnAddBattery.setVisibility(VISIBLE);
		btnDeleteBattery.setVisibility(GONE);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void addBatteryString()
	{
		int headerRowIndex = rootLayout.indexOfChild(headerRow);
		// The added battery follows the string's rows; after the three seeded rows it is the
		// fourth, e.g. "B4".
		String batteryName = String.format("%s%d", batteryString.getStringName(), batteryString.getBatteries().size() + 1);
		BatteryInfo batteryInfo = BatteryInfo.create(batteryName, reportViewModel.getModel());
		batteryString.addBattery(batteryInfo);
		AddBatteryStringRowView rowView = AddBatteryStringRowView_.build(getContext(), batteryInfo, true);
		rowView.setOnValueUpdateListener(this);
		rowView.setPadding(0, 5, 0 , 5);

		// Uses the size after adding: with the header at 0 and four batteries, the new row becomes
		// child 4.
		rootLayout.addView(rowView, headerRowIndex + batteryString.getBatteries().size());

		btnAddBattery.setVisibility(GONE);
		btnDeleteBattery.setVisibility(VISIBLE);
	}

	/**
	 * Only the checked event updates the model; the unchecked event from the other button in the
	 * group is ignored.
	 */
	@CheckedChange({R.id.radSeparatorYes, R.id.radSeparatorNo, R.id.radStringFusedYes, R.id.radStringFusedNo})
	void onCheckChanged(CompoundButton button, boolean checked)
	{
		if (button == radSeparatorYes && checked)
			batteryString.setSeparatorPresent(true);
		else if (button == radSeparatorNo && checked)
			batteryString.setSeparatorPresent(false);
		else if (button == radStringFusedYes && checked)
			batteryString.setStringFused(true);
		else if (button == radStringFusedNo && checked)
			batteryString.setStringFused(false);
	}

	/**
	 * Blue marks a satisfied field and red an unsatisfied one, matching the red that createBadge
	 * starts with.
	 */
	void setBadgeViewState(BadgeView badgeView, boolean success)
	{
		badgeView.setTextColor(success ? Color.BLUE : Color.RED);
	}

	@Click
	void btnAddBatteryClicked()
	{
		addBatteryString();
	}

	@Click
	void btnDeleteBatteryClicked()
	{
		deleteBatteryString();
	}

	/**
	 * Null readings are skipped; e.g. 12.5 and 12.7 with one null give "25.20".
	 */
	double calculateUnderLoadSum()
	{
		Double sum = 0.0;
		for (BatteryInfo battery : this.batteryString.getBatteries())
		{
			Float load = battery.getvUnderLoad();
			if (load != null)
				sum += load;
		}
		textUnderLoadTotal.setText(String.format("%.2f", sum));
		return sum;
	}

	double calculateNoLoadSum()
	{
		Double sum = 0.0;
		for (BatteryInfo battery : this.batteryString.getBatteries())
		{
			Float load = battery.getvNoLoad();
			if (load != null)
				sum += load;
		}
		textNoLoadTotal.setText(String.format("%.2f", sum));
		return sum;
	}

	void syncTypeDropDownTo(BatteryInfo updatedBattery)
	{
		// Scanning starts at the first row after the header.
		int startIndex = rootLayout.indexOfChild(headerRow) + 1;
		View childView;
		for (int i = startIndex; i < rootLayout.getChildCount() - startIndex; i++)
		{
			childView = rootLayout.getChildAt(i);
			if (childView instanceof AddBatteryStringRowView)
			{
				AddBatteryStringRowView rowView = (AddBatteryStringRowView) childView;
				// The updated row itself is skipped: setting its own type again re-selects its spinner.
				if (rowView.batteryInfo != updatedBattery && (rowView.batteryInfo.getBattType() == null
						|| rowView.batteryInfo.getBattType().isEmpty()))
					rowView.setBatteryType(updatedBattery.getBattType());
			}

		}
	}

	/**
	 * Keys containing "1Type" are checked first; keys matching none of the three cases are
	 * ignored.
	 */
	@Override
	public void onValueUpdated(BatteryInfo updatedBattery, String valueKey)
	{
		if (valueKey.contains("1Type"))
			syncTypeDropDownTo(updatedBattery);
		else if (valueKey.endsWith("VNoLoad"))
			calculateNoLoadSum();
		else if (valueKey.endsWith("VLoad"))
			calculateUnderLoadSum();
	}

	@Override
	public Object getRecord() {
		return batteryString;
	}

	@Override
	public boolean canDelete() {
		// Only a string named "A", in any letter case, refuses deletion.
		return !batteryString.getStringName().equalsIgnoreCase("A");
	}
}
