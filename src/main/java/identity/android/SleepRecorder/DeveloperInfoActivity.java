package identity.android.SleepRecorder;

import android.app.Activity;
import android.os.Bundle;

/**
 * The developer's information, opened from the options menu.
 */
public class DeveloperInfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.developerinfoactvity);
	}
}
