/*
 * Builds an AdView from the two integers stored under sdk id "10", starts it, resets the RTB
 * stock-over state at once and posts the view to the AdstirView's handler for display. No receive
 * result is ever reported back.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bribefen.adstir.AdstirView;

import jp.co.imobile.android.AdView;

/**
 * @brief i-mobile用Adapter
 */
public class I_MobileAdapter extends AdapterBase {
	private static final String TAG = "I_MobileAdapter ";

	public I_MobileAdapter(AdstirView variableAdDisplay, Context context){
		super(variableAdDisplay, context);
	}

	@Override
	public void handle(Context context) {
		AdstirView adstirView = adstirViewReference.get();
		if(adstirView == null) {
			Log.e(TAG,"adstirView is blank.");
			return;
		}
		Activity activity = adstirView.activityReference.get();
		if(activity == null) {
			Log.e(TAG,"activity is blank.");
			return;
		}
		// "media id:delimiter:spot id" (InitialSdkSetting)
		String[] imobileInfo = getSdkInitialPreference(context).getString(Integer.toString(10), "").split(":delimiter:");

		// Integer.parseInt throws NumberFormatException when either part isn't a decimal integer;
		// "1000:delimiter:2000" gives 1000 and 2000.
		AdView adView = AdView.create(activity, Integer.parseInt(imobileInfo[0]), Integer.parseInt(imobileInfo[1]));
		adView.start();

		// i-mobileはコールバックを持たないので、受信前にRTBフラグを戻す
		adstirView.resetRtbStockOver();
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, adView));
	}
}
