/*
 * Persists an account with an email, a user name, and registration and rating flags. It looks
 * accounts up by email and describes itself to the remote store by email rather than by id.
 */
package com.torletor.sentientproducts.android.shared.data;

import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.json.JSONException;
import org.json.JSONObject;

@Table(id = "_id", name = "yw_accounts")
public class User extends GaeIdedModel {

	private static final String TAG = User.class.getSimpleName();

	@Column(name = "email")
	protected String email;

	@Column(name = "user_name")
	protected String userName;

	/**
	 * True if this is a user, not a guest
	 */
	@Column(name = "registered")
	protected boolean registered;

	@Column(name = "user_has_rated")
	protected boolean hasRated;

	

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public String getAccountName() {
		return email;
	}

	public void setAccountName(String accountName) {
		this.email = accountName;
	}

	/**
	 * @return the hasRated
	 */
	public boolean hasRated() {
		return hasRated;
	}

	/**
	 * @param hasRated the hasRated to set
	 */
	public void setHasRated(boolean hasRated) {
		this.hasRated = hasRated;
	}

	/**
	 * Matches the email column exactly. executeSingle gives the first matching row, or null if
	 * there is none.
	 */
	public static User getUserByAccount(String accountName) {
		return new Select()
		.from(User.class)
		.where(String.format("%1$s=?", "email"), accountName)
		.executeSingle();
	}

	@Override
	public String getGaeKind() {
		return "users";
	}

	@Override
	public JSONObject getGaeIdentityJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("gae_query_value", getAccountName());
			jsonObject.put("gae_query_kind", "email");
			jsonObject.put("gae_kind", getGaeKind());
			GaeModel ancestor = getAncestor();
			if (ancestor != null) {
				jsonObject.put("ancestor", ancestor.getGaeIdentityJson());
			}
		}
		catch (JSONException e) {
			Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
		}
		return jsonObject;
	}


}
