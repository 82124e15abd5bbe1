/*
 * Implements the IDH4 status client: a RestTemplate that reads the status page as raw text. Call
 * setRootUrl before getIdh4GeneralData, because the root starts empty and the request URL would
 * then be just "/status.csv".
 */
package alpha.xm.android.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class Idh4DataExtractor_
    implements Idh4DataExtractor
{

    private String rootUrl;
    private RestTemplate restTemplate;

    public Idh4DataExtractor_() {
        rootUrl = "";
        restTemplate = new RestTemplate();
        // Clearing first removes the template's default converters, so only the string converter
        // handles the reply.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    }

    @Override
    public String getIdh4GeneralData() {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/status.csv"), HttpMethod.GET, requestEntity, String.class).getBody();
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

}
