/*
 * Shows a list preference whose summary is the label of the entry matching the current value, not
 * a fixed summary text.
 */
package com.wellelor.screenreader.activity.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link WatchListPreference} whose summary is the selected entry.
 */
@SuppressWarnings("unused")
public class WatchTextToSpeechSpeedUpPreference extends WatchListPreference {

    // Default constructor
    public WatchTextToSpeechSpeedUpPreference(Context context) {
        this(context, null);

    }

    // Default from WatchListPreference constructor
    public WatchTextToSpeechSpeedUpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Default from WatchListPreference constructor
    public WatchTextToSpeechSpeedUpPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    // Default from WatchListPreference constructor
    public WatchTextToSpeechSpeedUpPreference(Context context, AttributeSet attrs, int defStyle,
                                              int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

    }

    @Override
    public CharSequence getSummary() {
        // findIndexOfValue gives -1 when the value is null or not among the entry values.
        int selectedIndex = getSelectedIndex();
        // For example, with entries {"Slow", "Fast"} and a value at index 1, the summary is
        // "Fast"; index -1 gives a null summary.
        if (selectedIndex >= 0 && selectedIndex < getEntries().length) {
            return getEntries()[selectedIndex];
        } else {
            return null;
        }
    }

    private int getSelectedIndex() {
        return findIndexOfValue(getValue());
    }
}
