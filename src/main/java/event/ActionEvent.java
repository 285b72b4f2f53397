package event;

/**
 * An action posted on the event bus; the service takes it without acting.
 */
public class ActionEvent {
}
