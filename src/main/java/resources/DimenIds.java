/*
 * Re-exposes two dimension resource ids from the app's R class as plain constants.
 */
package resources;

import com.wellelor.screenreader_huawei.R;

/**
 * Default sizes of CommonItemView.
 */
public final class DimenIds {
    public static final int defaultContentTextSize = R.dimen.default_content_text_size;
    public static final int defaultLineMargin = R.dimen.default_line_margin;
}
