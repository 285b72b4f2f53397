/*
 * Error card preference shown after a download fails. The title and tip type come either from the
 * int constructor or from XML attributes. Tip type 0 picks the network-error title and key, and
 * any other value picks the other-error ones. In onBindViewHolder, type 1 hides the
 * network-settings text and arrow and makes the card non-clickable for accessibility; any other
 * type shows them and removes that delegate. After each bind, accessibility focus moves to the
 * card after a short delay, so a screen reader announces the error.
 */
package com.huawei.accessibility.ailib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.huawei.accessibility.ailib.R;

public class DownloadFailPreference extends Preference {
    public static final String TAG = "DownloadFailPreference";
    public static final long POST_DELAY_MS = 100L;
    public TextView titleView;
    public TextView networkSettingsView;
    public ImageView arrowView;
    public String tipTitle;
    public int tipType;
    public Context context;
    public RelativeLayout container;

    /**
     * DownloadFailPreference init function to show downLoad Fail error tip
     *
     * @param context Context
     * @param tipArray tipArray
     */
    public DownloadFailPreference(Context context, int tipArray) {
        // First chains to the three-argument constructor, which sets the layout and reads XML
        // defaults (type 1 when there are no attributes). This constructor then overrides the
        // title, type and key from tipArray.
        this(context, null, 0);
        if (context == null) {
            Log.e(TAG, "context == null");
            return;
        }
        tipType = tipArray;
        if (tipArray == 0) {
            tipTitle = context.getString(R.string.download_fail_network_error);
            setKey("key_network_settings");
        } else {
            tipTitle = context.getString(R.string.download_fail_other_error);
            setKey("key_other_error");
        }
    }

    public DownloadFailPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadFailPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context == null) {
            Log.e(TAG, "context == null");
            return;
        }
        this.context = context;
        setLayoutResource(R.layout.preference_errortips_card);
        // The attributes are optional; a missing tip_type defaults to 1. The TypedArray is
        // recycled right after reading.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadFailPreference);
        tipTitle = typedArray.getString(R.styleable.DownloadFailPreference_tip_title);
        tipType = typedArray.getInt(R.styleable.DownloadFailPreference_tip_type, 1);
        typedArray.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder == null) {
            Log.e(TAG, "onBindViewHolder holder is null");
            return;
        }
        final View title = holder.findViewById(R.id.title);
        final View networkSettings = holder.findViewById(R.id.network_settings);
        final View arrow = holder.findViewById(R.id.arrow);
        // The root item view must be a RelativeLayout. It receives both the accessibility delegate
        // and the delayed focus request.
        final View preferenceView = holder.itemView;
        // If any view is missing or has another type, binding stops before any text or visibility
        // is set.
        if (!(title instanceof TextView)
                || !(networkSettings instanceof TextView)
                || !(arrow instanceof ImageView)
                || !(preferenceView instanceof RelativeLayout)) {
            Log.e(TAG, "Type mismatch");
            return;
        }
        titleView = (TextView) title;
        networkSettingsView = (TextView) networkSettings;
        arrowView = (ImageView) arrow;
        container = (RelativeLayout) preferenceView;
        titleView.setText(tipTitle);
        networkSettingsView.setText(context.getString(R.string.download_fail_network_setting));
        if (tipType == 1) {
            networkSettingsView.setVisibility(View.INVISIBLE);
            arrowView.setVisibility(View.INVISIBLE);
            // The delegate clears the clickable flag and removes the click action, so
            // accessibility services do not offer the card as something to activate.
            ViewCompat.setAccessibilityDelegate(
                    container,
                    new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(
                                View host,
                                AccessibilityNodeInfoCompat event) {
                            super.onInitializeAccessibilityNodeInfo(host, event);
                            event.setClickable(false);
                            event.removeAction(
                                    AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                        }
                    });
        } else {
            networkSettingsView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            // Clearing the delegate prevents a view bound earlier with type 1 from keeping its
            // non-clickable delegate.
            ViewCompat.setAccessibilityDelegate(container, null);
        }
        if (container != null) {
            // The 100 ms delay lets the row attach and lay out before focus is requested. The
            // request repeats on every bind.
            container.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            container.performAccessibilityAction(
                                    AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS,
                                    null);
                        }
                    },
                    POST_DELAY_MS);
        }
    }
}
