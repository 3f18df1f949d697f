/*
 * Plain holder pairing a drawable icon with a title, with no logic beyond its getters and setters.
 */
package com.seldevan.scancard.billing;

import android.graphics.drawable.Drawable;

public class ListRow {
		
	Drawable icon;
	String title;
	
	public Drawable getIcon() {
		return icon;
	}
	
	public String getTitle() {
		return title;
	}
	
	
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
