/*
 * A mutable holder created with only its id. Signal and error message stay null until a callback
 * sets one of them, so a reader can tell a pending, a successful and a failed entry apart by which
 * field is set.
 */
package ads.signal;

/** The signal, or the error message, generated for one ad unit id. */
public class SignalEntry {

  private final String adUnitId;
  private String signal;
  private String errorMessage;

  public SignalEntry(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public String getSignal() {
    return signal;
  }

  public void setSignal(String signal) {
    this.signal = signal;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
}
