// Stand-in for the StartApp ad SDK (not served here): no ad network is reached.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    /**
     * Empty: nothing initialises.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void enableReturnAds(boolean enabled) {
    }
}
