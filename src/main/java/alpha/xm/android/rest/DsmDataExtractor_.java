/*
 * Carries out DsmDataExtractor's requests with one RestTemplate: get and post join the root URL
 * and the path, send the request and return the reply body as a String. Credentials and headers
 * from the setters are kept in fields and read on each post, so they must be set before the post
 * that needs them; GET requests carry neither.
 */
package alpha.xm.android.rest;

import java.util.HashMap;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class DsmDataExtractor_
    implements DsmDataExtractor
{

    private String rootUrl;
    private RestTemplate restTemplate;
    private HashMap<String, String> availableHeaders;
    private HttpAuthentication authentication;

    public DsmDataExtractor_() {
        rootUrl = "";
        availableHeaders = new HashMap<String, String>();
        restTemplate = new RestTemplate();
        // Only these two converters remain: replies are read as text whatever their media type,
        // and a LinkedMultiValueMap is written as a form body.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    }

    private String get(String path) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        // Sends no headers. An error status surfaces as an exception from RestTemplate's default
        // error handler rather than as a body, and an empty reply gives null.
        return restTemplate.exchange(rootUrl.concat(path), HttpMethod.GET, requestEntity, String.class).getBody();
    }

    private String post(String path, LinkedMultiValueMap<String, String> data, boolean withContentType) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // A Content-Type is set only for calls that ask for it and only once setHeader has stored
        // one; otherwise the form converter chooses its own.
        if (withContentType && availableHeaders.get("Content-Type") != null) {
            httpHeaders.set("Content-Type", availableHeaders.get("Content-Type"));
        }
        if (authentication != null) {
            httpHeaders.setAuthorization(authentication);
        }
        HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(data, httpHeaders);
        // rootUrl.concat throws a NullPointerException if setRootUrl was given null.
        return restTemplate.exchange(rootUrl.concat(path), HttpMethod.POST, requestEntity, String.class).getBody();
    }

    @Override
    public String getGeneralData() {
        return get("/data/General.json");
    }

    @Override
    public String getAdvComm() {
        return get("/data/AdvComm.json");
    }

    @Override
    public String getAdvPS() {
        return get("/data/AdvPS.json");
    }

    @Override
    public String getAppsOverview() {
        return get("/data/AppsOverview.json");
    }

    @Override
    public String getXM3PS1() {
        return get("/data/XM3PS1.json");
    }

    @Override
    public String selfTest(LinkedMultiValueMap<String, String> data) {
        return post("/goform/PSSelfTest", data, false);
    }

    @Override
    public String submitGeneralData(LinkedMultiValueMap<String, String> data) {
        return post("/goform/DSM3General", data, true);
    }

    @Override
    public String submitAppsOverview(LinkedMultiValueMap<String, String> data) {
        return post("/goform/AppsOverview", data, true);
    }

    @Override
    public String submitAdvPS(LinkedMultiValueMap<String, String> data) {
        return post("/goform/AdvPS", data, true);
    }

    @Override
    public String submitBatteryManagement(LinkedMultiValueMap<String, String> data) {
        return post("/goform/BatteryManagement", data, true);
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setHttpBasicAuth(String username, String password) {
        authentication = new HttpBasicAuthentication(username, password);
    }

    @Override
    public void setHeader(String name, String value) {
        // Any name is kept and a repeated name overwrites the earlier value, but post reads only
        // Content-Type.
        availableHeaders.put(name, value);
    }

}
