/*
 * A ListPreference that adds no behaviour. Its three constructors pass their arguments straight to
 * ListPreference, so it can be inflated from XML with or without a default style.
 */
package com.wellelor.screenreader.activity.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The list preference of the settings screens (watch layouts use it too).
 */
public class WatchListPreference extends ListPreference {

    public WatchListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WatchListPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
