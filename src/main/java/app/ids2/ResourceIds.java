/*
 * Holds the app's text_view resource id as a constant.
 */
package app.ids2;

import com.wellelor.screenreader_huawei.R;

public final class ResourceIds {
    public static final int resourceId = R.id.text_view;
}
