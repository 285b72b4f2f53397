/*
 * Re-exposes two colour resource ids from the app's R class as plain constants.
 */
package resources;

import com.wellelor.screenreader_huawei.R;

/**
 * Default text colours of CommonItemView.
 */
public final class ColorIds {
    public static final int defaultTitleText = R.color.default_title_text;
    public static final int defaultContentText = R.color.default_content_text;
}
