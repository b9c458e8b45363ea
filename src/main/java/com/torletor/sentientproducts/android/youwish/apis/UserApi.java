/*
 * Supplies the shared user base API with this app's values. The user endpoint and the YouWish
 * server come from AppConfig, the A/B group and UUID come from Preferences, and package, version
 * and client id are fixed strings. getInstance builds one instance on first use and returns it
 * afterwards.
 */
package com.torletor.sentientproducts.android.youwish.apis;

import android.content.Context;

import com.torletor.sentientproducts.android.shared.apis.user.v1.UserBaseApi;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.system.AppConfig;
import com.torletor.sentientproducts.android.youwish.system.Preferences;

public class UserApi extends UserBaseApi {
	protected	static	UserApi						mInstance				=	null;
	protected	AppConfig							mAppConfig				=	null;
	protected	Preferences							mAppPrefs				=	null;				// The application preferences
	protected	Context								mAppContext				=	null;				// The application context
	protected	YouWishApplication					mApp					=	null;				// The application singleton object

	/**
	 * Reads config, context and preferences from the application object once, so
	 * YouWishApplication must already be initialised when getInstance first runs.
	 */
	protected UserApi() {
		mApp 							= YouWishApplication.getInstance();
		mAppConfig 						= mApp.getAppConfig();
		mAppContext 					= mApp.getContext();
		mAppPrefs						= mApp.getPreferences();

	}

	/**
	 * The first call constructs the instance, and every later call returns the same static
	 * mInstance.
	 */
	public static UserApi getInstance() {
		if (mInstance == null) {
			mInstance = new UserApi();
		}

		return mInstance;
	}

	@Override
	protected String getUserApiEndpoint() {
		return mAppConfig.getUserApiEndpoint();
	}

	@Override
	protected String getAppPackage() {
		return "com.torletor.sentientproducts.android.youwish";
	}

	@Override
	protected String getAppVersion() {
		return "1.0.4";
	}

	@Override
	protected String getClientId() {
		return "YOUR_CLIENT_ID.apps.googleusercontent.com";
	}

	@Override
	protected String getApiServer() {
		return mAppConfig.getYouWishServer();
	}

	@Override
	protected Context getApiContext() {
		return mAppContext;
	}

	@Override
	protected String getAbGroup() {
		return mAppPrefs.getAbGroup();
	}
	
	@Override
	protected String getUuid() {
		return mAppPrefs.getUuid();
	}
}
