/*
 * Compound settings-row view: a title, a content text, an icon, a decoration icon and top and
 * bottom divider lines, all configured from XML attributes or public setters. The constructor
 * reads every attribute with its default into public fields, recycles the TypedArray, then calls
 * initView. initView inflates the layout into this view, finds the children and pushes each stored
 * value through the matching setter. The setters work only on children found by initView, so none
 * can be called before it runs. The divider margins go through applyLocationMargin, which maps a
 * location-type code to left, right, both or no horizontal inset.
 */
package com.wellelor.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import resources.ColorIds;
import app.resources.group1.CommonItemViewAttrs;
import resources.DimenIds;
import app.resources.group1.LayoutIds;
import app.resources.group1.ViewIds;

public class CommonItemView extends RelativeLayout {

    public View topLineView;
    public View bottomLineView;
    public TextView titleView;
    public TextView contentView;
    public ImageView iconView;
    public ImageView decoIconView;
    public Context context;
    public String title;
    public String content;
    /**
     * Location-type codes are read by applyLocationMargin: 1 left, 2 right, 3 both, 4 (the XML
     * default) none.
     */
    public int topLineLocationType;
    public int bottomLineLocationType;
    public int titleTextColor;
    public int contentTextColor;
    /**
     * Stored in pixels, as returned by getDimension.
     */
    public float contentTextSize;
    public boolean topLineVisible;
    public boolean bottomLineVisible;
    public boolean iconVisible;
    public boolean decoIconVisible;
    public Drawable decoIconDrawable;
    public boolean contentTextBold;
    public boolean contentVisible;

    public CommonItemView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Each getter below supplies its own default, so any attribute left out of the XML falls
        // back to the value shown.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CommonItemViewAttrs.attrs);
        iconVisible = typedArray.getBoolean(CommonItemViewAttrs.iconVisible, true);
        topLineLocationType = typedArray.getInt(CommonItemViewAttrs.topLineLocationType, 4);
        bottomLineLocationType = typedArray.getInt(CommonItemViewAttrs.bottomLineLocationType, 4);
        bottomLineVisible = typedArray.getBoolean(CommonItemViewAttrs.bottomLineVisible, true);
        topLineVisible = typedArray.getBoolean(CommonItemViewAttrs.topLineVisible, true);
        title = typedArray.getString(CommonItemViewAttrs.title);
        titleTextColor = typedArray.getColor(CommonItemViewAttrs.titleTextColor, ContextCompat.getColor(context, ColorIds.defaultTitleText));
        content = typedArray.getString(CommonItemViewAttrs.content);
        contentTextColor = typedArray.getColor(CommonItemViewAttrs.contentTextColor, ContextCompat.getColor(context, ColorIds.defaultContentText));
        contentTextSize = typedArray.getDimension(CommonItemViewAttrs.contentTextSize, context.getResources().getDimension(DimenIds.defaultContentTextSize));
        contentTextBold = typedArray.getBoolean(CommonItemViewAttrs.contentTextBold, false);
        contentVisible = typedArray.getBoolean(CommonItemViewAttrs.contentVisible, true);
        decoIconVisible = typedArray.getBoolean(CommonItemViewAttrs.decoIconVisible, false);
        decoIconDrawable = typedArray.getDrawable(CommonItemViewAttrs.decoIconBackground);
        // Recycled before initView, which uses only the values copied into fields above.
        typedArray.recycle();

        // Must run after the attributes are read, because initView applies the fields filled
        // above.
        initView(context);

    }

    private void initView(Context context) {

        this.context = context;
        // Attaching to this view makes the inflated children direct descendants, so the
        // findViewById calls below resolve them.
        LayoutInflater.from(context).inflate(LayoutIds.commonItemView, this, true);
        topLineView = findViewById(ViewIds.topLine);
        bottomLineView = findViewById(ViewIds.bottomLine);
        titleView = (TextView) findViewById(ViewIds.title);
        contentView = (TextView) findViewById(ViewIds.content);
        iconView = (ImageView) findViewById(ViewIds.icon);
        decoIconView = (ImageView) findViewById(ViewIds.decoIcon);
        setTopLineVisibility(topLineVisible);
        setBottomLineVisibility(bottomLineVisible);
        setContentVisibility(contentVisible);
        setContentTextStyle(contentTextBold);
        setContentTextColor(contentTextColor);
        setContentTextSize(contentTextSize);
        setContent(content);
        setBottomLineLocationType(bottomLineLocationType);
        setTopLineLocationType(topLineLocationType);
        setTitle(title);
        setTitleTextColor(titleTextColor);
        setIconVisibility(iconVisible);
        setDecoIconVisibility(decoIconVisible);
        // The background is replaced only when the attribute was given; otherwise the layout's own
        // decoration background stays.
        if (decoIconDrawable != null) {
            decoIconView.setBackground(decoIconDrawable);
        }
    }

    /**
     * resourceId -1 selects the default line margin dimension; any other value is used as a
     * dimension resource id. Top and bottom margins are always set to 0. For example, type 3 with
     * a 16px margin gives margins (16, 0, 16, 0), while type 2 gives (0, 0, 16, 0).
     */
    private void applyLocationMargin(View view, int locationType, int resourceId) {

        int margin = context.getResources().getDimensionPixelOffset(resourceId == -1 ? DimenIds.defaultLineMargin
                : resourceId);
        // Casts to RelativeLayout.LayoutParams, since LayoutParams here is the nested type of this
        // RelativeLayout subclass.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        switch (locationType) {
            // Unknown codes fall through to case 4 and clear both horizontal margins.
            default:
            case 4:
                params.setMargins(0, 0, 0, 0);
                break;
            case 3:
                params.setMargins(margin, 0, margin, 0);
                break;
            case 2:
                params.setMargins(0, 0, margin, 0);
                break;
            case 1:
                params.setMargins(margin, 0, 0, 0);
                break;
        }
        // Setting the params again requests a new layout so the new margins take effect.
        view.setLayoutParams(params);
    }

    /**
     * Uses the default margin dimension; setBottomLineMargin picks a custom one.
     */
    public void setBottomLineLocationType(int locationType) {
        setBottomLineMargin(locationType, -1);
    }

    public void setBottomLineMargin(int locationType, int resourceId) {
        applyLocationMargin(bottomLineView, locationType, resourceId);
    }

    public void setTopLineLocationType(int locationType) {
        setTopLineMargin(locationType, -1);
    }

    /**
     * The margin is in pixels, and the decoration icon's other margins are left as they are.
     */
    public void setDecorationMarginRight(int margin) {

        LayoutParams params = (LayoutParams) decoIconView.getLayoutParams();
        params.rightMargin = margin;
        decoIconView.setLayoutParams(params);
    }

    /**
     * Takes a View visibility constant directly, for callers that already hold one.
     */
    public void setIconVisibility(int visible) {
        iconView.setVisibility(visible);
    }

    public void setIconVisibility(boolean visible) {
        // 0 is VISIBLE and 8 is GONE, so a hidden icon gives up its space in the layout.
        iconView.setVisibility(visible ? 0 : 8);
    }

    public void setTopLineMargin(int locationType, int resourceId) {
        applyLocationMargin(topLineView, locationType, resourceId);
    }

    public String getContent() {
        // Reads the shown text, which may differ from the content field captured from XML once
        // setContent has been called.
        return contentView.getText().toString();
    }

    public void setBottomLineVisibility(boolean visible) {
        bottomLineView.setVisibility(visible ? 0 : 8);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * id is a string resource, resolved through the context saved in initView.
     */
    public void setContentForId(int id) {

        setContent(context.getString(id));

    }

    public void setContentTextColor(int color) {
        contentView.setTextColor(color);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through ContextCompat.
     */
    public void setContentTextColorToRes(int color) {
        contentView.setTextColor(ContextCompat.getColor(context, color));
    }

    public void setContentTextSize(float textSize) {
        // Unit 0 is COMPLEX_UNIT_PX, so the size is taken as raw pixels and matches what
        // getDimension returns.
        contentView.setTextSize(0, textSize);
    }

    public void setContentTextSizeToRes(int sizeRes) {
        contentView.setTextSize(0, context.getResources().getDimension(sizeRes));
    }

    public void setContentTextStyle(boolean emphasis) {
        // Uses the paint's fake-bold flag rather than switching the typeface.
        contentView.getPaint().setFakeBoldText(emphasis);
    }

    public void setContentVisibility(boolean visible) {
        contentView.setVisibility(visible ? 0 : 8);
    }

    public void setDecoIconBg(int drawable) {
        decoIconView.setBackgroundResource(drawable);
    }

    public void setDecoIconVisibility(boolean visible) {
        decoIconView.setVisibility(visible ? 0 : 8);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitleBold(boolean bold) {
        titleView.getPaint().setFakeBoldText(bold);
    }

    public void setTitleForId(int id) {

        setTitle(context.getString(id));
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTopLineVisibility(boolean visible) {
        topLineView.setVisibility(visible ? 0 : 8);
    }

}
