/*
 * Robolectric tests of AdstirView on the SDK's sample activity at spot 1. They seed the weight,
 * priority, stock-status and sdkInitial preferences the view reads, then wait with waitUntil,
 * which idles the main looper, for the network it shows. Most waits also need the stock status of
 * "27", seeded false, to read true again; true is also the default once the key is gone. The cases
 * are: a weighted network shown and counted, a failing network marked out of stock and replaced by
 * the priority choice, stored ids passed into the i-mobile banner, and a missing app id that logs
 * an error and starts nothing.
 */
package com.bribefen.adstir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribefen.adserver.AdServerView;
import com.bribefen.adstir.util.AdstirUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import jp.co.imobile.android.AdView;

import mediba.ad.sdk.android.openx.MasAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** AdstirView on the SDK's sample screen (spot 1), with the answers the platform gave before. */
@RunWith(RobolectricTestRunner.class)
public class AdstirViewTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void showsTheWeightedNetworkAndCountsItsImpression() throws Exception {
		// The platform can't be reached here (its requests fail), so the stored answers decide.
		pref(AdstirUtil.getPreferenceWeightKey(1)).putString("7", "100").commit();
		pref(AdstirUtil.getPreferenceWeightStatusKey(1)).putBoolean("7", true).putBoolean("27", false).commit();
		AdstirView view = adstirView(Robolectric.buildActivity(AdstirsdkActivity.class).setup());

		waitUntil(() -> view.getChildAt(0) instanceof AdServerView && status("27"));
		assertEquals("AdServer YOUR_ADSTIR_APP_ID spot 1", ((TextView) ((AdServerView) view.getChildAt(0)).getChildAt(0)).getText());
		// An impression for "7" is counted under today's day key.
		assertTrue(app.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(1), 0).getInt("7:" + today(), 0) > 0);
		// Spot 1 is now listed under "reporting", the list AdstirTerminate walks.
		assertTrue(app.getSharedPreferences("reporting", 0).contains("1"));
	}

	@Test
	public void aNetworkThatFailsIsMarkedOutOfStockAndAnotherIsShown() throws Exception {
		// Without a network the Adsta banner fails; mediba (weight 0, priority 1) takes its place.
		disconnect();
		// "3" is chosen first by weight. Once it fails, "26", with weight 0, is chosen by its
		// priority of 1.
		pref(AdstirUtil.getPreferenceWeightKey(1)).putString("3", "100").putString("26", "0").commit();
		pref(AdstirUtil.getPreferencePriorityKey(1)).putString("3", "2").putString("26", "1").commit();
		pref(AdstirUtil.getPreferenceWeightStatusKey(1)).putBoolean("3", true).putBoolean("26", true).putBoolean("27", false).commit();
		// The value for "3" splits into media id m1 and slot id s1; the value for "26" is the
		// auid.
		pref(AdstirUtil.getPreferenceSdkInitialKey(1)).putString("3", "m1:delimiter:s1").putString("26", "auid9").commit();
		ActivityController<AdstirsdkActivity> screen = Robolectric.buildActivity(AdstirsdkActivity.class).setup();
		AdstirView view = adstirView(screen);

		waitUntil(() -> view.getChildAt(0) instanceof MasAdView && status("27"));
		assertEquals("mediba auid9", ((TextView) ((MasAdView) view.getChildAt(0)).getChildAt(0)).getText());
		// It is false because AdstaAdapter.onFailed called stockOver("3").
		assertFalse(status("3"));
		SharedPreferences counts = app.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(1), 0);
		// Both networks were counted: the one that failed and the one shown.
		assertTrue(counts.contains("3:" + today()) && counts.contains("26:" + today()));
		screen.pause().stop().destroy();
	}

	@Test
	public void theImobileNetworkShowsItsBannerWithTheStoredIdsAndIsCounted() throws Exception {
		pref(AdstirUtil.getPreferenceWeightKey(1)).putString("10", "100").commit();
		pref(AdstirUtil.getPreferenceWeightStatusKey(1)).putBoolean("10", true).putBoolean("27", false).commit();
		// I_MobileAdapter parses this into 1000 and 2000, which appear in the banner text.
		pref(AdstirUtil.getPreferenceSdkInitialKey(1)).putString("10", "1000:delimiter:2000").commit();
		AdstirView view = adstirView(Robolectric.buildActivity(AdstirsdkActivity.class).setup());

		waitUntil(() -> view.getChildAt(0) instanceof AdView && status("27"));
		assertEquals("i-mobile 1000/2000", ((TextView) ((AdView) view.getChildAt(0)).getChildAt(0)).getText());
		assertTrue(app.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(1), 0).getInt("10:" + today(), 0) > 0);
	}

	@Test
	public void withoutAnAppIdLogsItsErrorAndRequestsNothing() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("ADSTIR_APP_ID");
		AdstirView view = adstirView(Robolectric.buildActivity(AdstirsdkActivity.class).setup());
		// The window shows the view, as a device reports it (Robolectric's setup does not).
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		// Gives any thread started on visibility a second to act before the looper runs and the
		// checks are made.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowLog.getLogsForTag("AdstirView").stream().anyMatch(l -> l.msg.equals("you need setting ADSTIR_APP_ID for AndroidManifest.xml.")));
		// The settings thread marks its start in this flag before it requests anything.
		assertFalse(app.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(1), 0).contains("sdkSettings"));
		// No network view was added.
		assertEquals(0, view.getChildCount());
	}

	private AdstirView adstirView(ActivityController<AdstirsdkActivity> screen) {
		LinearLayout layout = screen.get().findViewById(R.id.layout_main);
		// The AdstirView is the layout's last child.
		return (AdstirView) layout.getChildAt(layout.getChildCount() - 1);
	}

	private SharedPreferences.Editor pref(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
	}

	private boolean status(String sdkId) {
		// Defaults to true, so an absent key counts as in stock.
		return app.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(1), 0).getBoolean(sdkId, true);
	}

	private void disconnect() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The day key of DistributionRecord: local midnight in seconds. */
	private static String today() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		// Formatting as yyyyMMdd and parsing back drops the time of day, and dividing by 1000
		// turns milliseconds into seconds; at 15:30 the result is that day's local 00:00 in
		// seconds.
		return Long.toString(day.parse(day.format(new Date())).getTime() / 1000L);
	}

	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 6000 rounds of 5 ms, about 30 seconds of sleep. The condition is checked right
		// after each idle, so it sees what the looper just ran; the method is package-private so
		// AdstirTerminateTest can reuse it.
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
