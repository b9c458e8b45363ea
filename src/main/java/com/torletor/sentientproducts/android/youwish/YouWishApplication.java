/*
 * Application singleton that builds the app's shared services when the process starts and hands
 * them to activities through getInstance. onCreate stores the instance, creates preferences and
 * config, starts analytics sessions and the ActiveAndroid database, and restores the active user
 * from the saved account name. It then sets up the image loader and typefaces. The class also
 * holds an offline flag whose listeners goOffline and goOnline notify, and lazily builds one
 * Google Analytics tracker per TrackerName. Its remaining helpers start the sync service with an
 * operation code and save bitmaps as PNG files.
 */
package com.torletor.sentientproducts.android.youwish;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.ViewConfiguration;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService;
import com.torletor.sentientproducts.android.youwish.system.AnalyticsManager;
import com.torletor.sentientproducts.android.youwish.system.AppConfig;
import com.torletor.sentientproducts.android.youwish.system.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class YouWishApplication extends Application {

	/**
	 * Set at the start of onCreate and read through getInstance; it is null until the application
	 * has been created.
	 */
	private static YouWishApplication instance;
	private final Handler uiHandler = new Handler();
	private static Preferences appPreferences = null;
	private static AppConfig appConfig = null;
	private static Context context = null;
	/**
	 * Created in onCreate; register, unregister and both notification loops lock on this list so
	 * that changes don't race with iteration.
	 */
	public List<NetworkStateListener> networkStateListeners;
	/**
	 * Starts as whether an active network existed at launch; after that only goOffline and
	 * goOnline change it.
	 */
	private boolean offline;
	protected Locale locale;

	private boolean hasPermanentMenuKey = true;

	Typeface openSans;
	Typeface fontThin;
	Typeface fontRegular;
	Typeface fontCondensed;
	Typeface fontBlack;
	Typeface fontLight;
	Typeface fontMedium;

	// Google analytics config
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Holds one Tracker per TrackerName; getTracker creates each on first request and reuses it
	 * afterwards.
	 */
	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	protected User mActiveUser = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because the active-user restore below goes through getInstance().
		instance = this;

		appPreferences = new Preferences(this);
		appConfig = new AppConfig(this);

		AnalyticsManager.startGaSession(this);
		AnalyticsManager.startFbSession(this);

		// Must come before the User lookup and save below, which use the ActiveAndroid database.
		ActiveAndroid.initialize(this);

		String userAccount = appPreferences.getUserAccount();
		// A stored account with no local User row gets a new unregistered User saved for it, so a
		// stored account always yields an active user.
		if (userAccount != null) {
			User user = User.getUserByAccount(userAccount);
			if (user == null) {
				user = new User();
				user.setAccountName(userAccount);
				user.setRegistered(false);
				user.save();
			}
			getInstance().setActiveUser(user);
		}

		// Runs on every launch until a GCM id is stored; getGcmId must not return null, since
		// isEmpty is called on it directly.
		if (appPreferences.getGcmId().isEmpty())
			syncGaeCache(2);

		networkStateListeners = new ArrayList<NetworkStateListener>();

		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		offline = cm.getActiveNetworkInfo() == null;

		context = this.getApplicationContext();

		locale = getResources().getConfiguration().locale;

		// API 10 and lower count as having a menu key, API 11 to 13 never do, and API 14 and up
		// ask the device; for example, API 12 gives false and API 9 gives true.
		if ((Build.VERSION.SDK_INT <= 10)
				|| ((Build.VERSION.SDK_INT >= 14) && ViewConfiguration
						.get(this).hasPermanentMenuKey()))
			hasPermanentMenuKey = true;
		else
			hasPermanentMenuKey = false;

		// Defaults for every image load: memory and disk caching, RGB_565 at two bytes per pixel
		// instead of four, a fallback drawable on failure, and downsampling by a whole-number
		// factor.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.image_avail)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(
				defaultOptions).build();
		ImageLoader.getInstance().init(config);

		openSans = Typeface.createFromAsset(getAssets(), "fonts/opensans.ttf");
		fontThin = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Thin.ttf");
		fontRegular = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		fontCondensed = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-Light.ttf");
		fontBlack = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Black.ttf");
		fontLight = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		fontMedium = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose();
	}

	/**
	 * The service reads the operation from the EXTRAS_SYNC_REQUEST_TYPE extra, so both sides must
	 * use that key.
	 */
	public void syncGaeCache(int operation) {
		Intent intent = new Intent(this, SyncGaeCacheService.class);
		intent.putExtra("EXTRAS_SYNC_REQUEST_TYPE", operation);
		startService(intent);
	}

	/**
	 * Default sync with operation 0, as used after adding a wishlist item or choosing a user.
	 */
	public void syncGaeCache() {
		syncGaeCache(0);
	}

	public Typeface getFontBlack() {
		return fontBlack;
	}

	public Typeface getSansFont() {
		return openSans;
	}

	public Locale getLocale() {
		return locale;
	}

	public void registerNetworkStateListener(
			NetworkStateListener networkStateListener) {
		synchronized (networkStateListeners) {
			networkStateListeners.add(networkStateListener);
		}
	}

	public void unregisterNetworkStateListener(
			NetworkStateListener networkStateListener) {
		synchronized (networkStateListeners) {
			networkStateListeners.remove(networkStateListener);
		}
	}

	/**
	 * Sets the flag before notifying, so listeners that call isOffline see the new state;
	 * listeners run in registration order on the caller's thread, and a repeated call notifies
	 * them again.
	 */
	public void goOffline() {
		offline = true;
		synchronized (networkStateListeners) {
			for (NetworkStateListener networkStateListener : networkStateListeners) {
				networkStateListener.wentOffline();
			}
		}
	}

	public void goOnline() {
		offline = false;
		synchronized (networkStateListeners) {
			for (NetworkStateListener networkStateListener : networkStateListeners) {
				networkStateListener.wentOnline();
			}
		}
	}

	public static YouWishApplication getInstance() {
		return instance;
	}

	public boolean isOffline() {
		return offline;
	}

	public interface NetworkStateListener {
		public void wentOffline();

		public void wentOnline();
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	public Context getContext() {
		return context;
	}

	public Preferences getPreferences() {
		return appPreferences;
	}

	// Google analytics config
	public synchronized Tracker getTracker(TrackerName trackerId) {
		// The method is synchronized so that two threads asking for the same name can't build two
		// trackers; any name other than APP_TRACKER or GLOBAL_TRACKER gets the ecommerce
		// configuration.
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;

			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(R.xml.app_tracker);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}

			// Advertising
			t.enableAdvertisingIdCollection(true);

			// Automatic tracking of app screenviews
			t.enableAutoActivityTracking(true);

			// Exceptions
			t.enableExceptionReporting(true);

			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}

	public User getActiveUser() {
		return mActiveUser;
	}

	/**
	 * Also stores the account name in preferences, or null when activeUser is null, so onCreate
	 * restores the same user on the next launch.
	 */
	public void setActiveUser(User activeUser) {
		mActiveUser = activeUser;
		String accountName = null;
		if (mActiveUser != null)
			accountName = mActiveUser.getAccountName();
		appPreferences.setUserAccount(accountName);
	}

	/**
	 * Writes the bitmap as a PNG to the external files directory, or to internal storage if that
	 * is unavailable. It overwrites any file of the same name and returns the absolute path, or
	 * null when no directory exists or the write fails.
	 */
	public String savePngFromBitmap(String filename, Bitmap bitmap ) {
		File file = null;
		File dir = this.getExternalFilesDir(null);
		// Fall back to internal storage when external storage is unavailable
		if ( dir == null ) { 
			dir = this.getFilesDir();
		}
		if (dir != null) {
			file = new File( dir, filename );
			try {
				OutputStream fOut = new FileOutputStream(file);
				// PNG is lossless, so the quality value 85 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
				fOut.close();

			} catch (IOException e) {
				Log.w("ExternalStorage", "Error writing " + file, e);
				file = null;
			}
		}else {
			Log.d("YouWishApplication", "No external or internal file dir was found!");
		}
		return file != null ? file.getAbsolutePath() : null;
	}

	 
}
