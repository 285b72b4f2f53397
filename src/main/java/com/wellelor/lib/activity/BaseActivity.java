/*
 * Gives subclasses a shared screen frame whose content area, loading area and bottom bar helper
 * are set up in onCreate. onCreate inflates the frame, looks up its containers, attaches the
 * helper to the loading area and then hides that area. After that, every setContentView call from
 * a subclass is added into contentContainer rather than replacing the window content. Titles are
 * drawn in a custom action bar view, with a size that depends on the system font scale. initViews
 * has to run after the frame is inflated, because the lookups before it would otherwise return
 * null.
 */
package com.wellelor.lib.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.group1.ColorIds;
import app.resources.group1.LayoutIds;
import app.resources.group1.ViewIds;

import com.wellelor.lib.utils.FontUtils;
import com.wellelor.lib.utils.StatusBarUtil;

import app.view.BottomBarView;

public class BaseActivity extends Activity{
    /**
     * This is the parent for every view a subclass passes to setContentView, and it is only
     * available after onCreate has inflated the frame.
     */
    private LinearLayout contentContainer;
    protected LayoutInflater layoutInflater;
    // 加载中及错误提示容器
    private LinearLayout loadingContainer;
    // 无内容容器
    @SuppressWarnings("unused")
    private LinearLayout emptyContainer;

    /**
     * showLoading puts its root view into loadingContainer, and setBackClickListener makes its
     * action trigger back navigation.
     */
    private BottomBarView pageHelper;


    @SuppressWarnings("unused")
    private View dividerView;

    @SuppressWarnings("unused")
    private BaseActivity activity;

    @SuppressWarnings("unused")
    private RelativeLayout rootLayout;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is recolored only when the night-mode bits say "not night", so in dark
        // mode it keeps the system color.
        if((this.getResources().getConfiguration().uiMode&Configuration.UI_MODE_NIGHT_MASK)== Configuration.UI_MODE_NIGHT_NO){
            StatusBarUtil.setWindowStatusBarColor(this,ColorIds.statusBarColor, true);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        super.onCreate(savedInstanceState);
        // This calls super directly, because this class's own setContentView(int) needs
        // layoutInflater and contentContainer, and both are still null at this point.
        super.setContentView(LayoutIds.activityLayout);
        initViews();
        initLoading();
        // showLoading attaches the helper view and hideLoading then hides the whole loading area,
        // so the screen starts with only the content showing.
        hideLoading();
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

    // 隐藏加载中及错误
    public void hideLoading() {
        // Hides the loading area, the divider and the empty-state container together, which undoes
        // showLoading.
        loadingContainer.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.GONE);
    }

    // 显示加载中

    public void showLoading() {
        emptyContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        View helperView = pageHelper.getRootView();
        // The parent check lets showLoading be called repeatedly, because adding a view that
        // already has a parent throws IllegalStateException.
        if (helperView.getParent() == null) {
            loadingContainer.addView(helperView);
        }
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void setContentViewScorll(View view){
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow simply finishes this activity instead of navigating to a declared
            // parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root discards the layout root's XML layout params, and
        // setContentView(View) then replaces them with MATCH_PARENT.
        setContentView(layoutInflater.inflate(layoutResID, null));
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Each call sets the custom action bar layout again, and it falls back to the framework
        // title when there is no action bar or no custom view.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(LayoutIds.actionBarLayout);
            View customView = actionBar.getCustomView();
            if (customView != null) {
                TextView titleView = (TextView) customView.findViewById(ViewIds.titleView);
                if (titleView != null) {
                    float fontScale = FontUtils.getFontScale(this);
                    // For example, a scale of 1.3 gives 20 dip, while 1.5 gives 29 dip.
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            FontUtils.getActivityTitleTextSizeInDIP(fontScale));
                    titleView.setText(title);
                }
            } else {
                super.setTitle(title);
            }
        } else {
            super.setTitle(title);
        }

    }




    @Override
    public void setContentView(View view) {
        LinearLayout.LayoutParams params = null;

        params = new android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // Any layout params the view already had are overwritten, and addView appends, so calling
        // this twice stacks both views in contentContainer.
        view.setLayoutParams(params);
        contentContainer.addView(view);
    }

    public void initLoading() {
        showLoading();
    }

    /**
     * Subclasses must call this themselves, because onCreate does not wire the helper's action to
     * back.
     */
    public void setBackClickListener() {
        pageHelper.setActionListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.this.onBackPressed();
            }
        });
    }
}
