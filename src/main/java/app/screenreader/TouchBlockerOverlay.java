/*
 * Manages a transparent full-screen accessibility overlay window built on an ImageView. The
 * constructor prepares the view and layout parameters once. setShown then adds the view to or
 * removes it from WindowManager, and the shown flag keeps those calls paired so neither runs twice
 * in a row.
 */
package app.screenreader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

public class TouchBlockerOverlay {
	private Context context;
	private View view;

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;

	private boolean shown;

	public TouchBlockerOverlay(Context context) {
		this.context = context;

		setup();
	}

	private void setup() {
		if (view == null){
			view = new ImageView(context);
		}

		// Returning false means this listener consumes nothing and leaves the event to the view's
		// own handling.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}

		if (layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams();
		}

		// The accessibility overlay window type is available only to an accessibility service, so
		// the context should belong to one for addView to succeed.
		layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
		/* Full-screen, non-focusable overlay. */
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;

		view.setBackgroundColor(Color.TRANSPARENT);
		shown = false;
	}

	/**
	 * Repeating the current value does nothing; for example, calling setShown(true) twice adds the
	 * view once.
	 */
	public void setShown(boolean shown) {
		if (shown && !this.shown) {
			windowManager.addView(view, layoutParams);
			this.shown = true;
		} else if (!shown && this.shown) {
			windowManager.removeView(view);
			this.shown = false;
		}
	}

	public boolean isShown() {
		return this.shown;
	}
}
