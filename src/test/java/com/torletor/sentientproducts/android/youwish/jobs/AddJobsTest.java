/*
 * Runs the hand-made and shared-link ways of adding a product end to end against the backend, with
 * the camera shadowed so the photo button works. form walks from the organizer's add dialog to the
 * manual form, and share starts the link picker with a send intent, as another app would. The
 * tests then check the toast, the organizer's rows, the local database and what the backend holds.
 */
package com.torletor.sentientproducts.android.youwish.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.torletor.sentientproducts.android.shared.data.Image;
import com.torletor.sentientproducts.android.shared.data.UserOwnedProduct;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.DeviceCamera;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.Ui;
import com.torletor.sentientproducts.android.youwish.activities.AddProductActivity;
import com.torletor.sentientproducts.android.youwish.activities.AddProductFromUrlActivity;
import com.torletor.sentientproducts.android.youwish.activities.ListOrganizerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J11 and J12: adding a product by hand, and from a link another app shares. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddJobsTest extends JobTest {

	private AddProductActivity form(ListOrganizerActivity organizer) {
		Ui.openAddDialog(organizer);
		host.settle();
		// The manual entry is clicked directly rather than tapped, so its size on screen does not
		// matter.
		Ui.dialogView(R.id.dialog_button_manual_wrapper).performClick();
		host.settle();
		return host.front(AddProductActivity.class);
	}

	private static void type(AddProductActivity form, int field, String text) {
		((EditText) form.findViewById(field)).setText(text);
	}

	private YouWishList list() {
		// With one list in the database, the single row is the list just made in firstList.
		return new Select().from(YouWishList.class).executeSingle();
	}

	@Test
	public void j11_productAddedByHandWithPhotoIsSynced() throws Exception {
		ListOrganizerActivity organizer = firstList("Birthday");
		AddProductActivity form = form(organizer);
		type(form, R.id.add_product_name, "Knitted scarf");
		type(form, R.id.add_product_store, "Corner Market");
		// The price text "$2.35" is expected back as an amount of 235, that is, in cents.
		type(form, R.id.add_product_price, "$2.35");
		type(form, R.id.add_product_note, "Green, please");
		// The photo is taken through the camera shadow set on the class.
		form.findViewById(R.id.add_product_photo_button).performClick();
		host.settle();
		host.screenshot("add-product");
		form.findViewById(R.id.add_product_save_button).performClick();
		host.settle();

		assertEquals("Knitted scarf was added to Birthday.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Knitted scarf"),
				Ui.texts((ListView) organizer.findViewById(R.id.list_wishlist), R.id.list_wishitem_title));
		UserOwnedProduct product = new Select().from(UserOwnedProduct.class).executeSingle();
		assertTrue(product.isManuallyAdded());
		assertEquals(235, product.getLowestValidPrice().getAmount());
		Image image = new Select().from(Image.class).executeSingle();
		// The saved image URL must lie under the backend's /images/ path, and the backend must
		// hold exactly one image.
		assertTrue(image.getUrl().startsWith(backend.url() + "/images/"));
		assertEquals(1, backend.images.size());
		WishListItem item = new Select().from(WishListItem.class).executeSingle();
		// The backend keeps each list under its gae id and the list's items under each item's
		// local sql id, so the item is looked up by both.
		JSONObject held = backend.lists.get(list().getGaeId()).items.get(item.getSqlId());
		assertEquals("Knitted scarf", held.getJSONObject("product").getString("title"));
		assertEquals("Corner Market", held.getJSONObject("product").getString("store_name"));
		assertTrue(backend.uploads.keySet().toString().contains("product"));
	}

	@Test
	public void j11_productWithoutANameIsRefused() {
		AddProductActivity form = form(firstList("Birthday"));
		type(form, R.id.add_product_store, "Corner Market");
		form.findViewById(R.id.add_product_save_button).performClick();
		host.settle();

		assertEquals("Please give the product a name.", ShadowToast.getTextOfLatestToast());
		// A refused save keeps the form in front, and neither an item nor a product is stored.
		assertEquals(form, host.front());
		assertEquals(0, new Select().from(WishListItem.class).count());
		assertEquals(0, new Select().from(UserOwnedProduct.class).count());
	}

	private AddProductFromUrlActivity share(String subject, String url) {
		// The send intent carries the subject and the link as plain text and is aimed at the link
		// picker by class name within host.app, the way a share from another app arrives.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, url)
				.setClassName(host.app, AddProductFromUrlActivity.class.getName());
		return (AddProductFromUrlActivity) host.start(send);
	}

	@Test
	public void j12_storeLinkIsAddedByItsCode() throws Exception {
		firstList("Birthday");
		AddProductFromUrlActivity picker = share("Teddy", "https://store.example/toy-barn/dp/B00TEDDY02");
		Ui.tapRow((ListView) picker.findViewById(R.id.listview_wishlists), R.id.txtTitle, "Birthday");
		host.settle();

		WishListItem item = new Select().from(WishListItem.class).executeSingle();
		// The title comes from the catalogue entry matched by the code in the link, not from the
		// shared subject "Teddy", and the backend holds the same title.
		assertEquals("Plush Teddy Bear", item.getProduct().getTitle());
		assertEquals("Plush Teddy Bear", backend.lists.get(list().getGaeId()).items.get(item.getSqlId())
				.getJSONObject("product").getString("title"));
	}

	@Test
	public void j12_otherLinkOpensThePrefilledForm() {
		firstList("Birthday");
		AddProductFromUrlActivity picker = share("Garden gnome", "https://gnomes.example/gnome.html");
		Ui.tapRow((ListView) picker.findViewById(R.id.listview_wishlists), R.id.txtTitle, "Birthday");
		host.settle();

		AddProductActivity form = host.front(AddProductActivity.class);
		// A link with no store code falls back to the manual form, with the subject filled in as
		// the name and the link as the URL.
		assertEquals("Garden gnome", ((EditText) form.findViewById(R.id.add_product_name)).getText().toString());
		assertEquals("https://gnomes.example/gnome.html",
				((EditText) form.findViewById(R.id.add_product_url)).getText().toString());
	}
}
