/*
 * Supplies the shared product base API with this app's settings. The search and add-image
 * endpoints and the server come from AppConfig, the A/B group and UUID come from Preferences, and
 * package, version and client id are fixed strings. getInstance creates one instance on first use
 * and returns it afterwards. Its constructor captures the application's config, context and
 * preferences once.
 */
package com.torletor.sentientproducts.android.youwish.apis;

import android.content.Context;

import com.torletor.sentientproducts.android.shared.apis.products.v1.SentientProductsBaseApi;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.system.AppConfig;
import com.torletor.sentientproducts.android.youwish.system.Preferences;

public class ProductApi extends SentientProductsBaseApi {
	protected	static	ProductApi		mInstance				=	null;
	protected	AppConfig				mAppConfig				=	null;

	protected	Preferences				mAppPrefs				=	null;				// The application preferences

	protected	Context					mAppContext				=	null;				// The application context

	protected	YouWishApplication		mApp					=	null;				// The application singleton object

	/**
	 * Calls methods on the application instance straight away, so YouWishApplication must be
	 * initialised before the first getInstance call.
	 */
	protected ProductApi() {
		mApp 							= YouWishApplication.getInstance();

		mAppConfig 						= mApp.getAppConfig();

		mAppContext 					= mApp.getContext();

		mAppPrefs						= mApp.getPreferences();

	}

	public static ProductApi getInstance() {
		if (mInstance == null) {
			mInstance = new ProductApi();
		}

		return mInstance;
	}
	
	@Override
	protected String getProductSearchEndpoint() {
		return mAppConfig.getProductSearchEndpoint();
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

	@Override
	protected String getApiServer() {
		// Product calls go to the product server, not the YouWish server that UserApi and
		// YouWishApi return.
		return mAppConfig.getProductServer();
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
