/*
 * Covers catalogue search, the item details dialog, priority stars, removals, failed sync counts,
 * the profile name, and the rate and about screens, each on a device whose first list was just
 * made. search opens the search screen from the add dialog and runs a query, and add builds on it
 * to put one product in the list and return to the organizer. heldItem reads what the backend
 * holds for an item, and failures reads the local database's failed sync counts.
 */
package com.torletor.sentientproducts.android.youwish.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.Ui;
import com.torletor.sentientproducts.android.youwish.activities.ListOrganizerActivity;
import com.torletor.sentientproducts.android.youwish.activities.SelectProductActivity;
import com.torletor.sentientproducts.android.youwish.widgets.WishItemView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J8 and J13 to J15: searching and adding products, item details, profile, rating and about. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest extends JobTest {

	private static YouWishList list() {
		return new Select().from(YouWishList.class).executeSingle();
	}

	private SelectProductActivity search(ListOrganizerActivity organizer, String terms) {
		Ui.openAddDialog(organizer);
		host.settle();
		Ui.dialogView(R.id.dialog_button_search_wrapper).performClick();
		host.settle();
		SelectProductActivity select = host.front(SelectProductActivity.class);
		// The search field lives in the action bar's custom view, not in the activity layout.
		EditText field = (EditText) select.getActionBar().getCustomView().findViewById(R.id.search_edittext);
		field.setText(terms);
		// Sending the search editor action runs the query, as the keyboard's search key would.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		return select;
	}

	/** Searches the catalogue, adds the product with that title and goes back to the list. */
	private void add(ListOrganizerActivity organizer, String terms, String title) {
		SelectProductActivity select = search(organizer, terms);
		Ui.tapRow((ListView) select.findViewById(R.id.list_search_results), R.id.textview_product_title, title);
		host.settle();
		// The done button of the product dialog adds the product; going back returns to the
		// organizer, so the next add starts from there.
		Ui.dialogView(R.id.product_info_done_button).performClick();
		host.settle();
		select.onBackPressed();
		host.settle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j8_searchAndAddAProduct() throws Exception {
		ListOrganizerActivity organizer = firstList("Christmas");
		SelectProductActivity select = search(organizer, "water bottle");

		ListView results = (ListView) select.findViewById(R.id.list_search_results);
		assertEquals(Arrays.asList("Stainless Steel Water Bottle", "Insulated Water Bottle"),
				Ui.texts(results, R.id.textview_product_title));
		// The note that no more results remain shows once the two hits are all there is.
		assertEquals(View.VISIBLE, select.findViewById(R.id.no_remaining_results_tv).getVisibility());
		host.screenshot("search");

		Ui.tapRow(results, R.id.textview_product_title, "Insulated Water Bottle");
		host.settle();
		assertEquals("Lowest price new: $18.99", ((TextView) Ui.dialogView(R.id.info_price)).getText().toString());
		host.screenshot("item-info");
		Ui.dialogView(R.id.product_info_done_button).performClick();
		host.settle();
		assertEquals("Insulated Water Bottle was added to Christmas.", ShadowToast.getTextOfLatestToast());

		select.onBackPressed();
		host.settle();
		assertEquals(Arrays.asList("Insulated Water Bottle"),
				Ui.texts((ListView) organizer.findViewById(R.id.list_wishlist), R.id.list_wishitem_title));
		WishListItem item = new Select().from(WishListItem.class).executeSingle();
		JSONObject held = backend.lists.get(list().getGaeId()).items.get(item.getSqlId());
		// The backend holds the item with the product's catalogue name and the same gae id that
		// the local item got back.
		assertEquals("catalogue-b00bottl04", held.getJSONObject("product").getString("gae_name"));
		assertEquals((long) item.getGaeId(), held.getLong("gae_id"));
	}

	@Test
	public void j8_searchWithoutHitsEndsAtOnce() {
		SelectProductActivity select = search(firstList("Christmas"), "unicorn");
		// The adapter keeps one row that is not a hit, so a count of 1 means no hits at all, while
		// the end-of-results note still shows.
		assertEquals(0, ((ListView) select.findViewById(R.id.list_search_results)).getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, select.findViewById(R.id.no_remaining_results_tv).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j8_detailsOfAProductWithoutAPictureCloseWhenTheDeviceTurns() {
		SelectProductActivity select = search(firstList("Christmas"), "gift card");
		Ui.tapRow((ListView) select.findViewById(R.id.list_search_results), R.id.textview_product_title, "Gift Card");
		host.settle();
		host.screenshot("item-info-no-picture");
		// The image spinner, found through the dialog's root view, must be gone for a product
		// without a picture.
		assertEquals(View.GONE, Ui.dialogView(R.id.product_info_image).getRootView().findViewById(R.id.image_spinner)
				.getVisibility());

		// Recreating the top activity, as a rotation does, must dismiss the details dialog without
		// adding the product.
		host.stack.get(host.stack.size() - 1).recreate();
		host.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, new Select().from(WishListItem.class).count());
	}

	private List<String> shownItems(ListOrganizerActivity organizer) {
		return Ui.texts((ListView) organizer.findViewById(R.id.list_wishlist), R.id.list_wishitem_title);
	}

	private JSONObject heldItem(String title) throws Exception {
		// Scans the one list's backend items for the first whose product has that title; null
		// means the backend holds no such item.
		for (JSONObject item : backend.lists.get(list().getGaeId()).items.values()) {
			if (item.getJSONObject("product").getString("title").equals(title)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void j13_detailsRemoveAndPriority() throws Exception {
		ListOrganizerActivity organizer = firstList("Christmas");
		add(organizer, "bottle", "Insulated Water Bottle");
		add(organizer, "skillet", "Cast Iron Skillet");
		ListView items = (ListView) organizer.findViewById(R.id.list_wishlist);
		assertTrue(heldItem("Cast Iron Skillet") != null);

		// Each long press moves the item's priority one step, here from none to 1, which shows the
		// first star.
		Ui.longPressRow(items, R.id.list_wishitem_title, "Cast Iron Skillet");
		host.settle();
		WishItemView skillet = (WishItemView) Ui.row(items, R.id.list_wishitem_title, "Cast Iron Skillet");
		assertEquals(View.VISIBLE, skillet.findViewById(R.id.priority_first_star).getVisibility());
		// The next sync, here on coming back from the about screen, sends it.
		shadowOf(organizer).clickMenuItem(R.id.menu_about);
		host.settle();
		host.front().onBackPressed();
		host.settle();
		assertEquals(1, heldItem("Cast Iron Skillet").getInt("priority"));
		Ui.longPressRow(items, R.id.list_wishitem_title, "Cast Iron Skillet");
		host.settle();
		// The second press raises the priority to 2.
		assertEquals(2, (int) new Select().from(WishListItem.class).where("priority=2").<WishListItem>executeSingle().getPriority());
		Ui.longPressRow(items, R.id.list_wishitem_title, "Cast Iron Skillet");
		host.settle();
		// A third press wraps back to no priority, so no item has a nonzero priority and the
		// second star hides.
		assertEquals(0, new Select().from(WishListItem.class).where("priority<>0").count());
		skillet = (WishItemView) Ui.row(items, R.id.list_wishitem_title, "Cast Iron Skillet");
		assertEquals(View.INVISIBLE, skillet.findViewById(R.id.priority_second_star).getVisibility());

		Ui.tapRow(items, R.id.list_wishitem_title, "Insulated Water Bottle");
		host.settle();
		assertEquals("Lowest price new: $18.99", ((TextView) Ui.dialogView(R.id.info_price)).getText().toString());
		// For an item already in the list the done button reads Remove, and clicking it removes
		// the item here and on the backend, leaving one local row.
		assertEquals("Remove", ((TextView) Ui.dialogView(R.id.product_info_done_button)).getText().toString());
		Ui.dialogView(R.id.product_info_done_button).performClick();
		host.settle();
		assertEquals(Arrays.asList("Cast Iron Skillet"), shownItems(organizer));
		assertEquals(null, heldItem("Insulated Water Bottle"));
		assertEquals(1, new Select().from(WishListItem.class).count());
	}

	/** How often the calls for each item failed, by title, "scan" for an item still waiting on its scan. */
	private static List<String> failures() {
		List<String> failures = new ArrayList<>();
		// Ordering by _id lists items in the order they were made; an item whose product has not
		// loaded yet reads "scan".
		for (WishListItem item : new Select().from(WishListItem.class).orderBy("_id").<WishListItem>execute()) {
			failures.add((item.getProduct() == null ? "scan" : item.getProduct().getTitle()) + " "
					+ item.getGaeModelFailedSyncAttempts());
		}
		return failures;
	}

	@Test
	public void j13_aFailedCallCountsAgainstItsOwnItemAlone() {
		ListOrganizerActivity organizer = firstList("Christmas");
		add(organizer, "bottle", "Insulated Water Bottle");
		add(organizer, "skillet", "Cast Iron Skillet");
		ListView items = (ListView) organizer.findViewById(R.id.list_wishlist);
		// With the backend stopped, every call fails, so each sync adds one to the failure count
		// of each item it sends.
		backend.stop();
		Ui.longPressRow(items, R.id.list_wishitem_title, "Cast Iron Skillet");
		Ui.longPressRow(items, R.id.list_wishitem_title, "Insulated Water Bottle");
		shadowOf(organizer).clickMenuItem(R.id.menu_about);
		host.settle();
		host.front().onBackPressed();
		host.settle();
		// One sync after the two priority changes counts one failure for each item, not two for a
		// single item.
		assertEquals(Arrays.asList("Insulated Water Bottle 1", "Cast Iron Skillet 1"), failures());

		scan(organizer, "4006381333931");
		// The scan adds an item and runs a sync: the two older items go to 2, and the scanned
		// item, still without a product, starts at 1.
		assertEquals(Arrays.asList("Insulated Water Bottle 2", "Cast Iron Skillet 2", "scan 1"), failures());

		// Each removal syncs, so the bottle's removal is sent twice and the skillet's once.
		for (String title : Arrays.asList("Insulated Water Bottle", "Cast Iron Skillet")) {
			Ui.tapRow(items, R.id.list_wishitem_title, title);
			host.settle();
			Ui.dialogView(R.id.product_info_done_button).performClick();
			host.settle();
		}
		// Each of the two removals runs a sync that fails for all three items, adding 2 to each
		// count: 2+2 = 4 and 1+2 = 3.
		assertEquals(Arrays.asList("Insulated Water Bottle 4", "Cast Iron Skillet 4", "scan 3"), failures());
	}

	@Test
	public void j13_loadingScannedItemCanBeDeleted() {
		ListOrganizerActivity organizer = firstList("Christmas");
		backend.stop();
		scan(organizer, "4006381333931");
		ListView items = (ListView) organizer.findViewById(R.id.list_wishlist);
		// With the backend down the scanned product never loads, so the row keeps its loading
		// title and its dialog offers delete.
		Ui.tapRow(items, R.id.list_wishitem_title, "Loading product…");
		host.settle();
		assertEquals("Loading Scanned Item", ((TextView) Ui.dialogView(R.id.scanned_item_title)).getText().toString());
		Ui.dialogView(R.id.scanned_item_delete_button).performClick();
		host.settle();
		assertEquals(0, shownItems(organizer).size());
	}

	@Test
	public void j14_profileNameIsSavedAndSynced() throws Exception {
		ListOrganizerActivity organizer = firstList("Christmas");
		shadowOf(organizer).clickMenuItem(R.id.menu_profile);
		host.settle();
		// Pressing done with the name field left empty keeps the user's name null.
		Ui.dialogView(R.id.dialog_username_button_done).performClick();
		host.settle();
		assertEquals(null, User.getUserByAccount("ann@example.com").getUserName());

		shadowOf(organizer).clickMenuItem(R.id.menu_profile);
		host.settle();
		((EditText) Ui.dialogView(R.id.dialog_username_edittext)).setText("Ann");
		Ui.dialogView(R.id.dialog_username_button_done).performClick();
		host.settle();
		assertEquals("Ann", User.getUserByAccount("ann@example.com").getUserName());

		// The next sync, here on coming back from the about screen, sends it.
		shadowOf(organizer).clickMenuItem(R.id.menu_about);
		host.settle();
		host.front().onBackPressed();
		host.settle();
		// The backend keeps users by account name, and the name reaches it only with the next
		// sync.
		assertEquals("Ann", backend.users.get("ann@example.com").getString("user_name"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j15_rateFeedbackKittenAndAbout() {
		ListOrganizerActivity organizer = firstList("Christmas");
		shadowOf(organizer).clickMenuItem(R.id.menu_rate_app);
		host.settle();
		TextView kitten = (TextView) Ui.dialogView(R.id.rate_kitten);
		android.text.Spanned text = (android.text.Spanned) kitten.getText();
		// The kitten link is the first clickable span in the rate dialog's text, and its click
		// opens the kitten dialog.
		text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(kitten);
		host.settle();
		assertTrue(Ui.dialogView(R.id.kitten_image) != null);
		host.screenshot("kitten");
		Ui.dialogView(R.id.kitten_close_button).performClick();
		host.settle();
		Ui.dialogView(R.id.rate_button).performClick();
		host.settle();
		// The rate button starts an external intent that wraps the store intent as its
		// EXTRA_INTENT, as a chooser does; the wrapped intent's data names the app's package.
		android.content.Intent market = host.lastExternal().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		assertEquals("market://details?id=com.torletor.sentientproducts.android.youwish", market.getDataString());

		shadowOf(organizer).clickMenuItem(R.id.menu_rate_app);
		host.settle();
		Ui.dialogView(R.id.feedback_button).performClick();
		host.settle();
		android.content.Intent mail = host.lastExternal().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());
		// Sending feedback also marks the user as having rated.
		assertTrue(User.getUserByAccount("ann@example.com").hasRated());

		shadowOf(organizer).clickMenuItem(R.id.menu_about);
		host.settle();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.front().findViewById(R.id.pager);
		// The about screen has three pages: credits, terms of service and what's new.
		assertEquals(3, pager.getAdapter().getCount());
		host.screenshot("about-1");
		TextView credit = (TextView) host.front().findViewById(R.id.about_abs);
		assertEquals("ActionBarSherlock", credit.getText().toString());
		// Each credit and contact label opens its link as an external intent, which is checked
		// through the last one started.
		Ui.tap(credit);
		host.settle();
		assertEquals("http://actionbarsherlock.com/", host.lastExternal().getDataString());
		Ui.tap(host.front().findViewById(R.id.about_contact));
		host.settle();
		assertEquals("http://thepiratebay.org/", host.lastExternal().getDataString());
		Ui.tap(host.front().findViewById(R.id.about_ostf));
		host.settle();
		assertEquals("https://www.google.com/fonts/specimen/Open+Sans", host.lastExternal().getDataString());
		pager.setCurrentItem(1);
		host.settle();
		host.screenshot("about-2");
		assertEquals("Terms of service", ((TextView) host.front().findViewById(R.id.tTos1)).getText().toString());
		pager.setCurrentItem(2);
		host.settle();
		host.screenshot("about-3");
		assertEquals("What's new", ((TextView) host.front().findViewById(R.id.whatsnew)).getText().toString());
	}

	@Test
	public void j15_rateDialogComesByItselfAfterFiveItems() {
		ListOrganizerActivity organizer = firstList("Christmas");
		for (String title : new String[] { "Wooden Train Set", "Plush Teddy Bear", "Chef's Knife", "Mystery Novel",
				"Camping Lantern" }) {
			// Each title serves both as the search terms and as the result to pick.
			add(organizer, title, title);
		}
		assertEquals(false, User.getUserByAccount("ann@example.com").hasRated());
		// Launching again after five added items shows the rate dialog by itself and marks the
		// user as rated straight away.
		host.launch();
		assertTrue(Ui.dialogView(R.id.rate_button) != null);
		assertTrue(User.getUserByAccount("ann@example.com").hasRated());
	}
}
