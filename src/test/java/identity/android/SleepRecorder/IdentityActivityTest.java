/*
 * Runs the terms-of-use flow shared by MainActivity and TermOfUseActivity. A launch with
 * ACTION_MAIN stores today's date in the "identity.android.IdentityActivity" preferences and,
 * while the show flag is set or enough days have passed, opens the terms screen. Agreeing or
 * refusing there, or in the immunity dialog, writes that flag, which later launches read. The
 * tests also cover the no-network, info and immunity dialogs and the static date parsing and
 * formatting helpers. Each test runs in an afternoon time zone set before it and restored after
 * it, and tearDown shuts down the timer executor of every terms screen the test built.
 */
package identity.android.SleepRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The terms of use, the dialogs and date helpers of IdentityActivity_ver1. */
@RunWith(RobolectricTestRunner.class)
public class IdentityActivityTest {
	/**
	 * Preference key holding the last date the terms were shown, in getDate's y/m/d form.
	 */
	private static final String DATE = "dialog_last_show_date";
	/**
	 * Preference key of the flag that, while true, makes a launch show the terms again.
	 */
	private static final String SHOW = "show_dialog_permission";
	/**
	 * Every TermOfUseActivity built here, kept so tearDown can shut down its executor.
	 */
	private final List<TermOfUseActivity> terms = new ArrayList<>();
	/**
	 * The default zone before the test, put back in tearDown.
	 */
	private TimeZone zone;

	/** The app reads the real clock for dates: a zone where it is now about 14:00 keeps midnight far. */
	@Before
	public void afternoonZone() {
		zone = TimeZone.getDefault();
		// The offset 14 minus the UTC hour puts local time near 14:00; at 03:xx UTC it is
		// GMT+11:00, and at 22:xx UTC it is GMT-08:00. The whole range +14 to -09 consists of
		// valid offsets.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// "%+03d" always writes a sign and two digits, for example "+11" or "-08".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
	}

	/** Stops the terms screen's own one-second timer thread, which would outlive the test. */
	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		// The executor lives in a private field named "service", so it is read by reflection; it
		// is null if the screen never started it.
		java.lang.reflect.Field f = TermOfUseActivity.class.getDeclaredField("service");
		f.setAccessible(true);
		for (TermOfUseActivity t : terms) {
			if (f.get(t) != null) {
				((ExecutorService) f.get(t)).shutdownNow();
			}
		}
	}

	private static SharedPreferences prefs() {
		// This is the same preferences file the activities read and write, so tests can seed and
		// inspect the stored flag and date.
		return RuntimeEnvironment.getApplication().getSharedPreferences("identity.android.IdentityActivity", Context.MODE_PRIVATE);
	}

	/** The screen MainActivity opened on top, or null. */
	private static String launch(String action) {
		// setup() runs create, start and resume, and any screen MainActivity starts on the way is
		// recorded as the next started activity.
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private TermOfUseActivity terms() {
		TermOfUseActivity t = Robolectric.buildActivity(TermOfUseActivity.class).setup().get();
		terms.add(t);
		return t;
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Button handlers may post work to the main looper, and idling runs that work before the
		// assertions look at its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		// Writes the date without zero padding and with the month plus one, because Calendar
		// months start at 0; 5 March 2024 becomes "2024/3/5", the form getDate is checked to use
		// below.
		return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE);
	}

	@Test
	public void mainLaunchOpensTermsPageAndAgreeingStopsIt() {
		// A launch without ACTION_MAIN neither opens the terms nor stores a date.
		assertNull(launch(null));
		assertNull(prefs().getString(DATE, null));
		assertEquals(TermOfUseActivity.class.getName(), launch(Intent.ACTION_MAIN));
		assertEquals(IdentityActivity_ver1.getDate(), prefs().getString(DATE, null));

		TermOfUseActivity t = terms();
		// Loading the terms page in the WebView goes together with a ProgressDialog shown while it
		// loads.
		assertEquals("http://app-vendor.example/android/termsofuse.html",
				shadowOf((WebView) t.findViewById(R.id.termofusewebview)).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Agreeing clears the show flag and closes the screen, so the next main launch opens
		// nothing.
		t.findViewById(R.id.btnAgreement).performClick();
		assertFalse(prefs().getBoolean(SHOW, true));
		assertTrue(t.isFinishing());
		assertNull(launch(Intent.ACTION_MAIN));
	}

	@Test
	public void refusingTermsOpensUninstallAndKeepsAsking() {
		TermOfUseActivity t = terms();
		// Refusing requests removal of this app's package, leaves the flag true and closes the
		// screen, so the next launch asks again.
		t.findViewById(R.id.btnRrefusal).performClick();
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, next.getAction());
		assertEquals(Uri.parse("package:identity.android.SleepRecorder"), next.getData());
		assertTrue(prefs().getBoolean(SHOW, false));
		assertTrue(t.isFinishing());
		assertEquals(TermOfUseActivity.class.getName(), launch(Intent.ACTION_MAIN));
	}

	@Test
	public void afterAgreeingTermsOpenAgainOnlyOnceThirtyDaysHavePassed() {
		// With agreement stored, a date 29 days old neither opens the terms nor changes the date,
		// while a date 31 days old opens them and rewrites the date to today.
		prefs().edit().putBoolean(SHOW, false).putString(DATE, daysAgo(29)).commit();
		assertNull(launch(Intent.ACTION_MAIN));
		assertEquals(daysAgo(29), prefs().getString(DATE, null));
		prefs().edit().putString(DATE, daysAgo(31)).commit();
		assertEquals(TermOfUseActivity.class.getName(), launch(Intent.ACTION_MAIN));
		assertEquals(daysAgo(0), prefs().getString(DATE, null));
	}

	@Test
	public void restartingTermsWhileLoadingEndsFirstWaitDialogAndTimer() throws Exception {
		ActivityController<TermOfUseActivity> c = Robolectric.buildActivity(TermOfUseActivity.class).setup();
		terms.add(c.get());
		Dialog first = ShadowDialog.getLatestDialog();
		java.lang.reflect.Field f = TermOfUseActivity.class.getDeclaredField("service");
		f.setAccessible(true);
		ExecutorService firstTimer = (ExecutorService) f.get(c.get());
		// Coming back through onRestart must dismiss the first wait dialog and shut down the first
		// timer, and a fresh dialog must be showing afterwards.
		c.pause().stop().restart().resume();
		assertFalse(first.isShowing());
		assertTrue(firstTimer.isShutdown());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void termsWithoutNetworkAskToOpenWirelessSettings() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With no active network, the screen shows the network alert and does not load the page.
		shadowOf(cm).setActiveNetworkInfo(null);
		TermOfUseActivity t = terms();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(t.getString(R.string.Net_dialog_Message), shadowOf(d).getMessage().toString());
		assertNull(shadowOf((WebView) t.findViewById(R.id.termofusewebview)).getLastLoadedUrl());
		// The positive button opens the wireless settings for a result and dismisses the alert.
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(t).getNextStartedActivityForResult().intent.getAction());
		assertFalse(d.isShowing());
		// A network that is present but DISCONNECTED still makes isConnected false, so
		// connectivity depends on the network's state and not only on its presence.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(TermOfUseActivity.isConnected(t));
	}

	@Test
	public void infoDialogShowsReleasePageAsLink() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The release line of the info dialog must show the URL text, carry a URLSpan with that
		// same URL, and use LinkMovementMethod so it can be tapped.
		a.InfoDialog();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.InfoDialog_Title), shadowOf(d).getTitle().toString());
		TextView link = shadowOf(d).getView().findViewById(R.id.TvRelease2);
		String url = a.getString(R.string.InfoDialog_Release2);
		assertEquals(url, link.getText().toString());
		assertEquals(url, ((Spanned) link.getText()).getSpans(0, url.length(), URLSpan.class)[0].getURL());
		assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void immunityDialogUseStoresFalseAndNotUseOpensUninstallAndStoresTrue() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.ImmunityDialog();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.ImmunityDialog_Message), ((TextView) shadowOf(d).getView()).getText().toString());
		// "Use" stores false and starts nothing; the second round checks that "not use" requests
		// removal and stores true.
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertFalse(prefs().getBoolean(SHOW, true));
		assertNull(shadowOf(a).getNextStartedActivity());

		a.ImmunityDialog();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, next.getAction());
		assertEquals(Uri.parse("package:identity.android.SleepRecorder"), next.getData());
		assertTrue(prefs().getBoolean(SHOW, false));
	}

	/**
	 * Builds the expected time in the default zone; the month is shifted by one and the
	 * milliseconds are set separately because the constructor leaves them at 0.
	 */
	private static void assertCalendar(String text, int y, int mo, int d, int h, int mi, int s, int ms) {
		Calendar want = new GregorianCalendar(y, mo - 1, d, h, mi, s);
		want.set(Calendar.MILLISECOND, ms);
		assertEquals(text, want.getTimeInMillis(), IdentityActivity_ver1.toCalendar(text).getTimeInMillis());
	}

	@Test
	public void toCalendarReadsEachListedFormat() {
		// Accepted forms cover compact yyyyMMdd, text padded with spaces, two-digit years read as
		// 20xx, dashes or slashes, and times to minutes, seconds or fractions. A single fraction
		// digit ".5" means 500 ms, not 5.
		assertCalendar("20110122", 2011, 1, 22, 0, 0, 0, 0);
		assertCalendar(" 2010-8-8 ", 2010, 8, 8, 0, 0, 0, 0);
		assertCalendar("10/08/08", 2010, 8, 8, 0, 0, 0, 0);
		assertCalendar("2010/08/08 14:15", 2010, 8, 8, 14, 15, 0, 0);
		assertCalendar("2010-08-08 14:15:16", 2010, 8, 8, 14, 15, 16, 0);
		assertCalendar("2010-08-08 14:15:16.321", 2010, 8, 8, 14, 15, 16, 321);
		assertCalendar("2010-08-08 14:15:16.5", 2010, 8, 8, 14, 15, 16, 500);
		assertCalendar("20100808 14:15:16", 2010, 8, 8, 14, 15, 16, 0);
	}

	@Test
	public void toCalendarRejectsMalformedText() {
		// Covered cases are null, a missing day, an hour without minutes, a three-digit month,
		// letters and month 13. getTimeInMillis stays inside the try, so the exception may come
		// from parsing or from computing the calendar's time.
		String[] bad = {null, "2010/8", "2010-08-08 14", "2010/123/08", "abcdefgh", "2010/13/08"};
		for (String text : bad) {
			try {
				IdentityActivity_ver1.toCalendar(text).getTimeInMillis();
				fail(text);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void dateHelpersWriteNowInTheirFormats() {
		Calendar now = Calendar.getInstance();
		String dateTime = IdentityActivity_ver1.getDateAndTime();
		assertTrue(dateTime, dateTime.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// getDateAndTime is zero-padded and has no milliseconds, so parsing it back may give a
		// time just under a second earlier than now; the check allows -1 s up to 60 s.
		long late = IdentityActivity_ver1.toCalendar(dateTime).getTimeInMillis() - now.getTimeInMillis();
		assertTrue(dateTime, late > -1000 && late < 60000);
		assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DATE),
				IdentityActivity_ver1.getDate());
		String time = IdentityActivity_ver1.getTime();
		assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d"));
		// Converts both times to seconds since midnight; a difference from 0 to 59 s holds only
		// because the afternoon zone keeps midnight out of the way.
		int seconds = Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(3, 5)) * 60
				+ Integer.parseInt(time.substring(6)) - now.get(Calendar.HOUR_OF_DAY) * 3600 - now.get(Calendar.MINUTE) * 60
				- now.get(Calendar.SECOND);
		assertTrue(time, seconds >= 0 && seconds < 60);
	}
}
