/*
 * Edits two settings in the boyhood_setting preferences of the device storage context: the menu
 * style, stored as a column count under express_menu_columns, and a flag under
 * express_menu_up_to_execute. The style row opens a single-choice dialog whose names and values
 * come from two resource arrays paired by index. The container row flips the switch and saves it
 * through saveUpToExecute. While the screen is resumed, preference changes go to ReportManager
 * when the service is missing or inactive.
 */
package com.wellelor.screenreader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.views.CommonItemView;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.settings.StorageContextHelper;

import app.accessibility.ReportManager;

import java.util.Arrays;

import app.screenreader.ThemeUtils;

public class ZenleRiaSettingActivity extends BaseActivity {
	CommonItemView styleItem;
	Switch upToExecuteSwitch;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.applyTheme(this, false);
		super.onCreate(savedInstanceState);
		setTitle(R.string.express_menu_setting_title);
		setContentView(R.layout.activity_express_menu_setting);
		styleItem = (CommonItemView) findViewById(R.id.civ_express_menu_style);
		styleItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMenuStyleButtonClick(v);
			}
		});
		upToExecuteSwitch = (Switch) findViewById(R.id.cbk_up_to_execute);
		upToExecuteSwitch.setTextOff(getString(R.string.value_off));
		upToExecuteSwitch.setTextOn(getString(R.string.value_on));
		// The click is taken on the container row, which toggles the switch itself and then saves
		// the new state.
		findViewById(R.id.container_up_to_execute).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean checked = !upToExecuteSwitch.isChecked();
				upToExecuteSwitch.setChecked(checked);
				saveUpToExecute(upToExecuteSwitch, checked);
			}
		});
		prefs = StorageContextHelper.getDeviceStorageContext(this)
				.getSharedPreferences("boyhood_setting", Context.MODE_PRIVATE);
		// Defaults to 1 column when nothing is stored yet.
		int columns = prefs.getInt("express_menu_columns", 1);
		int[] values = getResources().getIntArray(R.array.express_menu_sytle_values);
		String[] names = getResources().getStringArray(R.array.express_menu_sytle_names);
		// Arrays.binarySearch needs express_menu_sytle_values sorted ascending; a stored count
		// missing from the array gives a negative index, so the row gets no content text.
		final int index = Arrays.binarySearch(values, columns);
		styleItem.setTitle(getString(R.string.express_menu_style_format));
		if(index >= 0 && index < names.length) {
			styleItem.setContent(names[index]);
		}
		boolean upToExecute = prefs.getBoolean("express_menu_up_to_execute", false);
		upToExecuteSwitch.setChecked(upToExecute);
	}
	
	public void onMenuStyleButtonClick(View v) {
		final int[] values = getResources().getIntArray(R.array.express_menu_sytle_values);
		final String[] names = getResources().getStringArray(R.array.express_menu_sytle_names);
		int columns = prefs.getInt("express_menu_columns", 1);
		// A negative index from an unknown stored count opens the dialog with no entry
		// preselected.
		int index = Arrays.binarySearch(values, columns);
		

		 AlertDialog.Builder builder = new AlertDialog.Builder(this)
		 .setTitle(R.string.express_menu_style_title)
		 .setNegativeButton(android.R.string.cancel,
		 new DialogInterface.OnClickListener() {
		
		 @Override
		 public void onClick(DialogInterface dialog,
		 int which) {
		 dialog.dismiss();
		 }
		 }).setCancelable(true);
		builder.setSingleChoiceItems(names, index, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both arrays are checked because names and values are separate resources; the
				// label changes only after the new count has been committed.
				if(which >= 0 && which < values.length) {
					int value = values[which];
					if(which >= 0 && which < names.length) {
						try {
							prefs.edit().putInt("express_menu_columns", value).commit();
							styleItem.setContent(names[which]);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
				dialog.dismiss();
			}} );
		builder.create().show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (prefs != null)
			prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
	}

	@Override
	protected void onResume() {
		// The listener is active only while the screen is resumed, so background writes are not
		// reported from here.
		super.onResume();
		if (prefs != null)
			prefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}
	
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ((ScreenReaderService.getInstance() == null) || (!ScreenReaderService.getInstance().isServiceActive()))
				ReportManager.getInstance(ZenleRiaSettingActivity.this).reportFromPreference(
						ZenleRiaSettingActivity.this, sharedPreferences, key);
		}
	};
	
	/**
	 * Only isChecked is stored; buttonView is not read.
	 */
	public void saveUpToExecute(CompoundButton buttonView, boolean isChecked) {
		prefs.edit().putBoolean("express_menu_up_to_execute", isChecked).commit();
	}
}
