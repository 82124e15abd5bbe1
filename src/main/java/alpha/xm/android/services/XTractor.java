package alpha.xm.android.services;

import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.common.XTractorPrefs_;

import com.google.common.io.Files;

import java.io.File;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * SOAP client of the XTractor web service. Its address is the xtractorServiceUrl setting. A call
 * that the service answers without a result gives null; a transport failure or a SOAP fault is
 * thrown.
 */
public class XTractor
{
    public String NAMESPACE = "http://tempuri.org/";
    public String url;
    public int timeOut = 60000;

    public XTractor()
    {
        url = new XTractorPrefs_(AlphaApplication_.getInstance()).xtractorServiceUrl().get();
    }

    /**
     * Base64 text of a zip holding the project's config files.
     */
    public String GetProjectFile(String pkey) throws Exception
    {
        SoapObject soapReq = new SoapObject(NAMESPACE, "GetProjectFile");
        soapReq.addProperty("pkey", pkey);
        Object result = call(soapReq);
        if (result != null && result.getClass().equals(SoapPrimitive.class))
        {
            return result.toString();
        }
        return null;
    }

    public SiteAssignmentList GetSiteAssignments(String pkey) throws Exception
    {
        SoapObject soapReq = new SoapObject(NAMESPACE, "GetSiteAssignments");
        soapReq.addProperty("pkey", pkey);
        Object result = call(soapReq);
        if (result instanceof SoapObject)
        {
            return new SiteAssignmentList((SoapObject) result);
        }
        // An empty result element is an empty list.
        return result != null ? new SiteAssignmentList() : null;
    }

    public VectorString getOrderOfUpload2() throws Exception
    {
        SoapObject soapReq = new SoapObject(NAMESPACE, "getOrderOfUpload2");
        Object result = call(soapReq);
        if (result instanceof SoapObject)
        {
            return new VectorString((SoapObject) result);
        }
        return result != null ? new VectorString() : null;
    }

    /**
     * Sends the PDF file (as Base64) with the report's JSON under the product key.
     */
    public XTractorRecord UploadAndroid(boolean isTestMode, String pkey, String fileName, File file, String json) throws Exception
    {
        SoapObject soapReq = new SoapObject(NAMESPACE, "UploadAndroid");
        soapReq.addProperty("isTestMode", isTestMode);
        soapReq.addProperty("pkey", pkey);
        soapReq.addProperty("fileName", fileName);
        soapReq.addProperty("file", Files.toByteArray(file));
        soapReq.addProperty("json", json);
        Object result = call(soapReq);
        if (result instanceof SoapObject)
        {
            return new XTractorRecord((SoapObject) result);
        }
        return null;
    }

    /**
     * Posts the request and returns the first property of the response (the method's result),
     * or null when the response has none.
     */
    private Object call(SoapObject soapReq) throws Exception
    {
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapReq);
        HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
        httpTransport.call(NAMESPACE + soapReq.getName(), soapEnvelope);
        Object retObj = soapEnvelope.bodyIn;
        if (retObj instanceof SoapFault)
        {
            throw (SoapFault) retObj;
        }
        SoapObject result = (SoapObject) retObj;
        if (result != null && result.getPropertyCount() > 0)
        {
            return result.getProperty(0);
        }
        return null;
    }
}
