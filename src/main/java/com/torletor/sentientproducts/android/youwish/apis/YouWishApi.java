/*
 * Supplies the shared YouWish base API with this app's settings. The list, image, product and
 * add-image endpoints and the YouWish server come from AppConfig, the A/B group and UUID come from
 * Preferences, and package, version and client id are fixed strings. Product search has no
 * endpoint here and returns null. getInstance creates a single instance lazily, and its
 * constructor takes config, context and preferences from the application object once.
 */
package com.torletor.sentientproducts.android.youwish.apis;

import android.content.Context;

import com.torletor.sentientproducts.android.shared.apis.youwish.v1.YouWishBaseApi;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.system.AppConfig;
import com.torletor.sentientproducts.android.youwish.system.Preferences;

public class YouWishApi extends YouWishBaseApi {
	protected	static	YouWishApi		mInstance				=	null;
	protected	AppConfig				mAppConfig				=	null;

	protected	Preferences				mAppPrefs				=	null;				// The application preferences

	protected	Context					mAppContext				=	null;				// The application context

	protected	YouWishApplication		mApp					=	null;				// The application singleton object

	/**
	 * Needs YouWishApplication.getInstance() to be non-null, because its getters are called
	 * immediately.
	 */
	protected YouWishApi() {
		mApp 							= YouWishApplication.getInstance();

		mAppConfig 						= mApp.getAppConfig();

		mAppContext 					= mApp.getContext();

		mAppPrefs						= mApp.getPreferences();

	}

	public static YouWishApi getInstance() {
		if (mInstance == null) {
			mInstance = new YouWishApi();
		}

		return mInstance;
	}

	@Override
	protected String getListEndpoint() {
		return mAppConfig.getListEndpoint();
	}

	@Override
	protected String getImageEndpoint() {
		// Reads AppConfig's image API setting, which is separate from the add-product-image
		// endpoint returned further down.
		return mAppConfig.getImageApiEndpoint();
	}

	@Override
	protected String getProductSearchEndpoint() {
		return null;
	}
	
	@Override
	protected String getProductEndpoint() {
		return mAppConfig.getProductEndpoint();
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

	@Override
	protected String getAddProductImageEndpoint() {
		return mAppConfig.getAddProductImageEndpoint();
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
}
