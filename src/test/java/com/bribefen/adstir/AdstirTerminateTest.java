/*
 * Tests that constructing an AdstirTerminate clears the sdkSettings flag of each spot listed in
 * the "reporting" preferences. It also posts each spot's stored impression counts, one request per
 * day, to a local HTTP server that records each body by its date. Counts for days answered 200 are
 * removed, the day answered 500 keeps its count, and an entry whose key isn't "sdk id:day" is
 * dropped. With no active network the terminator stops after the first spot, so exactly one of two
 * flags is cleared.
 */
package com.bribefen.adstir;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.bribefen.adstir.util.AdstirUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdstirTerminateTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void clearsEverySpotsFlagAndReportsItsImpressionsPerDay() throws Exception {
		// The platform (pointed at this machine by src/test/resources/hosts) takes each day's report
		// but day 300's, and answers each with a body.
		Map<String, String> reports = new ConcurrentHashMap<String, String>();
		// Loopback port 80; a backlog of 0 means the system default.
		HttpServer platform = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		platform.createContext("/report/", exchange -> {
			String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			// Takes the digits between "&date=" and the next "&" in the decoded body, and (?s)
			// lets .* span newlines; "a=1&date=100&b=2" gives "100".
			String day = body.replaceAll("(?s).*&date=(\\d+)&.*", "$1");
			reports.put(day, body);
			// Length 2 matches the "{}" body written next.
			exchange.sendResponseHeaders(day.equals("300") ? 500 : 200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		platform.start();
		try {
			// "x" (iterated first) is not a spot and is skipped; "-1" is the spot without a number.
			register("x", "1", "-1");
			SharedPreferences counts = app.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(1), 0);
			// Keys are "sdk id:day". Day 100 has 7→3 and 5→1, day 200 has 7→2, and day 300 has
			// 5→4, while "broken" has no colon.
			counts.edit().putInt("7:100", 3).putInt("5:100", 1).putInt("7:200", 2).putInt("5:300", 4).putInt("broken", 1).commit();
			new AdstirTerminate(Robolectric.buildActivity(Activity.class).create().get());

			// The flags are already cleared when the constructor returns, but the reports may
			// still be on their way, hence the wait below.
			assertFalse(flag(1) || flag(null));
			// One report a day for spot 1; only the days answered 200 are removed, and the malformed entry goes.
			AdstirViewTest.waitUntil(() -> reports.size() == 3 && counts.getAll().keySet().equals(Set.of("5:300")));
			String day100 = reports.get("100");
			assertTrue(day100.contains("{\"sdk_id\":\"7\",\"impression\":\"3\"}") && day100.contains("{\"sdk_id\":\"5\",\"impression\":\"1\"}"));
			assertTrue(reports.get("200").contains("data={\"data\":[{\"sdk_id\":\"7\",\"impression\":\"2\"}]}"));
			assertTrue(day100.contains("app_id=YOUR_ADSTIR_APP_ID") && day100.endsWith("ad_spot_no=1"));
		} finally {
			platform.stop(0);
		}
	}

	@Test
	public void withoutNetworkStopsAfterTheFirstSpot() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		register("1", "2");
		new AdstirTerminate(Robolectric.buildActivity(Activity.class).create().get());
		// Exactly one of the two flags is cleared; which one depends on the order in which the
		// "reporting" entries are read.
		assertTrue(flag(1) != flag(2));
	}

	/** Spots under "reporting", each with its sdkSettings flag set as AdstirView sets it. */
	private void register(String... spots) {
		SharedPreferences.Editor reporting = app.getSharedPreferences("reporting", 0).edit();
		for (String spot : spots) {
			reporting.putBoolean(spot, true);
			if (!spot.equals("x")) {
				// "-1" maps to a null spot number, that is, the preference name without a suffix.
				Integer spotNo = spot.equals("-1") ? null : Integer.valueOf(spot);
				app.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(spotNo), 0).edit().putBoolean("sdkSettings", true).commit();
			}
		}
		reporting.commit();
	}

	private boolean flag(Integer spotNo) {
		return app.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(spotNo), 0).getBoolean("sdkSettings", false);
	}
}
