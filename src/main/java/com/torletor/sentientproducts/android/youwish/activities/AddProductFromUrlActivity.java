/*
 * Receives text shared from another app with ACTION_SEND, treats it as a product URL and lets the
 * user pick a wishlist for it. onCreate reads the shared subject and text and tries to parse a
 * product code from the URL. Each onResume rebuilds the list UI and calls loadWishlists, whose
 * result arrives in wishListsLoaded. Picking a list either stores the product at once as a scanned
 * item, when a code was parsed, or passes the URL, name and list to AddProductActivity. A result
 * carrying an account name under request code 2 sets the active user and then adds the product.
 */
package com.torletor.sentientproducts.android.youwish.activities;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torletor.sentientproducts.android.shared.data.ProductCode;
import com.torletor.sentientproducts.android.shared.data.Scan;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.adapters.WishlistAdapter;
import com.torletor.sentientproducts.android.youwish.system.ProductCodeParser;

import java.util.Date;
import java.util.List;

public class AddProductFromUrlActivity extends GaeActivity {

	protected FragmentManager fm;
	protected Context context;
	protected YouWishApplication mApp;

	Animation animFadeIn;
	Animation animExpand;
	Animation animAscend;
	Animation animFadeOut;
	Animation coverFadeOut;
	
	protected WishlistAdapter mListsAdapter;
	protected ListView mWishlistsList = null;
	protected Typeface mOpenSansFont = null;
	/**
	 * The clicked row's id from the adapter, used as the YouWishList primary key when the item is
	 * stored.
	 */
	protected long mSelectedListId;
	protected String mSelectedListName;
	/**
	 * Null when no code could be parsed from the shared URL, which sends the user to manual entry
	 * instead.
	 */
	protected ProductCode mProductCode;
	protected String mProductUrl = null;
	protected String mProductName = null;
	protected View content;
	protected View cover;
	protected ImageView mProgressSpinner;
	private ActionBar mActionBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out_search);
		setContentView(R.layout.activity_add_product_url);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		fm = getSupportFragmentManager();
		mApp = YouWishApplication.getInstance();
		mOpenSansFont = mApp.getSansFont();
		Intent intent = getIntent();
		// Only an ACTION_SEND carrying EXTRA_TEXT fills the product fields; otherwise they stay
		// null, and picking a list opens manual entry with a null URL and name.
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND) && intent.hasExtra(Intent.EXTRA_TEXT)) {
			mProductName = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			mProductUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
			Log.d("AddProductFromUrlActivity", "!!!!!!product url:" + mProductUrl);
			mProductCode = ProductCodeParser.productCodeFromUrl(mProductUrl);
			if (mProductCode != null)
				Log.d("AddProductFromUrlActivity", "!!!!!!!!product code:" + mProductCode.getCode());
		}
		// The action bar is set up here rather than in initViews, and it must exist before initUx,
		// which takes its themed context.
		initActionBar();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	protected void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setIcon(R.drawable.action_top);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customActionView = inflator.inflate(R.layout.actionbar_url, null);
		mActionBar.setCustomView(customActionView);
		TextView tv = (TextView)customActionView.findViewById(R.id.title);
		tv.setTypeface(mOpenSansFont);
		tv.setIncludeFontPadding(false);
	}

	/**
	 * Runs on every onResume, so it reloads the animations, finds the views again and replaces the
	 * adapter; the list stays empty until wishListsLoaded fills it.
	 */
	protected void initUx() {
		Log.d("AddProductFromUrlActivity", "initUx!!!!!!!!!!");
		animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_search);
		animExpand = AnimationUtils.loadAnimation(this, R.anim.expand_vertical);
		animAscend = AnimationUtils.loadAnimation(this, R.anim.text_raise);
		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_search);
		coverFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_search);

		cover = findViewById(R.id.list_editor_cover);
		content = findViewById(R.id.edit_list_content);
		mProgressSpinner = (ImageView)findViewById(R.id.list_editor_spinner);
		// From API 14 the rows are inflated with the action bar's themed context.
		if (Build.VERSION.SDK_INT >= 14)
			mListsAdapter = new WishlistAdapter(mActionBar.getThemedContext(), R.layout.list_select_wishlist);
		else
			mListsAdapter = new WishlistAdapter(this, R.layout.list_select_wishlist);

		mWishlistsList = (ListView)findViewById(R.id.listview_wishlists);
		mWishlistsList.setAdapter(mListsAdapter);
		mWishlistsList.setItemsCanFocus(true);
		mWishlistsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
				Log.d("AddProductFromUrlActivity", "click item:" + position);
				YouWishList list = mListsAdapter.getItem(position);
				mSelectedListName = list.getName();
				// Both fields are read later by addProductByCode, including after the account
				// result in onActivityResult.
				mSelectedListId = id;

				// With a parsed code the item is stored at once; otherwise the data goes to
				// AddProductActivity, and this activity finishes so that back does not return
				// here.
				if (mProductCode != null)
					addProductByCode();
				else {
					Intent manualActivity = new Intent(context, AddProductActivity.class);
					manualActivity.putExtra("list_id", id);
					manualActivity.putExtra("product_url", mProductUrl);
					manualActivity.putExtra("product_name", mProductName);
					manualActivity.putExtra("list_name", mSelectedListName);
					startActivity(manualActivity);
					finish();
				}
				overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_out_left);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 2 continues; any other result, including a cancel,
		// closes the activity without adding anything.
		if ((requestCode == 2) && (resultCode == RESULT_OK)) {
			String userName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			User user = User.getUserByAccount(userName);
			// As at application startup, an account without a local row gets a new unregistered
			// User.
			if (user == null) {
				user = new User();
				user.setAccountName(userName);
				user.setRegistered(false);
				user.save();
			}
			YouWishApplication.getInstance().setActiveUser(user);
			mApp.syncGaeCache();
			// Relies on mSelectedListId and mProductCode, which the earlier list click set.
			addProductByCode();
		}
		else{
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// initUx must run first because wishListsLoaded writes to the adapter and to the content
		// and cover views it looks up.
		initUx();
		loadWishlists();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_out_left);
	}

	/**
	 * Adds the product by its code the way a scanned barcode is added: an item with a Scan of the
	 * code on the chosen list, which the sync looks up.
	 */
	protected void addProductByCode() {
		// The Scan is saved before the item so that the item refers to a stored row; dateAdded is
		// in milliseconds since the epoch.
		YouWishList list = YouWishList.load(YouWishList.class, mSelectedListId);
		Scan scan = new Scan(mProductCode.getFormat(), mProductCode.getCode());
		scan.save();
		WishListItem item = new WishListItem();
		item.setWishList(list);
		item.setDateAdded(new Date().getTime());
		item.setScan(scan);
		item.save();
		// Notifying the list's content URI lets observers of that list refresh before the sync
		// starts.
		getContentResolver().notifyChange(list.getContentUri(), null);
		mApp.syncGaeCache();

		Toast.makeText(getApplicationContext(),"This item has been added to your " + mSelectedListName + " wishlist.", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	protected void wishListsLoaded(List<YouWishList> loadedLists) {
		Log.d("AddProductFromUrlActivity", "wishListsLoaded!!!!!!!!!!!!");
		// Clearing first keeps repeated deliveries from duplicating rows; a null result hides the
		// content and shows the cover instead.
		mListsAdapter.clear();
		if (loadedLists != null)
			mListsAdapter.addAll(loadedLists);
		mListsAdapter.notifyDataSetChanged();
		content.setVisibility(loadedLists != null ? View.VISIBLE : View.GONE);
		cover.setVisibility(loadedLists == null ? View.VISIBLE : View.GONE);
	}

}
