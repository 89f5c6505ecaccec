/*
 * Test screen that adds two LinearFloatView items, a constantly redrawn SurfaceView strip and two
 * buttons to a layout. One button gives the AgreementDialogHelper a yes-listener that cancels the
 * dialog and asks the helper to show its dialog. onCreateDialog passes back to the helper only ids
 * it claims, so the helper must exist before any dialog is requested, and onCreate creates it
 * first. The other button sends an ordered broadcast with a GID-removal action and logs when its
 * result receiver runs. The inner surface draws the current millisecond time every 50 ms from a
 * background executor while the surface exists.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.galvetia.appc.sdk.android.utils.Logger;

public class AppCTest extends Activity { 
	private static final String LOG_TAG_BASE = "appC";
    private static final String LOG_TAG_UTILITY = LOG_TAG_BASE
            + "-STARTER";
    private static final Logger LOGGER = new Logger(
            LOG_TAG_UTILITY);

	private Button button_option;
	
	private Button button_option2;
	
	private final int FILL_PARENT = LinearLayout.LayoutParams.FILL_PARENT;          
	private final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;  
	LinearLayout linearLayout;
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	/**
	 * Stays null until onCreate replaces it; onCreateDialog dereferences it without a check.
	 */
	private AgreementDialogHelper agHelper = null;
	/** 
	 * コンストラクタ
	 *
	 */
	public AppCTest(){
		agHelper = null;
	}
	
	@Override
	protected Dialog onCreateDialog(final int id){
	    Dialog dialog = null;
	        // Ids the helper does not claim leave dialog null, and null is returned.
	        if(agHelper.isAgreementDialogID(id)){
	            dialog = agHelper.alterOnCreateDialog(id);
	        }
		return dialog;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		agHelper = new AgreementDialogHelper(this);
		setContentView(R.layout.appctest);
		LinearLayout ll = (LinearLayout)findViewById(R.id.adv_layout_id);
		
		LinearFloatView lf1 = new LinearFloatView(this,"A","pink");
		LinearFloatView lf2 = new LinearFloatView(this,"B","green");
		ll.addView(lf1);
		ll.addView(lf2);
		
		TestSurface ts = new TestSurface(this);
		// Index 0 puts the surface above the two float views, full width and 30 pixels high.
		ll.addView(ts,0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,30));

		button_option2 = new Button(this);
		button_option2.setText("ダイアログ起動");
		button_option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
			    final DialogInterface.OnClickListener clickYes = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                };
                // Replaced on each click; its yes action only cancels the dialog.
                agHelper.setOnClickListenerByYes(clickYes);
                agHelper.showDialog();
			}
		});
		
		button_option = new Button(this);
		button_option.setText("内部GID削除");
		button_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent remove_intent = new Intent("jp.co.galvetia.appc.sdk.android.remote.command.gid.remove");		
				// The anonymous receiver is the ordered broadcast's result receiver, run after
				// every other receiver. It starts with code RESULT_OK, data "r1" and an empty
				// extras Bundle. The null permission puts no permission requirement on receivers.
				sendOrderedBroadcast(remove_intent,
						null,
	                    new BroadcastReceiver() {
                            @Override
                            public void onReceive(final Context context,
                                    final Intent intent) {
                                // Logs without reading the result code, data or extras left by
                                // earlier receivers.
                                LOGGER.info(":network:remove id");
                            }
                        },
	                    null,
	                    Activity.RESULT_OK,
	                    "r1",
	                    new Bundle()
				);

			}
		});
		ll.addView(button_option2);
		ll.addView(button_option);
	}
	
	class TestSurface extends SurfaceView implements SurfaceHolder.Callback{
        private ScheduledExecutorService mSchedule;
        /**
         * Runs on the executor thread; drawing there works because SurfaceView drawing goes
         * through lockCanvas rather than the UI thread.
         */
        private Runnable repeatDraw = new Runnable() {
            @Override
            public void run() {
                doDraw(getHolder());
            }
        };
        
		public TestSurface(final Context context){
            super(context);
            setFocusable(true);
            // Registers for the surface lifecycle callbacks below, which start and stop the
            // repeated drawing.
            getHolder().addCallback(this);
        }
		
        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format,final int width, final int height) {}
        
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // Draws once right away on the callback thread, then the executor redraws with no
            // initial delay and every 50 ms after that.
            doDraw(holder);
            mSchedule = Executors.newSingleThreadScheduledExecutor();
            mSchedule.scheduleAtFixedRate(repeatDraw, 0, 50, TimeUnit.MILLISECONDS);
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            // shutdown stops further runs but does not wait for a draw already in progress;
            // doDraw's null check covers a lockCanvas after the surface is gone.
            mSchedule.shutdown();
            mSchedule = null;
        }

        private void doDraw(final SurfaceHolder holder) {
            // lockCanvas and unlockCanvasAndPost must pair up, so every frame is posted after
            // drawing; once the surface is gone there is no canvas and nothing is drawn.
            final Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            onDraw(canvas);
            holder.unlockCanvasAndPost(canvas);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            // Fills the whole canvas each frame so the previous timestamp does not show through
            // the new one.
            canvas.drawColor(Color.BLACK);
            final Paint paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setTextSize(10);
            // Draws at baseline y = 30, the same as the 30-pixel strip height, so the 10-pixel
            // text sits at the bottom of the strip.
            canvas.drawText(String.valueOf(System.currentTimeMillis()), 0, 30, paint);
        }
	}
}
