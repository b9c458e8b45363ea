/*
 * Shows the user's wish lists: an action-bar dropdown picks the current list, a ListView shows its
 * items, and an add button leads to search, barcode scan or manual entry. The id of the current
 * list lives in preferences; onNavigationItemSelected stores it, loadList reads it back, and
 * getSelectedListPosition and getSelectedList map it onto the navigation adapter, so actions on
 * the current list go through that stored id. onResume reloads the lists, and the wishListsLoaded
 * and wishListLoaded callbacks fill both adapters. List and item edits are saved locally with a
 * sync status and then sent with mApp.syncGaeCache. Actions that need an account first open an
 * account picker with a request code, and onActivityResult reruns the matching action once an
 * account is picked.
 */
package com.torletor.sentientproducts.android.youwish.activities;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.activeandroid.query.Select;
import com.torletor.sentientproducts.android.shared.data.Price;
import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.shared.data.Scan;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.adapters.ItemsPriorityAdapter;
import com.torletor.sentientproducts.android.youwish.adapters.NavigationAdapter;
import com.torletor.sentientproducts.android.youwish.broadcastreceivers.GoogleServicesNotificationReceiver;
import com.torletor.sentientproducts.android.youwish.dialogs.AddMethodDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.EditOccasionDialogRevamp;
import com.torletor.sentientproducts.android.youwish.dialogs.ItemInfoDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.LoadingItemDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.RateDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.ScannerDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.SelectProductDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.SortListDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.StaleListDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.UserProfileDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.YesNoDialog;
import com.torletor.sentientproducts.android.youwish.helpers.AccountHelper;
import com.torletor.sentientproducts.android.youwish.system.AnalyticsManager;
import com.torletor.sentientproducts.android.youwish.widgets.WishItemView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own action-bar navigation listener, network-state listener and barcode scan
 * listener, so dropdown picks, connectivity changes and scan results all arrive as callbacks on
 * this activity.
 */
public class ListOrganizerActivity extends GaeActivity implements ActionBar.OnNavigationListener, YouWishApplication.NetworkStateListener, ScannerDialog.ScanListener
{

    private final static String TAG = ListOrganizerActivity.class.getSimpleName();

    /**
     * Keeps a second add dialog from opening: it is set when the button's release animation
     * starts, and every callback of the stale-list and add-method dialogs clears it, as do
     * onSearch, onScan and onManual. The delayed rate prompt also checks it, so it won't open over
     * the add flow.
     */
    private boolean             addPressed              = false;
    /**
     * Id of the product shown in the item info dialog, recorded so that onDeleteClicked can pass
     * it to mPrefs.addCachedIdToJson after the row is deleted.
     */
    private long                cachedId;
    /**
     * Sent as the "editList" extra when onCreateList opens ListCreatorActivity.
     */
    protected long              editListId;
    protected FragmentManager   fragmentManager;
    /**
     * Created once in initSingletons; onScan shows this same instance each time and
     * onBarcodeScanned dismisses it.
     */
    protected ScannerDialog     mScannerDialog;
    Menu                        actionMenu;
    /**
     * Feeds the ListView; it is given the current list id and sort style, and its list through
     * setSelectedList.
     */
    protected ItemsPriorityAdapter listAdapter;
    /**
     * Holds the loaded lists shown in the action-bar dropdown; its positions and item ids are what
     * getSelectedListPosition searches for the stored list id.
     */
    protected NavigationAdapter navigationAdapter;
    MenuItem                    profileMenuItem;
    protected EditOccasionDialogRevamp  editOccasionDialog;
    protected SortListDialog    sortListDialog;
    protected View              divider     = null;
    protected ImageButton       addButton;
    /**
     * Row position of the last tapped item, kept so the delete callback of the info dialog can
     * collapse that row.
     */
    protected int               viewIndex;
    protected android.app.ActionBar     actionBar   = null;
    /**
     * Only ever cleared here, in wentOnline.
     */
    protected Editable          savedSearch = null;
    /**
     * Decides whether the menu's action-item group is visible and whether the home button acts as
     * back.
     */
    protected boolean           showActionItems     = true;
    /**
     * Cleared when a deleted row finishes collapsing and set back to true by the next
     * wishListLoaded.
     */
    protected boolean           shouldLoadList      = true;
    /**
     * Set to true before going back and before the list creation started from an account result.
     */
    protected boolean           disableReloadList   = false;
    /**
     * Blocks repeated taps on rows while an item dialog is open; it is set in the click listener
     * and reset by the detach or button callbacks of the dialog that onInfoClicked opens.
     */
    protected boolean           infoClicked         = false;
    /**
     * True after onCreate and onDestroy; the first wishListLoaded after that fades the list in and
     * clears it, so the fade runs once rather than on every reload.
     */
    protected boolean           fromMenu            = true;
    protected GoogleServicesNotificationReceiver googleServicesNotificationReceiver = null;
    protected FrameLayout       bg;
    protected RelativeLayout    tutorialOverlay;
    ListView                    wishlist;

    /**
     * Overshoot used when a priority star pops in during onInfoLongClicked.
     */
    protected OvershootInterpolator starOvershootInterpolator;
    /**
     * Overshoot for the add button springing back to full size on release.
     */
    protected OvershootInterpolator overshootInterpolator;
    /**
     * Eases the add button's shrink when it is pressed down.
     */
    protected DecelerateInterpolator decelerateInterpolator;

    protected Animation         fadeIn;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void initSingletons(Bundle savedInstanceState)
    {
        super.initSingletons(savedInstanceState);
        // Kept in a field for showing the scanner and delete dialogs; the add-button path fetches
        // it again before adding its dialog.
        fragmentManager = getSupportFragmentManager();
        mScannerDialog = new ScannerDialog();
        // Registered for a local broadcast in onResume and unregistered in onPause, so it only
        // receives while the activity is in the foreground.
        googleServicesNotificationReceiver = new GoogleServicesNotificationReceiver(this);
    }

    @Override
    public void initAnimations(Bundle savedInstanceState) {
        super.initAnimations(savedInstanceState);
        decelerateInterpolator = new DecelerateInterpolator();
        // The larger tension of 5 gives the add button a stronger bounce past full size than the
        // stars get with 4.
        overshootInterpolator = new OvershootInterpolator(5);
        starOvershootInterpolator = new OvershootInterpolator(4);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_search);
    }

    @Override
    public void initViews(final Bundle savedInstanceState)
    {
        // When launched with a "fromSelect" extra, the entry uses a fade-in with a slide-out to
        // the left instead of the default transition.
        if (getIntent().hasExtra("fromSelect")) {
            overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_out_left);
        }
        setContentView(R.layout.activity_list_organizer);

        bg = (FrameLayout)findViewById(R.id.LOA_background);
        wishlist = (ListView) findViewById(R.id.list_wishlist);
        // Starts with no list; the real list arrives through setSelectedList once wishListLoaded
        // runs. The sort style comes from preferences, the same value showSortDialog writes.
        listAdapter = new ItemsPriorityAdapter(this, null, wishlist, mPrefs.getSortStyle());
        wishlist.setAdapter(listAdapter);
        wishlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        wishlist.setVisibility(View.VISIBLE);
        // Opens the item dialog only for rows that show content and only when no dialog is already
        // open; infoClicked is set before the dialog opens, so extra taps are ignored until a
        // dialog callback resets it.
        wishlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast relies on the adapter creating WishItemView rows.
                WishItemView itemView = (WishItemView)view;
                if (itemView != null && itemView.isContentDisplayed() && !infoClicked) {
                    infoClicked = true;
                    onInfoClicked(itemView.getItemId(), position, itemView);
                }
            }
        });
        // A long press cycles the item's star priority; returning true consumes the gesture so no
        // ordinary click follows it.
        wishlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                WishItemView itemView = (WishItemView)view;
                if (itemView != null && itemView.isContentDisplayed()) {
                    onInfoLongClicked(itemView.getItemId(), position, itemView);
                }
                return true;
            }
        });

        tutorialOverlay = (RelativeLayout) findViewById(R.id.tutorial_overlay);
        // The overlay covers the screen until it is tapped once; that tap records the tutorial as
        // shown in preferences, so later launches skip it.
        if (!mPrefs.tutorialShown()) {
            tutorialOverlay.setVisibility(View.VISIBLE);
            tutorialOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPrefs.setTutorialShown(true);
                    tutorialOverlay.setVisibility(View.GONE);
                }
            });
        }

        addButton = (ImageButton)findViewById(R.id.add_button);
        // On touch down the button shrinks to 90% over 200 ms; on touch up it springs back with an
        // overshoot, and the dialog only opens when that spring-back ends. Returning false leaves
        // the event to the button's own handling.
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    AnimatorSet set = new AnimatorSet();
                    set.setInterpolator(decelerateInterpolator);
                    set.playTogether(
                            ObjectAnimator.ofFloat(addButton, "scaleX", new float[]{1f, .9f}),
                            ObjectAnimator.ofFloat(addButton, "scaleY", new float[]{1f, .9f})
                    );
                    set.setDuration(200).start();

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Only the first release while no add flow is pending starts the animation;
                    // the flag stays set until a dialog callback or one of the add actions clears
                    // it.
                    if (!addPressed) {
                        addPressed = true;
                        ViewPropertyAnimator.animate(addButton)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator)
                                    {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator)
                                    {
                                        DialogFragment dialog = null;

                                        // A selected list flagged with stale data gets the
                                        // stale-list dialog in place of the add choices; with no
                                        // selected list, or no stale data, the add-method dialog
                                        // opens.
                                        final YouWishList list = getSelectedList();
                                        if (list != null && list.hasStaleData()) {

                                            StaleListDialog staleDataDialog = new StaleListDialog();
                                            // All three outcomes of the stale-list dialog only
                                            // clear addPressed, which re-enables the add button.
                                            staleDataDialog.init(ListOrganizerActivity.this, R.layout.dialog_stale_list, list, new StaleListDialog.OnClickListener() {
                                                @Override
                                                public void onUseLocalClicked()
                                                {
                                                    addPressed = false;
                                                }

                                                @Override
                                                public void onUseRemoteClicked()
                                                {
                                                    addPressed = false;
                                                }

                                                @Override
                                                public void onDismissed()
                                                {
                                                    addPressed = false;
                                                }
                                            });
                                            dialog = staleDataDialog;
                                        } else {
                                            AddMethodDialog addDialog = new AddMethodDialog();
                                            // Each choice clears addPressed before forwarding to
                                            // this activity's method of the same name; dismissing
                                            // only clears the flag.
                                            addDialog.setListener(new AddMethodDialog.Listener() {
                                                @Override
                                                public void onSearch()
                                                {
                                                    addPressed = false;
                                                    ListOrganizerActivity.this.onSearch();
                                                }

                                                @Override
                                                public void onScan()
                                                {
                                                    addPressed = false;
                                                    ListOrganizerActivity.this.onScan();
                                                }

                                                @Override
                                                public void onManual()
                                                {
                                                    addPressed = false;
                                                    ListOrganizerActivity.this.onManual();
                                                }

                                                @Override
                                                public void onDismissed()
                                                {
                                                    addPressed = false;
                                                }
                                            });
                                            dialog = addDialog;
                                        }
                                        if (dialog != null) {
                                            // The dialog is added from an animation callback that
                                            // may run after the activity state is saved;
                                            // commitAllowingStateLoss avoids the exception a plain
                                            // commit throws in that case. Both dialog kinds use
                                            // the tag "loading".
                                            fragmentManager = getSupportFragmentManager();
                                            FragmentTransaction trans = fragmentManager.beginTransaction();
                                            trans.add(dialog, "loading");
                                            trans.commitAllowingStateLoss();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator)
                                    {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator)
                                    {
                                    }
                                })
                                .setInterpolator(overshootInterpolator);
                    }
                }
                return false;
            }
        });
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.logo_test2);

        // The title is hidden because the dropdown shows the list names in its place.
        actionBar.setDisplayShowTitleEnabled(false);
        navigationAdapter = new NavigationAdapter(actionBar.getThemedContext(), R.layout.spinner_wishlist, R.layout.spinner_wishlist_dropdown, null);
        navigationAdapter.setActionBar(actionBar);
        // Registers this activity as the dropdown's callback, so picking a list lands in
        // onNavigationItemSelected.
        actionBar.setListNavigationCallbacks(navigationAdapter, this);
        // The adapter gets the stored list id before any list is loaded.
        listAdapter.setListId(getListId());
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    }

    @Override
    public void postUxInitializations(final Bundle savedInstanceState)
    {
        super.postUxInitializations(savedInstanceState);

        // set up the external storage directory for images
        File dir = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "YouWish" + File.separator + "Images");
        dir.mkdirs();

        // The rate prompt is offered only to an active user who has not rated, and only when the
        // whole item table holds at least five items. The query has no filter, so items of every
        // list count. It runs 1200 ms later and is skipped if the add button was pressed in the
        // meantime.
        if (mApp.getActiveUser() != null && !mApp.getActiveUser().hasRated()) {

            Collection<WishListItem> totalItems = new Select().from(WishListItem.class).execute();
            if (totalItems.size() >= 5) // Has to have 5 items
            {
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (!addPressed) {
                            showRateDialog();
                        }
                    }
                }, 1200);
            }
        }
    }

    /*
      Simulate swipe action to remove cell
     */
    private void deleteCell(final WishItemView v, final int index)
    {

        // The only effect when the collapse ends is clearing shouldLoadList; the row's data was
        // already changed by the caller.
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0)
            {
                shouldLoadList = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }
        };

        collapse(v, al, index);
    }

    /*
      For removing cell
     */
    private void collapse(final WishItemView v, Animation.AnimationListener al, final int index)
    {
        // Measured height is taken before the animation starts and stored on the view with
        // setOriginalHeight.
        final int initialHeight = v.getMeasuredHeight();
        v.setOriginalHeight(initialHeight);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Each frame shrinks the height in step with time: with an initial height of 120
                // px, interpolatedTime 0.25 gives 120 - 30 = 90 px. On the last frame the divider
                // is hidden and the height set to 1 px.
                if (interpolatedTime == 1) {
                    v.findViewById(R.id.wishitem_divider).setVisibility(View.GONE);
                    v.getLayoutParams().height = 1;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                // Tells the animation framework that this animation changes the view's layout
                // bounds.
                return true;
            }
        };

        if (al != null) {
            anim.setAnimationListener(al);
        }

        anim.setDuration(200);
        v.startAnimation(anim);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset so that the next creation fades the list in again.
        fromMenu = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        // Only account-picker results with RESULT_OK are handled; a cancel changes nothing. The
        // picked account is matched to a local User, a new unregistered one is saved if none
        // exists, it becomes the active user and the cache is synced.
        if (AccountHelper.isAccountRequest(requestCode)) {
            if (resultCode == RESULT_OK) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                User user = User.getUserByAccount(accountName);
                if (user == null) {
                    user = new User();
                    user.setAccountName(accountName);
                    user.setRegistered(false);
                    user.save();
                }
                YouWishApplication.getInstance().setActiveUser(user);
                mApp.syncGaeCache();

                // Each case reruns the action that opened the picker with that code: onScan passes
                // 23, onSearch 24, onEditListClicked 21 and onShowProfileClicked 25. The account
                // menu item passes 17, which has no case here, so it only switches the user.
                switch (requestCode) {
                    case 23:
                        onScan();
                        break;
                    case 24:
                        onSearch();
                        break;
                    case 22:
                        onManual();
                        break;
                    case 21:
                        onEditListClicked();
                        break;
                    case 19:
                        // The reload flag is set before the list creator opens with "hasList"
                        // true.
                        disableReloadList = true;
                        onCreateList(true);
                        break;
                    case 18:
                        onShareListClicked();
                        break;
                    case 25:
                        onShowProfileClicked();
                        break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_list_organizer, menu);
        // The menu is kept so the action group's visibility can follow showActionItems.
        // setAccountName needs profileMenuItem, so it must run after this lookup.
        actionMenu = menu;
        actionMenu.setGroupVisible(R.id.group_action_items, showActionItems);
        profileMenuItem = actionMenu.findItem(R.id.menu_profile);
        setAccountName(mPrefs.getUserAccount());
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
        // The picked list's id becomes the stored current list, and loadList then loads it from
        // preferences.
        mPrefs.setLastSelectedList(itemId);
        loadList();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handled items return true; the home button and unmatched ids take the superclass result.
        boolean result = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_create_list: {
                onCreateList(true);
                break;
            }
            case android.R.id.home: {
                // Home acts as back only while the action items are shown; the superclass still
                // handles the item in both cases.
                if (showActionItems) {
                    super.onBackPressed();
                }
                result = super.onOptionsItemSelected(item);
                break;
            }
            case 1: {
                break;
            }
            case R.id.menu_about: {
                Intent i = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_search);
                break;
            }
            case R.id.menu_edit_list: {
                onEditListClicked();
                break;
            }
            case R.id.menu_delete_list: {
                onDeleteListClicked();
                break;
            }
            case R.id.menu_share_list: {
                onShareListClicked();
                break;
            }
            case R.id.menu_sort: {
                showSortDialog();
                break;
            }
            case R.id.menu_account_name: {
                // The picker is opened with no message and code 17, so a picked account only
                // becomes the active user.
                AccountHelper.showAccountPicker(this, null, 17);
                break;
            }
            case R.id.menu_profile: {
                onShowProfileClicked();
                break;
            }
            case R.id.menu_rate_app: {
                showRateDialog();
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // When online at resume, wentOnline runs at once and syncs the cache.
        if (!mApp.isOffline()) {
            wentOnline();
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // The inherited selected list and loaded lists are reapplied first, so the screen shows
        // the last data while the lists reload.
        listAdapter.setList(selectedWishlist, true);
        navigationAdapter.setLists(loadedWishlists);
        mApp.registerNetworkStateListener(this);
        // Listens for that local broadcast action; onPause unregisters the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(googleServicesNotificationReceiver, new IntentFilter("com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService.BROADCAST_PLAY_SERVICES_REQUIRED"));
        
        // only bother reloading the entire list if the user has at least one list to be edited
        User user = mApp.getActiveUser();
        // With no active user the count stays 0, so the list creator opens with "hasList" false,
        // the same as for a user without lists.
        int count = 0;
        if (user != null) {
            count = YouWishList.listCountForUser(user);
        }
        if (count > 0) {
            loadWishlists();
        } else {
            onCreateList(false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mApp.unregisterNetworkStateListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(googleServicesNotificationReceiver);
    }

    protected void showRateDialog()
    {
        // The user is marked as rated when the dialog is shown, not when a rating is given, and
        // saved with sync status 2, so the automatic prompt in postUxInitializations does not come
        // back. The rate menu item calls this directly and still opens it.
        RateDialog rateDialog = new RateDialog();
        rateDialog.init(mContext, getSupportFragmentManager());
        rateDialog.show(fragmentManager, null);

        mApp.getActiveUser().setHasRated(true); //set this to true so the dialog isn't brought up again
        mApp.getActiveUser().setGaeModelSyncStatus(2);
        mApp.getActiveUser().save();

    }

    protected void showSortDialog()
    {
        sortListDialog = new SortListDialog();
        // The chosen sort type is saved to preferences and applied to the adapter right away; the
        // dialog opens with the current style selected.
        sortListDialog.init(mContext, R.layout.dialog_sort_list, new SortListDialog.Listener() {
            @Override
            public void onOkay(int sortType)
            {
                mPrefs.setSortStyle(sortType);
                listAdapter.setSortStyle(sortType);
                sortListDialog.dismiss();
            }

        });
        sortListDialog.setCursorPosition(mPrefs.getSortStyle());
        sortListDialog.show(getSupportFragmentManager(), null);
    }

    protected void onShowProfileClicked()
    {
        // Without an active user the picker opens with code 25, and onActivityResult calls this
        // method again once an account is picked.
        if (mApp.getActiveUser() == null) {
            AccountHelper.showAccountPicker(this, getString(R.string.message_google_account_required), 25);
        } else {
            UserProfileDialog userDialog = new UserProfileDialog();
            userDialog.init(mContext, mApp.getActiveUser());
            userDialog.show(getSupportFragmentManager(), null);
        }
    }


    protected void onShareListClicked()
    {
        // Runs in the background: the selected list is marked shareable with the current date and
        // sync status 2, saved, synced and logged before the share text is built. With no selected
        // list nothing happens.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params)
            {
                YouWishList list = getSelectedList();
                if (list == null) {
                    return null;
                }
                list.setShareable(true);
                list.setSharedDate(new Date());
                list.setGaeModelSyncStatus(2);
                list.save();

                mApp.syncGaeCache();  // For sharing list

                AnalyticsManager.eventListShared(String.valueOf(list.getGaeId()), list.getName());

                String urlToShare = null;
                if (list != null) {
                    urlToShare = list.getShareUrl();
                }
                // Without a share URL only an error is logged and no chooser opens.
                if (urlToShare != null) {
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");

                    String holidayName = getListName();
                    String formattedHolidayName = formattedHolidayName(holidayName);

                    if (getListName().equalsIgnoreCase("Because I'm Awesome")) {
                        String subject = String.format("Check out my Wishlist because I'm Awesome!!!", getListName());
                        share.putExtra(Intent.EXTRA_SUBJECT, subject);
                    } else {// the case if you have Birthday Wishlist or Christmas Wishlist (..etc)
                        String subject = String.format("Check out my %s Wishlist!", getListName());
                        share.putExtra(Intent.EXTRA_SUBJECT, subject);
                    }
                    String messageToSend = String.format("Here's a list of what I'd like %s. Click the link below to see it!\n\n %s", formattedHolidayName, urlToShare);
                    share.putExtra(Intent.EXTRA_TEXT, messageToSend);

                    startActivity(Intent.createChooser(share, "Share list via"));
                } else {
                    Log.e(TAG, "error:  No URL to share!");
                }
                return null;
            }
        }.execute();
    }

    /**
     * A null name gives an empty string and any other name gives "for " plus the name; four names,
     * compared ignoring case, replace that. For example "WEDDING" gives "for my wedding" and "baby
     * shower" gives "for my baby shower". Each name matches at most one of the checks.
     */
    private String formattedHolidayName(String holidayName) {
        String holidayNameFormatted = "";
        if (holidayName!=null) {
            holidayNameFormatted = "for " + holidayName;
        }

        if( "Anniversary".equalsIgnoreCase(holidayName)) {
            holidayNameFormatted = "for my Anniversary";
        }
        if( "because I'm awesome".equalsIgnoreCase(holidayName)) {
            holidayNameFormatted = "because I'm awesome";
        }
        if( "wedding".equalsIgnoreCase(holidayName)) {
            holidayNameFormatted = "for my wedding";
        }
        if( "baby shower".equalsIgnoreCase(holidayName)) {
            holidayNameFormatted = "for my baby shower";
        }

        return holidayNameFormatted;
    }

    /**
     * goBack is sent as "hasList": true from the menu and the account result, false from onResume
     * when the user has no lists.
     */
    public void onCreateList(boolean goBack)
    {
        Intent activityIntent = new Intent(getApplicationContext(), ListCreatorActivity.class);
        Bundle dataMap = new Bundle();
        dataMap.putBoolean("hasList", goBack);
        dataMap.putLong("editList", editListId);
        activityIntent.putExtras(dataMap);

        startActivity(activityIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_search);
    }

    public void onDeleteListClicked()
    {
        final YesNoDialog yesNoDialog = new YesNoDialog();
        String txt = "Are you sure you want to permanently delete this list and it's items?";
        // With only one list, the question names that list instead of using the general wording.
        if(navigationAdapter.getCount() == 1){
            txt = String.format("Are you sure you want to delete your %s wishlist?", getListName());
        }
        yesNoDialog.setText(txt);
        yesNoDialog.setTitle("Delete List");
        yesNoDialog.setListener(new YesNoDialog.Listener() {
            @Override
            public void onYesClicked()
            {
                // Confirming marks the selected list with sync status 1, saves it, logs it, syncs
                // and closes the dialog. If the user found by the stored account name has no lists
                // left, the list creator opens.
                YouWishList list = getSelectedList();
                list.setGaeModelSyncStatus(1);
                list.save();

                AnalyticsManager.eventListDeleted(list.getGaeId().toString(), list.getName());

                mApp.syncGaeCache();  // For deleting list
                yesNoDialog.dismiss();

                if(YouWishList.listCountForUser(User.getUserByAccount(mPrefs.getUserAccount())) == 0){  // no lists are left
                    Intent intent = new Intent(mContext, ListCreatorActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_search);
                }

            }

            @Override
            public void onDetach()
            {

            }

            @Override
            public void onNoClicked()
            {
                yesNoDialog.dismiss();
            }
        });
        // Shown with the field's fragment manager under the tag "CONFIRM_DELETE_DIALOG".
        yesNoDialog.show(fragmentManager, "CONFIRM_DELETE_DIALOG");
    }

    public void onEditListClicked()
    {
        if (mApp.getActiveUser() == null) {
            AccountHelper.showAccountPicker(this, getString(R.string.message_google_account_required), 21);
        } else {
            // The edit dialog receives the current list and the number of lists. Name and date
            // edits save the list with status 2 and sync; deletion saves it with status 1, syncs
            // and opens the list creator when no lists remain, as onDeleteListClicked does.
            editOccasionDialog = new EditOccasionDialogRevamp();
            editOccasionDialog.init(mContext, R.layout.dialog_edit_title_revamp, getSelectedList(), navigationAdapter.getCount(), getSupportFragmentManager());
            editOccasionDialog.setListener(new EditOccasionDialogRevamp.Listener() {
                @Override
                public void onListNameEdited(String listName, YouWishList youWishList) {
                    youWishList.setName(listName);
                    youWishList.setGaeModelSyncStatus(2);
                    youWishList.save();
                    mApp.syncGaeCache();  //For editing list name
                    AnalyticsManager.eventListEdited(youWishList.getGaeId().toString(), youWishList.getName());
                }

                @Override
                public void onListDeleted(YouWishList youWishList) {
                    youWishList.setGaeModelSyncStatus(1);
                    youWishList.save();

                    AnalyticsManager.eventListDeleted(youWishList.getGaeId().toString(), youWishList.getName());

                    mApp.syncGaeCache();  //for deleting list
                    if(YouWishList.listCountForUser(User.getUserByAccount(mPrefs.getUserAccount())) == 0){  // no lists are left

                        Intent intent = new Intent(mContext, ListCreatorActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_search);
                    }

                }

                @Override
                public void onListDateEdited(long date, YouWishList youWishList) {
                    youWishList.setOccasionDate(date);
                    youWishList.setGaeModelSyncStatus(2);
                    youWishList.save();
                    mApp.syncGaeCache();   // For editing list date
                    AnalyticsManager.eventListEdited(youWishList.getGaeId().toString(), youWishList.getName());
                }

                @Override
                public void onSecondDialogDismissed() {
                    // When a nested dialog closes, the edit dialog is shown again so the user
                    // returns to it.
                    editOccasionDialog.show(getSupportFragmentManager(), null);
                }

            });
            editOccasionDialog.show(getSupportFragmentManager(), null);
        }
    }

    public void onSearch()
    {
        // Cleared even when the account picker opens in place of the search screen.
        addPressed = false;
        if (mApp.getActiveUser() == null) {
            AccountHelper.showAccountPicker(this, getString(R.string.message_google_account_required), 24);
        } else {
            // Passes the current list's name and id; the extra keys ("listname", "list_id") must
            // match what the search screen reads, and they differ from the ones onManual uses.
            Intent i = new Intent(mContext, SelectProductActivity.class);
            i.putExtra("listname", getListName());
            i.putExtra("list_id", getListId());
            startActivity(i);
        }
    }

    public void onManual()
    {
        // Manual entry needs no account, unlike search and scan.
        addPressed = false;
        Intent i = new Intent(mContext, AddProductActivity.class);
        i.putExtra("list_id", getListId());
        i.putExtra("list_name", getListName());
        startActivity(i);
    }


    protected void setAccountName(String accountName)
    {
        // With no account the title is the menu_profile string alone; otherwise the account name
        // is appended after " - ".
        if (accountName == null) {
            profileMenuItem.setTitle(getString(R.string.menu_profile));
        } else {
            profileMenuItem.setTitle(String.format("%s - %s", getString(R.string.menu_profile), accountName));
        }
    }

    public void setSelectedList(YouWishList list)
    {
        // The list is given to the adapter before the icon is chosen; a null list clears the
        // adapter and shows the normal add icon.
        listAdapter.setList(list, true);

        // change icon
        if(list != null && list.hasStaleData()){
            addButton.setImageResource(R.drawable.notification_tag);
        } else {
            addButton.setImageResource(R.drawable.add_tag2);
        }
    }

    public long getListId()
    {
        // Read from preferences, not from the dropdown, so it can name a list that is not in the
        // adapter yet.
        return mPrefs.getLastSelectedList();
    }

    protected int getSelectedListPosition(){
    	// Linear search over the dropdown ids: for ids [4, 9, 12] and a stored 9 the result is 1;
    	// an id not present, for example before the lists load, gives -1.
    	long lastId = mPrefs.getLastSelectedList();
    	int count = navigationAdapter.getCount();
    	for(int i = 0; i < count; i++){
    		if(lastId == navigationAdapter.getItemId(i)){
    			return i;
    		}
    	}
    	return -1;
    }
    
    protected YouWishList getSelectedList(){
    	int position = getSelectedListPosition();
    	// The bounds check also turns the -1 from a missing id into a null result.
    	if(position >= 0 && position < navigationAdapter.getCount()){
    		return navigationAdapter.getItem(position);
    	}
    	return null;
    }
    
    public String getListName()
    {
        // Assumes a list is selected; callers use it after a list has loaded.
        return getSelectedList().getName();
    }

    /**
     * The body is empty and super is not called, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    public void onScan()
    {
        addPressed = false;
        // Without an active user the picker opens with code 23 and the scan resumes from
        // onActivityResult.
        if (mApp.getActiveUser() == null) {
            AccountHelper.showAccountPicker(this, getString(R.string.message_google_account_required), 23);
        } else {
            mScannerDialog.show(fragmentManager, "ScannerDialog");
        }
    }

    @Override
    public void onBarcodeScanned(String format, String code)
    {
        final YouWishList youWishList = getSelectedList();
        // The scan is saved first so the new item can refer to it. The item joins the selected
        // list with priority 0 and the current time.
        final Scan s = new Scan(format, code);
        s.save();
        final WishListItem item = new WishListItem();
        item.setWishList(youWishList);
        item.setDateAdded(new Date().getTime());
        item.setScan(s);
        item.setPriority(0);
        item.save();

        // Notifying the list's content URI lets observers of that list refresh and show the new
        // row.
        getContentResolver().notifyChange(youWishList.getContentUri(), null);

        // Syncing sends the scan; until products are attached, tapping the row shows the loading
        // dialog from onInfoClicked.
        mApp.syncGaeCache();  // For scanning a bar code
        mScannerDialog.dismiss();
    }

    @Override
    public void wentOnline()
    {
        // Any saved search is dropped when the network returns, and then the cache is synced.
        if (savedSearch != null) {
            savedSearch = null;
        }
        mApp.syncGaeCache();
    }

    @Override
    public void wentOffline()
    {

    }

    /*
     * Loads list based on value stored in preferences
     */
    protected void loadList() {
        // -1 means no list has been stored, and then nothing is loaded. Otherwise the base class
        // loads that list, the adapter gets its id and the dropdown moves to its position.
        long id = mPrefs.getLastSelectedList();
        if (id != -1) {
            loadWishlist(id);
            listAdapter.setListId(id);
            actionBar.setSelectedNavigationItem(getSelectedListPosition());
        }
    }

    @Override
    protected void wishListsLoaded(final List<YouWishList> lists)
    {
        super.wishListsLoaded(lists);
        // The action bar and dropdown are updated through mUiHandler; a null or empty result still
        // updates the dropdown but skips loadList.
        mUiHandler.post(new Runnable() {
            @Override
            public void run()
            {
                getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                navigationAdapter.setLists(lists);

                if (lists != null && lists.size() > 0) {
                    loadList();
                }
            }
        });
    }

    @Override
    protected void wishListLoaded(final YouWishList list)
    {
        super.wishListLoaded(list);
        // The adapter and add icon update at once; only the fade-in is posted to the UI handler.
        setSelectedList(list);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The fade runs only for the first load after creation, because fromMenu is
                // cleared afterwards.
                if (fromMenu) {

                    if (wishlist != null) {
                        wishlist.startAnimation(mFadeInAnimation);
                    }
                    fromMenu = false;
                }
            }
        });
        // Restores the flag that a finished row collapse cleared.
        if (!shouldLoadList) {
            shouldLoadList = true;
        }
    }

    public void onInfoLongClicked(final long itemId, final long position, final WishItemView view) {
        // Only items with exactly one product change priority. The cycle is 0 to 1, 1 to 2 and 2
        // back to 0; any other stored value is left as it is.
        WishListItem item = (WishListItem) wishlist.getAdapter().getItem((int) position);

        int numProducts = item.getProductCount();

        if (numProducts == 1) {
            int priority = item.getPriority();

            // cycle the priority: none -> one star -> two stars -> none
            switch (priority) {
                case 0:
                    item.setPriority(1);
                    item.setGaeModelSyncStatus(2);
                    item.save();

                    view.showFirstStar();

                    // The star appears and then scales to full size with the star overshoot over
                    // 250 ms.
                    ViewPropertyAnimator.animate(view.getStarOne())
                            .setDuration(250)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setInterpolator(starOvershootInterpolator)
                            .start();
                    break;

                case 1:
                    item.setPriority(2);
                    item.setGaeModelSyncStatus(2);
                    item.save();

                    view.showSecondStar();

                    ViewPropertyAnimator.animate(view.getStarTwo())
                            .setDuration(250)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setInterpolator(starOvershootInterpolator)
                            .start();
                    break;

                case 2:
                    item.setPriority(0);
                    item.setGaeModelSyncStatus(2);
                    item.save();

                    // One fade-out animation is started on both stars; its end listener hides
                    // them, so the stars disappear only after the fade.
                    Animation fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_star);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation1) {

                            view.hideStars();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    view.getStarOne().startAnimation(fadeOut);
                    view.getStarTwo().startAnimation(fadeOut);
                    break;
            }
        }
    }

    public void onInfoClicked(final long itemId, final long position, final WishItemView view)
    {
        // The dialog depends on the item's product count: zero without a scan asks whether to add
        // the product by hand, zero with a scan shows a loading notice, more than one lets the
        // user pick a product, and exactly one shows its details.
        final WishListItem item = (WishListItem) wishlist.getAdapter().getItem((int) position);
        final Product product = item.getProduct();
        // Converts the position to int through a string; positions in int range keep their value.
        viewIndex = Integer.parseInt(Long.toString(position));
        if (item.getProductCount() == 0) {
            if (item.getScan() == null) {
                final YesNoDialog dialog = new YesNoDialog();
                dialog.setTitle("No Products Found");
                dialog.setText("No products were found for the barcode you scanned.  Would you like to manually add the product to your list?");
                dialog.setListener(new YesNoDialog.Listener() {

                    // Deletes the item and notifies its list's URI so the row goes away; both
                    // answers of the dialog use it.
                    protected void removeScan() {
                        Uri uri = item.getWishList().getContentUri();
                        item.delete();
                        getContentResolver().notifyChange(uri, null);
                        infoClicked = false;
                    }

                    @Override
                    public void onYesClicked() {
                        // The manual-entry screen is started first, then the empty item is
                        // removed.
                        onManual();
                        removeScan();
                        dialog.dismiss();
                        infoClicked = false;
                    }

                    @Override
                    public void onNoClicked() {
                        removeScan();
                        dialog.dismiss();
                        infoClicked = false;
                    }

                    @Override
                    public void onDetach() {
                        infoClicked = false;
                    }

                });
                dialog.show(getSupportFragmentManager(), null);
            } else {
                final LoadingItemDialog dialog = new LoadingItemDialog();
                dialog.setTitleText("Loading Scanned Item");
                dialog.setBodyText("This item is currently being retrieved online. Please wait and it will be added to your list shortly.");
                dialog.setListener(new LoadingItemDialog.Listener() {
                    @Override
                    public void onDetach() {
                        infoClicked = false;
                    }

                    @Override
                    public void onDelete() {
                        // The item is saved with sync status 1 and the selected list's URI is
                        // notified before syncing.
                        item.setGaeModelSyncStatus(1);
                        item.save();
                        getContentResolver().notifyChange(selectedWishlist.getContentUri(), null);
                        mApp.syncGaeCache();  //for deleting item
                    }
                });
                dialog.show(getSupportFragmentManager(), null);
            }
        }
        if (item.getProductCount() > 1) {
            SelectProductDialog dialog = new SelectProductDialog();
            dialog.init(mContext, item);
            dialog.setListener(new SelectProductDialog.Listener() {
                @Override
                public void onDetached() {
                    infoClicked = false;
                }

            });
            dialog.show(getSupportFragmentManager(), null);

        }

        if (item.getProductCount() == 1) {
            // The product was fetched before the counts were checked but is used only in this
            // one-product branch.
            cachedId=product.getId();
            FragmentManager fm = getSupportFragmentManager();
            ItemInfoDialog itd = new ItemInfoDialog();
            itd.setDescription(product.getDescription());
            itd.setTitle(product.getTitle());
            itd.setProduct(product);
            // Only when getLowestValidPrice returns a value is a price shown: the first element of
            // getPrices, formatted for the app's locale.
            if (product.getLowestValidPrice() != null) {
                itd.setPrice(((List<Price>) product.getPrices()).get(0).getFormattedPrice(mApp.getLocale()));
            }
            itd.setDelete(true);
            itd.setContext(mContext);
            itd.setListener(new ItemInfoDialog.Listener() {
                @Override
                public void onDoneClicked() {

                }

                @Override
                public void onDeleteClicked() {
                    // Items whose sync status is 3 are deleted from the local database at once;
                    // all others are saved with status 1 and synced. Either way the row then
                    // collapses and the product id is recorded, and a JSON failure there is only
                    // printed.
                    if (item.getGaeModelSyncStatus() != 3) {
                        item.setGaeModelSyncStatus(1);
                        item.save();
                        mApp.syncGaeCache();  //for deleting an item that has been saved to the server
                    } else { // Hasn't been saved remotely yet so we can delete fully
                        item.delete();
                    }
                    deleteCell(view, viewIndex);

                    try {
                        mPrefs.addCachedIdToJson(cachedId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDetailsClicked() {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens the product's URL in any activity that can view it.
                    browserIntent.setData(Uri.parse(product.getUrl()));
                    mContext.startActivity(browserIntent);

                }

                @Override
                public void onDetachCall() {
                    infoClicked = false;
                }
            });

            itd.show(fm, null);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The flag is set before the superclass handles the back press.
        disableReloadList = true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set after the superclass's onCreate so the first list load on this screen fades in.
        fromMenu = true;
    }
}
