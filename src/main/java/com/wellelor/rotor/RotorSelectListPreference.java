/*
 * Multi-choice list preference that saves each entry label's checked state as a boolean in the
 * "rotor_setting" preferences, keyed by the label text. Building the dialog loads the saved
 * states, or writes first-run defaults, and counts the checked items. The item listener keeps that
 * count in step as the user toggles items. The positive button sets the dialog's private mShowing
 * flag by reflection and speaks a prompt unless exactly six are checked. On close, the states are
 * written back only when the count is six.
 */
package com.wellelor.rotor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.wellelor.screenreader_huawei.R;

import app.screenreader.SpeechHelper;
import app.settings.StorageContextHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RotorSelectListPreference extends ListPreference {
  
  private SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;
  /**
   * Parallel to entryLabels, and indexes in both always mean the same item.
   */
  private boolean[] checkedItems;
  private Context context;
  private CharSequence[] entryLabels;
  /**
   * Must equal the number of true values in checkedItems; it is reset and recounted each time the
   * dialog is built.
   */
  private int checkedCount = 0;
  private Object[] keys;
  private Set<String> keySet;
  private Map<String, Boolean> allPrefs = new HashMap<String, Boolean>();


  public RotorSelectListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    this.entryLabels = this.getEntries();
    // The entries must already be set from XML here, since their length fixes the array size, and
    // a later setEntries call does not resize it.
    this.checkedItems = new boolean[entryLabels.length];
    prefs = StorageContextHelper.getDeviceStorageContext(context).getSharedPreferences("rotor_setting",
        Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
  }

  private void loadCheckedItems() {
    
    // The cast assumes every value in this preferences file is a Boolean.
    allPrefs = (Map<String, Boolean>) prefs.getAll();
    keySet = allPrefs.keySet();
    keys = keySet.toArray();
    // With nothing stored yet, the first six labels default to checked and the rest to unchecked;
    // with nine labels, that stores six true and three false.
    if (allPrefs.isEmpty()){
    // the first six entries are enabled by default
    for (int i = 0; i < entryLabels.length; i++) {
      if (i < 6) {
        if (i>=0&&i<checkedItems.length) {
        prefsEditor.putBoolean(entryLabels[i].toString(), true);
        checkedItems[i] = true;
        }
      } else {
        if (i>=0&&i<checkedItems.length) {
        prefsEditor.putBoolean(entryLabels[i].toString(), false);
        checkedItems[i] = false;
        }
      }
      // Commits on each pass, so each default is written as soon as it is set.
      prefsEditor.commit();
    }
  } else {
    // Stored values are looked up by entry label, so renaming a label leaves its old state behind
    // under the old key, and a label with no stored value shows unchecked.
    for (int i = 0; i<keys.length; i++) {
      if (i>=0&&i<checkedItems.length&&i<entryLabels.length){
      checkedItems[i] = Boolean.TRUE.equals(allPrefs.get(entryLabels[i]));
      }
    }
  }
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // Saves based only on the count, whatever positiveResult says, so closing with six checked
    // stores the states.
    if (checkedCount == 6) {
      for (int i = 0; i < entryLabels.length; i++) {
        if (i>=0&&i<checkedItems.length) {
        prefsEditor.putBoolean(entryLabels[i].toString(), checkedItems[i]);
        prefsEditor.commit();
        }
      }
    }
    super.onDialogClosed(positiveResult);
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    checkedCount = 0;
    loadCheckedItems();
    for (boolean checkedItem : checkedItems) {
      if (Boolean.valueOf(checkedItem))
        checkedCount++;
    }
    builder.setMultiChoiceItems(entryLabels, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Ignores indexes outside the array so the count cannot drift.
        if (which >= 0&&which<checkedItems.length) {
        checkedItems[which] = isChecked;
        if (isChecked) {
          checkedCount++;
        } else {
          checkedCount--;
        }
        }
      }
    }).setPositiveButton(context.getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        try {
          // keep the dialog open unless exactly six items are selected
          Field field = dialog.getClass().getSuperclass()
              .getDeclaredField("mShowing");
          field.setAccessible(true);
          // Any total other than six keeps the dialog open and speaks the lack_rotor_item message
          // with mode 0.
          if (checkedCount != 6) {
            field.set(dialog, Boolean.valueOf(false));
            SpeechHelper.speakWithMode(RotorSelectListPreference.this.context, RotorSelectListPreference.this.context.getString(R.string.lack_rotor_item), 0);
          } else {
            field.set(dialog, Boolean.valueOf(true));
          }
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (NoSuchFieldException e) {
          e.printStackTrace();
        }
      }
    }).setCancelable(true);
  }

  /**
   * These overrides only delegate to ListPreference.
   */
  @Override
  public void setEntries(CharSequence[] entries) {
    super.setEntries(entries);
  }

  @Override
  public void setEntryValues(CharSequence[] entryValues) {
    super.setEntryValues(entryValues);
  }

  @Override
  public void setValue(String value) {
    super.setValue(value);
  }

  @Override
  public void setValueIndex(int index) {
    super.setValueIndex(index);
  }

}
