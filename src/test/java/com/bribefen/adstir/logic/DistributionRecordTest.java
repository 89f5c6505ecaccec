/*
 * Constructing a DistributionRecord counts one hit per network id and day, in a preferences file
 * chosen by the spot number, and registers that spot in the "reporting" preferences. Two calls for
 * network "7" and one for "5" on spot 1 give counts 2 and 1, while the null spot gets its own file
 * and registry entry.
 */
package com.bribefen.adstir.logic;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bribefen.adstir.util.AdstirUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistributionRecordTest {

	@Test
	public void countsPerNetworkAndDayPerSpotAndRegistersTheSpot() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		new DistributionRecord(app, "7", 1);
		new DistributionRecord(app, "7", 1);
		new DistributionRecord(app, "5", 1);
		// A null spot number is counted in a separate file from spot 1 and does not add to spot
		// 1's counts.
		new DistributionRecord(app, "7", null);

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Formatting today as yyyyMMdd and parsing it back gives local midnight, and dividing by
		// 1000 gives the day key in seconds since the epoch.
		String day = Long.toString(format.parse(format.format(new Date())).getTime() / 1000L);
		assertEquals(Map.of("7:" + day, 2, "5:" + day, 1), app.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(1), 0).getAll());
		assertEquals(Map.of("7:" + day, 1), app.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(null), 0).getAll());
		// The spot without a number is registered as "-1".
		assertEquals(Set.of("1", "-1"), app.getSharedPreferences("reporting", 0).getAll().keySet());
	}
}
