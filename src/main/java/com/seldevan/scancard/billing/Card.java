/*
 * Holds a scanned card code with its database row id; the id stays 0 until it is set from a stored
 * row.
 */
package com.seldevan.scancard.billing;

public class Card 
{
	private String cardCode = "";
	private int id;
	/**
	 * Static, so one value is shared by all instances.
	 */
	private static String lastScanned = "";
	
	public static String getLastScanned()
	{
		return lastScanned;
	}
	
	public static void setLastScanned(String strLastScanned)
	{
		lastScanned = strLastScanned;
	}

	public String getCardCode() 
	{
		return cardCode;
	}

	public int getId() 
	{
		return id;
	}

	public void setCardCode(String cardCode) 
	{
		this.cardCode = cardCode;
	}

	public void setId(int id) 
	{
		this.id = id;
	}
}
