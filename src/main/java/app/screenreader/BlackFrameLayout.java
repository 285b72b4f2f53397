/*
 * A full-size black layout with one text view child that fills it; the constructor builds the
 * whole view tree, so no further setup call is needed before the layout is attached to a window.
 */
package app.screenreader;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BlackFrameLayout extends RelativeLayout {
	private TextView textView;
	private Context context;

	public BlackFrameLayout(Context context) {
		super(context);
		this.context = context;
		int backgroundColor = Color.BLACK;
		setBackgroundColor(backgroundColor);

		textView = new TextView(this.context);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		);
		textView.setLayoutParams(layoutParams);

		this.addView(textView);

	}
}
