// Stand-in for the HiAI vision SDK's wait parameters of a synchronous request (vendor code). The
// stand-in engine answers before getResult returns, so nothing waits on them.
package com.huawei.hiai.vision.visionkit.common;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class VisionParam {
    public VisionParam(Lock lock, Condition condition, long timeout, TimeUnit unit) {
    }
}
