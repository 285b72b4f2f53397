package event;

/**
 * A state change posted on the event bus; the service takes it without acting.
 */
public class StateEvent {
}
