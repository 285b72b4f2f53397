/*
 * Lets the user choose which rotor items are enabled, using a multi-choice list backed by the
 * rotor_setting preferences in device storage, one boolean per item name. setupRotorList loads the
 * saved states and drops keys that are not in the item array. It checks every item when fewer than
 * two remain and adds new items unchecked. Taps keep the row checkbox, the list's check state and
 * the bean in step. The save button writes back each position's state, reports it and closes the
 * screen, and it stays disabled while nothing is checked.
 */
package com.wellelor.screenreader.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.screenreader_huawei.R;

import app.accessibility.ReportManager;
import app.settings.StorageContextHelper;
import app.screenreader.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RotorActivity extends BaseActivity {
	private ListView rotorList;
	private Button settingButton;
	private RotorMenuAdapter adapter;
	private String[] itemNames;// 选项名
	/**
	 * Check states taken from the ListView; saveRotorSettings reads them by position.
	 */
	private SparseBooleanArray checkedPositions;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	/**
	 * Maps each item name to its checked state. It is loaded from preferences and then pruned and
	 * filled to match the current item array.
	 */
	private Map<String, Boolean> savedStates = new HashMap<>();

	private static class RotorMenuAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<MenuBean> items = new ArrayList<>();

		public RotorMenuAdapter(Context context, ArrayList<MenuBean> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;

			// A row is inflated only when no recycled view is passed in; reused views bring their
			// ViewHolder back through the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.express_menu_setting_item_layout, null);
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			MenuBean bean = items.get(position);
			holder.text.setText(bean.getTitle());

			// The checkbox follows the bean's flag, so a reused row shows the state of the item it
			// now displays.
			holder.checkBox.setChecked(bean.isSelect());
			return view;
		}

		class ViewHolder {
			TextView text;
			CheckBox checkBox;
		}

		@Override
		public MenuBean getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int id) {
			return id;
		}
	}

	private void setupRotorList() {
		setContentView(R.layout.rotor_setting);

		itemNames = this.getResources().getStringArray(R.array.rottor_item);

		rotorList = (ListView) findViewById(R.id.rotor_list);
		rotorList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		settingButton = (Button) findViewById(R.id.rotor_setting);

		/* 加载默认设置 */
		Context storageContext = StorageContextHelper.getDeviceStorageContext(this);
		prefs = storageContext.getSharedPreferences("rotor_setting", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		try {
			// The cast is unchecked, and values are read back as Boolean later. A read failure
			// leaves an empty map.
			savedStates = (Map<String, Boolean>) prefs.getAll();
		} catch (Exception e) {
			savedStates = new HashMap<>();
		}

		ArrayList<String> itemNameList = new ArrayList<>();
		for (int i = 0; i < itemNames.length; i++) {
			itemNameList.add(itemNames[i]);
		}

		//清除已经下线的配置
		List<String> keyList = new ArrayList<String>(savedStates.keySet());
		for (String key : keyList) {
			// Keys that are not in the current item array are removed from both the map and the
			// stored preferences.
			int index = itemNameList.indexOf(key);
			//找不到说明该key对应的配置已经下线，清除配置
			if (index < 0) {
				savedStates.remove(key);
				prefsEditor.remove(key);
				prefsEditor.commit();
			}
		}

		//该机型是否第一次设置，如果是的话所有选项全选
		int count = savedStates.size();
		for (int i = 0; i < itemNames.length; i++) {
			if (count < 2) {//该机型第一次设置
				savedStates.put(itemNames[i], true);
				prefsEditor.putBoolean(itemNames[i], true);
				prefsEditor.commit();// 提交修改.
			} else {
				//该配置项之前已经设置过，不影响该配置项原先的状态
				if (savedStates.containsKey(itemNames[i])) {
					continue;
				}
				//新添加的配置项
				savedStates.put(itemNames[i], false);
				prefsEditor.putBoolean(itemNames[i], false);
				prefsEditor.commit();// 提交修改.
			}
		}

		//设置listview的选中状态
		ArrayList<MenuBean> list = new ArrayList<>();
		if (savedStates.isEmpty()) {//该机型第一次设置
			for (int i = 0; i < itemNames.length; i++) {
				prefsEditor.putBoolean(itemNames[i], true);
				list.add(new MenuBean(itemNames[i], null, true));
			}
			prefsEditor.commit();// 提交修改
		} else {
			for (int i = 0; i < itemNames.length; i++) {
				MenuBean menuBean = new MenuBean(itemNames[i], null, false);
				// Every item name has an entry by this point, so get never returns null here.
				if (savedStates.get(itemNames[i])) {
					menuBean.setSelect(true);
				}
				list.add(menuBean);
			}
		}

		adapter = new RotorMenuAdapter(this, list);
		rotorList.setAdapter(adapter);

		for (int i = 0; i < list.size(); i++) {
			MenuBean bean = list.get(i);
			// Copies each bean's flag into the ListView's own check state, which the save step and
			// the button state read.
			rotorList.setItemChecked(i, bean.isSelect());
		}

		settingButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveRotorSettings();
			}
		});

		rotorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View arg1, int index, long arg3) {
				// The row's holder comes from its tag. The checkbox, the list check and the bean
				// are toggled together so all three stay in step.
				RotorMenuAdapter.ViewHolder holder = (RotorMenuAdapter.ViewHolder) arg1.getTag();
				if (holder != null) {
					holder.checkBox.setChecked(!holder.checkBox.isChecked());
					rotorList.setItemChecked(index, holder.checkBox.isChecked());
					adapter.getItem(index).setSelect(holder.checkBox.isChecked());
				}
				updateSettingButtonState();
			}
		});

		checkedPositions = rotorList.getCheckedItemPositions();

		updateSettingButtonState();
	}

	private boolean saveRotorSettings() {
		ReportManager reportManager = ReportManager.getInstance(this);
		for (int i = 0; i < itemNames.length; i++) {
			// Positions with no entry default to false. Each item is committed and reported on its
			// own, and then the screen closes.
			boolean checked = checkedPositions.get(i, false);
			prefsEditor.putBoolean(itemNames[i], checked);
			prefsEditor.commit();// 提交修改.
			reportManager.reportItemBoolean(this, itemNames[i], checked);
		}
		finish();
		return false;
	}

	private void updateSettingButtonState() {
		// Saving is allowed only while at least one item is checked.
		if (rotorList.getCheckedItemCount() < 1) {
			settingButton.setEnabled(false);
		} else {
			settingButton.setEnabled(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.applyTheme(this, false);
		super.onCreate(savedInstanceState);
		setTitle(R.string.rotor_setting);

		setupRotorList();
	}

	/**
	 * 检测到 clone_timestamp 标记时清除标记并重建页面
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// When rotor_setting holds a clone_timestamp other than -1, the flag is reset to -1 and
		// the page is rebuilt. Exceptions while reading it are ignored.
		SharedPreferences mPref = StorageContextHelper.getDeviceStorageContext(this).getSharedPreferences("rotor_setting", MODE_PRIVATE);
		if (mPref == null) return;
		try {
			if (mPref.getLong("clone_timestamp", -1) != -1) {
				mPref.edit().putLong("clone_timestamp", -1).apply();
				recreate();
			}
		} catch (Exception e) {
		}
	}
}
