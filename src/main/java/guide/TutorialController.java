package guide;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import util.WindowList;

/**
 * The screen-search overlay: the user types text and focus moves to the nodes of the windows
 * that hold it.
 */
public class TutorialController {
    private final ScreenReaderService service;
    private final WindowList windows;
    private boolean showing;

    public TutorialController(ScreenReaderService service, WindowList windows) {
        this.service = service;
        this.windows = windows;
    }

    public void show() {
        showing = true; // PENDING(#11): the overlay
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        showing = false; // PENDING(#11)
    }
}
