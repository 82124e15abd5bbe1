/*
 * ActiveAndroid model stored in the UserProfile table, holding identity, device and project
 * columns. fieldsMap, sites, siteAssignments and workItems have no Column annotation, so they are
 * not persisted. ProfileManager.load rebuilds them in memory each time. The Boolean getters treat
 * a null column as false. onBeforeSave stamps the modification time.
 */
package alpha.xm.android.common;

import alpha.xm.android.XTBaseDataModel;
import alpha.xm.android.configuration.Field;
import alpha.xm.android.configuration.Site;
import alpha.xm.android.configuration.WorkItem;
import alpha.xm.android.services.SiteAssignmentList;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

@Table(name = "UserProfile")


public class UserProfile extends XTBaseDataModel {
    
	public String getPkey() {
        return pkey;
    }

    public void setPkey(String pkey) {
        this.pkey = pkey;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContractorID() {
        return contractorID;
    }

    public void setContractorID(String contractorID) {
        this.contractorID = contractorID;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getKeyId() {
        return keyId;
    }

    public void setKeyId(Integer keyId) {
        this.keyId = keyId;
    }


    /**
     * Never returns null: a null or false column value both give false.
     */
    public Boolean getIsDemoMode() {
        return isDemoMode != null && isDemoMode;
    }

    public void setIsDemoMode(Boolean isDemoMode) {
        this.isDemoMode = isDemoMode;
    }
	
	public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }
	
    public Date getLastActivatedDateTime() {
        return lastActivatedDateTime;
    }

    public void setLastActivatedDateTime(Date lastActivatedDateTime) {
        this.lastActivatedDateTime = lastActivatedDateTime;
    }

    /**
     * Used by ProfileManager as the key for downloading the project file and site assignments.
     */
    @Column(name = "Pkey")
    String pkey;
    @Column(name = "FirstName")
    String firstName;
    @Column(name = "LastName")
    String lastName;
    @Column(name = "PhoneNumber")
    String phoneNumber;
    @Column(name = "ContractorID")
    String contractorID;

    @Column(name = "lastActivatedDateTime")
    Date lastActivatedDateTime;
    
    @Column(name = "KeyId")
    Integer keyId;
    @Column(name = "IsDemoMode")
    Boolean isDemoMode;
    /**
     * Set to the device's Android ID when ProfileManager creates a default profile.
     */
    @Column(name = "DeviceId")
    String deviceId;
    
    @Column(name = "lastModifiedDateTime")
    Date lastModifiedDateTime;
    
    /**
     * project info
     */
    @Column(name = "ProjectId")
    String projectId;
    
	@Column(name = "MSOName")
	String msoName;
	
	@Column(name = "Country")
	String country;
	
    @Column(name = "Region")
	String region;
	
	@Column(name = "DisallowUndefinedSites")
	Boolean disallowUndefinedSites;
	
	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
       
    /**
     * Keys ignore case, so lookups by field or site ID match regardless of letter case. Not stored
     * in the database.
     */
    public CaseInsensitiveMap<String, Field> fieldsMap;    
    public CaseInsensitiveMap<String, Site> sites;
    
    /**
     * Null until loaded, and may stay null when offline with no saved assignments file.
     */
    public SiteAssignmentList siteAssignments;
    
    public List<WorkItem> workItems;

	public String getMsoName() {
		return msoName;
	}

	public void setMsoName(String msoName) {
		this.msoName = msoName;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
    
	/**
	 * True only for a non-null, non-empty projectId.
	 */
	public boolean isProjectAssigned() {
		return projectId != null && !projectId.isEmpty();
	}
	
	public void setDisallowUndefinedSites(Boolean disallowUndefinedSites) {
		this.disallowUndefinedSites = disallowUndefinedSites;
	}
	
	/**
	 * A null column counts as false, so an unset profile lets checkSiteId offer Continue Anyway
	 * for unknown sites.
	 */
	public boolean getDisallowUndefinedSites() {
		return disallowUndefinedSites != null && disallowUndefinedSites;
	}
	
	/**
	 * Any value set through setLastModifiedDateTime is replaced with the current time at this
	 * point.
	 */
	@Override
	protected boolean onBeforeSave() { 
		this.lastModifiedDateTime = new Date();
		return super.onBeforeSave();
	}
}
