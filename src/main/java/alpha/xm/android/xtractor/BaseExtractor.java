/*
 * Holds the state shared by extractors: the injected context, broadcast manager and logger, the
 * config mappings, and the report view model and transponder info of the current extraction.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public abstract class BaseExtractor implements IExtractor {

    @RootContext
    protected Context rootContext;

    @Bean
    protected XTractorBroadcastManager broadcastManager;

    @Bean
    protected AlphaLogger alphaLogger;

    protected ReportViewModel reportViewModel;

    /**
     * Stays null until setConfigMappings is called, so subclass code reading it must allow for
     * null.
     */
    protected HashMap<String, List<String>> config_mappings = null;

    protected TransponderInfo<?> transponderInfo;

    @Override
    public void setConfigMappings(HashMap<String, List<String>> config_mappings) {
        this.config_mappings = config_mappings;
    }

    /**
     * Only records the view model and transponder info so later subclass code can read them from
     * the fields. It extracts nothing itself.
     */
    public void extract(TransponderInfo<?> info, ReportViewModel reportViewModel) throws ExtractException {
        this.reportViewModel = reportViewModel;
        this.transponderInfo = info;
    }
}
