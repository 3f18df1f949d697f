/*
 * Drives the settings screen the way a user reaches it: with a scan length of 12 stored and the
 * camera granted, MainActivity is set up, its settings navigation item is tapped, and the Intent
 * that tap returns starts MySetting while the scan screen stays paused. Tests find rows of the
 * settings RecyclerView by their visible text through row and textView, act on them, and then
 * check the stored preferences, the intents started and the dialogs shown. The paused scan screen
 * is kept in main so a test can finish settings and resume it, as returning from settings would.
 */
package com.seldevan.scancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.billing.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The settings screen. A tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest extends AppTestBase {
    /**
     * Held after setup so lengthButtonSetsLengthOfScan can resume the scan screen once settings is
     * finished.
     */
    private ActivityController<MainActivity> main;
    private MySetting settings;

    @Before
    public void openFromScanScreen() {
        // A length is stored before MainActivity starts; StartTest, which stores none, finds a
        // length picker dialog open on the first start.
        new AppPreferences(RuntimeEnvironment.getApplication()).setIntPref(AppPreferences.lengthKey, 12);
        grant(android.Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = tapNavItem(main.get(), R.string.settings);
        // Paused as it would be beneath the screen it starts, so resuming it later runs its resume
        // path the way returning from settings would.
        main.pause();
        // Built from the tapped item's Intent, so MySetting gets whatever the scan screen put in
        // it.
        settings = Robolectric.buildActivity(MySetting.class, intent).setup().get();
        idle();
    }

    private RecyclerView rows() {
        return settings.findViewById(R.id.rv_settings);
    }

    /** The row of the list that shows the text. */
    private View row(int text) {
        View view = textView(rows(), settings.getString(text));
        // Climbs from the view holding the text to the RecyclerView's direct child, which is the
        // row; for checkbox rows that child is the CheckBox itself, which is why the toggle tests
        // can cast row() to CheckBox.
        while (view.getParent() != rows()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View textView(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Android's text search matches any TextView whose text contains the given string,
        // ignoring case, so a search can also hit a longer label that contains it, such as Options
        // inside Options for the pro version.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match in traversal order is taken; a text that is not shown throws
        // IndexOutOfBoundsException here.
        return found.get(0);
    }

    private static boolean stored(String key) {
        // Defaults to true, so a key never written reads as true and every assertFalse on it
        // proves the screen actually wrote false.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(key, true);
    }

    @Test
    public void everyRowInOrder() {
        // Sixteen rows in list order; the two null entries are rows without a fixed label, checked
        // by view id after the loop.
        String[] expected = {"Settings", null, null, "Vibrate", "Beep", "Call in app", "Options for the pro version",
                "Name the Excel file automatically", "Overwrite a file of the same name", "Options", "Rate this app",
                "More apps", "Feedback", "More", "Privacy policy", "About"};
        // Child count equals the number of rows only while every row is laid out; a new row that
        // does not fit the tall screen makes this fail.
        assertEquals(expected.length, rows().getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View row = rows().getChildAt(i);
            if (expected[i] != null) {
                ArrayList<View> found = new ArrayList<>();
                // The search is limited to this one row, so a label also contained in another
                // row's text still has to sit at this index.
                row.findViewsWithText(found, expected[i], View.FIND_VIEWS_WITH_TEXT);
                assertFalse("row " + i, found.isEmpty());
            }
        }
        // Row 1 must hold the view with id hsv and row 2 the prefix field that
        // prefixFieldStoresWithoutSpaces types into.
        assertTrue(rows().getChildAt(1).findViewById(R.id.hsv) != null);
        assertTrue(rows().getChildAt(2).findViewById(R.id.txtPrefixInSettings) != null);
    }

    @Test
    public void lengthButtonSetsLengthOfScan() {
        // Clicks the length choice labelled 13 numbers, replacing the 12 stored in setup.
        textView(rows(), "13 numbers").performClick();
        assertEquals(13, new AppPreferences(settings).getIntPref(AppPreferences.lengthKey));

        // Finishing settings and resuming the paused scan screen checks that its status line shows
        // the new length after a resume, not only when MainActivity is created.
        settings.finish();
        main.resume();
        assertEquals("Scanning... 13 numbers",
                ((TextView) main.get().findViewById(R.id.txtStatusOnTop)).getText().toString());
    }

    @Test
    public void togglesStoreTheirKeysAndProTogglesNeedPro() {
        ((CheckBox) row(R.string.vibrate)).setChecked(false);
        ((CheckBox) row(R.string.beep)).setChecked(false);
        ((CheckBox) row(R.string.call_in_app)).setChecked(true);
        ((CheckBox) row(R.string.call_in_app)).setChecked(false);
        // Call in app is checked before being unchecked because a CheckBox calls its change
        // listener only when the state changes; if the box starts unchecked, setChecked(false)
        // alone would write nothing and the key would still read true.
        assertFalse(stored("preferences_vibrate"));
        assertFalse(stored("preferences_play_beep"));
        assertFalse(stored("preferences_call_in_app"));

        // Rows bound again, as after scrolling, keep what was chosen.
        rows().getAdapter().notifyDataSetChanged();
        idle();
        // Rebinding must neither overwrite the stored value nor fall back to a default: both the
        // key and the box must still say off.
        assertFalse(stored("preferences_vibrate"));
        assertFalse(((CheckBox) row(R.string.vibrate)).isChecked());

        // The two pro-version rows are present but disabled in this setup, so their toggles cannot
        // be changed.
        assertFalse(row(R.string.auto_generate_filename_excel).isEnabled());
        assertFalse(row(R.string.write_override_if_exist).isEnabled());
    }

    @Test
    public void aRowRecycledForAnotherToggleKeepsItsState() {
        // One checkbox row bound to Vibrate (on), then to Call in app (off), then to Vibrate again.
        RecyclerView.Adapter adapter = rows().getAdapter();
        // The 3 is a view type, not a position; the cast below needs it to be a type whose item
        // view is a CheckBox.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows(), 3);
        // Positions 3 and 5 are Vibrate and Call in app in everyRowInOrder's list.
        adapter.bindViewHolder(holder, 3);
        // If the listener from the Vibrate binding were still on the box when it is set off for
        // Call in app, Vibrate's key would be written false and the last bind would show it
        // unchecked.
        adapter.bindViewHolder(holder, 5);
        adapter.bindViewHolder(holder, 3);
        assertTrue(((CheckBox) holder.itemView).isChecked());
    }

    @Test
    public void prefixFieldStoresWithoutSpaces() {
        ((EditText) settings.findViewById(R.id.txtPrefixInSettings)).setText("*1 00*");
        // The space typed inside the code is dropped before the value is stored under
        // PREFIX_RECHARGE: "*1 00*" is kept as "*100*".
        assertEquals("*100*", new AppPreferences(settings).getStringPref("PREFIX_RECHARGE"));
    }

    @Test
    public void actionRows() {
        row(R.string.rate_app).performClick();
        // getNextStartedActivity takes the oldest started Intent not yet taken, so each click is
        // read right after it to pair them.
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Only the scheme is checked, so the rest of the link can change without breaking the
        // test.
        assertEquals("market", rate.getData().getScheme());

        row(R.string.feedBack).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email Intent itself in EXTRA_INTENT; message/rfc822 is the MIME
        // type of an email message.
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        row(R.string.about_us).performClick();
        // About shows a dialog rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toolsItemOpensToolsAndCloses() {
        // Settings and the tools screen replace each other: opening one finishes the other, as
        // ToolTest checks from the other side.
        Intent tools = tapNavItem(settings, R.string.utilities);
        assertEquals(ToolActivity.class.getName(), tools.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
