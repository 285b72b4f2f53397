/*
 * Builds the first page of the basic tutorial on the shared page layout. It removes the previous
 * button, fills the list with the tutorial items, and answers two kinds of action with a feedback
 * sound and a spoken line: activating an item and scrolling the list. Both answers go through the
 * activity's sound and the page's say(), so the feedback line and the speech always match.
 */
package com.wellelor.screenreader.tutorial;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.wellelor.screenreader_huawei.R;

/**
 * First page of the basic tutorial: explore a list by touch, activate an item, scroll the list.
 */
public class BasicTutorialPage extends TutorialPage {
    public BasicTutorialPage(final AccessibilityTutorialBaseActivity activity) {
        super(activity, activity.getString(R.string.tutorial_basic_title),
                activity.getString(R.string.tutorial_basic_text));
        // No page comes before this one. GONE also frees the button's space in the layout.
        findViewById(R.id.tutorial_previous).setVisibility(GONE);

        final InstrumentedListView list = (InstrumentedListView) findViewById(R.id.tutorial_list);
        list.setVisibility(VISIBLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.tutorial_basic_items)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.playFeedbackSound(true);
                // The activated item's text fills the placeholder of the message.
                say(activity.getString(R.string.tutorial_basic_activated,
                        parent.getItemAtPosition(position)));
            }
        });
        list.setInstrumentation(new InstrumentedListView.Instrumentation() {
            @Override
            public void onAction(int action) {
                // Only the two scroll actions get an answer. Any other accessibility action on the
                // list passes silently.
                if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD
                        || action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                    activity.playFeedbackSound(true);
                    say(activity.getString(R.string.tutorial_basic_scrolled));
                }
            }
        });
    }
}
