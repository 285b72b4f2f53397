/*
 * Maps volume-key gestures to user-configured shortcuts, stored as JSON in the "shortcut_key_sp"
 * preferences, and runs them. A gesture handler picks a preference key, loadShortcut parses its
 * value into a ShortcutFuncListBean, and dispatchShortcut uses the bean's type to launch an app,
 * start a service or send a broadcast. The enabled flag mirrors the "shortcut_key_switch"
 * preference: it is read once in the constructor and refreshed by the registered listener on
 * preference changes.
 */
package keyshortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.wellelor.lib.utils.SPUtils;
import com.wellelor.screenreader.beans.ShortcutFuncListBean;
import com.wellelor.screenreader.services.ShortcutKeyService;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.screenreader.JsonUtils;
import app.settings.StorageContextHelper;

public class ShortcutKeyManager {

    private ScreenReaderService service;
    private SharedPreferences prefs;
    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners; without it the listener could be collected and enabled would stop updating.
     */
    private PrefChangeListener listener;
    private boolean enabled = false;

    public ShortcutKeyManager(ScreenReaderService service) {
        this.service = service;


        this.prefs = SPUtils.getSharedPerf(
                StorageContextHelper.getDeviceStorageContext(service),
                "shortcut_key_sp");
        enabled = prefs.getBoolean("shortcut_key_switch",false);
        this.listener = new PrefChangeListener();
        this.prefs.registerOnSharedPreferenceChangeListener(this.listener);
    }

    private void dispatchShortcut(ShortcutFuncListBean shortcutFuncListBean) {
        if (shortcutFuncListBean == null || TextUtils.isEmpty(shortcutFuncListBean.getType())) {
            return;
        }
        // Speech is unmuted before the type-specific checks, so this happens even when the chosen
        // handler then returns without acting.
        service.getSpeechController().setMuted(false);
        if (shortcutFuncListBean.getType().equals("activity")) {
            launchActivityShortcut(shortcutFuncListBean);
        } else if (shortcutFuncListBean.getType().equals("service")) {
            startServiceShortcut(shortcutFuncListBean);
        } else {
            // Any type other than "activity" or "service", including unknown ones, is sent as a
            // broadcast.
            sendBroadcastShortcut(shortcutFuncListBean);
        }
    }

    private void launchActivityShortcut(ShortcutFuncListBean shortcutFuncListBean) {
        int provisioned = 0;
        boolean bFinished = true;
        try {
            // If the setting is missing or the read throws, provisioned stays 0 and nothing is
            // launched; only a nonzero value lets the launch go ahead.
            provisioned = Settings.Global.getInt(service.getContentResolver(), "device_provisioned");
        } catch (Exception e) {
        }
        if (provisioned == 0) {
            bFinished = true;
        } else {
            bFinished = false;
        }
        if (bFinished) {
            return;
        }
        // A description equal to the localized none string marks an unassigned gesture; the same
        // guard appears in all three handlers.
        if (shortcutFuncListBean != null && !TextUtils.isEmpty(shortcutFuncListBean.getDescription())
                && !shortcutFuncListBean.getDescription().equals(service.getString(R.string.none))) {
            try {
                Intent launchIntent = new Intent();
                // Any failure here, including a null intent from the package lookup, ends in the
                // catch, and the shortcut does nothing.
                launchIntent = service.getPackageManager().getLaunchIntentForPackage(shortcutFuncListBean.getPackageName());
                launchIntent.setFlags(337641472);
                service.startActivity(launchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendBroadcastShortcut(ShortcutFuncListBean shortcutFuncListBean) {
        if (shortcutFuncListBean == null || TextUtils.isEmpty(shortcutFuncListBean.getDescription())
                || shortcutFuncListBean.getDescription().equals(service.getString(R.string.none))) {
            return;
        }
        // Only receivers holding this permission get the intent. ShortcutKeyProcessor registers
        // its receiver under the same permission for its four actions, so those shortcuts are
        // handled inside this app.
        service.sendBroadcast(new Intent(shortcutFuncListBean.getAction()), "com.wellelor.screenreader_huawei.permission.BROADCAST");
    }

    private void startServiceShortcut(ShortcutFuncListBean shortcutFuncListBean) {
        if (shortcutFuncListBean != null && !TextUtils.isEmpty(shortcutFuncListBean.getDescription())
                && !shortcutFuncListBean.getDescription().equals(service.getString(R.string.none))) {
            try {
                Intent intent = new Intent();
                // Entries holding this class-name string are rewritten to ShortcutKeyService's
                // actual class name before the explicit component is built.
                if (TextUtils.equals(shortcutFuncListBean.getShortcutClass(), "com.wellelor.screenreader_huawei.services.ShortcutKeyService")) {
                    shortcutFuncListBean.setShortcutClass(ShortcutKeyService.class.getName());
                }
                intent.setComponent(new ComponentName(shortcutFuncListBean.getPackageName(), shortcutFuncListBean.getShortcutClass()));
                // One stored action is swapped for another before the service starts; every other
                // action passes through unchanged.
                if (shortcutFuncListBean.getAction().equals("aoyi.clock.action.timer.stop_start")) {
                    intent.setAction("baoyi.clock.action.timer.stop_start");
                } else {
                    intent.setAction(shortcutFuncListBean.getAction());
                }
                service.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ShortcutFuncListBean loadShortcut(String key) {
        // defaultShortcutValue returns "" for every key, so an unset gesture yields null here and
        // dispatchShortcut then does nothing.
        String shortcutFuncListJson = this.prefs.getString(key, defaultShortcutValue(key));
        if (TextUtils.isEmpty(shortcutFuncListJson)) {
            return null;
        }
        return JsonUtils.fromJsonClass(shortcutFuncListJson, ShortcutFuncListBean.class);
    }

    public void onVolumeDownUpClick() {
        dispatchShortcut(loadShortcut("volume_down_up_click"));
    }

    public void onVolumeDoubleClick(int keyCode) {
        ShortcutFuncListBean shortcutFuncListBean = null;
        // Code 24 reads the up-key entry and 25 the down-key entry. Any other code leaves the bean
        // null, which dispatchShortcut ignores.
        if (keyCode == 24) {
            shortcutFuncListBean = loadShortcut("volume_up_double_click");
        } else if (keyCode == 25) {
            shortcutFuncListBean = loadShortcut("volume_down_double_click");
        }
        dispatchShortcut(shortcutFuncListBean );
    }

    public void onVolumeLongPress(int keyCode) {
        ShortcutFuncListBean shortcutFuncListBean = null;
        if (keyCode == 24) {
            shortcutFuncListBean = loadShortcut("volume_up_long_press");
        } else if (keyCode == 25) {
            shortcutFuncListBean = loadShortcut("volume_down_long_press");
        }
        dispatchShortcut(shortcutFuncListBean);
    }

    public static String defaultShortcutValue(String key) {
        return "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Re-reads the switch on a change to any key in these preferences, not only the
            // switch's own key.
            enabled = sharedPreferences.getBoolean("shortcut_key_switch", false);
        }
    }
}
