/*
 * Builds a focusable accessibility overlay that holds a query field, a close button and a
 * scrolling column of result buttons, and it runs search again on every text change. search walks
 * the root of each window from roots() with NodeSearch.findNext, and addResult turns each hit into
 * a button. The focus targets behind the buttons stay in found until the next search, which
 * recycles them before it lists new ones. show() clears the query first, which fires the watcher
 * and empties the old results.
 */
package guide;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader.labeling.LabelManager;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.ArrayList;
import java.util.List;

import overlay.SimpleOverlay;
import traversal.DefaultNodeFinder;
import traversal.NodeFinder;
import traversal.NodeSearch;
import tts.EventHandler;
import tts.NodeActions;
import tts.NodeFilter;
import tts.NodeUtils;
import util.WindowList;

/**
 * The screen-search overlay: the user types text, the nodes of the windows whose text holds it are
 * listed, and picking one closes the overlay and moves focus to it.
 */
public class TutorialController {
    private final ScreenReaderService service;
    private final WindowList windows;
    private final SimpleOverlay overlay;
    private final EditText query;
    private final LinearLayout results;
    /**
     * The focus targets of the current result buttons; they are recycled at the start of the next
     * search, together with the removal of those buttons.
     */
    private final List<AccessibilityNodeInfoCompat> found = new ArrayList<>();

    public TutorialController(ScreenReaderService service, WindowList windows) {
        this.service = service;
        this.windows = windows;
        overlay = new SimpleOverlay(service, 0, true);
        WindowManager.LayoutParams params = overlay.getLayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        // Focusable, so the query field takes the keyboard.
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        overlay.updateLayoutParams(params);

        query = new EditText(service);
        query.setSingleLine();
        query.setHint(R.string.screen_search_hint);
        query.setTextColor(Color.WHITE);
        query.setHintTextColor(Color.LTGRAY);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a full new search, so the list always follows the current
                // query text.
                search(s.toString());
            }
        });
        Button close = new Button(service);
        close.setText(R.string.screen_search_close);
        // Closing only hides the overlay; the results stay until the next show() clears the query.
        close.setOnClickListener(v -> dismiss());
        results = new LinearLayout(service);
        results.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(service);
        scroll.addView(results);
        LinearLayout content = new LinearLayout(service);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.BLACK);
        content.addView(query);
        content.addView(close);
        content.addView(scroll);
        overlay.setContent(content);
    }

    public void show() {
        // Setting empty text fires afterTextChanged, so the old buttons and their nodes are
        // dropped before the overlay appears.
        query.setText("");
        overlay.show();
        // Keyboard input can go to the query field because the constructor cleared
        // FLAG_NOT_FOCUSABLE.
        query.requestFocus();
    }

    public boolean isShowing() {
        return overlay.isVisible();
    }

    public void dismiss() {
        overlay.hide();
    }

    /** Lists a button per match, in reading order of each window; the screen reader's own are left out. */
    private void search(String text) {
        // Buttons and found are cleared together, because the old buttons' click handlers hold the
        // nodes that are recycled next.
        results.removeAllViews();
        NodeUtils.recycleNodes(found);
        // An empty query lists nothing, since every text would contain the empty string.
        if (text.isEmpty()) {
            return;
        }
        // Both sides are lowercased, so the match ignores case; for example, the query "wi"
        // matches the text "Wi-Fi".
        final String lower = text.toLowerCase();
        NodeFilter<AccessibilityNodeInfoCompat> matches = new NodeFilter<AccessibilityNodeInfoCompat>() {
            @Override
            public boolean accept(AccessibilityNodeInfoCompat node) {
                CharSequence label = LabelManager.getNodeText(node, null);
                // Nodes without text are skipped, and so are nodes of this service's own package,
                // so the overlay's own field and buttons never list themselves.
                return label != null && label.toString().toLowerCase().contains(lower)
                        && !TextUtils.equals(node.getPackageName(), service.getPackageName());
            }
        };
        for (AccessibilityNodeInfoCompat root : roots()) {
            NodeFinder finder = new DefaultNodeFinder(root);
            // Each window is walked forward from its root with one finder until findNext returns
            // null.
            AccessibilityNodeInfoCompat match = NodeSearch.findNext(finder, root, 1, matches);
            while (match != null) {
                addResult(match);
                // The next match is found before the current one is recycled, because the current
                // one is the starting point of that search.
                AccessibilityNodeInfoCompat next = NodeSearch.findNext(finder, match, 1, matches);
                match.recycle();
                match = next;
            }
            // The finder and the root are recycled once the walk of their window ends.
            finder.recycle();
            root.recycle();
        }
    }

    private void addResult(AccessibilityNodeInfoCompat match) {
        // The button acts on the focus target of the match, which may be a different node; a match
        // without a target gets no button.
        final AccessibilityNodeInfoCompat target = NodeUtils.getFocusTarget(match);
        if (target == null) {
            return;
        }
        found.add(target);
        Button button = new Button(service);
        // The label is the text of the match, not of the target.
        button.setText(LabelManager.getNodeText(match, null));
        button.setOnClickListener(v -> {
            dismiss();
            NodeActions.performAction(target, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                    EventHandler.EMPTY_CALLBACK);
        });
        results.addView(button);
    }

    /** Roots of the application windows, or of the active window when none are known. */
    private List<AccessibilityNodeInfoCompat> roots() {
        List<AccessibilityNodeInfoCompat> roots = new ArrayList<>();
        for (AccessibilityWindowInfo window : windows.getWindows()) {
            // Only application windows are searched; other window types, and windows with no root,
            // give nothing.
            AccessibilityNodeInfo root = window.getType() == AccessibilityWindowInfo.TYPE_APPLICATION
                    ? window.getRoot() : null;
            if (root != null) {
                roots.add(AccessibilityNodeInfoCompat.wrap(root));
            }
        }
        // Falls back to the active window when no application window gave a root, for example when
        // the window list is empty.
        if (roots.isEmpty()) {
            AccessibilityNodeInfo active = service.getRootInActiveWindow();
            if (active != null) {
                roots.add(AccessibilityNodeInfoCompat.wrap(active));
            }
        }
        // The caller owns the returned roots and recycles each one.
        return roots;
    }
}
