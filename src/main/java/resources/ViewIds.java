package resources;

import com.wellelor.screenreader_huawei.R;

/**
 * View ids of the toast layout.
 */
public final class ViewIds {
    public static final int toastText = R.id.toast_text;
    public static final int toastIcon = R.id.toast_icon;
}
