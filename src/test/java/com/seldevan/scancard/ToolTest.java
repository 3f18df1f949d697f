/*
 * Opens the tools screen through the scan screen's navigation item and checks its list of dial
 * shortcuts in rv_tools, which starts with three rows. Setup stores a scan length, launches the
 * scan screen and keeps the Intent the tools item returns; open() builds a fresh ToolActivity from
 * that Intent each time, so a second call reads back what an earlier activity saved. Rows are read
 * by child index through row(), and edit() drives a row's edit dialog.
 */
package com.seldevan.scancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.billing.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The tools screen of dial shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ToolTest extends AppTestBase {
    private Intent toolIntent;

    @Before
    public void openFromScanScreen() {
        // As in SettingsTest, a length is stored before the scan screen launches; StartTest, which
        // stores none, meets a length picker instead.
        new AppPreferences(RuntimeEnvironment.getApplication())
                .setIntPref(AppPreferences.lengthKey, 12);
        toolIntent = tapNavItem(launchMain(), R.string.utilities);
        // Fails in setup if the navigation item stops pointing at ToolActivity, before any test
        // builds from the Intent.
        assertEquals(ToolActivity.class.getName(), toolIntent.getComponent().getClassName());
    }

    private ToolActivity open() {
        ToolActivity activity = Robolectric.buildActivity(ToolActivity.class, toolIntent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(ToolActivity activity) {
        return activity.findViewById(R.id.rv_tools);
    }

    private static String row(ToolActivity activity, int position, int field) {
        // The child index is used as the row position, which holds only while the list is
        // unscrolled and all its rows are laid out, as the three rows here are.
        return ((TextView) list(activity).getChildAt(position).findViewById(field)).getText().toString();
    }

    /** Opens the row's edit dialog, fills both fields and presses Update. */
    private static void edit(ToolActivity activity, int position, String name, String value) {
        list(activity).getChildAt(position).findViewById(R.id.btnCheck).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is a LinearLayout whose first child is the name field and
        // second the value field; another order or layout breaks this helper.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void tapDialsTheShortcut() {
        ToolActivity activity = open();
        assertEquals(3, list(activity).getChildCount());
        assertEquals("*101#", row(activity, 0, R.id.tvValue));

        list(activity).getChildAt(0).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The # is percent-encoded as %23, since a bare # would begin a URI fragment and cut it
        // from the number.
        assertEquals("tel:*101%23", dial.getData().toString());
    }

    @Test
    public void editIsKeptAndBlankEditChangesNothing() {
        ToolActivity activity = open();
        // Edits the second row's name and value.
        edit(activity, 1, "Data left", "*123#");
        assertEquals("Data left", row(activity, 1, R.id.tvLabel));

        // A whitespace-only name with an empty value counts as no change: a toast says so and the
        // first row keeps its label.
        edit(activity, 0, " ", "");
        assertEquals(activity.getString(R.string.nothing_changes), ShadowToast.getTextOfLatestToast());

        // A new activity from the same Intent reads the saved list, showing the edit outlived the
        // first screen and the blank edit stored nothing.
        ToolActivity reopened = open();
        assertEquals("Data left", row(reopened, 1, R.id.tvLabel));
        assertEquals("*123#", row(reopened, 1, R.id.tvValue));
        assertEquals("Check balance", row(reopened, 0, R.id.tvLabel));
    }

    @Test
    public void longPressAndYesDeletesForGood() {
        ToolActivity activity = open();
        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(list(activity).getChildAt(0).performLongClick());
        // Pressing the confirmation's positive button is what deletes the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list(activity).getChildCount());

        ToolActivity reopened = open();
        assertEquals(2, list(reopened).getChildCount());
        // The former second row, Check data, moves up to the first position.
        assertEquals("Check data", row(reopened, 0, R.id.tvLabel));
    }

    @Test
    public void settingsItemOpensSettingsAndCloses() {
        ToolActivity activity = open();
        // As in SettingsTest, each screen finishes itself when it opens the other.
        Intent settings = tapNavItem(activity, R.string.settings);
        assertEquals(MySetting.class.getName(), settings.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
