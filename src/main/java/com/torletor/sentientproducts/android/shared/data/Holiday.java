/*
 * Holds a list title and an icon value; create is set only when the title equals "Custom List
 * Name".
 */
package com.torletor.sentientproducts.android.shared.data;

public class Holiday {

	public boolean create = false;

	public String title = null;
	public int icon;
	
	public Holiday() {
		
	}
	
	public Holiday(String title, int icon) {
		this.icon = icon;
		this.title = title;
		if ("Custom List Name".equals(this.title)) this.create = true;
	}


}
