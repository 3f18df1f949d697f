/*
 * Starts MainActivity with the camera granted and no length stored, the way a first launch does,
 * and checks that the camera preview is visible and a length picker dialog opens over it. Choosing
 * an entry and pressing the positive button must store the length and write it into the status
 * line.
 */
package com.seldevan.scancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevan.scancard.billing.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's own start. Run alone, it is the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstStartOpensScanScreenAndLengthPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_source_preview).getVisibility());
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        Spinner spinner = picker.findViewById(R.id.spinner);
        assertEquals(12, spinner.getCount());
        // Index 3 is picked and 12 is expected below, so the spinner's fourth entry stands for
        // twelve numbers; reordering the list changes what must be picked.
        spinner.setSelection(3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks waiting on the main looper, so whatever the button click posted has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(12, new AppPreferences(activity).getIntPref(AppPreferences.lengthKey));
        TextView status = activity.findViewById(R.id.txtStatusOnTop);
        assertEquals("Scanning... 12 numbers", status.getText().toString());
    }
}
