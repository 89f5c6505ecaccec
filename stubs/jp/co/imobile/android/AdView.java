/*
 * Stand-in for the i-mobile ad SDK's view: a plain placeholder banner (no network) that shows
 * its media and spot ids once started.
 */
package jp.co.imobile.android;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private final TextView label;
	private final int mediaId;
	private final int spotId;

	private AdView(Context context, int mediaId, int spotId) {
		super(context);
		this.mediaId = mediaId;
		this.spotId = spotId;
		setBackgroundColor(0xFFC62828);
		label = new TextView(context);
		label.setTextColor(0xFFFFFFFF);
		label.setGravity(Gravity.CENTER);
		addView(label);
	}

	public static AdView create(Context context, int mediaId, int spotId) {
		return new AdView(context, mediaId, spotId);
	}

	public void start() {
		label.setText("i-mobile " + mediaId + "/" + spotId);
	}
}
