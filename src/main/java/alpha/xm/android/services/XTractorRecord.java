/*
 * Holds a record ID, a status message and an error code exchanged over SOAP through ksoap2.
 * Objects come from the reply constructor, which reads the three named properties, or are built
 * directly from a message and code, which leaves the ID at 0. getProperty, getPropertyInfo and
 * getPropertyCount list the same three fields by index 0 to 2.
 */
package alpha.xm.android.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class XTractorRecord implements KvmSerializable
{
	/**
	 * Stays 0 when absent or unreadable in the reply, and in objects made by the two-argument
	 * constructor.
	 */
	public int xTractorRecordID;
	public String xTractorStatusMessage;
	public int xTractorErrorCode;

	public XTractorRecord(String message, int errorCode)
	{
		xTractorErrorCode = errorCode;
		xTractorStatusMessage = message;
	}

    public XTractorRecord()
    {
    }

    /**
     * The property names read here are capitalized, unlike the field names, and must match the
     * reply's element names. A missing or differently named property leaves the field at 0 or
     * null.
     */
    public XTractorRecord(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        
        // XTractorRecordID
        if (soapObject.hasProperty("XTractorRecordID"))
        {
        	Object obj = soapObject.getProperty("XTractorRecordID");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		// Text that is not a plain decimal int throws NumberFormatException, so the
        		// constructor fails instead of leaving 0.
        		this.xTractorRecordID = Integer.parseInt(j.toString()); 
        	}
        	else if (obj!= null && obj instanceof Number)
        	{
        		this.xTractorRecordID = (Integer) obj;
        	}
        }
        
        // XTractorStatusMessage
        if (soapObject.hasProperty("XTractorStatusMessage"))
        {
        	Object obj = soapObject.getProperty("XTractorStatusMessage");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.xTractorStatusMessage = j.toString();
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.xTractorStatusMessage = (String) obj;
        	}
        }
        
        // XTractorErrorCode
        if (soapObject.hasProperty("XTractorErrorCode"))
        {
        	Object obj = soapObject.getProperty("XTractorErrorCode");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.xTractorErrorCode = Integer.parseInt(j.toString()); 
        	}
        	else if (obj!= null && obj instanceof Number)
        	{
        		this.xTractorErrorCode = (Integer) obj;
        	}
        }
    }

    @Override
    public Object getProperty(int arg0)
    {
        // Index 0 is the ID, 1 the message and 2 the error code, matching getPropertyInfo. Ints
        // return autoboxed, and other indexes return null.
        switch (arg0)
        {
            case 0:
                return this.xTractorRecordID;
            case 1:
                return this.xTractorStatusMessage;
            case 2:
                return this.xTractorErrorCode;
        }
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
    {
        // These are the same capitalized names the constructor reads, so an object that is read
        // and then written keeps the same element names.
        switch (index)
        {
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "XTractorRecordID";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "XTractorStatusMessage";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "XTractorErrorCode";
                break;

            default:
                break;
        }
    }

    @Override
    public void setProperty(int index, Object arg1)
    {
    }
}
