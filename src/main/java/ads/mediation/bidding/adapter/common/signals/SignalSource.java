/*
 * Starts one signal collection. The ids are kept in separate arrays per ad format, and the result
 * comes back through the given callback, not as a return value.
 */
package ads.mediation.bidding.adapter.common.signals;

import android.content.Context;

/** Collects bidding signals for the given placements and reports them to the listener. */
public interface SignalSource {

  void collectSignals(
      Context context,
      String[] unityInterstitialPlacementIds,
      String[] unityRewardedPlacementIds,
      SignalCallback listener);
}
