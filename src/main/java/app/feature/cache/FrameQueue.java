/*
 * Keeps a bounded first-in-first-out buffer of the most recent frames, shared through a lazily
 * created singleton.
 */
package app.feature.cache;

import cache.FrameData;

import java.util.LinkedList;
import java.util.Queue;

public class FrameQueue {
    public volatile static FrameQueue instance;

    public Queue<FrameData> queue = new LinkedList<>();

    public static FrameQueue getInstance() {
        if (instance == null) {
            synchronized (FrameQueue.class) {
                if (instance == null) {
                    instance = new FrameQueue();
                }
            }
        }
        return instance;
    }

    public void clear() {
        queue.clear();
    }

    public void push(FrameData wrapper) {
        queue.offer(wrapper);
        // The buffer is capped at 30: the 31st push evicts the oldest frame, so a slow consumer
        // only ever sees the latest 30.
        if (queue.size() > 30) {
            queue.poll();
        }
    }

    public FrameData peek() {
        return queue.peek();
    }

    public FrameData poll() {
        return queue.poll();
    }
}
