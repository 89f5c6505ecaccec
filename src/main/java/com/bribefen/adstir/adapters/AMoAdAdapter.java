/*
 * Loads an ad view class by reflection, sets it up with the ID stored under key "12" in the SDK
 * initial preferences, and posts it to the AdstirView for display. A dynamic proxy stands in for
 * the callback interface, so the adapter holds no compile-time reference to those classes. A
 * failure or empty-ad callback calls stockOver with "12", while a received ad calls
 * resetRtbStockOver. When the class cannot be loaded or set up, handle calls stockOver itself
 * instead of posting.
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
 * AMoADのアダプター.
 *
 */
public class AMoAdAdapter extends AdapterBase {
    /** テスト用タグ. */
    private static final String TAG = "AMoADAdapter. ";
    /* AMoAdの名前 */
    private static final String AMoAdViewClassName = "jp.co.cyberagent.AMoAdView";
    /* AMoAdのListener名 */
    private static final String AdCallbackClassName = "jp.co.cyberagent.AdCallback";

    /**
     * Constructor.
     * @param adstirView 親AdstirViewクラスのインスタンス
     * @param context コンテキスト等
     */
    public AMoAdAdapter(final AdstirView adstirView, final Context context) {
        super(adstirView, context);
    }

    /**
     * AdpaterBaseHandleメソッドのオーバーライド.
     */
    @Override
    public void handle(Context context) {
        // Both weak references must still resolve; if the view or its Activity is gone, nothing is
        // requested and nothing is reported.
        AdstirView adstirView = adstirViewReference.get();
        if (adstirView != null) {
            Activity activity = adstirView.activityReference.get();
            if (activity != null) {
                SharedPreferences pref = getSdkInitialPreference(context);
                // prefstring is passed to getInstance, which reads the same key again on its own.
                String prefstring = pref.getString(Integer.toString(12), "");
                // The Activity, not the handle argument, becomes the Context of the ad view.
                View view = getInstance(activity, prefstring);
                // If reflection fails the view is null; the network is marked out of stock so that
                // another is chosen.
                if (view == null) {
                    adstirView.stockOver(Integer.toString(12));
                    return;
                }
                // Posting to handler makes pushSubView run later as its own task on the main
                // thread.
                adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup) view));
            }
        }

    }


    /**
     * AMoadのインスタンス生成部分
     * @param context コンテキスト等
     * @param prefstring 広告IDを含む設定文字列
     * @return 生成したインスタンス
     */
    private View getInstance(Context context, String prefstring) {

        Object ret = null;

        try {
            // Class.forName throws rather than returning null, so an absent class ends in the
            // catch below with ret still null.
            Class<?> AMoAdViewClass = Class.forName(AMoAdViewClassName);
            Class<?> AdCallbackClass = Class.forName(AdCallbackClassName);

            // 広告IDを設定する
            SharedPreferences pref = getSdkInitialPreference(context);
            String publisherId = pref.getString(Integer.toString(12), "");
            Log.i(TAG+"publisherId",publisherId);
            if (AMoAdViewClass == null || AdCallbackClass == null) {
                return null;
            }

            Object mAMoAdView = AMoAdViewClass.getConstructor(new Class[] {
                    Context.class }).newInstance(context);

            AMoAdViewClass.getMethod("setSid", new Class[] { String.class })
                        .invoke(mAMoAdView, publisherId);

            // Every call on the proxy reaches ProxyListener.invoke with the called method, so
            // callbacks are told apart by name.
            Object callback = Proxy.newProxyInstance(AdCallbackClass
                    .getClassLoader(), new Class[] { AdCallbackClass },
                    new ProxyListener());

            AMoAdViewClass.getMethod("setCallback", new Class[] { AdCallbackClass })
                    .invoke(mAMoAdView, callback);

            // The ID and callback are set before requestFreshAd, so the first request already
            // carries both.
            AMoAdViewClass.getMethod("requestFreshAd", new Class[] {}).invoke(mAMoAdView);

            ret = mAMoAdView;

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        // ret is assigned only after every reflective call has succeeded, so a partly set-up view
        // is not returned.
        return (View)ret;
    }


    /**
     * AMoADからのコールバックを受けるリスナー.
     */
    public class ProxyListener implements InvocationHandler {
        /** コールバック処理済みのフラグ.*/
        boolean isCall = false;

        /**
         * コールバック処理.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // Only the first failure, empty-ad or received-ad callback counts: it sets isCall, so
            // stockOver or resetRtbStockOver runs at most once per created view; other callback
            // names leave isCall false and do nothing.
            if (!isCall) {
                Log.d(TAG, "Callback method : " + method.getName());

                AdstirView adstirView = adstirViewReference.get();
                if (adstirView == null) {
                    Log.w(TAG, "adstirView is null.");
                } else {

                    if (method.getName().equals("didFailToReceiveAdWithError") ||
                            method.getName().equals("didReceiveEmptyAd")) {
                        Log.w(TAG, "NETWORK_AMOAD is StockOver.");
                        isCall = true;
                        adstirView.stockOver(Integer.toString(12));

                    } else if (method.getName().equals("didReceiveAd")) {
                        isCall = true;
                        adstirView.resetRtbStockOver();

                    }
                }
            }
            // null is returned for every method, which suits callbacks that return void.
            return null;
        }

    }

}
