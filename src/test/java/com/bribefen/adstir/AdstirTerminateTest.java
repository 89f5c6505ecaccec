package com.bribefen.adstir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bribefen.adstir.util.AdstirUtil;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdstirTerminateTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void clearsEverySpotsFlagAndReportsItsImpressionsPerDay() throws Exception {
		// "x" (iterated first) is not a spot and is skipped; "-1" is the spot without a number.
		register("x", "1", "-1");
		app.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(1), 0).edit()
				.putInt("7:100", 3).putInt("5:100", 1).putInt("7:200", 2).putInt("broken", 1).commit();
		new AdstirTerminate(Robolectric.buildActivity(Activity.class).create().get());

		assertFalse(flag(1) || flag(null));
		// One report a day for spot 1 (its parameters as NoticeOfResults logs them); the platform
		// can't answer 200 here, so the counts stay and only the malformed entry is dropped.
		waitUntil(() -> ShadowLog.getLogsForTag("NoticeOfResults").stream().filter(l -> l.msg.equals("Report API Exception")).count() == 2);
		String day100 = report("date=100,"), day200 = report("date=200,");
		assertTrue(day100.contains("{\"sdk_id\":\"7\",\"impression\":\"3\"}") && day100.contains("{\"sdk_id\":\"5\",\"impression\":\"1\"}"));
		assertTrue(day200.contains("data={\"data\":[{\"sdk_id\":\"7\",\"impression\":\"2\"}]}"));
		assertTrue(day100.contains("app_id=YOUR_ADSTIR_APP_ID") && day100.endsWith("ad_spot_no=1]"));
		assertEquals(Set.of("7:100", "5:100", "7:200"), app.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(1), 0).getAll().keySet());
	}

	@Test
	public void withoutNetworkStopsAfterTheFirstSpot() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		register("1", "2");
		new AdstirTerminate(Robolectric.buildActivity(Activity.class).create().get());
		assertTrue(flag(1) != flag(2));
	}

	/** Spots under "reporting", each with its sdkSettings flag set as AdstirView sets it. */
	private void register(String... spots) {
		SharedPreferences.Editor reporting = app.getSharedPreferences("reporting", 0).edit();
		for (String spot : spots) {
			reporting.putBoolean(spot, true);
			if (!spot.equals("x")) {
				Integer spotNo = spot.equals("-1") ? null : Integer.valueOf(spot);
				app.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(spotNo), 0).edit().putBoolean("sdkSettings", true).commit();
			}
		}
		reporting.commit();
	}

	private boolean flag(Integer spotNo) {
		return app.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(spotNo), 0).getBoolean("sdkSettings", false);
	}

	private static String report(String part) {
		return ShadowLog.getLogsForTag("NoticeOfResults").stream().map(l -> l.msg).filter(m -> m.contains(part)).findFirst().orElse("");
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 6000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out");
	}
}
