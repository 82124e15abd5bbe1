/*
 * Holds a page's question groups, which Gson reads and writes under the JSON name question_group.
 */
package alpha.xm.android.report;

import alpha.xm.android.XTBaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Page extends XTBaseModel {
    @SerializedName("question_group")
    ArrayList<QuestionGroup> questionGroup = new ArrayList<>();

    /**
     * Replaces the initial empty list, so a null argument leaves the field null.
     */
    public Page(ArrayList<QuestionGroup> questionGroup) {
        this.questionGroup = questionGroup;
    }

    public ArrayList<QuestionGroup> getQuestionGroup() {
        return questionGroup;
    }
}
