package accessibility.focus;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tts.EventHandler;

/**
 * Names of symbols as they are spoken in a language, and speech of text through the service.
 */
public class PronunciationDictionary {
    private final ScreenReaderService service;
    /** Symbol names by locale tag, read from the app's symbol arrays in that locale. */
    private final Map<String, Map<String, String>> names = new HashMap<>();

    public PronunciationDictionary(ScreenReaderService service) {
        this.service = service;
    }

    /** The spoken name of the symbol in the language (a locale tag such as zh_CN), or null. */
    public CharSequence getSymbolDescription(String languageTag, String symbol) {
        Map<String, String> symbols = names.get(languageTag);
        if (symbols == null) {
            String[] parts = languageTag.split("_");
            Configuration config = new Configuration(service.getResources().getConfiguration());
            config.setLocale(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
            Resources res = service.createConfigurationContext(config).getResources();
            String[] keys = res.getStringArray(R.array.symbol_array);
            String[] values = res.getStringArray(R.array.symbol_readable_array);
            symbols = new HashMap<>();
            for (int i = 0; i < Math.min(keys.length, values.length); i++) {
                symbols.put(keys[i], values[i]);
            }
            names.put(languageTag, symbols);
        }
        return symbols.get(symbol);
    }

    /** Speaks the text, interrupting what plays when interrupt is set, else after it. */
    public void speak(boolean interrupt, CharSequence text, EventHandler.Callback callback) {
        service.getSpeechController().speak(text, interrupt ? 0 : 1, 0, null, callback);
    }
}
