/*
 * Covers the pro-only saved codes list. Setup turns pro on, saves two codes through the scan
 * screen's result panel, and starts DataPreview with the intent that the data preview button
 * sends. It then waits for the list adapter and lays out the rows. Saved codes live in the table
 * that CardDatabaseHelper reads, so rowsInTable checks storage while list and count check the
 * screen. The export tests drive the file name dialog, the overwrite prompt and the storage
 * permission request.
 */
package com.seldevan.scancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.scancard.billing.AppPreferences;
import com.seldevan.scancard.billing.Card;
import com.seldevan.scancard.billing.CardDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import jxl.Sheet;
import jxl.Workbook;

/** Saving codes from the scan screen, the saved list, delete and export. */
@RunWith(RobolectricTestRunner.class)
public class SavedCodesTest extends AppTestBase {
    private DataPreview preview;

    /** Pro, as a restored purchase leaves it: two codes saved from the scan screen, list opened. */
    @Before
    public void saveTwoCodes() throws Exception {
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.setIntPref(AppPreferences.lengthKey, 12);
        // Pro is needed, or btnDataPreview stays hidden, as PurchaseTest shows.
        preferences.setBooleanPref(RuntimeEnvironment.getApplication().getString(R.string.key_check_pro), true);
        MainActivity main = launchMain();
        for (String code : new String[]{"PIN: 1234 5678 9012", "2222 3333 4444"}) {
            // setLastScanned then onCodeDetected shows the code as the scanner would. The save
            // button then stores it without its spaces and without the "PIN:" label.
            Card.setLastScanned(code);
            main.onCodeDetected();
            main.findViewById(R.id.btnSaveToDataPreview).performClick();
        }
        main.findViewById(R.id.btnDataPreview).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The screen is built from the intent it was started with, the same way the app opens it.
        preview = Robolectric.buildActivity(DataPreview.class, intent).setup().get();
        // The adapter is set only once loading finishes off the main thread, so the main looper is
        // polled.
        idleUntil(() -> list().getAdapter() != null);
        // Rows exist as child views only after layout, and tests read getChildAt(0).
        layOut();
    }

    private ListView list() {
        return preview.findViewById(R.id.listView);
    }

    private void layOut() {
        // Moves the clock on 100 ms, which also runs delayed tasks that idle alone would leave
        // waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String count() {
        return ((TextView) preview.findViewById(R.id.count_card_code)).getText().toString();
    }

    private int rowsInTable() {
        // Reads storage directly through a new helper, independent of what the list shows.
        return new CardDatabaseHelper(preview).getAllCards().size();
    }

    private void tapExport() {
        preview.findViewById(R.id.btnSaveToExcel).performClick();
    }

    /** Presses Save in the export dialog, with the name typed when it is not null. */
    private String export(String name) {
        tapExport();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the text field that already holds the suggested name.
        EditText field = (EditText) shadowOf(dialog).getView();
        if (name != null) {
            field.setText(name);
        }
        // Read after any typing, so it returns the name that is actually submitted: the default
        // name when name is null.
        String used = field.getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the writing and any prompt it posts run before the caller checks them.
        idle();
        return used;
    }

    @Test
    public void listShowsCodesAndDeletesOne() {
        assertEquals(2, list().getCount());
        assertEquals("Total 2 card codes", count());
        assertEquals("123456789012", ((Card) list().getAdapter().getItem(0)).getCardCode());

        list().getChildAt(0).findViewById(R.id.btnDelete).performClick();
        layOut();
        assertEquals(1, list().getCount());
        assertEquals("Total 1 card codes", count());
        assertEquals(1, rowsInTable());
    }

    @Test
    public void exportWritesSheetThenAsksBeforeOverwriting() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String name = export(null);
        // The default name is "ListCards_" followed by groups of two, two and four digits, then
        // three groups of two digits.
        assertTrue(name.matches("ListCards_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d"));
        // The file goes in the BBSCAN documents folder under the chosen name with an .xls
        // extension.
        File file = new File(DataPreview.documentsFile("BBSCAN"), name + ".xls");
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // The header is in row 0 and the codes follow from row 1 in the order they were saved,
        // without spaces.
        assertEquals("Card Code", sheet.getCell(0, 0).getContents());
        assertEquals("123456789012", sheet.getCell(0, 1).getContents());
        assertEquals("222233334444", sheet.getCell(0, 2).getContents());

        // Saving the same name again must not write at once but ask about overwriting.
        export(name);
        AlertDialog overwrite = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(preview.getString(R.string.file_name_exist), shadowOf(overwrite).getMessage().toString());
        ((CheckBox) shadowOf(overwrite).getView()).setChecked(true);
        assertTrue(new AppPreferences(preview).getBooleanPref("preferences_write_override"));
    }

    @Test
    public void refusedStoragePermissionShowsRationale() {
        // No storage grant in this test, so export asks for the permission first.
        tapExport();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
        preview.onRequestPermissionsResult(shadowOf(preview).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(preview.getString(R.string.no_read_storage_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void buttonsTappedBeforeTheListLoadsDeleteNothing() {
        // A no-op executor means the list's loading task never runs, so the screen stays without
        // data.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built without an intent, as a fresh screen on top of the two rows saved in setup.
        preview = Robolectric.buildActivity(DataPreview.class).setup().get();
        preview.findViewById(R.id.btnDeleteAll).performClick();
        tapExport();
        assertEquals(preview.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        // Both rows from setup are still in the table.
        assertEquals(2, rowsInTable());
    }

    @Test
    public void deleteAllEmptiesListAndTable() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview.findViewById(R.id.btnDeleteAll).performClick();
        // Delete all acts only after its confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layOut();
        assertEquals(0, list().getCount());
        assertEquals("Total 0 card codes", count());
        assertEquals(0, rowsInTable());

        // Export on an empty list must show the no-data toast and open no dialog, so the latest
        // dialog is saved for comparison.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        tapExport();
        assertEquals(preview.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
