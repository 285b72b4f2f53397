package util;

/**
 * Hears the service's state changes (1 = active, 2 = suspended, 0 = off).
 */
public interface ServiceStateListener {
    void onServiceStateChanged(int state);
}
