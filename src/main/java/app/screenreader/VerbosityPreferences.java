/*
 * Resolves verbosity-dependent settings through a selected preset. The high and low presets force
 * fixed values, and any other preset reads values stored under keys prefixed with the preset name.
 * With no preset, the plain key is read. getBooleanPreference and getStringPreference are the
 * entry points; each looks up the preset name before delegating.
 */
package app.screenreader;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.wellelor.screenreader_huawei.R;

import util.AppLog;
import tts.DefaultPrefsProvider;

public class VerbosityPreferences {
	private VerbosityPreferences() {
	}

	/**
	 * For example, the prefix "custom" and the suffix "echo" give "custom_echo".
	 */
	public static String joinKey(String prefix, String suffix) {
		return prefix + '_' + suffix;
	}

	/**
	 * High forces true and low forces false for every key, ignoring both the stored value and the
	 * default.
	 */
	public static boolean getPresetBoolean(
			SharedPreferences prefs, Resources res,
			String presetName, String key, boolean defaultValue) {
		boolean isHigh = presetName.equals(res.getString(R.string.pref_verbosity_preset_value_high));
		if (isHigh)
			return true;

		boolean isLow = presetName.equals(res.getString(R.string.pref_verbosity_preset_value_low));
		if (isLow)
			return false;

		return prefs.getBoolean(joinKey(presetName, key), defaultValue);
	}

	/**
	 * For high and low, only the keyboard echo key is handled: high returns the first entry of the
	 * echo values array, low returns the last, and an empty array gives null. Any other key is
	 * logged as an error and returns null. Other presets read the prefixed key with the given
	 * default.
	 */
	public static String getPresetString(
			SharedPreferences prefs, Resources res,
			String presetName, String key, String defaultValue) {
		boolean isHigh = presetName.equals(res.getString(R.string.pref_verbosity_preset_value_high));
		if (isHigh) {
			String key_keyboard_echo = res.getString(R.string.pref_keyboard_echo_key);
			if (key.equals(key_keyboard_echo)) {
				String[] keyboard_echoes = res.getStringArray(R.array.pref_keyboard_echo_values);
				return ((keyboard_echoes == null) || (keyboard_echoes.length == 0)) ? null : keyboard_echoes[0];
			}
			AppLog.log(VerbosityPreferences.class, Log.ERROR, "Unhandled key \"%s\"", key);
			return null;
		}

		boolean isLow = presetName.equals(res.getString(R.string.pref_verbosity_preset_value_low));
		if (isLow) {
			String key_keyboard_echo = res.getString(R.string.pref_keyboard_echo_key);
			if (key.equals(key_keyboard_echo)) {
				String[] keyboard_echoes = res.getStringArray(R.array.pref_keyboard_echo_values);
				return ((keyboard_echoes == null) || (keyboard_echoes.length == 0)) ? null : keyboard_echoes[(keyboard_echoes.length - 1)];
			}
			AppLog.log(VerbosityPreferences.class, Log.ERROR, "Unhandled key \"%s\"", key);
			return null;
		}

		return prefs.getString(joinKey(presetName, key), defaultValue);
	}

	public static boolean getBooleanPreference(
			SharedPreferences prefs, Resources res,
			String key, boolean defaultValue) {
		// A null preset name skips preset handling and reads the key as stored.
		String presetName = DefaultPrefsProvider.getStringPref(prefs, res, R.string.pref_verbosity_preset_key, 0);
		if (presetName == null)
			return prefs.getBoolean(key, defaultValue);

		return getPresetBoolean(prefs, res, presetName, key, defaultValue);
	}

	public static String getStringPreference(
			SharedPreferences prefs, Resources res,
			String key, String defaultValue) {
		String presetName = DefaultPrefsProvider.getStringPref(prefs, res, R.string.pref_verbosity_preset_key, 0);
		if (presetName == null)
			return prefs.getString(key, defaultValue);

		return getPresetString(prefs, res, presetName, key, defaultValue);
	}
}
