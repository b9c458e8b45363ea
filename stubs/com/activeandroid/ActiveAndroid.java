/*
 * Stand-in for the ActiveAndroid ORM (not served by any registry we reach): opens the app's
 * database and closes it again.
 */
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
	private ActiveAndroid() {
	}

	public static void initialize(Context context) {
		Cache.initialize(context);
	}

	public static void dispose() {
		Cache.dispose();
	}
}
