package alpha.xm.android;

import alpha.xm.android.common.ProfileManager_;

/**
 * Generated form of AlphaApplication: keeps the running instance for getInstance() and injects its
 * beans before onCreate runs.
 */
public final class AlphaApplication_
    extends AlphaApplication
{

    private static AlphaApplication INSTANCE_;

    public static AlphaApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(AlphaApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // Set first: the beans injected in init_ read the application through getInstance().
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        profileManager = ProfileManager_.getInstance_(this);
    }

}
