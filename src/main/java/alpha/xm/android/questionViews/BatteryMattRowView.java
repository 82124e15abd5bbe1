/*
 * Table row that edits one BatteryMatt: a spinner holds its item type and a text field holds its
 * quantity. onAfterViews copies the mat's values into the views, and the selection and text-change
 * handlers write user edits back to the mat. Choosing "other" opens a dialog for a free-text type,
 * which is then shown by adding it to the spinner. The row always reports itself deletable and
 * exposes the mat as its record for the data table.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.report.BatteryMatt;
import alpha.xm.android.views.DataTableView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_battery_mat)
class BatteryMattRowView extends TableRow implements DataTableView.IDataTableRowView {

	@ViewById
	Spinner spinnerTypes;

	@ViewById
	EditText editQuantity;

	BatteryMatt batteryMatt;
	
	public BatteryMattRowView(Context context, BatteryMatt batteryMatt) {
		super(context);
		this.batteryMatt = batteryMatt;
	}

	public BatteryMattRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Object getRecord() {
		return batteryMatt;
	}

	@Override
	public boolean canDelete() {
		return true;
	}

	/**
	 * Selects the option equal to selectedValue, ignoring case. A value not among the options is
	 * inserted at position 1 of a fresh adapter built from battery_matt_type_options and then
	 * selected, so options [A, B] and the value "X" become [A, X, B] with X selected. A null or
	 * empty value selects position 0.
	 */
	void selectSpinner(Spinner spinner, String selectedValue)
	{
		if(selectedValue != null && !selectedValue.equalsIgnoreCase("") ){
			for(int spinnerIndex = 0; spinnerIndex < spinner.getCount(); spinnerIndex++)
			{
				if(spinner.getItemAtPosition(spinnerIndex).toString().equalsIgnoreCase(selectedValue)){
					spinner.setSelection(spinnerIndex);
					return;
				}
			}
		}
		if(selectedValue != null && !selectedValue.isEmpty()) {
			ArrayList<String> optionsArrayList = new ArrayList<String>(Arrays.asList(getContext().getResources().getStringArray(R.array.battery_matt_type_options)));
			
			//Add option
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, optionsArrayList);
			adapter.insert(selectedValue, 1);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(1);
		}
            else
            {
                spinner.setSelection(0);
        	}
	}

	@AfterViews
    void onAfterViews() {
		// batteryMatt must be set by this point, and only the BatteryMatt constructor sets it.
		selectSpinner(spinnerTypes, batteryMatt.getItemType());
		if(batteryMatt.getQuantity() != null)
		{
			editQuantity.setText(batteryMatt.getQuantity().toString());
		}
    }

	@ItemSelect(R.id.spinnerTypes)
	public void typeItemSelected(boolean selected, final String selectedItem) {
		// The match on "other" ignores case. The dialog's OK stores the typed text as the type,
		// turning a typed "other" into an empty string so that selectSpinner falls back to
		// position 0; Cancel leaves the stored type unchanged.
		if(selectedItem != null && selectedItem.equalsIgnoreCase("other")){
			final EditText otherText = new EditText(getContext());
			otherText.setHint(getContext().getResources().getString(R.string.OtherForDropDowns));

			String titleText = getContext().getResources().getString(R.string.OtherForDropDowns);
			String okText = getContext().getResources().getString(R.string.ok);
			String cancelText = getContext().getResources().getString(R.string.cancel);

			new AlertDialog.Builder(getContext()).setTitle(titleText).setMessage(null)
					.setView(otherText)
					.setPositiveButton(okText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String enteredValue = otherText.getText().toString();
							if(enteredValue.equalsIgnoreCase("other"))
							{
								enteredValue = "";
							}
							batteryMatt.setItemType(enteredValue);
							selectSpinner(spinnerTypes, enteredValue);
						}
					}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();

		} else {
			batteryMatt.setItemType(selectedItem);
		}
	}

	@TextChange(R.id.editQuantity)
	void onTextChangesOnSomeTextViews(TextView tv, CharSequence text) {
		// Text that is not a whole number stores a null quantity: "12" gives 12, while "", "1.5"
		// and "12a" give null.
		Integer quantity = null;
		try{
			quantity = Integer.parseInt(text.toString());
		}catch(Exception e){

		}
		batteryMatt.setQuantity(quantity);
	}


}
