/*
 * Wires beans, views, the menu and threading onto SelectSiteActivity. onCreate makes this
 * activity's notifier current, injects the beans, runs the superclass's onCreate and then sets the
 * layout. Setting the layout fires onViewChanged, which binds the list and the site ID field,
 * hooks up the button and the text listener, and calls onAfterViews. Menu inflation keeps
 * miRefresh and routes its taps to miRefresh(). refreshProfile always returns before its work is
 * done, and loadSites does too when called off the main thread.
 */
package alpha.xm.android.activities;

import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.AlphaProgressDialog_;
import alpha.xm.android.common.ExceptionManager_;
import alpha.xm.android.common.ProfileManager_;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the beans, binds the list, the typed site ID and its button, adds the
 * refresh menu, and routes the @Background and @UiThread methods to their threads.
 */
public final class SelectSiteActivity_
    extends SelectSiteActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier, and calls them each time
     * a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so the registration in init_ lands on it; the
        // earlier notifier is restored once the superclass's onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans are injected before super.onCreate, so the superclass can already use them there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored, yet still reaches onViewChanged, because
        // setContentView notifies onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_select_site);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AlphaApplication_.getInstance();
        exceptionManager = ExceptionManager_.getInstance_(this);
        logger = AlphaLogger_.getInstance_(this);
        dialog = AlphaProgressDialog_.getInstance_(this);
        profileManager = ProfileManager_.getInstance_(this);
        // onAfterInject runs only after every bean field above has been assigned.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinds the view fields against the layout that was just set; the other two overloads do
        // the same for a view passed in directly.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews asks for the plain form of findViewById; the platform's is generic.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * The builder targets SelectSiteActivity_, so a screen started through it gets the injection
     * and binding done here.
     */
    public static SelectSiteActivity_.IntentBuilder_ intent(Context context) {
        return new SelectSiteActivity_.IntentBuilder_(context);
    }

    public static SelectSiteActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SelectSiteActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_select_site, menu);
        // Keeps the refresh item in a field; the base menu handling still runs and decides the
        // return value.
        miRefresh = menu.findItem(R.id.miRefresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field stays null if the layout lacks its ID, and the listeners below are attached
        // only when their views are found.
        listSiteAssignments = ((ListView) hasViews.findViewById(R.id.listSiteAssignments));
        editManualSiteId = ((EditText) hasViews.findViewById(R.id.editManualSiteId));
        {
            View view = hasViews.findViewById(R.id.btnManuallyEntered);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SelectSiteActivity_.this.btnManuallyEnteredClicked();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.editManualSiteId);
            if (view != null) {
                ((TextView) view).addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Fires on every edit and passes the field's full current text, not just
                        // the changed range.
                        SelectSiteActivity_.this.onManualSiteIdChanged(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });
            }
        }
        onAfterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets first claim on the item; only an unhandled miRefresh tap reaches
        // miRefresh(), and any other item returns false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.miRefresh) {
            miRefresh();
            return true;
        }
        return false;
    }

    @Override
    public void loadSites() {
        // On the main thread it runs inline and returns after the load; from any other thread it
        // is posted to the main looper, and this call returns at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            SelectSiteActivity_.super.loadSites();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SelectSiteActivity_.super.loadSites();
            }
        });
    }

    @Override
    public void refreshProfile() {
        // Runs the superclass's refreshProfile on a background thread under the task ID
        // "task_loaddetails" with no delay, so the caller never waits for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("task_loaddetails", 0, "") {

            @Override
            public void execute() {
                try {
                    SelectSiteActivity_.super.refreshProfile();
                } catch (Throwable e) {
                    // A failure is handed to the default uncaught-exception handler rather than
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SelectSiteActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectSiteActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The intent is built from the fragment's activity, but startForResult sends the
            // result back to the fragment itself.
            super(fragment.getActivity(), SelectSiteActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment target is used first; otherwise an Activity context receives the result,
            // and any other context only starts the screen, so requestCode has no effect there.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }
}
