package controller;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.gesture.FullScreenReadController;
import cursor.CursorController;
import speech.FeedbackController;
import speech.Speaker;
import tts.EventHandler;

/**
 * Maps gesture ids, and the actions the shortcut-gesture settings bind to them, to navigation,
 * global actions, granularity, reading and menus.
 */
public class GestureDispatcher implements app.gesture.GestureDispatcher {
    private final ScreenReaderService service;
    private final CursorController cursorController;
    private final FeedbackController feedbackController;
    private final FullScreenReadController fullScreenReadController;
    private final CursorActionController cursorActionController;
    private final Speaker speaker;

    public GestureDispatcher(ScreenReaderService service, CursorController cursorController,
            FeedbackController feedbackController, FullScreenReadController fullScreenReadController,
            CursorActionController cursorActionController, Speaker speaker) {
        this.service = service;
        this.cursorController = cursorController;
        this.feedbackController = feedbackController;
        this.fullScreenReadController = fullScreenReadController;
        this.cursorActionController = cursorActionController;
        this.speaker = speaker;
    }

    @Override
    public void onGesture(int internalId, EventHandler.Callback callback) {
        // PENDING(#12)
    }

    @Override
    public void onCommand(String action, EventHandler.Callback callback) {
        // PENDING(#12)
    }
}
