/*
 * Screen where the user picks an occasion and a new wishlist is created for it. Tapping a holiday
 * row, or entering a name in the custom-occasion dialog, calls onCreateListClicked. Without an
 * active user this first opens the account picker with request 19 and resumes in onActivityResult.
 * With a user, it asks for confirmation when a list of that name already exists, then createList
 * saves the list, starts SyncGaeCacheService and finishes the activity. The hasList extra decides
 * whether the action bar shows the home button and whether the back key leaves to the home screen.
 */
package com.torletor.sentientproducts.android.youwish.activities;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torletor.sentientproducts.android.shared.data.Holiday;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.adapters.HolidayAdapter;
import com.torletor.sentientproducts.android.youwish.animations.listeners.TransitionAnimationListener;
import com.torletor.sentientproducts.android.youwish.dialogs.CustomOccasionDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.HelpDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.YesNoDialog;
import com.torletor.sentientproducts.android.youwish.dialogs.listeners.CreateListHelpDialogListener;
import com.torletor.sentientproducts.android.youwish.helpers.AccountHelper;
import com.torletor.sentientproducts.android.youwish.helpers.HolidayDates;
import com.torletor.sentientproducts.android.youwish.services.SyncGaeCacheService;

import java.util.Calendar;

public class ListCreatorActivity extends BaseActivity {
	private static final String TAG = ListCreatorActivity.class.getName();

	/**
	 * Sets the display order of the holiday rows; entry 11's name must match the string checked in
	 * onItemClick, or the custom-name dialog can no longer be opened.
	 */
	protected static final Holiday[] holidays = new Holiday[12];
	static {
		holidays[0] = new Holiday("Christmas",
				R.drawable.holiday_christmas2);
		holidays[1] = new Holiday("Birthday", R.drawable.holiday_birthday);
		holidays[2] = new Holiday("Hanukkah", R.drawable.holiday_hankuh);
		holidays[3] = new Holiday("Anniversary", R.drawable.holiday_anniversary);
		holidays[4] = new Holiday("Graduation",
				R.drawable.holiday_graduation);
		holidays[5] = new Holiday("Baby Shower", R.drawable.holiday_shower);
		holidays[6] = new Holiday("Mother's Day", R.drawable.holiday_mother2);
		holidays[7] = new Holiday("Father's Day", R.drawable.holiday_father2);
		holidays[8] = new Holiday("Wedding", R.drawable.holiday_wedding);
		holidays[9] = new Holiday("Bar Mitzvah", R.drawable.holiday_jew);
		holidays[10] = new Holiday("Because I'm Awesome",
				R.drawable.holiday_awesome2);
		holidays[11] = new Holiday("Make one up!", R.drawable.holiday_festivus);
	}

	protected HolidayAdapter adapter;
	protected Long editListId;
	protected Boolean hasList;

	protected ListView holidayList;
	protected RelativeLayout cover;
	protected ImageView spinner;

	protected TextView loadingText;
	protected TextView instructions;
	protected TextView title;

	MenuItem accountNameMenuItem;
	Menu actionMenu;

	protected CustomOccasionDialog mTitleDialog = null;
	protected HelpDialog mHelpDialog;

	/**
	 * The list name tapped while no account was active, created once the picker (19) returns.
	 */
	protected String mPendingListName;

	protected FragmentManager fragmentManager;

	protected ActionBar actionBar;

	@Override
	protected void preUxInitializations(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// When the extras are missing, editListId defaults to 1 and hasList to false.
		editListId = intent.getLongExtra("editList", 1);
		hasList = intent.getBooleanExtra("hasList", false);
		Log.d(TAG,"hasList:"+(hasList?"true":"false"));
	}

	protected void postUxInitializations(Bundle savedInstanceState) {

		mHelpDialog = new HelpDialog();
		mHelpDialog.setListener(new CreateListHelpDialogListener(
				mHelpDialog, cover, mFadeOutAnimation));

		// custom title dialog listener
		mTitleDialog = new CustomOccasionDialog();
		mTitleDialog.init(mContext);
		mTitleDialog.setListener(new CustomOccasionDialog.Listener() {
			@Override
			public void onOkay() {
				mTitleDialog.dismiss();
				// The dialog is dismissed before the entered name is passed on, so a custom name
				// follows the same creation path as a tapped row.
				onCreateListClicked(mTitleDialog.getOccasionName());
			}
		});

		AdapterView.OnItemClickListener holidayListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				// The name is read from the tapped row's title view, so it is whatever text the
				// adapter displayed for that holiday.
				TextView tvName = (TextView) v.findViewById(R.id.txtTitle);
				String name = tvName.getText().toString();
				// Only the "Make one up!" row opens the custom-name dialog; any other title
				// becomes the list name directly.
				if ("Make one up!".equals(name)) {
					mTitleDialog.show(mFragmentManager, null);
				} else
					onCreateListClicked(name);

			}
		};

		adapter = new HolidayAdapter(this, R.layout.list_holiday, holidays);
		holidayList = (ListView) findViewById(R.id.holiday_listview);
		holidayList.setAdapter(adapter);
		holidayList.setItemsCanFocus(true);
		holidayList.setOnItemClickListener(holidayListener);
	}

	@Override
	public void initSingletons(Bundle savedInstanceState) {
		super.initSingletons(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
	}

	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_list_creator);

		cover = (RelativeLayout) findViewById(R.id.list_editor_cover);
		spinner = (ImageView) findViewById(R.id.list_editor_spinner);
		loadingText = initTextView(R.id.list_editor_cover_text, null);
		instructions = initTextView(R.id.holiday_instruction, null);

		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View headerView = inflater.inflate(R.layout.titleview, null);
		// The inflated header is installed as the action bar's custom view below, replacing the
		// default title, which is hidden.
		title = initTextView(headerView, R.id.title, "Create A Wishlist");
		
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.action_top);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The home button is shown only when the user already has a list to return to.
		if(hasList) {
			actionBar.setDisplayShowHomeEnabled(true);
		}
		else {
			actionBar.setDisplayShowHomeEnabled(false);		
		}
		
		actionBar.setCustomView(headerView);
		ImageView img = (ImageView)findViewById(android.R.id.home);
		if (img != null) img.setImageResource(R.drawable.action_top);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        ImageView iconView = (ImageView)findViewById(android.R.id.home);
	        if (iconView != null) iconView.setImageResource(R.drawable.action_top);
	    } 
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_list_creator, menu);
		actionMenu = menu;
		actionMenu.setGroupVisible(R.id.group_action_items, true);

		// get account name menu item
		accountNameMenuItem = actionMenu.findItem(R.id.menu_account_name);

		// set the initial menu text
		String accountName = null;
		User u = mApp.getActiveUser();
		if (u != null) {
			accountName = u.getAccountName();
		}

		// accountNameMenuItem is assigned just above, so setAccountName must not run before the
		// options menu has been created.
		setAccountName(accountName);

		return true;
	}

	// sets the account name menu item's text
	// @param accountName if null, sets text to default value
	protected void setAccountName(String accountName) {
		if (accountName == null) {
			accountNameMenuItem.setTitle(getString(R.string.menu_account_name));
		} else {
			accountNameMenuItem.setTitle(accountName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Only a successful account pick is handled here; a cancelled pick or any other request
		// just finishes the screen.
		if (AccountHelper.isAccountRequest(requestCode)
				&& resultCode == RESULT_OK) {
			String acctName = result
					.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			// Reuses the stored user for this account name, and saves a new unregistered user only
			// when none is found.
			User u = User.getUserByAccount(acctName);
			if (u == null) {
				u = new User();
				u.setAccountName(acctName);
				u.setRegistered(false);
				u.save();
			}

			// reset the active user
			YouWishApplication.getInstance().setActiveUser(u);

			// force a synch to ensure the user is stored in the cache and on
			// the server
			Intent i = new Intent(this, SyncGaeCacheService.class);
			startService(i);

			// For 19, the list is created with the name tapped before the picker opened.
			switch (requestCode) {
			// Request 17 comes from the account-name menu item and simply closes the screen.
			// Request 19 comes from onCreateListClicked, whose pending name is now created for the
			// newly active user.
			case 17:
				hideEditList();
				break;
			case 19:
				onCreateListClicked(mPendingListName);
			}
		} else {
			hideEditList();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case 1:
			
			break;
		case android.R.id.home:
			this.finish();
			overridePendingTransition(R.anim.fade_in_activity,
					R.anim.slide_out_left);
			return super.onOptionsItemSelected(item);
		case R.id.menu_account_name:
			AccountHelper
					.showAccountPicker(this, null,
							17);
			break;
		case R.id.menu_about:
			Intent i = new Intent(getApplicationContext(), AboutActivity.class);
			startActivity(i);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.fade_in_activity,
				R.anim.slide_out_left);
	}
	
	void hideEditList() {
		this.finish();
		overridePendingTransition(R.anim.fade_in_activity,
				R.anim.slide_out_left);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When hasList is false, back launches the home screen, and returning true consumes the
		// key, so the default back handling that would finish this activity does not run.
		if (hasList || keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
			
		} else {
			// without a list, back goes to the home screen
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}
	}

	protected void onCreateListClicked(final String listName) {
		// Without an account the name is kept in mPendingListName, and creation resumes in
		// onActivityResult once request 19 returns.
		if (mApp.getActiveUser() == null) {
			mPendingListName = listName;
			AccountHelper.showAccountPicker(this,
					getString(R.string.message_google_account_required),
					19);
		} else {
			mFadeInAnimation.setAnimationListener(new TransitionAnimationListener() {
				@Override
				public void onTransitionFinished(Animation animation) {
				}

			});

			// The same value is used as both the occasion date and the shared date.
			final long date = getDateFromHoliday(listName);

			// A name this user already has needs Yes in the confirm dialog; No only dismisses the
			// dialog, and nothing is created.
			if (YouWishList.listCountForUserAndListName(
					mApp.getActiveUser(), listName) > 0) {
				Log.d(TAG,
						"You already have a wishlist for "
								+ listName);
				final YesNoDialog yesNoDialog = new YesNoDialog();
				String message = String.format(
						"You already have a list for %s.  Are you sure you want to create another?",
						listName);
				yesNoDialog.setText(message);
				yesNoDialog.setTitle("Create List");
				yesNoDialog
						.setListener(new YesNoDialog.Listener() {

							@Override
							public void onYesClicked() {
								createList(listName, date, date,
										true);

								yesNoDialog.dismiss();
							}

							@Override
							public void onNoClicked() {
								yesNoDialog.dismiss();
							}

							@Override
							public void onDetach() {
							}

						});

				yesNoDialog.show(fragmentManager, "CONFIRM_ADD_DUPLICATE_LIST_DIALOG");
			} else {
				createList(listName, date, date,
						true);
			}
		}
	}

	/**
	 * Returns epoch milliseconds for Christmas, Hanukkah, Mother's Day and Father's Day, and 0 for
	 * every other name; for example "Birthday" gives 0, and "christmas" matches because the
	 * comparison ignores case.
	 */
	private long getDateFromHoliday(String dateName) {
		long date = 0;
		Calendar calendar = Calendar.getInstance();

		if (dateName.equalsIgnoreCase("Christmas")) {
			// Only year, month and day are set, so the current time of day is kept, and the date
			// is 25 December of the current year even after that day has passed.
			calendar.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 25);
			date = calendar.getTimeInMillis();
		}
		if (dateName.equalsIgnoreCase("Hanukkah")) {
			date = HolidayDates.getHanukkahDate();
		}
		if (dateName.equalsIgnoreCase("Mother's Day")) {
			date = HolidayDates.getMotherDayDate();
		}
		if (dateName.equalsIgnoreCase("Father's Day")) {
			date = HolidayDates.getFathersDayDate();
		}
		return date;
	}

	protected void createList(String wishListName, long occasionDate,
			long sharedDate, boolean sharable) {
		YouWishList list = new YouWishList();
		list.setUser(mApp.getActiveUser());
		list.setName(wishListName);
		list.setOccasionDate(occasionDate);
		list.setSharedDate(sharedDate);
		list.setShareable(sharable);
		// The list is saved with sync status 3 before its id is read, because the id stored as the
		// last selected list only exists after save.
		list.setGaeModelSyncStatus(3);
		list.save();

		mPrefs.setLastSelectedList(list.getId());

		// Notifies observers of the list's content URI, such as cursor loaders on that table, so
		// they reload.
		getContentResolver().notifyChange(list.getContentUri(), null);

		Intent i = new Intent(this, SyncGaeCacheService.class);
		startService(i);

		
		Toast.makeText(this, String.format("Created a new %s wishlist.", wishListName),
				Toast.LENGTH_LONG).show();
		
		// Finishes with the same slide-out transition that the back key and the home button use.
		hideEditList();
	}

}
