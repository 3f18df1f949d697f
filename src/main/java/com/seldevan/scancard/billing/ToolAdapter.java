/*
 * Shows editable name/value entries: tapping a row opens the dialer with its value, the row's
 * button opens an edit dialog, and a long press asks to delete the row. The adapter's context and
 * AppPreferences store are created in onCreateViewHolder from the parent view. Every edit or
 * deletion changes the shared items list, saves the whole list through saveList, then refreshes
 * the rows.
 */
package com.seldevan.scancard.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.R;

import java.util.List;

/**
 * This Adapter class is used for displaying list of Tools; edits and deletions are saved to AppPreferences
 */

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolHolder> {
    /**
     * Assigned in onCreateViewHolder, so these are null until the first holder exists. Every use
     * is inside a holder or its listeners, which run after that.
     */
    AppPreferences store;
    Context context;
    private List<ListItem> items;

    /**
     * The list is kept by reference, so edits and removals here also change the caller's list.
     */
    public ToolAdapter(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        store = new AppPreferences(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_tool, parent, false);
        return new ToolHolder(view);
    }

    /**
     * Opens the dialer prefilled with the value without placing the call. Uri.encode escapes
     * characters such as '#' that would otherwise be read as a URI fragment.
     */
    private void dialNumber(String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ToolHolder holder, final int position) {

        // position is captured at bind time, and the update handler writes to items.get(position).
        // Deletion instead reads getAdapterPosition when the click happens.
        final ListItem item = items.get(position);
        holder.title.setText(item.getName());
        holder.value.setText(item.getValue());
        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);

                final EditText nameField = new EditText(context);
                nameField.setSingleLine();
                nameField.setMaxLines(1);
                nameField.setTextColor(Color.BLACK);
                nameField.setHint(context.getResources().getString(R.string.eg_check_balance));
                // Both fields start from the row's displayed text rather than from the ListItem.
                nameField.setText(holder.title.getText());
                layout.addView(nameField);

                final EditText valueField = new EditText(context);
                valueField.setTextColor(Color.BLACK);
                valueField.setHint(context.getResources().getString(R.string.eg_101));
                valueField.setText(holder.value.getText());
                valueField.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                layout.addView(valueField);

                AlertDialog.Builder editDialog = new AlertDialog.Builder(context);
                editDialog.setTitle(context.getResources().getString(R.string.edit));
                editDialog.setView(layout);
                editDialog.setCancelable(false);
                editDialog.setPositiveButton(context.getResources().getString(R.string.update), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString().trim();
                        String value = valueField.getText().toString().trim();
                        // When both fields are blank, nothing changes. A blank value keeps the
                        // row's current value, but a blank name is saved as empty: name "" with
                        // value "123" stores ("", "123").
                        if (value.isEmpty() && name.isEmpty())
                            showToast(context.getResources().getString(R.string.nothing_changes));
                        else {
                            if (value.isEmpty())
                                value = holder.value.getText().toString();
                            items.get(position).setName(name);
                            items.get(position).setValue(value);
                            // Saved before the row and the list are refreshed, so the stored list
                            // matches what is shown.
                            store.saveList(items);
                            holder.title.setText(name);
                            holder.value.setText(value);
                            notifyDataSetChanged();
                            showToast(context.getResources().getString(R.string.updated));
                        }
                    }
                });
                editDialog.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                editDialog.show();
            }
        });
    }

    public class ToolHolder extends RecyclerView.ViewHolder {
        TextView title, value;
        ImageView checkButton;

        public ToolHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvLabel);
            value = view.findViewById(R.id.tvValue);
            checkButton = view.findViewById(R.id.btnCheck);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialNumber(value.getText().toString());
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
                    deleteDialog.setTitle(context.getResources().getString(R.string.confirm_delete));
                    deleteDialog.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getAdapterPosition gives the row's current index, so a row that
                            // moved after binding still removes its own item. notifyDataSetChanged
                            // then rebinds every row.
                            items.remove(getAdapterPosition());
                            store.saveList(items);
                            notifyDataSetChanged();
                            showToast(context.getResources().getString(R.string.deleted));
                        }
                    });
                    deleteDialog.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    deleteDialog.show();
                    // Returning true consumes the long press, so the tap handler that dials does
                    // not also run.
                    return true;
                }
            });
        }
    }
}
