/*
 * Checks the scan screen's controls once a code is shown: editing, dialing and calling, copying,
 * rescanning, the back button, camera refusal, the bottom bar and the Vietnamese defaults.
 * chooseLength sets a 12-digit code length before each test. showCode skips the camera by setting
 * the last scanned line and calling onCodeDetected, as the scanner would. editBy opens an edit
 * dialog, types into it and confirms it. Prefix and suffix edits persist in AppPreferences; the
 * checks read them back from there.
 */
package com.seldevan.scancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevan.scancard.billing.AppPreferences;
import com.seldevan.scancard.billing.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The scan screen's own controls around a detected code. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest extends AppTestBase {
    private AppPreferences preferences;

    @Before
    public void chooseLength() {
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // Set before launch, so the scanning status reads "Scanning... 12 numbers".
        preferences.setIntPref(AppPreferences.lengthKey, 12);
    }

    /** Shows a code the way the scanner hands it on. */
    private static MainActivity showCode(String line) {
        MainActivity activity = launchMain();
        Card.setLastScanned(line);
        activity.onCodeDetected();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view, types into the dialog it opens and confirms. */
    private static void editBy(MainActivity activity, int id, String typed) {
        activity.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm handler's posted updates reach the views before they are read.
        idle();
    }

    @Test
    public void editPrefixCodeAndSuffixThenDial() {
        MainActivity activity = showCode("PIN: 1111 2222 3333");
        assertEquals("1111 2222 3333", text(activity, R.id.txtResult));
        editBy(activity, R.id.txtPrefix, "*100*");
        editBy(activity, R.id.txtResult, "1234 5678 9012");
        editBy(activity, R.id.txtSuffix, "#");
        assertEquals("*100*", text(activity, R.id.txtPrefix));
        assertEquals("1234 5678 9012", text(activity, R.id.txtResult));
        assertEquals("#", text(activity, R.id.txtSuffix));
        // Prefix and suffix are stored under PREFIX_RECHARGE and SUFFIX_RECHARGE; the code itself
        // is not stored there.
        assertEquals("*100*", preferences.getStringPref("PREFIX_RECHARGE"));
        assertEquals("#", preferences.getStringPref("SUFFIX_RECHARGE"));

        activity.findViewById(R.id.btnCallToRecharge).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is prefix, code without spaces, then suffix: "*100*" + "123456789012" + "#",
        // with "#" percent-encoded as %23 in the Uri.
        assertEquals("tel:*100*123456789012%23", dial.getData().toString());
    }

    @Test
    public void callInAppAsksForPermissionAndExplainsRefusal() {
        // This setting makes the button place the call itself, which needs CALL_PHONE rather than
        // a dial screen.
        preferences.setBooleanPref("preferences_call_in_app", true);
        MainActivity activity = showCode("1234 5678 9012");
        activity.findViewById(R.id.btnCallToRecharge).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is fed straight into the activity's result handler.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_call_phone_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Once the permission is granted, the same tap starts ACTION_CALL and no request is made.
        grant(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.btnCallToRecharge).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void copyPutsCodeOnClipboard() {
        MainActivity activity = showCode("1234 5678 9012");
        activity.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the shown code with its spaces kept.
        assertEquals("1234 5678 9012", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rescanAndBackReturnToScanning() {
        MainActivity activity = showCode("1234 5678 9012");
        activity.findViewById(R.id.btnReScan).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llResult).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llScanFromImage).getVisibility());
        // Rescan hides the result, shows the scan-from-image row again and restores the status
        // with the length.
        assertEquals("Scanning... 12 numbers", text(activity, R.id.txtStatusOnTop));

        Card.setLastScanned("2222 3333 4444");
        activity.onCodeDetected();
        // Back while a result is shown returns to scanning, with the flash button visible, instead
        // of asking to exit.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.llResult).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnFlash).getVisibility());
    }

    @Test
    public void backWithoutResultAsksBeforeExit() {
        MainActivity activity = launchMain();
        // Back with no result shown opens the exit dialog, and only its yes button finishes the
        // screen.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCameraShowsRationale() {
        // The camera is not granted, so building the screen requests it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_camera_permission), shadowOf(rationale).getMessage().toString());
        // The rationale's positive button is labelled Exit.
        assertEquals(activity.getString(R.string.Exit), rationale.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void bottomBarOpensToolsAndSettings() {
        MainActivity activity = launchMain();
        // Items are found by their label text, so the same labels must stay on the bottom bar.
        assertEquals(ToolActivity.class.getName(), tapNavItem(activity, R.string.utilities).getComponent().getClassName());
        assertEquals(MySetting.class.getName(), tapNavItem(activity, R.string.settings).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "vi")
    public void vietnameseUsesDefaultPrefixAndSuffix() {
        MainActivity activity = showCode("1234 5678 9012");
        assertEquals(activity.getString(R.string.prefixToRecharge), text(activity, R.id.txtPrefix));
        assertEquals(activity.getString(R.string.suffixToRecharge), text(activity, R.id.txtSuffix));
        assertEquals(activity.getString(R.string.prefixToRecharge), preferences.getStringPref("PREFIX_RECHARGE"));
        assertEquals(activity.getString(R.string.suffixToRecharge), preferences.getStringPref("SUFFIX_RECHARGE"));
    }
}
