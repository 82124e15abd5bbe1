/*
 * Common contract for transponder extractors. In the implementations shown, getInfo reads the
 * device at the URL given to setRootUrl, and extract receives that TransponderInfo result to fill
 * a ReportViewModel.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.transponder.ITransponderData;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.viewmodels.ReportViewModel;

import java.util.HashMap;
import java.util.List;

public interface IExtractor
{
    void setRootUrl(String url);

    TransponderInfo<ITransponderData> getInfo();

    void setConfigMappings(HashMap<String, List<String>> mappings);

    void extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel) throws ExtractException;

    void extractBatterySelfTestInfo() throws ExtractException;
}
