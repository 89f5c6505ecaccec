/*
 * Builds an AdMob banner view entirely through reflection, so the SDK classes are only needed at
 * runtime, and hands the view to AdstirView's handler for display. handle reads this network's
 * unit ID from the spot's SDK-init preferences (key "2") into a static field. getInstance then
 * constructs the AdView with the BANNER size and that ID, calls loadAd with a fresh AdRequest and
 * attaches a dynamic proxy listener. The proxy reports the first success or failure back to
 * AdstirView and ignores every later outcome.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * @brief AdMobのView生成用クラス
 */
public class AdMobAdapter extends AdapterBase {

	private static final String ClassName = "com.google.ads.AdView";
	private static final String AdSizeClassName = "com.google.ads.AdSize";
	private static final String ListenerClassName = "com.google.ads.AdListener";
	private static final String AdRequestClassName = "com.google.ads.AdRequest";

	private static final String TAG = "AdMobAdapter.";

	/**
	 * Static, so it is shared by every AdMobAdapter instance; handle stores it just before
	 * getInstance reads it, so the ID used is whatever the latest handle call stored.
	 */
	private static String adUnitID;

	/**
	 * Listener
	 */
	public class ProxyListener implements InvocationHandler {
		/**
		 * Latch set only by onReceiveAd or onFailedToReceiveAd, so AdstirView hears at most one
		 * outcome per listener; the screen and leave-application callbacks leave it false.
		 */
		boolean isCall = false;

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if(!isCall){
				System.out.println("method:"+method.getName());
				AdstirView adstirView = adstirViewReference.get();
				if(adstirView == null) {
					Log.w(TAG, "adstirView is null.");
				} else {
					if(method.getName().compareTo("onReceiveAd") == 0){
						adstirView.resetRtbStockOver();
						isCall = true;
					} else if(method.getName().compareTo("onFailedToReceiveAd") == 0){
	                    Log.w(TAG, "Admob ads is StockOver.");
	                    // "2" is the same network key used for the preferences lookup and in
	                    // AdapterBase.getAdapter, so stockOver is told which network ran out.
	                    adstirView.stockOver(Integer.toString(2));
	                    isCall = true;
	                } else if(method.getName().compareTo("onPresentScreen") == 0){
	                	// AdView handle
		            }else if(method.getName().compareTo("onDismissScreen") == 0){
	                } else if(method.getName().compareTo("onLeaveApplication") == 0){
	                	// click handle
		            }
			     }
			}
            return null;
        }
    }

	public AdMobAdapter(AdstirView variableAdDisplay, Context context){
		super(variableAdDisplay, context);
	}

	@Override
	public void handle(Context context) {
		AdstirView adstirView = adstirViewReference.get();
		if(adstirView == null) {
			return;
		}
		Activity activity = adstirView.activityReference.get();
		if(activity == null) {
			return;
		}
		// 自身のネットワークIDを取得
        SharedPreferences pref = getSdkInitialPreference(context);
        // A missing key yields "", and the ad is still requested with that empty unit ID.
        setAdUnitID(pref.getString(Integer.toString(2), ""));
        
        // 広告View生成処理
		View view = getInstance(activity);
		// On any reflection failure getInstance returns null, and that null is what gets posted.
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)view));
	}

	/**
	 * AdMobのViewを生成し、広告の読み込みとリスナー設定を行う。
	 * 
	 * @param activity
	 * @return
	 */
	private View getInstance(Activity activity) {
		Object adMob = null;
		try {
			Class<?> adMobClass = Class.forName(ClassName);
			Class<?> adSizeClass = Class.forName(AdSizeClassName);
			Class<?> adRequestClass = Class.forName(AdRequestClassName);
			if (adMobClass != null) {
				Field bannerField = adSizeClass.getField("BANNER");
				// BANNER is a static field, so get(null) reads it without an instance.
				Object size = bannerField.get(null);
				
				Class<?>[] argClasses = { android.app.Activity.class, adSizeClass, String.class };
				Constructor<?> constructor = adMobClass.getConstructor(argClasses);
				// Concatenating with "" turns a null static ID into the text "null" rather than
				// passing null to the constructor.
				Object[] argObj = {activity, size, ""+AdMobAdapter.getAdUnitID()}; 
				adMob = constructor.newInstance(argObj);

				Class<?> adMobInstanceClass = adMob.getClass();
				Object adRequest = adRequestClass.newInstance();
				// adMob.loadAd(adRequest) をリフレクションで呼ぶ
				Method loadAdMethod = adMobInstanceClass.getMethod("loadAd", adRequestClass);
				Object[] argl = { adRequest };
				loadAdMethod.invoke(adMob, argl);
				
				Class<?> adMobListenerClass = Class.forName(ListenerClassName);
				Method adListenerMethod = adMobInstanceClass.getMethod("setAdListener", adMobListenerClass);

				// The proxy implements the SDK listener interface at runtime and routes each
				// callback to ProxyListener.invoke; a new ProxyListener, and so a fresh latch, is
				// made for each view.
				Object[] argsl = {Proxy.newProxyInstance(
						adMobListenerClass.getClassLoader(),
						new Class[] { adMobListenerClass},
						new ProxyListener())};
				adListenerMethod.invoke(adMob, argsl);
			}
		} catch (Exception e) {
			// Any missing class, member or failed call lands here; adMob stays null unless the
			// constructor already ran, in which case the partly set-up view is still returned.
			Log.e(TAG, "Exception", e);
		}
		return (View)adMob;
	}

	/**
	 * 広告ID取得
	 * @return
	 */
	public static String getAdUnitID() {
		return adUnitID;
	}

	/**
	 * 広告ID設定
	 * @param adUnitID
	 */
	public static void setAdUnitID(String adUnitID) {
		AdMobAdapter.adUnitID = adUnitID;
	}
}
