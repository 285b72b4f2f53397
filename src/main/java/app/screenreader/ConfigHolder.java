/*
 * Holds a context plus x offset, y offset and alpha values, which are set through setters and have
 * no getters here.
 */
package app.screenreader;

import android.content.Context;

public class ConfigHolder {
	private int xOffset;
	private int yOffset;
	private int alpha;

	public Context context;

	public ConfigHolder(Context context) {
		if (context != null) {
			this.context = context;
		} else {
			// A null context is never stored: the exception is caught at once and the constructor
			// returns, so the field stays null.
			try {
				throw new IllegalArgumentException();
			} catch (Exception e) {
				return;
			}
		}
	}

	public void setXOffset(int o) {
		this.xOffset = o;
	}

	public void setAlpha(int a) {
		this.alpha = a;
	}

	public void setYOffset(int o) {
		this.yOffset = o;
	}
}
