/*
 * Picks a language/country pair for the device locale from a fixed preset list. getLangCountry
 * returns the locale's own codes on an exact preset match. Otherwise it groups the presets by
 * language; if the locale's language has presets, chooseLangCountry resolves Chinese by the script
 * or region in the language tag and any other language by taking an element of the set. Every
 * other case falls back to en/CN. LangCountry is the value type, and its equals and hashCode cover
 * both fields, so a set holds each pair only once.
 */
package telrozo.util;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * get default language and country code
 */
public class LangCountryUtils {
    private static final String TAG = "LangCountryUtils";

    /**
     * Public, mutable array of "lang-country" strings; each entry is split on "-" below.
     */
    public static final String[] presetLangCountries = {"bo-cn", "ug-cn", "zh-cn", "zh-hk", "zh-tw", "en-cn"};

    /**
     * 获取预定义的listLangCountry [bo-cn, ug-cn, zh-cn, zh-hk, zh-tw, en-cn]
     * 如果系统设置的语言为预定义的语言列表中某个语种，则优先匹配此语种语言及国家码；
     * 若系统设置的语言不是预定义语言列表中的语种，则按照语言、繁体、简体和国家码的线性规则匹配显示；
     *
     * @return 获取匹配的语言和国家码
     */
    public static LangCountry getLangCountry() {
        // 获取系统设置的语言和国家码
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        HashSet<String> presetLangCountrySet = new HashSet<>(0);
        Collections.addAll(presetLangCountrySet, presetLangCountries);
        // An exact, case-sensitive match on the joined string returns the locale's own codes
        // unchanged.
        if (presetLangCountrySet.contains(lang + "-" + country)) {
            Log.i(TAG, "getLangCountry: get the pre-determined language and country.");
            return new LangCountry(lang, country);
        }

        // Maps each preset language to its pairs; for example, "zh" maps to {zh/cn, zh/hk, zh/tw}
        // and "en" maps to {en/cn}.
        HashMap<String, Set<LangCountry>> langCountryMap = new HashMap<>(0);
        for (String presetLangCountry : presetLangCountrySet) {
            String[] parts = presetLangCountry.split("-");
            // Skips entries without a "-", so parts[1] is never read out of range.
            if (parts.length <= 1) {
                continue;
            }
            String presetLang = parts[0];
            String presetCountry = parts[1];
            Set<LangCountry> langCountrySet = langCountryMap.get(presetLang);
            if (langCountrySet == null) {
                langCountrySet = new HashSet<>(0);
            }
            langCountrySet.add(new LangCountry(presetLang, presetCountry));
            // The put matters only when a new set was just created; putting an existing set again
            // changes nothing.
            langCountryMap.put(presetLang, langCountrySet);
        }

        // For example, language "fr" has no presets and gets en/CN, while "en" passes the set
        // {en/cn} on.
        Set<LangCountry> langCountrySet = langCountryMap.get(lang);
        if (langCountrySet == null) {
            // 如果与预定义的语言都不匹配，则返回默认的en-CN
            return new LangCountry("en", "CN");
        } else {
            return chooseLangCountry(langCountrySet);
        }
    }

    /**
     * chooseLangCountry, 获取匹配的语言和国家码, 缺省则返回set切片的第一个，或者默认的en-cn
     *
     * @param langCountrySet 符合的语言国家
     * @return LangCountry 匹配的语言和国家码
     */
    public static LangCountry chooseLangCountry(Set<LangCountry> langCountrySet) {
        // 获取系统设置的语言，比如zh-cn, 或者 zh-Hant-HK
        String lang = Locale.getDefault().getLanguage();
        // The full tag carries script and region, such as "zh-Hant-HK", which getLanguage alone
        // drops.
        String languageTag = Locale.getDefault().toLanguageTag();
        // For Chinese the passed set is ignored and the tag decides, in this order: "Hans" wins
        // first, then "HK", then "TW" or "Hant". So zh-Hant-HK gives zh/HK, while zh-Hant-MO gives
        // zh/TW.
        if ("zh".equals(lang)) {
            // languageTag的值为Hans或Hant，示例如下: zh-Hans-CN, zh-Hant-HK
            if (languageTag.contains("Hans")) {
                // 简体
                return new LangCountry("zh", "CN");
            } else if (languageTag.contains("HK")) {
                // 香港
                return new LangCountry("zh", "HK");
            } else if (languageTag.contains("TW") || languageTag.contains("Hant")) {
                // 台湾
                return new LangCountry("zh", "TW");
            } else {
                // 中国
                return new LangCountry("zh", "CN");
            }
        } else if (!langCountrySet.isEmpty()) {
            // With several pairs for one language, the pick depends on HashSet iteration order;
            // among the presets, every language other than zh has exactly one pair.
            return langCountrySet.iterator().next();
        } else {
            // 默认值
            return new LangCountry("en", "CN");
        }
    }

    /**
     * LangCountry
     * */
    public static class LangCountry {
        public String lang; // two letter native language, such as 'bo', 'zh', 'ug'.
        public String country; // two letter country code, such as 'cn', 'hk', 'tw'.

        /**
         * 创建LangCountry实例
         * */
        public LangCountry(String lang, String country) {
            this.lang = lang;
            this.country = country;
        }

        public String getCountry() {
            return country;
        }

        public String getLang() {
            return lang;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof LangCountry)) {
                return false;
            }
            LangCountry langCountry = (LangCountry) obj;
            // Reached only for two distinct objects; a null field on this side makes them unequal,
            // while hashCode still accepts nulls.
            if (lang == null || country == null) {
                Log.e(TAG, "equals: mLang is null");
                return false;
            }
            return lang.equals(langCountry.lang) && country.equals(langCountry.getCountry());
        }

        @Override
        public int hashCode() {
            // Objects.hash tolerates null fields and gives equal hashes for pairs that equals
            // treats as equal.
            return Objects.hash(lang, country);
        }

        @Override
        public String toString() {
            return "LangCountry{" +
                    "lang='" + lang + '\'' +
                    ", country='" + country + '\'' +
                    '}';
        }
    }
}
