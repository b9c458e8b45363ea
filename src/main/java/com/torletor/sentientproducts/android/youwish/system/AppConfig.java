/*
 * Reads server addresses and endpoint paths from a private SharedPreferences file, falling back to
 * hard-coded defaults when no value is stored. The preference key names are not literals. They are
 * string resources resolved once by initKeysAndValues during construction, and each getter then
 * looks up its own key in the config file.
 */
package com.torletor.sentientproducts.android.youwish.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.common.shared.constants.YouWishApiThirdPartyKeys;

public class AppConfig {
	// Preference file objects
	private SharedPreferences config    = null;
    private SharedPreferences.Editor editor = null;
    private Resources resources = null;

    private long configCheckDateDefaultValue;
    /**
     * Each key field holds the resource-defined name of a stored entry. Changing a resource string
     * makes the matching getter look up a different entry, so values saved under the old name fall
     * back to the defaults.
     */
    private String configCheckDateKey;
    private String configEndpointKey;
	private String listEndpointKey;
	private String imageEndpointKey;
	private String googleMapsKey;
	private String productEndpointKey;
    
	private String addProductToListFromLookupEndpointKey;
	private String productSearchEndpointKey;
	private String productDatabaseSearchEndpointKey;
	private String productLookupEndpointKey;
	private String productAddImageEndpointKey;
    
	
	private String userApiEndpointKey;
    private String youWishServerKey;
    private String productServerKey;
    private String productEnumerationsKey;
    
    /**
     * The key names must be loaded after resources is set, because initKeysAndValues reads from
     * it.
     */
    public AppConfig( Context context ) {
    	if( context != null ) {
    		this.resources = context.getResources();
    	}
        
    	// The file name also comes from a string resource, and MODE_PRIVATE keeps the file
    	// readable only by this app.
    	config = context.getSharedPreferences( context.getString(R.string.app_config_file_name), Context.MODE_PRIVATE );
        editor = config.edit();
        
        initKeysAndValues();
    }

    /**
     * This runs from the constructor, so an override in a subclass would execute before that
     * subclass's own field initialisers.
     */
    protected void initKeysAndValues() {
        // String keys
        configCheckDateKey = resources.getString( R.string.app_config_key_config_check_date );
        
        configCheckDateDefaultValue = 0L;
        
        productServerKey = resources.getString( R.string.app_config_key_product_api_url );
        youWishServerKey = resources.getString( R.string.app_config_key_youwish_api_url );
        userApiEndpointKey = resources.getString( R.string.app_config_key_register_install_endpoint );
        productEnumerationsKey = resources.getString( R.string.app_config_key_product_api_enumerations_endpoint );
        
        productSearchEndpointKey = resources.getString( R.string.app_config_key_product_api_search_endpoint );
        
        addProductToListFromLookupEndpointKey = resources.getString( R.string.app_config_key_product_api_add_product_to_list_from_lookup_endpoint );
        
        productDatabaseSearchEndpointKey = resources.getString( R.string.app_config_key_product_api_database_search_endpoint );
        
        productLookupEndpointKey = resources.getString( R.string.app_config_key_product_api_lookup_endpoint );
        
        // The add image endpoint shares the lookup endpoint key
        productAddImageEndpointKey = resources.getString( R.string.app_config_key_product_api_lookup_endpoint );
        
        configEndpointKey = resources.getString( R.string.app_config_key_config_api_endpoint );
        
        listEndpointKey = resources.getString( R.string.app_config_key_list_endpoint );
        
        imageEndpointKey = resources.getString( R.string.app_config_key_image_api_endpoint );
        
        productEndpointKey = resources.getString( R.string.app_config_key_product_api_endpoint );
    }
    
    public String getUserApiEndpoint() 
    {
        // Returns the stored path when one exists and "/user-api" otherwise; the other getters
        // follow the same pattern with their own defaults.
        return config.getString( userApiEndpointKey, "/user-api" );
    }
    
    public String getImageApiEndpoint() 
    {
        return config.getString( imageEndpointKey, "/image-api" );
    }
    
    public String getProductServer() 
    {
        // Shares its default host with getYouWishServer, so both resolve to the same server until
        // a value is stored under either key.
        return config.getString( productServerKey, "https://api.app-backend.example" );
    }
    
    public String getYouWishServer() 
    {
    	return config.getString( youWishServerKey, "https://api.app-backend.example" );
    }
    
    public String getProductSearchEndpoint() 
    {
    	return config.getString( productSearchEndpointKey, "/products/search" );
    }
    
    public String getAddProductImageEndpoint() 
    {
        // Read from the lookup url endpoint key
    	return config.getString( productLookupEndpointKey, "/products/add-product-image" );
    }
    
    public String getListEndpoint() 
    {
    	// Value used to access any list object
    	return config.getString( listEndpointKey, "/list-api" );
    }
    
    /**
     * This path is separate from the product search and lookup paths read by the other getters,
     * and each has its own key and default.
     */
    public String getProductEndpoint() 
    {
    	// Value used to access any product object
    	return config.getString( productEndpointKey, "/product-api" );
    }
    
    public String getGoogleMapsApiKey() 
    {
    	// Falls back to the constant from YouWishApiThirdPartyKeys when no stored value is found.
    	return config.getString( googleMapsKey, YouWishApiThirdPartyKeys.GOOGLE_MAPS_API_KEY );
    }
}
