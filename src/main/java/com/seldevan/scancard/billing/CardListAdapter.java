/*
 * Shows each Card as a row with its code and a delete button. The adapter keeps the same list it
 * hands to ArrayAdapter. Deleting removes the row from the database, drops the object from that
 * shared list and refreshes the view.
 */
package com.seldevan.scancard.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldevan.scancard.R;

import java.util.ArrayList;

public class CardListAdapter extends ArrayAdapter<Card> {
	
	Activity activity = null;
	CardDatabaseHelper database;
	ArrayList<Card> cards = null;
	int layoutId;
	
	public CardListAdapter(Activity context, int resource,
			ArrayList<Card> objects)
	{
		super(context, resource, objects);
		
		this.activity = context;
		this.layoutId = resource;
		this.cards = objects;
		
		database = new CardDatabaseHelper(getContext());
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call; convertView is not reused.
		View row = activity.getLayoutInflater().inflate(this.layoutId, null);
		  
		TextView txtCardCode = row.findViewById(R.id.txtCardCode);
		ImageButton btnDelete = row.findViewById(R.id.btnDelete);
		
		// set values to view
		if (this.cards.size() > 0 &&  position >= 0)
		{
			final Card card = this.cards.get(position);
			txtCardCode.setText(card.getCardCode());
					
			// delete button
			btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					database.deleteCard(card);
					// Removal is by object, and Card keeps Object's equals, so only this exact
					// instance is removed.
					cards.remove(card);
					notifyDataSetChanged();
				}
			});
		}
		
		return row;
	}
}
