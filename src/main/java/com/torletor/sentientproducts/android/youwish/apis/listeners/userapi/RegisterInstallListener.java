package com.torletor.sentientproducts.android.youwish.apis.listeners.userapi;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.data.Install;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.shared.data.fabriks.InstallGaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.YouWishListGaeModelFabrik;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the register-install response. On success it copies the server's user id, name, rating
 * flag and install fields into the local models and saves them, then links any returned wish lists
 * to the user.
 */
public class RegisterInstallListener extends ApiCallListener {
	
	/**
	 * Json list to model list factory.
	 */
	protected YouWishListGaeModelFabrik youWishListGaeModelFabrik = new YouWishListGaeModelFabrik();
	
	/**
	 * Json formatted install to model formatter
	 */
	protected InstallGaeModelFabrik installGaeModelFabrik = new InstallGaeModelFabrik();
	
	/**
	 * App user data.
	 */
	protected User user = null;
	
	/**
	 * App install model.
	 */
	protected Install install = null;
	
	/**
	 * Logging tag
	 */
	private static final String TAG = RegisterInstallListener.class.getName();
	
	/**
	 * Constructor.
	 * @param user
	 * @param install
	 */
	public RegisterInstallListener(User user, Install install){
		this.user = user;
		this.install = install;
	}

	/**
	 * Successfully registered install. Stages the returned data in the models and saves them.
	 * @param object
	 */
	@Override
	public void onCallSucceeded(JSONObject object) {
		// hasRated is only assigned inside the data branch; it stays false unless the response
		// carries user_has_rated.
		boolean hasRated;
		if(object.has("data")){
			
			// Pull the resulting object out of a data key
			JSONObject resultingObject = null;
			try {
				// The value under data is read as text and then parsed again into its own object.
				resultingObject =  new JSONObject(object.getString("data"));
			} catch (JSONException e) {
				Log.e(TAG, "Json parse error!", e);
			}
			// A parse failure leaves resultingObject null, and the call ends without saving or
			// counting a failed attempt.
			if(resultingObject != null){
				String userName = null;
				Long gaeId = null;
				hasRated = false;
				
				// Retrieve user name, id, install data and rating state.
				try {
					if(resultingObject.has("user_name")){
						userName = resultingObject.getString("user_name");
					}
					if(resultingObject.has("gae_id")){
						gaeId =  resultingObject.getLong("gae_id");
					}
					if(resultingObject.has("yw_install")){
						installGaeModelFabrik.updateGaeModelPropertiesFromJson(null, install, resultingObject.getJSONObject("yw_install"));
					}
					if(resultingObject.has("user_has_rated")){
						hasRated = resultingObject.getBoolean("user_has_rated");
					}

				} catch (JSONException e) {
					// One bad field stops the remaining reads, but fields read before it are still
					// applied below.
					Log.e(TAG, "Caught exception while registering install.", e);
				}				
				// Only a returned gae_id counts as success; without it the user is never marked
				// registered.
				if(gaeId != null){

					// Save the user information pulled from GAE.
					user.setGaeId(gaeId);
					user.setRegistered(true);
					user.clearGaeModelFailedSyncAttempts();
					user.setGaeModelSyncStatus(0);
					// A missing user_name keeps the name already stored.
					if(userName != null){
						user.setUserName(userName);
					}
					user.setHasRated(hasRated);
					user.save();
					install.save();

					// Pull wish lists from registration response and link them to the user.
					List<YouWishList> wishListList = youWishListGaeModelFabrik.upCastWishList(
							youWishListGaeModelFabrik.createGaeModelListFromRootJson(null, resultingObject));
					// A null or empty list leaves the user's existing lists untouched.
					if(wishListList != null && wishListList.size() > 0){
						for(YouWishList wishList : wishListList){
							wishList.setUser(user);
							wishList.save();
						}
					}
					return;
				}
				else {
					// No user id came back. Increment the fail attempts and resave to track
					// the fact that this operation was not successful.
					int failAttempts = user.incrementFailedSyncAttempts();
					user.save();
					
					// Subclasses receive the count after it has been incremented and saved.
					onRegisterInstallFailed(failAttempts);
				}
			}
		}
	}
	
	public void onRegisterInstallFailed(int failAttempts){
		// Allow inheriting classes to handle this error
	}

	/**
	 * Transport failures do not increment the failed sync attempts.
	 */
	@Override
	public void onCallFailed(int responseCode, String errorMessage) {
	}

}
