/*
 * Presents a report's battery strings as a table of at most four rows, one per string letter,
 * built from the report model. initializeBatteryStrings fills batteryStrings and wraps it in an
 * adapter whose rows are summary views. It runs after the views are bound, after extraction
 * completes and after a self-test that was not canceled. The add, edit and delete hooks of
 * DataTableQuestionView save or delete a string through its own methods, update the shared list
 * where needed and post a refresh of the parent section. validate sums the counts of every listed
 * string.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.BatteryString;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.question_datatable)
public class BatteryQuestionView extends DataTableQuestionView {
	
	private ArrayAdapter<BatteryString> batteryStringArrayAdapter;
	/**
	 * The array's length caps the table at four strings, and a letter's position here is the index
	 * that getAddView compares against.
	 */
	private final String[] batteryStringPrefixes = new String[] { "A", "B", "C", "D"};
	/**
	 * Kept ordered by string index and wrapped directly by the adapter, so insertions and removals
	 * here are what the table shows.
	 */
	ArrayList<BatteryString> batteryStrings = new ArrayList<BatteryString>();
	
	public BatteryQuestionView(Question question,
			QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context,
			ReportValidator reportValidator) 
	{		
		super(question, questionGroup, reportViewModel, context, reportValidator);
	
	}	
	
	/**
	 * A string whose model holds no batteries yields null, so empty strings are left out of the
	 * table.
	 */
	BatteryString createBatteryString(String stringName) {
		BatteryString batteryString = new BatteryString(stringName, reportViewModel.getModel());
		if (batteryString == null || batteryString.getBatteries().size() <= 0) {
			batteryString = null;
		}
		return batteryString;
	}
	
	void initializeBatteryStrings() {
		if (batteryStrings != null) {
			batteryStrings.clear();
		}
		
		for (String batteryStringName : batteryStringPrefixes) {
			BatteryString batteryString = createBatteryString(batteryStringName);
			if (batteryString != null) {
				// Appended in prefix order, which keeps the list ordered by index even when an
				// earlier string has no batteries.
				batteryStrings.add(batteryString);
			}				
		}
		
		// Each rebuild makes a new adapter over the list; every row is a fresh summary view for
		// the string at that position, and convertView is not reused.
		batteryStringArrayAdapter = new ArrayAdapter<BatteryString>(getContext(), 
					android.R.layout.simple_list_item_1,
					batteryStrings) 
				{
					
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						return BatteryStringSummaryView_.build(getContext(), 
								getItem(position));
					}
				};
	}

	protected void onAfterViews() {
		initializeBatteryStrings();		
	}
	
	@Override
	protected View onEditSaveRecord(View view) {
		
		if (view instanceof AddBatteryStringView) {			
			AddBatteryStringView addView = (AddBatteryStringView)view;
			// Editing changes a string object already in the list, so only a save and a section
			// refresh are needed.
			addView.batteryString.save();
			xTractorBroadcastManager.postSectionRefresh(questionGroupView.getParentSectionPageView()
																.getParentSectionView().getSection().getSectionId());
		} else {
			view = super.onEditSaveRecord(view);
		}
		return view;
	}
	
	@Override
	protected View onSaveRecord(View view) {
		
		if (view instanceof AddBatteryStringView) {			
			AddBatteryStringView bsView = (AddBatteryStringView)view;
			bsView.batteryString.save();	
			// Inserting at the string's own index keeps the list ordered, because getAddView picks
			// the first gap and every lower index already sits before it. Example: with A(0) and
			// C(2) listed, B gets index 1 and lands between them.
			batteryStrings.add(bsView.batteryString.getStringIndex(), bsView.batteryString);
			xTractorBroadcastManager.postSectionRefresh(questionGroupView.getParentSectionPageView()
					.getParentSectionView().getSection().getSectionId());
			view = BatteryStringSummaryView_.build(getContext(), bsView.batteryString);
		} 		
		return view;
	}
	
	@Override
	protected View getEditView(Object record) {
		return AddBatteryStringView_.build(getContext(), (BatteryString)record, reportViewModel);		 
	}
	
	/**
	 * Returns null once all four strings exist, so the add button shows no dialog.
	 */
	@Override
	protected View getAddView() {
		if (batteryStrings.size() < batteryStringPrefixes.length) {
			// find the first free string index
			int currIndex = 0;
			// The loop treats getStringIndex as the 0-based position in batteryStringPrefixes and
			// stops at the first mismatch. Example: listed indices 0, 1, 3 give currIndex 2, a new
			// "C"; indices 0, 1, 2 give 3, a new "D".
			for (BatteryString batteryString : batteryStrings) {
				int battIndex = batteryString.getStringIndex();
				if (currIndex != battIndex) {
					break;
				}
				currIndex++;
			}
			
			BatteryString newBatteryString = new BatteryString(batteryStringPrefixes[currIndex], reportViewModel.getModel()); 
			return AddBatteryStringView_.build(getContext(), newBatteryString, reportViewModel);
		} else {
			return null;
		}
	}
	
	@Override
	protected Adapter getDataAdapter() {		
		return batteryStringArrayAdapter;
	}
	
	@Override
	protected boolean onDeleteRecord(Object record) {
		BatteryString batteryString = (BatteryString)record;
		batteryString.delete();
		batteryStrings.remove(batteryString);
		// The adapter wraps batteryStrings, so it is told of the removal here; returning true lets
		// the base class mark the section modified.
		batteryStringArrayAdapter.notifyDataSetChanged();
		xTractorBroadcastManager.postSectionRefresh(questionGroupView.getParentSectionPageView().getParentSectionView()
				.getSection().getSectionId());
		return true;
	}
	
	/**
	 * Strings are rebuilt from the extracted model before the base class refreshes the table.
	 */
	protected void onExtractionCompleted() {
		initializeBatteryStrings();
		super.onExtractionCompleted();
	}
	
	@Override
	public ValidationInfo validate() {
		
		ValidationInfo summary = new ValidationInfo();
		
		for(BatteryString batteryString : batteryStrings){
			ValidationInfo stringSummary = batteryString.validate();
			// A string that returns no summary adds nothing to the totals.
			if(stringSummary != null)
			{
				summary.invalidCount += stringSummary.invalidCount;
				summary.total += stringSummary.total;
				summary.validCount += stringSummary.validCount;
			}		
		}
		if (summary.invalidCount > 0) {
			summary.message = "";
		}
		return summary;		
	}
	
	@Override
	protected void onMessageReceived(Context context, String questionId, Intent intent) {
		
		if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.SELF_TEST_COMPLETED)) {
			boolean isCanceled = intent.getBooleanExtra("isCanceled", false);
			// A canceled self-test leaves the table as it was.
			if (!isCanceled) {				
				initializeBatteryStrings();
				refreshData();
			}
		} 
		else {
			super.onMessageReceived(context, questionId, intent);
		}
	}
}
