package alpha.xm.android.report;

import alpha.xm.android.XTBaseModel;

import java.util.ArrayList;

/**
 * One question of the report template. inputType picks the view (text, multitext, options, choice,
 * button, datatable, selftest, infogrid, graph, grid); dataType refines it (the text check, the
 * data-table kind, the graph). The answer is stored under questionId.
 */
public class Question extends XTBaseModel {
    String questionId;
    String inputType = "text";
    String dataType = "";
    boolean required;
    boolean readonly;
    boolean editable = true;
    boolean inlineEdit;
    String validationExpression;
    ArrayList<Option> options = new ArrayList<Option>();
    ArrayList<ValueDefinition> valuesDefinitions = new ArrayList<ValueDefinition>();

    /**
     * Rows of an info grid: entry 0 is the row header, the others are the question IDs whose
     * answers fill the row's cells.
     */
    ArrayList<ArrayList<String>> data;

    public Question() {
    }

    public String getQuestionId() { return questionId; }

    public void setQuestionId(String val) { questionId = val; }

    public String getInputType() { return inputType; }

    public String getDataType() { return dataType; }

    public boolean isRequired() { return required; }

    public void setRequired(boolean val) { required = val; }

    public boolean isReadonly() { return readonly; }

    public boolean getIsReadonly() { return readonly; }

    public boolean isEditable() { return editable; }

    public boolean isInlineEdit() { return inlineEdit; }

    public String getValidationExpression() { return validationExpression; }

    public ArrayList<Option> getOptions() { return options; }

    public ArrayList<ValueDefinition> getValuesDefinitions() { return valuesDefinitions; }

    public ArrayList<ArrayList<String>> getData() { return data; }
}
