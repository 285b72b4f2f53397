// Stand-in for the HiAI SDK's upload task queue (vendor code): one worker thread takes the tasks in
// order while the take loop runs.
package com.huawei.hiai.pdk.dataupload.image;

import java.util.concurrent.LinkedBlockingQueue;

class ImageUploadDispatcher {
    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
    private Thread mWorker;

    void put(Runnable task) {
        mQueue.offer(task);
    }

    int getQueueSize() {
        return mQueue.size();
    }

    void clear() {
        mQueue.clear();
    }

    synchronized void startTakeLoop() {
        if (mWorker != null) {
            return;
        }
        mWorker = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    mQueue.take().run();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "ImageUploadDispatcher");
        mWorker.start();
    }

    /** Called from a task, so the current task ends and no other is taken. */
    synchronized void stopTakeLoop() {
        if (mWorker != null) {
            mWorker.interrupt();
            mWorker = null;
        }
    }
}
