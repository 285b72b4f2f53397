package accessibility.focus;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import tts.EventHandler;

/**
 * Names of symbols as they are spoken in a language, and speech of text through the service.
 */
public class PronunciationDictionary {
    private final ScreenReaderService service;

    public PronunciationDictionary(ScreenReaderService service) {
        this.service = service;
    }

    /** The spoken name of the symbol in the language (a locale tag such as zh_CN), or null. */
    public CharSequence getSymbolDescription(String languageTag, String symbol) {
        return null; // PENDING(#10)
    }

    /** Speaks the text, interrupting what plays when interrupt is set, else after it. */
    public void speak(boolean interrupt, CharSequence text, EventHandler.Callback callback) {
        service.getSpeechController().speak(text, interrupt ? 0 : 1, 0, null, callback);
    }
}
