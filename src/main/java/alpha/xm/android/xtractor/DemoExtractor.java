/*
 * Feeds a prepared collection of demo answers into a report as though they were read from a
 * transponder. setDemoData must run first. getInfo then wraps the stored type values and answers
 * in a DemoGeneralData, and extract unpacks that wrapper and copies each answer into the report
 * view model.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.report.Answer;
import alpha.xm.android.report.SortedAnswersCollection;
import alpha.xm.android.transponder.ITransponderData;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.transponder.TransponderType;
import alpha.xm.android.transponder.TypeOfTransponder;
import alpha.xm.android.viewmodels.ReportViewModel;

import java.util.Map;

import org.androidannotations.annotations.EBean;

@EBean
class DemoExtractor extends BaseExtractor {
    SortedAnswersCollection demoData;
    TransponderType transponderType;
    TypeOfTransponder typeOfTransponder;

    public void setDemoData(TransponderType transponderType, TypeOfTransponder typeOfTransponder, SortedAnswersCollection demoData) {
        this.demoData = demoData;
        this.transponderType = transponderType;
        this.typeOfTransponder = typeOfTransponder;
    }

    public void setRootUrl(String rootUrl) {

    }

    @Override
    public TransponderInfo<ITransponderData> getInfo() {
        return new TransponderInfo<>(
                this.transponderType,
                this.typeOfTransponder,
                new DemoGeneralData(this.demoData));
    }

    @Override
    public void extract(TransponderInfo<?> info, ReportViewModel reportViewModel) throws ExtractException {
        // The cast only succeeds for info whose data is a DemoGeneralData, such as info from
        // getInfo here. Any other transponder data throws ClassCastException.
        DemoGeneralData demoGeneralData = (DemoGeneralData) info.getTransponderData();
        for (Map.Entry<String, Answer> entry : demoGeneralData.getDemoData().entrySet()) {
            // Passes each answer's value and extracted flag through unchanged, under the same key.
            reportViewModel.setAnswer(entry.getKey(), entry.getValue().getValue(), entry.getValue().getIsExtracted());
        }
    }

    @Override
    public void extractBatterySelfTestInfo() throws ExtractException {

    }
}
