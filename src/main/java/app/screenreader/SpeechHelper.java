/*
 * Sends text to the running screen reader service to be spoken; calls are dropped silently when
 * the service instance is missing or inactive.
 */
package app.screenreader;

import android.content.Context;

import com.wellelor.screenreader_huawei.ScreenReaderService;

public class SpeechHelper {

    public static void speak(Context context, String content) {
        if (ScreenReaderService.getInstance() != null && ScreenReaderService.isServiceActive()) {
            ScreenReaderService.getInstance().announce(content, 0, 2);
        }
    }

    public static void speakWithMode(Context context, String content, int speakMode) {
        if(content == null){
            return;
        }
        // Mode 0 uses the service's announce path, mode 1 speaks through the rotor controller, and
        // any other mode does nothing; null content is rejected before either path.
        switch (speakMode) {
            case 0://播报
                speak(context, content);
                break;
            case 1:
                if (ScreenReaderService.getInstance() != null && ScreenReaderService.isServiceActive()) {
                    ScreenReaderService.getInstance().getRotorController().speak(true, content, null);
                }
                break;
            default:
                break;
        }
    }
}
