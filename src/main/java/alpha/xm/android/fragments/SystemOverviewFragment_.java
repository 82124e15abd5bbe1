/*
 * Subclass that the fragment is created as, through builder(). onCreate swaps in its own notifier
 * while init_ registers for view changes and fetches the four beans. onCreateView inflates the
 * layout, and onViewCreated fires onViewChanged, which binds every view field, attaches the click
 * and item-select listeners and then calls onAfterViews. updateDashboard and clearDashboard run on
 * the main thread, directly when the caller is already on it and through a main-looper Handler
 * otherwise.
 */
package alpha.xm.android.fragments;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.transponder.ConnectionStatus;
import alpha.xm.android.viewmodels.SiteAssignmentsViewModel_;
import alpha.xm.android.xtractor.Xtractor_;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SystemOverviewFragment_
    extends SystemOverviewFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; findViewById searches only inside it and returns null before it
     * exists.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is active, so installing ours first
        // ties this fragment to its own notifier. Restoring the previous one afterwards leaves
        // other components' registration as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class does not override onCreateView, so Fragment's default returns null and
        // the layout is inflated here. attachToRoot is false because the fragment manager attaches
        // it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_system_overview, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The beans are obtained with the activity, so this needs the fragment to be attached,
        // which holds during onCreate.
        xtractor = Xtractor_.getInstance_(getActivity());
        siteAssignmentsViewModel = SiteAssignmentsViewModel_.getInstance_(getActivity());
        profileManager = ProfileManager_.getInstance_(getActivity());
        logger = AlphaLogger_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs only once the view exists, so onAfterViews sees every field set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to its widget type; an absent id gives null, while a view of a
        // different type throws ClassCastException.
        listAlarms = ((ListView) hasViews.findViewById(R.id.listAlarms));
        editAddress = ((EditText) hasViews.findViewById(R.id.editAddress));
        txPower = ((TextView) hasViews.findViewById(R.id.dashValueTx));
        noAlarms = ((TextView) hasViews.findViewById(R.id.noAlarms));
        snrValue = ((TextView) hasViews.findViewById(R.id.dashValueSnr));
        imageTransponder = ((ImageView) hasViews.findViewById(R.id.imageTransponder));
        outputCurrent = ((TextView) hasViews.findViewById(R.id.dashValueOutputCurrent));
        editAddressNotes = ((EditText) hasViews.findViewById(R.id.editAddressNotes));
        layoutSite = ((LinearLayout) hasViews.findViewById(R.id.layoutSite));
        btnSiteId = ((Button) hasViews.findViewById(R.id.btnSiteId));
        outputVoltage = ((TextView) hasViews.findViewById(R.id.dashValueOutputVoltage));
        transponderTitle = ((TextView) hasViews.findViewById(R.id.transponderTitle));
        rxPower = ((TextView) hasViews.findViewById(R.id.dashValueRx));
        batteriesRoot = ((LinearLayout) hasViews.findViewById(R.id.batteriesRoot));
        spinnerDemoMode = ((Spinner) hasViews.findViewById(R.id.spinnerDemoMode));
        // The click listener is attached only when the button exists in the layout.
        View view_btnSiteId = hasViews.findViewById(R.id.btnSiteId);
        if (view_btnSiteId!= null) {
            view_btnSiteId.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SystemOverviewFragment_.this.btnSiteIdClicked();
                }

            }
            );
        }
        {
            AdapterView<?> view_spinnerDemoMode = ((AdapterView<?> ) hasViews.findViewById(R.id.spinnerDemoMode));
            if (view_spinnerDemoMode != null) {
                view_spinnerDemoMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter's items are cast to String, so the spinner must hold
                        // strings.
                        SystemOverviewFragment_.this.spinnerDemoModeItemSelected(true, ((String) parent.getAdapter().getItem(position)));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        SystemOverviewFragment_.this.spinnerDemoModeItemSelected(false, null);
                    }

                }
                );
            }
        }
        // Called last, so onAfterViews runs with every view and listener already in place.
        onAfterViews();
    }

    @Override
    public void updateDashboard(final ConnectionStatus status) {
        // On the main thread the call finishes before returning; from other threads it only
        // queues, and the update happens later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateDashboard(status);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    SystemOverviewFragment_.super.updateDashboard(status);
                }

            }
            );
        }
    }

    @Override
    public void clearDashboard() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearDashboard();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    SystemOverviewFragment_.super.clearDashboard();
                }

            }
            );
        }
    }

    /**
     * Carries an empty arguments Bundle; build returns a new instance of the subclass each time,
     * typed as the base class.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public SystemOverviewFragment build() {
            SystemOverviewFragment_ fragment_ = new SystemOverviewFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
