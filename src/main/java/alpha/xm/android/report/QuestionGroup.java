package alpha.xm.android.report;

import alpha.xm.android.XTBaseModel;

import java.util.ArrayList;

/**
 * A group of questions on a page. Its title is the string "<groupId>_header"; canAdd shows the
 * group's add button for a question view that takes clicks.
 */
public class QuestionGroup extends XTBaseModel {
    String groupId;
    boolean canAdd;
    ArrayList<Question> questions = new ArrayList<Question>();

    public QuestionGroup() {
    }

    public String getGroupId() { return groupId; }

    public boolean isCanAdd() { return canAdd; }

    public ArrayList<Question> getQuestions() { return questions; }
}
