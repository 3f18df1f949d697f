// Stand-in for the Google Mobile Ads SDK (not served here): with no ad service to ask, every
// generation request is answered, on the main thread, with the failure callback.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request,
                                QueryInfoGenerationCallback callback) {
        // The SDK can answer onSuccess; this stub never does.
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onFailure("No ad service available for " + format));
    }
}
