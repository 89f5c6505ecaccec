/*
 * Creates an AdPapri view by inflating the app's own "adpapri" layout, found through the app's
 * R$layout class by reflection. It then attaches a proxy listener and calls loadAd and showAd on
 * the view before handle posts it to AdstirView. The view is also kept in the ad field, so the
 * listener can reach it later. The proxy reports only the first load success, or the first failure
 * (onAdNothing or onException), to AdstirView. Either outcome then calls stopAd, which cancels the
 * view, calls showAd again and clears the field.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * @brief AdPapri 広告用アダプター
 */
public class AdPapriAdapter extends AdapterBase {
    public static final String ClassName = "jp.co.dac.smarti.android.AdView";
    private static final String AdViewListenerclassname = "jp.co.dac.smarti.android.AdViewListener";
    private static final String TAG = "AdPapriAdapter.";
    /**
     * Set by makeAdView to the view it returns, or to null, and cleared by stopAd; ProxyListener
     * reaches it through the outer instance.
     */
    private Object ad = null;
	/**
	 * Listener
	 */
	public class ProxyListener implements InvocationHandler {
		/**
		 * Set only in the success and failure branches, so expand callbacks and unknown method
		 * names leave a later outcome reportable.
		 */
		boolean isCall = false;

         @Override
         public Object invoke(Object proxy, Method method, Object[] args)
                        throws Throwable{
             	if(!isCall){

                     Log.d(TAG, "Callback method : " + method.getName());
                     AdstirView adstirView = adstirViewReference.get();
                     if(adstirView == null) {
                         Log.w(TAG, "adstirView is null.");
                     } else {
                         // onInteractiveAdExpand is matched only so that it is ignored.
                         if (method.getName().equals("onInteractiveAdExpand")) {
                             // new windowを開きますが、これは無視する
                         } else if(method.getName().equals("onAdLoaded")){
                             // 広告配信成功
                             adstirView.resetRtbStockOver();
                             isCall = true;
                             stopAd();
                         } else if(method.getName().equals("onAdNothing") ||
                                 method.getName().equals("onException")){
                             // 広告取得失敗
                             if (
                                     method.getName().equals("onException") &&
                                     args.length == 1 &&
                                     args[0] != null &&
                                     args[0] instanceof Exception
                                     ) {
                                 // The method name is tested first, so args is never read for
                                 // onAdNothing; a proxy call to a method with no parameters
                                 // receives null for args.
                                 Exception e = (Exception) args[0];
                                 Log.w(TAG, "onException ", e);
                             }
                             Log.w(TAG, "NETWORK_ADPAPRI is StockOver.");
                             // "18" is this network's key, matching the preferences key and the
                             // AdapterBase.getAdapter case.
                             adstirView.stockOver(Integer.toString(18));
                             isCall = true;
                             stopAd();
                         }
                     }
             	}
                 return null;
         }
     }

    public AdPapriAdapter(AdstirView adstirView, Context context) {
        super(adstirView, context);
    }

    @Override
    public void handle(Context context) {
		AdstirView adstirView = adstirViewReference.get();
		if(adstirView == null) {
		    // AdstirView が存在しない
			return;
		}

		Activity activity = adstirView.activityReference.get();
		if(activity == null) {
		    // Activity が存在しない
			return;
		}

        // 自身のネットワークIDを取得
        SharedPreferences pref = getSdkInitialPreference(context);
        // A missing key gives "".
        String prefstring = pref.getString(Integer.toString(18), "");
        
		View view = makeAdView(activity,prefstring);
		// A null view from makeAdView is posted as is.
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)view));
    }

    private View makeAdView(Activity activity,String prefstring) {
        View adview = null;
        View ret = null;
        try {
            Class<?> AdViewclass = Class.forName(ClassName);
            Class<?> AdViewListenerclass = Class.forName(AdViewListenerclassname);
            // The app's generated R$layout class; if the app has none, forName throws and the
            // catch below logs it, leaving the result null.
            Class<?> Rlayoutclass = Class.forName(activity.getPackageName() + ".R$layout");
            if(Rlayoutclass == null){
            	Log.d(TAG, "Nothing res/layout/adpapri.xml");
            	return adview;
            }
            if (AdViewclass != null && AdViewListenerclass != null && Rlayoutclass != null) {
            	// Reads the static int id of R.layout.adpapri; without that layout getField throws
            	// NoSuchFieldException and the method returns null.
            	int adpaprilayoutid = (Integer)Rlayoutclass.getField("adpapri").get(null);
            	// The methods below are invoked on the inflated root as the SDK AdView, so the
            	// layout's root must be that class or a subclass, or invoke throws and null is
            	// returned.
            	adview = View.inflate(activity, adpaprilayoutid, null);

                // Each view gets its own ProxyListener and therefore its own latch.
                Object listener = Proxy.newProxyInstance(
                		AdViewListenerclass.getClassLoader(), 
                		new Class[] {AdViewListenerclass}, 
                		new ProxyListener());

                	// The listener is set before loadAd, so callbacks from the load are reported.
                	Method adpapriSetListenerMethod = AdViewclass.getMethod("setAdViewListener",AdViewListenerclass);
                	adpapriSetListenerMethod.invoke(adview, listener);
                	// load AD
                	Method adpapriLoadAdMethod = AdViewclass.getMethod("loadAd");
                	adpapriLoadAdMethod.invoke(adview);
                	// show AD
                	Method adpapriShowAdMethod = AdViewclass.getMethod("showAd");
                	adpapriShowAdMethod.invoke(adview);
                    // ret is assigned only after every call has succeeded, so a view that failed
                    // part-way is not returned.
                    ret = adview;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        // ad and the return value always match: either the fully set-up view or null.
        ad = ret;
        adview = ret;
        return adview;
    }

    private void stopAd() {
        try {
            Class<?> AdViewclass = Class.forName(ClassName);
            // The exact class comparison makes this a no-op for a subclass or when ad is already
            // null; ad is cleared afterwards unless one of the calls throws, and exceptions are
            // swallowed.
            if (ad != null && ad.getClass() == AdViewclass) {
                Method cancel = AdViewclass.getMethod("cancel");
                cancel.invoke(ad);
                Method adpapriShowAdMethod = AdViewclass.getMethod("showAd");
                adpapriShowAdMethod.invoke(ad);
            }
            ad = null;
        } catch (Exception ex) {
        }
    }
}
