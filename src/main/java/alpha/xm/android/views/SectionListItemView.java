/*
 * Shows one section in a list with its name and icon, plus either a completion percentage on a
 * progress button or a count, chosen by the indicator type "count". onAfterViews collects the
 * section's questions into a map by id, applying required flags from the profile. It then starts
 * calculateCompletion, which validates them off the UI thread and posts the result back. A local
 * broadcast receiver, registered in onAfterInject and removed by release, reruns that calculation
 * when a question of this section changes or the section is refreshed. It also sets the progress
 * directly from a section validation summary.
 */
package alpha.xm.android.views;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.Answer;
import alpha.xm.android.report.Page;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.QuestionGroup;
import alpha.xm.android.report.Report;
import alpha.xm.android.report.Section;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.report.ValidationSummary;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f2prateek.progressbutton.ProgressButton;

import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_section_list_item)
public class SectionListItemView extends LinearLayout {
    @ViewById(R.id.sectionName)
    TextView textName;

    @ViewById
    TextView textCount;

    @ViewById(R.id.sectionIcon)
    ImageView imageIcon;

    @ViewById(R.id.progressbutton)
    ProgressButton progressButton;

    @Bean
    ProfileManager profileManager;
    @Bean
    AlphaLogger logger;

    ReportViewModel reportViewModel;
    Section section;
    /**
     * Filled in onAfterViews, so question broadcasts that arrive earlier are ignored; a repeated
     * id keeps the last question.
     */
    HashMap<String, Question> sectionQuestions = new HashMap<String, Question>();

    // Handler for section validation, section refresh and question change broadcasts;
    // updates this item's completion indicator.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Bundle extra = intent.getExtras();
            if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.SECTION_VALIDATED)) {
                String targetSection = extra.getString("sectionId");
                if (targetSection.equalsIgnoreCase(section.getSectionId())) {
                    ValidationInfo summary = (ValidationInfo) extra.getSerializable("summary");
                    // Progress is the valid share of the total as a whole percent; for example, 3
                    // valid of 4 gives 75.
                    progressButton.setProgress((int) (((float) summary.validCount / summary.total) * 100));
                }
            }
            else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.QUESTION_CHANGED) ||
                    intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.QUESTION_VALUE_EXTRACTED)) {

                // Question broadcasts carry the question id under "question_name".
                String questionId = intent.getExtras().getString("question_name");
                if (sectionQuestions.containsKey(questionId)) {
                    calculateCompletion();
                }
            }
            else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.SECTION_REFRESH)) {
                String sectionId = intent.getStringExtra("sectionId");
                if (sectionId.equalsIgnoreCase(section.getSectionId())) {
                    calculateCompletion();
                }
            }
        }
    };

    public SectionListItemView(Context context, Section section, ReportViewModel reportViewModel) {
        super(context);
        this.reportViewModel = reportViewModel;
        this.section = section;
    }

    public Section getSection() {
        return section;
    }

    /**
     * With REUSE, this runs directly when already on the UI thread and is posted there otherwise,
     * so calculateCompletion can call it from its background thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateProgressIndicator(int progress) {
        progressButton.setProgress(progress);
        progressButton.invalidate();
        progressButton.setVisibility(VISIBLE);
    }

    @Background
    void calculateCompletion() {
        int validCount = 0;
        int totalCount = 0;

        for (Question question : sectionQuestions.values()) {
            if (question.isRequired() || (section.getIndicatorType() != null&& section.getIndicatorType().equalsIgnoreCase("count"))) {
                Answer questionAnswer = reportViewModel.getAnswer(question.getQuestionId());
                ValidationSummary summary = Report.validateQuestion(question, questionAnswer, reportViewModel.getModel(), section);
                if (section.getIndicatorType() != null && section.getIndicatorType().equalsIgnoreCase("count")) {
                    totalCount += summary.total;
                } else {
                    totalCount += summary.totalRequired;
                }
                validCount += summary.totalValid;
            }
        }

        if (section != null) {
            if (section.getIndicatorType() != null && section.getIndicatorType().equalsIgnoreCase("count")) {
                // Count mode shows the total, not the valid count.
                updateCountIndicator(totalCount);
            }
            else {
                // The cast truncates, so 2 valid of 3 gives 66; with a zero total the float
                // division yields NaN or infinity, so the value is replaced by 100 below.
                int calculatedProgress = (int) (((float) validCount / totalCount) * 100);
                if (totalCount == 0) {
                    calculatedProgress = 100;
                }
                updateProgressIndicator(calculatedProgress);
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateCountIndicator(int totalCount) {
        textCount.setText(Integer.toString(totalCount));
    }

    /**
     * Registered at injection time, before the views are bound, for four actions that share one
     * receiver, until release.
     */
    @AfterInject
    void onAfterInject() {
        // Register mMessageReceiver for question value, section refresh, question change and
        // section validated broadcasts.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(XTractorBroadcastManager.QUESTION_VALUE_EXTRACTED));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(XTractorBroadcastManager.SECTION_REFRESH));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(XTractorBroadcastManager.QUESTION_CHANGED));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(XTractorBroadcastManager.SECTION_VALIDATED));

    }

    /**
     * Stops the broadcasts for this item; the section list calls it when it is destroyed.
     */
    public void release() {
        // A single unregister call removes this receiver from all four filters.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @AfterViews
    void onAfterViews() {
        if (section != null) {
            // The name comes from a string resource named after the section id plus "_header" and
            // is left unchanged when none exists; the icon is the drawable "icon_" plus the
            // section id.
            int sectionHeaderId = getResources().getIdentifier(section.getSectionId() + "_header", "string", getContext().getPackageName());
            if (sectionHeaderId != 0) {
                String sectionHeader = getResources().getString(sectionHeaderId);
                textName.setText(sectionHeader);
            }

            imageIcon.setImageResource(this.getResources().getIdentifier("icon_" + section.getSectionId(), "drawable", this.getContext().getPackageName()));

            // Only one indicator is shown: the count text in count mode, the progress button
            // otherwise.
            if (section.getIndicatorType() != null && section.getIndicatorType().equalsIgnoreCase("count")) {
                progressButton.setVisibility(GONE);
            }
            else {
                textCount.setVisibility(GONE);
            }
            for (Page page : section.getPages()) {
                for (QuestionGroup group : page.getQuestionGroup()) {
                    for (Question question : group.getQuestions()) {
                        // The profile decides required only for visible questions; hidden ones
                        // keep their own flag but are still added to the map.
                        if (profileManager.isFieldVisible(question.getQuestionId())) {
                            question.setRequired(profileManager.isFieldRequired(question.getQuestionId()));
                        }

                        sectionQuestions.put(question.getQuestionId(), question);
                    }
                }
            }

            // Gives the indicator its first value without waiting for a broadcast.
            calculateCompletion();
        }
    }
}
