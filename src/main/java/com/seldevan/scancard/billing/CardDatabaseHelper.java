/*
 * Stores scanned card codes in a single SQLite table named data, with an auto-incremented id and a
 * non-null code. Every public operation opens the writable database, runs one statement or query
 * and closes it again. getAllCards builds Card objects that carry the row id, and deleteCard later
 * uses that id to remove the matching row.
 */
package com.seldevan.scancard.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class CardDatabaseHelper extends SQLiteOpenHelper {

	// Database Name
	private static final String DATABASE_NAME = "bbscan_listcard.db";
	Context context;

	// Database Version
	private static final int DATABASE_VERSION = 1;

	public CardDatabaseHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		Log.i("SQLite", "CardDatabaseHelper.onCreate ... ");
		// Create Table
		String CREATE_RECORD_TABLE = "CREATE TABLE data" + "("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"card_code TEXT NOT NULL" + ")";
		// Runs only when the database file does not exist yet.
		db.execSQL(CREATE_RECORD_TABLE);
	}

	/**
	 * Overriding this replaces the default downgrade behaviour, which throws, with a log entry and
	 * leaves the schema untouched.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.i("SQLite", "CardDatabaseHelper.onDowngrade ...  old: "+ oldVersion +" - newVersion: " +
				newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.i("SQLite", "CardDatabaseHelper.onUpgrade ...  old: "+ oldVersion +" - newVersion: " +
				newVersion);
	}
	
	public void deleteAllCards()
	{
		Log.i("SQLite", "CardDatabaseHelper.deleteAllCards ... ");
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ "data");
		db.close();
	}
	
	public long addCardCode(String cardCode)
	{
		Log.i("SQLite", "CardDatabaseHelper.addCardCode ... " + cardCode );
		
		SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put("card_code", cardCode);
 
        // Inserting Row
        long id = db.insert("data", null, values);
        db.close(); // Closing database connection
		
		// insert returns the new row id, or -1 when the row could not be inserted.
		return id;
	}
	
	public void deleteCard(Card card)
	{
		Log.i("SQLite", "CardDatabaseHelper.deleteCard ... " + card.getCardCode() );
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches on id only, so a Card whose id was never set from a stored row (0) deletes
		// nothing, since AUTOINCREMENT ids start at 1.
		db.delete("data", "id = ?", 
        		new String[] { String.valueOf(card.getId()) });
		db.close();
	}
	
	public ArrayList<Card> getAllCards()
	{
		ArrayList<Card> cardList = new ArrayList<Card>();

        // Select All Query
        String selectQuery = "SELECT id,card_code FROM data";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	Card card = new Card();
            	card.setId(Integer.parseInt(cursor.getString(0)));
            	card.setCardCode(cursor.getString(1));
      
                // Adding record to list
            	cardList.add(card);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
 
        // return record list
        return cardList;
	}

}
