package app.rotor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.accessibility.DeviceUtils;
import app.function.FunctionLoader;
import app.screenreader.SpeechHelper;
import app.settings.PreferenceSettings;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.ArrayList;
import java.util.List;

/** 转子的模板类，我们将展示和关闭转子的一些控制放到这里面 */
public abstract class RotorBase implements RotorView.RotorListener {
  protected WindowManager windowManager;
  protected RotorView rotorView;
  public List<RotorItem> items = new ArrayList<>();
  /** 转子是否已经展示 */
  protected boolean shown;
  ScreenReaderService service;
  protected FunctionLoader functionLoader;
  WindowManager.LayoutParams layoutParams;

  /**
   * setup runs from this constructor, before subclass field initializers. A subclass overriding
   * setup must not rely on its own fields there.
   */
  public RotorBase(ScreenReaderService service) {
    this.service = service;
    setup(service);
  }

  @Override
  public void onItemSelected(RotorItem item) {
    // The overlay is removed before the function runs, so the function starts with the rotor
    // already gone.
    hide();
    functionLoader.executeFunction(item.getClassName(), null);
  }

  @Override
  public void onCancel() {
    hide();
  }

  /**
   * 当配置项目发生变化时候，重新刷新转子中的项目
   */
  public abstract void refresh(ScreenReaderService service);

  /**
   * 创建一个新的items，如果是新的，加入到items列表中
   * @param target 目标id，过滤时所筛选的对象，即配置项中所定义的id值
   * @param targets {@link R.array#rottor_item} 定义的id
   * @param names {@link R.array#rottor_class_name} 定义的类名
   * @param items 目标列表
   */
  protected void addItem(String target, String[] targets, String[] names, List<RotorItem> items) {
    // A null target is ignored and only the first matching id is added. names is indexed in
    // parallel with targets, so it must be at least as long.
    if (target == null) {
      return;
    }
    for (int i = 0; i < targets.length; ++i) {
      if (targets[i].equals(target)) {
        // 用ShortcutLabels来处理快捷方法名称的变化及多语言。
        String label = ShortcutLabels.getLabel(service, names[i], targets[i]);
        items.add(new RotorItem(names[i], label, targets[i]));
        return;
      }
    }
  }

  protected void setup(ScreenReaderService service) {
    functionLoader = FunctionLoader.init(service);

    rotorView = new RotorView(service);
    rotorView.setOnRotorUp(this);
    rotorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);

    layoutParams = new WindowManager.LayoutParams();
    // A full-screen transparent accessibility overlay. FLAG_NOT_FOCUSABLE stops it from taking
    // input focus from the window underneath.
    layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    layoutParams.x = 0;
    layoutParams.y = 0;
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.format = PixelFormat.TRANSPARENT;
    layoutParams.alpha = 1.f;
  }

  public void hide() {
    // The shown flag keeps removeView from running on a view that is not attached, because that
    // call throws.
    if (shown) {
      windowManager.removeView(rotorView);
      service.getFeedbackController().playSound(R.raw.exit_rotor);
      shown = false;
    }
  }

  /**
   * 删除一个items
   */
  protected void removeItem(String target, List<RotorItem> items) {
    if (target == null) {
      return;
    }
    for (int i = 0; i < items.size(); ++i) {
      // This matches the item's label against target, while addItem matches ids. Only the first
      // match is removed.
      if (items.get(i).getLabel().equals(target)) {
        items.remove(i);
        return;
      }
    }
  }

  /**
   * 展示菜单
   * @param fromHardKey 代表手势菜单还是硬按键
   */
  protected void show(boolean fromHardKey) {
    // The shown flag stops the same view from being added twice, because a second addView throws.
    if (!shown) {
      if (DeviceUtils.needsRotorActivation() || fromHardKey) {
        prepareView();
      }

      // Geometry is set up before the view is attached.
      rotorView.initGeometry();
      windowManager.addView(rotorView, layoutParams);
      service.getFeedbackController().playSound(R.raw.add_rotor);
      service.getSpeechController().setActive(true);

      String noticeText;
      if (PreferenceSettings.getBoolean(service, "novice_remind")) {
        if (fromHardKey) {
          noticeText = service.getString(R.string.hard_key_rotor_notify);
        } else {
          noticeText = service.getString(R.string.rotor_notification);
        }
      } else {
        noticeText = service.getString(R.string.rotor);
      }
      SpeechHelper.speakWithMode(service, noticeText, 0);
      shown = true;
    }
  }

  public boolean isShown() {
    return shown;
  }

  /**
   * 准备阶段，用以显示一些弹窗信息，通过重载处理
   */
  protected void prepareView() {
    rotorView.activate();
  }

}
