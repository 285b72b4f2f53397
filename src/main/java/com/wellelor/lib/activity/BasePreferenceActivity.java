/*
 * Adapts the preference screen for watch devices and shows titles in a custom action bar view.
 * onCreate checks once whether the device declares the watch feature. On a watch, generic motion
 * events such as scroll input are handed to the preference list, and the list requests focus each
 * time the activity resumes. Titles get a font-scale-dependent size in the custom view, falling
 * back to the framework title when there is no action bar or custom view.
 */
package com.wellelor.lib.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.group1.LayoutIds;
import app.resources.group1.ViewIds;

import com.wellelor.lib.utils.FontUtils;

public class BasePreferenceActivity extends PreferenceActivity {

    /**
     * This is set in onCreate and stays false for any call that comes before it.
     */
    private boolean isWatch = false;

    public boolean isWatchDevice(Context context) {
        PackageManager manager = context.getApplicationContext().getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isWatch = isWatchDevice(this);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (isWatch) {
            ListView listView = getListView();
            if (listView != null) {
                // The list's result is returned as it is, without falling back to super even when
                // the list does not consume the event.
                return listView.onGenericMotionEvent(event);
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isWatch) {
            ListView listView = getListView();
            if (listView != null) {
                // This runs on every resume, so focus goes back to the list after the activity
                // returns to the foreground.
                listView.requestFocus();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(LayoutIds.actionBarLayout);
            View customView = actionBar.getCustomView();
            if (customView != null) {
                TextView titleView = (TextView) customView.findViewById(ViewIds.titleView);
                if (titleView != null) {
                    float fontScale = FontUtils.getFontScale(this);
                    // For example, a system scale of 1.0 gives 20 dip, while 1.7 gives 29 dip.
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

}
