/*
 * Shows a fading logo splash, then a screen reporting how many sleep records exist and their
 * average length, with a face icon and status text chosen from that average. Pressing the
 * fall-asleep button inserts a row holding the start time, opens a counting dialog and starts the
 * shared stopwatch. Dismissing the dialog stops the stopwatch, writes the wake time and elapsed
 * minutes into that same row through LongRowID, and redraws the screen. Summary figures pass
 * through static fields of Const, which SelectSleepingTime fills before CreateLayout reads them.
 * The reset button, after confirmation, empties the table and redraws.
 */
package identity.android.SleepRecorder;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.concurrent.ScheduledExecutorService;

import jp.co.galvetia.appc.sdk.android.LinearFloatView;
import jp.co.cyberagent.applipromotion.AppliPromotionWallActivity;

public class MainActivity extends IdentityActivity_ver1 implements View.OnClickListener,Animation.AnimationListener {
	
	private static final int MENU_APPLI=3;
	
	/* Layout params */
    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    
    /* SQLite DB */
    public SleepDB mSleepDB;
	/**
	 * Row id of the latest fall-asleep insert; the dismiss handler updates this row, so it must be
	 * set before the dialog can be dismissed.
	 */
	public long LongRowID;
	
	/* First View */
	private ScheduledExecutorService service2;
	
	/* Stop Watch */
	public static Stopwatch mStopWatch;
	
	/* Glance Mode(flag) */
	boolean boolSwitchFlg;
    int IntCnt=0;
    
    /* Message Handler and Thread */
    Handler handler;
	Runnable RunSwitch;
	
	/* Ad layout */
	private LinearLayout AdLayout;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
       
        /* Prepare SQlite DB */
		mSleepDB =new SleepDB(this);

		/* First View[LinearLayout] */
		LinearLayout LlIdentity = new LinearLayout(this);
		LlIdentity.setBackgroundColor(Color.WHITE);
		LlIdentity.setGravity(Gravity.CENTER);
		
				/* First View[ImageView and Animation ID Logo] */
				ImageView IvIdentity;
				IvIdentity=new ImageView(this);
				IvIdentity.setImageResource(R.drawable.identity);
				IvIdentity.setBackgroundColor(Color.WHITE); 				 
				LlIdentity.addView(IvIdentity);
				
				/* First View[Animation start and end setting] */
				AlphaAnimation AAIdentity = new AlphaAnimation(1,0);
				// Fades the logo from fully opaque to fully transparent over 4000 ms;
				// onAnimationEnd, reached through the listener set next, then swaps in the main
				// screen.
				AAIdentity.setDuration(4000);
				AAIdentity.setAnimationListener(this);
		
		setContentView(LlIdentity);				
		LlIdentity.startAnimation(AAIdentity);
		
		/* Set Stop Watch */
		mStopWatch = new Stopwatch();
		
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	menu.add(Menu.NONE, MENU_APPLI, 4, "おすすめアプリ");
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
        // Only MENU_APPLI is handled; any other id falls through, and the method still reports the
        // event as consumed by returning true.
        switch (item.getItemId()) {
        case MENU_APPLI:
        	 Intent intentAppli = new Intent(this, AppliPromotionWallActivity.class);
        	 startActivity(intentAppli);
        	 overridePendingTransition(R.anim.applipromotion_wall_animation_zoom_in_with_fade_in, R.anim.applipromotion_wall_animation_open_exit);
        	 break;
        }
		return true;
    }
    
	public void onAnimationStart(Animation animation) {}
	
	@Override
	public void onAnimationEnd(Animation animation){
		
		/* Replace Main View and Animation end */
		setContentView(R.layout.mainactivity);
		
		/* Create Main Layout */
		CreateLayout();
		boolSwitchFlg=true;
		
		/* Message handler */
		handler=new Handler();
		
		/* Fluct view */
		View view2=getLayoutInflater().inflate(R.layout.fluctviewbottom, null);
		// addContentView layers the inflated banner over the main layout rather than replacing it
		// as setContentView above does.
		addContentView(view2,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
		/* AppcView */
		View viewAppC=getLayoutInflater().inflate(R.layout.appcviewtop, null);
      
		addContentView(viewAppC,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// This lookup only succeeds after viewAppC has been added above, since the llAppCView
		// container lives in that inflated layout.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.llAppCView);
		LinearFloatView lfv  =new LinearFloatView(this,"B");		//（こっちはB型)
		adLayout.addView(lfv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}	
	
	/**
	 * Recomputes the summary from the database on each call, so it is rerun after every new record
	 * and after a reset to refresh the texts, the face icon and the button listeners.
	 */
	public void CreateLayout(){

		/* Sleeping Time configuration for mainactivity */
		SelectSleepingTime();
		
		/* Layout ID */
		TextView TvRegister = (TextView) findViewById(R.id.TvRegister);
		TextView TvStatus = (TextView) findViewById(R.id.TvStatus);
		TextView TvSleepTime = (TextView) findViewById(R.id.TvSleepTime);
		ImageView IvFace = (ImageView) findViewById(R.id.IvFace);
		
		/* Text Status setting for mainactivity */
		if(Const.IntRegisteredDays>0){
				/* Status Judgment */
				if(Const.IntAvgSleepingHour<4||(Const.IntAvgSleepingHour==4&&Const.IntAvgSleepingMin==0)){
					// Each band includes its upper whole hour: an average of exactly 4 h 0 min
					// lands here, while 4 h 1 min moves to the next band; the same holds at 6 and
					// 8 hours, and anything above 8 h 0 min gets the fourth status.
					TvStatus.setText(getString(R.string.Main_Status1));
					IvFace.setBackgroundResource(R.drawable.face_icon01);
				}else if(Const.IntAvgSleepingHour<6||(Const.IntAvgSleepingHour==6&&Const.IntAvgSleepingMin==0)){
					TvStatus.setText(getString(R.string.Main_Status2));
					IvFace.setBackgroundResource(R.drawable.face_icon02);
				}else if(Const.IntAvgSleepingHour<8||(Const.IntAvgSleepingHour==8&&Const.IntAvgSleepingMin==0)){
					TvStatus.setText(getString(R.string.Main_Status3));
					IvFace.setBackgroundResource(R.drawable.face_icon03);
				}else{
					TvStatus.setText(getString(R.string.Main_Status4));
					IvFace.setBackgroundResource(R.drawable.face_icon04);
				}
			TvRegister.setText(" "+Const.IntRegisteredDays+getString(R.string.Main_Times));
			TvSleepTime.setText(" "+Const.IntAvgSleepingHour+getString(R.string.Main_Hour)+Const.IntAvgSleepingMin+getString(R.string.Main_Min));
		}else{
				/* Status Judgment */
				TvStatus.setText("");
				// With no rows, the neutral face and the no-record texts are shown instead of a
				// status.
				IvFace.setBackgroundResource(R.drawable.face_icon00);
			TvRegister.setText(" "+getString(R.string.Main_NoRecord));
			TvSleepTime.setText(" "+getString(R.string.Main_NoRecord));
		}
		
		/* Set and change Buttons(FallAsleep) */
		Button BtnRegister = (Button) findViewById(R.id.BtnRegister);
		BtnRegister.setText(R.string.Main_FallAsleep);
		BtnRegister.setOnClickListener(this);
		
		/* Reset Button */
		Button BtnReset = (Button) findViewById(R.id.BtnReset);
		BtnReset.setText(R.string.Main_Reset);
		BtnReset.setOnClickListener(this);
		
	}
	
	/* FlurryAgent session */	
	@Override
	public void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	/* FlurryAgent session */	
	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/* OnClick Listener for "FallAsleep" and "Reset" button. */
	@Override
	public void onClick(View view){
		// For BtnRegister the row is inserted before the dialog opens, so LongRowID already points
		// at it when the dismiss handler runs; the stopwatch starts last, after the dialog is
		// shown.
		switch (view.getId()){
			
			/* FallAsleep Button */
			case R.id.BtnRegister:
				
				/* Initialize stop watch time */
				Const.longTime=0;
				
				/* Insert current time */
				InsertFallAsleep();
				
				/* Call "Count Alert Dialog" */
				showAlertDialog();
				
				/* Start stop watch */
				mStopWatch.start();
				break;
				
			/* Reset Button */
			case R.id.BtnReset:
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.ResetAlertDialog_Title);
				alertDialogBuilder.setMessage(R.string.ResetAlertDialog_Message);
				
				/* OK button*/
				alertDialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Runs only on OK; CANCEL has no listener and just closes the
								// dialog.
								TruncateTABLE();
							}
				});
				alertDialogBuilder.setNegativeButton("CANCEL",null);
				
				/* Create the Dialog */
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				break;
		}
	}
	
	/* Show "Count Alert Dialog" */
	private void showAlertDialog() {
		// The dismiss listener is attached before show, so closing the dialog triggers the stop,
		// save and redraw sequence.
		CountAlertDialog CadDialog = new CountAlertDialog(this);
		CadDialog.setOnDismissListener(onDismissListener);		
		CadDialog.show();
	}
	
	/* When finished "Count Alert Dialog" */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		/* When dismiss dialog */
		@Override
		public void onDismiss(DialogInterface dialog) {
			/* Stop stop watch */
			mStopWatch.stop();
			
			/* "おはよう" time */
			Const.longTime = (int) mStopWatch.getMainTimeMilliSeconds();
			
			/* Update sleeping time and time to wake up */
			UpdateSleepingTime();
			
			/* Create mainactivity again */
			CreateLayout();
			
			/* Stop watch Initialization */
			mStopWatch.Reset();
		}
	};
	
	/**
	 * Resets the Const summary to zero first, so an empty table leaves zero records and 0 h 0 min.
	 * Otherwise it sums the stored minutes of every returned row, divides by the row count,
	 * converts the mean to milliseconds and splits it back with floor and modulo. Example: rows of
	 * 420 and 435 minutes give 427.5 min, 25,650,000 ms, 25650 s, then 30 s, 427 min, hence 7 min
	 * and 7 h; the seconds are dropped.
	 */
	public void SelectSleepingTime(){
		double DoubleSleepingTime = 0;
		Const.IntRegisteredDays = 0;
		Const.IntAvgSleepingHour = 0;
		Const.IntAvgSleepingMin = 0;
		
		/* Column of sleep database */
		String[] columns = new String[] {SleepDB.DataColumns.SLEEPING_TIME};
		/* Acquisition sleeping_time column */
		Cursor c = mSleepDB.query(columns, null, null, null);
		if (c.moveToFirst()) {
			do {
				DoubleSleepingTime = DoubleSleepingTime + c.getInt(c.getColumnIndex(SleepDB.DataColumns.SLEEPING_TIME));
			} while (c.moveToNext());
			/* Acquisition number of recorded */
			Const.IntRegisteredDays = c.getCount();
			/* Average sleeping time */
			double DoubleAvgSleepingTime = ( DoubleSleepingTime / Const.IntRegisteredDays ) * 60 * 1000;
			// A zero average, from rows whose stored minutes are all zero, keeps the hour and
			// minute at 0.
			if (DoubleAvgSleepingTime > 0) {
				double DoubleTime;
				int IntSecond2;
				int IntMin2;
				int IntHour2;
				DoubleTime = Math.floor (DoubleAvgSleepingTime / 1000);
				IntSecond2 = (int)(DoubleTime % 60);
				DoubleTime = Math.floor (DoubleTime / 60);
				IntMin2 = (int)(DoubleTime % 60);
				IntHour2 = (int)Math.floor (DoubleTime / 60);
				Const.IntAvgSleepingHour = IntHour2;
				Const.IntAvgSleepingMin = IntMin2;
			}
		}
		// The cursor is closed on both paths, including when the table is empty.
		c.close();
	}
	
	/* Insert current time(sleep start) */
	public void InsertFallAsleep() {
		ContentValues values = new ContentValues();
		/* Set current time */
		values.put(SleepDB.DataColumns.FALL_ASLEEP, Const.getDate());
		// The returned id is kept so the later wake-up update touches this same row; insert throws
		// if the row could not be added.
		LongRowID = mSleepDB.insert(values);
	}
	/* Update wake up time and sleeping time */
	public void UpdateSleepingTime() {
		/* Acquisition sleeping time */
		Const.IntSleepingHour = Stopwatch.convertTime(Const.longTime)[0] * 10 + Stopwatch.convertTime(Const.longTime)[1];
		Const.IntSleepingMin = Stopwatch.convertTime(Const.longTime)[2] * 10 + Stopwatch.convertTime(Const.longTime)[3];
		
		/* Set "おはよう" time and sleeping time */
		ContentValues values = new ContentValues();
		// Stored in whole minutes, so 7 h 35 min becomes 455; SelectSleepingTime averages this
		// column.
		int IntSleepingTime = (Const.IntSleepingHour * 60) + Const.IntSleepingMin;
		/* Insert current time */
		values.put(SleepDB.DataColumns.WAKE_UP, Const.getDate());
		/* Insert sleeping time */
		values.put(SleepDB.DataColumns.SLEEPING_TIME, IntSleepingTime);
		/* Update values using Long RowID */
		mSleepDB.update(LongRowID, values, null, null);
		
		// Cleared so a leftover elapsed time is not reused; onClick also zeroes it before the next
		// start.
		Const.longTime = 0;
	}
	
	/* Truncate Table */
	public void TruncateTABLE(){
		// Removes every row; CreateLayout below then finds no records and shows the empty state.
		mSleepDB.truncate();
		Toast.makeText(this, R.string.Toast_Truncate, Toast.LENGTH_SHORT).show();
		
		/* Create mainactivity again */
		CreateLayout();
	}

}
