/*
 * Runs the card-code scanning screen. It asks for camera permission and starts a CameraSource
 * whose frames go to a ScanProcessor. When that processor calls onCodeDetected, the preview stops
 * and the scanner controls are replaced by a result panel showing the prefix, the scanned digits
 * and the suffix. From that panel the user can edit each part, copy the code, save it to
 * CardDatabaseHelper or dial prefix+code+suffix; rescan and back return to scanning by calling
 * startCameraPreview and then showScanner. Purchase flags are read from AppPreferences at startup
 * and rewritten by the BillingManager callbacks, which switch the upgrade and data-preview
 * buttons, the banner and return ads. digitCount, the three result TextViews and preferences are
 * static, so every instance shares them.
 */
package com.seldevan.scancard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.seldevan.scancard.ads.ExitDialogAds;
import com.seldevan.scancard.ads.InterstitialAdManager;
import com.seldevan.scancard.ads.MainBannerAds;
import com.seldevan.scancard.billing.AppPreferences;
import com.seldevan.scancard.billing.BeepPlayer;
import com.seldevan.scancard.billing.Card;
import com.seldevan.scancard.billing.CardDatabaseHelper;
import com.seldevan.scancard.billing.NetworkChecker;
import com.seldevan.scancard.billing.Settings;
import com.seldevan.scancard.camera.CameraSource;
import com.seldevan.scancard.camera.CameraSourcePreview;
import com.seldevan.scancard.purchase.BillingManager;
import com.seldevan.scancard.purchase.SignatureVerifier;
import com.seldevan.scancard.scan.ScanProcessor;
import com.seldevan.scancard.others.GraphicOverlay;
import com.seldevan.scancard.vm.ScanImageActivity;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.UnityAds;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for four kinds of event: scan callbacks from ScanProcessor, permission
 * results, clicks on every view wired in setClickListeners, and billing events from
 * BillingManager.
 */
public class MainActivity extends AppCompatActivity implements ScanProcessor.ScanListener, ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, BillingManager.BillingListener {
    /**
     * Created in onCreate with this activity as listener and the three SKU strings;
     * purchaseRemoveAds and purchasePro use it to launch purchase flows.
     */
    BillingManager billingManager;

    /**
     * Static, and reassigned on every initViews, so these point at the views of the most recently
     * created instance.
     */
    private static TextView prefixView;
    private static TextView resultView;
    private static TextView suffixView;

    /**
     * Scan length setting. showDigitPicker stores 1020 for the first list entry, and
     * updateStatusText shows that entry's label for 1020 or -1 instead of a count. onCreate
     * overwrites this initial value from preferences, and onResume rereads it.
     */
    public static int digitCount = 1020;
    /**
     * Null until camera permission is granted and startCamera runs. startCameraPreview does
     * nothing while it is null and sets it back to null when starting fails, so no preview runs
     * again until startCamera creates a new source.
     */
    private CameraSource cameraSource = null;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay graphicOverlay;
    private TextView statusText;
    private TextView suggestText;
    private TextView scanFromImageText;
    private ImageButton flashButton;
    private ImageButton copyButton;
    private ImageButton upgradeButton;
    private ImageButton dataPreviewButton;
    private ImageButton saveButton;
    private LinearLayout resultLayout;
    private LinearLayout scanFromImageLayout;
    private BeepPlayer scanResultNotifier;
    /**
     * Reread from the preferences_vibrate key, default true, on every onResume; onCodeDetected
     * vibrates only when it is set.
     */
    private boolean vibrateOnScan = true;
    static AppPreferences preferences;
    /**
     * When true, the call button places the call with ACTION_CALL, which needs CALL_PHONE; when
     * false, it opens the dialer with ACTION_DIAL, which needs no permission.
     */
    private boolean callInApp = false;
    /**
     * Preference keys for the prefix and suffix. onCodeDetected restores them, and the edit
     * dialogs and the call button write them.
     */
    private final String prefixKey = "PREFIX_RECHARGE";
    private final String suffixKey = "SUFFIX_RECHARGE";
    /**
     * Torch state for the flash toggle. showScanner turns the torch back on while this is set, and
     * onPause clears it and resets the icon.
     */
    boolean torchOn = false;

//    Upgrade features
    LinearLayout upgradeSuccessLayout;
    /**
     * Views inside the upgrade dialog. They are assigned each time onClick builds that dialog, and
     * onPurchaseVerified switches them from the intro layout to the success layout.
     */
    LinearLayout introUpgradeLayout;
    /**
     * Replaced wholesale by onSkuDetailsLoaded; purchaseRemoveAds and purchasePro look up
     * SkuDetails here by SKU string.
     */
    HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Resource defaults that onCodeDetected uses only when the device language is vi and no prefix
     * or suffix is saved.
     */
    private static String defaultPrefix;
    private static String defaultSuffix;

//    Data storing
    CardDatabaseHelper dataStore = new CardDatabaseHelper(this);

//    In-app Purchase
    String oldProSku = "";
    /**
     * SKU strings are read from resources in onCreate. onPurchasesRestored accepts oldProSku as
     * well as proSku as pro, while onPurchaseVerified compares only against proSku and
     * removeAdsSku.
     */
    String proSku = "";
    String removeAdsSku = "";
    /**
     * Base64 key from resources that is passed to SignatureVerifier for each purchase before any
     * state changes.
     */
    private String publicKey = "";
    /**
     * Checked before each purchase flow; with no connection a toast is shown instead of starting
     * billing.
     */
    NetworkChecker networkChecker = new NetworkChecker(this);
    /**
     * Holds whichever permission rationale dialog was created last.
     */
    AlertDialog dialog;

    /**
     * Public static; loadOperatorName fills it, and it keeps its previous value, empty at first,
     * if the telephony lookup throws.
     */
    public static String networkOperatorName = "";


//    Bottom navigation
    SpaceNavigationView navigationView;
    /**
     * Set once a navigation tap shows an interstitial; after that, taps only open their screens.
     */
    boolean navigationAdShown = false;

//    Some features
    static String language = "";
    ImageButton reScanButton;
    ImageButton callButton;
    ImageView scanImageButton;
    /**
     * Set in onCreate when the preview already started there, so the onResume that follows skips a
     * second start; onResume then clears it.
     */
    boolean resumeSkipped;
    boolean ready = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: ad SDKs are initialised before ads load, preferences must exist
        // before the purchase flags are read, and the layout must be set before initViews looks up
        // views.
        super.onCreate(savedInstanceState);

        initAds();

        preferences = new AppPreferences(this);

        // These cached flags decide the first UI state; onPurchasesRestored may overwrite them
        // later.
        boolean isProPurchased = preferences.getBooleanPref(getString(R.string.key_check_pro));
        boolean isRemoveAdsPurchased = preferences.getBooleanPref(getString(R.string.key_check_remove_ads_only));

        setContentView(R.layout.activity_main);

        // Runs before loadAds and the purchase branches below, which use the buttons it finds.
        initViews(savedInstanceState);

        loadAds();

//        init purchase keys
        oldProSku = getString(R.string.upgrade_pro_version_item_old);
        proSku = getString(R.string.upgrade_pro_version_item);
        removeAdsSku = getString(R.string.remove_ads_only_item);
        publicKey = getString(R.string.base64_encoded_publicKey);

        // Three states. Pro shows data preview, sets Settings.vibrateEnabled and drops the banner
        // and return ads. Remove-ads-only sets Settings.autoSave, keeps the upgrade offer and
        // drops ads. Otherwise the upgrade offer and return ads stay.
        if (isProPurchased) {
            showProUnlocked();
            Settings.vibrateEnabled = true;
            MainBannerAds.getInstance().hideBanner();
            disableReturnAds();
        } else if (isRemoveAdsPurchased) {
            Settings.autoSave = true;
            showUpgradeOffer();
            MainBannerAds.getInstance().hideBanner();
            disableReturnAds();
        } else {
            Settings.vibrateEnabled = false;
            showUpgradeOffer();
            enableReturnAds();
        }

        // The list passed to BillingManager includes oldProSku as well as the two current SKUs.
        List<String> skuList = Arrays.asList(oldProSku, proSku, removeAdsSku);
        billingManager = new BillingManager(this, this, skuList);

        // With permission already granted, the camera starts here and resumeSkipped stops onResume
        // from repeating the start. Otherwise startup continues in onRequestPermissionsResult.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "CAMERA permission has already been granted. Displaying camera preview.");
            resumeSkipped = true;
            startCamera();
            startCameraPreview();
        } else {
            requestCameraPermission();
        }

        // Runs last, so a stored length of -1 opens the digit picker over the finished screen.
        loadDigitCount();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The navigation view writes its own selection state, which initViews restores through
        // initWithSaveInstanceState.
        navigationView.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        // Marks the centre (home) button selected each time this screen comes back to the front.
        navigationView.setCentreButtonSelected();

        // The preview restarts only while the result panel is hidden; with a result showing, the
        // camera stays stopped until rescan or back.
        if (!resumeSkipped && resultLayout != null) {
            if (resultLayout.getVisibility() == View.GONE) {
                startCameraPreview();
            }
        }
        resumeSkipped = false;

        // The beep player is set up again on every resume; onCodeDetected calls playBeep on it.
        scanResultNotifier.init();

        // Values changed on the settings screen take effect here: vibration, call mode and digit
        // length are reread, and the status line is redrawn.
        vibrateOnScan = preferences.getBooleanOr ("preferences_vibrate", true);
        callInApp = preferences.getBooleanOr ("preferences_call_in_app", false);
        digitCount = preferences.getIntPref (AppPreferences.lengthKey);
        updateStatusText ();
    }

    /**
     * Starts the preview only when a CameraSource exists; the two null checks below only log. On
     * IOException the source is released and cleared.
     */
    private void startCameraPreview() {
        if (cameraSource != null) {
            try {
                if (cameraPreview == null) {
                    Log.d(TAG, "resume: Preview is null");
                }
                if (graphicOverlay == null) {
                    Log.d(TAG, "resume: graphOverlay is null");
                }
                cameraPreview.start (cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Bold orange while pressed, normal white on release or cancel; other actions, such as MOVE,
     * leave the look unchanged.
     */
    private void setTouchHighlight(TextView view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setTypeface(null, Typeface.BOLD);
            view.setTextColor(getResources().getColor(R.color.orange) );
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setTypeface(null, Typeface.NORMAL);
            view.setTextColor(getResources().getColor(R.color.text_white));
        }
    }


    private void showExitDialog() {
        // Shows the dialog that loadAds created on the shared ExitDialogAds instance.
        ExitDialogAds.getInstance().showExitDialog();
    }


    /**
     * Creates the back-facing source once and reuses it. A new ScanProcessor bound to this
     * activity is attached on every call, so scan callbacks arrive here.
     */
    private void startCamera() {

        if (cameraSource == null) {
            cameraSource = new CameraSource(this, graphicOverlay);
            cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        cameraSource.setFrameProcessor(new ScanProcessor(this));

    }

    private void disableReturnAds() {
        // Return ads follow purchase state: off for either purchase, on when none is owned.
        StartAppSDK.enableReturnAds(false);
    }

    /**
     * Vibrates for 100 ms. Any exception, for example from a missing vibrator service, is
     * swallowed so the scan result still shows.
     */
    private void vibrate() {
        try {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(100);
        } catch (Exception e) {
            //
        }
    }

    private void enableReturnAds() {
        StartAppSDK.enableReturnAds(true);
    }

    private void loadOperatorName() {
        try {
            // Fills the static networkOperatorName from TelephonyManager; any exception is
            // swallowed and leaves the earlier value.
            TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            networkOperatorName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            //
        }
    }

    /**
     * Finds every view the other methods use, so it must run after setContentView; startCamera,
     * showScanner and onCodeDetected all depend on the fields it sets.
     */
    private void initViews(Bundle savedInstanceState) {
//        Load the network operator name
        loadOperatorName();

        scanFromImageText = findViewById(R.id.tvScanFromImage);
        // The listener returns false, so the touch is not consumed and the click listener attached
        // later still fires.
        scanFromImageText.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View view, MotionEvent motionEvent) {
                 setTouchHighlight(scanFromImageText, motionEvent);
                 return false;
             }
         });


        flashButton = findViewById(R.id.btnFlash);
        scanImageButton = findViewById(R.id.btnScanFromImage);
        reScanButton = findViewById(R.id.btnReScan);
        callButton = findViewById(R.id.btnCallToRecharge);
        copyButton = findViewById(R.id.btnCopy);
        saveButton = findViewById(R.id.btnSaveToDataPreview);
        upgradeButton = findViewById(R.id.btnUpgradeToPro);
        dataPreviewButton = findViewById(R.id.btnDataPreview);

        statusText = findViewById(R.id.txtStatusOnTop);
        // Blink animation for the status line; onCodeDetected changes its text but leaves the
        // animation.
        statusText.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
        suggestText = findViewById(R.id.txtSuggest);
        scanResultNotifier = new BeepPlayer(this);
        resultLayout = findViewById(R.id.llResult);
        scanFromImageLayout = findViewById(R.id.llScanFromImage);


        prefixView = findViewById(R.id.txtPrefix);
        resultView = findViewById(R.id.txtResult);
        suffixView = findViewById(R.id.txtSuffix);
        // Resource defaults used by onCodeDetected for vi devices.
        defaultPrefix = getResources().getString(R.string.prefixToRecharge);
        defaultSuffix = getResources().getString(R.string.suffixToRecharge);
        cameraPreview = findViewById(R.id.camera_source_preview);
        if (cameraPreview == null) {
            Log.d(TAG, "Preview is null");
        }
        graphicOverlay = findViewById(R.id.graphics_overlay);
        if (graphicOverlay == null) {
            Log.d(TAG, "graphicOverlay is null");
        }

        // Listeners are attached only after every view above has been found, because each call
        // dereferences its field.
        setClickListeners();

        // The language code decides in onCodeDetected whether the resource default prefix and
        // suffix apply.
        language = Locale.getDefault().getLanguage();

        //**create bottom navigation
        navigationView = findViewById(R.id.space);
        // Restores the selected item from savedInstanceState, which is null on a fresh start.
        navigationView.initWithSaveInstanceState(savedInstanceState);

        //**add items to navigation
        navigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.utilities), R.drawable.icon_tool));
        navigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.settings), R.drawable.icon_setting));

        navigationView.setBackgroundColor(Color.WHITE);
        navigationView.setCentreButtonIcon(R.drawable.icon_home);
        navigationView.setCentreButtonColor(getResources().getColor(R.color.colorPrimary));
        navigationView.setCentreButtonSelectable(true);

        navigationView.setInActiveCentreButtonIconColor(Color.WHITE);
        navigationView.setActiveCentreButtonBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // Each tap on a side item tries to show an interstitial. Once one is shown,
        // navigationAdShown stops further attempts for this activity.
        navigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Both branches open ToolActivity for index 0 and MySetting for index 1. The first
                // branch also tries an interstitial after startActivity and, on success, sets
                // Settings.interstitialTried so onBackPressed does not try again.
                if (!navigationAdShown) {
                    switch (itemIndex) {
                        case 0:
                            Intent intent = new Intent(getApplicationContext(), ToolActivity.class);
                            startActivity(intent);
                            if (canShowAds()) {
                                navigationAdShown = true;
                                Settings.interstitialTried = true;
                            }
                            break;

                        case 1:
                            Intent intent2 = new Intent(getApplicationContext(), MySetting.class);
                            startActivity(intent2);
                            if (canShowAds()) {
                                navigationAdShown = true;
                                Settings.interstitialTried = true;
                            }
                            break;
                    }
                } else {
                    switch (itemIndex) {
                        case 0:

                            Intent intent = new Intent(getApplicationContext(), ToolActivity.class);
                            startActivity(intent);
                            break;

                        case 1:
                            Intent intent2 = new Intent(getApplicationContext(), MySetting.class);
                            startActivity(intent2);
                            break;
                    }

                }

            }

            @Override
            public void onCentreButtonClick() {
                // Only counts centre taps in Settings.navigationCount; the centre item is this
                // screen, so nothing opens.
                Settings.navigationCount ++;
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }
        });

}

    /**
     * Runs first in onCreate, so both SDKs are initialised before onCreate turns return ads on or
     * off. The third UnityAds argument is false, and the StartApp splash is disabled.
     */
    private void initAds(){
        //***Init Unity Ad
        UnityAds.initialize(getApplicationContext(), getString(R.string.unity_game_id), false);

        //*Init startApp
        StartAppSDK.init(this, getString(R.string.startapp_app_id), true);
        StartAppAd.disableSplash();

    }

    private void loadAds() {

        // Called after setContentView; for paying users onCreate hides the banner again right
        // after this.
        MainBannerAds.getInstance().loadBanners(this);
        InterstitialAdManager.getInstance().loadAd(this);
        ExitDialogAds.getInstance().createDialog(this);


    }

    /**
     * Starts billing only when NetworkChecker reports a connection, otherwise shows a toast. The
     * view argument is not used.
     */
    private void purchaseRemoveAds(View view) {
        if (networkChecker.isConnected()) {
            billingManager.launchPurchaseFlow(skuDetailsMap.get(removeAdsSku));
        } else {
            Toast.makeText(getApplicationContext(), R.string.connect_internet_to_perform, Toast.LENGTH_SHORT).show();
        }
    }

    private void purchasePro(View view) {
        if (networkChecker.isConnected()) {
            billingManager.launchPurchaseFlow(skuDetailsMap.get(proSku));
        } else {
            Toast.makeText(getApplicationContext(), R.string.connect_internet_to_perform, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes every character that is neither a digit 0-9 nor whitespace. Example: "PIN: 1234
     * 5678-9" becomes " 1234 56789"; the leading space stays because whitespace is kept.
     */
    public static String keepDigits (String input) {
        return input.replaceAll ("[^0-9\\s]", "");
    }

    /**
     * Shows the rationale dialog when the platform asks for one, otherwise requests CALL_PHONE
     * directly; the answer arrives in onRequestPermissionsResult under CALL_PERMISSION_REQUEST.
     */
    private void requestCallPermission() {
        final String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);

        if (shouldProvideRationale) {
            showCallPermissionRationale();
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, permissions, CALL_PERMISSION_REQUEST);
        }
    }

    private void requestCameraPermission() {
        Log.i(TAG, "CAMERA permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying camera permission rationale to provide additional context.");
            showCameraPermissionRationale();
        } else {
            // Camera permission has not been granted yet. Request it directly.
            final String[] permissions = new String[]{Manifest.permission.CAMERA};
            // The answer arrives in onRequestPermissionsResult under CAMERA_PERMISSION_REQUEST.
            ActivityCompat.requestPermissions(this, permissions, CAMERA_PERMISSION_REQUEST);
        }
    }

    /**
     * Clears both the shown code and Card's stored last scan, which onCodeDetected reads to fill
     * the result view.
     */
    private void clearResult () {
        resultView.setText ("");
        Card.setLastScanned ("");
    }

    /**
     * Reverses onCodeDetected. It hides the result controls, shows the scan-from-image row and the
     * flash button, and re-enables the laser. Callers start the preview before calling this.
     */
    private void showScanner() {
        clearResult ();
        updateStatusText ();
        suggestText.setVisibility(View.VISIBLE);
        reScanButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        callButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        callButton.setVisibility(View.GONE);
        copyButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        copyButton.setVisibility(View.GONE);
        // The slide-out runs only when the panel is visible, so calling this while already
        // scanning leaves the panel alone.
        if (resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
            resultLayout.setVisibility(View.GONE);

        }

        scanFromImageLayout.setVisibility(View.VISIBLE);

        // Turns the torch back on if torchOn is still set.
        if (torchOn)
            cameraSource.setFlashMode("torch");
        flashButton.setVisibility(View.VISIBLE);

        // Settings.vibrateEnabled gates the data preview button here, as in onCodeDetected.
        if (Settings.vibrateEnabled) {
            dataPreviewButton.setVisibility(View.VISIBLE);
        }

        graphicOverlay.setLaserEnabled (true);
    }

    private void setClickListeners() {
        // Every clickable view routes to onClick, which dispatches on the view id.
        flashButton.setOnClickListener(this);
        scanImageButton.setOnClickListener(this);
        scanFromImageText.setOnClickListener(this);
        prefixView.setOnClickListener(this);
        resultView.setOnClickListener(this);
        suffixView.setOnClickListener(this);
        reScanButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        dataPreviewButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void showUpgradeOffer() {
        // Used for both the free and remove-ads-only states: data preview is hidden and a blinking
        // upgrade button is shown.
        dataPreviewButton.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.VISIBLE);
        upgradeButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
    }

    private void showProUnlocked() {
        // Pro state: data preview is shown and the upgrade button is hidden.
        dataPreviewButton.setVisibility(View.VISIBLE);
        upgradeButton.setVisibility(View.GONE);
    }

    private void loadDigitCount () {
        digitCount = preferences.getIntPref(AppPreferences.lengthKey);
        // A value of -1 from getIntPref is treated as never set and opens the picker.
        if (digitCount == -1)
            showDigitPicker();
    }

    private void showCallPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.no_call_phone_permission));
        // Not cancelable: Close dismisses it, and the button labelled with the settings string
        // requests CALL_PHONE again.
        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
                ActivityCompat.requestPermissions(MainActivity.this, permissions, CALL_PERMISSION_REQUEST);
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void showCameraPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.no_camera_permission));
        // Not cancelable. The user either exits, which ends the process with System.exit(0), or
        // sends another CAMERA request; a denial of that request shows this dialog again.
        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.Exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                dialogInterface.cancel();
                System.exit(0);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String[] permissions = new String[]{Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(MainActivity.this, permissions, CAMERA_PERMISSION_REQUEST);
            }
        });

        dialog = builder.create();
        dialog.show();

    }

    private boolean canShowAds (){

        // Returns whether InterstitialAdManager showed an ad; the call shows the ad itself rather
        // than only checking.
        return InterstitialAdManager.getInstance().showIfReady();

    }

    @Override
    public void onBackPressed() {
        // Settings.interstitialTried marks that an interstitial was already tried. Back tries at
        // most once before setting it.
        if (!Settings.interstitialTried) {
            InterstitialAdManager.getInstance().showIfReady();
            Settings.interstitialTried = true;
        }

        // Back from the result panel returns to scanning, starting the preview before resetting
        // the UI. Back from the scanner, or with a null resultLayout, opens the exit dialog.
        if (resultLayout == null || resultLayout.getVisibility() != View.VISIBLE) {
            showExitDialog();


        } else {
            startCameraPreview();
            showScanner ();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume restarts the preview only when no result is showing. The torch icon and flag
        // are reset, so the next flash tap turns the torch on.
        cameraPreview.stop();
        if (torchOn) {
            flashButton.setImageResource(R.drawable.flashlight);
            torchOn = false;
        }
    }

    void setDigitCount (int count) {
        // Keeps the static field, the stored preference and the status line in step.
        digitCount = count;
        preferences.setIntPref (AppPreferences.lengthKey, count);
        updateStatusText ();
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnFlash) {
            try
            {
                // Without FEATURE_CAMERA_FLASH only a toast appears. Any exception, including a
                // null cameraSource before permission is granted, shows the same toast.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                {

                    if (!torchOn) {
                        flashButton.setImageResource(R.drawable.flashlight_inverse);
                        cameraSource.setFlashMode("torch");
                        torchOn = true;
                    } else {
                        flashButton.setImageResource(R.drawable.flashlight);
                        cameraSource.setFlashMode("off");
                        torchOn = false;
                    }

                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.cant_use_flash), Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                Toast.makeText(this, getResources().getString(R.string.cant_use_flash), Toast.LENGTH_SHORT).show();
            }

        }
        else if (view.getId() == R.id.btnScanFromImage || view.getId() == R.id.tvScanFromImage) {
            Intent intent = new Intent(this, ScanImageActivity.class);
            startActivity(intent);

        }
        else if (view.getId() == R.id.txtPrefix) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText input = new EditText(getApplicationContext());
            input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setMaxLines(1);
            input.setTextColor(Color.BLACK);
            input.setSingleLine();
            input.requestFocus();
            // The "..." placeholder that onCodeDetected sets when no prefix is saved opens as an
            // empty field. Save stores the text as typed, spaces included.
            input.setText(!prefixView.getText().toString().equals("...") ? prefixView.getText() : "");
            builder.setTitle(R.string.change_prefix);
            builder.setView(input);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String newPrefix = input.getText().toString();
                    prefixView.setText(newPrefix);
                    preferences.setStringPref(prefixKey, newPrefix);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            builder.show();
        }
        else if (view.getId() == R.id.txtResult) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText input = new EditText(getApplicationContext());
            input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setMaxLines(1);
            input.setSingleLine();
            input.setTextColor(Color.BLACK);
            input.requestFocus();
            // Changes only the shown code and stores nothing. Save, call and copy all read this
            // view, so they use the edited value.
            input.setText(resultView.getText());
            builder.setTitle(getResources().getString(R.string.card_code_detected));
            builder.setView(input);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String newCardCode = input.getText().toString();
                    resultView.setText(newCardCode);

                }
            });

            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            builder.show();
        }
        else if (view.getId() == R.id.txtSuffix) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText input = new EditText(getApplicationContext());
            input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setMaxLines(1);
            input.setSingleLine();
            input.setTextColor(Color.BLACK);
            input.requestFocus();
            // Unlike the prefix, the current suffix text is put in the field without a placeholder
            // check.
            input.setText(suffixView.getText());
            builder.setTitle(R.string.change_suffix);
            builder.setView(input);
            builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String newSuffix = input.getText().toString();
                    suffixView.setText(newSuffix);
                    // Saved as typed; the call button later removes spaces and saves the result
                    // again.
                    preferences.setStringPref(suffixKey, newSuffix);
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });

            builder.show();
        }
        else if (view.getId() == R.id.btnReScan) {
            // Rescan starts the preview first, then resets the UI.
            startCameraPreview();
            showScanner ();
        }
        else if (view.getId() == R.id.btnSaveToDataPreview) {

            // Spaces are removed before saving. A -1 return is treated as failure: a toast shows
            // and the result stays visible. Otherwise scanning resumes.
            if (dataStore.addCardCode (resultView.getText().toString().replace (" ", "")) == -1L) {
                Toast.makeText(getApplicationContext(), R.string.an_error_occurred, Toast.LENGTH_SHORT).show();
            } else {
                startCameraPreview();
                showScanner ();
            }
        } else if (view.getId() == R.id.btnCallToRecharge) {
            // Example: prefix "*100*", code "1234 5678" and suffix "#" give "*100*12345678#".
            // Spaces and the "..." placeholder are dropped, and the cleaned prefix and suffix are
            // saved again before dialing.
            String prefixString = prefixView.getText().toString().replace(" ", "").replace("...", "");
            String suffixString = suffixView.getText().toString().replace(" ", "");

            preferences.setStringPref(prefixKey, prefixString);
            preferences.setStringPref(suffixKey, suffixString);

            String rechargeString = prefixString + (resultView.getText().toString().replace(" ", "")) + suffixString;

            if (!callInApp) {
                // Uri.encode turns characters such as "#" into percent escapes, so they stay part
                // of the number instead of being read as URI syntax.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(rechargeString)));
                startActivity(intent);
            } else {
                // Without the CALL_PHONE grant only the permission request runs. A later grant
                // just logs, so the user must tap call again.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    requestCallPermission();

                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + Uri.encode(rechargeString)));
                    startActivity(callIntent);
                }
            }

        }
        else if (view.getId() == R.id.btnCopy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The clip is labelled "Card Code" and holds the shown text with its spaces.
            ClipData clip = ClipData.newPlainText("Card Code", resultView.getText());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getApplicationContext(), getString(R.string.copied) + " " +resultView.getText().toString(), Toast.LENGTH_SHORT).show();
        }
        else if (view.getId() == R.id.btnUpgradeToPro) {
                // A new dialog is built on every tap, and the two layout fields are overwritten,
                // so onPurchaseVerified updates the newest one.
                View dialogView = LayoutInflater.from(this).inflate(R.layout.intro_upgrade_pro_dialog, null);
                final Dialog upgradeDialog = new Dialog(this, R.style.DialogUpgradeTheme);
                upgradeDialog.setContentView(dialogView);
                upgradeDialog.setCancelable(false);

                introUpgradeLayout = dialogView.findViewById(R.id.llIntroUpgrade);
                upgradeSuccessLayout = dialogView.findViewById(R.id.llUpgradeSuccess);

                Button closeButton = dialogView.findViewById(R.id.btnCloseUpgradeDialog);
                closeButton.setOnClickListener(v -> { upgradeDialog.dismiss(); });

                Button cancelButton = dialogView.findViewById(R.id.btnCancelUpgrade);
                Button removeAdsOnlyButton = dialogView.findViewById(R.id.btnRemoveAdsOnly);
                // This local shadows the upgradeButton field inside this branch; the lambda below
                // uses the dialog's button.
                Button upgradeButton = dialogView.findViewById(R.id.btnUpgradePro);
                TextView orText = dialogView.findViewById(R.id.tvOr);

                // Settings.autoSave, which is set after a remove-ads purchase, hides that option
                // and the "or" text, leaving only the pro upgrade.
                if (Settings.autoSave) {
                    removeAdsOnlyButton.setVisibility(View.GONE);
                    orText.setVisibility(View.GONE);
                }

                removeAdsOnlyButton.setOnClickListener(view2 -> { purchaseRemoveAds(view2); });
                cancelButton.setOnClickListener(view1 -> { upgradeDialog.dismiss(); });
                upgradeButton.setOnClickListener(view3 -> {  purchasePro(view3); });
                upgradeDialog.show();
            } else if (view.getId() == R.id.btnDataPreview) {
                // Opens the saved-codes screen.
                Intent intent = new Intent(MainActivity.this, DataPreview.class);
                startActivity(intent);
        }

    }

    /**
     * Spinner positions map to lengths: 0 gives 1020, 1 to 11 give position + 9 (10 to 20), and
     * anything else gives 1020. For example, position 4 stores 13. The dialog has no cancel or
     * negative button, so OK is the only way out and always stores a value.
     */
    void showDigitPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_first_time, null);
        AlertDialog dialog;
        builder.setTitle(getResources().getString(R.string.length_of_the_number));

        final Spinner spinner = view.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.list_config));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Colours the shown selection red; a failed cast or a missing child is ignored.
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.RED);
                } catch (Exception e) { }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (spinner.getSelectedItemPosition()) {
                    case 0:
                        setDigitCount (1020);
                        break;
                    case 1:
                        setDigitCount (10);
                        break;
                    case 2:
                        setDigitCount (11);
                        break;
                    case 3:
                        setDigitCount (12);
                        break;
                    case 4:
                        setDigitCount (13);
                        break;
                    case 5:
                        setDigitCount (14);
                        break;
                    case 6:
                        setDigitCount (15);
                        break;
                    case 7:
                        setDigitCount (16);
                        break;
                    case 8:
                        setDigitCount (17);
                        break;
                    case 9:
                        setDigitCount (18);
                        break;
                    case 10:
                        setDigitCount (19);
                        break;
                    case 11:
                        setDigitCount (20);
                        break;
                    default:
                        setDigitCount (1020);
                        break;
                }
            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
    }

    void updateStatusText () {
        // Example: digitCount 13 gives the scanning text, then " 13 ", then the numbers label.
        // 1020 or -1 give the scanning text followed by the first list_config entry instead.
        if (digitCount != 1020 && digitCount != -1)
            statusText.setText(getResources().getString(R.string.Scanning___)
                    + " " + digitCount + " " + getString(R.string._numbers));
        else
            statusText.setText(getResources().getString(R.string.Scanning___)
                    + " "+Arrays.asList(getResources().getStringArray(R.array.list_config)).get(0));
    }

    /**
     * Log tag used by this activity's lifecycle and permission messages.
     */
    private static String TAG = "MainActivity";

    /**
     * Request codes matched in onRequestPermissionsResult; any other code goes to super.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 128;
    private static final int CALL_PERMISSION_REQUEST = 130;

    @Override
    public void onCodeDetected() {
        // Stops the camera before anything else, then beeps, vibrates if enabled, and replaces the
        // scanner UI with the result panel and its animations.
        cameraPreview.stop();
        scanResultNotifier.playBeep();
        if (vibrateOnScan) {
            vibrate();
        }
        graphicOverlay.setLaserEnabled (false);
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top));
        resultView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        prefixView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right));
        suffixView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left));
        callButton.setVisibility(View.VISIBLE);
        callButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tron));
        reScanButton.setVisibility(View.VISIBLE);
        // Save appears and data preview hides only when Settings.vibrateEnabled is set, matching
        // showScanner in reverse.
        if (Settings.vibrateEnabled) {
            saveButton.setVisibility(View.VISIBLE);
            dataPreviewButton.setVisibility(View.GONE);
        }
        flashButton.setVisibility(View.GONE);
        copyButton.setVisibility(View.VISIBLE);
        copyButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));
        statusText.setText (getResources().getString(R.string.card_code_detected));
        suggestText.setVisibility(View.GONE);
        scanFromImageLayout.setVisibility(View.GONE);

        // The preference values are checked with isEmpty, so an empty stored string counts as
        // unset.
        final String savedPrefix = preferences.getStringPref(prefixKey);
        final String savedSuffix = preferences.getStringPref(suffixKey);

//        Restore the saved prefix and suffix, falling back to the defaults

        if (language.equalsIgnoreCase("vi")) {
            if (!savedPrefix.isEmpty()) {
                prefixView.setText(savedPrefix);
            } else {
                prefixView.setText(defaultPrefix);
                preferences.setStringPref(prefixKey, defaultPrefix);
            }

            if (!savedSuffix.isEmpty()) {
                suffixView.setText(savedSuffix);
            } else {
                suffixView.setText(defaultSuffix);
                preferences.setStringPref(suffixKey, defaultSuffix);
            }
        } else {
//Any other language
            if (!savedPrefix.isEmpty()) {
                prefixView.setText(savedPrefix);
            } else {
                prefixView.setText("...");
            }

            if (!savedSuffix.isEmpty()) {
                suffixView.setText(savedSuffix);
            } else {
                preferences.setStringPref(suffixKey, getString(R.string.suffixToRecharge));
            }
        }

        // Card's last scan is reduced to digits and whitespace, then trimmed. Example: " 12-34
        // 5678\n" becomes "1234 5678".
        resultView.setText(keepDigits(Card.getLastScanned()).trim());
    }

    @Override
    public void onSkuDetailsLoaded(HashMap<String, SkuDetails> skuDetails) {
        // The map is replaced, not merged; the purchase methods read from it by SKU string.
        skuDetailsMap = skuDetails;
    }

    @Override
    public void onPurchaseVerified(Purchase mPurchase) {
        // Nothing changes unless the signature verifies, and the first SKU of the purchase decides
        // the branch. Both branches switch the upgrade dialog to its success layout, using the
        // fields assigned when onClick built that dialog.
        if (SignatureVerifier.verifyPurchase(publicKey, mPurchase.getOriginalJson(), mPurchase.getSignature())) {
            if (mPurchase.getSkus().get(0).equalsIgnoreCase(proSku)) {
                Settings.vibrateEnabled = true;
                preferences.setBooleanPref(getString(R.string.key_check_pro), true);
                showProUnlocked();

                introUpgradeLayout.setVisibility(View.GONE);
                upgradeSuccessLayout.setVisibility(View.VISIBLE);

//                    Update ads for Pro version
                MainBannerAds.getInstance().hideBanner();
                disableReturnAds();

            } else if (mPurchase.getSkus().get(0).equalsIgnoreCase(removeAdsSku)) {
                Settings.autoSave = true;
                preferences.setBooleanPref(getString(R.string.key_check_remove_ads_only), true);
                showUpgradeOffer();

                introUpgradeLayout.setVisibility(View.GONE);
                upgradeSuccessLayout.setVisibility(View.VISIBLE);

//                    Update ads for Ads version
                MainBannerAds.getInstance().hideBanner();
                disableReturnAds();

            }
        } else {
            Log.i("inapp", "verify purchase failed");
        }

    }

    @Override
    public void onPurchasesRestored(List<Purchase> purchaseList) {
        // A null or empty list resets both flags and restores ads. A non-empty list with no
        // verified matching entry changes nothing.
        if (purchaseList != null && purchaseList.size() > 0) {
            for (int i = 0; i < purchaseList.size(); i++) {

                Purchase restored = purchaseList.get(i);
                // Unverified entries are skipped, so they can neither unlock nor block a later
                // entry.
                if (!SignatureVerifier.verifyPurchase(publicKey, restored.getOriginalJson(), restored.getSignature())) {
                    Log.i("inapp", "verify purchase failed");
                    continue;
                }

                // The first verified pro (current or old) or remove-ads entry is applied, then the
                // loop breaks. If both are owned, whichever comes first in the list wins.
                if (purchaseList.get(i).getSkus().get(0).equals(proSku) ||
                        purchaseList.get(i).getSkus().get(0).equals(oldProSku)) {

                    preferences.setBooleanPref(getString(R.string.key_check_pro), true);
                    showProUnlocked();
                    Settings.vibrateEnabled = true;
                    MainBannerAds.getInstance().hideBanner();
                    disableReturnAds();
                    break;

                } else if (purchaseList.get(i).getSkus().get(0).equals(removeAdsSku)) {
                    preferences.setBooleanPref(getString(R.string.key_check_remove_ads_only), true);
                    showUpgradeOffer();
                    Settings.autoSave = true;
                    MainBannerAds.getInstance().hideBanner();
                    disableReturnAds();
                    break;
                }
            }
        } else {
            Settings.vibrateEnabled = false;
            Settings.autoSave = false;
            preferences.setBooleanPref(getString(R.string.key_check_pro), false);
            preferences.setBooleanPref(getString(R.string.key_check_remove_ads_only), false);
            showUpgradeOffer();
            MainBannerAds.getInstance().showBanner();
            enableReturnAds();
        }

    }

    @Override
    public void onDestroy () {
        // Releases the camera and closes the exit dialog before super.onDestroy; failures during
        // release are ignored.
        try {
            if (cameraSource != null) {
                cameraSource.release();
            }
        } catch (Exception e) {
            //
        }

        ExitDialogAds.getInstance().dismissDialog();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only codes of neither request are passed to super.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            Log.i(TAG, "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                // A grant starts the camera and preview here, because onCreate skipped them. A
                // denial shows the rationale dialog, which offers another request or exit.
                startCamera();
                startCameraPreview();
            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                showCameraPermissionRationale();
            }

        } else if (requestCode == CALL_PERMISSION_REQUEST) {
            Log.i(TAG, "Received response for CALL_PHONE permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant only logs; the call is not placed until the call button is tapped again.
                Log.i(TAG, "CALL PHONE permission has now been granted. Showing preview.");
            } else {
                Log.i(TAG, "CALL PHONE permission was NOT granted.");
                showCallPermissionRationale();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
