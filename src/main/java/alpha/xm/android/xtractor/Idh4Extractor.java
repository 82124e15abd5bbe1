/*
 * Reads an IDH4 device's status as comma-separated text over a REST client and turns it into
 * report answers. getInfo splits the text into lines, uses each line's first field to look up
 * report keys in config_mappings, and assigns the remaining fields to those keys in order, keeping
 * the raw text alongside. extract then writes the mapped values to the ReportViewModel, converting
 * the tamper switch state to a boolean where it can. getSpecificConfigMappings loads the mapping
 * from a JSON asset.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.rest.Idh4DataExtractor;
import alpha.xm.android.transponder.ITransponderData;
import alpha.xm.android.transponder.Idh4GeneralData;
import alpha.xm.android.transponder.IdhBaseGeneralData;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.transponder.TransponderType;
import alpha.xm.android.transponder.TypeOfTransponder;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.rest.RestService;

@EBean
public class Idh4Extractor extends BaseExtractor
{
    @RestService
    Idh4DataExtractor idh4DataExtractor;

    @Override
    public void setRootUrl(String url)
    {

        idh4DataExtractor.setRootUrl(url);
    }

    @Override
    public TransponderInfo<ITransponderData> getInfo()
    {
        String idh4DataValues = idh4DataExtractor.getIdh4GeneralData();

        HashMap<String, String> mappedValues = new HashMap<>();

        // Extract input stream into name-value pairs
        String[] lines = idh4DataValues.split("\r\n");

        for (String line : lines)
        {

            // Every double quote is removed before splitting, so "Battery","13.5","ok","12.9"
            // becomes Battery,13.5,ok,12.9.
            line = line.replace("\"", "");

            Log.d("IDH4", line);

            String[] parts = line.split(",");
            // Lines without a comma carry no value and are skipped.
            if (parts.length > 1)
            {
                String key = parts[0];
                List<String> mappedKeys = config_mappings.get(key);
                if (null != mappedKeys)
                {
                    // Empty and "ok" fields do not consume a mapped key
                    for (int i = 0, j = 1; j < parts.length && i < mappedKeys.size(); j++)
                    {
                        // Example with Battery mapped to [A, B]: field 13.5 goes to A, ok is
                        // skipped and 12.9 goes to B. Fields left over once the keys run out are
                        // dropped, and keys left over get no value.
                        String value = parts[j];
                        if (!value.equals("") && !value.equals("ok"))
                        {
                            String mappedKey = mappedKeys.get(i);
                            // Values are trimmed only when stored; the empty and ok checks above
                            // see the untrimmed text.
                            mappedValues.put(mappedKey, value.trim());
                            i++;
                        }
                    }
                }
            }
        }

        // Both the raw text and the mapped values go into Idh4GeneralData, and the result is
        // tagged IDH4 for both type fields.
        return new TransponderInfo<>(TransponderType.IDH4, TypeOfTransponder.IDH4, new Idh4GeneralData(idh4DataValues, mappedValues));
    }

    @Override
    public void extract(TransponderInfo<?> transponderInfo, ReportViewModel reportViewModel)
        throws ExtractException
    {

        super.extract(transponderInfo, reportViewModel);

        // Expects the IdhBaseGeneralData from getInfo, whose keys are already report keys. The
        // tamper value is matched case-insensitively: open or not installed give false, closed or
        // installed give true, and other text stays a string.
        IdhBaseGeneralData data =  (IdhBaseGeneralData)transponderInfo.getTransponderData();

        HashMap<String, String> extractedValues = data.getParsedValues();

        for (Map.Entry<String, String> entry : extractedValues.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();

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
     * Loads mapping_<key>.json from the assets as a map from label to report keys; an IOException
     * gives null, while a Gson parse error propagates after the reader is closed in finally.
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
