/*
 * Lists open-source modules with their licences and, on provisioned devices, opens a licence's web
 * page when its row is tapped. Three pairings of resource arrays drive it: LicenceAdapter pairs
 * module names with module licences by position, and onCreate pairs licence names with URLs by
 * position in licenceUrls. A tap goes from row position to licence name to URL to a VIEW intent.
 */
package com.wellelor.screenreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.screenreader_huawei.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.screenreader.ThemeUtils;

public class CopyrightActivity extends BaseActivity {
	/**
	 * Holds two parallel lists in which row i shows names[i] with licences[i]; getCount follows
	 * names only.
	 */
	private class LicenceAdapter extends BaseAdapter {
		private ArrayList<String> names;
		private ArrayList<String> licences;

		public LicenceAdapter(String[] names, String[] licences) {
			this.names = new ArrayList<String>(Arrays.asList(names));
			this.licences = new ArrayList<String>(Arrays.asList(licences));
		}

		@Override
		public String getItem(int position) {
			// Returns null for a missing list or any position outside it, so callers can bail out
			// without catching an index exception.
			if (names == null) {
				return null;
			}
			if (position >= 0 && position < names.size()) {
				return names.get(position);
			} else {
				return null;
			}
		}

		public String getLicence(int position) {
			if (licences == null) {
				return null;
			}
			if (position >= 0 && position < licences.size()) {
				return licences.get(position);
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			return names != null ? names.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String name = getItem(position);
			if (name == null) {
				return null;
			}
			// A new row is inflated on every call and convertView is not reused; the title and
			// licence come from the same position.
			View result = null;
			if (position >= 0 && position < licences.size()) {
				result = LayoutInflater.from(getActivity()).inflate(
						R.layout.copyright_item_layout,
						null);
				TextView title = (TextView) result.findViewById(R.id.tv_name);
				title.setText(name);
				TextView licence = (TextView) result
						.findViewById(R.id.tv_licence);
				String licenceStr = licences.get(position);
				// A null licence leaves the licence text as the layout sets it.
				if (licenceStr != null) {
					licence.setText(licenceStr);
				}
			}
			return result;
		}
	}

	ListView listView;
	private LicenceAdapter adapter;
	private HashMap<String, String> licenceUrls;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.applyTheme(this, false);
		super.onCreate(savedInstanceState);
		setTitle(R.string.about_copyright);
		setContentView(R.layout.activity_copyright);
		listView = (ListView) this.findViewById(R.id.listview);
		String[] licences = getResources().getStringArray(R.array.opensource_licences);
		String[] licenceUrlList = getResources().getStringArray(R.array.opensource_licences_urls);
		// Licence names and URLs are matched by index, so the map is built only when both arrays
		// have the same length; otherwise licenceUrls stays null.
		if (licences.length == licenceUrlList.length) {
			licenceUrls = new HashMap<String, String>();
			for (int i = 0; i < licences.length; i++) {
				licenceUrls.put(licences[i], licenceUrlList[i]);
			}
		}
		adapter = new LicenceAdapter(getResources().getStringArray(
				R.array.opensource_modules), getResources().getStringArray(
				R.array.opensource_module_licences));
		listView.setAdapter(adapter);
		// Starts at 0 so a failed settings read leaves rows unclickable; only a value of exactly 1
		// turns on link opening.
		int isProvisioned = 0;
		try {
			isProvisioned = Settings.Global.getInt(getContentResolver(),
					Settings.Global.DEVICE_PROVISIONED);
		} catch (Exception e) {
		}
		if (isProvisioned == 1) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each lookup stage returns silently on a missing value: a row outside the
					// adapter, a row without a licence, or a licence without a URL.
					if (position < 0 || position >= adapter.getCount()) {
						return;
					}
					String licence = adapter.getLicence(position);
					if (TextUtils.isEmpty(licence)) {
						return;
					}
					String licenceUrl = licenceUrls.get(licence);
					if (TextUtils.isEmpty(licenceUrl)) {
						return;
					}
					// A failure to start a viewer for the URL is swallowed.
					try {
						Intent intent = new Intent();
						intent.setData(Uri.parse(licenceUrl));
						intent.setAction("android.intent.action.VIEW");
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}
	}
}
