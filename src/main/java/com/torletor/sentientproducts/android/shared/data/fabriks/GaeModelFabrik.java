package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.activeandroid.query.Select;
import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.WishListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an abstract, java based, vending machine.  To create a new kind of 'item' that we can sell
 * to people (i.e. create an object-relational mapping that is managed from the GAE), you
 * create a vending machine that can properly insert the coin, request the appropriate
 * item, and properly fill the rest of the box.
 */
public abstract class GaeModelFabrik {
	private static final String TAG = GaeModelFabrik.class.getSimpleName();

	/**
	 * Generates a JSONObject representing the identity properties of the GaeModel.
	 */
	public JSONObject createIdentityJsonFromGaeModel(GaeModel gaeModel) {
		// The model must be non-null; it is dereferenced directly.
		return gaeModel.getGaeIdentityJson();
	}
	
	/**
	 * Generates a JSONObject representing the identity properties of the GaeModel.  Note, the JSONObject
	 * returned is also wrapped with in a JSON object with a single
	 * parameter - using the JSONKey specified by the getJsonKeyForRootEntity method.
	 */	
	public JSONObject createRootIdentityJsonFromGaeModel(GaeModel gaeModel) {
		JSONObject result = new JSONObject();
		try {
			result.put(getJsonKeyForRootEntity(), createIdentityJsonFromGaeModel(gaeModel));
		}
		catch (JSONException e) {
			Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Generates a JSONObject representing the properties of a GaeModel.  Note, the JSONObject returned is also 
	 * wrapped with in a JSON object with a single parameter - using the JSONKey specified by the 
	 * getJsonKeyForRootEntity method.
	 */
	public JSONObject createRootEntityJsonFromGaeModel(GaeModel gaeModel) {
		JSONObject result = new JSONObject();
		try {
			result.put(getJsonKeyForRootEntity(), createEntityJsonFromGaeModel(gaeModel));
		}
		catch (JSONException e) {
			Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
		}
		
		return result;
	}

	/**
	 * Processes a root level JSONObject (wrapped in a tag specified by the 
	 * getJsonKeyForRootEntity method) with an updated GaeModel object. 
	 */ 
	public GaeModel createGaeModelFromRootJson(GaeModel gaeParent, JSONObject jsonObject) {
		GaeModel result = null;
		
		if (jsonObject != null && jsonObject.has(getJsonKeyForRootEntity())) {
			JSONObject entityJson = null;
			try {
				entityJson = jsonObject.getJSONObject(getJsonKeyForRootEntity());
				
			} catch (JSONException e) {
				Log.e("Json Parse Exception", e.getMessage(), e);
			}
			finally {
				result = createGaeModelFromJson(gaeParent, entityJson);
			}
		}
		
		return result;	
	}
	
	/**
	 * Creates or loads a GaeModel and updates it from an 'entity' JSONObject; only WishListItems are saved here.
	 * This is based on root entity type format of the JSON specified by the getJsonKeyForRootEntity method,
	 * however it is not wrapped in a tag.
	 */	
	public GaeModel createGaeModelFromJson(GaeModel gaeParent, JSONObject jsonObject) {
		GaeModel result = null;
		if (jsonObject == null) {
			result = null;
		}
		else {
            GaeModel gaeModel = createGaeModelInstance(jsonObject);

			if (gaeModel != null) {
                updateGaeModelPropertiesFromJson(gaeParent, gaeModel, jsonObject);
				result = gaeModel;

                if (gaeModel instanceof WishListItem) {
                    result.save();
                }


			}
		}
		
		return result;	
	}
	
	/**
	 * Sets the properties passed in the 'entity' JSONObject on the given GaeModel.
	 * This is based on root entity type format of the JSON specified by the getJsonKeyForRootEntity method,
	 * however it is not wrapped in a tag. 
	 */
	abstract public GaeModel updateGaeModelPropertiesFromJson(GaeModel gaeParent, GaeModel gaeModel, JSONObject jsonObject);	
	
	abstract public GaeModel createGaeModelInstance(JSONObject jsonObject);
	
	/**
	 * Loads a GaeModel based on a JSONObject.  This is based on root type format of the JSON specified by
	 * the getJsonKeyForRootEntity method, however it is not wrapped in a tag.
	 */
	public GaeModel loadGaeModelFromJson(JSONObject jsonObject) {
		GaeModel result = null;
        String whereClause = getSelectGaeModelClause(jsonObject);

        if (whereClause != null) {
            result = new Select()
                    .from(getGaeModelClass())
                    .where(whereClause)
                    .executeSingle();
        }

		return result;	
	}
	
	/**
	 * Generates a List of GaeModels based on a JSONArray.  This is based on root type format of the JSON specified by
	 * the getJsonKeyForRootEntity method, however it is not wrapped in a tag.
	 */
	public List<GaeModel> createGaeModelListFromJson(GaeModel gaeParent, JSONArray jsonArray) {
		List<GaeModel> result = null;
		
		if (jsonArray == null) {	
			Log.d(TAG, "jsonArray is null!");
			result = null;
		}
		else {	
			JSONObject jsonObject = null;
			result = new ArrayList<GaeModel>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					jsonObject = jsonArray.getJSONObject(i);
			
				} catch (Exception e) {
					Log.e("Json Parse Exception", e.getMessage(), e);
					continue;
				}
				GaeModel item = createGaeModelFromJson(gaeParent, jsonObject);
				if (item != null) {	
					result.add(item);
				}	
			}	
		}

		return result;	
	}
	
	/**
	 * Generates a List of GaeModels based on a root level JSONObject.  This is based on root type format of 
	 * the JSON specified by the getJsonKeyForRootEntities method.
	 */
	public List<GaeModel> createGaeModelListFromRootJson(GaeModel gaeParent, JSONObject jsonObject) {	
		List<GaeModel> result = null;
		
		if (jsonObject != null && jsonObject.has(getJsonKeyForRootEntities())) {
			
			try {	
				JSONArray jsonArray = new JSONArray(jsonObject.getString(getJsonKeyForRootEntities()));
				result = createGaeModelListFromJson(gaeParent, jsonArray);
			} 
			catch (JSONException e){	
				Log.d("JSONException - ", e.getMessage());	
			}	
		}	
		
		return result;		
	}
	
	/**
	 * onGaeModelCreated fires once per model added. onGaeModelListCreationCompleted fires once at
	 * the end, with null when there was nothing to parse.
	 */
	public interface CreateGaeModelListCallback {
		public void onGaeModelCreated(GaeModel gaeModel);
		public void onGaeModelListCreationCompleted(List<GaeModel> gaeModel);
	}
	
	/**
	 * Generates a List of GaeModels based on a JSONArray and reports it to the callback.  This is based on root type
	 * format of the JSON specified by the getJsonKeyForRootEntity method, however it is not wrapped in a tag.
	 */	
	public void createGaeModelListFromJsonWithCallback(GaeModel gaeParent, JSONArray jsonArray, CreateGaeModelListCallback callback) {
		if (jsonArray == null) {	
			Log.d(TAG, "jsonArray is null!");
			callback.onGaeModelListCreationCompleted(null);
		}
		else {	
			JSONObject jsonObject = null;
			List<GaeModel> result = new ArrayList<GaeModel>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					jsonObject = jsonArray.getJSONObject(i);
			
				} catch (Exception e) {
					Log.e("Json Parse Exception", e.getMessage(), e);
					continue;
				}
				GaeModel item = createGaeModelFromJson(gaeParent, jsonObject);
				if (item != null) {	
					result.add(item);
					callback.onGaeModelCreated(item);
				}	
			}
			callback.onGaeModelListCreationCompleted(result);
		}
	}
	
	/**
	 * Generates a List of GaeModels based on a root level JSONObject and reports it to the callback.  This is based
	 * on root type format of the JSON specified by the getJsonKeyForRootEntities method.
	 */
	public void createGaeModelListFromRootJsonWithCallback(GaeModel gaeParent, JSONObject jsonObject, CreateGaeModelListCallback callback) {	
		
		if (jsonObject != null && jsonObject.has(getJsonKeyForRootEntities())) {
			
			try {	
				JSONArray jsonArray = new JSONArray(jsonObject.getString(getJsonKeyForRootEntities()));
				createGaeModelListFromJsonWithCallback(gaeParent, jsonArray, callback);
			} 
			catch (JSONException e){	
				Log.d("JSONException - ", e.getMessage());
				callback.onGaeModelListCreationCompleted(null);
			}	
		}	
		else {
			callback.onGaeModelListCreationCompleted(null);
		}
			
	}
	
	abstract public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel);
	
	/**
	 * Adds an array of GaeModel 'entity' JSON objects to a root level JSONObject, under the key specified by
	 * the getJsonKeyForRootEntities method.
	 */
	public JSONObject addEntitiesJsonFromGaeModelListToRootJson(JSONObject jsonObject, Collection<? extends GaeModel> gaeModelList) {
		JSONArray entitiesJson = new JSONArray();		
		for (GaeModel entity : gaeModelList) {
			entitiesJson.put(createEntityJsonFromGaeModel(entity));
		}
		
		try {
			jsonObject.put(getJsonKeyForRootEntities(), entitiesJson);
		}
		catch (JSONException e) {
			Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
		}
		
		return jsonObject;
	}
	
	/**
	 * Adds a GaeModel as an 'entity' JSON object to a root level JSONObject, under the key specified by
	 * the getJsonKeyForRootEntity method.
	 */
	public JSONObject addEntityJsonFromGaeModelToRootJson(JSONObject jsonObject, GaeModel entity) {
		
		try {
			jsonObject.put(getJsonKeyForRootEntity(), createEntityJsonFromGaeModel(entity));
		}
		catch (JSONException e) {
			Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
		}
		
		return jsonObject;
	}
	
	/**
	 * Adds an array of GaeModel identity json objects to a root level JSONObject, under the key specified by
	 * the getJsonKeyForRootEntities method.
	 */
	public JSONObject addIdentityJsonFromGaeModelListToRootJson(JSONObject jsonObject, Collection<? extends GaeModel> entities) {
		JSONArray entitiesJson = new JSONArray();	
		for (GaeModel entity : entities) {
			entitiesJson.put(createIdentityJsonFromGaeModel(entity));
		}
		
		try {
			jsonObject.put(getJsonKeyForRootEntities(), entitiesJson);
		}
		catch (JSONException e) {
			Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
		}
		
		return jsonObject;
	}
	
	/**
	 * Adds a GaeModel identity json object to a root level JSONObject, under the key specified by
	 * the getJsonKeyForRootEntity method.
	 */
	public JSONObject addIdentityJsonFromGaeModelToRootJson(JSONObject jsonObject, GaeModel entity) {
		
		try {
			jsonObject.put(getJsonKeyForRootEntity(), createIdentityJsonFromGaeModel(entity));
		}
		catch (JSONException e) {
			Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
		}
		
		return jsonObject;
	}
    /**
     * Returns a raw SQL where clause with values inlined, or null when the JSON cannot identify a
     * stored row.
     */
    abstract public String getSelectGaeModelClause(JSONObject jsonObject);
	
	abstract protected String getJsonKeyForRootEntity();
	
	abstract protected String getJsonKeyForRootEntities();
	
	abstract public Class getGaeModelClass();
}
