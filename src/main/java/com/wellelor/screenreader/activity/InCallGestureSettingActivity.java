/*
 * Edits the in-call gesture settings: a radio group chooses system handling or custom gestures,
 * stored as the string "0" or "2" under incall_gesture. In custom mode a list shows three actions
 * (answer, hang up, speaker), each bound to a gesture number from 1 to 16, or 0 for none. The
 * header holds the radio group and a switch for incall_custom_qq_weichat, and the footer holds a
 * restore-defaults button. loadGestureItems rebuilds gestureItems from preferences, system mode
 * empties it, and GestureAdapter reads that same list, so each change ends with
 * notifyDataSetChanged.
 */
package com.wellelor.screenreader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.views.CommonItemView;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.settings.PreferenceSettings;

import app.accessibility.ReportManager;

import java.util.ArrayList;

import app.screenreader.ThemeUtils;

public class InCallGestureSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, android.widget.RadioGroup.OnCheckedChangeListener {
	private Switch qqWeichatSwitch;
	
	private ArrayList<GestureItem> gestureItems;
	private ListView listView;
	private View footerView;
	private GestureAdapter adapter;
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.applyTheme(this, false);
		super.onCreate(savedInstanceState);
		setBackClickListener();
		setTitle(R.string.incall_gesture);
		setContentView(R.layout.common_listview);
		listView = (ListView) this.findViewById(R.id.common_list_view);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = li.inflate(R.layout.activity_incall_gesture_setting, null);
		RadioGroup rgIncall = (RadioGroup) headerView.findViewById(R.id.rg_incall_setting);
		rgIncall.setOnCheckedChangeListener(this);
		// The header becomes list item 0, which is why onItemClick offsets its positions.
		listView.addHeaderView(headerView);
		
		footerView = li.inflate(R.layout.activity_incall_gesture_setting_footer, null);
		listView.addFooterView(footerView);
		View restoreDefault = footerView.findViewById(R.id.btn_restore_default);
		restoreDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreDefaults();
			}
		});
		prefs = PreferenceSettings.getSharedPreferences(this);
		int gestureType = 0;
		// A missing or non-numeric value leaves gestureType at 0, which selects system mode below.
		try {
			String value = prefs.getString("incall_gesture", "0");
			gestureType = Integer.parseInt(value);
		} catch (Exception e) {
		}
		loadGestureItems();
		// Items are loaded before the mode is applied. Checking a button here fires
		// onCheckedChanged through the group listener set above, which runs
		// setCustomGestureVisible while adapter is still null and writes incall_gesture again with
		// the same value.
		if(gestureType == 2) {
			((RadioButton) headerView.findViewById(R.id.rb_custom_gesture)).setChecked(true);
		} else {
			((RadioButton) headerView.findViewById(R.id.rb_system)).setChecked(true);
			// System mode shows no gesture rows, so the list just loaded is emptied.
			if(gestureItems != null) {
				gestureItems.clear();
			}
		}

		qqWeichatSwitch = (Switch) headerView.findViewById(R.id.ckb_enable_qq_weichat);
		qqWeichatSwitch.setTextOn(getString(R.string.value_on));
		qqWeichatSwitch.setTextOff(getString(R.string.value_off));

		Resources resources = getResources();
		if(resources != null){
			Configuration config = resources.getConfiguration();
			if(config != null && config.locale != null){
				// Only a zh-Hans-CN locale shows the switch; a zh locale without the Hans script,
				// or any other country, does not.
				boolean isCN = TextUtils.equals("CN", config.locale.getCountry()) && TextUtils.equals("zh", config.locale.getLanguage())
						&& TextUtils.equals("Hans", config.locale.getScript())
						;
				if(isCN){
					boolean weichatEnable = prefs.getBoolean("incall_custom_qq_weichat", true);
					qqWeichatSwitch.setChecked(weichatEnable);

					qqWeichatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							prefs.edit().putBoolean("incall_custom_qq_weichat", isChecked).commit();
						}
					});
				}else{
					// In other locales the switch is hidden and the setting is forced off, so a
					// value kept from an earlier locale is not left on.
					qqWeichatSwitch.setVisibility(View.GONE);
					prefs.edit().putBoolean("incall_custom_qq_weichat", false).commit();
				}
			}
		}

		// The adapter keeps a reference to gestureItems, not a copy, so loadGestureItems and
		// clear() change what it shows.
		adapter = new GestureAdapter(getActivity(), gestureItems);
		listView.setAdapter(adapter);
	}
	
	/**
	 * One row of the list: display title, preference key, stored gesture number and the
	 * description text for that number.
	 */
	class GestureItem {
		public String title;
		public String prefKey;
		public int gestureValue;
		public String content;
		
	}
	
	class GestureAdapter extends BaseAdapter {
		class ViewHolder {
			CommonItemView itemView;
		}
		private LayoutInflater inflater;
		private ArrayList<GestureItem> items;
		public GestureAdapter(Context activity, ArrayList<GestureItem> gestureItems) {
			inflater = LayoutInflater.from(activity);
			items = gestureItems;
		}
		
		@Override
		public Object getItem(int position) {
			if(position < 0 || position >= items.size()) {
				return null;
			}
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View itemView = null;
			// Rows are recycled: a new view stores its CommonItemView in a ViewHolder tag, and a
			// reused convertView gets it back from the tag.
			if(convertView == null) {
				holder = new ViewHolder();
				itemView = inflater.inflate(R.layout.item_shortcut_key, null);
				holder.itemView = (CommonItemView) itemView.findViewById(R.id.item_shortcut_key);
				itemView.setTag(holder);
			} else {
				itemView = convertView;
				holder = (ViewHolder) itemView.getTag();
			}
			if(position < 0 || position >= items.size()) {
				return itemView;
			}
			GestureItem item = items.get(position);
			if(item == null) {
				return itemView;
			}
			holder.itemView.setTitle(item.title);
			holder.itemView.setContent(item.content);
			return itemView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting the header count maps the first gesture row to 0; a footer click maps to
		// gestureItems.size() and is rejected by showGesturePicker.
		showGesturePicker(position - listView.getHeaderViewsCount());
	}

	private void loadGestureItems() {
		if(prefs == null) {
			prefs = PreferenceSettings.getSharedPreferences(this);
		}
		if(gestureItems == null) {
			gestureItems = new ArrayList<InCallGestureSettingActivity.GestureItem>();
		} else {
			gestureItems.clear();
		}
		
		// The defaults read here match those in restoreDefaults: answer 4, hang up 3, speaker 1.
		GestureItem acceptItem = new GestureItem();
		acceptItem.title = getString(R.string.answer_call);
		acceptItem.prefKey = "incall_answer";
		acceptItem.gestureValue = prefs.getInt("incall_answer", 4);
		acceptItem.content = getGestureDescription(acceptItem.gestureValue);
		gestureItems.add(acceptItem);
		
		GestureItem rejectItem = new GestureItem();
		rejectItem.title = getString(R.string.handup_call);
		rejectItem.prefKey = "incall_hangup";
		rejectItem.gestureValue = prefs.getInt("incall_hangup", 3);
		rejectItem.content = getGestureDescription(rejectItem.gestureValue);
		gestureItems.add(rejectItem);
		
		GestureItem speakerItem = new GestureItem();
		speakerItem.title = getString(R.string.switch_speaker);
		speakerItem.prefKey = "incall_speaker";
		speakerItem.gestureValue = prefs.getInt("incall_speaker", 1);
		speakerItem.content = getGestureDescription(speakerItem.gestureValue);
		gestureItems.add(speakerItem);
	}
	
	private String getGestureDescription(int gestureValue) {
		// Gesture numbers 1 to 16 index gesture_description_list from 0, so 4 reads entry 3; 0 or
		// any other value reads as none.
		if(gestureValue < 1 || gestureValue > 16) {
			return getString(R.string.none);
		}
		String[] gestures = getResources().getStringArray(R.array.gesture_description_list);
		return gestures[gestureValue - 1];
	}
	
	private void restoreDefaults() {
		if(prefs == null) {
			prefs = PreferenceSettings.getSharedPreferences(this);
		}
		// All defaults go out in one commit, and the items are then reloaded so the list shows
		// them.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("incall_answer", 4);
		editor.putInt("incall_hangup", 3);
		editor.putInt("incall_speaker", 1);
		editor.putInt("incall_custom_input", 2);
		editor.putBoolean("incall_custom_qq_weichat", true);
		editor.commit();
		loadGestureItems();
		// Where the locale shows the switch, this also fires its change listener, which commits
		// the same true value again.
		qqWeichatSwitch.setChecked(true);
		adapter.notifyDataSetChanged();
	}
	
	private void showGesturePicker(int position) {
		if(position < 0 || position >= gestureItems.size()) {
			return;
		}
		
		final GestureItem selected = gestureItems.get(position);
		
		ArrayList<CharSequence> gestureList = new ArrayList<CharSequence>();

		// The choice list and gestureMap grow together: list index k shows the gesture whose
		// number is gestureMap.get(k), with index 0 as none mapped to 0.
		final SparseArray<Integer> gestureMap = new SparseArray<Integer>(16);
		gestureList.add(getString(R.string.none));
		gestureMap.append(0, 0);
		// Gestures already bound to another item are left out, so no two actions share one.
		// Example: editing answer while hang up is 3 and speaker is 1 gives none, 2, 4, 5 up to
		// 16, which is 15 entries, with list index 2 meaning gesture 4.
		for(int i = 1; i <= 16; i++) {
			boolean repeat = false;
			for(int j = 0; j < gestureItems.size(); j++) {
				if(position == j) {
					continue;
				}
				if(gestureItems.get(j).gestureValue != 0 && gestureItems.get(j).gestureValue == i) {
					repeat = true;
					break;
				}
			}
			if(repeat) {
				continue;
			}
			gestureList.add(getGestureDescription(i));
			gestureMap.append(gestureList.size() - 1, i);
		}

		// Preselects the entry for the current value; a stored value not in the list leaves -1, so
		// no entry is preselected.
		int index = -1;
		for(int i = 0; i < gestureList.size(); i++) {
			if(selected.gestureValue == gestureMap.get(i)) {
				index = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(R.string.select_gesture)
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(true);
		builder.setSingleChoiceItems(gestureList.toArray(new CharSequence[gestureList.size()]), index, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves the picked gesture under this item's key, then rebuilds the items so the
				// descriptions, and the gestures left out of the next picker, are current.
				if(which >= 0 && which < gestureMap.size()) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt(selected.prefKey, gestureMap.get(which));
					edit.commit();
				}
				loadGestureItems();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View gestureView = findViewById(R.id.rl_incall_custom_gesture);
		int value = 0;
		// Only the custom button stores 2; system, or any other id, stores 0.
		switch(checkedId) {
			case R.id.rb_system:
				setCustomGestureVisible(View.GONE);
				break;
			case R.id.rb_custom_gesture:
				setCustomGestureVisible(View.VISIBLE);
				value = 2;
				break;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("incall_gesture", String.valueOf(value));
		editor.commit();
	}

	private void setCustomGestureVisible(int visible) {
		View customView = findViewById(R.id.rl_incall_custom_gesture);
		customView.setVisibility(visible);
		if(visible == View.GONE) {
			// Leaving custom mode drops the restore button and empties the rows; the adapter null
			// check covers the call made from onCreate before the adapter exists.
			listView.removeFooterView(footerView);
			if(gestureItems != null) {
				gestureItems.clear();
			}
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			// Reloading refills the rows that system mode emptied; the footer is added only when
			// none is present, so it is never added twice.
			loadGestureItems();
			// Opening in custom mode comes here with the footer of onCreate already added.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (prefs != null)
			prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
	}

	@Override
	protected void onResume() {
		// The listener is registered only between onResume and onPause, so writes made while the
		// screen is in the background are not reported from here.
		super.onResume();
		if (prefs != null)
			prefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}
	
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// The changed key is reported only when no service instance exists or that instance is
			// not active.
			if ((ScreenReaderService.getInstance() == null) || (!ScreenReaderService.getInstance().isServiceActive()))
				ReportManager.getInstance(InCallGestureSettingActivity.this).reportFromPreference(
						InCallGestureSettingActivity.this, sharedPreferences, key);
		}
	};
}
