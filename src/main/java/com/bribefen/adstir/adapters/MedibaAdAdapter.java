/*
 * Creates a MasAdView with the auid stored under sdk id "26" and posts it to the AdstirView's
 * handler for display. Its listener is an Adstir2MedibaAdListener bridge that calls back into
 * invoke on this adapter, passing the callback name where a proxy would normally be. invoke treats
 * the two receive names as success, which resets the RTB stock-over state. It treats the two
 * failure names as marking "26" out of stock, and only the first of these results counts.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import mediba.ad.sdk.android.openx.MasAdView;

/**
 * @brief mediba ad用Adapter
 */
public class MedibaAdAdapter extends AdapterBase implements InvocationHandler {
	private static final String TAG = "MedibaAdAdapter ";
    /** 最初の受信結果だけを通知する. */
    boolean isCall = false;
    private AdstirView adstirView;

    public MedibaAdAdapter(AdstirView variableAdDisplay, Context context){
		super(variableAdDisplay, context);
	}

	@Override
	public void handle(Context context) {
        // Kept in a field because invoke, called later by the bridge, reads it.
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
		MasAdView masAdView = new MasAdView(activity);
		// With nothing stored, the auid set is the empty string.
		masAdView.setAuid(getSdkInitialPreference(context).getString(Integer.toString(26), ""));
		Adstir2MedibaAdListener listener = new Adstir2MedibaAdListener();
		listener.setAdListener(this);
		masAdView.setAdListener(listener);

		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, masAdView));
	}

	/**
	 * Adstir2MedibaAdListenerからの通知. 第一引数がコールバック名, methodはnull.
	 */
	@Override
	public Object invoke(Object callbackName, Method method, Object[] args) {
        if(!isCall){
            // Callback names other than these four leave isCall false, so a later success or
            // failure is still passed on.
            if("onReceiveAd".equals(callbackName) || "onReceiveRefreshedAd".equals(callbackName)){
                // 広告受信成功
                adstirView.resetRtbStockOver();
                isCall = true;
            }else if("onFailedToReceiveAd".equals(callbackName) || "onFailedToReceiveRefreshedAd".equals(callbackName)){
                Log.w(TAG,"failed on recieved mediba ads.");
                // 広告受信失敗
                adstirView.stockOver(Integer.toString(26));
                isCall = true;
            }
        }
		// Returns null whatever the callback, so the bridge gets no value back.
		return null;
	}
}
