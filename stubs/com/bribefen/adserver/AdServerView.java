/*
 * Stand-in for the adstir ad server SDK's view: a plain placeholder banner (no network) for the
 * app id and spot it is given, which tells its listener that the ad was received once shown.
 */
package com.bribefen.adserver;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdServerView extends FrameLayout {
	private final TextView label;
	private AdServerListener listener;

	public AdServerView(Context context) {
		super(context);
		setBackgroundColor(0xFF2E7D32);
		label = new TextView(context);
		label.setTextColor(0xFFFFFFFF);
		label.setGravity(Gravity.CENTER);
		label.setText("AdServer");
		addView(label);
	}

	public void setParam(String appId, Integer spotNo, boolean test) {
		label.setText("AdServer " + appId + " spot " + spotNo + (test ? " (test)" : ""));
	}

	public void setListener(AdServerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onReceived();
		}
	}
}
