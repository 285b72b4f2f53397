/*
 * Gathers view id constants so code can find views in the shared layouts through findViewById.
 */
package app.resources.group1;

import com.wellelor.screenreader_huawei.R;

/**
 * View ids inside the layouts named by LayoutIds.
 */
public final class ViewIds {
    public static final int rootLayout = R.id.root_layout;
    public static final int contentContainer = R.id.content_container;
    public static final int loadingContainer = R.id.loading_container;
    public static final int emptyContainer = R.id.empty_container;
    public static final int dividerView = R.id.divider_view;
    public static final int titleView = R.id.title_view;
    public static final int topLine = R.id.top_line;
    public static final int bottomLine = R.id.bottom_line;
    /**
     * title and content here are view ids, unlike CommonItemViewAttrs.title and content, which are
     * attribute indices with the same names; the two must not be mixed.
     */
    public static final int title = R.id.title;
    public static final int content = R.id.content;
    public static final int icon = R.id.icon;
    public static final int decoIcon = R.id.deco_icon;
    public static final int headerLayout = R.id.header_layout;
    public static final int titleText = R.id.title_text;
    public static final int iconImage = R.id.icon_image;
    public static final int actionLayout = R.id.action_layout;
    public static final int secondaryLayout = R.id.secondary_layout;
}
