/*
 * Stand-in for the applipromotion SDK's promotion wall: a plain screen that says what it is (the
 * wall's apps come from the SDK's server, which is not here); back closes it.
 */
package jp.co.cyberagent.applipromotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AppliPromotionWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("おすすめアプリ\n(アプリプロモーションの代わりの画面です)");
		setContentView(text);
	}
}
