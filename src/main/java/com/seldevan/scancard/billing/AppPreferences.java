/*
 * Wraps the app's default SharedPreferences with typed getters and setters, plus one JSON list
 * stored under a fixed key. saveList and saveListJson write that key, and getListItems reads it
 * back with Gson as ListItem objects. The saved elements therefore need matching name and value
 * fields to survive the round trip.
 */
package com.seldevan.scancard.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AppPreferences
{
	Context context;
	SharedPreferences prefs;
	
	public static String lengthKey = "LENGTH_OF_NUMBER";
	public static String listKey = "listItemTool";
	
	public AppPreferences(Context context)
	{
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public boolean getBooleanPref(String key)
	{
		return prefs.getBoolean(key, false);
	}
	
	public boolean getBooleanOr(String key, boolean defValue)
	{
		return prefs.getBoolean(key, defValue);
	}
	
	public int getIntPref(String key)
	{
		// -1 stands for a key that was never stored, so a stored -1 cannot be told apart from a
		// missing value.
		return prefs.getInt(key, -1);
	}
	
	public List<ListItem> getListItems()
	{
		String listString = prefs.getString(listKey, null);
		// When nothing has been saved the string is null, and Gson then returns null rather than
		// an empty list.
		return new Gson().fromJson(listString, new TypeToken<List<ListItem>>(){}.getType());
	}
	
	public String getStringPref(String key)
	{
		return prefs.getString(key, "");
	}
	
	public void setBooleanPref(String key, boolean value)
	{
		Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	public void setIntPref(String key, int value)
	{
		Editor edit = prefs.edit();
		edit.putInt(key, value);
		edit.apply();
	}
	
	public <T> void saveList(List<T> items)
	{
		Gson gson = new Gson();
		String jsonString = gson.toJson(items);
		saveListJson(jsonString);
	}
	
	public void setStringPref(String key, String value)
	{
		Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.apply();
	}
	
	public void saveListJson(String jsonString)
	{
		Editor edit = prefs.edit();
		edit.putString(listKey, jsonString);
		// commit writes synchronously and reports success, unlike the asynchronous apply used by
		// the other setters.
		edit.commit();
	}
}
