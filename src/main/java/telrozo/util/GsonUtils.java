/*
 * Parses JSON text into an AsrRecognizeResult by reaching Gson through reflection instead of a
 * direct call. It looks up the Gson class and its fromJson(String, Class) method, then invokes
 * that method on a fresh Gson instance. The result is kept only if it is an AsrRecognizeResult.
 * Every failure path logs a short reason and returns null.
 */
package telrozo.util;

import android.util.Log;

import com.huawei.accessibility.telrozo.common.bean.AsrRecognizeResult;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Tool of gson module
 */
public class GsonUtils {
    /**
     * get object by gson module
     *
     * @param msg json text
     * @param type target class
     * @return object, or null on failure
     */
    public static AsrRecognizeResult fromJson(String msg, Class<AsrRecognizeResult> type) {
        // Default reason, logged unchanged when InstantiationException is caught, because that
        // branch assigns nothing.
        String excMsg = "InstantiationException";
        try {
            Class gsonClass = Class.forName("com.google.gson.Gson");
            Log.i("GsonUtil", "Gson: " + gsonClass);
            Method fromJsonMethod = gsonClass.getMethod("fromJson", new Class[]{String.class, Class.class});
            if (fromJsonMethod == null) {
                Log.e("GsonUtil", "fromJson method null");
                return null;
            }
            // newInstance needs Gson's public no-argument constructor; the parsed object comes
            // back typed as Object.
            Object result = fromJsonMethod.invoke(gsonClass.newInstance(), msg, type);
            // A null result also fails instanceof, so it returns null just like a result of the
            // wrong type.
            if (result instanceof AsrRecognizeResult) {
                return (AsrRecognizeResult) result;
            }
            return null;
        } catch (ClassNotFoundException exception) {
            excMsg = "class not found";
        } catch (InvocationTargetException exception) {
            excMsg = "InvocationTargetException";
        } catch (NoSuchMethodException exception) {
            excMsg = "method not found";
        } catch (IllegalAccessException exception) {
            excMsg = "IllegalAccessException";
        } catch (JsonSyntaxException exception) {
            excMsg = "Syntax exception";
        } catch (InstantiationException ignore) {
            // ignore
        }
        Log.e("GsonUtil", excMsg);
        return null;
    }
}
