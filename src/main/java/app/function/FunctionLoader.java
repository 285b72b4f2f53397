/*
 * Builds a rotor function from its name by reflection, loading a class from the
 * com.wellelor.rotor.function package, and runs it against the screen reader service and an
 * accessibility node. init must be called first, because executeFunction needs the service that
 * init stores. createFunction only builds the object and does not run it.
 */
package app.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

public class FunctionLoader {
    private static FunctionLoader instance;
    private ScreenReaderService service;

    private FunctionLoader(ScreenReaderService service) {
        this.service = service;
    }

    public static FunctionLoader init(ScreenReaderService service) {
        // Each call builds a new loader and overwrites the static instance.
        instance = new FunctionLoader(service);
        return instance;
    }

    public static RotorFunction createFunction(String functionName) {
        RotorFunction function = null;
        try {
            // The class needs an accessible no-argument constructor. Any failure, including a
            // class that is not a RotorFunction, returns null.
            function = (RotorFunction) Class.forName("com.wellelor.rotor.function." + functionName).newInstance();
        } catch (Exception e) {
        }
        return function;
    }

    public Object executeFunction(String functionName, final AccessibilityNodeInfoCompat nodeInfoCompat) {
        try {
            // A fresh instance is made on every call. A class that is not a RotorFunction throws
            // ClassCastException, which is not caught here.
            final RotorFunction function = (RotorFunction) Class.forName("com.wellelor.rotor.function." + functionName).newInstance();
            // Async functions run 500 ms later on the service's main handler with the same node.
            // Other functions run at once on the calling thread.
            if (function.isAsync()) {
                service.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        function.run(service, nodeInfoCompat);
                    }
                }, 500);
            } else {
                function.run(service, nodeInfoCompat);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The value returned by run is dropped, so callers always get null.
        return null;
    }
}
