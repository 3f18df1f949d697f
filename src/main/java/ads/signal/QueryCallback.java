/*
 * Connects the ads SDK's query callback to a signal batch. Each instance is tied to one entry and
 * must be matched by one earlier enter call on the batch, since either outcome calls leave exactly
 * once.
 */
package ads.signal;

import ads.mediation.bidding.adapter.common.SignalBatch;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

/** Stores the generated query, or the error message, in its entry and then leaves the batch. */
public class QueryCallback extends QueryInfoGenerationCallback {

  private final SignalEntry entry;
  private final SignalBatch batch;

  public QueryCallback(SignalEntry entry, SignalBatch batch) {
    this.entry = entry;
    this.batch = batch;
  }

  @Override
  public void onSuccess(QueryInfo queryInfo) {
    // The entry is filled before leave, so a task that runs when the count reaches zero sees this
    // result.
    entry.setSignal(queryInfo.getQuery());
    batch.leave();
  }

  @Override
  public void onFailure(String errorMessage) {
    entry.setErrorMessage(errorMessage);
    batch.leave();
  }
}
