package alpha.xm.android.rest;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.StringHttpMessageConverter;

/**
 * REST client of an IDH4 transponder: its status page is comma-separated lines of a name and values.
 */
@Rest(converters = {StringHttpMessageConverter.class})
public interface Idh4DataExtractor {

    @Get("/status.csv")
    String getIdh4GeneralData();

    void setRootUrl(String rootUrl);
}
