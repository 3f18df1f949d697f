/*
 * Collects ad signals for a set of interstitial and rewarded placement IDs and reports them all at
 * once. collectSignals adds one SignalBatch entry per ID and starts a query for it through
 * requestSignal. requestSignal first records a SignalEntry in the shared SignalStore. Once the
 * batch reports done, SignalsTask reads the stored entries and turns them into one JSON string or
 * one failure message for the SignalCallback. The store and the result map are static, so every
 * instance shares them.
 */
package ads.signal;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import ads.mediation.bidding.adapter.common.SignalBatch;
import ads.mediation.bidding.adapter.common.signals.SignalCallback;
import ads.mediation.bidding.adapter.common.signals.SignalSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdSignalCollector implements SignalSource {

  /**
   * Static but assigned by the constructor, so creating another collector switches the store used
   * by every instance.
   */
  private static SignalStore store;
  private static Map<String, String> signals;

  public AdSignalCollector(SignalStore store) {
    this.store = store;
  }

  /**
   * Puts the entry in the store before starting the query, then hands both the entry and the batch
   * to QueryCallback, where the query result arrives.
   */
  private void requestSignal(
      Context context, String adUnitId, AdFormat format, SignalBatch progress) {
    AdRequest request = new AdRequest.Builder().build();
    SignalEntry entry = new SignalEntry(adUnitId);
    QueryCallback callback = new QueryCallback(entry, progress);
    store.putEntry(adUnitId, entry);
    QueryInfo.generate(context, format, request, callback);
  }

  @Override
  public void collectSignals(
      Context context,
      String[] unityInterstitialPlacementIds,
      String[] unityRewardedPlacementIds,
      SignalCallback listener) {
    SignalBatch progress = new SignalBatch();
    // enter() is called before each request, so the batch counts every placement of both formats
    // before whenDone is registered.
    for (String adUnitId : unityInterstitialPlacementIds) {
      progress.enter();
      requestSignal(context, adUnitId, AdFormat.INTERSTITIAL, progress);
    }
    for (String adUnitId : unityRewardedPlacementIds) {
      progress.enter();
      requestSignal(context, adUnitId, AdFormat.REWARDED, progress);
    }
    progress.whenDone(new SignalsTask(listener));
  }

  /** Finalize signal collection and pass results to the listener. */
  private class SignalsTask implements Runnable {

    private SignalCallback listener;

    public SignalsTask(SignalCallback listener) {
      this.listener = listener;
    }

    @Override
    public void run() {
      // A fresh map is built on each run, and the error kept is the last one seen in the store's
      // iteration order. Example: entries A ok, B failed, C ok give JSON with A and C and no
      // failure call.
      signals = new HashMap<>();
      String signalError = null;
      Map<String, SignalEntry> result = store.getEntries();
      for (Map.Entry<String, SignalEntry> entry : result.entrySet()) {
        SignalEntry signalEntry = entry.getValue();
        if (signalEntry.getErrorMessage() != null) {
          signalError = signalEntry.getErrorMessage();
        } else {
          signals.put(signalEntry.getAdUnitId(), signalEntry.getSignal());
        }
      }
      // Only entries without an error are put into the map, so the failure is reported when every
      // entry failed.
      if (signals.size() > 0) {
        JSONObject signalValues = new JSONObject(signals);
        listener.onSignalsCollected(signalValues.toString());
      } else if (signalError == null) {
        // Nothing collected and no error reported: return an empty string.
        listener.onSignalsCollected("");
      } else {
        listener.onSignalsCollectionFailed(signalError);
      }
    }
  }
}
