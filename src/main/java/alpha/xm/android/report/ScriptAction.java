package alpha.xm.android.report;

import alpha.xm.android.XTBaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One step of the PDF script (assets/pmc_pdf_script.json): the action's name and its parameters in
 * the order XMReportFactory reads them.
 */
public class ScriptAction extends XTBaseModel {
    String action;

    @SerializedName("action_params")
    ArrayList<ActionParam> actionParams = new ArrayList<>();

    public String getAction() {
        return action;
    }

    public ArrayList<ActionParam> getActionParams() {
        return actionParams;
    }
}
