package com.bribefen.adstir.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ChooseSdk's rules over the stored weights, priorities and stock (installed here: 3, 5, 7, 10, 26). */
@RunWith(RobolectricTestRunner.class)
public class ChooseSdkTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private AdstirView view;

	@Before
	public void setUp() {
		// Without ADSTIR_APP_ID the view starts no thread of its own; only its spot (2) is used.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("ADSTIR_APP_ID");
		view = new AdstirView(Robolectric.buildActivity(Activity.class).create().get(), 2);
	}

	@Test
	public void choosesByWeightAmongInstalledNetworksOnly() {
		// 2 (AdMob SDK missing) and 9 (Nend missing) are not installed, 3's weight is out of range,
		// and a weight beats any priority.
		store("5", "50", "0", true, "7", "50", "0", true, "2", "100", "0", true, "9", "100", "0", true,
				"3", "101", "0", true, "26", "0", "1", true);
		assertEquals(Set.of("5", "7"), chooseOften());
	}

	@Test
	public void choosesTheLowestPriorityWhenAllWeightsAreZero() {
		// Priorities compare as numbers; "0" and "null" mean none; 2 is not installed.
		store("3", "0", "10", true, "5", "0", "9", true, "7", "0", "0", true, "26", "0", "null", true, "2", "0", "1", true);
		assertEquals("5", choose());
	}

	@Test
	public void skipsNetworksOutOfStock() {
		store("7", "100", "0", false, "5", "0", "1", false, "26", "0", "2", true);
		assertEquals("26", choose());
		store("26", "0", "2", false);
		assertEquals("0", choose());
	}

	@Test
	public void outOfStockNetworksStayOutUntilAllAreOutThenAllReturn() throws Exception {
		// The platform (pointed at this machine by src/test/resources/hosts) weighs 5 and 7 alike.
		HttpServer platform = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		platform.createContext("/weight/", exchange -> {
			byte[] body = "{\"data\":[{\"sdk_id\":\"5\",\"weight\":\"50\",\"priority\":\"0\"},{\"sdk_id\":\"7\",\"weight\":\"50\",\"priority\":\"0\"}]}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		platform.start();
		try {
			Weights weights = new Weights(view.getContext());
			weights.setSpotNo(2);
			weights.setParams("app");
			weights.init();
			weights.request();
			weights.stockOver("5");
			weights.request();
			assertEquals(Set.of("7"), chooseOften());
			weights.stockOver("7");
			weights.request();
			assertEquals(Set.of("5", "7"), chooseOften());
		} finally {
			platform.stop(0);
		}
	}

	/** Stores sdk_id, weight, priority, in stock, ... as Weights stores the platform's answer. */
	private void store(Object... entries) {
		SharedPreferences.Editor weights = app.getSharedPreferences(AdstirUtil.getPreferenceWeightKey(2), 0).edit();
		SharedPreferences.Editor priorities = app.getSharedPreferences(AdstirUtil.getPreferencePriorityKey(2), 0).edit();
		SharedPreferences.Editor status = app.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(2), 0).edit();
		for (int i = 0; i < entries.length; i += 4) {
			String id = (String) entries[i];
			weights.putString(id, (String) entries[i + 1]);
			priorities.putString(id, (String) entries[i + 2]);
			status.putBoolean(id, (Boolean) entries[i + 3]);
		}
		weights.commit();
		priorities.commit();
		status.commit();
	}

	private Set<String> chooseOften() {
		Set<String> chosen = new TreeSet<String>();
		for (int i = 0; i < 60; i++) {
			chosen.add(choose());
		}
		return chosen;
	}

	private String choose() {
		ChooseSdk chooseSdk = new ChooseSdk(app, view);
		chooseSdk.execute();
		return chooseSdk.getChooseSDKId();
	}
}
