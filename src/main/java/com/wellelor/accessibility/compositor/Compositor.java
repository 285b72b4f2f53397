/*
 * Speaks two kinds of input through the shared Speaker: the service's own numbered events, which
 * handleEvent maps to fixed strings in getEventText, and platform accessibility events, which
 * dispatch sorts by type. Focus, content-change and click events describe their source node by
 * joining the results of getName, getRole, getState and getPosition with commas. Which parts
 * appear, and in what order, comes from fields the setters can change at any time, so later speech
 * follows the latest values. Notification and toast reading follows the PreferenceSettings
 * snapshot that refreshSettings loads, first in the constructor.
 */
package com.wellelor.accessibility.compositor;

import android.app.Notification;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader.labeling.LabelManager;
import com.wellelor.screenreader_huawei.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.settings.PreferenceSettings;
import speech.Speaker;
import tts.EventHandler;
import tts.EventTextUtil;
import tts.NodeUtils;
import tts.NodeRoles;

/**
 * Turns accessibility events and the service's own event ids into spoken text. Own ids:
 * 0x40000001 service on, ...02 suspended, ...03 resumed, ...04 off, ...05-0A caps/num/scroll lock
 * on/off, ...0B/0C portrait/landscape, ...21-24 hints, ...25 magnification changed. A node is
 * described by its role, name, state and position in the order the settings give.
 */
public class Compositor {

    /** The owner of the compositor. */
    public interface CompositorListener {
        /** Stops speech, earcons and vibration; completely also drops the engine's queue. */
        void interruptAllFeedback(boolean stopTtsSpeechCompletely);
    }

    /** Asked whether speech held back may play again. */
    public interface Listener {
        boolean canResumeSpeech();
    }

    /**
     * These two ids bound the range 0x40000001 to 0x40000004 (on, suspended, resumed, off) that
     * handleEventWithCompletion treats as state changes.
     */
    private static final int EVENT_SERVICE_ON = 0x40000001;
    private static final int EVENT_SERVICE_OFF = 0x40000004;

    private final Context context;
    private final Speaker speaker;
    private final LabelManager labelManager;
    private final GlobalVariables globalVariables;
    private final CompositorListener listener;
    /**
     * These start at 0 or false until their setters run, so a new compositor reads nodes in order
     * 0 but leaves out roles, positions and element ids.
     */
    private int descriptionOrder;
    private boolean speakCollectionInfo;
    private boolean speakRoles;
    private boolean speakElementIds;
    private PreferenceSettings settings;

    public Compositor(Context context, Speaker speaker, LabelManager labelManager, GlobalVariables globalVariables,
            int flavor, CompositorListener listener) {
        this.context = context;
        this.speaker = speaker;
        this.labelManager = labelManager;
        this.globalVariables = globalVariables;
        this.listener = listener;
        // Loaded here so dispatch can read settings on the very first notification or toast; later
        // changes need another refreshSettings call.
        refreshSettings();
    }

    /** Speaks the feedback of one of the service's own event ids. */
    public void handleEvent(int eventId, EventHandler.Callback callback) {
        handleEventWithCompletion(eventId, callback, null);
    }

    /**
     * As handleEvent; doneListener hears when the feedback has finished. The service's state
     * changes are spoken even while speech is held back.
     */
    public void handleEventWithCompletion(int eventId, EventHandler.Callback callback,
            Speaker.FeedbackDoneListener doneListener) {
        // Ids outside the known set give null; the done listener then hears STATUS_FAILED at once,
        // since nothing will be spoken to finish.
        CharSequence text = getEventText(eventId);
        if (text == null) {
            if (doneListener != null) {
                doneListener.onFeedbackDone(Speaker.STATUS_FAILED);
            }
            return;
        }
        // For example, 0x40000003 (resumed) falls in the range and gets flag 4, while 0x4000000B
        // (portrait) gets 0.
        int flags = eventId >= EVENT_SERVICE_ON && eventId <= EVENT_SERVICE_OFF ? 4 : 0;
        // Queue mode 0. The completion listener is passed as a method reference, and is left null
        // when nobody listens.
        speaker.speak(text, 0, flags, null, null, null,
                doneListener == null ? null : doneListener::onFeedbackDone, callback);
    }

    private CharSequence getEventText(int eventId) {
        switch (eventId) {
            case EVENT_SERVICE_ON:
                return context.getString(R.string.screen_reader_on);
            case 0x40000002:
                return context.getString(R.string.shortcut_suspend_boyreading);
            case 0x40000003:
                return context.getString(R.string.shortcut_resume_boyreading);
            case EVENT_SERVICE_OFF:
                return context.getString(R.string.screen_reader_off);
            case 0x4000000B:
                return context.getString(R.string.orientation_portrait);
            case 0x4000000C:
                return context.getString(R.string.orientation_landscape);
            case 0x40000025:
                // The scale becomes a whole percentage: a scale of 1.5 gives 150, wrapped first in
                // the percent template, then in the zoom template.
                return context.getString(R.string.template_zoom, context.getString(R.string.template_percent,
                        Math.round(globalVariables.getScreenMagnificationCurrentScale() * 100)));
            default:
                if (eventId >= 0x40000005 && eventId <= 0x4000000A) {
                    int[] keys = {R.string.caps_lock, R.string.num_lock, R.string.scroll_lock};
                    // Ids 05-0A come in on/off pairs per key: index / 2 picks the key and index %
                    // 2 picks on or off. For 0x40000008 the index is 3, giving num lock, off.
                    int index = eventId - 0x40000005;
                    return context.getString(R.string.template_lock_state, context.getString(keys[index / 2]),
                            context.getString(index % 2 == 0 ? R.string.value_on : R.string.value_off));
                }
                return null;
        }
    }

    /**
     * Speaks the usage hint of a focused node after its description (ids 0x21-24: focus from
     * exploring or from input focus, each in a normal variant and one after the reader moved
     * focus itself; all four give the node's actions).
     */
    public void speak(int eventId, AccessibilityNodeInfoCompat node, EventHandler.Callback callback) {
        // Each hint names the gesture the user must make, single or double tap, as the global
        // setting chooses.
        String tap = context.getString(globalVariables.isUseSingleTap() ? R.string.hint_tap : R.string.hint_double_tap);
        List<CharSequence> hints = new ArrayList<>();
        // Editing takes precedence over activating, so an editable clickable field gets only the
        // edit hint; the long-press hint is added independently.
        if (node.isEditable()) {
            hints.add(context.getString(R.string.template_hint_edit, tap));
        } else if (node.isClickable()) {
            hints.add(context.getString(R.string.template_hint_activate, tap));
        }
        if (node.isLongClickable()) {
            hints.add(context.getString(R.string.template_hint_long_press, tap));
        }
        // A node with no such actions gets no speech at all. Otherwise the hints are joined: a
        // clickable, long-clickable button gives its activate and long-press hints separated by a
        // comma, with queue mode 1.
        if (!hints.isEmpty()) {
            speaker.speak(TextUtils.join(", ", hints), 1, 2, null, callback);
        }
    }

    /** Speaks the feedback of an accessibility event. */
    public void dispatch(AccessibilityEvent event, EventHandler.Callback callback) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                // Passing false stops current feedback but keeps the engine's queue.
                listener.interruptAllFeedback(false);
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                // Focus events are silent while the microphone has just been turned on.
                if (!globalVariables.isJustMicrophoneActivated()) {
                    // Focus the reader moved after a window change queues behind the window's speech.
                    int queue = globalVariables.checkAndClearFocusTrackTriggeredEvent() ? 1 : 0;
                    // With no source node, the event's own text is spoken instead of a
                    // description.
                    AccessibilityNodeInfoCompat node = source(event);
                    speaker.speak(node != null ? describe(node) : EventTextUtil.getEventText(event), queue, 0,
                            null, callback);
                }
                break;
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED: {
                // Reaches here only with self-refresh focus on: the focused node changed itself.
                AccessibilityNodeInfoCompat node = source(event);
                // Only text or state-description changes on the node holding accessibility focus
                // are read again. Other content changes and unfocused nodes stay silent, but the
                // node is still recycled below.
                if (node != null && node.isAccessibilityFocused() && (event.getContentChangeTypes()
                        & (AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT
                        | AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION)) != 0) {
                    speaker.speak(describe(node), 0, 0, null, callback);
                }
                NodeUtils.recycleNode(node);
                break;
            }
            case AccessibilityEvent.TYPE_VIEW_CLICKED: {
                AccessibilityNodeInfoCompat node = source(event);
                // A click on a checkable node speaks only getState, such as on for a switch or
                // checked for a checkbox, plus selected or disabled where they apply.
                if (node != null && node.isCheckable()) {
                    speaker.speak(getState(node), 0, 0, null, callback);
                }
                break;
            }
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY: {
                // The part of the text a move by character, word, line or paragraph went over.
                CharSequence text = EventTextUtil.getEventText(event);
                int from = event.getFromIndex();
                int to = event.getToIndex();
                // The check keeps subSequence in bounds and skips empty ranges; for "Hello world"
                // with from 6 and to 11, the word "world" is spoken.
                if (text != null && from >= 0 && from < to && to <= text.length()) {
                    speaker.speak(text.subSequence(from, to), 0, 0, null, callback);
                }
                break;
            }
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                // A Notification parcel follows the notification mode; any other parcel, or none,
                // is taken as a toast and follows the toast switch. When reading is off, the case
                // breaks before the announcement code.
                if (event.getParcelableData() instanceof Notification ? !speaksNotifications() : !settings.speakToast) {
                    break;
                }
                // Fall through: the notification or toast is read as an announcement.
            case AccessibilityEvent.TYPE_ANNOUNCEMENT:
                // Announcements use queue mode 1, the same mode the focus case uses to queue
                // behind earlier speech.
                speaker.speak(EventTextUtil.getEventText(event), 1, 0, null, callback);
                break;
            default:
                break;
        }
    }

    /** Notifications are read always (1), only with the screen off (2) or never (0). */
    private boolean speaksNotifications() {
        int mode = settings.speakNotificationState;
        // Mode 2 asks PowerManager whether the device is interactive, so a notification arriving
        // with the screen off is read; any value other than 1 or 2 reads nothing.
        return mode == 1 || (mode == 2 && !((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .isInteractive());
    }

    private static AccessibilityNodeInfoCompat source(AccessibilityEvent event) {
        AccessibilityNodeInfo source = event.getSource();
        return source == null ? null : AccessibilityNodeInfoCompat.wrap(source);
    }

    /** The node's role, name, state and position in the description order, then its id. */
    private CharSequence describe(AccessibilityNodeInfoCompat node) {
        CharSequence name = getName(node);
        CharSequence role = speakRoles ? getRole(node) : null;
        CharSequence state = getState(node);
        // Only a clickable node with no name is called unlabelled; any other empty node
        // contributes nothing for its name.
        if (TextUtils.isEmpty(name) && node.isClickable()) {
            name = context.getString(R.string.value_unlabelled);
        }
        CharSequence[] parts;
        // Any order other than 1 or 2 falls to the role-name-state layout.
        if (descriptionOrder == 1) {
            parts = new CharSequence[] {state, name, role};
        } else if (descriptionOrder == 2) {
            parts = new CharSequence[] {name, role, state};
        } else {
            parts = new CharSequence[] {role, name, state};
        }
        List<CharSequence> spoken = new ArrayList<>();
        for (CharSequence part : parts) {
            addIfPresent(spoken, part);
        }
        // The position always comes after the three ordered parts and before the element id; empty
        // parts are dropped, so no stray commas appear.
        if (speakCollectionInfo) {
            addIfPresent(spoken, getPosition(node));
        }
        String id = node.getViewIdResourceName();
        if (speakElementIds && id != null) {
            // Only the part after the first slash is spoken: pkg:id/ok_button gives ok_button. An
            // id with no slash is spoken whole, since indexOf returns -1.
            spoken.add(context.getString(R.string.template_element_id, id.substring(id.indexOf('/') + 1)));
        }
        return TextUtils.join(", ", spoken);
    }

    private static void addIfPresent(List<CharSequence> parts, CharSequence part) {
        if (!TextUtils.isEmpty(part)) {
            parts.add(part);
        }
    }

    /** Its own text or label, else what its unfocusable children say; a hidden password says so. */
    private CharSequence getName(AccessibilityNodeInfoCompat node) {
        // A hidden password gives the placeholder before the node's text is ever read, so its
        // characters are not spoken.
        if (node.isPassword() && !globalVariables.isSpeakPasswords()) {
            return context.getString(R.string.value_password);
        }
        CharSequence name = LabelManager.getNodeText(node, labelManager);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // Each qualifying child is named the same way recursively, so text nested several levels
        // deep in a plain container is gathered in child order.
        List<CharSequence> names = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfoCompat child = node.getChild(i);
            // Focusable or clickable children are left out; they can take focus and be described
            // on their own.
            if (child != null && child.isVisibleToUser() && !child.isFocusable() && !child.isClickable()) {
                addIfPresent(names, getName(child));
            }
        }
        return TextUtils.join(", ", names);
    }

    private CharSequence getRole(AccessibilityNodeInfoCompat node) {
        String className = node.getClassName() == null ? "" : node.getClassName().toString();
        int role;
        // Checkable nodes are classed by class name alone: a Switch or ToggleButton suffix first,
        // then RadioButton, and any other checkable node is a checkbox.
        if (node.isCheckable()) {
            role = isSwitch(node) ? R.string.role_switch
                    : className.endsWith("RadioButton") ? R.string.role_radio_button : R.string.role_checkbox;
        } else {
            switch (NodeRoles.getRole(node)) {
                case NodeRoles.ROLE_BUTTON:
                    role = R.string.role_button;
                    break;
                case NodeRoles.ROLE_EDIT_TEXT:
                    role = R.string.role_edit_text;
                    break;
                case NodeRoles.ROLE_SEEK_CONTROL:
                    role = R.string.role_seek_control;
                    break;
                case NodeRoles.ROLE_LIST:
                    role = R.string.role_list;
                    break;
                case NodeRoles.ROLE_GRID:
                    role = R.string.role_grid;
                    break;
                default:
                    // Other roles fall back to image for ImageView classes, else 0, which yields
                    // null so describe omits the role.
                    role = className.endsWith("ImageView") ? R.string.role_image : 0;
            }
        }
        return role == 0 ? null : context.getString(role);
    }

    private static boolean isSwitch(AccessibilityNodeInfoCompat node) {
        // String.valueOf turns a null class name into "null", so such nodes never match.
        String className = String.valueOf(node.getClassName());
        return className.endsWith("Switch") || className.endsWith("ToggleButton");
    }

    /** Checked or on/off, selected, disabled and a slider's percentage, in that order. */
    private CharSequence getState(AccessibilityNodeInfoCompat node) {
        // Parts are gathered in a fixed order and joined; a node with none gives an empty string,
        // which describe drops.
        List<CharSequence> states = new ArrayList<>();
        if (node.isCheckable()) {
            states.add(context.getString(isSwitch(node) ? (node.isChecked() ? R.string.value_on : R.string.value_off)
                    : (node.isChecked() ? R.string.state_checked : R.string.state_not_checked)));
        }
        if (node.isSelected()) {
            states.add(context.getString(R.string.state_selected));
        }
        if (!node.isEnabled()) {
            states.add(context.getString(R.string.state_disabled));
        }
        AccessibilityNodeInfoCompat.RangeInfoCompat range = node.getRangeInfo();
        // Requiring max above min keeps the divisor nonzero. For min 0, max 200 and current 50,
        // the slider reads 25 percent.
        if (range != null && range.getMax() > range.getMin()) {
            states.add(context.getString(R.string.template_percent,
                    Math.round(100 * (range.getCurrent() - range.getMin()) / (range.getMax() - range.getMin()))));
        }
        return TextUtils.join(", ", states);
    }

    /** "3 of 10" in a list, "Row 2, column 1" in a grid, "10 items" on the collection itself. */
    private CharSequence getPosition(AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfoCompat.CollectionInfoCompat own = node.getCollectionInfo();
        // A node that is itself a collection reports its size, with missing counts taken as 1, so
        // 10 rows with 0 columns gives 10 items.
        if (own != null) {
            return context.getString(R.string.template_collection_items,
                    Math.max(1, own.getRowCount()) * Math.max(1, own.getColumnCount()));
        }
        AccessibilityNodeInfoCompat.CollectionItemInfoCompat item = node.getCollectionItemInfo();
        AccessibilityNodeInfoCompat parent = node.getParent();
        AccessibilityNodeInfoCompat.CollectionInfoCompat collection = parent == null ? null : parent.getCollectionInfo();
        // Without item info or a collection parent, there is no position to give.
        if (item == null || collection == null) {
            return null;
        }
        // A grid needs more than one row and more than one column. Indices are zero-based, so row
        // index 1 is spoken as row 2.
        if (collection.getRowCount() > 1 && collection.getColumnCount() > 1) {
            return context.getString(R.string.template_grid_position, item.getRowIndex() + 1,
                    item.getColumnIndex() + 1);
        }
        // A list uses whichever axis is larger: in a 1 by 5 horizontal list, the item at column
        // index 3 is spoken as 4 of 5.
        return context.getString(R.string.template_position,
                Math.max(item.getRowIndex(), item.getColumnIndex()) + 1,
                Math.max(collection.getRowCount(), collection.getColumnCount()));
    }

    Speaker getSpeaker() {
        return speaker;
    }

    /** The locale speech is composed in. */
    public Locale getUserLocale() {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** 0 role-name-state-position, 1 state-name-role-position, 2 name-role-state-position. */
    public void setDescriptionOrder(int order) {
        // describe reads any other value like 0, and the change applies from the next description.
        descriptionOrder = order;
    }

    public void setSpeakCollectionInfo(boolean speak) {
        speakCollectionInfo = speak;
    }

    public void setSpeakRoles(boolean speak) {
        speakRoles = speak;
    }

    public void setSpeakElementIds(boolean speak) {
        speakElementIds = speak;
    }

    /** Takes up the changed notification and toast settings. */
    public void refreshSettings() {
        settings = PreferenceSettings.load(context);
    }
}
