/*
 * Shows a dashboard for the transponder last connected through the Xtractor bean, along with the
 * current site's id and its editable address. onAfterViews fills the site section and registers
 * the fragment as the auto-detect listener. When a site is selected, it also hooks text watchers
 * that write address edits back through the profile manager. Each onEndAutoDetect callback calls
 * updateDashboard. That method either fills the title, readings, icon, alarm list and battery rows
 * from the transponder data, or falls back to clearDashboard when there is no transponder or no
 * data. Both dashboard methods rebuild batteriesRoot from scratch on the UI thread.
 */
package alpha.xm.android.fragments;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.configuration.Site;
import alpha.xm.android.questionViews.BatteryInfoView;
import alpha.xm.android.questionViews.BatteryInfoView_;
import alpha.xm.android.report.Alarm;
import alpha.xm.android.report.BatteryInfo;
import alpha.xm.android.transponder.ConnectionStatus;
import alpha.xm.android.transponder.IAlphaAutoDetectListener;
import alpha.xm.android.transponder.ITransponderData;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.viewmodels.SiteAssignmentsViewModel;
import alpha.xm.android.xtractor.Xtractor;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_system_overview)
public class SystemOverviewFragment extends Fragment  implements IAlphaAutoDetectListener {
    @Bean
    Xtractor xtractor;

    @ViewById(R.id.listAlarms)
    ListView listAlarms;

	@ViewById
	Button btnSiteId;

	@ViewById
	LinearLayout layoutSite;

	@ViewById
	EditText editAddress;
	@ViewById
	EditText editAddressNotes;
	@Bean
	public ProfileManager profileManager;
	@Bean
	SiteAssignmentsViewModel siteAssignmentsViewModel;

    /**
     * Holds the hosting activity once onAfterViews has run; the dashboard methods use it for
     * resources, inflation and new views.
     */
    Context rootContext;
	@Bean
	AlphaLogger logger;

    /**
     * Called at the end of view binding in the subclass's onViewChanged, so every view field is
     * set when this runs.
     */
    @AfterViews
    void onAfterViews() {
        rootContext = this.getActivity();

		// Only a demo profile makes the demo spinner visible; otherwise its visibility is left as
		// the layout defines it.
		if(profileManager.getCurrentProfile().getIsDemoMode())
			spinnerDemoMode.setVisibility(View.VISIBLE);

        // From here on, each finished auto-detect refreshes the dashboard through onEndAutoDetect.
        xtractor.setAutoDetectListener(this);

		// Without site assignments the whole site section is hidden; otherwise each of the three
		// fields falls back to a default when the current site, or that field's value, is null or
		// empty.
		if(siteAssignmentsViewModel.getSiteAssignments() == null) {
			layoutSite.setVisibility(View.GONE);
		} else {
			Site selectedSite = profileManager.getCurrentSite();

			if(selectedSite == null || selectedSite.siteId == null || selectedSite.siteId.isEmpty()) {
				// The trailing spaces are part of the button text.
				btnSiteId.setText("Not Selected    ");
			} else {
				btnSiteId.setText(selectedSite.siteId);
			}
			if(selectedSite == null || selectedSite.getStreet() == null || selectedSite.getStreet().isEmpty()) {
				editAddress.setText("");
			} else {
				editAddress.setText(selectedSite.getStreet());
			}

			if(selectedSite == null || selectedSite.getAddressNotes() == null || selectedSite.getAddressNotes().isEmpty()) {
				editAddressNotes.setText("");
			} else {
				editAddressNotes.setText(selectedSite.getAddressNotes());
			}
		}

		// Enabling the fields and attaching the watchers depend on getSelectedSite, which is a
		// separate call from the getCurrentSite used above to fill them.
		if(profileManager.getSelectedSite() == null) {
			editAddress.setEnabled(false);
			editAddressNotes.setEnabled(false);
		} else {
			editAddress.setEnabled(true);
			editAddressNotes.setEnabled(true);

			// The watchers exist only in this branch, so edits are saved only if a selected site
			// existed when the views were set up.
			editAddress.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					onAddressTextChange(editAddress);
				}
			});

			editAddressNotes.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					onAddressTextChange(editAddressNotes);
				}
			});
		}
    }

	/**
	 * Writes both fields together on any change to either, so street and notes are always saved as
	 * a pair on the selected site.
	 */
	void onAddressTextChange(TextView textView) {
		profileManager.getSelectedSite().setAddressInfo(editAddress.getText().toString(), editAddressNotes.getText().toString());
	}


	@ViewById
	LinearLayout batteriesRoot;

	/**
	 * Leaves this screen through the activity's normal back handling.
	 */
	@Click
	void btnSiteIdClicked() {
		this.getActivity().onBackPressed();
	}

	// Demo Mode --------------------------------------------------------------------------------------------------------------------------------------------

	@ViewById(R.id.spinnerDemoMode)
	Spinner spinnerDemoMode;

	/**
	 * Receives selected true with the item text on a selection, or false with null when nothing is
	 * selected. The placeholder prompt entry clears the demo transponder with an empty name, and
	 * the false/null call changes nothing.
	 */
	@ItemSelect(R.id.spinnerDemoMode)
	public void spinnerDemoModeItemSelected(boolean selected, String selectedDemoConfig) {

		if(selectedDemoConfig != null && selectedDemoConfig.equalsIgnoreCase(getString(R.string.SelectAConfigurationToDemo)))
		{
			xtractor.setDemoTransponder("");
		}
		else if(selected)
		{
			xtractor.setDemoTransponder(selectedDemoConfig);
		}
	}

	// Transponder Information --------------------------------------------------------------------------------------------------------------------------------------------

	@ViewById(R.id.transponderTitle)
	TextView transponderTitle;

	@ViewById(R.id.dashValueOutputCurrent)
	TextView outputCurrent;
	@ViewById(R.id.dashValueOutputVoltage)
	TextView outputVoltage;
	@ViewById(R.id.dashValueTx)
	TextView txPower;
	@ViewById(R.id.dashValueRx)
	TextView rxPower;
	@ViewById(R.id.dashValueSnr)
	TextView snrValue;
	@ViewById
	TextView noAlarms;

	@ViewById
	ImageView imageTransponder;

	/**
	 * With REUSE, the subclass runs the body at once when already on the main thread and posts it
	 * otherwise. Any exception is logged, leaving the views as far as they had been updated.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void updateDashboard(ConnectionStatus status) {
		try {
			// A missing transponder and a transponder without data both end in the cleared
			// dashboard.
			TransponderInfo<ITransponderData> currentTransponder = xtractor.getLastConnectedTransponder();

			if(currentTransponder == null)
			{
			    clearDashboard();
			}
			else
            {
                ITransponderData data = currentTransponder.getTransponderData();

                if (data == null)
                {
                    clearDashboard();
                }
                else
                {
                    // Power supply and transponder model names
                    transponderTitle.setText(String.format("%s - %s",
                            data.getPowerSupplyModelName() != null ? data.getPowerSupplyModelName().trim() : "Unknown",
                            data.getTransponderModelName() != null ? data.getTransponderModelName().trim() : "Unknown"));

                    // Stats
                    outputCurrent.setText(data.getOutputCurrent());
                    outputVoltage.setText(data.getOutputVoltage());
                    txPower.setText(data.getTxPower());
                    rxPower.setText(data.getRxPower());
                    snrValue.setText(data.getSnr());

                    // The icon name comes from the power supply type in lower case, for example a
                    // type printing as "Xyz" looks up drawable transponder_xyz. getIdentifier
                    // returns 0 when no such drawable exists, and then the unknown icon is used.
                    String iconResourceName = String.format("transponder_%s", data.getPowerSupplyType().toString().toLowerCase());
                    int resId = rootContext.getResources().getIdentifier(iconResourceName, "drawable", rootContext.getPackageName());
                    if(resId != 0)
                        imageTransponder.setImageResource(resId);
                    else
                        imageTransponder.setImageResource(R.drawable.transponder_unknown);

                    // A new adapter is built from this list on every update.
                    List<Alarm> alarmList = xtractor.getAlarms();

                    if(alarmList != null && alarmList.size() > 0)
                    {
                        // The layout passed here only serves the superclass; getView below
                        // inflates and fills each row itself.
                        ArrayAdapter<Alarm> arrayAdapter = new ArrayAdapter<Alarm>(rootContext,
                                R.layout.listitem_alarm, alarmList) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                LinearLayout layout;

                                // A recycled row is reused as is, and its image and text are
                                // overwritten below.
                                if (convertView != null)
                                    layout = (LinearLayout)convertView;
                                else
                                    layout = createView(parent);

                                // Reads the alarm again from xtractor.getAlarms() rather than from
                                // the adapter's own list, so a row shows whatever list the
                                // Xtractor returns when it is drawn.
                                Alarm alarm = xtractor.getAlarms().get(position);

                                // The severity picks drawable alarm_<severity in lower case>; when
                                // no such drawable exists, the image view is left unchanged.
                                String iconResourceName = String.format("alarm_%s", alarm.getSeverity().toString().toLowerCase());
                                int resId = rootContext.getResources().getIdentifier(iconResourceName, "drawable", rootContext.getPackageName());
                                if(resId != 0) {
                                    ImageView alarmImage  = (ImageView) layout.findViewById(R.id.imageAlarmSeverity);

                                    if(alarmImage != null)
                                        alarmImage.setImageResource(resId);
                                }

                                TextView tv = (TextView) layout.findViewById(R.id.textAlarmType);
                                if(tv != null)
                                    tv.setText(alarm.getAlarmType());

                                return layout;
                            }

                            // attachToRoot is false because the ListView adds the row itself.
                            private LinearLayout createView(ViewGroup parent) {
                                return (LinearLayout)LayoutInflater.from(rootContext).
                                        inflate(R.layout.listitem_alarm, parent, false);
                            }
                        };


                        listAlarms.setAdapter(arrayAdapter);

                        listAlarms.setVisibility(View.VISIBLE);
                        noAlarms.setVisibility(View.GONE);
                    }
                    else
                    {
                        noAlarms.setVisibility(View.VISIBLE);
                        listAlarms.setVisibility(View.GONE);
                    }

                    // Update the Transponder Image
                    imageTransponder.refreshDrawableState();

                    // Rebuild the battery views; a battery named "x1" starts a new row

                    List<BatteryInfo> batteryInfos = data.getBatteries();

					// Cleared before each rebuild so rows do not pile up across updates.
					batteriesRoot.removeAllViews();
					LinearLayout currentRow = null;

                    if(batteryInfos != null && batteryInfos.size() > 0)
                    {
                        for (BatteryInfo batteryInfo: batteryInfos)
                        {
                            // Batteries without a no-load voltage are skipped and do not affect
                            // where rows break.
                            if(batteryInfo.getvNoLoad() != null) {

                                // The digits after the first character give the position in the
                                // row, and position 1 (or the first battery shown) opens a new
                                // horizontal row. Names B1, B2, B1, B2 give two rows of two.
                                int positionInRow = Integer.parseInt(batteryInfo.getName().substring(1));
                                // The parse above throws for names like "B" or "Bx", which sends
                                // the rest of the update into the catch.
                                if(positionInRow == 1 || currentRow == null) {
									currentRow = new LinearLayout(rootContext);
									currentRow.setOrientation(LinearLayout.HORIZONTAL);
									batteriesRoot.addView(currentRow);
                                }

                                BatteryInfoView battery = BatteryInfoView_.build(rootContext, batteryInfo);

                                // Width 0 with weight 1 splits a row evenly, so three batteries in
                                // one row get a third each.
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

								battery.setLayoutParams(param);

								currentRow.addView(battery);
                            }
                        }
                    }
                    else
					{
						// The NoBatteries message appears only for a null or empty list; a list
						// whose entries all lack vNoLoad leaves the area empty.
						TextView textView = new TextView(rootContext);
						textView.setText(R.string.NoBatteries);
						textView.setGravity(Gravity.CENTER);

						batteriesRoot.addView(textView);
					}
                }

            }




        } catch(Exception ex) {
			// Failures are logged, not rethrown, so the auto-detect caller is not interrupted.
			logger.e("System Overview Fragment: " +  ex.getMessage(), ex);
        }
	}

	/**
	 * Puts every reading at not-applicable, shows the not-connected icon and title, and resets
	 * both the alarm and battery areas to their empty states.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void clearDashboard() {

		imageTransponder.setImageResource(R.drawable.not_connected);

		transponderTitle.setText(R.string.CurrentlyNotConnected);

		outputCurrent.setText(R.string.NotApplicable);
		outputVoltage.setText(R.string.NotApplicable);
		txPower.setText(R.string.NotApplicable);
		rxPower.setText(R.string.NotApplicable);
		snrValue.setText(R.string.NotApplicable);

		// A null adapter drops the old alarm rows, and the list is then hidden below.
		listAlarms.setAdapter(null);
		batteriesRoot.removeAllViews();
		// Update the Transponder Image
		imageTransponder.refreshDrawableState();

		TextView textView = new TextView(rootContext);
		textView.setText(R.string.NoBatteries);
		textView.setGravity(Gravity.CENTER);

		batteriesRoot.addView(textView);

		noAlarms.setVisibility(View.VISIBLE);
		listAlarms.setVisibility(View.GONE);
	}

    /**
     * The start of detection and single detections leave the view unchanged; only the end of
     * detection refreshes it.
     */
    @Override
    public void onBeginAutoDetect() {

    }

    @Override
    public void onEndAutoDetect(ConnectionStatus status) {
        // status is passed along, but updateDashboard reads the transponder from the Xtractor
        // instead.
        updateDashboard(status);
    }

    @Override
    public void onDetected(TransponderInfo<?> data) {
    }
}
