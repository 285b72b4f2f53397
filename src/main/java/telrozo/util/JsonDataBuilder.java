/*
 * Collects string key/value pairs into a JSONObject for analytics events, with upper-cased keys.
 * putString returns the builder so calls can chain, and ReporterUtils.reportJsonData later reads
 * the object through getData.
 */
package telrozo.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonDataBuilder  for analytics event info
 */
public class JsonDataBuilder {
    private static final String TAG = "JsonDataBuilder";

    /**
     * Public and mutable; getData hands out this same object, so later puts change what a caller
     * already holds.
     */
    public JSONObject data = new JSONObject();

    public JSONObject getData() {
        return data;
    }

    public JsonDataBuilder putString(String key, String value) {
        // A null or empty key or value is skipped with a log; for example, putString("mode", "")
        // adds nothing.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                // Keys are upper-cased with the English locale, so "mode" is stored as "MODE"; a
                // repeated key replaces the earlier value.
                data.put(key.toUpperCase(Locale.ENGLISH), value);
            } catch (JSONException exception) {
                Log.e(TAG, String.format(Locale.ENGLISH,
                        "putString %s with value %s failed.", key, value));
            }
        } else {
            Log.e(TAG, String.format(Locale.ENGLISH,
                    "putString get invalid values:%s,%s.", key, value));
        }
        return this;
    }

}
