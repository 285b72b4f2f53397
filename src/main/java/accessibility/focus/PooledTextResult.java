/*
 * Keeps a small, lock-guarded free list of reusable text results, each holding a text builder, a
 * metadata Bundle and two lists of span offsets. obtain takes the head of the list if there is
 * one, otherwise creates a new instance, and appends the given text. recycle clears an instance
 * and pushes it back while the pool has room.
 */
package accessibility.focus;

import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

public class PooledTextResult {
    private static final Object sPoolLock = new Object();
    private static PooledTextResult sPool;
    private static int sPoolSize;
    private StringBuilder text = new StringBuilder();
    private final Bundle metadata = new Bundle();
    private final List<Integer> spanStarts = new LinkedList<>();
    private final List<Integer> spanEnds = new LinkedList<>();

    private PooledTextResult() {
    }

    private void reset() {
        // text is set to null rather than cleared. getText then creates a fresh builder on demand,
        // which is how obtain fills a reused instance.
        this.text = null;
        this.metadata.clear();
        this.spanStarts.clear();
        this.spanEnds.clear();
    }

    public static PooledTextResult obtainEmpty() {
        return obtain("");
    }

    public static PooledTextResult obtain(String text) {
        synchronized (sPoolLock) {
            if (sPool != null) {
                PooledTextResult instance = sPool;
                sPool = sPool.nextInPool;
                sPoolSize--;
                instance.nextInPool = null;
                instance.inPool = false;
                instance.getText().append(text);
                return instance;
            } else {
                PooledTextResult created = new PooledTextResult();
                created.getText().append(text);
                return created;
            }
        }
    }

    public StringBuilder getText() {
        if (this.text == null) {
            this.text = new StringBuilder();
        }

        return this.text;
    }

    public List<Integer> getSpanStarts() {
        return this.spanStarts;
    }

    public List<Integer> getSpanEnds() {
        return this.spanEnds;
    }

    public Bundle getMetadata() {
        return this.metadata;
    }

    public void recycle() {
        // inPool stops a second recycle of the same instance from linking it into the list twice.
        if (this.inPool) {
            return;
        }

        this.reset();
        synchronized (sPoolLock) {
            // The size is checked before the increment, so sizes 0 to 3 accept an instance and at
            // most four are pooled. When the pool is full, the instance is left out.
            if (sPoolSize <= 3) {
                this.nextInPool = sPool;
                sPool = this;
                this.inPool = true;
                sPoolSize++;
            }
        }
    }

    public String toString() {
        return "Text:{" + this.text + "}, Metadata:" + this.metadata;
    }

    private boolean inPool;
    private PooledTextResult nextInPool;
}
