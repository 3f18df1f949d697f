/*
 * Name and value pair that AppPreferences reads back from the stored JSON list.
 */
package com.seldevan.scancard.billing;

public class ListItem {

	String name;
	String value;
	
	public String getName()
	{
		return name;
	}
	
	public String getValue()
	{
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
