/*
 * Checks the sample activity's layout, which is two buttons followed by an AdstirView for spot 1.
 * It also checks that both a click on button2 and the activity's destruction clear the sdkSettings
 * flag of the spot without a number, the only spot listed under "reporting".
 */
package com.bribefen.adstir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bribefen.adstir.util.AdstirUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The SDK's sample screen. */
@RunWith(RobolectricTestRunner.class)
public class AdstirsdkActivityTest {

	@Test
	public void showsSpot1AndTerminatesOnButton2AndOnClose() {
		Context app = RuntimeEnvironment.getApplication();
		// No network, so AdstirTerminate handles only the one spot registered here (the one without number).
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// "-1" is the key for the spot whose preference name has no number.
		app.getSharedPreferences("reporting", 0).edit().putBoolean("-1", true).commit();
		SharedPreferences flags = app.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(null), 0);
		flags.edit().putBoolean("sdkSettings", true).commit();
		ActivityController<AdstirsdkActivity> screen = Robolectric.buildActivity(AdstirsdkActivity.class).setup();

		LinearLayout layout = screen.get().findViewById(R.id.layout_main);
		assertEquals(3, layout.getChildCount());
		assertEquals(R.id.button1, layout.getChildAt(0).getId());
		Button button2 = (Button) layout.getChildAt(1);
		assertEquals(R.id.button2, button2.getId());
		assertEquals("終了(のときに呼ばれるメソッド実行)", button2.getText());
		assertEquals(Integer.valueOf(1), ((AdstirView) layout.getChildAt(2)).getSpotNo());

		// performClick runs the button's click handler at once, so the flag is already false on
		// the next line.
		button2.performClick();
		assertFalse(flags.getBoolean("sdkSettings", true));
		// The flag is set again, so the check after destroy shows that closing the activity clears
		// it by itself.
		flags.edit().putBoolean("sdkSettings", true).commit();
		screen.pause().stop().destroy();
		assertFalse(flags.getBoolean("sdkSettings", true));
	}
}
