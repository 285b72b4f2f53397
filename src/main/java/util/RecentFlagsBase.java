package util;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Flags that one part raises for another to see shortly after (e.g. "the cursor was just moved by
 * a command"): a flag counts as recent for a second after it is set, and reading it clears it.
 */
public class RecentFlagsBase {
    static final long RECENT_MS = 1000;
    private final SparseArray<Long> flagTimes = new SparseArray<>();

    public synchronized void setFlag(int flag) {
        flagTimes.put(flag, SystemClock.uptimeMillis());
    }

    public synchronized boolean checkAndClearRecentFlag(int flag) {
        Long time = flagTimes.get(flag);
        flagTimes.remove(flag);
        return time != null && SystemClock.uptimeMillis() - time <= RECENT_MS;
    }
}
