/*
 * Checks model rules straight on the app's database without any screens. As the tests show, sync
 * status 1 hides an item or list from some queries: complete items and name counts leave it out,
 * while all items still include it. Name counts are case-sensitive, and deleting a list removes
 * its items. A server id maps to a single list per user, and an install is found again only by the
 * same uuid and user.
 */
package com.torletor.sentientproducts.android.youwish.rules;

import static org.junit.Assert.assertEquals;

import com.activeandroid.query.Select;
import com.torletor.sentientproducts.android.shared.data.Install;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models' rules, on the app's database. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
	/**
	 * JUnit makes a new instance for each test, so each test saves its own user.
	 */
	private final User user = user("ann@example.com");

	private static User user(String account) {
		User user = new User();
		user.setAccountName(account);
		user.save();
		return user;
	}

	private YouWishList list(String name, Long gaeId) {
		YouWishList list = new YouWishList();
		list.setName(name);
		list.setGaeId(gaeId);
		list.setUser(user);
		list.save();
		return list;
	}

	/**
	 * The sql id and sync status are set by the caller, and status 1 is the value the tests treat
	 * as deleted.
	 */
	private static WishListItem item(YouWishList list, long sqlId, int status) {
		WishListItem item = new WishListItem(sqlId);
		item.setGaeModelSyncStatus(status);
		list.addItem(item);
		return item;
	}

	@Test
	public void itemsAndListsMarkedDeletedAreLeftOutAndDeletingAListTakesItsItems() {
		YouWishList birthday = list("Birthday", null);
		item(birthday, 1, 0);
		item(birthday, 2, 1);
		YouWishList deleted = list("Birthday", null);
		deleted.setGaeModelSyncStatus(1);
		deleted.save();

		assertEquals(1, birthday.getCompleteWishListItems().size());
		// Two items exist, but only the one with status 0 counts as complete.
		assertEquals(2, birthday.getWishListItems().size());
		assertEquals(1, YouWishList.listCountForUserAndListName(user, "Birthday"));
		// Only one Birthday is counted because the second list has status 1. Lowercase "birthday"
		// matches no list.
		assertEquals(0, YouWishList.listCountForUserAndListName(user, "birthday"));

		birthday.delete();
		assertEquals(0, new Select().from(WishListItem.class).count());
	}

	@Test
	public void aServerIdNamesOneListPerUser() {
		list("Birthday", 7L);
		list("Birthday party", 7L);
		// Saving a second list with server id 7 for the same user leaves a single row, and that
		// row holds the later name.
		assertEquals(1, new Select().from(YouWishList.class).count());
		assertEquals("Birthday party", YouWishList.createOrLoadListForUser(user, 7L).getName());

		User bob = user("bob@example.com");
		YouWishList bobs = YouWishList.createOrLoadListForUser(bob, 7L);
		// For another user, the same server id gives a new, unsaved list whose id is null.
		assertEquals(null, bobs.getId());
	}

	@Test
	public void anInstallIsFoundAgainByItsUuidAndUser() {
		Install install = Install.createOrLoad(user, "phone-uuid", "Phone", "app");
		install.save();

		assertEquals(install.getId(), Install.createOrLoad(user, "phone-uuid", "Phone", "app").getId());
		// The same uuid under a different user is not matched, so an unsaved install with a null
		// id comes back.
		assertEquals(null, Install.createOrLoad(user("bob@example.com"), "phone-uuid", "Phone", "app").getId());
	}
}
