/*
 * Demo Activity that shows R.layout.main, adds an AdstirView for spot number 1 to the main layout,
 * and wires two buttons: the first only logs a click, the second creates an AdstirTerminate.
 * onDestroy creates another AdstirTerminate, so the same finishing work also runs when the
 * Activity closes.
 */
package com.bribefen.adstir;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AdstirsdkActivity extends Activity {
    /** テスト用タグ. */
    private static final String TAG = "AdstirSDKActivity";

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_main);
        // The view starts its refresh schedule in onAttachedToWindow, once the layout is attached
        // to the window.
        AdstirView aV = new AdstirView(this,1);
        layout.addView(aV);

        Button btn = (Button) findViewById(R.id.button1);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "clicked.");

            }

        });

        Log.e(TAG,"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAADDDDDDDDDDDDDDDS");



        Button btn2 = (Button) findViewById(R.id.button2);
        btn2.setText("終了(のときに呼ばれるメソッド実行)");
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pressing this button and closing the Activity each run a full AdstirTerminate
                // pass, so both can happen in one session.
                new AdstirTerminate(AdstirsdkActivity.this);

            }

        });

        Log.e(TAG,"EDDEDEDEDEEEEEEEEee@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");

      }

      @Override
      protected void onDestroy() {
            super.onDestroy();
            //アクティビティが閉じられるときに呼ばれる
            Log.d(TAG, "onDestory");
            new AdstirTerminate(AdstirsdkActivity.this);
      }
}
