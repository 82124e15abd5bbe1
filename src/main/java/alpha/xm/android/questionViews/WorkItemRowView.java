/*
 * A table row for editing one WorkItemRow: a work item type from a spinner, a part number from a
 * spinner or a text field, and a quantity. For the data table, the row exposes the WorkItemRow as
 * its record and always allows deletion. After the views are bound, onAfterViews fills the type
 * spinner from the view model with a blank first entry and then restores the row's saved values.
 * The selection and text handlers then write edits back to the WorkItemRow. Choosing a type
 * decides whether the part number is picked from that type's parts or typed as free text.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.configuration.WorkItem;
import alpha.xm.android.configuration.WorkItemPart;
import alpha.xm.android.report.WorkItemRow;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.DataTableView;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_work_item)
public class WorkItemRowView extends TableRow implements DataTableView.IDataTableRowView {

	/**
	 * Both fields are set here, before the generated subclass binds the views, because
	 * onAfterViews and the handlers read them.
	 */
	public WorkItemRowView(Context context, WorkItemRow workItemRow, ReportViewModel reportViewModel) {
		super(context);
		this.workItemRow = workItemRow;
		this.reportViewModel = reportViewModel;
	}
	@Override
	public Object getRecord() {
		return workItemRow;
	}
	
	@Override
	public boolean canDelete() {
		return true;
	}
	
	@ViewById EditText editPartNumber;
	@ViewById Spinner spinnerPartNumbers;
	@ViewById TextView perLabel;
	@ViewById Spinner spinnerWorkItemTypes;
	@ViewById EditText editQuantity;
	
	/**
	 * A copy of the view model's work items with a blank WorkItem at index 0, so the type spinner
	 * can start on an empty choice.
	 */
	List<WorkItem> spinnerWorkItems;
	WorkItemRow workItemRow;
	ReportViewModel reportViewModel;
		
	/**
	 * Selects the first entry that reads as text, ignoring case. If text is null or nothing
	 * matches, the selection is left as it was.
	 */
	void spinnerSelected(Spinner spinner, String text)
	{
		if(text != null)
        {
		 	for(int i=0; i<spinner.getCount(); i++ )
	        {
	            // Each item is compared through its toString, and the first match wins, so among
	            // duplicates the lowest position is chosen.
	            if(spinner.getItemAtPosition(i).toString()!=null && spinner.getItemAtPosition(i).toString().equalsIgnoreCase(text))
	            {
	            	spinner.setSelection(i);
	                break;
	            }
	        }
        }
	}
		
	void initializeValues()
	{
		if(workItemRow != null) {
			String itemType = workItemRow.getItemType();
			
			// A null or empty type leaves the spinner on its current position, which after
			// onAfterViews is the blank entry at index 0.
			if (itemType != null) {
				if(!itemType.isEmpty())
					spinnerSelected(spinnerWorkItemTypes,  itemType);
			}
		}
		// Setting the text fires the text watcher, which parses the value and stores it back on
		// the row; for example, quantity 5 becomes "5" and is stored again as 5.
		if(null != workItemRow.getQuantity()) editQuantity.setText(workItemRow.getQuantity().toString());
		if(null != workItemRow.getPartNumber()) editPartNumber.setText(workItemRow.getPartNumber());
	}
	
	@AfterViews
    void onAfterViews(){
	
		if(reportViewModel.getWorkItems() !=null){
			// Copying the list means the blank entry inserted next does not change the view
			// model's list.
			spinnerWorkItems = new ArrayList<WorkItem>(reportViewModel.getWorkItems());
			spinnerWorkItems.add(0,new WorkItem());
			ArrayAdapter<WorkItem> spinnerArrayAdapter = new ArrayAdapter<WorkItem>(getContext(), android.R.layout.simple_spinner_item, spinnerWorkItems);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			spinnerWorkItemTypes.setAdapter(spinnerArrayAdapter);
		}

		// The saved values are restored only after the adapter is set; if the view model has no
		// work items, the spinner is empty and the type lookup matches nothing.
		initializeValues();
	
    }
		
	@ItemSelect(R.id.spinnerPartNumbers)
	public void partNumberSelected(boolean fromUser, WorkItemPart selectedItem) {
		// The generated listener passes false only from onNothingSelected, where the item is null,
		// so this check also keeps null from being dereferenced.
		if (fromUser)
			workItemRow.setPartNumber(selectedItem.partNumber);
	}
	
	@ItemSelect(R.id.spinnerWorkItemTypes)
	public void workItemTypeSelected(boolean fromUser, WorkItem selectedItem) {
		if(fromUser){
			// This also runs for selections made by setSelection, because every onItemSelected
			// event arrives here flagged as from the user.
			workItemRow.setItemType(selectedItem.shortDesc);
			
			// partMatches stays true when the item has no parts. Otherwise it is true only if the
			// current part number matches one of the parts, ignoring case.
			boolean partMatches = true;
            // Check the part being manually edited is within list of WorkItem.Part
            if(selectedItem.parts != null && selectedItem.parts.size() > 0) {
                    partMatches = false;
                    for (WorkItemPart part : selectedItem.parts) {
                            if (part.partNumber != null && part.partNumber.equalsIgnoreCase(workItemRow.getPartNumber())) {
                                    partMatches = true;
                                    break;
                            }
                    }
            }
            // Clearing the field fires editChanged, which stores an empty string as the row's part
            // number.
            if(!partMatches)
            	editPartNumber.setText(null);
            
            // For example, per "hour" shows "(hour)"; a null or empty per clears the label.
            if (selectedItem.per != null && !selectedItem.per.isEmpty())
            	perLabel.setText("(" + selectedItem.per + ")");
            else 
            	perLabel.setText("");
            
            // When the blank type entry is chosen, its shortDesc is empty, so part controls keep
            // their current visibility and adapter.
            if(selectedItem.shortDesc != null && !selectedItem.shortDesc.isEmpty()){
	            List<WorkItemPart> parts = selectedItem.parts;
	            if (parts != null && parts.size() > 0) {
		            // The blank part is inserted into the selected item's own list, and only while
		            // the first part still has a part number. Selecting the same type again
		            // therefore does not stack a second blank.
		            if(parts.get(0).partNumber != null)
		            	parts.add(0, new WorkItemPart());
		            editPartNumber.setVisibility(View.GONE);
            	
		            ArrayAdapter<WorkItemPart> spinnerArrayAdapter = new ArrayAdapter<WorkItemPart>(getContext(), android.R.layout.simple_spinner_item, parts);
		            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		            spinnerPartNumbers.setAdapter(spinnerArrayAdapter);
		            // setSelection fires partNumberSelected, which writes the matched part back to
		            // the row.
		            spinnerSelected(spinnerPartNumbers, workItemRow.getPartNumber());
		            spinnerPartNumbers.setVisibility(View.VISIBLE);
	            }
			    else{
			    	// With no parts to choose from, the part number is typed into the text field
			    	// instead.
			    	editPartNumber.setVisibility(View.VISIBLE);
			    	spinnerPartNumbers.setVisibility(View.GONE);
			    }  	
            }	
		}
	}
	
	@TextChange({R.id.editQuantity, R.id.editPartNumber})
	void editChanged(TextView tv, CharSequence text) {
		// Both fields share one handler, so the view is compared by identity to tell them apart.
		if(tv == editQuantity){
			Integer quantity;
			try {
				// Any parse failure stores null. For example, "42" stores 42, while "", "4a" or
				// "99999999999" (beyond int range) store null.
				quantity = Integer.parseInt(text.toString());
			} catch (Exception e) {
				quantity = null;
			}
			workItemRow.setQuantity(quantity);
		}
		else if (tv == editPartNumber)
			workItemRow.setPartNumber(text.toString());
	}	
}
