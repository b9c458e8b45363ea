/*
 * Keeps the local ActiveAndroid cache of users, installs, products, images, wish lists, items and
 * scans in step with the server reached through the Api singletons, running as an IntentService.
 * onHandleIntent reads the EXTRAS_SYNC_REQUEST_TYPE extra and routes to one of three flows: a full
 * app sync (type 0, or no extras), a GCM push about one list (type 1), or GCM re-registration
 * after an app update (type 2). Each flow sends a local start broadcast before its work and a
 * complete broadcast after it. The sync steps select rows by their gae_sync_status value and send
 * them to the server. Their listener callbacks reset that status on success, or raise a
 * failed-attempt count and give up on the row once the returned count passes 10. Several paths
 * call syncGaeCache, which queues another full sync behind the intent being handled.
 */
package com.torletor.sentientproducts.android.youwish.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.apis.tasks.listeners.ListCallListener;
import com.torletor.sentientproducts.android.shared.apis.tasks.listeners.ModifyListListener;
import com.torletor.sentientproducts.android.shared.apis.tasks.listeners.SyncItemsToAddListener;
import com.torletor.sentientproducts.android.shared.apis.tasks.listeners.SyncItemsToDeleteListener;
import com.torletor.sentientproducts.android.shared.apis.youwish.v1.YouWishBaseApi;
import com.torletor.sentientproducts.android.shared.data.AffiliateOwnedProduct;
import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.Image;
import com.torletor.sentientproducts.android.shared.data.ImageSet;
import com.torletor.sentientproducts.android.shared.data.Install;
import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.shared.data.Scan;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.UserOwnedProduct;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.shared.data.fabriks.ProductGaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.WishListItemGaeModelFabrik;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.apis.ProductApi;
import com.torletor.sentientproducts.android.youwish.apis.UserApi;
import com.torletor.sentientproducts.android.youwish.apis.YouWishApi;
import com.torletor.sentientproducts.android.youwish.apis.listeners.listapi.CreateCachedListListener;
import com.torletor.sentientproducts.android.youwish.apis.listeners.listapi.DeleteCachedListListener;
import com.torletor.sentientproducts.android.youwish.apis.listeners.listapi.SynchronizeListListener;
import com.torletor.sentientproducts.android.youwish.apis.listeners.userapi.RegisterInstallListener;
import com.torletor.sentientproducts.android.youwish.broadcastreceivers.GaeSyncNotificationReceiver;
import com.torletor.sentientproducts.android.youwish.system.AnalyticsManager;
import com.torletor.sentientproducts.android.youwish.system.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService handles queued intents one at a time on a single worker thread and stops itself
 * once the queue is empty, so the fields below are shared by every intent handled by one instance,
 * and the receiver registered in onCreate lives until onDestroy.
 */
public class SyncGaeCacheService extends IntentService {

    // Constants
    private static final String TAG = SyncGaeCacheService.class.getSimpleName();

    /**
     * Shared between syncListsForUser and the list create and delete listeners it builds: it is
     * reset to false at the start of each list and set to true when a listener deletes the list
     * after more than 10 failures, which skips the remaining list-level work for it.
     */
    boolean skipToNextList = false;

    /**
     * Obtained in onCreate and used only by appUpdated to schedule the delayed retry of GCM
     * registration.
     */
    protected AlarmManager alarmManager;
    /**
     * Listens for the exponential backoff broadcast action while this service instance exists; it
     * is registered in onCreate and unregistered in onDestroy.
     */
    protected BroadcastReceiver backoffReceiver;

    /**
     * Application context rather than the service itself, used for the account manager, the GCM
     * instance and the list listeners that take a Context.
     */
    protected Context context;
    protected YouWishApplication mApp;
    protected Preferences mPrefs;
    protected ProductApi productApi;
    protected YouWishBaseApi youWishApi;
    /**
     * Holds the product rows chosen by the most recent call to syncManuallyAddedProductsForUser;
     * it is reassigned on every call.
     */
    protected Collection<GaeModel> mProducts;
    /**
     * Turns JSON product arrays from a scan lookup into model objects; wishListItemGaeModelFabrik
     * below does the same for the list data returned when a scan resolves.
     */
    protected ProductGaeModelFabrik productGaeModelFabrik = new ProductGaeModelFabrik();
    protected WishListItemGaeModelFabrik wishListItemGaeModelFabrik = new WishListItemGaeModelFabrik();
    /**
     * Reused by the add, remove and update phases of syncItemsForList. The add-failure listener
     * reads this field rather than a local copy, so it sees whatever batch the field holds when
     * that listener runs.
     */
    protected Collection<WishListItem> wishListItems;
    /**
     * Stays null when checkPlayServices fails in onCreate, and appUpdated then skips registration
     * and goes straight to the backoff retry.
     */
    protected GoogleCloudMessaging gcm = null;

    /**
     * The name passed to IntentService names its worker thread, which makes the service easy to
     * find in thread dumps and logs.
     */
    public SyncGaeCacheService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Store the application context
        context = getApplicationContext();

        // Store the application context
        context = getApplicationContext();

        // The Api singletons and preferences are fetched once per service instance and reused by
        // every intent it handles.
        youWishApi = YouWishApi.getInstance();
        productApi = ProductApi.getInstance();
        mApp = YouWishApplication.getInstance();
        mPrefs = mApp.getPreferences();

        // Check device for Play Services APK. If check succeeds, get the GCM instance.
        if (checkPlayServices()) {
            // When Play Services is missing, checkPlayServices has already sent the
            // play-services-required broadcast with its result code, and gcm stays null.
            gcm = GoogleCloudMessaging.getInstance(context);
        }

        // Restarts this service with the intent carried by the broadcast, so the extras in that
        // intent, such as the sync type and backoff delay, decide what the restarted run does.
        backoffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Restart the service with the intent delivered by the backoff alarm.
                CharSequence currentTimeStr = DateFormat.format("mm:ss ", new Date().getTime());
                Log.i(TAG, "exponential backoff triggered at " + currentTimeStr);
                startService(intent);
            }
        };
        // Registered on the service context, so it must be unregistered in onDestroy; otherwise
        // the receiver would outlive the service.
        registerReceiver(
                backoffReceiver,
                new IntentFilter("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_EXPONENTIAL_BACKOFF_INTENT"));

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so each service instance registers and releases
        // its own receiver.
        unregisterReceiver(backoffReceiver);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Get the requested sync type, then branch on it
        int syncType = 0;

        // An intent without extras keeps syncType at 0 and therefore runs the full app sync;
        // syncGaeCache relies on this when it starts the service with a bare intent.
        Bundle extras = intent.getExtras();
        if ((null != extras) && !extras.isEmpty())
            syncType = extras.getInt("EXTRAS_SYNC_REQUEST_TYPE");

        // Type 0 runs the full sync, type 1 handles one GCM push, and type 2 re-registers with GCM
        // after an app update.
        switch (syncType) {
            case 0:
                appSync(intent);
                break;

            case 1:
                gcmSync(intent);
                break;

            case 2:
                appUpdated(intent);
                break;

            // Any other type value is ignored, and no start or complete broadcast is sent for it.
            default:
                break;
        }
    }

    /**
     * Re-registers the device with GCM and records the new id on every Install. On failure it
     * reschedules itself with a doubled delay. On success it queues a full sync so that
     * syncInstalls pushes the changed installs.
     */
    protected void appUpdated(Intent intent) {

        sendGcmRegisterStartedBroadcast();

        // The same fixed version number is written by registerInstall, so installs updated here
        // and newly registered installs carry the same value.
        int versionNumber = 5;
        int osVersion = Preferences.getOsVersion();
        String gcmId = null;

        // The stored id is cleared before registration starts. If registration then fails, the
        // preferences and every install hold null instead of the previous registration id.
        mPrefs.setGcmId(gcmId);

        // Update all the Installs locally now, then attempt to update on the GAE
        Collection<Install> installs = Install.getAll();
        // These local saves happen before any network call, so the version and OS fields are
        // updated even when registration below fails.
        for (Install install : installs) {
            install.setGcmId(gcmId);
            install.setVersionNumber(versionNumber);
            install.setOsVersion(osVersion);
            install.save();
        }

        // Re-register for GCM
        if (gcm != null) {
            // The old registration is dropped before a new one is requested. An IOException from
            // either call leaves gcmId null and falls through to the retry branch.
            try {
                gcm.unregister();
                gcmId = gcm.register("YOUR_GCM_SENDER_ID");
            } catch (IOException e) {
                Log.e(TAG, "IOException - " + e.getMessage(), e);
                gcmId = null;
            }
        }

        // A null id means either gcm was never created or registration failed; both cases schedule
        // another type 2 run instead of syncing.
        if (null == gcmId) {
            // Extras are known to be non-null here, because this method runs only when the intent
            // carried a sync type of 2. The first retry has no backoff extra, so it reads 1000 and
            // doubles it to a 2000 ms delay; later retries go to 4000, 8000 and so on.
            int exponentialBackoff = intent.getExtras().getInt("exponential_backoff", 1000);
            exponentialBackoff *= 2;
            // Caps the delay: 1000 doubled eleven times reaches exactly 2048000 ms, and every
            // retry after that waits the same amount.
            if (exponentialBackoff > 2048000)
                exponentialBackoff = 2048000;

            // The retry intent carries type 2 and the new delay, so the next run doubles from this
            // value.
            Intent syncIntent = new Intent(this, SyncGaeCacheService.class);
            syncIntent.putExtra("EXTRAS_SYNC_REQUEST_TYPE", 2);
            syncIntent.putExtra("exponential_backoff", exponentialBackoff);
            // The PendingIntent goes straight to this service, and FLAG_ONE_SHOT lets it be sent
            // only once.
            PendingIntent pendingSyncIntent = PendingIntent.getService(this, 0, syncIntent, PendingIntent.FLAG_ONE_SHOT);
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device when the delay expires, so a retry is not held back by the screen being off.
            alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + exponentialBackoff,
                    pendingSyncIntent);
        } else {

            // Save the new ID
            mPrefs.setGcmId(gcmId);

            // Registration has succeeded so mark all the Installs for update on the GAE
            for (Install install : installs) {
                // Status 2 is the value getCachedInstallsToUpdate selects, so marking the installs
                // here is what makes syncInstalls send the new id to the server.
                install.setGcmId(gcmId);
                install.setGaeModelSyncStatus(2);
                install.save();
            }

            // Starts the service with no extras, which queues a type 0 full sync after this intent
            // finishes; that sync's syncInstalls pushes the installs marked above.
            syncGaeCache();
        }

        // Sent on both the retry and the success path, so listeners cannot tell from this
        // broadcast alone whether registration worked.
        sendGcmRegisterCompletedBroadcast();
    }

    protected void gcmSync(Intent intent) {
        // Handles a GCM push that names one list and the devices it concerns, and updates or
        // deletes that list locally when this device is among them.
        sendGcmSyncStartedBroadcast();

        // Determine the type of the GCM update message and branch accordingly.  We are only interested
        //  in GCM message broadcasts.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // This local instance shadows the gcm field and is created even when that field is null,
        // so the message type can still be read here.
        String messageType = gcm.getMessageType(intent);

        // If this is a GCM broadcast
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // The id compared against the push is the one saved by appUpdated.
            String gcmId = mPrefs.getGcmId();

            // Retrieve the list parameters from the intent
            Bundle extras = intent.getExtras();
            String gcmAction = extras.getString("gcm_action");
            // The list id arrives as a decimal string and is parsed into a Long.
            Long listGaeId = Long.valueOf(extras.getString("gae_id"));
            String userAccount = extras.getString("email");
            String gcmIdList = extras.getString("gcm_ids");

            // See if this device is in the list of affected devices, then branch
            //  depending on what happened to the list.
            String[] idArray = (gcmIdList != null) ? gcmIdList.split(",") : null;
            // The push lists the affected devices as comma-separated registration ids. For "a,b,c"
            // with a stored id of "b", the action runs once for "b" and the loop stops.
            if (idArray != null) {
                for (String id : idArray) {
                    if (gcmId.equals(id)) {
                        // Only "update_list" and "delete_list" are acted on; any other action is
                        // ignored, but the loop still stops at the matching id.
                        if (gcmAction.equals("update_list")) {
                            updateListForUser(userAccount, listGaeId);
                        } else if (gcmAction.equals("delete_list")) {
                            deleteListForUser(userAccount, listGaeId);
                        }
                        // Stops after the first matching id, so a duplicate id in the list does
                        // not run the action twice.
                        break;
                    }
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GaeSyncNotificationReceiver.completeWakefulIntent(intent);

        // Sent after the wake lock release above, whether or not the message was acted on.
        sendGcmSyncCompletedBroadcast();
    }

    /**
     * The steps run in this order on the worker thread. New users are created and registered
     * before syncInstalls selects the installs waiting for an update.
     */
    protected void appSync(Intent intent) {
        sendAppSyncStartedBroadcast();
        syncNotifications();
        syncSystemModels();
        syncUsers();
        syncInstalls();
        sendAppSyncCompletedBroadcast();
    }

    /**
     * These senders use LocalBroadcastManager, so only receivers in this app's process see the
     * start and complete events.
     */
    protected void sendAppSyncCompletedBroadcast() {
        Intent intent = new Intent("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_APP_SYNC_COMPLETE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void sendAppSyncStartedBroadcast() {
        Intent intent = new Intent("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_APP_SYNC_STARTED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void sendGcmSyncCompletedBroadcast() {
        Intent intent = new Intent("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_GCM_SYNC_COMPLETE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void sendGcmSyncStartedBroadcast() {
        Intent intent = new Intent("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_GCM_SYNC_STARTED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void sendGcmRegisterCompletedBroadcast() {
        Intent intent = new Intent("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_GCM_REGISTER_COMPLETE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void sendGcmRegisterStartedBroadcast() {
        Intent intent = new Intent("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_GCM_REGISTER_STARTED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The result code from the Play Services check goes with the broadcast, so a receiver can
     * decide how to respond to the specific error.
     */
    protected void sendPlayServicesRequiredBroadcast(int result) {
        Intent intent = new Intent("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_PLAY_SERVICES_REQUIRED");
        intent.putExtra("result_code", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Check the device for Google Play Services, which is required for GCM push notifications.
     */
    protected boolean checkPlayServices() {
        // Called from onCreate. Any result other than SUCCESS returns false and sends the
        // play-services-required broadcast as a side effect.
        boolean success = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            success = false;
            Log.i(TAG, "This device is not supported.");
            sendPlayServicesRequiredBroadcast(resultCode);
        }
        return success;
    }

    protected void syncNotifications() {

        // TODO: sync app notifications with GAE

    }

    protected void syncSystemModels() {

        // TODO: sync system models with GAE

    }

    /**
     * Makes the local users match the device's Google accounts. With accounts {a, b} and local
     * users {a, c}, user c is deleted, a is synced and removed from the set, and b is created,
     * synced and set as the active user.
     */
    protected void syncUsers() {
        // Collect the names of the Google accounts on the device.
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Set<String> androidAccounts = new HashSet<String>();
        for (Account account : accountManager.getAccountsByType("com.google")) {
            androidAccounts.add(account.name);
        }

        // Get all users who are stored in the local database.
        Collection<User> localUsers = getUsers();

        // For each user stored in the local database either delete the user because the
        // Android account has been removed or sync the user with the server.
        for (User user : localUsers) {
            // A local user whose Google account is no longer on the device is deleted, and nothing
            // is sent to the server for it.
            if (!androidAccounts.contains(user.getAccountName())) {
                user.delete();
            } else {
                // The user currently exists, sync them with the server.
                syncUser(user);

                // Remove the user from the Android accounts set so it is not created
                // a second time.
                androidAccounts.remove(user.getAccountName());
            }
        }

        // For each account name remaining in the androidAccounts set, create
        // and sync a new user.
        for (String accountName : androidAccounts) {
            // Each new user is saved with sync status 3 before syncUser runs. Because the new user
            // is not yet registered, syncUser takes the registerInstall path.
            User user = new User();
            user.setGaeModelSyncStatus(3);
            user.setAccountName(accountName);
            user.save();
            syncUser(user);

            // Runs once per new account. With several new accounts, the last one in HashSet
            // iteration order stays active, and that order is not defined.
            YouWishApplication.getInstance().setActiveUser(user);
        }
    }

    /**
     * An unregistered user gets an install registration, and its success listener then runs
     * syncModels. A registered user has its model synced right away here.
     */
    protected void syncUser(final User user) {
        if (!user.isRegistered()) {
            registerInstall(user);
        } else {
            // Only users with status 2 have their profile sent; a successful call sets status 0 so
            // the user is not sent again on the next pass.
            if (user.getGaeModelSyncStatus() == 2) {
                String currentAccountName = user.getAccountName();
                UserApi.getInstance().updateUserSync(currentAccountName, user, new ApiCallListener() {
                    @Override
                    public void onCallSucceeded(JSONObject jsonObject) {
                        user.setGaeModelSyncStatus(0);
                        user.save();
                    }

                    @Override
                    public void onCallFailed(int errorCode, String errorMessage) {
                    }
                });
            }
            // Runs whether or not the user update succeeded, so products and lists are still
            // synced for a registered user.
            syncModels(user);
        }
    }

    /**
     * Builds or loads this device's Install for the user, fills in OS, version, first-install time
     * and the current GCM id, and registers it with the server. The success listener then
     * continues into syncModels.
     */
    protected void registerInstall(final User user) {
        Install install = Install.createOrLoad(
                user,
                mPrefs.getUuid(),
                Build.MODEL,
                "com.torletor.sentientproducts.android.youwish");
        install.setOsVersion(Preferences.getOsVersion());
        install.setVersionNumber(5);

        Date installedDate = null;
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getPackageManager();
            // If the package manager is missing or throws NameNotFoundException, packageInfo stays
            // null, and the installed date below falls back to the current time.
            packageInfo = (packageManager == null) ? null : getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "unable to load package install time, package: com.torletor.sentientproducts.android.youwish not found");
            packageInfo = null;
        }
        // firstInstallTime is milliseconds since the epoch, which the Date constructor takes
        // directly.
        installedDate = (packageInfo != null) ? new Date(packageInfo.firstInstallTime) : new Date();
        install.setInstalledDate(installedDate);

        // This is null whenever appUpdated has cleared the id and registration has not yet
        // succeeded.
        install.setGcmId(mPrefs.getGcmId());

        UserApi.getInstance().registerInstallSync(user.getAccountName(), install, new RegisterInstallListener(user, install) {
            @Override
            public void onCallSucceeded(JSONObject jsonObject) {
                // The superclass handles the success first, and only then are the user's products
                // and lists synced.
                super.onCallSucceeded(jsonObject);
                syncModels(user);
            }

            @Override
            public void onRegisterInstallFailed(int failAttempts) {
                super.onRegisterInstallFailed(failAttempts);

                // After more than 10 failed attempts, both the user and the install are set to
                // status 1 and saved, so the failure state persists across runs.
                if (failAttempts > 10) {
                    user.setGaeModelSyncStatus(1);
                    user.save();
                    install.setGaeModelSyncStatus(1);
                    install.save();
                }
            }
        });
    }

    /**
     * Sends every install with status 2 to the server under its owning user's account; a
     * successful call resets the install to status 0.
     */
    protected void syncInstalls() {
        final Collection<GaeModel> installs = getCachedInstallsToUpdate();
        for (GaeModel gaeModel : installs) {
            final Install install = (Install) gaeModel;
            UserApi.getInstance().modifyInstallSync(install.getUser().getAccountName(), install, new ApiCallListener() {
                @Override
                public void onCallSucceeded(JSONObject json) {
                    install.setGaeModelSyncStatus(0);
                    install.save();
                }

                @Override
                public void onCallFailed(int errorCode, String errorString) {
                    Log.d(TAG, "Failed to update the install");
                    // Once the returned count passes 10, the install is set to status 0. The
                    // status-2 query then no longer selects it, so it stops being retried without
                    // ever reaching the server.
                    if (install.incrementFailedSyncAttempts() > 10) {
                        install.setGaeModelSyncStatus(0);
                    }
                    install.save();
                }
            });
        }
    }

    /**
     * A null user is skipped. Otherwise products are sent before lists.
     */
    protected void syncModels(User user) {
        if (user != null) {
            syncManuallyAddedProductsForUser(user);
            syncListsForUser(user);
        }
    }

    /**
     * Uploads products added on the device, together with their image sets and images. The query
     * is not filtered by user, so every UserOwnedProduct with status 3 is sent under the given
     * user's account.
     */
    protected void syncManuallyAddedProductsForUser(final User user) {
        mProducts = getCachedProductsToAdd();
        if ((mProducts != null) && (mProducts.size() > 0)) {
            for (GaeModel gaeModel : mProducts) {
                final Product gaeProduct = (Product) gaeModel;
                Collection<ImageSet> imageSets = gaeProduct.getImageSets();
                if (imageSets != null) {
                    for (final ImageSet gaeImageSet : imageSets) {
                        Collection<Image> images = gaeImageSet.images();
                        if (images != null) {
                            for (final Image gaeImage : images) {
                                // A new image is uploaded first. A response with "imageUrl"
                                // deletes the local file named by gaeName, stores the returned URL
                                // in gaeName and sets status 2.
                                if (gaeImage.needsToBeCreated()) {
                                    // Upload the image and retrieve its URL.
                                    productApi.addProductImageSync(
                                            user.getAccountName(),
                                            gaeImage,
                                            new ApiCallListener() {
                                                @Override
                                                public void onCallSucceeded(JSONObject json) {
                                                    try {
                                                        // A response without "imageUrl" changes nothing on
                                                        // the image and does not count as a failure.
                                                        if (json.has("imageUrl")) {
                                                            File gaeFile = new File(gaeImage.getGaeName());
                                                            // Delete the local image file now that it has been uploaded
                                                            if (null != gaeFile)
                                                                gaeFile.delete();

                                                            gaeImage.setGaeName(json.getString("imageUrl"));
                                                            gaeImage.setGaeModelSyncStatus(2);
                                                            gaeImage.save();
                                                        }
                                                    } catch (JSONException e) {
                                                        Log.e(TAG, "JSONException:" + e.getMessage(), e);
                                                    }
                                                }

                                                @Override
                                                public void onCallFailed(int errorCode, String errorString) {
                                                    // More than 10 failed uploads set the image to
                                                    // status 1; the count is saved either way.
                                                    if (gaeImage.incrementFailedSyncAttempts() > 10) {
                                                        gaeImage.setGaeModelSyncStatus(1);
                                                    }
                                                    gaeImage.save();
                                                }
                                            });
                                }
                                // Checked after the upload step, so an image that the upload
                                // listener has already moved to the update state can be added to
                                // the datastore in this same pass.
                                if (gaeImage.needsToBeUpdated()) {
                                    // Add the image to the AE datastore.
                                    youWishApi.addImageToAESync(
                                            user.getAccountName(),
                                            gaeImage,
                                            new ApiCallListener() {
                                                @Override
                                                public void onCallSucceeded(JSONObject json) {
                                                    boolean succeeded = false;

                                                    try {
                                                        if (json.has("succeeded")) {
                                                            succeeded = json.getBoolean("succeeded");
                                                        }
                                                    } catch (JSONException e) {
                                                        Log.e(TAG, "Error parsing json.", e);
                                                    }

                                                    // The datastore call only counts as successful when
                                                    // the JSON has "succeeded" set to true. A missing
                                                    // key or a parse error counts as a failed attempt.
                                                    if (succeeded) {
                                                        gaeImage.setGaeModelSyncStatus(0);
                                                        gaeImage.clearGaeModelFailedSyncAttempts();
                                                        gaeImage.save();
                                                    } else {
                                                        if (gaeImage.incrementFailedSyncAttempts() > 10) {
                                                            gaeImage.setGaeModelSyncStatus(1);
                                                        }
                                                        gaeImage.save();
                                                    }
                                                }

                                                @Override
                                                public void onCallFailed(int errorCode, String errorString) {
                                                    // A transport failure is only logged and does not
                                                    // raise the attempt count, so it is retried on every
                                                    // later pass.
                                                    Log.d(TAG, "Image adding sync failed with response code = " + errorCode + " : " + errorString);
                                                }
                                            });

                                }
                                // Images marked for deletion are removed locally only; no server
                                // call is made for them here.
                                if (gaeImage.needsToBeDeleted()) {
                                    gaeImage.delete();
                                }
                            }

                            // Image sets follow the same rule as images: success sets status 0 and
                            // clears the count, and more than 10 unsuccessful responses set status
                            // 1.
                            if (gaeImageSet.needsToBeCreated()) {
                                youWishApi.addImageSetToAESync(
                                        user.getAccountName(),
                                        gaeImageSet,
                                        new ApiCallListener() {
                                            @Override
                                            public void onCallSucceeded(JSONObject jsonObject) {
                                                boolean succeeded = false;

                                                try {
                                                    if (jsonObject.has("succeeded")) {
                                                        succeeded = jsonObject.getBoolean("succeeded");
                                                    }
                                                } catch (JSONException e) {
                                                    Log.e(TAG, "Error parsing json.", e);
                                                }

                                                if (succeeded) {
                                                    gaeImageSet.setGaeModelSyncStatus(0);
                                                    gaeImageSet.clearGaeModelFailedSyncAttempts();
                                                    gaeImageSet.save();
                                                } else {
                                                    if (gaeImageSet.incrementFailedSyncAttempts() > 10) {
                                                        gaeImageSet.setGaeModelSyncStatus(1);
                                                    }
                                                    gaeImageSet.save();
                                                }
                                            }

                                            @Override
                                            public void onCallFailed(int errorCode, String errorString) {
                                                Log.d(TAG, "imageSet call failed with message: + " + errorString);
                                            }
                                        });

                            }

                            // Like images, image sets marked for deletion are deleted only from
                            // the local database.
                            if (gaeImageSet.needsToBeDeleted()) {
                                gaeImageSet.delete();
                            }
                        }
                    }
                }

                // Add the product to the AE datastore.
                youWishApi.addProductToAESync(
                        user.getAccountName(),
                        gaeModel,
                        new ApiCallListener() {
                            @Override
                            public void onCallSucceeded(JSONObject json) {
                                // The product call is made whether or not its image and image-set
                                // calls succeeded.
                                boolean succeeded = false;

                                try {
                                    if (json.has("succeeded")) {
                                        succeeded = json.getBoolean("succeeded");
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "Error parsing json.", e);
                                }

                                if (succeeded) {
                                    gaeProduct.setGaeModelSyncStatus(0);
                                    gaeProduct.save();
                                } else {
                                    // The count is saved before the check. After the eleventh
                                    // unsuccessful response the product row is deleted, so a
                                    // product that keeps failing is dropped locally instead of
                                    // being retried forever.
                                    gaeProduct.incrementFailedSyncAttempts();
                                    gaeProduct.save();
                                    if (gaeProduct.getGaeModelFailedSyncAttempts() > 10) {
                                        gaeProduct.delete();
                                    }
                                }
                            }

                            @Override
                            public void onCallFailed(int errorCode, String errorString) {
                                Log.d(TAG, "product call failed with message: + " + errorString);
                            }
                        });
            }
        }
    }

    /**
     * Handles an update_list push. The list is marked with sync state 2 and status 4, its count is
     * cleared, and it is handed to syncStaleList, which for state 2 pulls the list from the
     * server.
     */
    protected void updateListForUser(String userAccount, Long listGaeId) {
        // Retrieve the list from the local database
        User user = User.getUserByAccount(userAccount);
        // A push for an account with no local user is ignored.
        if (user != null) {
            // Mark the list as stale and pull it from the AE
            YouWishList wishList = YouWishList.createOrLoadListForUser(
                    user,
                    listGaeId);
            if (wishList != null) {
                wishList.setSyncState(2);
                wishList.setGaeModelSyncStatus(4);
                // Clearing the count gives the pull a fresh set of 10 attempts before
                // syncStaleList's failure listener deletes the list.
                wishList.clearGaeModelFailedSyncAttempts();
                wishList.save();
                syncStaleList(wishList);
            }
        }
    }


    /**
     * Handles a delete_list push by removing the list locally; nothing is sent back to the server.
     */
    protected void deleteListForUser(String userAccount, Long listGaeId) {
        // Retrieve the list from the local database
        User user = User.getUserByAccount(userAccount);
        if (user != null) {
            // Delete the list locally
            YouWishList wishList = YouWishList.createOrLoadListForUser(
                    user,
                    listGaeId);
            if (wishList != null)
                wishList.delete();
        }
    }

    /**
     * Syncs every local list of the user in a fixed order: refresh stale data, send item changes,
     * resolve scans, then create, delete or update the list itself. Each later step runs only
     * while the list is not stale, because item and list listeners can mark it stale through
     * markListStale.
     */
    protected void syncListsForUser(final User user) {
        Collection<YouWishList> wishLists = getWishLists(user);
        if ((wishLists != null) && (wishLists.size() != 0)) {
            for (final YouWishList wishList : wishLists) {
                // Reset for every list, so a list deleted after repeated failures does not skip
                // the work for the lists after it.
                skipToNextList = false;
                // Sync the list if it has become stale.
                if (wishList.hasStaleData()) {
                    // When the list is stale, it is refreshed before anything else, and local
                    // changes wait until a later pass finds it no longer stale.
                    syncStaleList(wishList);
                }

                // Sync list items if the list is no longer stale.
                if (!wishList.hasStaleData()) {
                    syncItemsForList(wishList);
                }

                // Sync list scans if the list is no longer stale.
                if (!wishList.hasStaleData()) {
                    syncScansForList(wishList);
                }

                // Sync list if the list is no longer stale.
                if (!wishList.hasStaleData()) {
                    // A list that still needs creating is sent first. If the create fails more
                    // than 10 times, the listener deletes the list and sets skipToNextList, which
                    // skips the rest of this block.
                    if (wishList.needsToBeCreated()) {
                        youWishApi.createListSync(user.getAccountName(), wishList, new CreateCachedListListener(wishList) {
                            @Override
                            public void onListCreationFailed(int failAttempts) {
                                if (failAttempts > 10) {
                                    wishList.delete();

                                    Uri contentUri = wishList.getContentUri();
                                    getContentResolver().notifyChange(contentUri, null);

                                    skipToNextList = true;
                                }
                            }
                        });
                    }

                    if (!skipToNextList) {
                        // The analytics event is sent for every list that has a server id when
                        // this point is reached.
                        if (wishList.getGaeId() != null)
                            AnalyticsManager.eventListCreated(wishList.getGaeId().toString(), wishList.getName());

                        if (wishList.needsToBeDeleted()) {
                            // A list with no server id never reached the server, so it is deleted
                            // locally without a call.
                            if (wishList.getGaeId() == null) {
                                wishList.delete();
                            } else {
                                youWishApi.deleteListSync(user.getAccountName(), wishList, new DeleteCachedListListener(wishList) {
                                    @Override
                                    public void onListDeletionFailed(int failAttempts) {
                                        if (failAttempts > 10) {
                                            wishList.delete();

                                            Uri contentUri = wishList.getContentUri();
                                            getContentResolver().notifyChange(contentUri, null);

                                            skipToNextList = true;
                                        }
                                    }
                                });
                            }
                        } else if (wishList.needsToBeUpdated()) {
                            // A list marked for update that has no server id yet is created on the
                            // server instead of modified.
                            if (wishList.getGaeId() == null) {
                                youWishApi.createListSync(user.getAccountName(), wishList, new CreateCachedListListener(wishList) {
                                    @Override
                                    public void onListCreationFailed(int failAttempts) {
                                        if (failAttempts > 10) {
                                            wishList.delete();

                                            Uri contentUri = wishList.getContentUri();
                                            getContentResolver().notifyChange(contentUri, null);

                                            skipToNextList = true;
                                        }
                                    }
                                });
                            } else {
                                // A modify call that finds the server copy newer marks the list
                                // stale instead of overwriting it, so the next pass pulls the
                                // server version.
                                youWishApi.modifyListSync(
                                        user.getAccountName(),
                                        wishList,
                                        new ModifyListListener(
                                                context,
                                                wishList) {
                                            @Override
                                            public void onListStale(String gaeLastModifiedDevice, Date gaeLastModifiedDate, YouWishList serverList) {
                                                markListStale(wishList, gaeLastModifiedDevice, gaeLastModifiedDate);
                                            }

                                            @Override
                                            public void onModifyListSucceeded(Uri contentUri) {
                                                getContentResolver().notifyChange(contentUri, null);
                                            }

                                            @Override
                                            public void onModifyListFailed() {
                                                // More than 10 failed modifies delete the list
                                                // locally. Unlike the create and delete listeners,
                                                // this one sends no content change notification and
                                                // does not set skipToNextList.
                                                if (wishList.incrementFailedSyncAttempts() > 10) {
                                                    wishList.delete();
                                                } else {
                                                    wishList.save();
                                                }

                                            }
                                        });
                                if (wishList.hasStaleData()) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts this service with a bare intent, which queues a type 0 full sync behind the intent
     * now being handled instead of running it inline.
     */
    public void syncGaeCache() {
        Intent syncIntent = new Intent(this, SyncGaeCacheService.class);
        startService(syncIntent);
    }

    /**
     * Pulls or pushes a stale list depending on its sync state, and queues a full sync once that
     * succeeds.
     */
    protected void syncStaleList(final YouWishList wishList) {
        if (wishList != null) {
            if (wishList.hasStaleData()) {
                // Only sync states 1 and 2 make a call; any other state leaves the list as it is.
                switch (wishList.getSyncState()) {
                    case 1:
                        // State 1 calls syncListToLocalSync, and state 2, set by
                        // updateListForUser, calls syncListFromAeSync. Both use the same success
                        // and failure handling.
                        youWishApi.syncListToLocalSync(
                                wishList.getUser().getAccountName(),
                                wishList,
                                new SynchronizeListListener(wishList.getId()) {
                                    // On success a new full sync is queued, so the pending item
                                    // and list changes are sent on the next pass against the
                                    // refreshed list.
                                    @Override
                                    public void onSynchronizeListSucceeded() {
                                        // List was synced
                                        syncGaeCache();
                                    }

                                    @Override
                                    public void onSynchronizeListFailed() {
                                        // More than 10 failed attempts delete the list locally;
                                        // otherwise the raised count is saved for the next pass.
                                        if (wishList.incrementFailedSyncAttempts() > 10) {
                                            wishList.delete();
                                        } else {
                                            wishList.save();
                                        }

                                    }
                                });
                        break;
                    case 2:
                        youWishApi.syncListFromAeSync(
                                wishList.getUser().getAccountName(),
                                wishList,
                                new SynchronizeListListener(wishList.getId()) {
                                    @Override
                                    public void onSynchronizeListSucceeded() {
                                        // List was synced
                                        syncGaeCache();
                                    }

                                    @Override
                                    public void onSynchronizeListFailed() {
                                        if (wishList.incrementFailedSyncAttempts() > 10) {
                                            wishList.delete();
                                        } else {
                                            wishList.save();
                                        }

                                    }
                                });
                        break;
                }
            }
        }
    }

    /**
     * Sends the list's pending item changes in three phases: a batch of adds, then removes one
     * item at a time, then updates one item at a time. Each phase after the first runs only while
     * the list is not stale, and removes and updates stop early once a listener marks it stale.
     */
    protected void syncItemsForList(final YouWishList wishList) {
        // Add any items that the user has added
        wishListItems = getCachedWishListItemsToAdd(wishList.getId());
        // Adds go as one batch. The query takes only items with status 3 that reference a
        // user-owned or affiliate product.
        if ((wishListItems != null) && (wishListItems.size() > 0)) {
            youWishApi.addItemsToListSync(
                    wishList.getUser().getAccountName(),
                    wishList,
                    wishListItems,
                    new SyncItemsToAddListener(context, wishList) {
                        @Override
                        public void onListStale(String gaeLastModifiedDevice, Date gaeLastModifiedDate) {
                            markListStale(wishList, gaeLastModifiedDevice, gaeLastModifiedDate);
                        }

                        @Override
                        public void onAddItemToListSucceeded(Uri contentUri) {
                            getContentResolver().notifyChange(contentUri, null);
                        }

                        @Override
                        public void onAddItemToListFailed() {
                            // On a failed batch, every item's count is raised. Items past 10 are
                            // deleted, and the list URI is notified once if any item was removed.
                            boolean contentChange = false;
                            for (WishListItem wishListItem : wishListItems) {
                                if (wishListItem.incrementFailedSyncAttempts() > 10) {
                                    wishListItem.delete();
                                    contentChange = true;
                                } else {
                                    wishListItem.save();
                                }
                            }
                            if (contentChange)
                                getContentResolver().notifyChange(wishList.getContentUri(), null);
                        }
                    });
        }

        // Remove any items that the user has removed
        if (!wishList.hasStaleData()) {
            // The field is reassigned here, so from this point it holds the removal batch, not the
            // add batch.
            wishListItems = getCachedWishListItemsToRemove(wishList.getId());
            if ((wishListItems != null) && (wishListItems.size() > 0)) {

                Iterator<WishListItem> wishListItemIterator = wishListItems.iterator();
                while (wishListItemIterator.hasNext()) {
                    WishListItem wishListItem = wishListItemIterator.next();
                    // A server id of 0 means the item was never sent, so it is deleted locally and
                    // taken out of the collection instead of being sent as a removal.
                    if (wishListItem.getGaeId().longValue() == 0L) {
                        // Item was added and then removed before the list was synced to the cloud
                        wishListItem.delete();
                        // Removing through the iterator keeps the loop valid while it changes the
                        // collection, and it keeps these items out of the removal calls below.
                        wishListItemIterator.remove();
                        getContentResolver().notifyChange(wishList.getContentUri(), null);
                    }
                }

                // Each removal is its own call, so one failing item raises only its own count.
                for (final WishListItem wishListItem : wishListItems) {
                    youWishApi.removeItemsFromListSync(
                            wishList.getUser().getAccountName(),
                            wishList,
                            Arrays.asList(wishListItem),
                            new SyncItemsToDeleteListener(this, wishList) {
                                @Override
                                public void onListStale(String gaeLastModifiedDevice, Date gaeLastModifiedDate, YouWishList serverList) {
                                    markListStale(wishList, gaeLastModifiedDevice, gaeLastModifiedDate);
                                }

                                @Override
                                public void onDeleteItemsFromListSucceeded(Uri contentUri) {
                                }

                                @Override
                                public void onDeleteItemsFromListFailed() {
                                    boolean contentChange = false;
                                    if (wishListItem.incrementFailedSyncAttempts() > 10) {
                                        wishListItem.delete();
                                        contentChange = true;
                                    } else {
                                        wishListItem.save();
                                    }
                                    if (contentChange)
                                        getContentResolver().notifyChange(wishList.getContentUri(), null);
                                }
                            });
                    // Stops sending removals as soon as a listener has marked the list stale; the
                    // remaining items keep status 1 and are retried on a later pass.
                    if (wishList.hasStaleData()) {
                        break;
                    }
                }

                // Notify once all removals were sent without the list becoming stale
                if (!wishList.hasStaleData()) {
                    // Sends one final change notification when the loop finished without the list
                    // going stale.
                    getContentResolver().notifyChange(wishList.getContentUri(), null);
                }
            }
        }

        // Modify any items that the user has modified
        if (!wishList.hasStaleData()) {
            // Items with status 2 are sent one per call, and the loop stops as soon as the list
            // becomes stale.
            wishListItems = getCachedWishListItemsToUpdate(wishList.getId());
            if ((wishListItems != null) && (wishListItems.size() > 0)) {

                for (final WishListItem wishListItem : wishListItems) {
                    YouWishApi.getInstance().modifyListItemsSync(
                            wishList.getUser().getAccountName(),
                            wishList,
                            Arrays.asList(wishListItem),
                            new ListCallListener(this, wishList) {
                                @Override
                                public void onListStale(String gaeLastModifiedDevice, Date gaeLastModifiedDate, YouWishList serverList) {
                                    markListStale(wishList, gaeLastModifiedDevice, gaeLastModifiedDate);
                                }

                                @Override
                                public void onListCallSucceeded(YouWishList serverList, JSONObject json) {
                                    // A successful update sets status 0, which takes the item out
                                    // of the status-2 query, and notifies the URI of the list the
                                    // server returned.
                                    wishListItem.setGaeModelSyncStatus(0);
                                    wishListItem.save();
                                    getContentResolver().notifyChange(serverList.getContentUri(), null);
                                }

                                @Override
                                public void onListCallFailed() {
                                    boolean contentChange = false;
                                    if (wishListItem.incrementFailedSyncAttempts() > 10) {
                                        wishListItem.delete();
                                        contentChange = true;
                                    } else {
                                        wishListItem.save();
                                    }
                                    if (contentChange)
                                        getContentResolver().notifyChange(wishList.getContentUri(), null);
                                }
                            });
                    if (wishList.hasStaleData()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Records the server's last-modified device and time on the list, sets status 4 and sync state
     * 0, and saves it. The hasStaleData checks that follow the calls in this class are what stop
     * further uploads for the list.
     */
    public void markListStale
            (YouWishList wishList, String gaeLastModifiedDevice, Date
                    gaeLastModifiedDate) {
        if (wishList != null) {
            wishList.setGaeLastUpdatedByDevice(gaeLastModifiedDevice);
            // A missing server date is stored as null instead of a time in milliseconds.
            if (gaeLastModifiedDate != null)
                wishList.setGaeLastUpdatedDate(gaeLastModifiedDate.getTime());
            else
                wishList.setGaeLastUpdatedDate(null);
            wishList.setGaeModelSyncStatus(4);
            wishList.setSyncState(0);
            wishList.save();
        }
    }

    /**
     * Looks up, on the server, every item of the list that still has an incomplete scan, then
     * turns the lookup result into list data, a set of product candidates, or a failure.
     */
    protected void syncScansForList(final YouWishList wishList) {
        Collection<WishListItem> items = wishList.getWishListItemsToScan();
        if (items != null) {
            for (final WishListItem wishListItem : items) {
                final Scan scan = wishListItem.getScan();
                // Only incomplete scans are sent, so a scan already holding results is not looked
                // up again.
                if (!scan.isCompleted()) {
                    YouWishApi.getInstance().lookupAndAddItemToListByCodeSync(
                            wishList.getUser().getAccountName(),
                            wishList,
                            wishListItem,
                            scan.getFormat(),
                            scan.getCode(),
                            new ListCallListener(this, wishList) {
                                @Override
                                public void onListStale(String gaeLastModifiedDevice, Date gaeLastModifiedDate, YouWishList serverList) {
                                    markListStale(wishList, gaeLastModifiedDevice, gaeLastModifiedDate);
                                }

                                @Override
                                public void onListCallSucceeded(YouWishList serverList, JSONObject json) {

                                    // The item is reloaded because it may have changed while the
                                    // lookup ran. If its status is now 1, the value the removal
                                    // query selects, the result is dropped.
                                    wishListItem.reload();
                                    if (wishListItem.getGaeModelSyncStatus() == 1) {
                                        return;
                                    }

                                    if (json.has("data")) {
                                        if (json.has("data")) {
                                            try {
                                                // The "data" value is itself a JSON string, so it is
                                                // parsed a second time before the fabrik builds
                                                // items from it, with the server list as their
                                                // parent.
                                                JSONObject dataObject = new JSONObject(json.getString("data"));
                                                Collection<GaeModel> items = wishListItemGaeModelFabrik.createGaeModelListFromRootJson(serverList, dataObject);
                                                // A result the fabrik cannot turn into items goes
                                                // through the normal failure path and raises the
                                                // item's count.
                                                if (items == null) {
                                                    onListCallFailed();
                                                } else {
                                                    // The item is saved without its scan before the scan
                                                    // row is deleted, so the saved item no longer refers
                                                    // to the scan when that row is removed.
                                                    wishListItem.setScan(null);
                                                    wishListItem.save();
                                                    scan.delete();

                                                    Uri contentUri = serverList.getContentUri();
                                                    getContentResolver().notifyChange(contentUri, null);
                                                }
                                            } catch (JSONException e) {
                                                Log.e(TAG, "JSONException:" + e.getMessage(), e);
                                            }
                                        }
                                    } else if (json.has("products")) {
                                        // productCount stays 0 when "count" is missing or cannot
                                        // be parsed, and the item then takes the no-match branch
                                        // below.
                                        long productCount = 0L;
                                        try {
                                            if (json.has("count")) {
                                                productCount = json.getLong("count");
                                            }
                                        } catch (JSONException e) {
                                            Log.e(TAG, "JSONException:" + e.getMessage(), e);
                                        }
                                        if (productCount > 0L) {
                                            Collection<GaeModel> products = productGaeModelFabrik.createGaeModelListFromRootJson(null, json);
                                            // With a count of 2, both returned products are
                                            // attached to the scan as results, the scan gets
                                            // status 0, and the item is set to status 0 and saved
                                            // before the scan.
                                            scan.setScanStatus(0);

                                            for (GaeModel product : products) {
                                                scan.addResult((AffiliateOwnedProduct) product);
                                            }
                                            wishListItem.setGaeModelSyncStatus(0);
                                            wishListItem.save();

                                            scan.save();
                                        } else {
                                            // With no matching products, the scan is detached and
                                            // deleted the same way as on a resolved lookup,
                                            // leaving the item without a scan.
                                            wishListItem.setScan(null);
                                            wishListItem.save();
                                            scan.delete();
                                        }

                                        Uri contentUri = serverList.getContentUri();
                                        getContentResolver().notifyChange(contentUri, null);
                                    } else {
                                        // A response with neither "data" nor "products" counts as
                                        // a failed call and raises the item's failure count.
                                        Log.d(TAG, "SCAN: completed with an unknown state" + json.toString());
                                        onListCallFailed();
                                    }
                                }

                                @Override
                                public void onListCallFailed() {
                                    boolean contentChange = false;
                                    // More than 10 failed lookups delete the item, and the list
                                    // URI is notified only in that case.
                                    if (wishListItem.incrementFailedSyncAttempts() > 10) {
                                        wishListItem.delete();
                                        contentChange = true;
                                    } else {
                                        wishListItem.save();
                                    }
                                    if (contentChange)
                                        getContentResolver().notifyChange(wishList.getContentUri(), null);
                                }
                            });
                }
            }
        }
    }


    /**
     * Returns every local user, with no filter.
     */
    protected Collection<User> getUsers() {
        return new Select()
                .from(User.class)
                .execute();
    }

    /**
     * The list table's account column holds the user's row id, not the account name.
     */
    protected Collection<YouWishList> getWishLists(User user) {
        return new Select()
                .from(YouWishList.class)
                .where(String.format("%s=?", "yw_account"), user.getId())
                .execute();
    }

    /**
     * For list 7 this runs "yw_list=? AND gae_sync_status=? AND (user_owned_product IS NOT NULL OR
     * affiliate_owned_product IS NOT NULL)" with the arguments 7 and 3, so items without a product
     * reference are never sent as adds.
     */
    protected Collection<WishListItem> getCachedWishListItemsToAdd(long listId) {
        return new Select()
                .from(WishListItem.class)
                .where(String.format("%1$s=? " +
                                " AND %2$s=? AND (%3$s IS NOT NULL OR %4$s IS NOT NULL)",
                        "yw_list",
                        "gae_sync_status",
                        "user_owned_product",
                        "affiliate_owned_product"),
                        listId,
                        3)
                .execute();
    }

    /**
     * The list id and status are joined into the SQL text; for list 7 the clause is "yw_list = 7
     * AND gae_sync_status = 1".
     */
    protected Collection<WishListItem> getCachedWishListItemsToRemove(long listId) {
        return new Select()
                .from(WishListItem.class)
                .where("yw_list"
                        + " = " + Long.toString(listId)
                        + " AND " + "gae_sync_status"
                        + " = " + 1)
                .execute();
    }

    /**
     * Same form as the removal query but with status 2; for list 7 the clause is "yw_list = 7 AND
     * gae_sync_status = 2".
     */
    protected Collection<WishListItem> getCachedWishListItemsToUpdate(long listId) {
        return new Select()
                .from(WishListItem.class)
                .where("yw_list"
                        + " = " + Long.toString(listId)
                        + " AND " + "gae_sync_status"
                        + " = " + 2)
                .execute();
    }

    /**
     * Returns UserOwnedProduct rows with status 3, typed as GaeModel so callers can pass them
     * straight to the product API.
     */
    protected Collection<GaeModel> getCachedProductsToAdd() {
        return new Select()
                .from(UserOwnedProduct.class)
                .where("gae_sync_status = 3")
                .execute();
    }

    /**
     * Status 2 is the value appUpdated sets once registration succeeds, and the value syncInstalls
     * moves off on success or after more than 10 failures.
     */
    protected Collection<GaeModel> getCachedInstallsToUpdate() {
        return new Select().from(Install.class).where("gae_sync_status = 2").execute();
    }

}
