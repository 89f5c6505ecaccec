package identity.android.SleepRecorder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches MainActivity as the launcher does, lets the 4 s splash
 * run out, prints what the main screen shows and saves it as target/mainscreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		System.out.println("== " + activity.getString(R.string.app_name) + " ==");
		System.out.println(activity.getString(R.string.Main_NumberOfRecorded) + ":" + text(activity, R.id.TvRegister));
		System.out.println(activity.getString(R.string.Main_AverageOfSleepingTime) + ":" + text(activity, R.id.TvSleepTime));
		System.out.println("status: " + text(activity, R.id.TvStatus));
		System.out.println("buttons: [" + text(activity, R.id.BtnRegister) + "] [" + text(activity, R.id.BtnReset) + "]");
		Intent onTop = shadowOf(activity).getNextStartedActivity();
		System.out.println("opened on top: " + (onTop == null ? "nothing" : onTop.getComponent().getClassName()));

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Robolectric ends the fade without drawing it, which leaves the faded-out splash behind as
		// a disappearing view; a device drops it on the next frame.
		((ViewGroup) activity.findViewById(android.R.id.content)).clearDisappearingChildren();
		decor.draw(new Canvas(bitmap));
		File png = new File("target/mainscreen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + png.getAbsolutePath());
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
