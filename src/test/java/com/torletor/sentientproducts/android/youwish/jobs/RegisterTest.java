package com.torletor.sentientproducts.android.youwish.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import backend.BackendServer;

import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.Host;
import com.torletor.sentientproducts.android.youwish.OtherDevice;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** J2: the first run registers the device's Google account and imports its lists. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private final BackendServer backend = Host.startBackend();

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void firstRunRegistersTheAccountAndImportsItsLists() throws Exception {
		new OtherDevice(backend, "ann@example.com", "old-phone").register("Old phone");
		new OtherDevice(backend, "ann@example.com", "old-phone").createList("Birthday");
		Host.addGoogleAccount("ann@example.com");

		Host host = new Host();
		host.launch();

		assertEquals(Arrays.asList("LauncherActivity", "SplashActivity", "ListOrganizerActivity"), host.screens);
		User user = User.getUserByAccount("ann@example.com");
		assertTrue(user.isRegistered());
		assertEquals(backend.users.get("ann@example.com").getLong("gae_id"), (long) user.getGaeId());
		assertEquals(user.getId(), YouWishApplication.getInstance().getActiveUser().getId());
		List<YouWishList> lists = new com.activeandroid.query.Select().from(YouWishList.class).execute();
		assertEquals(1, lists.size());
		assertEquals("Birthday", lists.get(0).getName());
		assertEquals(2, backend.installs.size());
	}

	@Test
	public void withoutAnAccountTheSplashSaysSo() {
		Host host = new Host();
		host.launch();

		TextView status = (TextView) host.front().findViewById(R.id.textview_startup_status);
		assertEquals("No GooglePlay account found, unable to register.", status.getText().toString());
	}
}
