/*
 * Shared thread pool with three fixed threads and an unbounded queue, reached through a holder
 * singleton. AudioSource submits each read loop here; a loop occupies one thread until it exits,
 * so a fourth concurrent task waits in the queue.
 */
package com.huawei.accessibility.ailib.hiai.asr;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
自定义ThreadPoolExecutor线程池对象，拒绝策略为拒绝并抛出异常
 */
public final class TaskExecutor {
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAX_NUM_POOL_SIZE = 3;
    private ThreadPoolExecutor mThreadPoolExecutor;

    private TaskExecutor() {
        // With an unbounded queue, the pool never grows past the core size, and extra tasks wait
        // instead of being rejected.
        LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<>();
        // 核心线程数，最大线程数，线程存活时间为0s，单位为毫秒
        mThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_NUM_POOL_SIZE,
                0L,
                TimeUnit.MILLISECONDS,
                linkedBlockingQueue);
    }

    public static TaskExecutor getInstance() {
        return SingleHolder.getInstance();
    }

    /**
     * 向线程池中提交task任务
     */
    public void submit(Runnable task) {
        // A null task is ignored rather than passed to execute.
        if (task == null || mThreadPoolExecutor == null) {
            return;
        }
        mThreadPoolExecutor.execute(task);
    }

    /**
     * Holder class so the pool is built on the first getInstance call.
     */
    public static class SingleHolder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();

        private SingleHolder() {
        }

        /**
         * Get Instance
         *
         * @return TaskExecutor instance
         */
        static TaskExecutor getInstance() {
            return SingleHolder.INSTANCE;
        }
    }
}
