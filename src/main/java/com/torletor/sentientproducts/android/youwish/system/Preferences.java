/*
 * Stores per-install settings in a private SharedPreferences file whose key names and most
 * defaults are string and boolean resources, resolved once in initKeysAndValues. Getters read
 * straight from the file, and every setter writes through one shared editor and commits
 * synchronously. It also creates and persists the install UUID together with its A/B group, and
 * records the OS SDK level so that a system update can be detected. Cached IDs are kept as a JSON
 * array under a single string entry.
 */
package com.torletor.sentientproducts.android.youwish.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.torletor.sentientproducts.android.youwish.R;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class Preferences {
	// Preference file objects
	private SharedPreferences prefs = null;
    /**
     * All setters share this one editor, so each commit flushes every pending change made through
     * it, not only the calling setter's own change.
     */
    private SharedPreferences.Editor editor = null;
    
    // Private member variables
    private Context context = null;
    private Resources resources = null;
    
    // Keys that are used in the app preferences
    private String uuidKey;
    private String uuidDefaultValue;
    
    private String abKey;
    private String abDefaultValue;
    
    private String accountNameKey;
    private String accountNameDefaultValue;
    
    private String syncDateKey;
    private long syncDateDefaultValue;
    
    private String selectedListKey;
    private long selectedListDefaultValue;
    
    private String trackingEnabledKey;
    private boolean trackingEnabledDefaultValue;
    
    private String locationTrackingEnabledKey;
    private boolean locationTrackingEnabledDefaultValue;
    
    private String registeredKey;
    private boolean registeredDefaultValue;
    
    private String aeUserIdKey;
    private long aeUserIdDefaultValue;
    
    private String aeInstallIdKey;
    private long aeInstallIdDefaultValue;
    
    private String rateShownKey;
    private String cachedIDsKey;
    private String sortStyleKey;
    private int sortStyleDefaultValue;
    
    private String tutorialShownKey;
    private boolean tutorialShownDefaultValue;
    
    private String gcmIdKey;
    private String osVersionKey;

    public Preferences( Context context ) {
    	if( context != null ) {
    		this.resources = context.getResources();
    		this.context = context;
    	}
        
    	prefs = context.getSharedPreferences( context.getString(R.string.preference_file_name), Context.MODE_PRIVATE );
        editor = prefs.edit();
        
        initKeysAndValues();
    }

    protected void initKeysAndValues() {
        // String keys
        abKey = resources.getString( R.string.preference_key_ab );
        abDefaultValue = resources.getString( R.string.preference_default_value_ab );
        uuidKey = resources.getString( R.string.preference_key_uuid );
        uuidDefaultValue = resources.getString(R.string.preference_default_value_uuid);
        
        aeUserIdKey = resources.getString( R.string.preference_key_ae_user_id );
        aeUserIdDefaultValue = 0;
        
        aeInstallIdKey = resources.getString( R.string.preference_key_ae_install_id );
        aeInstallIdDefaultValue = 0;
        
        accountNameKey = resources.getString( R.string.preference_key_account_name );
        accountNameDefaultValue = null;
        
        syncDateKey = resources.getString( R.string.preference_key_sync_date );
        syncDateDefaultValue = 0;
        
        selectedListKey = resources.getString( R.string.preference_key_selected_list );
        // -1 is what getLastSelectedList returns when no list has been stored.
        selectedListDefaultValue = -1;

        trackingEnabledKey = resources.getString( R.string.preference_key_tracking_enabled );
        trackingEnabledDefaultValue = resources.getBoolean( R.bool.preference_default_value_tracking_enabled );

        locationTrackingEnabledKey = resources.getString( R.string.preference_key_location_tracking_enabled );
        locationTrackingEnabledDefaultValue = resources.getBoolean( R.bool.preference_default_value_location_tracking_enabled );
        
        registeredKey = resources.getString( R.string.preference_key_first_run );
        registeredDefaultValue = resources.getBoolean( R.bool.preference_default_value_registered );
        
        rateShownKey = resources.getString(R.string.preference_key_rate_shown);
        
        cachedIDsKey = context.getString(R.string.cached_IDs_key);
        
        sortStyleKey = resources.getString( R.string.preference_key_sort_style );
        sortStyleDefaultValue = 0;
        
        tutorialShownKey = resources.getString(R.string.preference_key_shown_tutorial);
        tutorialShownDefaultValue = false;
        
        gcmIdKey = resources.getString(R.string.preference_key_gcm_id);
        
        osVersionKey = resources.getString(R.string.preference_key_os_version);
    } 
    
    public boolean tutorialShown() {
    	return prefs.getBoolean(tutorialShownKey, tutorialShownDefaultValue);
    }
    
    public void setTutorialShown(boolean tutorialShown) {
    	editor.putBoolean(tutorialShownKey, tutorialShown);
    	editor.commit();
    }
	
	public void setOsVersion() {
		editor.putInt(osVersionKey, getOsVersion());
    	editor.commit();
	}
    
    public boolean osWasUpdated() {
    	boolean updated = false;
    	
    	// When no level was ever recorded, the current level serves as the default, so the
    	// comparison is equal and the method returns false until setOsVersion has stored a level.
    	// For example, a stored 19 with the device now at 21 returns true.
    	int registeredVersion = prefs.getInt(osVersionKey, getOsVersion());
    	
    	if(registeredVersion != getOsVersion()) {
    		updated = true;
    	}
    	
    	return updated;
    }
    
    /**
     * SDK_INT is the API level of the system the app is running on.
     */
    public static int getOsVersion() {
    	return Build.VERSION.SDK_INT;
    }
	
    public String getGcmId() { 
        return prefs.getString(gcmIdKey, "");
    }
    
    public void setGcmId( String gcmId ) { 
        editor.putString(gcmIdKey, gcmId);
        editor.commit();
    }
    
    public int getSortStyle() { 
        return prefs.getInt(sortStyleKey, sortStyleDefaultValue);
    }
    
    public void setSortStyle( int sortStyle ) { 
        editor.putInt(sortStyleKey, sortStyle);
        editor.commit();
    }
	
    public long getLastSelectedList() { 
        return prefs.getLong(selectedListKey, selectedListDefaultValue);
    }
    
    public void setLastSelectedList( long id ) { 
        editor.putLong(selectedListKey, id);
        editor.commit();
    }
    
    public String getAbGroup() {
    	String group = prefs.getString( abKey, abDefaultValue );
    	
    	// When no group is stored, getString hands back the default object itself, which this
    	// identity check catches. generateUuid then writes a new group and also replaces the
    	// stored UUID, after which the group is read again.
    	if( group == abDefaultValue ) {
    		generateUuid();
    		group = prefs.getString( abKey, abDefaultValue );
    	}
    	
    	return group;
    }
    
    public String getUuid() { 
    	String uuid = prefs.getString( uuidKey, uuidDefaultValue );
    	
        // Uses the same identity check as getAbGroup: with nothing stored, a UUID is generated and
        // persisted along with a group, and later calls return that stored value.
        if( uuid == uuidDefaultValue ) {
            uuid = generateUuid();
        }
    	
        return uuid;
    }
    
    public String generateUuid() { 
        UUID id = UUID.randomUUID();
        // The cast keeps the low 32 bits, and Java's remainder keeps the sign, so the result is
        // -1, 0 or 1. For example, 6 gives 0 and group "A", while 7 and -3 give 1 and -1, both of
        // which become "B".
        int group = (int)id.getLeastSignificantBits() % 2;
        String uuid = id.toString();
        
        editor.putString(uuidKey, uuid);
        editor.putString(abKey, (group==0 ? "A" : "B"));
        editor.commit();
        
        return uuid;
    }
    
    /**
     * Returns a fresh random UUID string without storing it, unlike generateUuid.
     */
    public String generateUniqueString() {
        UUID id = UUID.randomUUID();
        String uniqueString = id.toString();
        
        return uniqueString;
    }
    
    public String getUserAccount() { 
        // Returns null when no account name has been saved.
        return prefs.getString(accountNameKey, accountNameDefaultValue);
    }
    
    public void setUserAccount( String accountName ) { 
        editor.putString(accountNameKey, accountName);
        editor.commit();
    }
    
    public boolean trackingEnabled() {
    	// The default comes from a boolean resource, and AnalyticsManager checks this value before
    	// sending events.
    	return prefs.getBoolean(trackingEnabledKey, trackingEnabledDefaultValue);
    }
    
    public void addCachedIdToJson(long cachedId) throws JSONException {
    	// An existing entry is parsed as a JSON array and the id is appended, so duplicates are
    	// kept. For example, a stored "[4]" plus 7 becomes "[4,7]". A stored value that is not a
    	// JSON array makes the JSONArray constructor throw JSONException.
    	if(prefs.contains(cachedIDsKey)){
    		String json = prefs.getString(cachedIDsKey, "default");
    		JSONArray jsonArray = new JSONArray(json);
    		jsonArray.put(cachedId);
    		editor.putString(cachedIDsKey, jsonArray.toString()); 
    		editor.commit();
    	} else {
    		// The first id starts a one-element array, so 7 is stored as "[7]".
    		JSONArray jsonArray = new JSONArray();
    		jsonArray.put(cachedId);
    		editor.putString(cachedIDsKey, jsonArray.toString()); 
    		editor.commit();
    	}
    }
}
