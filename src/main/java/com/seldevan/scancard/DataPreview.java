/*
 * Shows the saved card codes in a list and lets the user export them to an .xls file or delete
 * them all. On each resume, LoadCardsTask reads all cards from CardDatabaseHelper off the main
 * thread and then binds them to the list through CardListAdapter. The save button first goes
 * through a storage permission check, then showExportDialog asks for a file name. An existing file
 * leads to showOverwriteDialog unless the overwrite preference is set, and both paths end in
 * exportToExcel writing under Documents/BBSCAN. The loader, the exporter and the delete-all
 * handler all share the cards list.
 */
package com.seldevan.scancard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.seldevan.scancard.billing.Card;
import com.seldevan.scancard.billing.CardDatabaseHelper;
import com.seldevan.scancard.billing.AppPreferences;
import com.seldevan.scancard.billing.CardListAdapter;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DataPreview extends AppCompatActivity {
    TextView countText;
    AlertDialog dialog;
    ListView listView;

    CardDatabaseHelper database;

    AppPreferences preferences;

    /**
     * Replaced by loadCards on each resume; the export and delete paths work on whichever list was
     * loaded last.
     */
    ArrayList<Card> cards = new ArrayList<>();
    ImageButton exitButton, saveButton, deleteAllButton;
    CardListAdapter adapter;

    /**
     * Request code used by both permission requests and matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 222;

    /**
     * Only builds a path inside the shared Documents directory; it does not create anything on
     * disk.
     */
    public static File documentsFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + name);
    }

    private void showExportDialog() {
        // With no cards nothing is exported and only a toast is shown.
        if (cards.size() == 0) {
            Toast.makeText(DataPreview.this, R.string.no_data, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        TextView text = new TextView(this);
        text.setTextColor(ContextCompat.getColor(DataPreview.this, android.R.color.black));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        text.setPadding(0, 30, 0, 20);
        text.setLayoutParams(params);
        text.setText(getResources().getString(R.string.file_name));
        text.setGravity(Gravity.CENTER);

        final EditText fileNameInput = new EditText(DataPreview.this );
        fileNameInput.setSingleLine(true);

        // The auto-name preference defaults to true, so the name is prefilled unless the user
        // turned it off in settings.
        boolean autoGenerateFileName = preferences.getBooleanOr("preferences_auto_generate_filename_excel", true);
        if (autoGenerateFileName) {
            Calendar calendar = Calendar.getInstance();
            // The pattern dd-MM-yyyy_HH-mm-ss uses only dashes and an underscore as separators, so
            // the generated name holds no slashes or colons.
            String date = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(calendar.getTime());
            fileNameInput.setText("ListCards_" + date);
        }

        dialog.setCustomTitle(text);
        dialog.setView(fileNameInput);
        dialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String fileName = fileNameInput.getText().toString();
                // The .xls extension is always appended; an empty input gives a file named just
                // .xls.
                String xlsFileName = fileName + ".xls";
                // All exports go to Documents/BBSCAN, which is created with its parents when
                // missing.
                File mainDir = documentsFile("BBSCAN");
                if (!mainDir.isDirectory()) {
                    mainDir.mkdirs();
                }

                try {
                    File file = new File(mainDir, xlsFileName);
                    // An existing file is overwritten without asking only when the write-override
                    // preference is set; otherwise the user is asked first.
                    if (file.exists() && !preferences.getBooleanPref("preferences_write_override")) {
                            showOverwriteDialog(file);
                    } else {
                        exportToExcel(file);
                    }
                    return;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Writes one sheet with a header in cell A1 and one card code per row below it.
     */
    private void exportToExcel(File file) {
        WritableWorkbook workbook = null;
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setLocale(new Locale("en", "EN"));
            workbook = Workbook.createWorkbook(file, workbookSettings);
            WritableSheet sheet = workbook.createSheet(getString(R.string.list_card_code), 0);
            sheet.addCell(new Label(0, 0, "Card Code"));
            for (int i = 0; i < cards.size(); i++) {
                String code = cards.get(i).getCardCode();
                // Spaces are stripped before writing; for example, the second card (i = 1) with
                // code 1234 5678 is written as 12345678 in row index 2.
                code = code.replace(" ", "");
                sheet.addCell(new Label(0, i+1, code));
            }
            workbook.write();
            workbook.close();
            // The success toast names the fixed export folder, whatever file name was chosen.
            Toast.makeText(getApplication(), getString(R.string.data_exported) + " \"Documents/BBSCAN\"", Toast.LENGTH_LONG).show();
        }catch(Exception jwe){
            jwe.printStackTrace();
            Toast.makeText(getApplication(), R.string.an_error_occurred, Toast.LENGTH_SHORT).show();
            // On failure the workbook is closed if it was created, and any error from that close
            // is only logged.
            try {
                if (workbook != null) workbook.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread and swaps in a new list rather than filling the old one.
     */
    private void loadCards() {
        cards = database.getAllCards();
    }

    /**
     * If Android says a rationale should be shown, the explanation dialog comes first. Otherwise
     * the permission is requested directly, and the answer arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDeniedDialog();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
    }

    private void showOverwriteDialog(File file) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setMessage(R.string.file_name_exist);

        TextView text = new TextView(this);
        text.setTextColor(ContextCompat.getColor(DataPreview.this, android.R.color.black));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        text.setPadding(0, 30, 0, 20);
        text.setLayoutParams(params);
        text.setText(getResources().getString(R.string.warning));
        text.setGravity(Gravity.CENTER);
        dialog.setCustomTitle(text);

        // The checkbox writes the write-override preference as soon as it is toggled, whether the
        // user then saves or cancels. Once it is set, later exports to an existing name skip this
        // dialog.
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(R.string.remember);
        boolean override = preferences.getBooleanPref("preferences_write_override");
        checkBox.setChecked(override);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferences.setBooleanPref("preferences_write_override", true);
                } else {
                    preferences.setBooleanPref("preferences_write_override", false);
                }
            }
        });

        dialog.setPositiveButton(R.string.save_override, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Exports to the same existing file the user was warned about.
                exportToExcel(file);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setView(checkBox);
        dialog.show();
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.no_read_storage_permission));
        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // This button requests the permission again with the same request code, so its result also
        // returns to onRequestPermissionsResult.
        builder.setNegativeButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(DataPreview.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
            }
        });

        // Kept in the dialog field so the built dialog stays reachable from the activity.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_preview);
        listView = findViewById(R.id.listView);
        database = new CardDatabaseHelper(this);
        preferences = new AppPreferences(this);
        countText = findViewById(R.id.count_card_code);
        exitButton = findViewById(R.id.btnExitDataPreview);
        saveButton = findViewById(R.id.btnSaveToExcel);
        deleteAllButton = findViewById(R.id.btnDeleteAll);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export needs write access. Without it the permission flow runs instead, and the
                // export dialog opens from onRequestPermissionsResult once access is granted.
                int permissionCheckWrite = ContextCompat.checkSelfPermission(DataPreview.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                } else {
                    showExportDialog();
                }
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty check as export: with nothing to delete only a toast is shown.
                if (cards.size() == 0) {
                    Toast.makeText(DataPreview.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(DataPreview.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.message_delete_all);
                TextView text = new TextView(DataPreview.this);
                text.setTextColor(ContextCompat.getColor(DataPreview.this, android.R.color.black));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                text.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 20, 0, 0);
                text.setPadding(0, 30, 0, 20);
                text.setLayoutParams(params);
                text.setText(getResources().getString(R.string.warning));
                text.setGravity(Gravity.CENTER);
                builder.setCustomTitle(text);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes from the database, then clears the in-memory list the adapter
                        // was built with and tells the adapter to redraw.
                        database.deleteAllCards();
                        cards.clear();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener (){
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            // Only a single granted result counts; anything else, including an empty result array,
            // shows the denied dialog.
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                showExportDialog();
            } else {
                showPermissionDeniedDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the activity comes to the front, so cards added elsewhere appear on
        // return.
        new LoadCardsTask().execute();
    }

    private class LoadCardsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadCards();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after loading, so the adapter is built with the newly loaded
            // list.
            adapter = new CardListAdapter(DataPreview.this, R.layout.item_list_datapreview, cards);
            listView.setAdapter(adapter);
            // The count text is refreshed from cards.size() on each layout change of the list, not
            // directly when cards changes; every resume adds one more such listener.
            listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int ileft, int itop, int iright, int ibottom, int oleft,
                                           int otop, int oright, int obottom) {
                    countText.setText(getResources().getString(R.string.total) + " " + cards.size() + " " + getResources().getString(R.string.card_codes));
                }
            });
            super.onPostExecute(result);
        }
    }
}
