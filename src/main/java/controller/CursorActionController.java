package controller;

import com.wellelor.accessibility.compositor.Compositor;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import core.Analytics;
import cursor.CursorController;

/**
 * Cursor actions the gestures ask for beyond moving: granularity and text selection.
 */
public class CursorActionController {
    private final ScreenReaderService service;
    private final Compositor compositor;
    private final CursorController cursorController;
    private final Analytics analytics;

    public CursorActionController(ScreenReaderService service, Compositor compositor,
            CursorController cursorController, Analytics analytics) {
        this.service = service;
        this.compositor = compositor;
        this.cursorController = cursorController;
        this.analytics = analytics;
    }
}
