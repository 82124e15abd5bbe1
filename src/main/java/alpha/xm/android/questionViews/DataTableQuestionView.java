/*
 * Base view for questions answered as a table of records; create picks a subclass from the
 * question's data type. It gives a DataTableView its adapter and headers and routes table actions
 * through overridable hooks. getAddView and onSaveRecord serve the add button, getEditView and
 * onEditSaveRecord serve editing, onDeleteRecord serves deletion and getDataAdapter supplies the
 * rows. A confirmed change that its hook reports as applied marks the section modified, and so
 * does any observed model change. The default hooks supply no adapter, no dialogs and no deletion.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.DataTableView;
import alpha.xm.android.views.QuestionGroupView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.question_datatable)
public class DataTableQuestionView extends QuestionViewBase
							implements View.OnClickListener, Observer {

	public DataTableQuestionView(Question question,
			QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context,
			ReportValidator reportValidator) {
		super(question, questionGroup, reportViewModel, context, reportValidator);
	}

	/**
	 * Stays null until the layout is inflated and bound, which is why each use checks it.
	 */
	@ViewById
	DataTableView dataTableView;
	
	@Override
	public ValidationInfo validate() {		
		return new ValidationInfo();
	}
	
	@Override
	protected void onInitializeQuestion() {
		
		if (dataTableView != null) {		
			dataTableView.setDataTableListener(listener);
			initDataTable();
		}
	}
	
	/**
	 * Handles the add button. Without inline edit, the add view is shown in a modal dialog and
	 * saved only on OK, and a null add view shows nothing. With inline edit it is saved at once. A
	 * non-null result from onSaveRecord becomes a new row and marks the section modified.
	 */
	@Override
	public void onClick(View v) {
		final View dialogView = getAddView();
		
		if (!question.isInlineEdit()) {
			if (dialogView != null) {
				new AlertDialog.Builder(v.getContext())
				.setView(dialogView)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						View returnedView = onSaveRecord(dialogView);
						if (returnedView != null) {
							dataTableView.addRecord(returnedView);
							raiseSectionModified();
						}
						refreshData();
					}

				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
			}
		} else {
			View returnedView = onSaveRecord(dialogView);
			if (returnedView != null) {
				dataTableView.addRecord(returnedView);
				raiseSectionModified();
			}				
		}
			// Runs on both paths as soon as the button is clicked, before any dialog is answered.
			refreshData();
	}
	
	protected void onEditRecordConfirm(ViewParent recordParent, final Object record) {
		
		final View dialogView = getEditView(record);
		if (dialogView != null) {
			new AlertDialog.Builder(getContext())
						.setView(dialogView)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The edit path never adds a row; a null result leaves the section
								// unmodified.
								if (onEditSaveRecord(dialogView) != null) {
									raiseSectionModified();
								}
							}

						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.show();
		}	
	}	
	
	protected void onDeleteRecordConfirm(ViewParent recordParent, final Object record) {
		new AlertDialog.Builder(getContext())
					.setMessage(R.string.DeleteReportAreYouSureTitle)
					.setTitle(R.string.DeleteReportAreYouSureTitle)
					.setCancelable(false)
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The base onDeleteRecord returns false, so nothing is marked modified
							// unless a subclass deletes.
							if (onDeleteRecord(record)) {
								raiseSectionModified();
							}
						}

					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.show();
	}
	
	/**
	 * Headers come from an optional string array named after the question id: question "alarms"
	 * looks up "alarms_headers". getIdentifier returns 0 when it is absent, and setHeaders is then
	 * skipped.
	 */
	protected void initDataTable() {
		if (dataTableView != null) {
			dataTableView.setEditable(question.isEditable());
			dataTableView.setIsInlineEdit(question.isInlineEdit());
			dataTableView.setDataAdapter(getDataAdapter());
			
			// optional string-array resource "<questionId>_headers" supplies the column headers
			String headerStringArrayName = question.getQuestionId() + "_headers";				
			int resourceId = getResources().getIdentifier(headerStringArrayName, "array", getContext().getPackageName());					
			if (resourceId != 0) {
				String[] resourceHeaders = getResources().getStringArray(resourceId);
				dataTableView.setHeaders(resourceHeaders);				
			}
		} 
	}
	
	/**
	 * Dispatch ignores case, so "Battery" and "battery" both give a battery table; other types get
	 * the plain table, and a null question gives null.
	 */
	public static DataTableQuestionView create(Question question,
			QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context,
			ReportValidator reportValidator) {
		if (question != null) {
			
			if (question.getDataType().equalsIgnoreCase("battery")) {
				return BatteryQuestionView_.build(question, questionGroup,  reportViewModel, context, reportValidator);
			} else if(question.getDataType().equalsIgnoreCase("alarm")) {
				return AlarmQuestionView_.build(question, questionGroup, reportViewModel, context, reportValidator);
			} else if(question.getDataType().equalsIgnoreCase("batterymat")) {
				return BatteryMattQuestionView_.build(question, questionGroup, reportViewModel, context, reportValidator);
			} else if(question.getDataType().equalsIgnoreCase("workitem")) {
				return WorkItemQuestionView_.build(question, questionGroup, reportViewModel, context, reportValidator);
			} else {
				return DataTableQuestionView_.build(question, questionGroup,  reportViewModel, context, reportValidator);
			}
		} else {
			return null;
		}
	}	
	
	protected void refreshData( ) {
		if (dataTableView != null) {
			dataTableView.refreshData();
		}
	}

	@Override
	protected void onExtractionCompleted() {
		refreshData();		
		super.onExtractionCompleted();
	}
	
	/**
	 * Row edit and delete requests from the table both pass through a confirmation dialog before
	 * any hook runs.
	 */
	DataTableView.IDataTableViewListener listener = new DataTableView.IDataTableViewListener() {		
		
		@Override
		public void onEditRow(ViewParent v, Object record) {
			onEditRecordConfirm(v, record);
		}

		@Override
		public void onDeleteRow(ViewParent v, Object record) {
			onDeleteRecordConfirm(v, record);
		}
	};
	
	protected boolean onDeleteRecord(Object record) {
		return false;
	}

	protected View onEditSaveRecord(View view) {
		return view;
	}	
	
	/**
	 * The default returns the view unchanged, so the add path would add that view itself as a row.
	 */
	protected View onSaveRecord(View view) {
		return view;
	}
	
	protected View getEditView(Object record) {		
		return null;
	}
		
	protected View getAddView() {
		return null;
	}
	
	protected Adapter getDataAdapter() {
		return null;
	}

	/**
	 * Any change reported by an observed model marks the section modified.
	 */
	@Override
	public void update(Observable observable, Object data) {
		raiseSectionModified();		
	}
}
