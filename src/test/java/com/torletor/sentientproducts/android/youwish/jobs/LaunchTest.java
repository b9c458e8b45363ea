/*
 * Checks where the launcher sends the user: to the splash screen with no active user, to the list
 * creator for an active user without lists, and to the organizer once that user owns a list.
 * routeOf starts a fresh launcher and reads the class of the activity it started next, and
 * activeUser saves a user and makes it the application's active one.
 */
package com.torletor.sentientproducts.android.youwish.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.activities.LauncherActivity;
import com.torletor.sentientproducts.android.youwish.activities.ListCreatorActivity;
import com.torletor.sentientproducts.android.youwish.activities.ListOrganizerActivity;
import com.torletor.sentientproducts.android.youwish.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher routes by the active user and the user's lists. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private String routeOf() {
		// setup takes the launcher through create, start and resume, so routing done at any of
		// those steps is recorded.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	private User activeUser() {
		User user = new User();
		user.setAccountName("ann@example.com");
		user.save();
		YouWishApplication.getInstance().setActiveUser(user);
		return user;
	}

	@Test
	public void noActiveUserGoesToSplash() {
		assertEquals(SplashActivity.class.getName(), routeOf());
	}

	@Test
	public void activeUserWithoutListsGoesToCreator() {
		activeUser();
		assertEquals(ListCreatorActivity.class.getName(), routeOf());
	}

	@Test
	public void activeUserWithListGoesToOrganizer() {
		YouWishList list = new YouWishList();
		list.setName("Christmas");
		list.setUser(activeUser());
		// The list is saved with the active user as its owner; that alone moves the route from the
		// creator to the organizer.
		list.save();
		assertEquals(ListOrganizerActivity.class.getName(), routeOf());
	}
}
