/*
 * Shows one BatteryInfo as a list row: its name, no-load voltage and predefined voltage go into
 * three text views once they are bound, and they are refilled whenever setBatteryInfo swaps the
 * record.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.report.BatteryInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.listitem_batteryinfo)
public class BatteryInfoView extends LinearLayout {

    @ViewById
    TextView textPreVoltage;

    @ViewById
    TextView textString;

    @ViewById
    TextView textVoltage;

    BatteryInfo batteryInfo;

    public BatteryInfoView(Context context, BatteryInfo batteryInfo) {
        super(context);
        this.batteryInfo = batteryInfo;
        initLayout();
    }

    public BatteryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public BatteryInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    /**
     * Works before or after the views are bound: before binding, the new record is shown later by
     * onAfterViews.
     */
    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
        initLayout();
    }

    void initLayout() {
        // The constructors run before the views are bound; onAfterViews fills them then.
        if (textVoltage != null) {
            updateBatteryInfoData();
        }
    }

    @AfterViews
    void onAfterViews() {
        updateBatteryInfoData();
    }

    /**
     * A null record leaves the texts as the layout set them. String.format uses the default
     * locale, so 12.34 shows as "12.3 V" and a predefined 12.0 as "12 V", with a comma as the
     * decimal separator in some locales.
     */
    private void updateBatteryInfoData() {
        if (batteryInfo != null) {
            textVoltage.setText(String.format("%.1f V", batteryInfo.getvNoLoad()));
            textString.setText(batteryInfo.getName());
            textPreVoltage.setText(String.format("%.0f V", batteryInfo.getPredefinedVoltage()));
        }
    }
}
