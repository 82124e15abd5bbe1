/*
 * Wraps a list of SiteAssignment records for two formats: Simple XML, as an assignments element
 * with the entries inline, and ksoap2, where each list entry is one property. The SoapObject
 * constructor builds a SiteAssignment from every child whose class is exactly SoapObject and skips
 * the rest.
 */
package alpha.xm.android.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="assignments")
public class SiteAssignmentList implements KvmSerializable, Serializable
{

	/**
	 * inline=true writes each SiteAssignment directly under assignments with no extra wrapper
	 * element.
	 */
	@ElementList(inline=true)
	private List<SiteAssignment> siteAssignments = 
		new ArrayList<SiteAssignment>();

    public SiteAssignmentList()
    {
    }

    public SiteAssignmentList(SoapObject soapObject)
    {
        if (soapObject == null)
            return;

        int propertyCount = soapObject.getPropertyCount();

        for (int i = 0; i < propertyCount; i++)
        {
        	Object obj = soapObject.getProperty(i);
            if(obj != null && 
            		obj.getClass().equals(SoapObject.class))
            {
                SoapObject j = (SoapObject) soapObject.getProperty(i);           
                SiteAssignment siteAssignment = new SiteAssignment(j);    			
           	
                siteAssignments.add(siteAssignment);
            }

        }
    }

    @Override
    public Object getProperty(int index)
    {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
        return siteAssignments.get(index);
    }

    @Override
    public int getPropertyCount()
    {
        return this.siteAssignments.size();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
    {
        // Every index gets the same name and type, since all entries are SiteAssignment.
        info.name = "siteassignment";
        info.type = SiteAssignment.class;
    }

    @Override
    public void setProperty(int index, Object arg1)
    {
    }

	public List<SiteAssignment> getSiteAssignments() {
		// Returns the live list, so adding to it changes what getPropertyCount and getProperty
		// report.
		return siteAssignments;
	}

}
