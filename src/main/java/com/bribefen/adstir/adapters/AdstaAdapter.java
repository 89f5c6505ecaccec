/*
 * Builds a banner AdView from the pair stored under sdk id "3" and posts it to the AdstirView's
 * handler for display. The adapter is the view's listener and passes on the first result it
 * reports: a success resets the RTB stock-over state, and a failure marks "3" out of stock.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bribefen.adsta.AdListener;
import com.bribefen.adsta.AdView;
import com.bribefen.adstir.AdstirView;

/**
 * @brief Adsta用Adapter
 */
public class AdstaAdapter extends AdapterBase implements AdListener {
	private static final String TAG = "AdstaAdapter ";
    /** 最初の受信結果だけを通知する. */
    boolean isCall = false;
    private AdstirView adstirView;

    public AdstaAdapter(AdstirView variableAdDisplay, Context context){
		super(variableAdDisplay, context);
	}

	@Override
	public void handle(Context context) {
        // Kept in a field because onReceived and onFailed, which arrive later, read it.
        adstirView = adstirViewReference.get();
		if(adstirView == null) {
            Log.e(TAG,"adstirView is blank.");
			return;
		}
		Activity activity = adstirView.activityReference.get();
		if(activity == null) {
            Log.e(TAG,"activity is blank.");
			return;
		}
		// "media id:delimiter:slot id" (InitialSdkSetting)
		String[] adstaInfo = getSdkInitialPreference(context).getString(Integer.toString(3), "").split(":delimiter:");

		AdView adView = new AdView(activity);
		// A stored value without ":delimiter:" gives a one-element array, and index 1 then throws
		// ArrayIndexOutOfBoundsException.
		adView.setParam(adstaInfo[0], adstaInfo[1], false);
		adView.setListener(this);

		// The view is handed over through adstirView.handler, so ViewAdRunnable runs on that
		// handler's looper thread and not on the caller's.
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, adView));
	}

    @Override
    public void onReceived() {
        if(!isCall){
            // 広告受信成功
            adstirView.resetRtbStockOver();
            isCall = true;
        }
    }

    @Override
    public void onFailed() {
        if(!isCall){
            Log.w(TAG,"failed on recieved Adsta ads.");
            // 広告受信失敗
            adstirView.stockOver(Integer.toString(3));
            isCall = true;
        }
    }
}
