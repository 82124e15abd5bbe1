package alpha.xm.android.questionViews;

import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.R;
import alpha.xm.android.activities.ReportActivity;
import alpha.xm.android.activities.ReportActivity_;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.fragments.SectionListFragment;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A new manual report opened in ReportActivity as the dashboard opens it, with the profile loaded
 * offline from the bundled fields and work items; finds a question's view by showing its section
 * and paging through it.
 */
class ReportScreen {
    final Application app = RuntimeEnvironment.getApplication();
    final ReportActivity activity;

    ReportScreen() throws Exception {
        ProfileManager_.getInstance_(app).load();
        // The report's background loading runs in line, so its receivers are registered before a test types.
        BackgroundExecutor.setExecutor(Runnable::run);
        try {
            activity = Robolectric.buildActivity(ReportActivity_.class, ReportActivity_.intent(app).autoExtract(false).get()).setup().get();
            idle();
        } finally {
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of questionId, shown in section number sectionIndex of the list. */
    @SuppressWarnings("unchecked")
    <T extends QuestionViewBase> T show(int sectionIndex, String questionId) {
        SectionListFragment list = (SectionListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragSectionList);
        activity.setSectionSelected(list.getSection(sectionIndex), true);
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
            QuestionViewBase view = find(pager, questionId);
            if (view != null) {
                return (T) view;
            }
        }
        throw new AssertionError("no view for " + questionId);
    }

    private static QuestionViewBase find(View view, String questionId) {
        if (view instanceof QuestionViewBase && ((QuestionViewBase) view).getQuestion().getQuestionId().equals(questionId)) {
            return (QuestionViewBase) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                QuestionViewBase found = find(((ViewGroup) view).getChildAt(i), questionId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    ReportViewModel report(QuestionViewBase anyView) {
        return anyView.reportViewModel;
    }

    Object answer(QuestionViewBase anyView, String questionId) {
        return anyView.reportViewModel.getAnswer(questionId) == null ? null : anyView.reportViewModel.getAnswer(questionId).getValue();
    }

    /** Taps the add button of the view's question group. */
    static void add(QuestionViewBase view) {
        ((View) view.getParent().getParent()).findViewById(R.id.add_question_record).performClick();
        idle();
    }
}
