/*
 * Exposes the status bar colour resource id as one constant.
 */
package app.resources.group1;

import com.wellelor.screenreader_huawei.R;

/**
 * Colour resource ids.
 */
public final class ColorIds {
    public static final int statusBarColor = R.color.status_bar_color;
}
