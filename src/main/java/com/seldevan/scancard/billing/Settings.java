package com.seldevan.scancard.billing;

/**
 * Static values that last only for the process. A new process starts again with the defaults
 * below.
 */
public class Settings 
{
	public static int numberLength						 = 0;
	public static boolean autoSave                       = false;
	public static boolean soundEnabled                   = false;
	public static boolean vibrateEnabled                 = false;
}
