/*
 * Plays short DTMF tones for dialpad characters through one shared ToneGenerator. getInstance
 * lazily creates a single instance from the first context it receives. The constructor maps the
 * keypad characters to tone codes and creates the generator on the DTMF stream. playTone looks up
 * the key and plays it for a fixed 120 milliseconds, under a lock shared with generator creation.
 */
package app.screenreader;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

import java.util.HashMap;

public class TonePlayer {
    private static String TAG = "TonePlayer";
    private static TonePlayer instance;
    private Object lock = new Object();
    private AudioManager audioManager;
    /**
     * Only the twelve keys put below have tones: the digits, # and *. playTone ignores any other
     * string.
     */
    private HashMap<String,Integer> toneCodes = new HashMap<String,Integer>();
    private boolean toneAvailable;
    private ToneGenerator toneGenerator;

    public static TonePlayer getInstance(Context context){
        if(instance == null){
            instance = new TonePlayer(context);
        }
        return instance;
    }

    private TonePlayer(Context context){

        toneCodes.put("1", ToneGenerator.TONE_DTMF_1);
        toneCodes.put("2", ToneGenerator.TONE_DTMF_2);
        toneCodes.put("3", ToneGenerator.TONE_DTMF_3);
        toneCodes.put("4", ToneGenerator.TONE_DTMF_4);
        toneCodes.put("5", ToneGenerator.TONE_DTMF_5);
        toneCodes.put("6", ToneGenerator.TONE_DTMF_6);
        toneCodes.put("7", ToneGenerator.TONE_DTMF_7);
        toneCodes.put("8", ToneGenerator.TONE_DTMF_8);
        toneCodes.put("9", ToneGenerator.TONE_DTMF_9);
        toneCodes.put("0", ToneGenerator.TONE_DTMF_0);
        toneCodes.put("#", ToneGenerator.TONE_DTMF_P);
        toneCodes.put("*", ToneGenerator.TONE_DTMF_S);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            synchronized (lock) {
                // toneAvailable is set before construction and cleared in the catch, so a failed
                // ToneGenerator constructor disables playback for this instance permanently.
                toneAvailable = true;
                if (toneGenerator == null) {
                    // 80 is the volume on ToneGenerator's scale of 0 to 100.
                    toneGenerator = new ToneGenerator(
                            AudioManager.STREAM_DTMF, 80);
                }
            }
        } catch (Exception e) {
            toneAvailable = false;
            toneGenerator = null;
        }

    }

    public void playTone(String key){
        Integer toneCode = toneCodes.get(key);
        if(!toneAvailable || toneCode == null){
            return;
        }
        synchronized (lock) {
            if (toneGenerator == null) {
                Log.w(TAG, "playTone: mToneGenerator == null, tone: "
                        + toneCode);
                return;
            }
            toneGenerator.startTone(toneCode, 120);
        }
    }

}
