package androidcheck;

import java.lang.reflect.InvocationTargetException;

import org.greenrobot.eventbus.android.AndroidComponents;
import org.greenrobot.eventbus.android.AndroidComponentsImpl;

/**
 *  Creates an instance of {@link AndroidComponentsImpl} through reflection,
 *  surrounded with a try/catch, and checks for availability of Android classes
 *  at run time.
 */
public class AndroidUtils {
    /**
     * create the interpreter implementation
     * @return the null or interpreter entity
     */
    public static AndroidComponents createComponents() {
        // Every Throwable, including a missing class, a failing constructor or a failed cast to
        // AndroidComponents, results in null.
        try {
            // looking the class up by name loads it
            Class.forName("org.greenrobot.eventbus.android.AndroidComponentsImpl");
            return (AndroidComponents) AndroidComponentsImpl.class.getConstructor().newInstance();
        } catch (final Throwable e) {
            return null;
        }
    }

    /**
     * check whether the android main looper is available
     * @return is android looper available or not
     */
    public static boolean isMainLooperAvailable() {
        try {
            // Looking the class up by name lets this return false instead of failing when the
            // Android classes are absent.
            final Class<?> looper = Class.forName("android.os.Looper");
            // getMainLooper is static, so it is invoked with a null target. A null main looper
            // counts as unavailable.
            final Object mainLooper = looper.getDeclaredMethod("getMainLooper").invoke(null);
            return (mainLooper != null);
        } catch (final ClassNotFoundException e) {
            return false;
        } catch (final NoSuchMethodException e) {
            return false;
        } catch (final IllegalAccessException e) {
            return false;
        } catch (final InvocationTargetException e) {
            return false;
        }
    }

    /**
     * check whether the android components class is present
     * @return present or not
     */
    public static boolean isEventBusAndroidPresent() {
        try {
            // lets the compiler accept the catch clause below
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // looking the class up by name loads it
            Class.forName("org.greenrobot.eventbus.android.AndroidComponentsImpl");
            return true;
        } catch (final ClassNotFoundException e) {
            return false;
        }
    }
}
