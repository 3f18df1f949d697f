/*
 * Map access is synchronized so entries can be added from callback threads. getEntries returns a
 * snapshot map that later puts do not change; the entries themselves are shared.
 */
package ads.signal;

import java.util.HashMap;
import java.util.Map;

/** Keeps the signal entries by ad unit id; a later entry for the same id replaces the earlier. */
public class SignalStore {

  private final Map<String, SignalEntry> entries = new HashMap<>();

  public synchronized void putEntry(String adUnitId, SignalEntry entry) {
    entries.put(adUnitId, entry);
  }

  public synchronized Map<String, SignalEntry> getEntries() {
    return new HashMap<>(entries);
  }
}
