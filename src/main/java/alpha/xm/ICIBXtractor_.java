/*
 * Implements ICIBXtractor with a Spring RestTemplate: setRootUrl and setHttpBasicAuth store the
 * base address and credentials, and each getDischarge call builds a GET from them and returns the
 * response body as a String.
 */
package alpha.xm;

import java.util.HashMap;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class ICIBXtractor_
    implements ICIBXtractor
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private HttpAuthentication authentication;

    public ICIBXtractor_() {
        // Empty until setRootUrl is called, so the request URL is only the path.
        rootUrl = "";
        restTemplate = new RestTemplate();
        // Only the string converter is kept, so the response body is read as plain text rather
        // than mapped to an object.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    }

    @Override
    public String getDischarge(int keyIndex) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        // The key must match the {keyIndex} placeholder in the URL below; with keyIndex 2 the
        // query becomes KEY_INDEX=2.
        urlVariables.put("keyIndex", keyIndex);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAuthorization(authentication);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/CIB_DISCHARGE-1.xml?KEY_INDEX={keyIndex}"), HttpMethod.GET, requestEntity, String.class, urlVariables).getBody();
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setHttpBasicAuth(String username, String password) {
        authentication = new HttpBasicAuthentication(username, password);
    }

}
