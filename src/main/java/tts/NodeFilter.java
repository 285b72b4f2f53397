package tts;

/**
 * A test on nodes; filters combine with and().
 */
public interface NodeFilter<T> {
    boolean accept(T node);

    default NodeFilter<T> and(final NodeFilter<T> other) {
        return node -> accept(node) && other.accept(node);
    }
}
