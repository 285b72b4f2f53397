/*
 * Mutable value holding one custom label; id, package and view name are fixed, while text and
 * timestamp change in place through the setters.
 */
package label;

/**
 * A custom label: the text a user gave to an unlabeled view (its resource name) of a package.
 */
public class Label {
    private final long id;
    private final String packageName;
    private final String viewName;
    private String text;
    private long timestamp;

    /**
     * Stores all five values as given, with no checks.
     */
    public Label(long id, String packageName, String viewName, String text, long timestamp) {
        this.id = id;
        this.packageName = packageName;
        this.viewName = viewName;
        this.text = text;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getViewName() {
        return viewName;
    }

    public String getText() {
        return text;
    }

    /**
     * Updates the same object, so every holder of this label sees the new text.
     */
    public void setText(String text) {
        this.text = text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
