/*
 * Robolectric tests of the banner AdView, which report through the shared reports list filled by
 * the listener's callbacks. Each test waits for a report by idling the main looper. With test mode
 * set in the manifest metadata and the text-ad background preloaded into the static image cache,
 * the view reports one success and shows a mutable copy of the background. A tap then opens a
 * browsable link carrying the installation id. Without test mode the fetch fails, a failure is
 * reported and the blank image stays. A view detached and quickly reattached ends its first ad
 * loop thread and keeps one running.
 */
package com.bribefen.adsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Adsta banner (its servers can't be reached here). */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private final List<String> reports = new ArrayList<String>();
	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity, which it
	 * destroys at the end.
	 */
	private ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();

	@Test
	@SuppressWarnings("unchecked")
	public void showsTheTestModeAdAndOpensItsLinkOnTap() throws Exception {
		// Text ads are drawn on a background from the banner host: put one where the banner caches it.
		Bitmap background = Bitmap.createBitmap(320, 48, Bitmap.Config.ARGB_8888);
		// imageCache is static, hence get(null) below.
		Field cache = AdView.class.getDeclaredField("imageCache");
		cache.setAccessible(true);
		((Map<String, Bitmap>) cache.get(null)).put("http://banner-service.example/htdocs/image/txt_bg.gif", background);
		// Set to 1 before attach, which starts the view.
		shadowOf(screen.get().getPackageManager()).getInternalMutablePackageInfo(screen.get().getPackageName())
				.applicationInfo.metaData.putInt("ADSTA_TEST_MODE", 1);
		AdView adView = attach();
		ViewFlipper flipper = (ViewFlipper) adView.getChildAt(0);

		waitForReport();
		assertEquals(List.of("received"), reports);
		// The ad is drawn on a mutable copy of the background and is the child now shown.
		Bitmap ad = ((BitmapDrawable) ((ImageView) flipper.getCurrentView()).getDrawable()).getBitmap();
		assertNotSame(background, ad);
		assertTrue(ad.isMutable() && ad.getWidth() == 320 && ad.getHeight() == 48);

		long now = System.currentTimeMillis();
		// A down and an up at the same point make a tap; the activity it starts is recorded by the
		// shadow activity, not launched.
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent link = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link carries the same value Installation.id returns for this context.
		assertEquals("http://admin.banner-service.example/?uid=" + Installation.id(screen.get()), link.getDataString());
		assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
		screen.pause().stop().destroy();
	}

	@Test
	public void reportsAFailedFetchAndShowsNothing() throws Exception {
		AdView adView = attach();
		ImageView shown = (ImageView) ((ViewFlipper) adView.getChildAt(0)).getCurrentView();
		// Taken before waiting, so it can be compared by identity with what is shown afterwards.
		Bitmap blank = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		waitForReport();
		assertEquals(List.of("failed"), reports);
		assertSame(blank, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		screen.pause().stop().destroy();
	}

	@Test
	public void reattachedKeepsOneAdLoop() throws Exception {
		AdView adView = attach();
		waitForReport();
		Field loop = AdView.class.getDeclaredField("thread");
		loop.setAccessible(true);
		Thread first = (Thread) loop.get(adView);
		// Taken off the screen and put back at once, while the first loop waits for its next round.
		screen.get().setContentView(new View(screen.get()));
		screen.get().setContentView(adView);
		// Waits up to 3 seconds for the first loop thread to end.
		first.join(3000);
		assertFalse(first.isAlive());
		assertTrue(((Thread) loop.get(adView)).isAlive());
		screen.pause().stop().destroy();
	}

	private AdView attach() {
		AdView adView = new AdView(screen.get());
		adView.setListener(new AdListener() {
			public void onReceived() {
				reports.add("received");
			}

			public void onFailed() {
				reports.add("failed");
			}
		});
		screen.get().setContentView(adView);
		// The listener is set before the view enters the window and the activity is started,
		// resumed and made visible.
		screen.start().resume().visible();
		return adView;
	}

	private void waitForReport() throws InterruptedException {
		// Up to 6000 rounds with a 5 ms sleep each, about 30 seconds plus idling time; idling runs
		// the queued main-looper tasks, so callbacks posted there reach the listener.
		for (int i = 0; i < 6000 && reports.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		if (reports.isEmpty()) {
			fail("timed out");
		}
	}
}
