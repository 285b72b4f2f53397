/*
 * Base rotor function whose defaults do nothing: it is not delayed and run returns null.
 * FunctionLoader calls run with the service and the node.
 */
package app.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

/**
 * 转子功能
 * 每个功能从 RotorFunction 继承，必须实现 run 方法；如果需要延迟执行，需要实现isAsync 方法，返回true，
 * 方法返回值暂时没用处
 */

public class RotorFunction {
    public boolean isAsync(){
        return false;
    }
    public Object run(ScreenReaderService c, AccessibilityNodeInfoCompat info){
        return null;
    }
}
