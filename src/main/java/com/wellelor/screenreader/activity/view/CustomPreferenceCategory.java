/*
 * Restyles a platform category header when its bound view is a TextView. It gets 14sp fake-bold
 * text, a line limit and minimum height from resources, and an 8dp bottom padding. Its
 * accessibility node is also forced to report enabled.
 */
package com.wellelor.screenreader.activity.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.wellelor.lib.utils.DensityUtils;
import com.wellelor.screenreader_huawei.R;

public class CustomPreferenceCategory extends PreferenceCategory {
    
    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        // Any bound view that is not itself a TextView is left unstyled.
        if (view instanceof TextView) {
            TextView titleView = (TextView) view;
            titleView.setTextSize(14f);
            titleView.setMaxLines(getContext().getResources().getInteger(R.integer.prefs_title_max_lines));
            // setFakeBoldText thickens the glyphs on the paint instead of switching typeface.
            titleView.getPaint().setFakeBoldText(true);
            titleView.setMinHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.title_height));
            // Left, top and right padding are kept; only the bottom is replaced, converted from
            // 8dp to pixels by DensityUtils.dp2px.
            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(),
                    titleView.getPaddingRight(), DensityUtils.dp2px(getContext(), 8f));
            
            titleView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // The node is marked enabled whatever the view's own enabled state is.
                    info.setEnabled(true);
                }
            });
        }
    }

}
