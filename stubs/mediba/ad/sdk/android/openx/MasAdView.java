/*
 * Stand-in for the mediba ad SDK's view: a plain placeholder banner (no network) for its auid,
 * which tells its listener that the ad was received once the view is shown.
 */
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MasAdView extends FrameLayout {
	private final TextView label;
	private MasAdListener listener;

	public MasAdView(Context context) {
		super(context);
		setBackgroundColor(0xFFEF6C00);
		label = new TextView(context);
		label.setTextColor(0xFFFFFFFF);
		label.setGravity(Gravity.CENTER);
		label.setText("mediba");
		addView(label);
	}

	public void setAuid(String auid) {
		label.setText("mediba " + auid);
	}

	public void setAdListener(MasAdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onReceiveAd();
		}
	}
}
