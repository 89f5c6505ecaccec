/*
 * Stand-in for the AdLantis ad SDK's view: a plain placeholder banner (no network) in the
 * SDK's place, with the publisher id that AdLantisAdapter sets by reflection.
 */
package jp.Adlantis.Android;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdlantisView extends FrameLayout {
	private final TextView label;

	public AdlantisView(Context context) {
		super(context);
		setBackgroundColor(0xFF6A1B9A);
		label = new TextView(context);
		label.setTextColor(0xFFFFFFFF);
		label.setGravity(Gravity.CENTER);
		label.setText("AdLantis");
		addView(label);
	}

	public void setPublisherID(String publisherID) {
		label.setText("AdLantis " + publisherID);
	}
}
