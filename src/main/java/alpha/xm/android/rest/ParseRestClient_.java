/*
 * Implements the Parse log client: a RestTemplate with string and Gson converters posts a
 * SubmissionLog as JSON and returns the reply body as text. The address is not stored. getRootUrl
 * reads the parseRestUrl setting through the context on every post, so a changed setting takes
 * effect on the next call.
 */
package alpha.xm.android.rest;

import alpha.xm.android.common.XTractorPrefs_;
import alpha.xm.android.models.SubmissionLog;

import android.content.Context;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class ParseRestClient_
    implements ParseRestClient
{

    private Context context_;
    private RestTemplate restTemplate;

    public ParseRestClient_(Context context) {
        context_ = context;
        restTemplate = new RestTemplate();
        // After the defaults are cleared, the string converter, which is added first, reads the
        // String reply, and Gson writes the SubmissionLog body, which the string converter cannot
        // write.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    }

    /**
     * Each call builds a new client, so instances share no state.
     */
    public static ParseRestClient_ getInstance_(Context context) {
        return new ParseRestClient_(context);
    }

    /**
     * The root URL is the parseRestUrl setting, read at each call.
     */
    private String getRootUrl() {
        return new XTractorPrefs_(context_).parseRestUrl().get();
    }

    @Override
    public String postSubmissionLog(SubmissionLog log) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<SubmissionLog> requestEntity = new HttpEntity<SubmissionLog>(log, httpHeaders);
        return restTemplate.exchange(getRootUrl().concat("/classes/SubmissionLog"), HttpMethod.POST, requestEntity, String.class).getBody();
    }

}
