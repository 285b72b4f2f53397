package label;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where loaders run: their work on one background thread, in order, and their results on the main
 * thread. After shutdown() new work is dropped.
 */
public class LoaderContext {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void execute(Runnable work) {
        if (!executor.isShutdown()) {
            executor.execute(work);
        }
    }

    public void post(Runnable result) {
        handler.post(result);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
