/*
 * Holds one shared exit-confirmation dialog with a StartApp Mrec banner for the current activity.
 * createDialog inflates the layout, wires No to dismiss the dialog and Yes to finish the activity,
 * and starts loading the banner. showExitDialog then shows or collapses the banner card, depending
 * on two Settings flags, before showing the dialog. All state lives in the singleton's fields, so
 * each createDialog call replaces the dialog, banner and activity used by every later call.
 */
package com.seldevan.scancard.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.seldevan.scancard.R;
import com.seldevan.scancard.billing.Settings;
import com.startapp.sdk.ads.banner.Mrec;

public class ExitDialogAds {
    private static ExitDialogAds instance;

    public Activity activity;

    CardView cardView;
    Dialog dialog;

    Mrec mrecBanner;
    private LinearLayout bannerContainer;

    public ExitDialogAds() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ExitDialogAds getInstance() {
        if (instance == null) {
            instance = new ExitDialogAds();
        }

        return instance;
    }

    private void onNoClick(View view) {
        dialog.dismiss();
    }

    private void onYesClick(View view) {
        activity.finish();
    }

    /**
     * Does nothing if createDialog has not run yet, because dialog is still null then.
     */
    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Builds a new dialog and banner for this activity, replacing any from an earlier call. It
     * must run before showExitDialog(), which uses mrecBanner and cardView.
     */
    public void createDialog(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(this.activity).inflate(R.layout.exit_dialog, null);
        cardView = view.findViewById(R.id.cardView);

        dialog = new Dialog(this.activity, R.style.DialogExitTheme);
        dialog.setContentView(view);

        Button btnNo = view.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(this::onNoClick);

        Button btnYes = view.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(this::onYesClick);

        bannerContainer = view.findViewById(R.id.banner_startapp_300x250);

        // Loading starts here, so the banner can already be filled by the time showExitDialog
        // reveals it.
        mrecBanner = new Mrec(this.activity);
        mrecBanner.loadAd();
        bannerContainer.addView(mrecBanner);
    }

    public void showExitDialog() {
        // When either flag is true, the card is set to GONE so it takes no space in the dialog.
        // This step reads mrecBanner and cardView, so createDialog must have run first.
        if (Settings.vibrateEnabled || Settings.autoSave) {
            mrecBanner.hideBanner();
            cardView.setVisibility(View.GONE);
        } else {
            mrecBanner.showBanner();
            cardView.setVisibility(View.VISIBLE);
        }

        // Skips show() when the dialog is already on screen, so a second call leaves it as it is.
        if (dialog != null)
            if (!dialog.isShowing())
                dialog.show();
    }

}
