/*
 * Checks the first launch on a device. With an account that already has a list made by another
 * device, the launch must register this device, import the list and end on the organizer. With no
 * account, the splash screen must show a visible message. With the backend down, registration must
 * wait until a later sync. host.screens records the screens shown, in order, so the launch path
 * can be checked as a whole.
 */
package com.torletor.sentientproducts.android.youwish.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.torletor.sentientproducts.android.shared.data.Install;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.Host;
import com.torletor.sentientproducts.android.youwish.OtherDevice;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.Ui;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.activities.ListCreatorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** J2: the first run registers the device's Google account and imports its lists. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends JobTest {

	@Test
	public void firstRunRegistersTheAccountAndImportsItsLists() throws Exception {
		// Two OtherDevice objects share the uuid "old-phone". One registers that device, and the
		// other stores a Birthday list on the backend for the same account before this device
		// launches.
		new OtherDevice(backend, "ann@example.com", "old-phone").register("Old phone");
		new OtherDevice(backend, "ann@example.com", "old-phone").createList("Birthday");
		Host.addGoogleAccount("ann@example.com");

		host.launch();

		assertEquals(Arrays.asList("LauncherActivity", "SplashActivity", "ListOrganizerActivity"), host.screens);
		User user = User.getUserByAccount("ann@example.com");
		assertTrue(user.isRegistered());
		assertEquals(backend.users.get("ann@example.com").getLong("gae_id"), (long) user.getGaeId());
		assertEquals(user.getId(), YouWishApplication.getInstance().getActiveUser().getId());
		List<YouWishList> lists = new com.activeandroid.query.Select().from(YouWishList.class).execute();
		assertEquals(1, lists.size());
		assertEquals("Birthday", lists.get(0).getName());
		// The backend holds two installs: the old phone's and the one this launch registers.
		assertEquals(2, backend.installs.size());
		Install install = Install.getAll().get(0);
		JSONObject held = backend.installs.get(install.getGaeId());
		// This device's install is found on the backend by its server id, and its version and
		// os_version there must match the local values.
		assertEquals(held.getInt("version"), install.getVersionNumber());
		assertEquals(held.getInt("os_version"), install.getOsVersion());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withoutAnAccountTheSplashSaysSo() {
		host.launch();

		TextView status = (TextView) host.front().findViewById(R.id.textview_startup_status);
		assertEquals("No GooglePlay account found, unable to register.", status.getText().toString());
		Bitmap splash = BitmapFactory.decodeFile(host.screenshot("splash-no-account").getPath());
		// at receives the status view's position in the window. The loops visit every pixel inside
		// the view's bounds in the screenshot and set ink on any pixel that is not pure white. If
		// all the pixels are white, the message is hidden under the splash's cover and the
		// assertion fails.
		int[] at = new int[2];
		status.getLocationInWindow(at);
		boolean ink = false;
		for (int y = at[1]; y < at[1] + status.getHeight(); y++) {
			for (int x = at[0]; x < at[0] + status.getWidth(); x++) {
				ink |= splash.getPixel(x, y) != Color.WHITE;
			}
		}
		assertTrue("the message shows above the splash's cover", ink);
	}

	@Test
	public void withoutTheBackendTheUserRegistersOnALaterSync() throws Exception {
		// The backend is stopped before launch, so registration cannot reach the server.
		backend.stop();
		Host.addGoogleAccount("ann@example.com");
		host.launch();
		User user = User.getUserByAccount("ann@example.com");
		assertFalse(user.isRegistered());
		// A call that never reached the server is no failed attempt.
		assertEquals(0, user.getGaeModelFailedSyncAttempts());

		// The later backend starts with nothing in it, so the counts of 1 install and 1 list show
		// that a single Christmas tap registered this device and uploaded its list.
		BackendServer later = Host.startBackend();
		try {
			Ui.tapRow((ListView) host.front(ListCreatorActivity.class).findViewById(R.id.holiday_listview),
					R.id.txtTitle, "Christmas");
			host.settle();
			assertTrue(User.getUserByAccount("ann@example.com").isRegistered());
			assertEquals(1, later.installs.size());
			assertEquals(1, later.lists.size());
		} finally {
			// Stopping the server in finally means it does not outlive the test, even when an
			// assertion fails.
			later.stop();
		}
	}
}
