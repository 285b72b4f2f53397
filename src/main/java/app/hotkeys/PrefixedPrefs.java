/*
 * Reads and writes long values in the app's default shared preferences under keys that can be
 * joined to a prefix.
 */
package app.hotkeys;

import android.content.Context;
import android.content.SharedPreferences;

import tts.DefaultPrefsProvider;

public class PrefixedPrefs {

	private final String prefix;
	private SharedPreferences prefs;

	private String prefixKey(String name) {
		// Example: prefix "p" and name "x" give "p|x"; a null prefix leaves the name as is.
		return (prefix==null) ? name : (prefix + "|" + name);
	}

	public boolean hasKey(String key) {
		return prefs.contains(prefixKey(key));
	}

	public Long readLong(String key) {
		// An absent key reads as 0, the unbound value.
		return prefs.getLong(prefixKey(key), 0);
	}

	public void writeLong(String key, long value) {
		prefs.edit().putLong(prefixKey(key), value).apply();
	}

	public PrefixedPrefs(Context context, String prefix) {
		this.prefs = DefaultPrefsProvider.getPreferences(context);
		this.prefix = prefix;
	}
}
