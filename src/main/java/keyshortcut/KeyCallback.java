package keyshortcut;

/**
 * Receives a key that a detector has settled as a single press.
 */
public interface KeyCallback {
    /**
     * Handles a key that was pressed once.
     *
     * @param keyCode The key code of the pressed key.
     * @return {@code true} if the key was handled.
     */
    boolean dispatchKey(int keyCode);
}
