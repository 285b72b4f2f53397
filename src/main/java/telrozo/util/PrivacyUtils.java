/*
 * Derives a lower-case "lang-country" code from the default locale and remaps Chinese script tags
 * onto zh-cn, zh-tw or zh-hk. getPrivacyStatementPath turns that code into a relative asset file
 * name, adding the code only for six supported values. isOobeState separately reads the global
 * device_provisioned setting to tell whether setup has finished; DataPrivacyJs relies on it.
 */
package telrozo.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.Optional;

/**
 * PrivacyUtils
 */
public class PrivacyUtils {
    private static final String TAG = "PrivacyUtils";

    private static final String SPLIT_NAME = "-";

    /**
     * Where File.separator is "/", this is "app_privacy/privacy-statement"; the locale code and
     * the suffix are appended after it.
     */
    private static final String PRIVACY_STATEMENT_FILENAME_HEADER = "app_privacy"
            + File.separator + "privacy-statement";

    private static final String PRIVACY_STATEMENT_FILENAME_SUFFIX = ".htm";

    /**
     * 获取当前系统的语言和国家码，以"-"分割的字符串，例如：en-us, zh-cn, zh-tw, zh-hk
     *
     * @return 当前系统的语言和国家码，以"-"分割的字符串
     */
    public static String getLangCountryCode() {
        Locale defaultLocale = Locale.getDefault();
        String lang = Optional.of(defaultLocale).get().getLanguage();
        String country = Optional.of(defaultLocale).get().getCountry();
        // For example, Locale en_US gives "en" and "us", which join to "en-us".
        country = normalizeCountry(country);
        String langCountry = lang + SPLIT_NAME + country;

        String languageTag = defaultLocale.toLanguageTag();
        // The script checks run after the plain join and override it; for example, both zh-Hans-CN
        // and zh-Hans-SG become zh-cn.
        if (Optional.of(languageTag).get().contains("zh-Hans")) {
            // 简体
            langCountry = "zh" + SPLIT_NAME + "cn";
        }
        // A traditional-script tag keeps tw only for country TW; any other country, including
        // none, gives zh-hk (zh-Hant-MO becomes zh-hk).
        if (Optional.of(languageTag).get().contains("zh-Hant")) {
            if (TextUtils.equals(country, "tw")) {
                // 台湾
                langCountry = "zh" + SPLIT_NAME + "tw";
            } else {
                // 香港
                langCountry = "zh" + SPLIT_NAME + "hk";
            }
        }
        return langCountry;
    }

    public static String normalizeCountry(String country) {
        // A language-only locale has an empty country, which gives codes such as "en-".
        if (TextUtils.isEmpty(country)) {
            return "";
        }
        return country.toLowerCase(Locale.ENGLISH);
    }

    /**
     * 判断设备是否处于oobe状态
     * 在Setup wizard界面时该字段值为0，当Setup wizard结束后该字段值为1
     * @param context Context
     * @return true:设备处于oobe状态 false:设备不处于oobe状态
     */
    public static boolean isOobeState(Context context) {
        if (context == null) {
            Log.w(TAG, "isOobeState, context is null");
            return false;
        }
        // An unset value counts as 0, so the device is treated as still in setup; any value other
        // than 1 returns true.
        return !(Settings.Global.getInt(
                context.getContentResolver(), "device_provisioned", 0) == 1);
    }

    /**
     * 获取隐私声明html文件文件名
     * 当本地assets文件包含与语言和国家码匹配的隐私声明html文件时，按照匹配条件打开。
     * <br>系统设置的语言与国家码：</br>
     * <br>美国-en-us：使用美国隐私声明</br>
     * <br>汉语-zh-cn：使用中文隐私声明</br>
     * <br>藏语-bo-cn：使用藏语隐私声明</br>
     * <br>维吾尔语-ug-cn：使用维吾尔隐私声明</br>
     * <br>中国台湾-zh-tw：使用中国台湾隐私声明</br>
     * <br>中国香港-zh-hk：使用中国香港隐私声明</br>
     * <br>条件没有匹配则使用不带语言和国家码的隐私声明文件</br>
     * <br>通过上述条件匹配的隐私声明html文件名将其语言和国家码加到PRIVACY_STATEMENT_FILENAME_HEADER后，例如：</br>
     * <br>美国-en-us：privacy-statement-en-us.htm</br>
     * <br>汉语-zh-cn：privacy-statement-zh-cn.htm</br>
     *
     * @return 隐私声明html文件文件名
     */
    public static String getPrivacyStatementPath() {
        String prvAgreement = PRIVACY_STATEMENT_FILENAME_HEADER;
        /* 当本地assets文件包含与语言和国家码匹配的隐私声明html文件时，按照匹配条件打开 */
        String locale = PrivacyUtils.getLangCountryCode();
        // The switch compares with equals, and locale is never null here because
        // getLangCountryCode builds it by concatenation.
        switch (locale) {
            case "en-us":
                // 美国-en-us：使用美国隐私声明
                prvAgreement += SPLIT_NAME + locale;
                break;
            case "zh-cn":
                // 汉语-zh-cn：使用中文隐私声明
                prvAgreement += SPLIT_NAME + locale;
                break;
            case "bo-cn":
                // 藏语-bo-cn：使用藏语隐私声明
                prvAgreement += SPLIT_NAME + locale;
                break;
            case "ug-cn":
                // 维吾尔语-ug-cn：使用维吾尔隐私声明
                prvAgreement += SPLIT_NAME + locale;
                break;
            case "zh-tw":
                // 中国台湾-zh-tw：使用中国台湾隐私声明
                prvAgreement += SPLIT_NAME + locale;
                break;
            case "zh-hk":
                // 中国香港-zh-hk：使用中国香港隐私声明
                prvAgreement += SPLIT_NAME + locale;
                break;
            // An unsupported code, such as "fr-fr" or "en-gb", yields
            // "app_privacy/privacy-statement.htm".
            default:
                // 没有匹配时不追加语言和国家码
                break;
        }

        // For example, zh-tw gives "app_privacy/privacy-statement-zh-tw.htm".
        prvAgreement += PRIVACY_STATEMENT_FILENAME_SUFFIX;
        return prvAgreement;
    }
}
