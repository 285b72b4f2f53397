package app.resources.group1;

import com.wellelor.screenreader_huawei.R;

/**
 * Layout resource ids of the shared screen frame, list row, loading bar and toast.
 */
public final class LayoutIds {
    public static final int activityLayout = R.layout.activity_layout;
    public static final int actionBarLayout = R.layout.action_bar_layout;
    public static final int commonItemView = R.layout.common_item_view;
    public static final int bottomBarLayout = R.layout.bottom_bar_layout;
    public static final int toastLayout = R.layout.toast_layout;
}
