/*
 * Keeps one StartApp interstitial per singleton. loadAd replaces it with a fresh ad bound to the
 * given activity and starts loading it. showIfReady returns false, without showing anything, when
 * either Settings flag is true, when loadAd was never called, or when the ad has not finished
 * loading. It returns true only after calling showAd.
 */
package com.seldevan.scancard.ads;

import android.app.Activity;

import com.seldevan.scancard.billing.Settings;
import com.startapp.sdk.adsbase.StartAppAd;

public class InterstitialAdController {
    private static InterstitialAdController instance;
    Activity activity;

    private StartAppAd startAppAd;

    public InterstitialAdController() {
    }

    public static InterstitialAdController getInstance() {
        if (instance == null) {
            instance = new InterstitialAdController();
        }
        return instance;
    }

    public void loadAd(Activity activity) {
        this.activity = activity;
        startAppAd = new StartAppAd(this.activity);
        startAppAd.loadAd();
    }

    public boolean showIfReady() {
        if (Settings.vibrateEnabled || Settings.autoSave) {
            return false;
        }
        if (startAppAd != null) {
            if (startAppAd.isReady()) {
                startAppAd.showAd();
                return true;
            }
        }
        return false;
    }
}
