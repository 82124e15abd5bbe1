/*
 * Scrapes three HTML status pages from an IDH3 device with Jsoup and turns their table cells into
 * report answers. getInfo fetches the pages under detectUri, reads label and value cells from
 * matching rows, and stores each value under every report key that config_mappings lists for the
 * label. extract then copies those parsed values into the ReportViewModel, converting the tamper
 * switch state to a boolean where it can. getSpecificConfigMappings loads a label-to-keys mapping
 * from a JSON asset.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.transponder.ITransponderData;
import alpha.xm.android.transponder.Idh3GeneralData;
import alpha.xm.android.transponder.IdhBaseGeneralData;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.transponder.TransponderType;
import alpha.xm.android.transponder.TypeOfTransponder;
import alpha.xm.android.viewmodels.ReportViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@EBean
public class Idh3Extractor extends BaseExtractor
{
    /**
     * Base URL set by setRootUrl; each page is read from detectUri followed by a slash and the
     * page name.
     */
    String detectUri;

    @Override
    public void setRootUrl(String url)
    {
        detectUri = url;
    }

    @Override
    public TransponderInfo<ITransponderData> getInfo()
    {
        // Pages are tried in this order; a page that throws IOException is skipped, so the data
        // may come from fewer than three pages, or from none.
        String[] inputFileNames = new String[]{"RgSwInfo.asp", "RgConnect.asp", "RgHmsData.asp"};
        ArrayList<Document> docList = new ArrayList<Document>();

        for (String inputFileName : inputFileNames)
        {
            Document page = null;
            URL url;

            try
            {
                url = new URL(detectUri + "/" + inputFileName);
                // Jsoup.parse with a URL fetches and parses the page, giving up after 30 * 1000
                // ms, which is 30 seconds.
                page = Jsoup.parse(url, 30 * 1000);
                docList.add(page);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        Idh3GeneralData data = new Idh3GeneralData();

        for (Document page : docList)
        {
            // Only rows with bgcolor #cccccc or class asNormal are read, and the same selector is
            // used on all three pages.
            String query = "TR[bgcolor=#cccccc], TR[class=asNormal]";
            Elements rows = page.select(query);

            for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
            {
                Element row = rows.get(rowIndex);
                Elements cols = row.children();
                for (int i = 0; i + 1 < cols.size(); i++)
                {

                    // Cells are read in label-then-value pairs, and the value cell is consumed by
                    // the pre-increment. A last label with no value cell is not read.
                    Element labelElement = cols.get(i);
                    String label = labelElement.text();
                    Element valueElement = cols.get(++i);
                    String value = valueElement.text();

                    // A label must match a mapping key exactly, and one label may feed several
                    // report keys with the same value.
                    if (config_mappings.containsKey(label))
                    {
                        List<String> keyList = config_mappings.get(label);
                        if (null != keyList)
                        {
                            for (String key : keyList)
                            {
                                data.setExtractedValues(key, value);
                            }
                        }
                    }

                    // skip the next cell unless it holds a bold label
                    if (i + 1 < cols.size())
                    {
                        // Example with cells [L1, V1, B2, V2], where B2 holds a bold tag: L1 gets
                        // V1, i stays at 1, and the loop moves to B2 as the next label with V2 as
                        // its value. Without the bold tag, B2 would be skipped and V2, left with
                        // no partner, would not be read.
                        if (cols.get(i + 1).select("td > b, td > strong").size() == 0)
                        {
                            i++;
                        }
                    }
                }
            }
        }

        // The result is returned even when no page loaded, in which case it holds no values from
        // this call.
        return new TransponderInfo<ITransponderData>(TransponderType.IDH3, TypeOfTransponder.Cheetah, data);
    }

    @Override
    public void extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel)
        throws ExtractException
    {

        super.extract(transponderInfo, reportViewModel);

        // Expects the IdhBaseGeneralData built by getInfo; each parsed key is already a report
        // key, so no mapping is done here.
        IdhBaseGeneralData data = (IdhBaseGeneralData) transponderInfo.getTransponderData();

        HashMap<String, String> extractedValues = data.getParsedValues();

        for (Map.Entry<String, String> entry : extractedValues.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();

            // The key and tamper value are matched case-insensitively: open or not installed
            // become false, closed or installed become true, and other text stays a string.
            if (key.equalsIgnoreCase("TamperSwitch"))
            {
                if (value.equalsIgnoreCase("open") || value.equalsIgnoreCase("not installed"))
                {
                    reportViewModel.setAnswer(key, false, true);
                }
                else if (value.equalsIgnoreCase("closed") || value.equalsIgnoreCase("installed"))
                {
                    reportViewModel.setAnswer(key, true, true);
                }
                else
                {
                    reportViewModel.setAnswer(key, value, true);
                }
            }
            else
            {
                reportViewModel.setAnswer(entry.getKey(), entry.getValue(), true);
            }
        }
    }

    @Override
    public void extractBatterySelfTestInfo()
        throws ExtractException
    {
        // Battery self test info is not extracted for this transponder type
        getInfo();

    }

    /**
     * Reads the asset mapping_<key>.json as a map from label to report keys; a missing or
     * unreadable asset gives null. The reader is closed in finally, and a Gson parse error, which
     * is not an IOException, propagates after that close.
     */
    HashMap<String, List<String>> getSpecificConfigMappings(String config_mapper_key)
    {
        HashMap<String, List<String>> mappings = null;

        try
        {
            Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .create();

            InputStreamReader inputStream = new InputStreamReader(rootContext.getAssets().open(String.format("mapping_%s.json", config_mapper_key)));

            Type type = new TypeToken<HashMap<String, List<String>>>()
            {
            }.getType();

            try
            {
                mappings = gson.fromJson(inputStream, type);
            }
            finally
            {
                inputStream.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return mappings;
    }
}
