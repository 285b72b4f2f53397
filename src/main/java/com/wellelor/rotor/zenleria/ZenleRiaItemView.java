/*
 * Text item for a menu that, while touch exploration is on and hover-exit-to-click is enabled,
 * performs a click when a hover ends inside its padded content area. On hover enter it saves its
 * clickable state and turns clicking off, and on hover exit it restores that state. onSizeChanged
 * keeps the hit rectangle in step with the view's size and padding, and the view also stores its
 * position index in the menu.
 */
package com.wellelor.rotor.zenleria;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

public class ZenleRiaItemView extends TextView {

  private int positionInMenu;
  private AccessibilityManager accessibilityManager;
  private boolean hoverExitToClickEnabled;
  private Rect clickRect = new Rect();
  private boolean wasClickable;

  public ZenleRiaItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAccessibilityManager(context);
  }

  private void clickIfNotPressed() {
    // Skips the click when the view is already pressed.
    if (isPressed()) return;
    performClick();
  }

  @Override
  public boolean onHoverEvent(MotionEvent event) {
    if (hoverExitToClickEnabled && accessibilityManager.isEnabled() &&
        accessibilityManager.isTouchExplorationEnabled()) {
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_HOVER_ENTER:
          // Saved so the hover-exit branch can restore the caller's clickable setting.
          wasClickable = isClickable();
          setClickable(false);
          break;
        case MotionEvent.ACTION_HOVER_EXIT:
          // The hover-exit coordinates are relative to the view; a 100x40 view with 10px padding
          // all round accepts only 10..90 by 10..30.
          if (clickRect.contains((int) event.getX(), (int) event.getY())) {
            clickIfNotPressed();
          }
          setClickable(wasClickable);
          break;
      }
    }
    // Every hover event still reaches TextView's own handling.
    return super.onHoverEvent(event);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    clickRect.left = getPaddingLeft();
    clickRect.right = w - getPaddingRight();
    clickRect.top = getPaddingTop();
    clickRect.bottom = h - getPaddingBottom();
  }

  private void initAccessibilityManager(Context context) {
    accessibilityManager = (AccessibilityManager) context.getSystemService(
        Context.ACCESSIBILITY_SERVICE);
  }

  public int getPostionInMenu() {
    return positionInMenu;
  }

  public void setHoverExitToClickEnabled(boolean hoverExitToClickEnabled) {
    this.hoverExitToClickEnabled = hoverExitToClickEnabled;
  }

  public void setPostionInMenu(int postionInMenu) {
    this.positionInMenu = postionInMenu;
  }
}
