package alpha.xm;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.RequiresAuthentication;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.StringHttpMessageConverter;

/**
 * REST client for the battery monitor (CIB) of a transponder. Its answers are XML wrapped in
 * CipherValue, which XtractCIB decrypts.
 */
@Rest(converters = { StringHttpMessageConverter.class })
public interface ICIBXtractor {

    /**
     * The most recent discharge log records, encrypted with the key at keyIndex.
     */
    @Get("/CIB_DISCHARGE-1.xml?KEY_INDEX={keyIndex}")
    @RequiresAuthentication
    String getDischarge(int keyIndex);

    void setRootUrl(String rootUrl);

    void setHttpBasicAuth(String username, String password);
}
