/*
 * Holds the app's single user profile and the currently selected site, and loads the profile's
 * configuration. The profile is read lazily from the first stored row, or created and saved with
 * the device's Android ID. load() then runs in one database transaction. When online it downloads
 * a zipped project file and the site assignments. It then reads fields, sites, work items and site
 * assignments into the profile's in-memory collections, falling back to bundled assets, saved
 * files or empty collections. Field and site lookups only read those collections, and checkSiteId
 * reports the user's dialog choice through ICheckSiteIDCallback.
 */
package alpha.xm.android.common;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.R;
import alpha.xm.android.configuration.Field;
import alpha.xm.android.configuration.Site;
import alpha.xm.android.configuration.WorkItem;
import alpha.xm.android.services.SiteAssignmentList;
import alpha.xm.android.services.XTractor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.kobjects.base64.Base64;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Singleton scope means one shared instance, so currentProfile and selectedSite are seen by every
 * caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ProfileManager {
	@App AlphaApplication alphaApplication;
    @RootContext Context rootContext;

	@Bean ExceptionManager exceptionManager;
	@Bean ZipUtils zipUtils;
	@Bean AlphaLogger logger;
	
	private static final String CONFIG_FIELDS = "fields.txt";
	private static final String CONFIG_WORKITEMS = "workItems.txt";
	private static final String CONFIG_PROJECTS = "project.txt";
	private static final String CONFIG_SITE_ASSIGNMENTS = "siteAssignments.txt";
		
	/**
	 * Holds the result of Site.clone() rather than the object passed in; null when nothing is
	 * selected.
	 */
	Site selectedSite;
	
	/**
	 * A null or empty ID leaves the selection unchanged. For an ID not in the loaded sites, a bare
	 * Site carrying only siteId is made, so unknown sites can still be selected. For a known ID,
	 * isValidated is set on the sites-map entry itself before it is cloned.
	 */
	public void setSelectedSite(String siteId, boolean isValidated) {
		if(siteId == null || siteId.isEmpty())
			return;
		
		Site s = getSite(siteId);
		if(s == null) {
			s = new Site();
			s.siteId = siteId;
		}
		s.isValidated = isValidated;
		setSelectedSite(s);
	}
	
	/**
	 * Passing null clears the selection. If clone throws, the error is reported and the previous
	 * selection stays.
	 */
	public void setSelectedSite(Site site) {
		try {
			if(site != null)
				selectedSite = site.clone();
			else 
				selectedSite = site;
		} catch (CloneNotSupportedException e) {
			exceptionManager.handleError(rootContext, "Could not select site: " + e.getLocalizedMessage(), e);
		}
	}
	public Site getSelectedSite() {
		return selectedSite; 
	}
	
	public String getSelectedSiteId() {
		return selectedSite != null ? selectedSite.siteId : null;
	}
	
    /**
     * Cached by getCurrentProfile; most other methods read this field directly, so they need
     * getCurrentProfile, initialize or load to have run first.
     */
    UserProfile currentProfile;
    
    /**
     * Saves the new profile straight away so the Select in getCurrentProfile finds it on the next
     * start instead of creating another.
     */
    private void createDefault() throws Exception {
        String deviceId = Settings.Secure.getString(alphaApplication.getContentResolver(),
                Settings.Secure.ANDROID_ID); 

        currentProfile = new UserProfile();
        currentProfile.setDeviceId(deviceId);
        currentProfile.saveCommit();
    }
       
    /**
     * Order: cached field, then the first UserProfile row, then a new default profile. Returns
     * null only if creating the default fails, after the error has been reported.
     */
    public UserProfile getCurrentProfile() {
        if (currentProfile == null) {
            currentProfile = new Select().from(UserProfile.class).limit(1).executeSingle();
            if(currentProfile == null) {
            	try {
					createDefault();
				} catch (Exception e) {
					exceptionManager.handleError(rootContext, "Get profile failed: " + e.getMessage(), e);
				}
            }
        }
        return currentProfile;
    }
    
    
    /**
     * Loads or creates the profile without downloading or reading any configuration; exceptions
     * are only printed.
     */
    public void initialize() {
    	try {
    		getCurrentProfile();
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    public boolean load() throws IOException {
        return load(null);
    }
    
    /**
     * productKey overrides the profile's pkey for the project-file download only. Returns false
     * when no profile exists or when any exception reaches the catch. In that case the transaction
     * is not marked successful, so endTransaction rolls back the saved profile changes.
     */
    public boolean load(String productKey) throws IOException {
        boolean result = false;
        
        if(getCurrentProfile() == null)
    		return false;
    	
        ActiveAndroid.beginTransaction();
        try
        {
        	logger.setUserIdentifier(currentProfile.getPkey(), currentProfile);
        	
        	boolean isConfigDownloaded = downloadConfigs(productKey);
        	
        	// Order of the loaders: fields, sites, work items, then site assignments. Each one
        	// replaces its collection on the profile and handles its own failures.
        	loadFields(isConfigDownloaded);
        	loadSites(isConfigDownloaded);
        	loadWorkItems(isConfigDownloaded);
        	loadSiteAssignments(isConfigDownloaded);
        	
        	currentProfile.setLastModifiedDateTime(new Date());
        	
        	currentProfile.saveCommit();
        	
            ActiveAndroid.setTransactionSuccessful();
            result = true;
        } catch(Exception e)        {
            exceptionManager.handleError(rootContext, "Failed to load profile", null);
        }
    	finally
        {
        	// Runs on success and on failure so the transaction is always closed. It commits only
        	// when setTransactionSuccessful was reached.
        	ActiveAndroid.endTransaction();
        }
        
        return result;
    }
    
    /**
     * False for an unknown field as well as for a known field that isn't required.
     */
    public boolean isFieldRequired(String fieldId) {
    	return getField(fieldId) != null && getField(fieldId).isRequired(); 
    }
    
    /**
     * Any state other than Unavailable counts as visible; an unknown field is not visible.
     */
    public boolean isFieldVisible(String fieldId) {
    	return getField(fieldId) != null && getField(fieldId).getFieldState() != Field.FieldState.Unavailable;
    }
        
    /**
     * The maps are CaseInsensitiveMaps, so "SiteName" and "sitename" find the same Field.
     */
    public Field getField(String fieldId) {
    	return (currentProfile == null || currentProfile.fieldsMap == null) ? null : currentProfile.fieldsMap.get(fieldId);
    }
    
    /**
     * Returns NotSet when the fields map is missing or has no entry for the ID.
     */
    public Field.FieldState getFieldState(String fieldId) {
    	if(currentProfile.fieldsMap != null) {
	    	Field f = currentProfile.fieldsMap.get(fieldId);
	    	if(f != null)
	    		return f.getFieldState();
    	}
    	return Field.FieldState.NotSet;
    }
    
    /**
     * Returns true only after the project file was decoded, written, unzipped and the site
     * assignments were serialized. Returns false when offline or when the service returns a null
     * or empty file. Any exception is logged and also gives false. File names are appended
     * directly to the config path, so that path must end with a separator.
     */
    private boolean downloadConfigs(String productKey) {
    	if(!alphaApplication.isInternetAvailable)
    		return false;
    		
    		boolean result = false;

    		
    		String currentProdKey;
    		if(productKey != null) {
    			currentProdKey = productKey;
    		} else {
    			currentProdKey = getCurrentProfile().getPkey(); 
    		}
    	
    		try {
    		    // download fields config and sites config, unzip and save it to path
    			String cfgLocation = alphaApplication.getApplicationConfigPath();
    		    XTractor service = new XTractor();
    		    
    		    String projectFileBase64 = service.GetProjectFile(currentProdKey);
    		    if(projectFileBase64 != null && !projectFileBase64.isEmpty()) {
    		    	byte[] zipBytes = Base64.decode(projectFileBase64);
    		    	
    		    	File zipDir = new File(cfgLocation);
    		    	// Creates the folder so the FileOutputStream below can create configs.zip
    		    	// inside it.
    		    	zipDir.mkdirs();
    		    	
    		    	File zipFile = new File(cfgLocation + "configs.zip");            
    		    	FileOutputStream fos = new FileOutputStream(zipFile);    		    
    		    	// The stream is closed in finally even when the write fails; the exception
    		    	// then reaches the outer catch.
    		    	try {
    		    		fos.write(zipBytes);
    		    	} finally {
    		    		fos.close();
    		    	}
    		    	
    		        // Extracts into the same folder, so files from the archive replace the files
    		        // the loaders read next.
    		        zipUtils.unzip(zipFile, cfgLocation);
    		        
    		        // download site assignments
    			    File siteAssignmentConfigFile = new File(cfgLocation + CONFIG_SITE_ASSIGNMENTS);
    			    SiteAssignmentList siteAssignments = service.GetSiteAssignments(currentProdKey);
    			    // SimpleXML writes the list as XML; loadSiteAssignments reads it back with the
    			    // same Persister type.
    			    Serializer serializer =  new Persister();
    			    serializer.write(siteAssignments, siteAssignmentConfigFile);
    		        
    		        result = true;
    		    }
    		} catch(Exception ex) {
    			this.exceptionManager.logger.e("ProfileManager: failed to download latest configs: " + ex.getMessage(), ex);
    		}
    	
    	
    	return result;
    }
    
    /**
     * When online, the assignments are fetched again with the profile's pkey and the file is
     * rewritten. A download failure sets them to null so the saved file is used. If reading the
     * file fails, an empty list is used. When offline, a list already held from an earlier load is
     * kept and the file isn't read.
     */
    private void loadSiteAssignments(boolean isConfigDownloaded) {
    	Serializer serializer =  new Persister();
    	File siteAssignmentConfigFile = null;
		try {
			// download and save
			String siteAssignmentConfig = alphaApplication.getApplicationConfigPath() + CONFIG_SITE_ASSIGNMENTS;
			siteAssignmentConfigFile = new File(siteAssignmentConfig);
			
			if(alphaApplication.isInternetAvailable) {
				XTractor service = new XTractor();
			    currentProfile.siteAssignments = service.GetSiteAssignments(currentProfile.getPkey());
			    if(currentProfile.siteAssignments != null)
			    	serializer.write(currentProfile.siteAssignments, siteAssignmentConfigFile);
			}
		}
	    catch (Exception e) {
	    	currentProfile.siteAssignments = null;
	    	exceptionManager.logger.e("ProfileManager: Cannot download site assignment, using config file", e);
		}
		
		{
			try {
				// The file is read only while siteAssignments is still null, i.e. offline, the
				// server returned null or the download failed.
				if(currentProfile.siteAssignments == null) {
					if(siteAssignmentConfigFile.exists())
						currentProfile.siteAssignments = serializer.read(SiteAssignmentList.class, siteAssignmentConfigFile);
				}
			}
		    catch (Exception e) {
		    	currentProfile.siteAssignments = new SiteAssignmentList();
		    	exceptionManager.logger.e("ProfileManager: failed to load site assignments", e);
			}
		}
    	
    }
    
    /**
     * A downloaded fields file takes precedence over the bundled asset of the same name. On any
     * failure the map becomes empty, so getField returns null rather than failing.
     */
    private void loadFields(boolean isConfigDownloaded) {
    	// import fields to the profile manager
		try {
	        String fieldConfigFilePath = alphaApplication.getApplicationConfigPath() + CONFIG_FIELDS;
	        File configFile = new File(fieldConfigFilePath); 
			if(!configFile.exists()) {
				currentProfile.fieldsMap = Field.importConfig(new InputStreamReader(rootContext.getAssets().open(CONFIG_FIELDS)), currentProfile);
			} else {
				currentProfile.fieldsMap = Field.importConfig(configFile.getPath(), currentProfile);
			}
		} catch(Exception e) {
			currentProfile.fieldsMap = new CaseInsensitiveMap<String, Field>();
			exceptionManager.logger.e("Failed to import fields: " + e.getMessage(), e);
		}
    }
    
    /**
     * Same lookup order as loadFields. On failure it uses an empty list, so no exception leaves
     * this method despite the throws clause.
     */
    private void loadWorkItems(boolean isConfigDownloaded) throws Exception {
    	try {
	        String fieldConfigFilePath = alphaApplication.getApplicationConfigPath() + CONFIG_WORKITEMS;
	        File configFile = new File(fieldConfigFilePath); 			
			if(!configFile.exists()) {
				currentProfile.workItems = WorkItem.importConfig(new InputStreamReader(rootContext.getAssets().open(CONFIG_WORKITEMS)), currentProfile);
			} else {
				currentProfile.workItems = WorkItem.importConfig(configFile.getPath(), currentProfile);
			}
    	} catch(Exception e) {
    		currentProfile.workItems = new ArrayList<WorkItem>();
    		exceptionManager.logger.e("Failed to import workitems: " + e.getMessage(), e);
		}
    }
    
    /**
     * Unlike fields and work items there is no bundled fallback. If the file is missing, sites
     * keeps its earlier value, which is null on a first load, and getSite then returns null.
     */
    private void loadSites(boolean isConfigDownloaded) {
		try {
			String siteConfigPath = alphaApplication.getApplicationConfigPath() + CONFIG_PROJECTS;
		    File configFile = new File(siteConfigPath);
		    if(configFile.exists()) {
				currentProfile.sites = Site.importConfig(configFile.getPath(), currentProfile);
		    }
		} catch(Exception ex) {
			currentProfile.sites = new CaseInsensitiveMap<String, Site>();
			exceptionManager.logger.e("Failed to import sites: " + ex.getMessage(), ex);
		}
    }
    
    /**
     * Same value as getSelectedSite.
     */
    public Site getCurrentSite() { return selectedSite; }

    /**
     * Returns null for a null or empty ID, a missing profile, or a null or empty sites map; the
     * lookup ignores case.
     */
    public Site getSite(String siteId) {
        return currentProfile != null && currentProfile.sites != null && currentProfile.sites.size() > 0 && siteId != null && !siteId.isEmpty() ? currentProfile.sites.get(siteId) : null;
    }
    
    /**
     * Each method matches one dialog button in checkSiteId and receives the typed ID or the
     * matched Site.
     */
    public interface ICheckSiteIDCallback {
    	void onNotFoundCancel(String siteId);
    	void onNotFoundContinue(String siteId); 
    	void onWrongSiteId(Site site);
    	void onFoundCorrectAddress(Site site);
    	void onFoundWrongAddress(Site site);
    }

    /**
     * REUSE runs the body directly when already on the main thread, which AlertDialog needs. A
     * null or empty sequence shows nothing and calls no callback. currentProfile must already be
     * loaded.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
	public void checkSiteId(Context context, CharSequence sequence, final ICheckSiteIDCallback callback) {		
		if(sequence != null && !sequence.toString().isEmpty()) {
			final String siteId = sequence.toString();
			final Site foundSite = currentProfile.sites != null ? currentProfile.sites.get(siteId) : null;
			
			if(foundSite == null) {
				// When undefined sites are disallowed, only an OK button is offered, and it
				// reports onNotFoundCancel; there is no way to continue with an unknown ID.
				if(currentProfile.getDisallowUndefinedSites()) {
					new AlertDialog.Builder(context)
					.setTitle(R.string.NoProjectDataForSiteIDTitle)
					.setMessage(R.string.NoProjectDataForSiteIDTitle)
					.setCancelable(false)				
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(callback != null)
								callback.onNotFoundCancel(siteId);
						}	
					}).show();
				} else {
					new AlertDialog.Builder(context)
					.setTitle(R.string.NoProjectDataForSiteIDTitle)
					.setMessage(R.string.NoProjectDataForSiteID)
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(callback != null)
								callback.onNotFoundCancel(siteId);
						}	
					}).setCancelable(false)				
					.setPositiveButton(R.string.ContinueAnyway, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(callback != null)
								callback.onNotFoundContinue(siteId);
						}	
					}).show();
				}
			} else {
				/*
				 * Build an alert with Confirm (Yes/No) the Site ID using Address (Street information from the search result)
				 */
				String msg = String.format("%s %s", 
						context.getResources().getString(R.string.VerifyAddress)
						, foundSite.getStreet()); 
				
				final Site site = foundSite;
				new AlertDialog.Builder(context)			
				.setTitle(R.string.VerifyAddressTitle)
				.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(R.string.WrongSiteID, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(callback != null)
							callback.onWrongSiteId(site);
					}	
				})
				.setNeutralButton(R.string.Incorrect, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(callback != null)
							callback.onFoundWrongAddress(site);
					}	
				})
				.setPositiveButton(R.string.Correct, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(callback != null)
							callback.onFoundCorrectAddress(site);
					}	
				}).show();
			}
		}
	}
	
}
