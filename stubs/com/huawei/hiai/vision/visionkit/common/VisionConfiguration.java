// Stand-in for the HiAI vision SDK's base of detector configurations (vendor code).
package com.huawei.hiai.vision.visionkit.common;

import android.os.Bundle;

public abstract class VisionConfiguration {
    protected int mProcessMode;

    protected VisionConfiguration(Builder<?> builder) {
        mProcessMode = builder.mProcessMode;
    }

    /** The request parameters sent to the engine; subclasses add their own. */
    public Bundle getParam() {
        Bundle bundle = new Bundle();
        bundle.putInt("process_mode", mProcessMode);
        return bundle;
    }

    public int getProcessMode() {
        return mProcessMode;
    }

    public abstract static class Builder<T extends Builder<T>> {
        protected int mProcessMode;

        public T setProcessMode(int processMode) {
            mProcessMode = processMode;
            return self();
        }

        protected abstract T self();
    }
}
