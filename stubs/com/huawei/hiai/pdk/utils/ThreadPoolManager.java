// Stand-in for the HiAI SDK's shared worker pool (vendor code); a fixed pool of the JDK.
package com.huawei.hiai.pdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService mPool = Executors.newFixedThreadPool(4);

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void fixedExecute(Runnable task) {
        mPool.execute(task);
    }
}
