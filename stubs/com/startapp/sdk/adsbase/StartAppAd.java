// Stand-in for the StartApp ad SDK (not served here): an interstitial that never fills.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void loadAd() {
    }

    /** No ad service answers here, so no interstitial is ever ready. */
    public boolean isReady() {
        return false;
    }

    /**
     * Never shows anything; always false.
     */
    public boolean showAd() {
        return false;
    }
}
