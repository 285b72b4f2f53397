/*
 * Static lookups of the title, summary and switch views of a preference row by their platform ids,
 * each checking the view's type before the cast.
 */
package helper;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Finds the standard views of a bound preference layout; null where the layout has none.
 */
public final class PreferenceViewHelper {

    private PreferenceViewHelper() {
    }

    public static TextView getTitleView(View view) {
        View title = view.findViewById(android.R.id.title);
        return title instanceof TextView ? (TextView) title : null;
    }

    public static TextView getSummaryView(View view) {
        View summary = view.findViewById(android.R.id.summary);
        return summary instanceof TextView ? (TextView) summary : null;
    }

    public static Switch getSwitchView(View view) {
        View widget = view.findViewById(android.R.id.switch_widget);
        // A view with this id but of another type also gives null, not a ClassCastException.
        return widget instanceof Switch ? (Switch) widget : null;
    }
}
