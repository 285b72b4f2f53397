/*
 * Gives code outside the app's resource class the CommonItemView attribute array and the position
 * of each attribute within it. A view reads its styled attributes from a TypedArray by these
 * indices.
 */
package app.resources.group1;

import com.wellelor.screenreader_huawei.R;

/**
 * The CommonItemView styleable: the attribute set and the index of each attribute in it.
 */
public final class CommonItemViewAttrs {
    /**
     * Pass this array when obtaining styled attributes. Each index constant below is a position in
     * the TypedArray obtained with this array, not a resource id.
     */
    public static final int[] attrs = R.styleable.CommonItemView;
    public static final int iconVisible = R.styleable.CommonItemView_iconVisible;
    public static final int topLineLocationType = R.styleable.CommonItemView_topLineLocationType;
    public static final int bottomLineLocationType = R.styleable.CommonItemView_bottomLineLocationType;
    public static final int bottomLineVisible = R.styleable.CommonItemView_bottomLineVisible;
    public static final int topLineVisible = R.styleable.CommonItemView_topLineVisible;
    public static final int title = R.styleable.CommonItemView_title;
    public static final int titleTextColor = R.styleable.CommonItemView_titleTextColor;
    public static final int content = R.styleable.CommonItemView_content;
    public static final int contentTextColor = R.styleable.CommonItemView_contentTextColor;
    public static final int contentTextSize = R.styleable.CommonItemView_contentTextSize;
    public static final int contentTextBold = R.styleable.CommonItemView_contentTextBold;
    public static final int contentVisible = R.styleable.CommonItemView_contentVisible;
    public static final int decoIconVisible = R.styleable.CommonItemView_decoIconVisible;
    public static final int decoIconBackground = R.styleable.CommonItemView_decoIconBackground;
}
