/*
 * Robolectric tests of the appC sample activity, checking the five children of its adv_layout_id
 * container in order: a time strip, two float views, a dialog button and a GID-remove button.
 * Buttons are driven by performClick, then the main looper is idled so that posted dialog and
 * broadcast work has run before asserting.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The appC sample screen. */
@RunWith(RobolectricTestRunner.class)
public class AppCTestTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets a freshly built and
	 * set-up activity and no state carries over.
	 */
	private final AppCTest screen = Robolectric.buildActivity(AppCTest.class).setup().get();
	private final LinearLayout layout = screen.findViewById(R.id.adv_layout_id);

	@Test
	public void showsTheTimeStripFloatViewsAndButtons() {
		assertEquals(5, layout.getChildCount());
		AppCTest.TestSurface strip = (AppCTest.TestSurface) layout.getChildAt(0);
		// The strip is 30 pixels high, matching the 320×30 bitmap drawn into below.
		assertEquals(30, strip.getLayoutParams().height);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 30, Bitmap.Config.ARGB_8888));
		long before = System.currentTimeMillis();
		// onDraw is called directly; its first text must be the current time in milliseconds, so
		// it is parsed and bracketed by timestamps taken before and after drawing.
		strip.onDraw(canvas);
		long drawn = Long.parseLong(shadowOf(canvas).getDrawnTextEvent(0).text);
		assertTrue(before <= drawn && drawn <= System.currentTimeMillis());
		assertEquals(Color.GREEN, shadowOf(canvas).getDrawnTextEvent(0).paint.getColor());

		assertFloatView(1, "appC A", 0xFFFFB6C1);
		assertFloatView(2, "appC B", Color.GREEN);
		assertEquals("ダイアログ起動", ((Button) layout.getChildAt(3)).getText());
		assertEquals("内部GID削除", ((Button) layout.getChildAt(4)).getText());
	}

	@Test
	public void dialogButtonShowsTheAgreementWhoseYesCancelsIt() {
		layout.getChildAt(3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		boolean[] cancelled = { false };
		// The listener is set after the dialog is shown and before the click, so it records the
		// cancel caused by the positive button.
		dialog.setOnCancelListener(d -> cancelled[0] = true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Cancel and dismiss are handled through the main looper, so it must be idled before the
		// state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled[0]);
		assertFalse(dialog.isShowing());
		// Other dialog ids get no dialog.
		assertFalse(screen.showDialog(1, null));
	}

	@Test
	public void removeButtonSendsTheOrderedGidRemoveBroadcast() {
		List<String> seen = new ArrayList<String>();
		// Registered on the activity with the remove action and not exported, so the receiver only
		// sees the broadcast sent within the app.
		screen.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each record joins the result code, the result data and the count of appC-STARTER
				// log lines when the receiver runs; the expected count of 0 shows the log line is
				// written only after this receiver has run.
				seen.add(getResultCode() + " " + getResultData() + " " + ShadowLog.getLogsForTag("appC-STARTER").size());
			}
		}, new IntentFilter("jp.co.galvetia.appc.sdk.android.remote.command.gid.remove"), Context.RECEIVER_NOT_EXPORTED);
		layout.getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(Activity.RESULT_OK + " r1 0"), seen);
		assertEquals(":network:remove id", ShadowLog.getLogsForTag("appC-STARTER").get(0).msg);
	}

	/**
	 * Checks that the child at index is a LinearFloatView whose first child shows the label and
	 * whose background is a ColorDrawable of the given colour.
	 */
	private void assertFloatView(int index, String label, int color) {
		LinearFloatView view = (LinearFloatView) layout.getChildAt(index);
		assertEquals(label, ((TextView) view.getChildAt(0)).getText());
		assertEquals(color, ((ColorDrawable) view.getBackground()).getColor());
	}
}
