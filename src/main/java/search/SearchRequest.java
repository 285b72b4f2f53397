/*
 * An immutable holder of one int mode, made through Builder; a mode never set builds as 0, the int
 * default.
 */
package search;

/**
 * How a node is remembered by the SearchEngine.
 */
public class SearchRequest {
    private final int mode;

    private SearchRequest(int mode) {
        this.mode = mode;
    }

    public static class Builder {
        private int mode;

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(mode);
        }
    }
}
