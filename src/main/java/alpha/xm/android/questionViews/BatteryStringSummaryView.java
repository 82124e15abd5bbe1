/*
 * Shows one battery string as a table row: its name, battery count, ids, fused flag and no-load
 * and under-load totals. It observes its string and redraws these fields whenever the string
 * reports a change, and it hands the string to the data table as the row's record.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.report.BatteryString;
import alpha.xm.android.views.DataTableView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.question_battery_string_summary)
public class BatteryStringSummaryView extends TableRow implements DataTableView.IDataTableRowView {

	BatteryString batteryString;
	@ViewById
	TextView textUnderLoad;
	@ViewById
	TextView textNoLoad;
	@ViewById
	TextView textNumBatt;
	@ViewById
	TextView textFused;
	@ViewById
	TextView textString;
	@ViewById
	TextView textIds;
	
	/**
	 * The string is set only here; the attribute constructor leaves it null, so that row stays
	 * blank.
	 */
	public BatteryStringSummaryView(Context context, BatteryString batteryString) {
		super(context);		
		this.batteryString = batteryString;		
	}

	public BatteryStringSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	@AfterViews
	void onAfterViews() {
		if (batteryString != null) {
			// The observer keeps the row in step with later changes to the string, not only its
			// state when built.
			batteryString.addObserver(new Observer() {
				
				@Override
				public void update(Observable observable, Object data) {
					refreshSummary();
				}
			});			
			refreshSummary();
		}
	}
	
	void refreshSummary() {
		textString.setText(batteryString.getStringName());
		
		// The count and ids views are null-checked, so a layout without them still works; the
		// name, fused and totals views are expected to exist.
		if (textNumBatt != null) {
			Integer numOfBatteries = batteryString.getBatteries() != null ? 
										batteryString.getBatteries().size() : 0;
			textNumBatt.setText(numOfBatteries.toString());
		}
		
		if (textIds != null) {
			String batteryIds = batteryString.getBatteryIds() != null ?
					batteryString.getBatteryIds() : "";
			textIds.setText(batteryIds);
		}
		
		if (batteryString.isStringFused() != null) {
			textFused.setText(String.valueOf(batteryString.isStringFused()));
		}
		
		// Totals show two decimals in the default locale, so 12.5 becomes "12.50".
		textNoLoad.setText(String.format("%.2f", batteryString.getNoLoadTotal()));
		
		textUnderLoad.setText(String.format("%.2f", batteryString.getUnderLoadTotal()));
	}

	@Override
	public Object getRecord() {
		return batteryString;
	}

	@Override
	public boolean canDelete() {
		return batteryString.isDeletable();
	}
}
