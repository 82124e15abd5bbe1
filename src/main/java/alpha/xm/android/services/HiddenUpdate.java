/*
 * Holds four text values from a SOAP reply (mso, updateFile, error and updatePublishDate) and maps
 * them both ways for ksoap2. The SoapObject constructor pulls each named property when present.
 * getProperty, getPropertyInfo and getPropertyCount describe the same four fields by index 0 to 3
 * for serialization. All fields stay strings, so the publish date is kept as the text received and
 * never parsed.
 */
package alpha.xm.android.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class HiddenUpdate implements KvmSerializable
{
	public String mso;
	public String updateFile;
	
	public String error;
	public String updatePublishDate;

    public HiddenUpdate()
    {
    }

    /**
     * Each property is read only if the reply has it. A SoapPrimitive gives its text, a plain
     * String is taken as is, and any other value or null leaves the field null. An absent property
     * also leaves null, so null means missing or unreadable.
     */
    public HiddenUpdate(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        
        // mso
        if (soapObject.hasProperty("mso"))
        {
        	Object obj = soapObject.getProperty("mso");
        	// The test is on the exact class, so a subclass of SoapPrimitive falls through to the
        	// String test, fails it and leaves the field null.
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.mso = j.toString(); 
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.mso = (String) obj;
        	}
        }

        // updateFile
        if (soapObject.hasProperty("updateFile"))
        {
        	Object obj = soapObject.getProperty("updateFile");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.updateFile = j.toString();
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.updateFile = (String) obj;
        	}
        }
        
        
        // error
        if (soapObject.hasProperty("error"))
        {
        	Object obj = soapObject.getProperty("error");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.error = j.toString();
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.error = (String) obj;
        	}
        }
        
        // updatePublishDate
     if (soapObject.hasProperty("updatePublishDate"))
     {
     	Object obj = soapObject.getProperty("updatePublishDate");
     	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
     	{
     		SoapPrimitive j =(SoapPrimitive) obj;
     		this.updatePublishDate = j.toString();
     	}
     	else if (obj!= null && obj instanceof String)
     	{
     		this.updatePublishDate = (String) obj;
     	}
     }
     
    }

    @Override
    public Object getProperty(int arg0)
    {
        // Indexes must match getPropertyInfo: 0 mso, 1 updateFile, 2 error, 3 updatePublishDate.
        // Any other index gives null.
        switch (arg0)
        {
            case 0:
                return this.mso;
            case 1:
                return this.updateFile;
            case 2:
                return this.error;
            case 3:
                return this.updatePublishDate;
        }
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must equal the number of indexes handled in getProperty and getPropertyInfo, since the
        // serializer walks indexes from 0 up to this count.
        return 4;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
    {
        // Every field is declared a string, so values go out as plain text. An unknown index
        // leaves info as passed in.
        switch (index)
        {
        	case 0:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "mso";
	            break;
        	case 1:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "updateFile";
	            break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "error";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "updatePublishDate";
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
