/*
 * Receives the gesture broadcast named in ACTION_FILTER and passes the gesture key from its string
 * extra to a GestureActionListener. An intent is dropped when no listener is set, when its action
 * differs, or when the extra is missing.
 */
package com.wellelor.screenreader.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 用于监听手势动作广播事件
 */

public class GestureActionMonitor extends BroadcastReceiver {

	/** 监听的广播 */
	public static final IntentFilter ACTION_FILTER = new IntentFilter(
			"com.wellelor.screenreader_huawei.controller.GestureActionPerformedAction");

	/** GestureActionListener监听 */
	private GestureActionListener listener;

	/**
	 * 广播接收，监听{@code ACTION_FILTER}广播事件
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// With no listener set, the intent is simply discarded; nothing is kept for later
		// delivery.
		if (listener == null) {
			return;
		}

		// Calling equals on the constant also handles an intent whose action is null.
		if (!"com.wellelor.screenreader_huawei.controller.GestureActionPerformedAction".equals(intent
				.getAction())) {
			return;
		}

		// Any exception from reading the extra or thrown by the listener is caught here, so it
		// never leaves onReceive.
		try {
			String key = intent
					.getStringExtra("com.wellelor.screenreader_huawei.controller.ShortcutGestureExtraAction");

			if (key != null) {
				listener.onGestureAction(key);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 手势动作监听
	 */
	public interface GestureActionListener {

		/**
		 * 手势动作事件
		 *
		 * @param gestureKey
		 *            手势动作
		 */
		void onGestureAction(String gestureKey);
	}
}
