/*
 * Drives MainActivity through Robolectric: the launch splash, recording a sleep through
 * CountAlertDialog, reset, the average and status face, the options menu, the back key and the
 * rotating ad overlay. Helpers read view text and the face drawable's resource, advance the main
 * looper, and click buttons of the latest alert dialog. sleeps() writes rows straight into the
 * activity's mSleepDB and then calls CreateLayout so the screen reflects them. The content view's
 * children are read by index: main layout at 0, top bar at 2, and the overlay that makeAdvertising
 * adds at 3, so adding views changes what these lookups find.
 */
package identity.android.SleepRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import jp.co.cyberagent.applipromotion.AppliPromotionWallActivity;
import jp.co.galvetia.appc.sdk.android.LinearFloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** MainActivity, started as the app is, and the rules of its main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int face(Activity a) {
		// The face is identified by the resource id its background drawable was created from.
		return shadowOf(((ImageView) a.findViewById(R.id.IvFace)).getBackground()).getCreatedFromResId();
	}

	private static void idle(long ms) {
		// Moves the clock forward by ms and runs every main-looper task due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		// Idling with 0 runs handlers that the click posted without moving the clock.
		idle(0);
	}

	/** Stores rows with these sleeping times (null: not woken yet) and redraws the screen. */
	private static void sleeps(MainActivity a, Integer... minutes) {
		for (Integer m : minutes) {
			ContentValues v = new ContentValues();
			v.put(SleepDB.DataColumns.FALL_ASLEEP, "2024/01/01 23:00:00");
			// A null minute count stores NULL, like a sleep that has not been ended yet.
			v.put(SleepDB.DataColumns.SLEEPING_TIME, m);
			a.mSleepDB.insert(v);
		}
		// CreateLayout reads the database again, so the rows inserted above appear on screen.
		a.CreateLayout();
	}

	private static ViewGroup content(Activity a) {
		return a.findViewById(android.R.id.content);
	}

	/** The ad overlay's views in child order, each with the edge it is aligned to. */
	private static String ads(Activity a) {
		// Child 3 is the RelativeLayout that makeAdvertising adds over the screen.
		ViewGroup rl = (ViewGroup) content(a).getChildAt(3);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rl.getChildCount(); i++) {
			View v = rl.getChildAt(i);
			int[] rules = ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules();
			// Any view not aligned to the parent's top is reported as bottom.
			s.append(rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? " top:" : " bottom:").append(v.getClass().getSimpleName());
		}
		return s.toString().trim();
	}

	@Test
	public void launchFadesWhiteSplashOverFourSecondsThenShowsEmptyMainScreenAndSession() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
		MainActivity a = c.get();
		ViewGroup splash = (ViewGroup) content(a).getChildAt(0);
		assertEquals(Color.WHITE, ((ColorDrawable) splash.getBackground()).getColor());
		assertEquals(R.drawable.identity, shadowOf(((ImageView) splash.getChildAt(0)).getDrawable()).getCreatedFromResId());
		Animation fade = splash.getAnimation();
		Transformation t = new Transformation();
		// The fade is sampled by hand from start time 0: alpha is 1 at 0 ms and 0 at 4000 ms, and
		// at 3999 ms the main views are still absent.
		fade.setStartTime(0);
		fade.getTransformation(0, t);
		assertEquals(1f, t.getAlpha(), 0f);
		fade.getTransformation(3999, t);
		assertNull(a.findViewById(R.id.TvRegister));
		fade.getTransformation(4000, t);
		assertEquals(0f, t.getAlpha(), 0f);

		// Completing the lifecycle on an empty database shows " " plus the no-record text for both
		// count and average, an empty status and face 00.
		c.start().postCreate(null).resume().visible();
		String none = " " + a.getString(R.string.Main_NoRecord);
		assertEquals(none, text(a, R.id.TvRegister));
		assertEquals(none, text(a, R.id.TvSleepTime));
		assertEquals("", text(a, R.id.TvStatus));
		assertEquals(R.drawable.face_icon00, face(a));
		assertEquals(a.getString(R.string.Main_FallAsleep), text(a, R.id.BtnRegister));
		assertEquals(a.getString(R.string.Main_Reset), text(a, R.id.BtnReset));
		// main layout, bottom bar, top bar holding the appC view
		assertEquals(3, content(a).getChildCount());
		ViewGroup top = a.findViewById(R.id.llAppCView);
		assertEquals(top, content(a).getChildAt(2));
		assertTrue(top.getChildAt(0) instanceof LinearFloatView);

		// The two session log lines under the "FlurryAgent" tag come in order: start on the way
		// up, end on pause or stop.
		c.pause().stop();
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.startsWith("session start: MainActivity"));
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(1).msg.startsWith("session end: MainActivity"));
	}

	@Test
	public void fallAsleepThenWakeUpStoresWholeMinutesAndRedraws() {
		MainActivity a = launch();
		// Fall-asleep writes a row at once, with the start time in column 1 and a null wake-up
		// time in column 2, and then shows the count dialog.
		a.findViewById(R.id.BtnRegister).performClick();
		AlertDialog d = dialog();
		assertTrue(d instanceof CountAlertDialog && d.isShowing());
		Cursor c = a.mSleepDB.query(null, null, null, null);
		assertTrue(c.moveToFirst());
		assertTrue(c.getString(1).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(c.isNull(2));

		// 10 h 5 min 59 s is 36359 s, which the dialog's second child shows as 10:05:59 once the
		// looper runs its tick.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10 * 3600 + 5 * 60 + 59));
		idle(0);
		TextView past = (TextView) ((ViewGroup) shadowOf(d).getView()).getChildAt(1);
		assertEquals(a.getString(R.string.CountAlertDialog_TimePast) + "10:05:59", past.getText().toString());

		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		c = a.mSleepDB.query(null, null, null, null);
		assertTrue(c.moveToFirst());
		assertTrue(c.getString(2).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// 36359 s / 60 = 605.98, stored as 605 whole minutes because seconds are truncated, not
		// rounded.
		assertEquals(605, c.getInt(3));
		assertEquals(" 1" + a.getString(R.string.Main_Times), text(a, R.id.TvRegister));
		// 605 minutes read as 10 h 5 min; being above 480 minutes selects Status4 and face 04.
		assertEquals(" 10" + a.getString(R.string.Main_Hour) + "5" + a.getString(R.string.Main_Min), text(a, R.id.TvSleepTime));
		assertEquals(a.getString(R.string.Main_Status4), text(a, R.id.TvStatus));
		assertEquals(R.drawable.face_icon04, face(a));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		// Waking up resets the shared static stopwatch, so a further minute leaves it at 0.
		assertEquals(0, MainActivity.mStopWatch.getMainTimeMilliSeconds());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeScrollsToBothButtonsShownWhole() {
		MainActivity a = launch();
		ScrollView main = (ScrollView) content(a).getChildAt(0);
		// Scrolls to the end of the ScrollView's content; each button must then be shown at full
		// height, and that height must fit one line plus padding.
		main.scrollTo(0, main.getChildAt(0).getHeight());
		for (int id : new int[] {R.id.BtnRegister, R.id.BtnReset}) {
			TextView button = a.findViewById(id);
			Rect shown = new Rect();
			assertTrue(button.getGlobalVisibleRect(shown));
			assertEquals(button.getHeight(), shown.height());
			assertTrue(button.getHeight() >= button.getLineHeight() + button.getTotalPaddingTop() + button.getTotalPaddingBottom());
		}
	}

	@Test
	public void resetAsksThenCancelKeepsRecordsAndOkEmptiesThem() {
		MainActivity a = launch();
		sleeps(a, 300);
		a.findViewById(R.id.BtnReset).performClick();
		assertEquals(a.getString(R.string.ResetAlertDialog_Title), shadowOf(dialog()).getTitle().toString());
		assertEquals(a.getString(R.string.ResetAlertDialog_Message), shadowOf(dialog()).getMessage().toString());
		// Cancel keeps the row and the count, and OK empties the table, shows a toast and redraws
		// the empty screen.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, a.mSleepDB.query(null, null, null, null).getCount());
		assertEquals(" 1" + a.getString(R.string.Main_Times), text(a, R.id.TvRegister));

		a.findViewById(R.id.BtnReset).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, a.mSleepDB.query(null, null, null, null).getCount());
		assertEquals(a.getString(R.string.Toast_Truncate), ShadowToast.getTextOfLatestToast());
		assertEquals(" " + a.getString(R.string.Main_NoRecord), text(a, R.id.TvRegister));
		assertEquals(R.drawable.face_icon00, face(a));
	}

	@Test
	public void averageIsMeanOfAllRowsIncludingOneNotWokenFrom() {
		MainActivity a = launch();
		sleeps(a, 600, 721, null);
		// (600 + 721 + 0) / 3 = 440.33 min
		assertEquals(" 3" + a.getString(R.string.Main_Times), text(a, R.id.TvRegister));
		// 440.33 minutes show as 7 h 20 min, with the fraction dropped.
		assertEquals(" 7" + a.getString(R.string.Main_Hour) + "20" + a.getString(R.string.Main_Min), text(a, R.id.TvSleepTime));
	}

	@Test
	public void statusAndFaceChangeJustAfterFourSixAndEightHours() {
		MainActivity a = launch();
		int[] status = {R.string.Main_Status1, R.string.Main_Status2, R.string.Main_Status3, R.string.Main_Status4};
		int[] faces = {R.drawable.face_icon01, R.drawable.face_icon02, R.drawable.face_icon03, R.drawable.face_icon04};
		// Pairs of minutes and expected status index: each bound is exclusive, so 240 still gives
		// index 0 and 241 gives 1, 360 and 361 split 1 and 2, and 480 and 481 split 2 and 3.
		int[][] cases = {{240, 0}, {241, 1}, {360, 1}, {361, 2}, {480, 2}, {481, 3}};
		for (int[] k : cases) {
			// Truncating first leaves one row, so the average equals that row's minutes.
			a.mSleepDB.truncate();
			sleeps(a, k[0]);
			assertEquals(k[0] + " min", a.getString(status[k[1]]), text(a, R.id.TvStatus));
			assertEquals(k[0] + " min", faces[k[1]], face(a));
		}
	}

	@Test
	public void optionsMenuOpensInfoHelpPolicyAndPromotionWall() {
		MainActivity a = launch();
		ShadowActivity s = shadowOf(a);
		// Menu order matters: 0 opens the developer page, whose child 5 shows the mail text, 1 the
		// help dialog, 2 the terms screen, and 3 the promotion wall with its own enter and exit
		// animations.
		assertEquals(4, s.getOptionsMenu().size());
		assertTrue(s.clickMenuItem(0));
		Intent info = s.getNextStartedActivity();
		assertEquals(DeveloperInfoActivity.class.getName(), info.getComponent().getClassName());
		ViewGroup page = (ViewGroup) content(Robolectric.buildActivity(DeveloperInfoActivity.class, info).setup().get()).getChildAt(0);
		assertEquals(a.getString(R.string.InfoDialog_Mail2), ((TextView) page.getChildAt(5)).getText().toString());

		s.clickMenuItem(1);
		assertEquals(a.getString(R.string.HelpDialog_Title), shadowOf(dialog()).getTitle().toString());
		assertEquals(a.getString(R.string.HelpDialog_Message), ((TextView) shadowOf(dialog()).getView()).getText().toString());

		s.clickMenuItem(2);
		assertEquals(TermOfUseActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());

		s.clickMenuItem(3);
		assertEquals(AppliPromotionWallActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.applipromotion_wall_animation_zoom_in_with_fade_in, s.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.applipromotion_wall_animation_open_exit, s.getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void backAsksBeforeFinishingCancelStaysOkFinishes() {
		MainActivity a = launch();
		// Back key-down is consumed and opens a confirm dialog: Cancel keeps the activity, OK
		// finishes it.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(a.getString(R.string.dialog_title), shadowOf(dialog()).getTitle().toString());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	private static void back(MainActivity a, int closeDialog) throws Exception {
		// The back key's behaviour depends on the inherited private field close_dialog_set, set
		// here by reflection before key-down and key-up are sent.
		java.lang.reflect.Field f = IdentityActivity_ver1.class.getDeclaredField("close_dialog_set");
		f.setAccessible(true);
		f.setInt(a, closeDialog);
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	@Test
	public void backWhenDisabledPassesKeyOnAndWhenNoActionSwallowsIt() throws Exception {
		MainActivity a = launch();
		// With 3 the key goes on and the activity finishes; with 4 it is swallowed, with no dialog
		// and no finish.
		back(a, 3);
		assertTrue(a.isFinishing());
		MainActivity b = launch();
		back(b, 4);
		assertFalse(b.isFinishing());
		assertNull(dialog());
	}

	/** Idles to ms after start; drawing frames move the clock a little, hence the half-second margins below. */
	private static void idleTo(long start, long ms) {
		// Idles for the gap between the target time and the current uptime, because drawing has
		// already moved the clock a little.
		idle(start + ms - SystemClock.uptimeMillis());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void adsRotateAtTopAndBottomInConfiguredOrderAfterEachDisplayTime() {
		// The "ja-rJP" qualifier makes the default locale Japan, which selects the order of ads
		// tested here.
		assertEquals(Locale.JAPAN, Locale.getDefault());
		MainActivity a = launch();
		long start = SystemClock.uptimeMillis();
		a.makeAdvertising();
		idle(0);
		assertEquals("bottom:MasAdView top:AdlantisView", ads(a));
		// The second overlay view is 10% of displayHeight tall, cast to int, for example 192 for
		// 1920.
		assertEquals((int) (a.displayHeight * 0.1), ((ViewGroup) content(a).getChildAt(3)).getChildAt(1).getLayoutParams().height);
		// Switch times in ms after start; each one is checked 500 ms before, with the overlay
		// unchanged, and 500 ms after, with the new pair.
		long[] at = {10000, 15000, 25000, 45000, 55000, 75000};
		String[] shown = {
				"bottom:MasAdView top:MasAdView",
				"top:MasAdView bottom:AdlantisView",
				"top:MicroAdLayout bottom:AdView",
				"bottom:AdView top:AdView",
				"top:AdView bottom:MicroAdLayout",
				"top:AdlantisView bottom:MasAdView"};
		for (int i = 0; i < at.length; i++) {
			String before = ads(a);
			idleTo(start, at[i] - 500);
			assertEquals("before " + at[i], before, ads(a));
			idleTo(start, at[i] + 500);
			assertEquals("at " + at[i], shown[i], ads(a));
		}
		// After destroyAdvertising, 100 s more leave the last pair in place.
		a.destroyAdvertising();
		idle(100000);
		assertEquals(shown[5], ads(a));
	}

	@Test
	public void backWhenDisabledFinishesAndDestroyStopsAdRotation() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		a.makeAdvertising();
		idle(0);
		String shown = ads(a);
		back(a, 3);
		// Destroying the activity also stops the rotation, so the overlay stays as it was.
		c.pause().stop().destroy();
		idle(100000);
		assertEquals(shown, ads(a));
	}

	@Test
	@Config(qualifiers = "en-rUS-land")
	public void landscapeAdsAreBottomOnlyAndOutsideJapanImobileGivesWayAtOnce() {
		MainActivity a = launch();
		long start = SystemClock.uptimeMillis();
		a.makeAdvertising();
		idle(0);
		// In landscape outside Japan only a bottom view is shown; it changes at 15 s and again at
		// 25 s.
		assertEquals("bottom:MasAdView", ads(a));
		idleTo(start, 15500);
		assertEquals("bottom:AdlantisView", ads(a));
		idleTo(start, 25500);
		assertEquals("bottom:MicroAdLayout", ads(a));
	}
}
