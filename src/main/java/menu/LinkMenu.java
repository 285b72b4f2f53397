/*
 * prepare makes a SpannableString of the node's text and keeps its URL spans; only when there are
 * none does Linkify mark the web addresses in the text. Each link's shown text and its URL go into
 * two lists that share the same index. show lists the texts through NodeActionMenu.showMenu and
 * opens the picked URL with a VIEW intent.
 */
package menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.ArrayList;
import java.util.List;

import tts.Logger;

/**
 * A menu of the links in a node's text; picking one opens it. The links are the text's own URL
 * spans, or else the web addresses written in it.
 */
public class LinkMenu {
    private final ScreenReaderService service;
    private final GlobalVariables globalVariables;
    private final List<CharSequence> labels = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();

    public LinkMenu(ScreenReaderService service, GlobalVariables globalVariables) {
        this.service = service;
        this.globalVariables = globalVariables;
    }

    /** Collects the node's links; false when it has none. */
    public boolean prepare(AccessibilityNodeInfoCompat node) {
        // Cleared on every call, so links of an earlier node never remain, even when this call
        // returns false.
        labels.clear();
        urls.clear();
        CharSequence text = node == null ? null : node.getText();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        SpannableString links = new SpannableString(text);
        // Linkify runs only when the text has no URL span at all; text with one span and one
        // written address gives just the span.
        if (links.getSpans(0, links.length(), URLSpan.class).length == 0) {
            Linkify.addLinks(links, Linkify.WEB_URLS);
        }
        for (URLSpan span : links.getSpans(0, links.length(), URLSpan.class)) {
            // The label is the linked part of the text, for example "help" for a span whose URL is
            // different.
            labels.add(links.subSequence(links.getSpanStart(span), links.getSpanEnd(span)));
            urls.add(span.getURL());
        }
        return !urls.isEmpty();
    }

    public void show() {
        NodeActionMenu.showMenu(service, R.string.links_menu_title, labels, which -> {
            try {
                // NEW_TASK is needed because the intent is started from a service, not from an
                // activity.
                service.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(which)))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // If no app can open the URL, the pick is only logged.
                Logger.warn("LinkMenu", "No app opens %s", urls.get(which));
            }
        });
    }
}
