/*
 * Is the FragmentActivity counterpart of the shared screen frame, and it builds the same
 * containers and bottom bar helper in onCreate. The differences are that it hides the window
 * title, sends titles to the helper instead of the action bar, and leaves the loading area visible
 * after onCreate. setContentView calls from subclasses are appended into contentContainer.
 * Requesting the window feature has to happen before any content is set, which is why it comes
 * first in onCreate.
 */
package com.wellelor.lib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import app.resources.group1.LayoutIds;
import app.resources.group1.ViewIds;
import app.view.BottomBarView;

public class BaseFragmentActivity extends FragmentActivity {
    private LinearLayout contentContainer;
    protected LayoutInflater layoutInflater;
    // 加载中及错误提示容器
    private LinearLayout loadingContainer;
    // 无内容容器
    @SuppressWarnings("unused")
    private LinearLayout emptyContainer;

    private BottomBarView pageHelper;

    @SuppressWarnings("unused")
    private View dividerView;

    @SuppressWarnings("unused")
    private BaseFragmentActivity activity;

    @SuppressWarnings("unused")
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不显示系统自带的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This calls super directly, because the overridden setContentView(int) needs
        // layoutInflater and contentContainer, and initViews has not yet set them.
        super.setContentView(LayoutIds.activityLayout);
        initViews();
        // Nothing here hides the loading area afterwards, so it stays visible until a subclass
        // changes it.
        initLoading();
    }

    private void initViews() {
        contentContainer = (LinearLayout) findViewById(ViewIds.contentContainer);
        loadingContainer = (LinearLayout) findViewById(ViewIds.loadingContainer);
        emptyContainer = (LinearLayout) findViewById(ViewIds.emptyContainer);
        dividerView = findViewById(ViewIds.dividerView);
        rootLayout = (RelativeLayout) findViewById(ViewIds.rootLayout);
        activity = this;
        layoutInflater = LayoutInflater.from(this);
        pageHelper = new BottomBarView(this);
    }


    /**
     * Hook for subclasses; does nothing by default.
     */
    public void setContentViewScorll(View view) {
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root drops the XML layout params of the layout root, and
        // setContentView(View) then sets MATCH_PARENT instead.
        setContentView(layoutInflater.inflate(layoutResID, null));
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the bottom bar helper, so the window title that was hidden in onCreate
        // is not used.
        pageHelper.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout.LayoutParams params = null;

        params = new android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // Existing layout params are replaced, and each call appends another child to
        // contentContainer.
        view.setLayoutParams(params);
            contentContainer.addView(view);
    }

    public void initLoading() {
        showLoading();
    }

    public void showLoading() {
        emptyContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        View helperView = pageHelper.getRootView();
        // The parent check keeps repeated calls from adding the helper view a second time, which
        // would throw IllegalStateException.
        if (helperView.getParent() == null) {
            loadingContainer.addView(helperView);
        }
    }


}
