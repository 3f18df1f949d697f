/*
 * Static fields hold flags and a counter that live for the whole process and are shared by every
 * reader.
 */
package com.seldevan.scancard.billing;

public class Settings 
{
	public static int navigationCount                    = 0;
	public static boolean autoSave                       = false;
	public static boolean interstitialTried              = false;
	public static boolean vibrateEnabled                 = false;
}
