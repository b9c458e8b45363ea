/*
 * Drives the app through choosing an account and then creating, browsing, editing, deleting and
 * sharing lists, and checks both the local database and the backend's copy of each list. Each test
 * starts from newUser, firstList or a directly started screen. It taps rows, menu items and dialog
 * buttons through host and Ui, calling host.settle after each action and before any lookup or
 * assertion. It then reads lists back with lists() and compares them with backend.lists, which is
 * keyed by each list's server id. Because lists() orders rows by _id, index 0 is always the first
 * list made and index 1 the second, and several tests depend on that order.
 */
package com.torletor.sentientproducts.android.youwish.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.torletor.sentientproducts.android.shared.data.AffiliateOwnedProduct;
import com.torletor.sentientproducts.android.shared.data.Price;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.Host;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.Ui;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.activities.ListCreatorActivity;
import com.torletor.sentientproducts.android.youwish.activities.ListOrganizerActivity;
import com.torletor.sentientproducts.android.youwish.widgets.WishItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** J3 to J7: accounts, creating, browsing, editing, deleting and sharing lists. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest extends JobTest {

	/** A new user of this device's account, on the list creator. */
	private ListCreatorActivity newUser() {
		// The account is added before launch so that the launch finds it. The call on the next
		// line then expects the front screen to be a ListCreatorActivity, which is where a user
		// with no lists starts.
		Host.addGoogleAccount("ann@example.com");
		host.launch();
		return host.front(ListCreatorActivity.class);
	}

	private List<YouWishList> lists() {
		// Ordering by row id keeps creation order, so get(0) is the oldest list. Without orderBy,
		// the order of the rows would be left to the database.
		return new Select().from(YouWishList.class).orderBy("_id").execute();
	}

	@Test
	public void j4_occasionRowCreatesASyncedList() throws Exception {
		ListCreatorActivity creator = newUser();
		// tapRow picks the row of the occasion list whose txtTitle reads "Christmas". The
		// assertions below expect that one tap to create the list with a December 25 occasion,
		// show a toast, store the list's id as the last selected list and give it a server id
		// whose backend entry carries the same name.
		Ui.tapRow((ListView) creator.findViewById(R.id.holiday_listview), R.id.txtTitle, "Christmas");
		host.settle();

		YouWishList list = lists().get(0);
		assertEquals("Christmas", list.getName());
		assertEquals(Calendar.DECEMBER, list.getOccasionMonth());
		assertEquals(25, list.getOccasionDay());
		assertEquals("Created a new Christmas wishlist.", ShadowToast.getTextOfLatestToast());
		assertEquals((long) list.getId(), YouWishApplication.getInstance().getPreferences().getLastSelectedList());
		assertNotNull(list.getGaeId());
		assertEquals("Christmas", backend.lists.get(list.getGaeId()).fields.getString("name"));
	}

	/** Creates a list from the organizer's menu, the way a user with lists does. */
	private void createFromMenu(String occasion) {
		// The front screen must offer the create-list menu item, as the organizer does. Settling
		// after the menu click lets the creator become the front screen before its occasion list
		// is looked up.
		shadowOf(host.front()).clickMenuItem(R.id.menu_create_list);
		host.settle();
		Ui.tapRow((ListView) host.front().findViewById(R.id.holiday_listview), R.id.txtTitle, occasion);
		host.settle();
	}

	/**
	 * Writes a product, its price and a list item straight to the database without going through
	 * the UI. Because of that, callers must notify the list's content URI before the organizer
	 * shows the new items.
	 */
	private static WishListItem item(YouWishList list, String title, long cents, int priority, long added) {
		AffiliateOwnedProduct product = new AffiliateOwnedProduct();
		product.setTitle(title);
		product.setGaeName("test-" + title);
		product.save();
		// The price is given in cents, so 4999 is later expected to show as "$49.99".
		product.addPrice(new Price("USD", cents, new java.util.Date()));
		// For the id adjustment below, an item added at 3000 gets ten times its generated id plus
		// 3, and one added at 1000 gets plus 1. So the three items in j5 end up with distinct ids
		// even when created together.
		WishListItem item = new WishListItem(list, product, null);
		// Items made within one millisecond would share a sql id.
		item.setSqlId(item.getSqlId() * 10 + added / 1000);
		item.setPriority(priority);
		// j5 uses the dates 3000, 1000 and 2000 for Sled, Mittens and Cocoa. Neither date order,
		// Mittens-Cocoa-Sled or Sled-Cocoa-Mittens, matches an order the test asserts.
		item.setDateAdded(added);
		item.save();
		return item;
	}

	@Test
	public void j3_pickedAccountBecomesTheActiveUser() {
		ListCreatorActivity creator = newUser();
		Host.addGoogleAccount("bob@example.com");
		// Setting accountToPick makes the account picker answer with bob. The assertions then
		// require bob to be the active user, the stored account, registered locally and present in
		// the backend's users.
		host.accountToPick = "bob@example.com";
		shadowOf(creator).clickMenuItem(R.id.menu_account_name);
		host.settle();

		User bob = User.getUserByAccount("bob@example.com");
		assertEquals(bob.getId(), YouWishApplication.getInstance().getActiveUser().getId());
		assertEquals("bob@example.com", YouWishApplication.getInstance().getPreferences().getUserAccount());
		assertTrue(User.getUserByAccount("bob@example.com").isRegistered());
		assertTrue(backend.users.containsKey("bob@example.com"));

		// With no account to pick, opening the account menu again must leave bob as the stored
		// account.
		host.accountToPick = null;
		shadowOf(host.front()).clickMenuItem(R.id.menu_account_name);
		host.settle();
		assertEquals("bob@example.com", YouWishApplication.getInstance().getPreferences().getUserAccount());
	}

	@Test
	public void j3_withoutAnActiveUserTheOccasionWaitsForThePickedAccount() {
		// The organizer is started while there is no active user, yet the next steps expect the
		// creator to be in front. The account exists only after the picker adds it, so the
		// Christmas tap must wait for the picked account before it creates the list.
		host.start(new Intent(host.app, ListOrganizerActivity.class));
		// The account is added on the device from the picker.
		Host.addGoogleAccount("ann@example.com");
		host.accountToPick = "ann@example.com";
		Ui.tapRow((ListView) host.front(ListCreatorActivity.class).findViewById(R.id.holiday_listview), R.id.txtTitle,
				"Christmas");
		host.settle();

		assertEquals("ann@example.com", YouWishApplication.getInstance().getActiveUser().getAccountName());
		assertEquals("Christmas", lists().get(0).getName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j4_customNameAndDuplicateConfirmation() {
		ListCreatorActivity creator = newUser();
		// The "Make one up!" row opens a dialog for a custom name instead of creating a list at
		// once.
		Ui.tapRow((ListView) creator.findViewById(R.id.holiday_listview), R.id.txtTitle, "Make one up!");
		host.settle();
		host.screenshot("custom-title");
		Ui.labelsWhole(R.id.custom_list_cancel, R.id.custom_list_done);
		((EditText) Ui.dialogView(R.id.custom_list_name_edittext)).setText("Road trip");
		Ui.dialogView(R.id.custom_list_done).performClick();
		host.settle();
		assertEquals("Road trip", lists().get(0).getName());

		// After "Road trip", the first Christmas makes 2 lists. The second Christmas stops at a
		// duplicate confirmation, so the count stays at 2 until the user answers.
		createFromMenu("Christmas");
		createFromMenu("Christmas");
		assertEquals(2, lists().size());
		host.screenshot("duplicate-list");
		Ui.dialogView(R.id.yes_no_dialog_button_no).performClick();
		host.settle();
		assertEquals(2, lists().size());
		// Answering no leaves the creator in front, so its Christmas row can be tapped again.
		// Answering yes this time adds the third list.
		Ui.tapRow((ListView) host.front().findViewById(R.id.holiday_listview), R.id.txtTitle, "Christmas");
		host.settle();
		Ui.dialogView(R.id.yes_no_dialog_button_yes).performClick();
		host.settle();
		assertEquals(3, lists().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j5_organizerShowsListsItemsSortAndTutorial() {
		firstList("Birthday");
		createFromMenu("Christmas");
		// Birthday comes first from firstList, so the Christmas list created from the menu is at
		// index 1.
		YouWishList christmas = lists().get(1);
		item(christmas, "Sled", 4999, 1, 3000);
		item(christmas, "Mittens", 1500, 2, 1000);
		item(christmas, "Cocoa", 899, 0, 2000);
		// The items were saved directly, so the organizer learns of them only through this change
		// notification on the list's URI.
		host.front().getContentResolver().notifyChange(christmas.getContentUri(), null);
		host.settle();

		ListOrganizerActivity organizer = host.front(ListOrganizerActivity.class);
		android.app.ActionBar bar = organizer.getActionBar();
		assertEquals(android.app.ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		// The action bar lists one navigation entry per list, which makes two here.
		assertEquals(2, bar.getNavigationItemCount());
		assertEquals(View.VISIBLE, organizer.findViewById(R.id.tutorial_overlay).getVisibility());
		organizer.findViewById(R.id.tutorial_overlay).performClick();
		assertEquals(View.GONE, organizer.findViewById(R.id.tutorial_overlay).getVisibility());

		assertEquals(Arrays.asList("Cocoa", "Mittens", "Sled"), Ui.texts((ListView) organizer.findViewById(R.id.list_wishlist), R.id.list_wishitem_title));
		WishItemView sled = (WishItemView) Ui.row((ListView) organizer.findViewById(R.id.list_wishlist), R.id.list_wishitem_title, "Sled");
		// Sled has priority 1, so only the first of its priority stars is visible.
		assertEquals("$49.99", ((TextView) sled.findViewById(R.id.list_wishitem_price)).getText().toString());
		assertEquals(View.VISIBLE, sled.findViewById(R.id.priority_first_star).getVisibility());
		assertEquals(View.INVISIBLE, sled.findViewById(R.id.priority_second_star).getVisibility());

		shadowOf(organizer).clickMenuItem(R.id.menu_sort);
		host.settle();
		host.screenshot("sort");
		Ui.labelsWhole(R.id.custom_list_cancel, R.id.custom_list_done);
		// Choosing sort by priority gives the order Mittens (2), Sled (1), Cocoa (0), highest
		// first. The choice is saved as sort style 2.
		Ui.dialogView(R.id.sort_by_priority).performClick();
		Ui.dialogView(R.id.custom_list_done).performClick();
		host.settle();
		assertEquals(Arrays.asList("Mittens", "Sled", "Cocoa"), Ui.texts((ListView) organizer.findViewById(R.id.list_wishlist), R.id.list_wishitem_title));
		assertEquals(2, YouWishApplication.getInstance().getPreferences().getSortStyle());

		host.screenshot("organizer");
		// Navigation item 0 is Birthday, which has no items, so the organizer's list becomes
		// empty.
		bar.setSelectedNavigationItem(0);
		host.settle();
		assertEquals(0, Ui.texts((ListView) organizer.findViewById(R.id.list_wishlist), R.id.list_wishitem_title).size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j6_editNameAndDateThenDelete() throws Exception {
		firstList("Birthday");
		createFromMenu("Wedding");
		ListOrganizerActivity organizer = host.front(ListOrganizerActivity.class);

		shadowOf(organizer).clickMenuItem(R.id.menu_edit_list);
		host.settle();
		host.screenshot("edit-list");
		Ui.dialogView(R.id.edit_dialog_name_button).performClick();
		host.settle();
		host.screenshot("rename-list");
		Ui.labelsWhole(R.id.custom_list_cancel, R.id.custom_list_done);
		((EditText) Ui.dialogView(R.id.custom_list_name_edittext)).setText("Our wedding");
		Ui.dialogView(R.id.custom_list_done).performClick();
		host.settle();
		// The Wedding list is the second one made, so it is read back at index 1.
		YouWishList wedding = lists().get(1);
		assertEquals("Our wedding", wedding.getName());
		assertEquals("Our wedding", backend.lists.get(wedding.getGaeId()).fields.getString("name"));

		shadowOf(organizer).clickMenuItem(R.id.menu_edit_list);
		host.settle();
		Ui.dialogView(R.id.edit_dialog_date_button).performClick();
		host.settle();
		((android.widget.DatePicker) Ui.dialogView(R.id.dialog_edit_date_picker)).updateDate(2030, Calendar.JUNE, 14);
		Ui.dialogView(R.id.dialog_edit_date_button_done).performClick();
		host.settle();
		// The list is read again so that the checks see the stored date and not the object read
		// before the edit. The date picker was set to June 14, 2030, and the backend's
		// occasion_date must equal the local value.
		wedding = lists().get(1);
		assertEquals(2030, wedding.getOccasionYear());
		assertEquals((long) wedding.getOccasionDate(),
				backend.lists.get(wedding.getGaeId()).fields.getLong("occasion_date"));

		// The server id is kept before the delete because the local row will be gone afterwards.
		long weddingServerId = wedding.getGaeId();
		shadowOf(organizer).clickMenuItem(R.id.menu_delete_list);
		host.settle();
		Ui.dialogView(R.id.yes_no_dialog_button_yes).performClick();
		host.settle();
		assertEquals(1, lists().size());
		assertTrue(!backend.lists.containsKey(weddingServerId));

		// The last list is deleted through the edit dialog, which asks for its own confirmation.
		// With no lists left, the creator must come to the front.
		shadowOf(host.front()).clickMenuItem(R.id.menu_edit_list);
		host.settle();
		Ui.dialogView(R.id.edit_dialog_delete_button).performClick();
		host.settle();
		Ui.dialogView(R.id.dialog_confirm_delete_button_yes).performClick();
		host.settle();
		assertEquals(0, lists().size());
		assertEquals(0, backend.lists.size());
		assertTrue(host.front() instanceof ListCreatorActivity);
	}

	@Test
	public void j7_shareMarksTheListSharedAndOffersItsUrl() throws Exception {
		firstList("Birthday");

		// A single share action must mark the list shareable, locally and on the backend, and open
		// a chooser. The chooser wraps an ACTION_SEND whose subject names the list and whose text
		// contains the list's share URL.
		shadowOf(host.front()).clickMenuItem(R.id.menu_share_list);
		host.settle();

		YouWishList list = lists().get(0);
		assertTrue(list.isShareable());
		assertTrue(backend.lists.get(list.getGaeId()).fields.getBoolean("shareable"));
		android.content.Intent chooser = host.lastExternal();
		assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
		android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
		assertEquals("Check out my Birthday Wishlist!", share.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT).contains(list.getShareUrl()));
	}
}
