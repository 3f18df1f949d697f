/*
 * A counter guarded by the object's monitor, with one stored task that is run by whichever of
 * leave or whenDone sees the count at zero. The task is taken out under the lock but run outside
 * it, so it may call back into the batch without deadlock. Because the field is cleared when it is
 * taken, the task runs once.
 */
package ads.mediation.bidding.adapter.common;

/**
 * Counts pending signal requests: enter() before each request, leave() when it is answered. The
 * task given to whenDone runs once the count is back at zero, at once when nothing is pending.
 */
public class SignalBatch {

  private int pending;
  private Runnable whenDone;

  public synchronized void enter() {
    pending++;
  }

  public void leave() {
    Runnable task = null;
    synchronized (this) {
      pending--;
      if (pending == 0 && whenDone != null) {
        task = whenDone;
        whenDone = null;
      }
    }
    if (task != null) {
      task.run();
    }
  }

  public void whenDone(Runnable task) {
    synchronized (this) {
      if (pending > 0) {
        whenDone = task;
        return;
      }
    }
    task.run();
  }
}
