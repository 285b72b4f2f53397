/*
 * Reads TTS settings: the locale set for each engine in the secure setting tts_default_locale, and
 * the installed engines found by querying services for the TTS service intent. shutdownQuietly
 * shuts an engine down and ignores any exception it throws.
 */
package tts;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.List;

/**
 * Utility class for handling TTS settings.
 */
class TtsSettingsHelper {

    static String getLocaleForEngine(ContentResolver resolver, String engineName) {
        return findLocaleForEngine(
                Settings.Secure.getString(resolver, "tts_default_locale"),
                engineName);
    }

    // 设置值格式为 "引擎名:语言,引擎名:语言"
    private static String findLocaleForEngine(String localesStr, String engineName) {
        // Example: for e1:en-US,e2:zh-CN and engine e2 the result is zh-CN. Entries with no colon,
        // or starting with one, are skipped. Null comes back for empty input or when nothing
        // matches.
        if (!TextUtils.isEmpty(localesStr) && !TextUtils.isEmpty(engineName)) {
            String[] locales = localesStr.split(",");
            for (String s : locales) {
                int pos = s.indexOf(':');
                if (pos > 0 && engineName.equals(s.substring(0, pos))) {
                    return s.substring(pos + 1);
                }
            }
        }
        return null;
    }

    /**
     * Appends every engine's package name to results, which is not cleared first, and a package
     * with several engine services is added once per service. Returns the last system engine
     * found, or null if there is none.
     */
    public static String findDefaultTtsPackage(PackageManager packageManager, List<String> results) {

        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        String _result = null;
        List<ResolveInfo> mResolveInfoList = packageManager.queryIntentServices(intent, PackageManager
                .GET_SERVICES);
        for (ResolveInfo resolveInfo : mResolveInfoList) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;

            ApplicationInfo aInfo = serviceInfo.applicationInfo;
            String name = serviceInfo.packageName;
            boolean _isSystem = ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

            // 添加到列表
            results.add(name);

            if (_isSystem) {
                // 设置成为系统默认引擎
                _result = name;
            }
        }
        return _result;
    }

    static void shutdownQuietly(TextToSpeech tts) {
        try {
            tts.shutdown();
        } catch (Exception ignored) {
        }
    }
}
