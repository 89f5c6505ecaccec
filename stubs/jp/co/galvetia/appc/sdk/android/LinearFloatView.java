/*
 * Stand-in for the appC SDK's floating ad view: a plain placeholder bar (no network) that shows
 * its type, in the colour it is given.
 */
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LinearFloatView extends LinearLayout {

	public LinearFloatView(Context context, String type) {
		this(context, type, "lightgray");
	}

	public LinearFloatView(Context context, String type, String colorName) {
		super(context);
		// Color.parseColor knows no "pink".
		setBackgroundColor("pink".equals(colorName) ? 0xFFFFB6C1 : Color.parseColor(colorName));
		TextView label = new TextView(context);
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 12, 0, 12);
		label.setText("appC " + type);
		addView(label, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
