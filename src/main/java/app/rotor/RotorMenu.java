/*
 * Builds the rotor's entries from two parallel resource arrays, item ids and class names, filtered
 * by per-id on/off flags kept in a shared-preferences file. refresh prunes and fills the stored
 * flags and rebuilds the list. It then appends AI entries that depend on the focused node and
 * hands the list to the rotor view. A preference listener adds or removes single entries as flags
 * change, without a full rebuild.
 */
package app.rotor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellelor.rotor.function.HuaweiImageDescription;
import com.wellelor.rotor.function.HuaweiOcr;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.settings.StorageContextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tts.Logger;

/** 转子功能项下的子菜单 */
public class RotorMenu extends RotorBase {
  private String[] itemNames;
  private String[] classNames;
  private Map<String, Boolean> enabledMap = new HashMap<>();
  private SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;
  private PreferenceListener prefListener = new PreferenceListener();

  public RotorMenu(ScreenReaderService service) {
    super(service);
    // Runs after the base constructor has built rotorView and after this class's field
    // initialisers, so enabledMap and prefListener already exist here.
    refresh(service);
  }

  /**
   * 配置改变时也会刷新，会适配功能项
   */
  @Override
  public void refresh(ScreenReaderService service) {
    itemNames = service.getResources().getStringArray(R.array.rottor_item);
    classNames = service.getResources().getStringArray(R.array.rottor_class_name);
    Context context = StorageContextHelper.getDeviceStorageContext(service);
    prefs = context.getSharedPreferences("rotor_setting", Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
    try {
      enabledMap = (Map<String, Boolean>) prefs.getAll();
    } catch (Exception e) {
      enabledMap = new HashMap<>();
    }

    ArrayList<String> items = new ArrayList<>();
    for (String item : itemNames) {
      items.add(item);
    }

    // Copying the keys first lets entries be removed while looping; any stored id no longer in the
    // item array is dropped from both the map and the file.
    List<String> removeItems = new ArrayList<>(enabledMap.keySet());
    for (String key : removeItems) {
      if (items.indexOf(key) >= 0) {
        continue;
      }
      enabledMap.remove(key);
      prefsEditor.remove(key);
      prefsEditor.commit();
    }

    int enableCount = enabledMap.size();
    for (int i = 0; i < itemNames.length; ++i) {
      // Fewer than two stored flags turns every item on; otherwise only ids not yet stored are
      // added, as off. For example, stored {a: on} with ids a, b, c turns all three on, while
      // stored {a: on, b: off} adds c as off and the rotor shows only a.
      if (enableCount < 2) {
        enabledMap.put(itemNames[i], true);
        prefsEditor.putBoolean(itemNames[i], true);
        prefsEditor.commit();
      } else if (!enabledMap.containsKey(itemNames[i])) {
        enabledMap.put(itemNames[i], false);
        prefsEditor.putBoolean(itemNames[i], false);
        prefsEditor.commit();
      }
    }

    if (enabledMap.isEmpty()) {
      for (String itemName : itemNames) {
        prefsEditor.putBoolean(itemName, true);
      }
      prefsEditor.commit();
    }

    this.items.clear();
    // 遍历需要展示的item，并加载到转子上
    for (int i = 0; i < itemNames.length; i++) {
      // Entries follow the array order and keep only ids whose flag is on.
      if (enabledMap.get(itemNames[i])) {
        String label = ShortcutLabels.getLabel(this.service, classNames[i], itemNames[i]);
        RotorMenu.this.items.add(new RotorItem(classNames[i], label, itemNames[i]));
      }
    }

    AccessibilityNodeInfoCompat node = this.service.getCursorController().getCursor();
    if (node != null) {
      Logger.log("ScreenReaderAI", "Current node: %s", node);
      // AI entries are added only when a focused node exists, it belongs to an app other than the
      // camera, and the ability reports itself enabled; each one's label also serves as its id.
      if (!TextUtils.equals(node.getPackageName(), "com.huawei.camera")) {
        // Add Huawei OCR
        if (AiAbilityCenter.getInstance(this.service).isOCREnabled()) {
          String title = this.service.getString(R.string.text_recognition_title);
          this.items.add(new RotorItem(HuaweiOcr.class.getSimpleName(), title, title));
        } else {
          Logger.debug("ScreenReaderAI", "Add rotor, isOCREnabled: false.");
        }
        // Add Huawei image description
        if (AiAbilityCenter.getInstance(this.service).isImageDescriptionEnabled()) {
          String title = this.service.getString(R.string.image_description_title);
          this.items.add(new RotorItem(HuaweiImageDescription.class.getSimpleName(), title, title));
        } else {
          Logger.debug("ScreenReaderAI", "Add rotor, isImageDescriptionEnabled: false.");
        }
      } else {
        Logger.debug("ScreenReaderAI" ,"Camera app does not show AI menu.");
      }
    } else {
      Logger.debug("ScreenReaderAI" ,"Current node is null.");
    }

    rotorView.setFunction(this.items);
    prefs.registerOnSharedPreferenceChangeListener(prefListener);
  }

  private class PreferenceListener
      implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // A flag turned on appends its entry at the end, so the order can differ from array order
      // until the next refresh; a flag turned off removes the entry.
      if (sharedPreferences.getBoolean(key, false)) {
        addItem(key, itemNames, classNames, items);
      } else {
        removeItem(key, items);
      }
      if (rotorView != null) {
        rotorView.setFunction(items);
      }
    }
  }

}
