package alpha.xm.android.rest;

import alpha.xm.android.models.SubmissionLog;

import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * REST client of the Parse service that keeps a log of every upload attempt. Its address is the
 * parseRestUrl setting.
 */
@Rest(converters = {StringHttpMessageConverter.class, GsonHttpMessageConverter.class})
public interface ParseRestClient {

    /**
     * Stores the log as a new SubmissionLog object; the answer is the service's JSON reply, which
     * holds the new objectId.
     */
    @Post("/classes/SubmissionLog")
    String postSubmissionLog(SubmissionLog log);
}
