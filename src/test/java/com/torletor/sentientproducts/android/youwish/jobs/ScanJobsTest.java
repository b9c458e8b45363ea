/*
 * Checks barcode scanning into a list. Each test scans a code into a Birthday list. It then checks
 * the rows of the organizer's item list, the stored item and its product, whether any Scan rows
 * remain, and the product title held in the backend's copy of the list. A code with one match
 * becomes an item with a price and categories. A code with several matches shows a placeholder row
 * that lets the user pick one. A code with no match shows a placeholder that leads to manual
 * entry.
 */
package com.torletor.sentientproducts.android.youwish.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.torletor.sentientproducts.android.shared.data.ProductCategory;
import com.torletor.sentientproducts.android.shared.data.Scan;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.Ui;
import com.torletor.sentientproducts.android.youwish.activities.ListOrganizerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J9 and J10: scanning a barcode into a list, and picking one of several products found. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest extends JobTest {

	private ListOrganizerActivity scan(String code) {
		// This form creates the Birthday list first, so a test calls it only once. Later scans
		// pass the organizer they got back to the two-argument form.
		return scan(firstList("Birthday"), code);
	}

	private static ListView items(ListOrganizerActivity organizer) {
		return (ListView) organizer.findViewById(R.id.list_wishlist);
	}

	private static String price(ListOrganizerActivity organizer, String title) {
		// The row is found by its title text, and its price view is read as shown on screen.
		return ((TextView) Ui.row(items(organizer), R.id.list_wishitem_title, title)
				.findViewById(R.id.list_wishitem_price)).getText().toString();
	}

	/** The title of the product the backend's copy of the list holds for the item. */
	private String backendTitle(WishListItem item) throws Exception {
		// executeSingle assumes there is exactly one list. The backend's list is found by server
		// id, its item by the item's sql id, and the title is read from that item's product JSON.
		YouWishList list = new Select().from(YouWishList.class).executeSingle();
		return backend.lists.get(list.getGaeId()).items.get(item.getSqlId()).getJSONObject("product")
				.getString("title");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j9_scannerDialogShowsThePreview() {
		Ui.openAddDialog(firstList("Birthday"));
		host.settle();
		Ui.dialogView(R.id.dialog_button_scan_wrapper).performClick();
		host.settle();
		host.screenshot("scanner");
		Ui.dialogView(R.id.scanner_cancel_button).performClick();
		host.settle();
		// Cancelling the scanner must leave no item behind.
		assertEquals(0, new Select().from(WishListItem.class).count());
	}

	@Test
	public void j9_oneMatchBecomesTheItemsProduct() throws Exception {
		ListOrganizerActivity organizer = scan("4006381333931");

		assertEquals(Arrays.asList("Wooden Train Set"), Ui.texts(items(organizer), R.id.list_wishitem_title));
		WishListItem item = new Select().from(WishListItem.class).executeSingle();
		assertEquals("$34.99", price(organizer, "Wooden Train Set"));
		// Once the code matches one product, the item keeps no scan and no Scan row is left.
		assertNull(item.getScan());
		assertEquals(0, new Select().from(Scan.class).count());
		assertEquals("Wooden Train Set", backendTitle(item));
		List<String> categories = new ArrayList<>();
		// Each category is written as "Category in Parent", or on its own when it has no parent.
		// The whole list becomes the failure message, so a miss shows what was found.
		for (ProductCategory category : item.getProduct().getProductCategories()) {
			ProductCategory parent = category.getParentCategory();
			categories.add(category.getCategory() + (parent == null ? "" : " in " + parent.getCategory()));
		}
		assertTrue(categories.toString(), categories.contains("Wooden Toys in Toys"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j9_aCodeLeadingWithZeroIsFoundAndScanRowsShowNoPrice() throws Exception {
		// Its 13 digits start with 0, so the scanner reads it as a 12-digit UPC-A code.
		ListOrganizerActivity organizer = scan("0735412485014");
		WishListItem skillet = new Select().from(WishListItem.class).executeSingle();
		// The second code has several matches and the third has none. Their placeholder rows must
		// show an empty price, unlike the matched skillet.
		scan(organizer, "5012345678900");
		scan(organizer, "4006381333955");
		// The tutorial overlay is tapped away before the screenshot is taken.
		Ui.tap(organizer.findViewById(R.id.tutorial_overlay));
		host.screenshot("scans");

		assertEquals("$29.99", price(organizer, "Cast Iron Skillet"));
		assertEquals("", price(organizer, "Multiple products found"));
		assertEquals("", price(organizer, "No products found"));
		assertEquals("Cast Iron Skillet", backendTitle(skillet));
	}

	@Test
	public void j9_noMatchDropsTheScanAndOffersManualEntry() {
		ListOrganizerActivity organizer = scan("1234567890128");

		// A code with no match keeps no Scan row either. The only trace is the "No products found"
		// row.
		assertEquals(0, new Select().from(Scan.class).count());
		assertEquals(Arrays.asList("No products found"), Ui.texts(items(organizer), R.id.list_wishitem_title));
		Ui.tapRow(items(organizer), R.id.list_wishitem_title, "No products found");
		host.settle();
		assertEquals("No Products Found", ((TextView) Ui.dialogView(R.id.yes_no_dialog_title)).getText().toString());
		// Answering yes opens AddProductActivity for manual entry, and no item exists yet at that
		// point.
		Ui.dialogView(R.id.yes_no_dialog_button_yes).performClick();
		host.settle();
		assertEquals("AddProductActivity", host.front().getClass().getSimpleName());
		assertEquals(0, new Select().from(WishListItem.class).count());
	}

	@Test
	public void j10_severalMatchesLetTheUserPickOne() throws Exception {
		ListOrganizerActivity organizer = scan("5012345678900");

		assertEquals(Arrays.asList("Multiple products found"), Ui.texts(items(organizer), R.id.list_wishitem_title));
		Ui.tapRow(items(organizer), R.id.list_wishitem_title, "Multiple products found");
		host.settle();
		ListView choices = (ListView) Ui.dialogView(R.id.multi_listview);
		// The chooser lists the matches in this order, and picking one and pressing done turns the
		// placeholder into an item for that product.
		assertEquals(Arrays.asList("Stainless Steel Water Bottle", "Insulated Water Bottle"),
				Ui.texts(choices, R.id.textview_product_title));
		Ui.tapRow(choices, R.id.textview_product_title, "Insulated Water Bottle");
		host.settle();
		Ui.dialogView(R.id.product_info_done_button).performClick();
		host.settle();

		WishListItem item = new Select().from(WishListItem.class).executeSingle();
		assertEquals("Insulated Water Bottle", item.getProduct().getTitle());
		assertEquals(0, new Select().from(Scan.class).count());
		// The next sync, here on coming back from the about screen, sends it.
		shadowOf(organizer).clickMenuItem(R.id.menu_about);
		host.settle();
		host.front().onBackPressed();
		host.settle();
		assertEquals(Arrays.asList("Insulated Water Bottle"), Ui.texts(items(organizer), R.id.list_wishitem_title));
		assertEquals("Insulated Water Bottle", backendTitle(item));
	}
}
