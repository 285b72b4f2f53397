/*
 * Turns AiAbilityCenter obstacle avoidance on and off, using the static obstacleAvoidanceActive
 * flag to decide which call comes next. Nothing happens when the device does not report support.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;

import app.function.RotorFunction;

import tts.Logger;

/**
 * 障碍物规避
 */
public class HuaweiObstacleAvoidance extends RotorFunction {
  /**
   * The flag is public and static, so every instance shares it and code outside this class can
   * read or change it. It reflects only the calls made through this class.
   */
  public static boolean obstacleAvoidanceActive = false;

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    if (AiAbilityCenter.getInstance(service).isSupportObstacleAvoidance()) {
      if (obstacleAvoidanceActive) {
        obstacleAvoidanceActive = false;
        Logger.debug("ScreenReaderAI", "Call deactivateObstacleAvoidance().");
        AiAbilityCenter.getInstance(service).deactivateObstacleAvoidance();
      } else {
        Logger.debug("ScreenReaderAI", "Call activateObstacleAvoidance().");
        AiAbilityCenter.getInstance(service).activateObstacleAvoidance();
        // The flag is set only after activateObstacleAvoidance returns, so an exception from that
        // call leaves the flag false.
        obstacleAvoidanceActive = true;
      }
    }

    return null;
  }

  @Override
  public boolean isAsync() {
    return false;
  }
}
