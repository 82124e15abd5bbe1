/*
 * Hosts the create-or-edit screen for a report in a two-pane layout: a section list fragment, and
 * a details fragment that is replaced whenever a section is selected. After injection it builds
 * the view model and validator and registers a local broadcast receiver. After the views exist it
 * loads the report by id, or creates a new one, fills in site answers and starts extraction in the
 * background. Broadcasts about extraction completion, GPS refresh and SiteID changes update the
 * view model or open a dialog to confirm the site address. Saving checks the required answers,
 * saves, returns the id and finishes; closing without saving cancels the background load and the
 * extraction.
 */
package alpha.xm.android.activities;

import alpha.xm.android.R;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XMReportFactory;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.configuration.Site;
import alpha.xm.android.fragments.SectionDetailsFragment;
import alpha.xm.android.fragments.SectionDetailsFragment_;
import alpha.xm.android.fragments.SectionListFragment;
import alpha.xm.android.report.Answer;
import alpha.xm.android.report.Section;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.SectionListItemView;
import alpha.xm.android.xtractor.Xtractor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.activity_report_twopane)
@OptionsMenu(R.menu.menu_report)
public class ReportActivity extends XTBaseFragmentActivity implements Observer {

	public static final String TEST_USER = "test-user";
	/**
	 * Id of the report to edit; null makes initialize create a new report, and a successful save
	 * overwrites it with the saved model's id.
	 */
	@Extra("reportId")	Long reportId;
	/**
	 * Passed to extraction for new reports; when true, the progress menu title follows the
	 * extraction and EXTRACTION_COMPLETE re-enables the save item.
	 */
	@Extra("autoExtract")	boolean autoExtract;
	@Bean	ProfileManager profileManager;
	@Bean	Xtractor xtractor;
	@Bean	XTractorBroadcastManager xTractorBroadcastManager;
	@Bean	XMReportFactory reportFactory;
	@FragmentById	SectionListFragment fragSectionList;
	@SystemService	InputMethodManager inputMethodManager;

	/**
	 * Created in onAfterInject and shared with every details fragment and with the extractor; this
	 * activity is registered as its observer.
	 */
	ReportViewModel reportViewModel;
	/**
	 * Handed to each details fragment built in setSectionSelected.
	 */
	ReportValidator reportValidator;

	/**
	 * Matched by onResult; a successful capture is rebroadcast locally as REPORTS_IMAGE_CAPTURED.
	 */
	private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * Both menu items stay null until onCreateOptionsMenu runs, so every use of them checks for
	 * null first.
	 */
	MenuItem miSaveAndCloseItem;
	MenuItem miExtractProgress;
	/**
	 * Both dialogs are kept in fields so onStop can dismiss them; alert is reassigned for each new
	 * dialog, so only the latest one is dismissed there.
	 */
	private ProgressDialog dialog = null;
	private AlertDialog alert = null;
	
	@Override
	protected void onAfterInject(){
		reportValidator = new ReportValidator();
		reportViewModel = new ReportViewModel(this);
        reportViewModel.addObserver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter(XTractorBroadcastManager.EXTRACTION_COMPLETE));
        LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter(XTractorBroadcastManager.REFRESH_GPS_COORDINATES));
		
	}

	@Override
	protected void onDestroy() {
		// A single unregister removes every filter of this receiver, including the
		// QUESTION_CHANGED filter added later by loadReportDetails.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	// Handles question changes, extraction completion and GPS refresh broadcasts.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Read for every action; broadcasts without a question name give null here, and the
			// answer lookup still runs.
			String questionName= intent.getStringExtra("question_name");
			Answer answer = reportViewModel.getAnswer(questionName);
			// QUESTION_CHANGED is ignored while extraction runs; that action then falls through to
			// the other branches, which match only their own actions.
			if(!xtractor.isExtracting() && intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.QUESTION_CHANGED))
			{
				// Only a non-empty SiteID answer triggers the check, so clearing the field to an
				// empty value opens no dialog.
				if (answer != null && answer.getValue() != null && !answer.getValue().toString().isEmpty())
				{
					if (questionName != null && questionName.equalsIgnoreCase("SiteID"))
					{
						checkSiteId();
					}
				}
			}
			else if(intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.EXTRACTION_COMPLETE))
			{
				// Without autoExtract, completion changes nothing on this screen.
				if(autoExtract)
				{
					updateProgressTitle(R.string.FinishedXtraction);
					reportViewModel.setBatteryTempProbeAfterExtraction();
					if (miSaveAndCloseItem != null) {miSaveAndCloseItem.setEnabled(true);};
				}
			}
			else if(intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.REFRESH_GPS_COORDINATES))
			{
				// Re-fills the site location answers in the shared view model from the extractor.
				xtractor.fillSiteLocationDetails(reportViewModel);
			}
		}
	};
	
	/**
	 * Sets the error flag on the SiteID answer and posts the status so listeners can show it; does
	 * nothing when the report has no SiteID answer.
	 */
	void setSiteIdError(boolean isError){
		Answer siteIdAnswer = reportViewModel.getAnswer("SiteID");
		if (siteIdAnswer != null) {
			siteIdAnswer.setError(isError);
			xTractorBroadcastManager.postSiteIdStatusUpdated("SiteID", isError);
		}
		
	}

	/**
	 * With REUSE it runs at once when already on the UI thread and is posted otherwise. It looks
	 * up the SiteID value in the current profile's site map and shows one of two dialogs.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void checkSiteId(){
		// Avoids showing a dialog on an activity that is already closing.
		if(!isFinishing())
		{
			Answer siteIdAnswer = reportViewModel.getAnswer("SiteID");
			if(siteIdAnswer != null && siteIdAnswer.getValue() != null)
			{
				Site foundSite = null;
				// A null site map leaves foundSite null, which leads to the unknown-site dialog.
				if (profileManager.getCurrentProfile().sites != null)
				{
					foundSite = profileManager.getCurrentProfile().sites.get(siteIdAnswer.getValue().toString());
				}
				// Final copy so the anonymous button listeners below can capture it.
				final Site site = foundSite;
				if (site == null)
				{
					// Unknown site: Cancel marks SiteID as an error, and Continue Anyway leaves
					// every answer as it is.
					alert = new AlertDialog.Builder(this)
					.setTitle(R.string.NoProjectDataForSiteIDTitle)
					.setMessage(R.string.NoProjectDataForSiteID)
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) { setSiteIdError(true); }
					})
					.setCancelable(false)
					.setPositiveButton(R.string.ContinueAnyway, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) { }
					})
					.show();
				}
				else
				{
					// Yields the localized verify text, one space, then the site's street.
					String message = String.format("%s %s", getResources().getString(R.string.VerifyAddress), site.getStreet());
					// Known site: Wrong Site ID marks an error; Incorrect and Correct both fill
					// the site answers and differ only in the second argument.
					alert = new AlertDialog.Builder(this)
					.setTitle(R.string.VerifyAddressTitle)
					.setMessage(message)
					.setCancelable(false)
					.setNegativeButton(R.string.WrongSiteID, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) { setSiteIdError(true); }
					})
					.setNeutralButton(R.string.Incorrect, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) { setSiteInfo(site, false, false); }
					})
					.setPositiveButton(R.string.Correct, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) { setSiteInfo(site, true, false); }
					})
					.show();
				}
			}
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void setSiteInfo( Site siteInfo, boolean isValidAddress, boolean setFullInfo){
		clearSiteInfo();
		if (setFullInfo) reportViewModel.setAnswer("SiteID", siteInfo.siteId, siteInfo.isValidated, false);
		reportViewModel.setAnswer("Street", siteInfo.getStreet(), siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("AddressNotes", siteInfo.getAddressNotes(), siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("City", siteInfo.city, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("StateOrProvince", siteInfo.stateOrProvince, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("Zip", siteInfo.zip, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("System", siteInfo.system, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("Hub", siteInfo.hub, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("PWRMeter", siteInfo.pwrMeter, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("UtilityAccountNumber", siteInfo.utilityAccountNumber, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("UtilityMeterNumber", siteInfo.utilityMeterNumber, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("PoleNum", siteInfo.poleNum, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("TransformerNumber", siteInfo.transformerNumber, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("TicketNum", siteInfo.ticketNum, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("PSMapNum", siteInfo.psMapNum, siteInfo.isValidated && !siteInfo.isOverridden);
		reportViewModel.setAnswer("Node", siteInfo.node, siteInfo.isValidated && !siteInfo.isOverridden);
		// Also reached through clearSiteInfo; repeated here so the final state is no error.
		setSiteIdError(false);
	}
	
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void clearSiteInfo(){
		reportViewModel.setAnswer("Street", null, false);
		reportViewModel.setAnswer("AddressNotes", null, false);
		reportViewModel.setAnswer("City", null, false);
		reportViewModel.setAnswer("StateOrProvince", null, false);
		reportViewModel.setAnswer("Zip", null, false);
		reportViewModel.setAnswer("System", null, false);
		reportViewModel.setAnswer("Hub", null, false);
		reportViewModel.setAnswer("PWRMeter", null, false);
		reportViewModel.setAnswer("UtilityAccountNumber", null, false);
		reportViewModel.setAnswer("UtilityMeterNumber", null, false);
		reportViewModel.setAnswer("PoleNum", null, false);
		reportViewModel.setAnswer("TransformerNumber", null, false);
		reportViewModel.setAnswer("TicketNum", null, false);
		reportViewModel.setAnswer("PSMapNum", null, false);
		reportViewModel.setAnswer("Node", null, false);
		setSiteIdError(false);
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * Existing reports are loaded by id; new ones are created, prefilled from the current site and
	 * handed to the background extraction. The first section is then forced into the details pane,
	 * and any exception is reported instead of crashing the activity.
	 */
	void initialize() {
		try {
			if(reportId != null)
			{
				logger.d(String.format(getString(R.string.EditingReport), reportId));

				reportViewModel.load(reportId);

				if (reportViewModel == null){
					exceptionManager.handleError(this, String.format("%s report. %s", getString(R.string.ErrorBrowsingToFile), getString(R.string.CannotEdit)), null);
				}
			}
			else
			{
				reportViewModel.createNew();
				// get the current site
				Site currentSite = profileManager.getCurrentSite();
				// setFullInfo true, so the SiteID answer is set as well as the address fields.
				if (currentSite != null) this.setSiteInfo(currentSite, true, true);
				// Runs on a background thread, so initialize continues before extraction finishes.
				loadReportDetails(autoExtract);
			}

			if (reportViewModel != null) {
				fragSectionList.setReport(reportViewModel);
				// set is true so the details fragment is built even if the list already marks this
				// section; an empty section list throws here and is reported by the catch below.
				setSectionSelected(reportViewModel.getModel().getSections().get(0), true);
			}
			else { 
				exceptionManager.handleError(this, String.format("%s report. %s", getString(R.string.ErrorBrowsingToFile), getString(R.string.CannotEdit)), null);
			}
			// If extraction is already running, the progress title reflects it at once.
			if(xtractor.isExtracting())
			{
				updateProgressTitle(R.string.Xtracting);
			}
		} catch (Exception ex){
			exceptionManager.handleError(this, getString(R.string.CouldNotInitializeTitle), ex);
		}
	}

	@AfterViews 
	void onAfterView() {
		initialize();
	}
	
	/**
	 * The task id lets closeWithoutSaving cancel this work by name.
	 */
	@Background(id = "task_loaddetails")
	void loadReportDetails(boolean autoExtract) {
		try {
			if (reportViewModel != null) {
				if(autoExtract)
					updateProgressTitle(R.string.Xtracting);

				// Records on the view model whether automatic extraction was requested before
				// extraction starts.
				reportViewModel.setIsExtracted(autoExtract);
				xtractor.extract(reportViewModel, autoExtract);
				
				// QUESTION_CHANGED is registered only here, after extract() returns, so only new
				// reports get SiteID checks and changes posted during extraction are never
				// received. A report closed meanwhile registers nothing that onDestroy would miss.
				if (!isFinishing())
					LocalBroadcastManager.getInstance(this).registerReceiver(
							mMessageReceiver, new IntentFilter(XTractorBroadcastManager.QUESTION_CHANGED));
			}
		} catch (Exception ex){ 
			// Shows the failure in the progress title only when automatic extraction was
			// requested.
			if(autoExtract)
				updateProgressTitle(R.string.ExtractionFailed);
			exceptionManager.handleError(this, ex.getMessage(), ex);

		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void updateProgressTitle(int stringId) {
		if(miExtractProgress != null)
		{
			this.miExtractProgress.setTitle(stringId);
		}
	}

	/**
	 * Moves to the section only when it is not already shown, and only then highlights it in the
	 * list.
	 */
	void syncSection(Section section) {
		if (this.setSectionSelected(section, false)) {
			fragSectionList.setSectionSelected(section);
		}
	}

	/**
	 * Checks come before the progress dialog: SiteID and MSOName are required together, then
	 * StateOrProvince; each failure shows a dialog whose OK moves to a fixed section of the list.
	 */
	@OptionsItem
	public void saveReport() {
		try {
			// validate the view model
			reportViewModel.validate();
			// look up the SiteID, MSO and state answers once
			Answer siteIdAnswer = reportViewModel.getAnswer("SiteID");
			Answer mso = reportViewModel.getAnswer("MSOName");
			Answer state = reportViewModel.getAnswer("StateOrProvince");
			
			// Fetched before the checks so both error dialogs' listeners can capture it.
			final Section section = this.fragSectionList.getSection(7);
			if (siteIdAnswer == null || !siteIdAnswer.isAnswered() || mso == null || !mso.isAnswered()) {
				String errorMessage = getResources().getString(R.string.UnableToSaveReportSiteIDMSO);
				alert = new AlertDialog.Builder(this)
				.setTitle(R.string.UnableToSaveReportTitle)
				.setMessage(errorMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) { syncSection(section); }
				})
				.show();
			} else if (state == null || !state.isAnswered()){
				// show an alert
				String errorMessage = String.format("%s %s", getResources().getString(R.string.StateProvince), getResources().getString(R.string.Required));
				alert = new AlertDialog.Builder(this)
				.setTitle(R.string.UnableToSaveReportTitle)
				.setMessage(errorMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) { syncSection(section); }
				})
				.show();
				
			}
			else
			{
				// The finally block hides this dialog on every path, including the early return
				// after a failed save.
				updateProgressDialog(getResources().getString(R.string.Saving), getResources().getString(R.string.Saving), false, 10);
				// save; a failed save has shown its error and the report stays open
				if (!this.saveViewModel()) return;

				// Read back after the save and returned as viewmodelid with result code 1.
				reportId = reportViewModel.getModel().getId();

				// set the result intent and close
				Intent i = getIntent();
				i.putExtra("viewmodelid", reportId);
				this.setResult(1, i);

				ReportActivity.this.finish();

				// finish only schedules the close, so this post still runs from the current call.
				xTractorBroadcastManager.postReportUpdated(reportViewModel);
			}

		} catch (Exception ex) {
			exceptionManager.handleError(this, getString(R.string.UnableToSaveReportTitle), ex);
		} finally {
			// Hides rather than dismisses, so the same dialog is reused by the next call.
			updateProgressDialog("", "", true, 10);
		}
	}

	boolean saveViewModel() {
		try {
			// Errors are reported here and not rethrown; false tells saveReport not to set the
			// result or finish.
			reportViewModel.save();
			return true;
		} catch (Exception e) {
			exceptionManager.handleError(this, getString(R.string.UnableToSaveReportTitle), e);
			return false;
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void updateProgressDialog(String message, String title, boolean hide, int progress) {
		if (dialog == null || (!hide && !dialog.isShowing()))
		{
			if (dialog != null) dialog.dismiss();
			dialog = ProgressDialog.show(this, title, message);
		}
		dialog.setProgress(progress);
		dialog.setTitle(title);
		dialog.setMessage(message);

		if (hide)
			dialog.hide();
		else
			dialog.show();
	}
	
	@OptionsItem
	public void cancelReport() {
		closeWithoutSaving();		
	}

	/**
	 * Asks for confirmation; confirming cancels the background load (interrupting it), cancels the
	 * extraction and finishes, while Cancel only closes the dialog.
	 */
	void closeWithoutSaving() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Add the buttons
		builder.setPositiveButton(R.string.CloseWithoutSaving, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				//close 
				BackgroundExecutor.cancelAll("task_loaddetails", true);

				xtractor.cancel();
				ReportActivity.this.finish();
				return;
			}});

		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});

		// Set other dialog properties
		builder.setMessage(R.string.AreYouSureYouWantToCloseWithoutSaving)
		.setTitle(R.string.AreYouSureYouWantToCloseWithoutSavingTitle);

		alert = builder.create();
		alert.show();
	}

	/**
	 * Clearing focus before hiding the keyboard stops a field in the old details fragment from
	 * keeping input.
	 */
	private void hideSoftInput() {
		if(inputMethodManager != null)
		{
			final View focusedView = this.getCurrentFocus();
			if (focusedView != null) {
				focusedView.clearFocus();
				inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Returns false only when set is false and the selected section has the same id; otherwise it
	 * builds a new details fragment and replaces the right pane.
	 */
	public boolean setSectionSelected(Section section, boolean set) {
		// when the user clicks on a section, hide the keyboard
		hideSoftInput();

		// if the section is currently being displayed, it will be hilighted
		// in the section list view, in that case return false
		// if the section needs to be explicitly set, the set flag will be true, so continue processing.
		if(!set)
		{
			Section currentSelected = fragSectionList.getSelectedSection();
			if (currentSelected != null && currentSelected.getSectionId() == section.getSectionId())
			{
				return false;
			}
		}

		SectionDetailsFragment fragDetails = SectionDetailsFragment_.builder().section(section).reportValidator(reportValidator).reportViewModel(reportViewModel).build();
		if(fragDetails != null)
		{
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragDetails, fragDetails)
			.commit();
		}

		return true;
	}

	@ItemClick 
	public void SectionListItemClicked(SectionListItemView sectionListItemView) {
		this.setSectionSelected(sectionListItemView.getSection(), true);
	}
	
	@Override
	public void onBackPressed() {
		closeWithoutSaving();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		miExtractProgress = menu.findItem(R.id.extract_progress);
		miSaveAndCloseItem = menu.findItem(R.id.save_report);

		if(xtractor.isExtracting())
		{
			updateProgressTitle(R.string.Xtracting);
			miSaveAndCloseItem.setEnabled(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@OnActivityResult(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
	void onResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) 
		{
			Intent intent = new Intent(XTractorBroadcastManager.REPORTS_IMAGE_CAPTURED);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(dialog != null)
		{
			dialog.dismiss();
		}
		if(alert != null)
		{
			alert.dismiss();
		}
	}
}
