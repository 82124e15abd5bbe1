/*
 * Represents one site assignment with an optional scheduled visit, and serves Simple XML through
 * its annotations, ksoap2 through the KvmSerializable methods, and Java serialization. The
 * SoapObject constructor reads SiteID as text and ScheduledVisitDate through parseDate.
 * getProperty writes the date back out as ISO text. The Site given to setSiteInfo is read only by
 * toString to build a display title.
 */
package alpha.xm.android.services;

import alpha.xm.android.configuration.Site;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

import org.joda.time.format.ISODateTimeFormat;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="SiteAssignment")
public class SiteAssignment implements KvmSerializable, Serializable
{
	@Element(name="SiteID")
	public String siteID;
	
	/**
	 * required=false lets Simple XML read an entry that lacks this element, leaving the date null.
	 */
	@Element(name="ScheduledVisitDate", required=false)
	public Date scheduledVisitDate;
	
	/**
	 * Not annotated and not among the SOAP properties, so only toString reads it. It stays null
	 * until setSiteInfo is called.
	 */
	private Site siteInfo;

    public SiteAssignment()
    {
    }

    public SiteAssignment(String siteID)
    {
        this.siteID = siteID;
    }

    /**
     * A value that is neither an exact SoapPrimitive nor a String leaves its field null, as does
     * an absent property.
     */
    public SiteAssignment(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        
        // SiteID
        if (soapObject.hasProperty("SiteID"))
        {
        	Object obj = soapObject.getProperty("SiteID");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		this.siteID = j.toString();
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.siteID = (String) obj;
        	}
        }
        
        // ScheduledVisitDate
        if (soapObject.hasProperty("ScheduledVisitDate"))
        {
        	Object obj = soapObject.getProperty("ScheduledVisitDate");
        	if (obj!=null && obj.getClass().equals(SoapPrimitive.class))
        	{
        		SoapPrimitive j =(SoapPrimitive) obj;
        		// Text that neither parseDate form reads throws IllegalArgumentException out of
        		// this constructor.
        		this.scheduledVisitDate = parseDate(j.toString());
        	}
        	else if (obj!= null && obj instanceof String)
        	{
        		this.scheduledVisitDate = parseDate(obj.toString());
        	}
        }
    }

    /**
     * Reads an XML schema date-time (ISO 8601), else what Date(String) reads leniently, such as
     * 03/10/2026.
     */
    private static Date parseDate(String text)
    {
        try
        {
            // dateTimeParser accepts forms from a bare date up to a full date-time with offset,
            // and the result becomes a java.util.Date instant.
            return ISODateTimeFormat.dateTimeParser().parseDateTime(text).toDate();
        }
        catch (IllegalArgumentException e)
        {
            return new Date(text);
        }
    }

    @Override
    public Object getProperty(int arg0)
    {
        switch (arg0)
        {
            case 0:
                return this.siteID;
            case 1:
                // Sent as an XML schema date-time text.
                return this.scheduledVisitDate != null ? ISODateTimeFormat.dateTime().print(this.scheduledVisitDate.getTime()) : null;
        }
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
    {
        // Both indexes are declared strings, and index 1 matches the ISO text that getProperty
        // produces.
        switch (index)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SiteID";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ScheduledVisitDate";
                break;	
            default:
                break;
        }
    }

    @Override
    public void setProperty(int index, Object arg1)
    {
    }
    
    @Override
    public String toString() {
    	// A null siteID starts the title empty, so the separators below are left out when nothing
    	// comes before them. Example: ID A, street B and city C give A, a run of spaces, then B,
    	// C.
    	StringBuilder titleSB = new StringBuilder(siteID != null ? siteID : "");
		if (siteInfo != null) {
			if (siteInfo.getStreet() != null
					&& (!siteInfo.getStreet().isEmpty())) {
				if (titleSB.length() > 0) {
					titleSB.append("                ");
				}
				titleSB.append(siteInfo.getStreet());
			}
			
			// The comma goes in only when the ID or street has already written something, so with
			// only a city the title is just the city.
			if (siteInfo.city != null &&
					! siteInfo.city.isEmpty()) {
				if (titleSB.length() > 0) {
					titleSB.append(", ");
				}
				titleSB.append(siteInfo.city);
			}
		}
		return titleSB.toString();
    }

	public void setSiteInfo(Site siteInfo) {
		this.siteInfo = siteInfo;
	}
}
