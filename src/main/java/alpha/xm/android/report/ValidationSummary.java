/*
 * Gathers one question's validation result in Report.validateQuestion: field counts in
 * totalRequired, totalValid and totalInvalid, item count in total, and per-item infos.
 * Report.validate adds the three field counts across all required questions.
 */
package alpha.xm.android.report;

import java.util.ArrayList;
import java.util.List;

public class ValidationSummary {

    public int total;

    /**
     * Mostly holds infos of items with failures; the images branch adds its info regardless.
     */
    List<ValidationInfo> validationInfos = new ArrayList<ValidationInfo>();

    public List<ValidationInfo> getValidationInfos() {
        return validationInfos;
    }

    public void setValidationInfos(List<ValidationInfo> validationInfos) {
        this.validationInfos = validationInfos;
    }

    public int totalRequired;
    public int totalInvalid;
    public int totalValid;

    public int getTotalRequired(){
        return totalRequired;
    }

    public void setTotalRequired(int val){
        totalRequired = val;
    }

    public int getTotalInvalid(){
        return totalInvalid;
    }

    public void setTotalInvalid(int val){
        totalInvalid = val;
    }

    public int getTotalValid(){
        return totalValid;
    }

    public void setTotalValid(int val){
        totalValid = val;
    }
}
