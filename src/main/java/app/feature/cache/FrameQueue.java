package app.feature.cache;

import java.util.LinkedList;
import java.util.Queue;

public class FrameQueue {
    public volatile static FrameQueue instance;

    public Queue<TutorialPage> queue = new LinkedList<>();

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

    /**
     * Keeps only the 30 newest pages: when the 31st is pushed, the oldest is dropped.
     */
    public void push(TutorialPage wrapper) {
        queue.offer(wrapper);
        if (queue.size() > 30) {
            queue.poll();
        }
    }

    public TutorialPage peek() {
        return queue.peek();
    }

    public TutorialPage poll() {
        return queue.poll();
    }
}
