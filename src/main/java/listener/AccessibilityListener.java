package listener;

/**
 * Listens to the screen reader's speech for the voice-action monitor; it needs no callback of its
 * own.
 */
public interface AccessibilityListener {
}
