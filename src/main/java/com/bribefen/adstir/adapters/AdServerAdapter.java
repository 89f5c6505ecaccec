/*
 * Shows the network's own AdServerView (network key 7) and acts as its listener directly, with no
 * reflection. handle keeps the AdstirView in a field, builds the view from the app ID and spot
 * number, registers itself as listener and posts the view to AdstirView's handler. onReceived and
 * onFailed then report only the first outcome.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bribefen.adserver.AdServerListener;
import com.bribefen.adserver.AdServerView;
import com.bribefen.adstir.AdstirView;

/**
 * @brief AdServer用Adapter
 */
public class AdServerAdapter extends AdapterBase implements AdServerListener {
	private static final String TAG = "AdServerAdapter ";
    /**
     * One latch shared by onReceived and onFailed, so whichever arrives first is the only one
     * reported; it is never reset for this adapter.
     */
    boolean isCall = false;
    /**
     * Strong reference stored by handle; both callbacks use it, so handle must run before them.
     */
    private AdstirView adstirView;

	/**
	 * コンストラクタ
	 * @param variableAdDisplay
	 * @param context
	 */
    public AdServerAdapter(AdstirView variableAdDisplay, Context context){
		super(variableAdDisplay, context);
	}

	@Override
	public void handle(Context context) {
		Log.i(TAG,"AdServer");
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

		// AdServerView生成
        AdServerView adServerView = AdServerAdView(adstirView, context);
        // AdServerListener設定
        adServerView.setListener(this);
		
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, adServerView));
	}
	
    /**
     * adView設定
     * @param adstirView
     * @param context
     * @return
     */
    private AdServerView AdServerAdView(AdstirView adstirView, Context context){

        String appId = adstirView.getAdstirAppId();

        AdServerView adServerView = new AdServerView(context);
        adServerView.setParam(appId, adstirView.getSpotNo(), false);
        return adServerView;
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
            Log.w(TAG,"failed on recieved AdServer ads.");
            // 広告受信失敗
            adstirView.stockOver(Integer.toString(7));
            isCall = true;
        }
    }
}
