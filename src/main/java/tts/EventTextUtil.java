/*
 * Static helpers read what an accessibility event says and where it points: its joined text or
 * content description, whether its type matches a mask, its item range, and the row and column of
 * its source node in a collection. getEventText builds on extractText, and isIgnoredEvent builds
 * on getEventText. The row and column helpers share one lookup, which copies the collection info
 * and recycles the source node.
 */
package tts;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Text, type and index checks on accessibility events.
 */
public final class EventTextUtil {

    private EventTextUtil() {
    }

    public static boolean matchesEventMask(AccessibilityEvent event, int mask) {
        // Event types are bit flags, so the mask may combine several types. A null event matches
        // none of them.
        return event != null && (event.getEventType() & mask) != 0;
    }

    /** The event's text items joined by spaces, or null when it has none. */
    public static CharSequence extractText(AccessibilityEvent event) {
        List<CharSequence> texts = event.getText();
        StringBuilder builder = new StringBuilder();
        // Empty items are skipped, so no double spaces appear. Example: ["Play", "", "song"] gives
        // "Play song".
        for (CharSequence text : texts) {
            if (!TextUtils.isEmpty(text)) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(text);
            }
        }
        // The builder itself is returned, not a String.
        return builder.length() == 0 ? null : builder;
    }

    /** The event's text, else its content description. */
    public static CharSequence getEventText(AccessibilityEvent event) {
        CharSequence text = extractText(event);
        return TextUtils.isEmpty(text) ? event.getContentDescription() : text;
    }

    /** A scroll or selection event that says which items it covers. */
    public static boolean hasValidIndex(AccessibilityEvent event) {
        // An itemCount of 0 gives false even when both indices are set.
        return event.getItemCount() > 0 && event.getFromIndex() >= 0 && event.getToIndex() >= 0;
    }

    public static int getCollectionRow(AccessibilityEvent event) {
        AccessibilityNodeInfo.CollectionItemInfo info = getCollectionItemInfo(event);
        // Gives -1 when the event has no source or the source has no collection item info.
        return info == null ? -1 : info.getRowIndex();
    }

    public static int getCollectionColumn(AccessibilityEvent event) {
        AccessibilityNodeInfo.CollectionItemInfo info = getCollectionItemInfo(event);
        return info == null ? -1 : info.getColumnIndex();
    }

    private static AccessibilityNodeInfo.CollectionItemInfo getCollectionItemInfo(AccessibilityEvent event) {
        AccessibilityNodeInfo source = event.getSource();
        if (source == null) {
            return null;
        }
        AccessibilityNodeInfo.CollectionItemInfo info = source.getCollectionItemInfo();
        if (info != null) {
            // The info is copied before the source is recycled on the next step, so the copy stays
            // usable after the node is released.
            info = AccessibilityNodeInfo.CollectionItemInfo.obtain(info.getRowIndex(),
                    info.getRowSpan(), info.getColumnIndex(), info.getColumnSpan(), info.isHeading());
        }
        source.recycle();
        return info;
    }

    /** An event with neither a class nor anything to say. */
    public static boolean isIgnoredEvent(AccessibilityEvent event) {
        return TextUtils.isEmpty(event.getClassName()) && TextUtils.isEmpty(getEventText(event));
    }

    public static boolean isStateDescriptionChange(AccessibilityEvent event) {
        // The content-change types are a bit mask, so a state-description change also counts when
        // it comes with other changes.
        return event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                && (event.getContentChangeTypes()
                & AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION) != 0;
    }
}
