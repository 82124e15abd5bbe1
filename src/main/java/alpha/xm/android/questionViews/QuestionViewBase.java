package alpha.xm.android.questionViews;

import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.configuration.Field;
import alpha.xm.android.fragments.SectionDetailsFragment;
import alpha.xm.android.report.Answer;
import alpha.xm.android.report.Option;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.Report;
import alpha.xm.android.report.Section;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.report.ValidationSummary;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.IValidatedView;
import alpha.xm.android.views.QuestionGroupView;
import alpha.xm.android.views.SectionPageView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.throrinstudio.android.common.libs.validator.Validate;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;

/**
 * Base of every question view: holds the question, its group and the report, writes the answer
 * back to the report, and hands the report's broadcasts (question changed or extracted,
 * extraction and self test completed) to the subclass hooks. The generated subclass injects the
 * beans and calls onAfterInject and onAfterViews.
 */
public abstract class QuestionViewBase extends LinearLayout implements IValidatedView {

    @Bean
    protected ProfileManager profileManager;
    @Bean
    protected XTractorBroadcastManager xTractorBroadcastManager;
    @Bean
    protected AlphaLogger logger;

    protected Question question;
    protected QuestionGroupView questionGroupView;
    protected ReportViewModel reportViewModel;
    protected ReportValidator reportValidator;
    /** The checks of the current input widget; each initialisation makes a new one. */
    protected Validate validateField;
    /** A copy of the question's options, so the blank entry a spinner adds stays out of the template. */
    protected List<Option> options;

    private boolean receiverRegistered;
    private boolean changeNotSent;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMessageReceived(context, intent.getStringExtra("question_name"), intent);
        }
    };

    public QuestionViewBase(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(context);
        setOrientation(VERTICAL);
        this.reportValidator = reportValidator;
        setFields(question, questionGroup, reportViewModel);
    }

    private void setFields(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel) {
        this.question = question;
        this.questionGroupView = questionGroup;
        this.reportViewModel = reportViewModel;
        options = question != null && question.getOptions() != null ? new ArrayList<Option>(question.getOptions()) : null;
    }

    /**
     * Called by QuestionGroupView once the view is built and bound: shows the question's answer.
     */
    public void setQuestion(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel) {
        setFields(question, questionGroup, reportViewModel);
        onInitializeQuestion();
    }

    public Question getQuestion() {
        return question;
    }

    protected void onAfterInject() {
        registerReceiver();
    }

    protected void onAfterViews() {
    }

    private void registerReceiver() {
        if (!receiverRegistered) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
            for (String action : new String[]{XTractorBroadcastManager.QUESTION_CHANGED, XTractorBroadcastManager.QUESTION_VALUE_EXTRACTED,
                    XTractorBroadcastManager.EXTRACTION_COMPLETE, XTractorBroadcastManager.SELF_TEST_COMPLETED}) {
                manager.registerReceiver(messageReceiver, new IntentFilter(action));
            }
            receiverRegistered = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A page swiped away and back is attached again.
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
        receiverRegistered = false;
        super.onDetachedFromWindow();
    }

    /**
     * Hands a broadcast to the matching hook. questionId is the "question_name" extra, null for
     * broadcasts that name no question.
     */
    protected void onMessageReceived(Context context, String questionId, Intent intent) {
        String action = intent.getAction();
        if (question == null || action == null) {
            return;
        }
        if (action.equals(XTractorBroadcastManager.QUESTION_CHANGED) && questionId != null) {
            Question changed = (Question) intent.getSerializableExtra("question");
            if (changed == null) {
                changed = new Question();
                changed.setQuestionId(questionId);
            }
            onValueChanged(changed, intent.getSerializableExtra("value"));
        } else if (action.equals(XTractorBroadcastManager.QUESTION_VALUE_EXTRACTED)
                && question.getQuestionId().equalsIgnoreCase(questionId)) {
            onValueExtracted(questionId, new Answer(questionId, intent.getSerializableExtra("question_value"), true));
        } else if (action.equals(XTractorBroadcastManager.EXTRACTION_COMPLETE)) {
            onExtractionCompleted();
        }
    }

    /** Shows the question's current answer in the widgets. */
    protected void onInitializeQuestion() {
    }

    protected void onValueChanged(Question question, Object value) {
    }

    protected void onValueExtracted(String questionName, Answer extractedAnswer) {
    }

    protected void onExtractionCompleted() {
    }

    /** Widgets of read-only states call this; the base has nothing to enable. */
    protected void setQuestionEnabled(boolean value) {
    }

    public Answer getAnswer() {
        return reportViewModel != null && question != null ? reportViewModel.getAnswer(question.getQuestionId()) : null;
    }

    /**
     * Stores a value the view computed itself, without a change broadcast.
     */
    protected void setQuestionValue(Object value) {
        reportViewModel.setAnswer(question.getQuestionId(), value, false, false);
    }

    /**
     * Stores what the user entered (an Answer keeps its own extracted flag) and, through the
     * report, broadcasts the change.
     */
    protected void raiseValueChanged(Object value) {
        if (value instanceof Answer) {
            raiseValueChanged((Answer) value, true);
        } else {
            raiseValueChanged(new Answer(question.getQuestionId(), value, false), true);
        }
    }

    /**
     * notify false stores without a broadcast (text as it is typed); the next notifying call sends
     * that change even when the value is already stored.
     */
    protected void raiseValueChanged(Answer answer, boolean notify) {
        if (reportViewModel.setAnswer(question.getQuestionId(), answer, answer.getIsExtracted(), notify)) {
            changeNotSent = !notify;
        } else if (notify && changeNotSent) {
            changeNotSent = false;
            xTractorBroadcastManager.postQuestionValueChanged(null, answer);
        }
    }

    /** Unlocking an extracted field makes its answer the user's. */
    protected void setIsExtracted(boolean isExtracted) {
        Answer answer = getAnswer();
        if (answer != null) {
            answer.setIsExtracted(isExtracted);
        }
    }

    /** The string named by the question ID, else the ID itself. */
    protected String getLabel() {
        String id = question.getQuestionId();
        int resourceId = getResources().getIdentifier(id, "string", getContext().getPackageName());
        return resourceId != 0 ? getResources().getString(resourceId) : id;
    }

    protected boolean isQuestionRequired() {
        return question.isRequired() || profileManager.isFieldRequired(question.getQuestionId());
    }

    /** GONE when the profile makes the field unavailable; questions it doesn't name show. */
    protected int getQuestionVisibility() {
        Field field = profileManager.getField(question.getQuestionId());
        return field != null && field.getFieldState() == Field.FieldState.Unavailable ? View.GONE : View.VISIBLE;
    }

    protected Section getSection() {
        SectionPageView page = questionGroupView != null ? questionGroupView.getParentSectionPageView() : null;
        SectionDetailsFragment details = page != null ? page.getParentSectionView() : null;
        return details != null ? details.getSection() : null;
    }

    /** Asks the section list to recount the section's completion. */
    protected void raiseSectionModified() {
        Section section = getSection();
        if (section != null) {
            xTractorBroadcastManager.postSectionRefresh(section.getSectionId());
        }
    }

    /** Counts the question as the report does (Report.validateQuestion); optional ones count nothing. */
    @Override
    public ValidationInfo validate() {
        ValidationInfo info = new ValidationInfo();
        if (question != null && isQuestionRequired()) {
            ValidationSummary summary = Report.validateQuestion(question, getAnswer(), reportViewModel.getModel(), getSection());
            info.total = summary.totalRequired;
            info.validCount = summary.totalValid;
            info.invalidCount = summary.totalInvalid;
        }
        return info;
    }
}
