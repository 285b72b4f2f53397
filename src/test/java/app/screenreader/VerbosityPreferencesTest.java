/*
 * Checks that VerbosityPreferences chooses which stored key to read from the verbosity preset: the
 * plain key when no preset is stored, the "custom_"-prefixed key under the custom preset, and an
 * entry of a resource array under the low preset.
 */
package app.screenreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tts.DefaultPrefsProvider;

@RunWith(RobolectricTestRunner.class)
public class VerbosityPreferencesTest {

    @Test
    public void presetDecidesWhichKeyIsRead() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        SharedPreferences prefs = DefaultPrefsProvider.getPreferences(context);
        // The plain and prefixed keys hold opposite values, and each default passed in is the
        // opposite of the expected result, so every assertion shows which key was actually read.
        prefs.edit().putBoolean("speak_roles", false).putBoolean("custom_speak_roles", true).apply();

        // No preset stored: the plain key.
        assertFalse(VerbosityPreferences.getBooleanPreference(prefs, res, "speak_roles", true));

        prefs.edit().putString("pref_verbosity_preset", "custom").apply();
        assertTrue(VerbosityPreferences.getBooleanPreference(prefs, res, "speak_roles", false));
        // Nothing is stored for "unknown", so under the custom preset the caller's default "x"
        // comes back unchanged.
        assertEquals("x", VerbosityPreferences.getStringPreference(prefs, res, "unknown", "x"));

        // The low preset gives the last keyboard-echo value.
        prefs.edit().putString("pref_verbosity_preset", "low").apply();
        // No keyboard-echo value is stored, so an equal result proves it came from the array's
        // last entry and not from the default "1".
        String[] echoes = res.getStringArray(com.wellelor.screenreader_huawei.R.array.pref_keyboard_echo_values);
        assertEquals(echoes[echoes.length - 1],
                VerbosityPreferences.getStringPreference(prefs, res, "pref_keyboard_echo", "1"));
    }
}
