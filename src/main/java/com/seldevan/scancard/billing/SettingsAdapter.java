/*
 * Feeds a settings RecyclerView from a mixed list in which each element's class picks the row
 * kind: a horizontal strip of length options, a prefix/suffix text pair, a section label, a toggle
 * option, or an action row. getItemViewType maps each element's class to a code from 0 to 4, and
 * onCreateViewHolder inflates the layout for that code. onBindViewHolder fills only the label,
 * toggle and action rows, because the strip and text-pair holders load and save their own state
 * through AppPreferences when they are constructed. Toggle changes go to the default
 * SharedPreferences under a key chosen from the check box text. Action rows launch store, email,
 * browser or dialog actions chosen from their label text.
 */
package com.seldevan.scancard.billing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.MySetting;
import com.seldevan.scancard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter responsible for displaying Settings screen.
 */
public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of resources, layout inflation and every intent launched by this adapter and its
     * holders.
     */
    private Context context;
    /**
     * Mixed row data. An element gets a row type only if it is a HorizontalScrollView, EditText,
     * String, ScanOption or ListRow, and its list index is its adapter position.
     */
    private List<Object> items;
    /**
     * Default shared preferences, assigned only in the CheckBoxHolder constructor. The toggle
     * listeners read it, and those listeners are attached only to rows whose holder has already
     * set it.
     */
    private SharedPreferences preferences;

    public SettingsAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Marks one option as current in red at 16sp, one size above the 15sp used for unselected
     * options.
     */
    private void highlightView(TextView view) {
        view.setTextColor(context.getResources().getColor(R.color.red));
        view.setTextSize(16);
    }

    /**
     * Resets the first length views to the plain color, normal style and 15sp, then makes
     * views[position] red at 16sp. length must not exceed views.length, and position must be below
     * it. Resetting every view first leaves exactly one red option after each tap.
     */
    private void highlightSelected(TextView[] views, int position, int length) {
        for (int i = 0; i < length; i++) {
            views[i].setTextColor(context.getResources().getColor(R.color.text_in_settings));
            views[i].setTypeface(null, Typeface.NORMAL);
            views[i].setTextSize(15);
        }
        views[position].setTextColor(context.getResources().getColor(R.color.red));
        views[position].setTextSize(16);
    }

    /**
     * Opens this app's store listing through the market scheme. If no activity handles that
     * scheme, startActivity throws ActivityNotFoundException and the same listing opens as a web
     * page instead.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));

        }
    }

    /**
     * Opens a publisher search for the dev_id string. The market query turns '+' into spaces,
     * while the web fallback passes dev_id unchanged.
     */
    public void openDeveloperPage() {
        Uri uri = Uri.parse("market://search?q=pub:" + context.getResources().getString(R.string.dev_id).replace("+", " "));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=" + context.getResources().getString(R.string.dev_id))));
        }
    }

    /**
     * Builds an ACTION_SEND of type message/rfc822 so the chooser lists mail apps. It is addressed
     * to admin_email, with a subject made of the feedback text, the app name and an Android tag,
     * and an empty body. If no app can take it, a short toast is shown instead.
     */
    public void sendFeedback() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.admin_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedBack) + " - " + context.getString(R.string.app_name) + " [Android]");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            context.startActivity(Intent.createChooser(emailIntent,
                    context.getResources().getString(R.string.select_app)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, context.getResources().getString(R.string.email_not_setup), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the privacy policy URL with ACTION_VIEW. No exception is caught here.
     */
    public void openPrivacyPolicy() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.url_privacy_policy))));
    }

    /**
     * Launches the translation page URL with ACTION_VIEW, without catching
     * ActivityNotFoundException.
     */
    public void openTranslatePage() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.url_to_translate))));
    }

    /**
     * Shows a cancellable info dialog with the app name above the about text. Its close button
     * only dismisses it.
     */
    void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.app_name) + "\n" + context.getResources().getString(R.string.message_about_us))
                .setTitle(context.getResources().getString(R.string.about_us))
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Checks the element's class in this order: scroll strip 0, text pair 1, label 2, toggle 3,
     * action row 4. Any other class yields -1, for which onCreateViewHolder builds no holder, so
     * items must hold only these five kinds.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof HorizontalScrollView) {
            return 0;
        } else if (items.get(position) instanceof EditText) {
            return 1;
        } else if (items.get(position) instanceof String) {
            return 2;
        } else if (items.get(position) instanceof ScanOption) {
            return 3;
        } else if (items.get(position) instanceof ListRow) {
            return 4;
        }
        return -1;
    }

    /**
     * Types 0 and 1 need no binding here because their holders read and write AppPreferences
     * themselves when they are created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                break;
            case 1:
                break;
            // A label row shows the String element itself.
            case 2:
                ((LabelHolder) holder).label.setText(items.get(position).toString());
                break;
            case 3:
                ScanOption option = (ScanOption) items.get(position);
                final CheckBoxHolder checkHolder = (CheckBoxHolder) holder;
                checkHolder.checkBox.setText(option.getLabel());
                // The listener of the row's earlier option must not see the new state.
                checkHolder.checkBox.setOnCheckedChangeListener(null);
                // This is set while no listener is attached, so restoring the saved state writes
                // nothing back to preferences.
                checkHolder.checkBox.setChecked(option.isChecked());
                checkHolder.checkBox.setEnabled(option.isEnabled());
                // The new listener first updates the ScanOption, then stores the same boolean
                // under a preference key chosen from the check box text. commit writes
                // synchronously before returning.
                checkHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        option.setChecked(isChecked);
                        // Branches are tried in order and the first match picks the key. Beep and
                        // vibrate must equal their string, ignoring case, while the other three
                        // only need to contain theirs. Text matching none of them changes only the
                        // ScanOption.
                        if (checkHolder.checkBox.getText().toString().equalsIgnoreCase(context.getString(R.string.beep)))
                            preferences.edit().putBoolean("preferences_play_beep", isChecked).commit();
                        else if (checkHolder.checkBox.getText().toString().equalsIgnoreCase(context.getString(R.string.vibrate)))
                            preferences.edit().putBoolean("preferences_vibrate", isChecked).commit();
                        else if (checkHolder.checkBox.getText().toString().contains(context.getString(R.string.call_in_app)))
                            preferences.edit().putBoolean("preferences_call_in_app", isChecked).commit();
                        else if (checkHolder.checkBox.getText().toString().contains(context.getString(R.string.auto_generate_filename_excel)))
                            preferences.edit().putBoolean("preferences_auto_generate_filename_excel", isChecked).commit();
                        else if (checkHolder.checkBox.getText().toString().contains(context.getString(R.string.write_override_if_exist)))
                            preferences.edit().putBoolean("preferences_write_override", isChecked).commit();
                    }
                });
                break;
            case 4:
                // Action rows show the ListRow icon and title. ButtonHolder's click handling keys
                // off this title.
                ListRow row = (ListRow) items.get(position);
                ButtonHolder buttonHolder = (ButtonHolder) holder;
                buttonHolder.icon.setImageDrawable(row.getIcon());
                buttonHolder.label.setText(row.getTitle());
                break;
        }
    }

    /**
     * Inflates the layout for the code returned by getItemViewType, passing false so that
     * RecyclerView attaches the view itself. A code with no case leaves viewHolder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.setting_item_hsv, parent, false);
                viewHolder = new ScrollViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.setting_item_edittext, parent, false);
                viewHolder = new EditTextHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.setting_item_label, parent, false);
                viewHolder = new LabelHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.setting_item_checkbox, parent, false);
                viewHolder = new CheckBoxHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.setting_item_tv_button, parent, false);
                viewHolder = new ButtonHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Action row holder. Its click listener is set once here and reads the label when clicked, so
     * it acts on whichever title was bound most recently.
     */
    public class ButtonHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        private TextView label;

        public ButtonHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_item);
            label = view.findViewById(R.id.tvItem);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Compares the label with each action string, ignoring case. The first match
                    // runs, and a title that matches none does nothing.
                    if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.rate_app)))
                        rateApp();
                    else if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.download_more)))
                        openDeveloperPage();
                    else if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.feedBack)))
                        sendFeedback();
                    else if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.privacy_policy)))
                        openPrivacyPolicy();
                    else if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.about_us)))
                        showAboutDialog();
                    else if (label.getText().toString().equalsIgnoreCase(context.getString(R.string.help_us_translate)))
                        openTranslatePage();
                }
            });
        }
    }

    public class LabelHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public LabelHolder(View view) {
            super(view);
            label = view.findViewById(R.id.label);
        }
    }

    /**
     * Toggle row holder. Constructing it also loads the default SharedPreferences into the adapter
     * field that the toggle listeners use.
     */
    public class CheckBoxHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public CheckBoxHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkBox);
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Prefix/suffix row holder. It is the TextWatcher for both fields and saves each edit under
     * that field's own AppPreferences key.
     */
    public class EditTextHolder extends RecyclerView.ViewHolder implements TextWatcher {
        private final String prefixKey = "PREFIX_RECHARGE";
        private final String suffixKey = "SUFFIX_RECHARGE";
        AppPreferences store;
        private EditText prefixField, suffixField;

        public EditTextHolder(View view) {
            super(view);
            store = new AppPreferences(context);
            prefixField = view.findViewById(R.id.txtPrefixInSettings);
            suffixField = view.findViewById(R.id.txtSuffixInSettings);
            // The watchers are attached before the stored values are loaded, so each setText below
            // fires afterTextChanged and writes the loaded value back with spaces removed.
            prefixField.addTextChangedListener(this);
            suffixField.addTextChangedListener(this);
            prefixField.setText(store.getStringPref(prefixKey));
            suffixField.setText(store.getStringPref(suffixKey));
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // One watcher serves both fields, so the changed text is matched to a field by
            // identity. Spaces are stripped before each value is saved.
            if (editable == prefixField.getText())
                store.setStringPref(prefixKey, prefixField.getText().toString().replace(" ", ""));
            else if (editable == suffixField.getText())
                store.setStringPref(suffixKey, suffixField.getText().toString().replace(" ", ""));
        }
    }

    /**
     * Length option strip. It builds one tappable TextView per list_config entry, moves the stored
     * option to the front and highlights it, and saves a new length code on each tap.
     */
    public class ScrollViewHolder extends RecyclerView.ViewHolder {
        AppPreferences store;
        private HorizontalScrollView scrollView;

        public ScrollViewHolder(View view) {
            super(view);
            scrollView = view.findViewById(R.id.hsv);
            store = new AppPreferences(context);
            final TextView[] buttons;
            LinearLayout layout = view.findViewById(R.id.btnLay);
            scrollView.setSmoothScrollingEnabled(true);
            // Starts the strip at its left edge, where the current option sits after the
            // reordering below.
            scrollView.smoothScrollTo(0, 0);
            scrollView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right));

            // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and the
            // reordering adds and removes entries.
            List<String> list = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.list_config)));

            // Move the stored length option to the front of the list
            switch (store.getIntPref(AppPreferences.lengthKey)) {
                // 1020 is the code the tap handler stores for the first list_config entry, so the
                // list keeps its resource order.
                case 1020:
                    store.setIntPref(AppPreferences.lengthKey, 1020);
                    break;

                // Each numbered case finds the first entry containing its number, inserts a copy
                // at index 0, then removes the old copy, which has shifted to i + 1. For example,
                // with entries [A, B10, C11] and code 10, i = 1 matches; the list becomes [B10, A,
                // B10, C11], and removing index 2 leaves [B10, A, C11]. If no entry matches, the
                // order is unchanged.
                case 10:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("10")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 10);
                    break;
                case 11:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("11")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 11);
                    break;
                case 12:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("12")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 12);
                    break;
                case 13:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("13")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 13);
                    break;
                case 14:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("14")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 14);
                    break;
                case 15:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("15")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 15);
                    break;
                case 16:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("16")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 16);
                    break;
                case 17:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("17")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 17);
                    break;
                case 18:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("18")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 18);
                    break;
                case 19:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("19")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 19);
                    break;
                case 20:
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains("20")) {
                            list.add(0, list.get(i));
                            list.remove(i + 1);
                            break;
                        }
                    }
                    store.setIntPref(AppPreferences.lengthKey, 20);
                    break;
                // A stored code outside 10–20 and 1020 is replaced with 1020, and the list keeps
                // its resource order.
                default:
                    store.setIntPref(AppPreferences.lengthKey, 1020);
                    break;
            }

            // One button per entry, in the reordered order. The array is final so that the click
            // listeners can index into it.
            buttons = new TextView[list.size()];

            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new TextView(context);
                buttons[i].setText(list.get(i));
                buttons[i].setTextSize(15);
                buttons[i].setTextColor(context.getResources().getColor(R.color.text_in_settings));
                // Copied into a final local so that each listener keeps its own index.
                final int position = i;
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Scroll offset that centers the tapped option on screen: its left edge,
                        // minus half the screen width, plus half its own width. With a left edge
                        // of 1000, a width of 120 and a 1080 screen, this gives 1000 - 540 + 60 =
                        // 520.
                        int scrollTo = buttons[position].getLeft() - MySetting.screenWidth / 2 + buttons[position].getWidth() / 2;
                        scrollView.smoothScrollTo(scrollTo, 0);
                        scrollView.setSmoothScrollingEnabled(true);
                        highlightSelected(buttons, position, buttons.length);
                        String value = buttons[position].getText().toString();
                        // Maps the tapped text back to a length code. Text containing the first
                        // list_config entry gives 1020. Otherwise the code is the first of "10" to
                        // "20" the text contains, tried in ascending order, and 1020 if none
                        // matches.
                        if (value.contains(Arrays.asList(context.getResources().getStringArray(R.array.list_config)).get(0)))
                            store.setIntPref(AppPreferences.lengthKey, 1020);
                        else if (value.contains("10"))
                            store.setIntPref(AppPreferences.lengthKey, 10);
                        else if (value.contains("11"))
                            store.setIntPref(AppPreferences.lengthKey, 11);
                        else if (value.contains("12"))
                            store.setIntPref(AppPreferences.lengthKey, 12);
                        else if (value.contains("13"))
                            store.setIntPref(AppPreferences.lengthKey, 13);
                        else if (value.contains("14"))
                            store.setIntPref(AppPreferences.lengthKey, 14);
                        else if (value.contains("15"))
                            store.setIntPref(AppPreferences.lengthKey, 15);
                        else if (value.contains("16"))
                            store.setIntPref(AppPreferences.lengthKey, 16);
                        else if (value.contains("17"))
                            store.setIntPref(AppPreferences.lengthKey, 17);
                        else if (value.contains("18"))
                            store.setIntPref(AppPreferences.lengthKey, 18);
                        else if (value.contains("19"))
                            store.setIntPref(AppPreferences.lengthKey, 19);
                        else if (value.contains("20"))
                            store.setIntPref(AppPreferences.lengthKey, 20);
                        else
                            store.setIntPref(AppPreferences.lengthKey, 1020);
                    }
                });

                // Added to the strip's inner LinearLayout in list order, so an index in buttons
                // equals the option's position on screen.
                layout.addView(buttons[i]);
            }

            // Highlights the first button, which is the stored option after reordering. This
            // assumes list_config has at least one entry.
            highlightView(buttons[0]);
        }
    }
}
