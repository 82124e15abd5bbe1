/*
 * Declares the transponder's endpoints. The five GETs return a JSON page as plain text, and the
 * five posts send a form map and return the reply as text. Each path is appended to the root URL
 * set with setRootUrl.
 */
package alpha.xm.android.rest;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.RequiresAuthentication;
import org.androidannotations.annotations.rest.RequiresHeader;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;

/**
 * REST client of a DSM3 transponder: its data pages come back as JSON text, its forms take posts.
 */
@Rest(converters = {StringHttpMessageConverter.class, FormHttpMessageConverter.class})
public interface DsmDataExtractor {

    @Get("/data/General.json")
    String getGeneralData();

    @Get("/data/AdvComm.json")
    String getAdvComm();

    @Get("/data/AdvPS.json")
    String getAdvPS();

    @Get("/data/AppsOverview.json")
    String getAppsOverview();

    @Get("/data/XM3PS1.json")
    String getXM3PS1();

    // Needs credentials from setHttpBasicAuth but, unlike the other posts, sends no Content-Type
    // header.
    @Post("/goform/PSSelfTest")
    @RequiresAuthentication
    String selfTest(LinkedMultiValueMap<String, String> data);

    // The Content-Type sent is the value stored with setHeader.
    @Post("/goform/DSM3General")
    @RequiresAuthentication
    @RequiresHeader("Content-Type")
    String submitGeneralData(LinkedMultiValueMap<String, String> data);

    @Post("/goform/AppsOverview")
    @RequiresAuthentication
    @RequiresHeader("Content-Type")
    String submitAppsOverview(LinkedMultiValueMap<String, String> data);

    @Post("/goform/AdvPS")
    @RequiresAuthentication
    @RequiresHeader("Content-Type")
    String submitAdvPS(LinkedMultiValueMap<String, String> data);

    @Post("/goform/BatteryManagement")
    @RequiresAuthentication
    @RequiresHeader("Content-Type")
    String submitBatteryManagement(LinkedMultiValueMap<String, String> data);

    // Paths begin with a slash and are appended to this root exactly as they stand.
    void setRootUrl(String rootUrl);

    // Each call replaces the credentials that later posts send.
    void setHttpBasicAuth(String username, String password);

    void setHeader(String name, String value);
}
