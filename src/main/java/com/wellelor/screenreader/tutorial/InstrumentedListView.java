/*
 * A ListView that reports every accessibility action requested on it to an optional listener,
 * without changing how the action is handled.
 */
package com.wellelor.screenreader.tutorial;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Custom instrumented list view. Reports performed accessibility actions to an instrumentation
 * listener.
 */
@TargetApi(16)
public class InstrumentedListView extends ListView {
    public interface Instrumentation {
        void onAction(int action);
    }

    /**
     * Bound to the looper of the thread that constructs the view, which is where listener calls
     * run.
     */
    private final Handler handler = new Handler();

    private Instrumentation instrumentation;

    public InstrumentedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstrumentedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInstrumentation(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    @Override
    public boolean performAccessibilityAction(final int action, Bundle args) {
        // Posting defers the report until super has performed the action, so the listener sees its
        // effects. The listener is read when the post runs, so one set or cleared in the meantime
        // is the one used.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (instrumentation != null) {
                    instrumentation.onAction(action);
                }
            }
        });

        // The result comes from ListView alone, and the report has no effect on it.
        return super.performAccessibilityAction(action, args);
    }
}
