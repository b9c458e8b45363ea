/*
 * Stand-in for the ActiveAndroid ORM (not served by any registry we reach): starts a SELECT.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
