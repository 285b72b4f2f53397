/*
 * Shows an on/off preference row in the watch_switch_preference layout and keeps its title,
 * summary and switch widget in step with the stored checked state each time the row is bound. A
 * new value can come from two places: a toggle of the switch widget, handled by
 * SwitchCheckListener, or a click on the row or an accessibility click, handled by onClick. Both
 * ask callChangeListener before calling setChecked, so a vetoed change leaves the stored value
 * alone. While binding, the widget's listener is removed before its checked state is set, so that
 * setting it does not count as a user change.
 */
package com.wellelor.screenreader.activity.view;

import android.content.Context;
import android.os.Bundle;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.wellelor.screenreader_huawei.R;

/**
 * A {@link SwitchPreference} with updated style.
 */
public class WatchSwitchPreference extends SwitchPreference {
    // Default constructor
    public WatchSwitchPreference(Context context) {
        // Passing null attrs routes through the two-argument constructor, which is where the
        // custom layout gets set.
        this(context, null);

    }

    // Default from SwitchPreference constructor
    public WatchSwitchPreference(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
        // The layout must provide the title, summary and switch_widget ids that onBindView looks
        // up; any of them may be absent, and onBindView handles that.
        setLayoutResource(R.layout.watch_switch_preference);

    }

    // Default from SwitchPreference constructor
    public WatchSwitchPreference(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.watch_switch_preference);
    }

    // Default from SwitchPreference constructor
    public WatchSwitchPreference(Context context, AttributeSet attrs,
                                 int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setLayoutResource(R.layout.watch_switch_preference);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        //noinspection deprecation
        super.onBindView(view);

        // Title
        TextView titleView = (TextView) view.findViewById(R.id.title);
        // A layout without a title view is tolerated, and an empty title hides the view rather
        // than leaving a blank line.
        if (titleView != null) {
            CharSequence title = getTitle();
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }

        // Summary
        TextView summaryView = (TextView) view.findViewById(R.id.summary);
        if (summaryView != null) {
            // The summary follows the current state: summaryOn when checked, summaryOff otherwise,
            // and it is hidden when the chosen one is empty.
            CharSequence summary = isChecked() ? getSummaryOn() : getSummaryOff();
            if (TextUtils.isEmpty(summary)) {
                summaryView.setVisibility(View.GONE);
            } else {
                summaryView.setText(summary);
                summaryView.setVisibility(View.VISIBLE);
            }
        }

        // Switch widget
        View switchWidget = view.findViewById(R.id.switch_widget);
        // Any Checkable widget gets its state synced, but only a Switch gets on/off texts and the
        // change listener.
        if (switchWidget != null && switchWidget instanceof Checkable) {
            boolean isSwitch = switchWidget instanceof Switch;
            if (isSwitch) {
                // Disable listener first
                ((Switch) switchWidget)
                        .setOnCheckedChangeListener(null);
            }
            ((Checkable) switchWidget).setChecked(isChecked());
            // The listener is reattached only after setChecked, so setting the widget from the
            // stored value does not reach SwitchCheckListener and does not call
            // callChangeListener.
            if (isSwitch) {
                ((Switch) switchWidget).setTextOn(getSwitchTextOn());
                ((Switch) switchWidget).setTextOff(getSwitchTextOff());

                ((Switch) switchWidget)
                        .setOnCheckedChangeListener(checkListener);
            }
        }

        // A fresh delegate is installed on each bind and replaces the previous one; it captures
        // this bind's title, summary and switch views.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(true);
                // Reorder children so the switch is read before the summary
                if (info.getChildCount() == 3) {
                    // When the node has exactly three children, removing all three and adding them
                    // back changes the reading order to title, switch, summary; any other child
                    // count keeps the default order.
                    info.removeChild(titleView);
                    info.removeChild(summaryView);
                    info.removeChild(switchWidget);
                    info.addChild(titleView);
                    info.addChild(switchWidget);
                    info.addChild(summaryView);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // An accessibility click toggles the value through onClick and then also performs
                // a normal click on the host view.
                if(action == AccessibilityNodeInfo.ACTION_CLICK) {
                    WatchSwitchPreference.this.onClick();
                    return host.performClick();
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });

    }

    @Override
    protected void onClick() {
        // Inverts the stored state, for example checked true gives newValue false, and saves it
        // only if the change listener accepts it.
        boolean newValue = !isChecked();

        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    /**
     * One listener instance is shared by every view this preference binds.
     */
    private final SwitchCheckListener checkListener = new SwitchCheckListener();

    private class SwitchCheckListener implements
            CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // When the change is rejected, the widget is set back to its previous state so that it
            // matches the unchanged stored value.
            if (callChangeListener(isChecked)) {
                setChecked(isChecked);
            } else {
                buttonView.setChecked(!isChecked);
            }

        }

    }
}
