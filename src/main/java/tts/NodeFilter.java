package tts;

/**
 * A test on nodes; filters combine with and().
 */
public abstract class NodeFilter<T> {
    public abstract boolean accept(T node);

    public NodeFilter<T> and(final NodeFilter<T> other) {
        final NodeFilter<T> self = this;
        return new NodeFilter<T>() {
            @Override
            public boolean accept(T node) {
                return self.accept(node) && other.accept(node);
            }
        };
    }
}
