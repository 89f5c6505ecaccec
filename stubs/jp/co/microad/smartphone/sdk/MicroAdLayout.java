/*
 * Stand-in for the MicroAd ad SDK's layout: inflated from a layout file, it shows a plain
 * placeholder banner (no network) once init is called.
 */
package jp.co.microad.smartphone.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MicroAdLayout extends FrameLayout {

	public MicroAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity) {
		setBackgroundColor(0xFF00838F);
		TextView label = new TextView(activity);
		label.setTextColor(0xFFFFFFFF);
		label.setGravity(Gravity.CENTER);
		label.setText("MicroAd");
		addView(label);
	}
}
