package com.wellelor.screenreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.screenreader_huawei.R;
import com.huawei.accessibility.telrozo.common.ShipmentUtil;

import accessibility.FeatureFlags;

import tts.Logger;

import app.screenreader.ThemeUtils;

public class AboutActivity extends BaseActivity {
	TextView versionView;
	TextView icpView;
	private int clickCount = 0;
	private long lastClickTime = 0;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 ThemeUtils.applyTheme(this, false);
		 super.onCreate(savedInstanceState);
		 setTitle(R.string.setting_item_about);
		 setContentView(R.layout.activity_about);
		 versionView = (TextView) this.findViewById(R.id.tv_version);
		 // Tapping the version label repeatedly toggles log mode, only when the flag is set
		 if (FeatureFlags.logSwitchEnabled) {
			 versionView.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 onVersionClicked(v);
				 }
			 });
		 }
		 Button copyrightBtn = (Button) this.findViewById(R.id.btn_copyright);
		 copyrightBtn.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 onCopyrightButtonClicked(v);
			 }
		 });
		 icpView = (TextView) this.findViewById(R.id.tv_icp);
		 if (ShipmentUtil.isChinaArea()) {
			 icpView.setOnClickListener(new View.OnClickListener() {

				 @Override
				 public void onClick(View v) {
					 openIcpUrl();
				 }

			 });
		 } else {
			 // Outside the China area the ICP label is removed from the layout, so it takes no
			 // space.
			 icpView.setVisibility(View.GONE);
		 }
		 updateVersionText();
	 }

	private void openIcpUrl() {
		// Any failure to start a viewer for the URL is swallowed, so the screen stays open.
		try {
			String icpUrl = getString(R.string.icp_verify_url);
			Intent intent = new Intent();
			intent.setData(Uri.parse(icpUrl));
			intent.setAction("android.intent.action.VIEW");
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Drops an unfinished tap run so taps made before and after leaving the screen never
		// combine.
		clickCount = 0;
	}

	private void updateVersionText() {
		// In log mode the formatted version text is wrapped a second time by the log_mode_title
		// format.
		if(Logger.isLogEnabled()){
			String text = getString(R.string.about_version_format, getVersionName());
			text = getString(R.string.log_mode_title,text);
			versionView.setText(text);
		}else{
			String text = getString(R.string.about_version_format, getVersionName());
			versionView.setText(text);
		}
	}
	
	public void onVersionClicked(View v) {
		// Five taps, each within 1000 ms of the last, bring clickCount to 5, and the next tap
		// toggles here with no time check. Example: taps at 0, 400, 800, 1200 and 1600 ms count 1
		// to 5, and a sixth tap flips the mode.
		if(clickCount >= 5) {
			clickCount = 0;
			boolean certifyAndroidDebug = !Logger.isLogEnabled();
			Logger.setLogEnabled(certifyAndroidDebug);
			updateVersionText();
			if(Logger.isLogEnabled()) {
				Toast.makeText(this, R.string.log_mode_on_note, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.log_mode_off_note, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		long time = System.currentTimeMillis();
		if(clickCount == 0) {
			clickCount++;
			lastClickTime = time;
		} else {
			if(time - lastClickTime <= 1000) {
				clickCount++;
				lastClickTime = time;
			} else {
				// A gap over one second resets the count without counting this tap, so the tap
				// after it starts a new run.
				clickCount = 0;
			}
		}
	}

	private String getVersionName() {
		try {
			return this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	 }
	
	 public void onCopyrightButtonClicked(View v) {
		 Intent intent = new Intent();
		 intent.setClass(this, CopyrightActivity.class);
		 startActivity(intent);
	 }
 }
