/*
 * Lets the user bind each shortcut key to either a built-in function or a launchable app. The key
 * list and the function list come from raw JSON resources. Each binding is stored as a
 * JSON-serialized ShortcutFuncListBean string in the "shortcut_key_sp" preferences, keyed by the
 * shortcut key, next to a boolean master switch. onResume reloads the keys and their bindings,
 * rebuilds the adapter and registers a preference listener that reports changes through
 * ReportManager; onPause removes that listener. Tapping a row while the switch is on opens a type
 * menu, then a single-choice dialog whose first row clears the binding. The dialogs and the reset
 * all read prefs, so they depend on loadShortcutKeys having run in onResume.
 */
package com.wellelor.screenreader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import app.toast.ToastUtil;

import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.utils.SDCardUtils;
import com.wellelor.lib.utils.SPUtils;
import com.wellelor.lib.views.CommonItemView;
import com.wellelor.screenreader.beans.ShortcutFuncListBean;
import com.wellelor.screenreader.beans.ShortcutFunctionBean;
import com.wellelor.screenreader.beans.ShortcutKeyListBean;
import com.wellelor.screenreader_huawei.R;
import com.google.gson.reflect.TypeToken;

import app.accessibility.ReportManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import tts.Logger;

import keyshortcut.ShortcutKeyManager;

import app.screenreader.JsonUtils;
import app.screenreader.ThemeUtils;
import app.settings.StorageContextHelper;

public class ShortcutKeyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private Switch shortcutSwitch;
    private ShortcutKeyAdapter adapter;
    /**
     * Rows of the list, one per shortcut key. loadShortcutKeys replaces this list, and the adapter
     * holds the same reference, so edits to its beans appear after notifyDataSetChanged.
     */
    private ArrayList<ShortcutKeyListBean> shortcutKeys = new ArrayList<>();
    /**
     * Rebuilt from the raw resource on every showFunctionChooser call. Entry i appears as dialog
     * row i + 1, because row 0 is "none".
     */
    private ArrayList<ShortcutFuncListBean> shortcutFunctions;
    /**
     * Filled only while empty, so it keeps the launcher apps found on the first showAppChooser
     * call for as long as this activity instance lives.
     */
    private ArrayList<ShortcutFuncListBean> appFunctions = new ArrayList<>();
    /**
     * Mirrors the stored switch value and gates onItemClick.
     */
    private boolean shortcutEnabled;
    /**
     * Assigned in loadShortcutKeys, or lazily in the switch listener. The chooser dialogs and
     * resetShortcutKeys use it without a null check.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate and setContentView, the point at which a theme must be
        // set for the inflated views to use it.
        ThemeUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setBackClickListener();
        setTitle(R.string.setting_item_shortcut_key_custom);
        setContentView(R.layout.activity_shortcutkey);
        shortcutSwitch = (Switch) findViewById(R.id.shortcut_key_switch);
        listView = (ListView) findViewById(R.id.common_list_view);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);

        // Resets only after the user confirms. The negative button and a cancel just close the
        // dialog.
        View resetShortcutKey = findViewById(R.id.shortcut_key_init);
        resetShortcutKey.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.init_shortcut_key).setMessage(R.string.click_init_hint)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true).setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetShortcutKeys();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // Persists the switch state and shows or hides the list. prefs may still be null if this
        // fires before onResume, so it opens the same preference file that loadShortcutKeys uses.
        shortcutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shortcutEnabled = isChecked;
                if (prefs == null) {
                    prefs = SPUtils.getSharedPerf(StorageContextHelper.getDeviceStorageContext(getActivity()),
                            "shortcut_key_sp");
                }
                // While prefsListener is registered, this write reaches its switch branch and is
                // reported.
                SPUtils.put(prefs, "shortcut_key_switch", Boolean.valueOf(isChecked));
                shortcutSwitch.setChecked(shortcutEnabled);
                if (isChecked) {
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Bindings can only be edited while the master switch is on; otherwise a toast explains
        // why.
        if (!shortcutEnabled) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_open_shortcut_key);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.select_type)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true);
        builder.setItems(getResources().getStringArray(R.array.shortcut_menu), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Menu index 0 opens the built-in function list and index 1 opens the app list.
                // Any other index does nothing.
                switch (which) {
                    case 0:
                        showFunctionChooser(position);
                        break;
                    case 1:
                        showAppChooser(position);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Builds a "none" row followed by one row per launcher activity. It preselects the row whose
     * label equals the description in the stored binding, then saves the choice as JSON under the
     * row's shortcut key.
     */
    private void showAppChooser(final int position) {
        final PackageManager packageManager = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = packageManager.queryIntentActivities(mainIntent, 0);
        // Orders apps by trimmed label using a Collator for the Chinese locale, reducing its
        // result to -1, 1 or 0. Labels are loaded again on each comparison.
        Collections.sort(appList, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo obj1, ResolveInfo obj2) {
                Collator instance = Collator.getInstance(Locale.CHINA);
                if (instance.compare(obj1.loadLabel(packageManager).toString().trim(), obj2
                        .loadLabel(packageManager).toString().trim()) < 0) {
                    return -1;
                } else if (instance.compare(obj1.loadLabel(packageManager).toString().trim(),
                        obj2.loadLabel(packageManager).toString().trim()) > 0) {
                    return 1;
                }
                return 0;
            }
        });
        if (appList != null) {
            if (appFunctions.size() == 0) {
                // Each launcher activity becomes a bean of type "activity" holding its package,
                // class name and label.
                for (int i = 0, size = appList.size(); i < size; i++) {
                    ShortcutFuncListBean func = new ShortcutFuncListBean();
                    ResolveInfo resolveInfo = appList.get(i);
                    String appLabel = resolveInfo.loadLabel(packageManager).toString().trim();
                    func.setDescription(appLabel);
                    func.setPackageName(resolveInfo.activityInfo.packageName);
                    func.setShortcutClass(resolveInfo.activityInfo.name);
                    func.setType("activity");
                    appFunctions.add(func);
                }
            }
            ArrayList<String> funcDescs = new ArrayList<>();
            funcDescs.add(getString(R.string.none));

            // The default here is empty, not the ShortcutKeyManager default, so a key with nothing
            // stored preselects "none".
            String function = prefs.getString(shortcutKeys.get(position).getShortcutKey(),
                    "");
            ShortcutFuncListBean model = null;
            if (!TextUtils.isEmpty(function)) {
                model = JsonUtils.fromJsonClass(function, ShortcutFuncListBean.class);
            }
            // A value of -1 leaves no row checked. If nothing is stored, the result is 0 ("none").
            // If the stored description matches appFunctions[3], the result is 4. If the stored
            // binding is a built-in function, no app label matches and the value stays -1. When
            // labels repeat, the last match wins.
            int checkedItem = -1;
            if (model == null) {
                checkedItem = 0;
            }
            for (int i = 0, size = appFunctions.size(); i < size; i++) {
                ShortcutFuncListBean appFunc = appFunctions.get(i);
                funcDescs.add(appFunc.getDescription());
                if (model != null && !TextUtils.isEmpty(model.getDescription())
                        && model.getDescription().equals(appFunc.getDescription())) {
                    checkedItem = i + 1;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeUtils.getAlertDialogTheme(this))
                    .setTitle(R.string.select_app)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true);

            builder.setSingleChoiceItems(funcDescs.toArray(new CharSequence[funcDescs.size()]), checkedItem,
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Maps the dialog row back to a list index. Row 0 gives -1, which takes the
                    // clearing branch.
                    int appPosition = which - 1;
                    if (appPosition >= 0) {
                        shortcutKeys.get(position).setDescription(
                                appFunctions.get(appPosition).getDescription());
                        // The cached bean is stamped with the key before serializing, so the
                        // stored JSON records which key it is bound to.
                        appFunctions.get(appPosition).setShortcutKey(
                                shortcutKeys.get(position).getShortcutKey());
                        // commit writes synchronously. While this activity is resumed, the write
                        // also fires prefsListener, which reports the new value.
                        prefs.edit()
                                .putString(shortcutKeys.get(position).getShortcutKey(),
                                        JsonUtils.toJson(appFunctions.get(appPosition))).commit();
                    } else {
                        // Clearing stores an empty string rather than removing the key. Later
                        // reads with the empty default therefore treat the key as unbound.
                        shortcutKeys.get(position).setDescription(getString(R.string.no_have));
                        prefs.edit()
                                .putString(shortcutKeys.get(position).getShortcutKey(), "")
                                .commit();
                    }
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Reads the raw shortcut JSON and flattens each entry's actions into one list. Each action
     * inherits package name and class from its parent entry, and its description is resolved as a
     * string resource name. Any exception while reading, parsing or building ends the method
     * before a dialog is shown.
     */
    private void showFunctionChooser(final int position) {
        try {
            String shortcutJson = SDCardUtils.readTextFromSDcard(getResources().openRawResource(R.raw.shortcut));
            if (!TextUtils.isEmpty(shortcutJson)) {
                ArrayList<ShortcutFunctionBean> list = JsonUtils.fromJsonToken(shortcutJson,
                        new TypeToken<ArrayList<ShortcutFunctionBean>>() {
                        });
                shortcutFunctions = new ArrayList<>();
                for (int i = 0, len = list.size(); i < len; i++) {
                    ShortcutFunctionBean bean = list.get(i);
                    for (int j = 0, length = bean.getShortcutAction().size(); j < length; j++) {
                        ShortcutFuncListBean func = new ShortcutFuncListBean();
                        func.setAction(bean.getShortcutAction().get(j).getAction());
                        func.setDescription(resolveStringResource(bean.getShortcutAction().get(j)
                                .getDescription()));
                        func.setPackageName(bean.getPackageName());
                        func.setShortcutClass(bean.getShortcutClass());
                        func.setType(bean.getShortcutAction().get(j).getType());
                        shortcutFunctions.add(func);
                    }
                }
                ArrayList<String> funcDescs = new ArrayList<>();
                funcDescs.add(getString(R.string.none));

                String shortcutKey = shortcutKeys.get(position).getShortcutKey();
                // When nothing is stored, the key's ShortcutKeyManager default is used, so that
                // default is preselected. A stored empty string, written by choosing "none",
                // yields no model and preselects row 0.
                String function = prefs
                        .getString(shortcutKey, ShortcutKeyManager.defaultShortcutValue(shortcutKey));
                ShortcutFuncListBean model = null;
                if (!TextUtils.isEmpty(function)) {
                    model = JsonUtils.fromJsonClass(function, ShortcutFuncListBean.class);
                }
                int checkedItem = -1;
                if (model == null) {
                    checkedItem = 0;
                }
                // Matching uses the resolved description text. If two actions share the same text,
                // the later one is checked.
                for (int i = 0, size = shortcutFunctions.size(); i < size; i++) {
                    ShortcutFuncListBean systemFunc = shortcutFunctions.get(i);
                    funcDescs.add(systemFunc.getDescription());
                    if (model != null) {
                        if (!TextUtils.isEmpty(model.getDescription())) {
                            if (model.getDescription().equals(systemFunc.getDescription())) {
                                checkedItem = i + 1;
                            }
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.select_function).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true);
                builder.setSingleChoiceItems(funcDescs.toArray(new CharSequence[funcDescs.size()]), checkedItem,
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same mapping as the app chooser: row 0 clears the binding, and row n
                        // selects shortcutFunctions[n - 1].
                        int systemPosition = which - 1;
                        if (systemPosition >= 0) {
                            shortcutKeys.get(position).setDescription(
                                    shortcutFunctions.get(systemPosition).getDescription());
                            // The key is copied into the bean before serialization, so the stored
                            // JSON carries it.
                            shortcutFunctions.get(systemPosition).setShortcutKey(
                                    shortcutKeys.get(position).getShortcutKey());
                            prefs.edit()
                                    .putString(shortcutKeys.get(position).getShortcutKey(),
                                            JsonUtils.toJson(shortcutFunctions.get(systemPosition)))
                                    .commit();
                        } else {
                            shortcutKeys.get(position).setDescription(getString(R.string.none));
                            prefs.edit()
                                    .putString(shortcutKeys.get(position).getShortcutKey(), "")
                                    .commit();
                        }
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String resolveStringResource(String resource) {
        // getIdentifier returns 0 when no string with that name exists in this package. The result
        // is then "", which later display code turns into "none".
        int res = getResources().getIdentifier(resource, "string", getPackageName());
        return res > 0 ? getString(res) : "";
    }

    /**
     * 重置快捷键
     */
    private void resetShortcutKeys() {
        // Writes each key's ShortcutKeyManager default back, including an empty default, so a key
        // without a default becomes unbound instead of keeping its old binding. The row text comes
        // from the default's description, or the "no_have" string when there is no default.
        for (int i = 0, size = shortcutKeys.size(); i < size; i++) {
            String shortcutKey = shortcutKeys.get(i).getShortcutKey();
            String defaultValue = ShortcutKeyManager.defaultShortcutValue(shortcutKey);
            if (!TextUtils.isEmpty(defaultValue)) {
                ShortcutFuncListBean function = JsonUtils.fromJsonClass(defaultValue,
                        ShortcutFuncListBean.class);
                shortcutKeys.get(i).setDescription(function.getDescription());
            } else {
                shortcutKeys.get(i).setDescription(getString(R.string.no_have));
            }
            // Each commit fires prefsListener while it is registered, so every reset key is
            // reported on its own.
            prefs.edit().putString(shortcutKey, defaultValue).commit();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the preferences, reads the switch (false if unset), then rebuilds the rows from the
     * raw key list. For each key it resolves the display name and reads the stored binding, or the
     * default when absent. If reading or parsing fails, shortcutKeys keeps its previous contents,
     * and a new adapter is still built around it.
     */
    private void loadShortcutKeys() {
        prefs = SPUtils.getSharedPerf(StorageContextHelper.getDeviceStorageContext(getActivity()),
                "shortcut_key_sp");
        shortcutEnabled = (Boolean) SPUtils.get(prefs, "shortcut_key_switch",
                Boolean.FALSE);
        // If this changes the switch state, its listener runs and writes the same value back.
        // onResume registers prefsListener only after this method returns, so that write is not
        // reported.
        shortcutSwitch.setChecked(shortcutEnabled);
        try {
            String shortcutJson = SDCardUtils.readTextFromSDcard(getResources()
                    .openRawResource(R.raw.shortcut_key_list));
            if (!TextUtils.isEmpty(shortcutJson)) {
                ArrayList<ShortcutKeyListBean> list = JsonUtils.fromJsonToken(shortcutJson,
                        new TypeToken<ArrayList<ShortcutKeyListBean>>() {
                        });
                for (int i = 0, len = list.size(); i < len; i++) {
                    ShortcutKeyListBean bean = list.get(i);
                    String shortcutKeyName = bean.getShortcutKeyName();
                    shortcutKeyName = resolveStringResource(shortcutKeyName);
                    bean.setShortcutKeyName(shortcutKeyName);

                    // Bindings use the same fallback as showFunctionChooser. A stored empty string
                    // means unbound, and an empty or missing description is shown as "none".
                    String shortcutValue = prefs.getString(bean.getShortcutKey(),
                            ShortcutKeyManager.defaultShortcutValue(bean.getShortcutKey()));
                    String description = null;
                    if (!TextUtils.isEmpty(shortcutValue)) {
                        ShortcutFuncListBean function = JsonUtils.fromJsonClass(shortcutValue,
                                ShortcutFuncListBean.class);
                        description = function.getDescription();
                    }
                    if (TextUtils.isEmpty(description)) {
                        description = getString(R.string.none);
                    }
                    bean.setDescription(description);

                    list.set(i, bean);
                }
                // The old list object, which the previous adapter still references, is emptied
                // before the field is pointed at the freshly parsed list.
                shortcutKeys.clear();
                shortcutKeys = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new adapter is built on every resume, so rows always reflect the list loaded just
        // above.
        adapter = new ShortcutKeyAdapter(getActivity(), shortcutKeys);
        listView.setAdapter(adapter);
    }

    /**
     * Shows one row per key: the key name as title and the bound description as content. Position
     * doubles as the item id.
     */
    class ShortcutKeyAdapter extends BaseAdapter {
        private ArrayList<ShortcutKeyListBean> items;
        private LayoutInflater inflater;

        public ShortcutKeyAdapter(Context context, ArrayList<ShortcutKeyListBean> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Reuses recycled rows through a holder stored in the view tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_shortcut_key, null);
                vh.itemView = (CommonItemView) convertView.findViewById(R.id.item_shortcut_key);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            ShortcutKeyListBean shortcutKey = items.get(position);
            if (shortcutKey != null) {
                vh.itemView.setTitle(shortcutKey.getShortcutKeyName());
                // An empty description is shown as "none", matching the fallback used when
                // loading.
                if (TextUtils.isEmpty(shortcutKey.getDescription())) {
                    vh.itemView.setContent(getString(R.string.none));
                } else {
                    vh.itemView.setContent(shortcutKey.getDescription());
                }
            }
            return convertView;
        }

        class ViewHolder {
            CommonItemView itemView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listening stops while paused, so preference changes made elsewhere in that time are not
        // reported here. The null check covers a pause before prefs was ever assigned.
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadShortcutKeys();
        // Registered after loadShortcutKeys so that loading, including the switch sync, does not
        // trigger reports.
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
        // Visibility follows the switch state set during loading, because the switch listener only
        // runs when the state actually changes.
        if (shortcutSwitch.isChecked()) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Routes each changed key to ReportManager. The master switch goes through
     * reportFromPreference. Every other key is treated as a binding: its string (empty if absent)
     * is logged, parsed into a bean for logging, then sent with reportString.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (TextUtils.equals(key, "shortcut_key_switch")) {
                ReportManager.getInstance(ShortcutKeyActivity.this).reportFromPreference(ShortcutKeyActivity.this,
                        preferences, key);
            } else {
                // Any exception in this branch ends it silently. If parsing throws, reportString
                // is never reached for that change.
                try {
                    String shortcutValue = preferences.getString(key, "");
                    Logger.d("ShortcutKey", shortcutValue);
                    if (null != shortcutValue) {
                        ShortcutFuncListBean funcListBean = JsonUtils.fromJsonClass(shortcutValue, ShortcutFuncListBean.class);
                        Logger.logObject("ShortcutKey", funcListBean);
                    }
                    ReportManager.getInstance(ShortcutKeyActivity.this).reportString(ShortcutKeyActivity.this, key, shortcutValue);
                } catch (Exception e) {
                }
            }
        }
    };
}
