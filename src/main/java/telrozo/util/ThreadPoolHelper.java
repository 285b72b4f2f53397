/*
 * Runs background tasks on one shared pool built once in the static initializer. Because the
 * LinkedBlockingQueue has no bound, tasks beyond the three core threads wait in the queue rather
 * than start a fourth thread. The 10-second keep-alive applies only to threads above the core
 * three.
 */
package telrozo.util;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * thread helper
 */
public class ThreadPoolHelper {
    private static final String TAG = "ThreadPoolHelper";

    public static final ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(3, 4, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    /**
     * 执行runnable
     *
     * @param runnable runnable
     */
    public static void execute(Runnable runnable) {
        // A null runnable is logged and dropped instead of reaching executor.execute.
        if (runnable == null) {
            Log.e(TAG, "execute: runnable is null");
            return;
        }
        executor.execute(runnable);
    }
}
