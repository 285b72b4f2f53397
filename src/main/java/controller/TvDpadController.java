package controller;

import android.view.KeyEvent;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import tts.EventHandler;
import util.KeyHandler;

/**
 * Navigation with the D-pad of a television remote.
 */
public class TvDpadController implements KeyHandler {
    private final ScreenReaderService service;

    public TvDpadController(ScreenReaderService service) {
        this.service = service;
    }

    @Override
    public boolean processWhenServiceSuspended() {
        return false;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event, EventHandler.Callback callback) {
        return false; // PENDING(#12)
    }
}
