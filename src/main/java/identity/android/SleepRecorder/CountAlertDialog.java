package identity.android.SleepRecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown while asleep: the time now and the time passed on MainActivity.mStopWatch, kept current
 * once a second. The wake-up button dismisses it, which runs MainActivity's onDismissListener.
 */
public class CountAlertDialog extends AlertDialog implements Runnable {

	private final Handler handler = new Handler();
	private final TextView TvTimeNow;
	private final TextView TvTimePast;

	public CountAlertDialog(Context context) {
		super(context);
		setTitle(R.string.CountAlertDialog_Title);

		LinearLayout LlCount = new LinearLayout(context);
		LlCount.setOrientation(LinearLayout.VERTICAL);
		LlCount.setPadding(32, 16, 32, 16);
		TvTimeNow = new TextView(context);
		TvTimePast = new TextView(context);
		LlCount.addView(TvTimeNow);
		LlCount.addView(TvTimePast);
		setView(LlCount);

		/* "おはよう" button: a button without listener dismisses the dialog */
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.CountAlertDialog_WakeUp), (DialogInterface.OnClickListener) null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		run();
	}

	@Override
	protected void onStop() {
		handler.removeCallbacks(this);
		super.onStop();
	}

	/* Redraw the times, then again in one second */
	@Override
	public void run() {
		TvTimeNow.setText(getContext().getString(R.string.CountAlertDialog_TimeNow) + IdentityActivity_ver1.getTime());
		TvTimePast.setText(getContext().getString(R.string.CountAlertDialog_TimePast) + Stopwatch.convertTimeStr(MainActivity.mStopWatch.getMainTimeMilliSeconds()));
		handler.postDelayed(this, 1000);
	}
}
