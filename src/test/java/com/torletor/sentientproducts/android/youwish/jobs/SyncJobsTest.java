/*
 * Checks syncing between this device and a second device, the tablet, on the same account.
 * staleList makes the tablet change a list before this device edits its older copy, and the two
 * j16 tests resolve that conflict each way. j17 follows how the push registration id is kept or
 * renewed on boot and on package update. j18 sends push messages that act only when they name this
 * device's id. j19 takes the network away and brings it back, and expects a profile edit made
 * offline to reach the backend once the network returns.
 */
package com.torletor.sentientproducts.android.youwish.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.OtherDevice;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.Ui;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.activities.ListOrganizerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Locale;

/** J16 to J19: stale lists, push registration, push messages and the network state. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends JobTest {
	/**
	 * The tablet has its own uuid on the same account, and install() uses that uuid to tell the
	 * two installs apart on the backend.
	 */
	private final OtherDevice tablet = new OtherDevice(backend, "ann@example.com", "tablet-uuid");

	private static YouWishList list() {
		return new Select().from(YouWishList.class).executeSingle();
	}

	private static String gcmId() {
		return YouWishApplication.getInstance().getPreferences().getGcmId();
	}

	/**
	 * Returns the first backend install whose uuid is not the tablet's, or null if there is none.
	 * optString gives an empty string when uuid is absent, so an install without a uuid counts as
	 * this device's.
	 */
	private JSONObject install() {
		for (JSONObject install : backend.installs.values()) {
			if (!install.optString("uuid").equals("tablet-uuid")) {
				return install;
			}
		}
		return null;
	}

	/** The tablet changes the list; this device then renames it from its older copy. */
	private ListOrganizerActivity staleList() throws Exception {
		ListOrganizerActivity organizer = firstList("Birthday");
		tablet.register("Tablet");
		// The tablet renames the list on the backend and adds an item, which j16 later expects to
		// show as "Wooden Train Set". This device still holds the old copy when it renames the
		// list to "Bday".
		tablet.changeList(list().getGaeId(), "Birthday party", "catalogue-b00train01");
		shadowOf(organizer).clickMenuItem(R.id.menu_edit_list);
		host.settle();
		Ui.dialogView(R.id.edit_dialog_name_button).performClick();
		host.settle();
		((EditText) Ui.dialogView(R.id.custom_list_name_edittext)).setText("Bday");
		Ui.dialogView(R.id.custom_list_done).performClick();
		host.settle();

		assertTrue(list().hasStaleData());
		ImageButton add = (ImageButton) organizer.findViewById(R.id.add_button);
		// A stale list changes the add button's image to the notification_tag drawable. Opening
		// the add dialog then shows the stale-list choice instead.
		assertEquals(R.drawable.notification_tag, shadowOf(add.getDrawable()).getCreatedFromResId());
		Ui.openAddDialog(organizer);
		host.settle();
		return organizer;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j16_staleListTakesTheRemoteCopy() throws Exception {
		ListOrganizerActivity organizer = staleList();
		host.screenshot("stale-list");
		// Taking the remote copy replaces the local name and items with the tablet's.
		Ui.dialogView(R.id.stale_list_button_remote).performClick();
		host.settle();

		assertFalse(list().hasStaleData());
		assertEquals("Birthday party", list().getName());
		assertEquals(Arrays.asList("Wooden Train Set"),
				Ui.texts((ListView) organizer.findViewById(R.id.list_wishlist), R.id.list_wishitem_title));
	}

	@Test
	public void j16_staleListKeepsTheLocalCopy() throws Exception {
		staleList();
		// Keeping the local copy sends "Bday" to the backend and leaves the backend's copy with no
		// items, so the tablet's item is dropped.
		Ui.dialogView(R.id.stale_list_button_local).performClick();
		host.settle();

		assertFalse(list().hasStaleData());
		assertEquals("Bday", list().getName());
		assertEquals("Bday", backend.lists.get(list().getGaeId()).fields.getString("name"));
		assertEquals(0, backend.lists.get(list().getGaeId()).items.size());
	}

	@Test
	public void j17_pushRegistrationAtStartBootAndUpdate() throws Exception {
		firstList("Birthday");
		String first = gcmId();
		assertFalse(first.isEmpty());
		assertEquals(first, install().getString("gcm_id"));

		// A boot with an unchanged stored OS version keeps the same id.
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.settle();
		assertEquals(first, gcmId());

		SharedPreferences prefs = host.app.getSharedPreferences(host.app.getString(R.string.preference_file_name),
				Context.MODE_PRIVATE);
		// After 34 is written as the stored OS version, the next boot must produce a new id, send
		// it to the backend and store the running SDK_INT in place of 34.
		prefs.edit().putInt(host.app.getString(R.string.preference_key_os_version), 34).commit();
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.settle();
		String afterBoot = gcmId();
		assertNotEquals(first, afterBoot);
		assertEquals(afterBoot, install().getString("gcm_id"));
		assertEquals(android.os.Build.VERSION.SDK_INT,
				prefs.getInt(host.app.getString(R.string.preference_key_os_version), 0));

		// A package replacement also renews the id and sends it to the backend.
		host.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		host.settle();
		assertNotEquals(afterBoot, gcmId());
		assertEquals(gcmId(), install().getString("gcm_id"));
	}

	private void push(String action, long gaeId, String gcmIds) {
		// Builds a GCM receive message aimed at this app's package. The list's server id is sent
		// as a string, and gcm_ids is a comma-separated list of the devices meant to act on it.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(host.app.getPackageName())
				.putExtra("gcm_action", action).putExtra("gae_id", Long.toString(gaeId))
				.putExtra("email", "ann@example.com").putExtra("gcm_ids", gcmIds);
		host.app.sendOrderedBroadcast(message, null);
		host.settle();
	}

	@Test
	public void j18_pushMessagesUpdateAndDeleteTheList() throws Exception {
		firstList("Birthday");
		tablet.register("Tablet");
		long gaeId = list().getGaeId();
		tablet.changeList(gaeId, "Birthday party", "catalogue-b00train01");

		// The only id named belongs to another device, so this device ignores the update and keeps
		// the old name.
		push("update_list", gaeId, "gcm-elsewhere");
		assertEquals("Birthday", list().getName());

		// A Persian device writes numbers in its own digits.
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("fa"));
		try {
			// This device's id appears after a comma. The locale is restored in finally so that
			// later tests do not run under the Persian default.
			push("update_list", gaeId, "gcm-elsewhere," + gcmId());
		} finally {
			Locale.setDefault(before);
		}
		// The update replaces the name, brings the tablet's item with its note, and updates the
		// existing row without adding a second list.
		assertEquals("Birthday party", list().getName());
		assertEquals(1, list().getCompleteWishListItems().size());
		assertEquals("In red", list().getCompleteWishListItems().iterator().next().getNote());
		assertEquals(1, new Select().from(YouWishList.class).count());

		// The delete message removes the list, so list() finds no row and returns null.
		push("delete_list", gaeId, gcmId());
		assertNull(list());
	}

	@Test
	public void j19_organizerSyncsWhenTheNetworkComesBack() throws Exception {
		ListOrganizerActivity organizer = firstList("Birthday");
		ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Clearing the active network and broadcasting the change makes the app report itself
		// offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle();
		assertTrue(YouWishApplication.getInstance().isOffline());

		shadowOf(organizer).clickMenuItem(R.id.menu_profile);
		host.settle();
		((EditText) Ui.dialogView(R.id.dialog_username_edittext)).setText("Ann");
		Ui.dialogView(R.id.dialog_username_button_done).performClick();
		host.settle();
		// While offline, the new user name does not reach the backend.
		assertFalse(backend.users.get("ann@example.com").has("user_name"));

		// The network saved earlier is put back. If there was none, a connected Wi-Fi network is
		// made instead, so the broadcast always reports a live connection. Coming back online must
		// send the pending user name to the backend.
		shadowOf(connectivity).setActiveNetworkInfo(network != null ? network
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle();
		assertFalse(YouWishApplication.getInstance().isOffline());
		assertEquals("Ann", backend.users.get("ann@example.com").getString("user_name"));
	}
}
