/*
 * Opens the main menu in one of two forms and routes key presses to the rotor form. toggleMenu
 * shows a grid dialog when the focus checker is active or the user chose gesture menu style 1;
 * otherwise it refreshes or creates a RotorMenu and shows it. The dialog lists log-mode, AI,
 * node-action and all rotor entries, and a click runs the entry's class name as a command.
 * onKeyEvent moves the rotor selection held in index through moveIndex, confirms it with
 * closeMenu, or hides the rotor.
 */
package app.rotor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.wellelor.rotor.function.HuaweiImageDescription;
import com.wellelor.rotor.function.HuaweiOcr;
import com.wellelor.rotor.function.NodeMenu;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import accessibility.focus.RecentFlags;

import app.zenleria.ZenleRiaAdapter;
import app.zenleria.ZenleRiaItem;
import app.screenreader.SpeechHelper;
import app.screenreader.ThemeUtils;
import app.settings.StorageContextHelper;

import java.util.ArrayList;
import java.util.List;

import tts.EventHandler;
import tts.FocusStateChecker;
import tts.Logger;
import tts.SdkCheck;

public class ZenleRia implements AdapterView.OnItemClickListener {
  /**
   * Set on a key down and cleared on the matching up, so an up whose down was not seen here is
   * swallowed without acting.
   */
  public boolean keyDown = false;
  private RotorBase rotorBase;
  private Dialog dialog;
  private ZenleRiaAdapter adapter;
  /**
   * Lets the dismiss listener tell an item click apart from any other dismissal.
   */
  private boolean dismissedByItemClick;
  /**
   * Rotor selection position, where -1 means nothing is selected yet; closeMenu and resetAndHide
   * set it back to -1.
   */
  public int index = -1;

  /**
   * Build root menu items.
   */
  private List<ZenleRiaItem> buildItems(ScreenReaderService service) {
    List<ZenleRiaItem> items = new ArrayList<>();
    // Log-mode entries come first, then AI, node-action and rotor entries, which fixes the grid
    // order.
    if (Logger.isLogMode()) {
      String[] names = service.getResources().getStringArray(R.array.log_mode_rottor_class_name);
      String[] labels = service.getResources().getStringArray(R.array.log_mode_rottor_title);
      for (int i = 0; i < names.length; i++) {
        ZenleRiaItem item = new ZenleRiaItem();
        item.text = labels[i];
        item.description = names[i];
        item.enabled = true;
        items.add(item);
      }
    }


    AccessibilityNodeInfoCompat node = service.getCursorController().getCursor();
    if (node != null) {
      Logger.log("ScreenReaderAI", "Current node: %s", node);
      if (!TextUtils.equals(node.getPackageName(), "com.huawei.camera")) {
        // Add Huawei OCR
        if (AiAbilityCenter.getInstance(service).isOCREnabled()) {
          ZenleRiaItem item = new ZenleRiaItem();
          item.text = service.getString(R.string.text_recognition_title);
          item.description = HuaweiOcr.class.getSimpleName();
          item.enabled = true;
          items.add(item);
        } else {
          Logger.debug("ScreenReaderAI", "Add menu, isOCREnabled: false.");
        }
        // Add Huawei image description
        if (AiAbilityCenter.getInstance(service).isImageDescriptionEnabled()) {
          ZenleRiaItem item = new ZenleRiaItem();
          item.text = service.getString(R.string.image_description_title);
          item.description = HuaweiImageDescription.class.getSimpleName();
          item.enabled = true;
          items.add(item);
        } else {
          Logger.debug("ScreenReaderAI", "Add menu, isImageDescriptionEnabled: false.");
        }
      } else {
        Logger.debug("ScreenReaderAI" ,"Camera app does not show AI menu.");
      }
    } else {
      Logger.debug("ScreenReaderAI" ,"Current node is null.");
    }

    // Add Node menu
    if (service.tryOpenNodeActions()) {
      ZenleRiaItem item = new ZenleRiaItem();
      item.text = service.getString(R.string.shortcut_show_node_actions);
      item.description = NodeMenu.class.getSimpleName();
      item.enabled = true;
      items.add(item);
    }

    // Every rotor item is listed here, regardless of the on/off flags the rotor itself honours;
    // description keeps the class name that onItemClick runs.
    String[] names = service.getResources().getStringArray(R.array.rottor_class_name);
    String[] labels = service.getResources().getStringArray(R.array.rottor_item);
    for (int i = 0; i < names.length; i++) {
      ZenleRiaItem item = new ZenleRiaItem();
      item.text = ShortcutLabels.getLabel(service, names[i], labels[i]);
      item.description = names[i];
      item.enabled = true;
      items.add(item);
    }
    return items;
  }

  private View createMenuView(Context context,
      List<ZenleRiaItem> items,
      AdapterView.OnItemClickListener listener) {
    SharedPreferences prefs =
        context.getSharedPreferences("boyhood_setting", Context.MODE_PRIVATE);
    // The column count defaults to one, and hover-exit-to-click defaults to off, when the
    // preferences hold no value.
    int columns = prefs.getInt("express_menu_columns", 1);
    boolean upToExecute = prefs.getBoolean("express_menu_up_to_execute", false);

    GridView gridView = new GridView(context);
    gridView.setBackground(null);
    gridView.setNumColumns(columns);
    adapter = new ZenleRiaAdapter(context, gridView, items, columns);
    adapter.setListener(this);
    adapter.setHoverExitToClick(upToExecute);
    gridView.setAdapter(adapter);
    // The same listener is given to the adapter and to the grid; showZenleRia passes this object.
    gridView.setOnItemClickListener(listener);
    return gridView;
  }

  public void closeMenu() {
    if (rotorBase != null) {
      // Hands selection of the highlighted entry to the rotor view; with no rotor, index is left
      // unchanged.
      rotorBase.rotorView.scheduleSelect();
      index = -1;
    }
  }

  public void dismissDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void resetAndHide() {
    index = -1;
    if (rotorBase != null) {
      rotorBase.hide();
    }
  }

  public boolean isDialogShowing() {
    if (dialog != null) {
      return dialog.isShowing();
    }
    return false;
  }

  public boolean isRotorShowing() {
    if (rotorBase != null) {
      return rotorBase.isShown();
    }
    return false;
  }


  /**
   * 监听按键事件
   * @return event 是否被消耗
   */
  public boolean onKeyEvent(KeyEvent event, ScreenReaderService service) {
    // Every path returns true, so each key event is reported as consumed while this handler is in
    // use.
    final int keyCode = event.getKeyCode();
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      keyDown = true;
    } else if (event.getAction() == KeyEvent.ACTION_UP) {
      if (!keyDown) {
        return true;
      }
      keyDown = false;
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_VOLUME_DOWN: // 音量下
          // 正序
          moveIndex(service, true);
          return true;
        case KeyEvent.KEYCODE_DPAD_UP:
          moveIndex(service, false);
          return true;
        // Back announces that the rotor is closed, then hides it with the index reset.
        case KeyEvent.KEYCODE_BACK: {
          SpeechHelper.speakWithMode(service,
              service.getString(R.string.rotor_closed), 0);
          resetAndHide();
          break;
        }
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        // Enter, centre and volume up confirm the highlighted entry.
        case KeyEvent.KEYCODE_VOLUME_UP: {
          closeMenu();
          break;
        }
        default:
          break;
      }
    }
    return true;
  }

  public void showZenleRia(final ScreenReaderService service) {
    // Returns while a dialog is up, so a second toggle does not stack dialogs.
    if (this.isDialogShowing()) {
      return;
    }
    Logger.debug("ZenleRia" ,"showZenleRia");
    dismissedByItemClick = false;

    AlertDialog.Builder builder = new AlertDialog.Builder(service, ThemeUtils.getAlertDialogTheme(service));
    Context context = StorageContextHelper.getDeviceStorageContext(service);
    // Load items
    List<ZenleRiaItem> items = buildItems(service);
    // Returning here, before the focused node is saved and speech settings are set up, leaves
    // nothing to undo.
    if (items == null || items.size() <= 0) {
      return;
    }

    service.saveFocusedNode();
    service.initSpeechSettings();

    builder.setView(createMenuView(context, items, this));
    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setTitle(R.string.express_menu_title);
    AlertDialog dialog = builder.create();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Clears the field first, so isDialogShowing reports false and a new dialog can open.
        ZenleRia.this.dialog = null;
        Logger.debug("ZenleRia", "ZenleRia closed.");
        RecentFlags.getInstance().setFlag(12);
        RecentFlags.getInstance().setFlag(11);
        if (!dismissedByItemClick) {
          // 非点击事件关闭时，会重置当前缓存的焦点
          ScreenReaderService.getInstance().clearPendingSpeechSettings();
          ScreenReaderService.getInstance().resetFocusedNodeDelayed(150L, EventHandler.EMPTY_CALLBACK);
        }
      }
    });

    // Show dialog
    if (SdkCheck.isOreoOrLater()) {
      dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY);
    } else {
      dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
    }
    dialog.show();

    this.dialog = dialog;
  }

  /**
   * 显示主菜单
   */
  public void toggleMenu(final ScreenReaderService service, boolean fromHardKey) {
    service.stopSpeech();
    if (FocusStateChecker.getInstance(service).isActive()) {
      // Show express menu directly even for device menu style.
      showZenleRia(service);
      return;
    }

    // Style 1 chooses the dialog; any other style, or missing settings, falls through to the
    // rotor.
    if (service.userSettings != null && service.userSettings.gestureMenuStyle == 1) {
      showZenleRia(service);
      return;
    }

    // An existing rotor is refreshed in place rather than rebuilt, which keeps its view and
    // preference listener.
    if (rotorBase != null && rotorBase instanceof RotorMenu) {
      rotorBase.refresh(service);
    } else {
      rotorBase = new RotorMenu(service);
    }
    rotorBase.show(fromHardKey);
  }

  /**
   * 上下穿梭的动作
   * @param forward true代表正序，false代表逆序
   */
  public void moveIndex(ScreenReaderService service, boolean forward) {
    if (forward) {
      // Starting from -1, the first forward press gives 0 and the first backward press the last
      // entry: the rotor is a ring, past either end comes the other.
      ++index;
    } else {
      --index;
    }
    // With five items, index 4 moving forward becomes 5 and wraps to 0, and index 0 moving
    // backward becomes -1 and wraps to 4.
    int count = rotorBase.items.size();
    if (index >= count) {
      index = 0;
    } else if (index < 0) {
      index = count - 1;
    }
    rotorBase.rotorView.setSelectedIndex(index);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Set before dismiss so the dismiss listener sees it and skips the focus reset.
    dismissedByItemClick = true;
    if (dialog != null) {
      dialog.dismiss();
    }
    // The clicked entry's description, a class name, is run as a command.
    ScreenReaderService.getInstance().handleUriCommand(adapter.getItem(position).description);
  }
}
