package tts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly; messages that arrive after the owner is gone
 * are dropped.
 */
public abstract class MessageHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public MessageHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    public T getOwner() {
        return owner.get();
    }

    @Override
    public void handleMessage(Message msg) {
        T target = owner.get();
        if (target != null) {
            handleMessage(msg, target);
        }
    }

    protected abstract void handleMessage(Message msg, T owner);
}
