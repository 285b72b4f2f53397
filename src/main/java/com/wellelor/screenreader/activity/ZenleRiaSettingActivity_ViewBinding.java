/*
 * Wires a ZenleRiaSettingActivity's two controls from its inflated layout: a menu-style item whose
 * debounced clicks go to onMenuStyleButtonClick, and a switch whose checked changes go to
 * saveUpToExecute. Each view is stored both on the activity and in a private field so that unbind
 * can detach its listener. unbind clears the activity fields first, then the listeners, and throws
 * if it is called a second time.
 */
package com.wellelor.screenreader.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellelor.lib.views.CommonItemView;
import com.wellelor.screenreader_huawei.R;

public class ZenleRiaSettingActivity_ViewBinding implements Unbinder {
  private ZenleRiaSettingActivity target;

  private View menuStyleView;

  private View upToExecuteView;

  public ZenleRiaSettingActivity_ViewBinding(final ZenleRiaSettingActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.civ_express_menu_style, "field 'mCivMenuStyle' and method 'onMenuStyleButtonClick'");
    target.styleItem = Utils.castView(view, R.id.civ_express_menu_style, "field 'mCivMenuStyle'", CommonItemView.class);
    menuStyleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMenuStyleButtonClick(clickedView);
      }
    });
    // The local view variable is reused here, so the menu-style view has to be saved in
    // menuStyleView before this line overwrites it.
    view = Utils.findRequiredView(source, R.id.cbk_up_to_execute, "field 'mUpToExecuteCheckBox' and method 'onUpToExecutedChanged'");
    // Switch is a CompoundButton, so the later casts that attach and remove the checked-change
    // listener hold.
    target.upToExecuteSwitch = Utils.castView(view, R.id.cbk_up_to_execute, "field 'mUpToExecuteCheckBox'", Switch.class);
    upToExecuteView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.saveUpToExecute(buttonView, isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    ZenleRiaSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.styleItem = null;
    target.upToExecuteSwitch = null;

    menuStyleView.setOnClickListener(null);
    menuStyleView = null;
    ((CompoundButton) upToExecuteView).setOnCheckedChangeListener(null);
    upToExecuteView = null;
  }
}
