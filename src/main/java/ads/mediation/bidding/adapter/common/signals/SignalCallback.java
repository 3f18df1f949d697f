/*
 * Implemented by whoever asks for signals; a result comes back either as a signals string or as an
 * error message.
 */
package ads.mediation.bidding.adapter.common.signals;

/** Receives the result of one signal collection. */
public interface SignalCallback {

  void onSignalsCollected(String signals);

  void onSignalsCollectionFailed(String errorMessage);
}
