/*
 * Carries twelve values from a SOAP reply about a version and its update: four ints (id, both
 * sizes and errorCode) and eight text fields. The SoapObject constructor reads each named property
 * when present. getProperty, getPropertyInfo and getPropertyCount expose the same twelve by fixed
 * index for ksoap2. The ints are parsed from text, while the rest, including isRequired and both
 * dates, stay as the text received.
 */
package alpha.xm.android.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class VersionReturn implements KvmSerializable
{
	 /**
	  * The int fields id, updateFileSize, updateScriptSize and errorCode default to 0, so 0 also
	  * stands for a missing or unreadable property.
	  */
	 public int id;
	 public  String number;
	 /**
	  * Kept as the text the reply sent, not converted to a boolean.
	  */
	 public  String isRequired;
	 public   String updateNotes;
	 /**
	  * Both dates are raw text, and nothing here parses them.
	  */
	 public   String dateReleased;
	 public   String sunsetDate;	

	 public int updateFileSize;
	 public   String updateFile;
	 public int updateScriptSize;
	 public   String updateScript;
	 public   String error;
	 public int errorCode;

    public VersionReturn()
    {
    }

    /**
     * Each property is read only if present. Text fields take a SoapPrimitive's text or a String
     * as is. Int fields parse the primitive's text with Integer.parseInt or take a Number value by
     * cast. Any other value type, or null, leaves the field at null or 0.
     */
    public VersionReturn(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        
        // id
        if (soapObject.hasProperty("id"))
        {
        	Object obj = soapObject.getProperty("id");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		// parseInt accepts only a plain decimal int, so text such as 12.0, or a value
        		// above 2147483647, throws NumberFormatException out of the constructor and no
        		// object is built. Example: text 42 gives id 42.
        		this.id = Integer.parseInt(j.toString()); 
        	}
        	else if (obj!= null && obj instanceof Number)
        	{
        		this.id = (Integer) obj;
        	}
        }
        
        // number
        if (soapObject.hasProperty("number"))
        {
        	Object obj = soapObject.getProperty("number");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		// Being text, a value such as 1.2.3 survives unchanged.
        		this.number = j.toString();
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.number = (String) obj;
        	}
        }
        
        // isRequired
        if (soapObject.hasProperty("isRequired"))
        {
        	Object obj = soapObject.getProperty("isRequired");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.isRequired = j.toString();
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.isRequired = (String) obj;
        	}
        }
        
        // updateNotes
        if (soapObject.hasProperty("updateNotes"))
        {
        	Object obj = soapObject.getProperty("updateNotes");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.updateNotes = j.toString();
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.updateNotes = (String) obj;
        	}
        }
        
        // dateReleased
        if (soapObject.hasProperty("dateReleased"))
        {
        	Object obj = soapObject.getProperty("dateReleased");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.dateReleased = j.toString();
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.dateReleased = (String) obj;
        	}
        }
        
        // sunsetDate
        if (soapObject.hasProperty("sunsetDate"))
        {
        	Object obj = soapObject.getProperty("sunsetDate");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.sunsetDate = j.toString();
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.sunsetDate = (String) obj;
        	}
        }
        
        // updateFileSize
        if (soapObject.hasProperty("updateFileSize"))
        {
        	Object obj = soapObject.getProperty("updateFileSize");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		// Same parse as id: the size text must be a plain decimal int.
        		this.updateFileSize = Integer.parseInt(j.toString()); 
        	}
        	else if (obj!= null && obj instanceof Number)
        	{
        		this.updateFileSize = (Integer) obj;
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
        
        // updateScriptSize
        if (soapObject.hasProperty("updateScriptSize"))
        {
        	Object obj = soapObject.getProperty("updateScriptSize");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.updateScriptSize = Integer.parseInt(j.toString()); 
        	}
        	else if (obj!= null && obj instanceof Number)
        	{
        		this.updateScriptSize = (Integer) obj;
        	}
        }
        
        // updateScript
        if (soapObject.hasProperty("updateScript"))
        {
        	Object obj = soapObject.getProperty("updateScript");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.updateScript = j.toString();
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.updateScript = (String) obj;
        	}
        }
        
        // error
        if (soapObject.hasProperty("error"))
        {
        	// error and errorCode are read independently, so either may be present without the
        	// other.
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
        
        // errorCode
        if (soapObject.hasProperty("errorCode"))
        {
        	Object obj = soapObject.getProperty("errorCode");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		// errorCode is read last, so a bad number here throws only after every other field
        		// was set, and the caller still gets no object.
        		this.errorCode = Integer.parseInt(j.toString());
        	}
        	else if (obj!= null && obj instanceof Number)
        	{
        		this.errorCode = (Integer) obj;
        	}
		}
    }

    @Override
    public Object getProperty(int arg0)
    {
        // Index order: 0 id, 1 number, 2 isRequired, 3 updateNotes, 4 dateReleased, 5 sunsetDate,
        // 6 updateFileSize, 7 updateFile, 8 updateScriptSize, 9 updateScript, 10 error, 11
        // errorCode. Int fields come back autoboxed as Integer, and any index outside 0 to 11
        // gives null.
        switch (arg0)
        {
            case 0:
                return this.id;
            case 1:
                return this.number;
            case 2:
                return this.isRequired;
            case 3:
                return this.updateNotes;
            case 4:
                return this.dateReleased;
            case 5:
                return this.sunsetDate;
            case 6:
                return this.updateFileSize;
            case 7:
                return this.updateFile;
            case 8:
                return this.updateScriptSize;
            case 9:
                return this.updateScript;
            case 10:
                return this.error;
            case 11:
                return this.errorCode;
        }
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must equal the twelve indexes handled by getProperty and getPropertyInfo. The serializer
        // walks 0 up to this count, so a mismatch drops or misnames a field.
        return 12;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
    {
        // Each index must carry the same name as the reply property read in the constructor and
        // the same slot as in getProperty. Indexes 0, 6, 8 and 11 are declared INTEGER_CLASS to
        // match the int fields, and the rest STRING_CLASS.
        switch (index)
        {
	        case 0:
	            info.type = PropertyInfo.INTEGER_CLASS;
	            info.name = "id";
	            break;
	        case 1:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "number";
	            break;
	        case 2:
	        	info.type = PropertyInfo.STRING_CLASS;
	        	info.name = "isRequired";
	        	break;
	        case 3:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "updateNotes";
	            break;
	        case 4:
	        	info.type = PropertyInfo.STRING_CLASS;
	        	info.name = "dateReleased";
	        	break;
	        case 5:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "sunsetDate";
	            break;
	        case 6:
	        	info.type = PropertyInfo.INTEGER_CLASS;
	        	info.name = "updateFileSize";
	        	break;
	        case 7:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "updateFile";
	            break;
	        case 8:
	        	info.type = PropertyInfo.INTEGER_CLASS;
	        	info.name = "updateScriptSize";
	        	break;
	        case 9:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "updateScript";
	            break;
	        case 10:
	        	info.type = PropertyInfo.STRING_CLASS;
	        	info.name = "error";
	        	break;
	        case 11:
	        	info.type = PropertyInfo.INTEGER_CLASS;
	        	info.name = "errorCode";
	        	break;
            // An unknown index leaves info as passed in.
            default:
                break;
        }
    }

    @Override
    public void setProperty(int index, Object arg1)
    {
    }
}
