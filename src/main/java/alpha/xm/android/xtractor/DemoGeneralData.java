/*
 * Serves general transponder readings from fixed answer keys in a demo answer collection. Each
 * reading getter looks up one key and returns the string form of that answer's value. Batteries
 * are parsed from the same collection, and alarms are always empty. The raw collection stays
 * reachable through getDemoData for DemoExtractor.extract.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.report.Alarm;
import alpha.xm.android.report.BatteryInfo;
import alpha.xm.android.report.SortedAnswersCollection;
import alpha.xm.android.transponder.GeneralBaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * General system data for a demo transponder, read from a collection of answers
 */
class DemoGeneralData extends GeneralBaseData {
    private final SortedAnswersCollection demoData;

    public DemoGeneralData(SortedAnswersCollection demoData) {
        this.demoData = demoData;
    }

    @Override
    public String getTransponderModelName() {
        // Each getter dereferences both the result of get and its value without a check, so it
        // relies on its key being present with a non-null value.
        return this.demoData.get("TransponderType").getValue().toString();
    }

    @Override
    public String getPowerSupplyModelName() {
        return this.demoData.get("PSMakeModel").getValue().toString();
    }

    @Override
    public String getOutputCurrent() {
        return this.demoData.get("OutputCurrent1").getValue().toString();
    }

    @Override
    public String getOutputVoltage() {
        return this.demoData.get("OutputVoltage").getValue().toString();
    }

    @Override
    public String getTxPower() {
        return this.demoData.get("TxPower").getValue().toString();
    }

    @Override
    public String getRxPower() {
        return this.demoData.get("RxPower").getValue().toString();
    }

    @Override
    public String getSnr() {
        return this.demoData.get("SNR").getValue().toString();
    }

    @Override
    public List<Alarm> getAlarms() {
        // Returns a new empty list on each call, so no alarms are ever reported for demo data.
        return new ArrayList<>();
    }

    @Override
    public List<BatteryInfo> getBatteries() {
        // Battery entries come from the same answers, so the battery keys in the demo data decide
        // what is returned.
        return BatteryInfo.parseBatteryInfos(this.demoData);
    }

    public SortedAnswersCollection getDemoData() {
        return demoData;
    }
}
