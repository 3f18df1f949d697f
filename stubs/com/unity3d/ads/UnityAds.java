// Stand-in for the Unity Ads SDK (not served here): no ad service is reached.
package com.unity3d.ads;

import android.content.Context;

public class UnityAds {
    /**
     * Empty: nothing initialises.
     */
    public static void initialize(Context context, String gameId, boolean testMode) {
    }
}
