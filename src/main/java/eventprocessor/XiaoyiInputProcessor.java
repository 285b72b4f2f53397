/*
 * Speaks an explanation of announcement text sent by the package in XIAOYI_INPUT_PACKAGE.
 * processEvent accepts only announcement events from that package whose parcelable Bundle holds
 * KEY_ANNOUNCEMENT_MODE 1 or 2. announceExplanation then spells the text out and hands it to the
 * speech controller. The speaker and the symbol dictionary are fetched lazily from the service and
 * cached.
 */
package eventprocessor;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import accessibility.focus.PronunciationDictionary;
import speech.Speaker;
import tts.EventTextUtil;
import tts.EventHandler;
import tts.Logger;

/**
 * 小艺输入法解释性文本的朗读
 */
public class XiaoyiInputProcessor extends BaseEventProcessor {
    private static final String XIAOYI_INPUT_PACKAGE = "com.huawei.ohos.inputmethod";

    public XiaoyiInputProcessor(ScreenReaderService accessibility_service) {
        super(accessibility_service);
    }

    @Override
    public boolean processEvent(AccessibilityEvent event, String packageName, EventHandler.Callback callback) {
        if(event == null || event.getEventType() != AccessibilityEvent.TYPE_ANNOUNCEMENT) {
            return false;
        }

        if(!TextUtils.equals(XIAOYI_INPUT_PACKAGE,event.getPackageName())) {
            return false;
        }

        final Parcelable parcelable = event.getParcelableData();
        if(parcelable == null || !(parcelable instanceof Bundle)) {
            return false;
        }

        Bundle data = (Bundle) parcelable;
        // Bundle.getInt returns 0 for a missing key, so such events are not handled.
        int announcementMode = data.getInt("KEY_ANNOUNCEMENT_MODE");
        if(announcementMode == 1 || announcementMode == 2) {
            CharSequence text = EventTextUtil.extractText(event);

            Logger.error(TAG, "Found event from Xiaoyi Input, mode: %d, text: %s", announcementMode, text);

            return announceExplanation(event, text, announcementMode, callback);
        }
        return false;
    }

    /**
     * Both fields are null until the first announceExplanation call; they are fetched again on
     * each call while still null.
     */
    private Speaker announcer;
    private PronunciationDictionary symbolDictionary;

    private static final String TAG = "CustomEventProcessor";

    /**
     * 针对解释性文本的朗读
     * <p><code>[解释性文本] - {@link AccessibilityEvent#TYPE_ANNOUNCEMENT}</code>
     * @param event 无障碍事件
     * @param text 需要朗读的文本
     * @param mode 模式，1或2
     * @param callback 朗读回调
     * @return 是否朗读
     */
    private boolean announceExplanation(AccessibilityEvent event, CharSequence text, int mode, EventHandler.Callback callback) {
        if(TextUtils.isEmpty(text))
            return false;

        if(announcer == null) {
            announcer = service.getSpeechController();
        }

        if(symbolDictionary == null) {
            symbolDictionary = service.getRotorController();
        }

        // If either service component is unavailable, nothing is spoken and the event is not
        // consumed.
        if(announcer == null || symbolDictionary == null)
            return false;

        StringBuilder desc = new StringBuilder();

        // 模式1时先朗读原文
        if(mode == 1) {
            desc.append(text);
            desc.append(", ");
        }

        String languageTag = service.getUserLocale() == null ? Locale.getDefault().toString() : service.getUserLocale().toString();

        // Walks the text by code point: chLen is 2 for a surrogate pair, and the step at the end
        // moves i past the pair. A high surrogate counts as special, so the whole pair is looked
        // up in the dictionary.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int chLen = Character.charCount(Character.codePointAt(text, i));
            String chStr = text.subSequence(i, i + chLen).toString();

            // 特殊字符优先使用符号词典中的描述，查不到时朗读字符本身
            if(isSpecialCharacter(ch)) {
                CharSequence chDesc = symbolDictionary.getSymbolDescription(languageTag, chStr);
                if(chDesc != null) {
                    desc.append(chDesc);
                }else {
                    desc.append(chStr);
                }
            }else if(Character.isUpperCase(ch)) {
                // 大写字母的朗读
                desc.append(service.getString(R.string.template_capital_letter, Character.toString(ch)));
            }else {
                desc.append(ch);
            }

            i += chLen - 1;

            // Separators go between items only; in mode 1, "aB" yields "aB, a, " followed by the
            // capital-letter template for B.
            if(i != text.length() - 1)
                desc.append(", ");
        }

        Logger.error(TAG, "Explanatory text: %s", desc);

        int speakMode = event.getAction() == 1 ? 2 : 0;

        Speaker.Utterance utterance = Speaker.Utterance.obtain();

        utterance.flags |= 4;
        utterance.setMode(speakMode);

        // 动作不为2时附加震动提示
        if(event.getAction() != 2) {
            Set<Integer> notificationPatterns = new HashSet<>();
            notificationPatterns.add(R.array.notification_pattern);

            utterance.setVibrationPatterns(notificationPatterns);
        }

        announcer.speak(desc.toString(), callback, utterance);

        return true;
    }

    /**
     * Only ASCII letters and digits count as ordinary; all other characters, including non-ASCII
     * letters, are special.
     */
    private boolean isSpecialCharacter(char ch) {
        // 大小写字母和数字以外的字符都属于特殊字符
        return !((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9'));
    }
}
