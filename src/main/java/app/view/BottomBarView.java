/*
 * Inflates a bottom bar layout for an activity and keeps references to its header, icon, title and
 * action areas. The constructor builds everything at once, so the setters can be called
 * immediately afterwards. The caller must add getRootView() to a view hierarchy itself.
 */
package app.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.group1.IdConstantsD;
import app.resources.group1.LayoutIds;
import app.resources.group1.ViewIds;

public class BottomBarView {
    private Activity activity;

    private View rootView;
    private RelativeLayout headerLayout;
    private ImageView iconView;
    private TextView titleView;

    private LinearLayout actionLayout;
    private LinearLayout secondaryLayout;

    public BottomBarView(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent, so the next line has to supply layout params:
        // full width, with the height taken from a dimension resource.
        rootView = LayoutInflater.from(activity).inflate(LayoutIds.bottomBarLayout, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelOffset(IdConstantsD.thirdId)));
        headerLayout = (RelativeLayout) rootView.findViewById(ViewIds.headerLayout);
        titleView = (TextView) rootView.findViewById(ViewIds.titleText);
        iconView = (ImageView) rootView.findViewById(ViewIds.iconImage);
        actionLayout = (LinearLayout) rootView.findViewById(ViewIds.actionLayout);
        secondaryLayout = (LinearLayout) rootView.findViewById(ViewIds.secondaryLayout);
    }

    /**
     * The action area is made visible only when a listener is set.
     */
    public void setActionListener(android.view.View.OnClickListener listener){
        actionLayout.setVisibility(View.VISIBLE);
        actionLayout.setOnClickListener(listener);
    }

    /**
     * A null or empty title is ignored and the previous text is kept.
     */
    public void setTitle(CharSequence title){
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
    }

    public View getRootView() {
        return rootView;
    }
}
