/*
 * Maps answer keys to Answer objects in insertion order, which LinkedHashMap keeps, and rebuilds
 * that map from the JSON that Report stores. Every put path skips a null or empty key.
 */
package alpha.xm.android.report;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SortedAnswersCollection extends LinkedHashMap<String, Answer> {

    public SortedAnswersCollection(){

    }

    public SortedAnswersCollection(JSONObject jObject){

        putAllAnswers(jObject);
    }

    public boolean has(String key){
        return containsKey(key);
    }

    public Answer getAnswer(String key){

        return has(key) ? get(key) : null;
    }

    public void putAnswer(Object value){
        if (value instanceof Answer) {

            putAnswer((Answer) value);
        }
    }

    /**
     * A null or empty key is dropped silently, so such an answer is never stored.
     */
    public void putAnswer(String key, Answer answer){
        if (key !=null && !key.isEmpty()) {
            put(key, answer);
        }
    }
    public void putAnswer(Answer answer){

        if (answer != null) {
            String key = answer.valueKey;
            putAnswer(key, answer);
        }
    }

    /**
     * Entries from the argument overwrite entries with the same key.
     */
    public void putAllAnswers(SortedAnswersCollection answerHash){

        putAll(answerHash);
    }

    public void putAllAnswers(JSONObject answerHash){

        Iterator<?> keys = answerHash.keys();

        while( keys.hasNext() ){

            String key = keys.next().toString();

            Answer answer = null;
            try {

                // Each entry must be a JSON object holding "value" and "isExtracted". Any other
                // entry throws JSONException here and is skipped like a missing key below.
                JSONObject jObj = answerHash.getJSONObject(key);

                if (jObj != null){

                    Object val = jObj.get("value");
                    // JSONObject.NULL, and also a string value "null", become a Java null.
                    val = val != null && val.toString().equals("null") ? null : val;

                    // Only text equal to "true", ignoring case, gives true.
                    boolean isExtracted = Boolean.valueOf(jObj.get("isExtracted") != null ? jObj.get("isExtracted").toString() : "false");

                    answer = new Answer(key, val, isExtracted);
                }
                // Stored under the JSON key, not the answer's own valueKey.
                putAnswer(key, answer);

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

    }

}
