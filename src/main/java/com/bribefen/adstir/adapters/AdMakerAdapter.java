/*
 * Reads three values from key "4" of the SDK initial preferences, split on ":delimiter:", then
 * creates an ad object by reflection. It fills the object's public siteId and zoneId fields, sets
 * its URL and a proxy listener, and then starts it. handle posts the object to the AdstirView
 * right away, before any callback arrives; the listener later calls resetRtbStockOver on a
 * received ad or stockOver with "4" on a failed one. handle does no null check of its own, so a
 * null object reaches ViewAdRunnable, which skips it.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * AdMakerのアダプター.
 *
 */
public class AdMakerAdapter extends AdapterBase {
    /** テスト用タグ. */
    private static final String TAG = "AdMakerAdapter";
    /** AdMakerの名前 */
    private static final String ClassName = "jp.co.nobot.libAdMaker.libAdMaker";
    /** MakerのListenerClass名 */
    private static final String ListenerClassName = "jp.co.nobot.libAdMaker.AdMakerListener";
    /** AdMakerのStartメソッド */
    private Method start;
    /**
     * Constructor.
     * @param adstirView 親AdstirViewクラスのインスタンス
     * @param context コンテキスト等
     */
    public AdMakerAdapter(final AdstirView adstirView, final Context context) {
        super(adstirView, context);
    }

    /**
     * AdpaterBaseHandleメソッドのオーバーライド.
     */
    @Override
    public void handle(Context context) {
        AdstirView adstirView = adstirViewReference.get();
        if (adstirView != null) {
            Activity activity = adstirView.activityReference.get();
            if (activity != null) {
                // setUpAdMakerRequest runs before the post, so the object is created and started
                // on the calling thread and only the view swap waits for the handler.
                adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)setUpAdMakerRequest(context)));
            } else {
                Log.e(TAG, "activity is blank.");
            }
        } else {
            Log.e(TAG, "adstirView is blank.");
        }
    }


    /**
     * AdMakerのインスタンス生成部分
     * @param context コンテキスト等
     * @return 生成したインスタンス
     */
    private Object setUpAdMakerRequest(Context context) {
         Log.d(TAG,"create AdMakerRequest.");
        SharedPreferences pref = getSdkInitialPreference(context);
         Log.d(TAG,"call Preference Object.");
        // The stored value must hold at least three parts for the reads below; e.g.
        // "a:delimiter:b:delimiter:c" splits into "a", "b" and "c".
        String[] adMakerInfo = pref.getString(Integer.toString(4), "").split(":delimiter:");
        if(adMakerInfo == null) Log.e(TAG,"adMakerInfo is NULL.");

        String siteId = adMakerInfo[0];
        String zoneId = adMakerInfo[1];
        String adUrl  = adMakerInfo[2];

        Log.d(TAG+"siteId", siteId);
        Log.d(TAG+"zoneId", zoneId);
        Log.d(TAG+"adUrl", adUrl);

        Object adMaker = null;

        try {
            final Class<?> adMakerClass = Class.forName(ClassName);

            if (adMakerClass != null) {

                Class<?>[] argClasses = new Class[] {Context.class};
                Constructor<?> constructor = adMakerClass.getConstructor(argClasses);
                Object[] argObj = new Object[] {context};
                adMaker = constructor.newInstance(argObj);

                Class<?> adMakerImplClass;
                adMakerImplClass = adMaker.getClass();

                // getField finds only public fields, looked up on the runtime class of the created
                // object.
                Field siteIdField = adMakerImplClass.getField("siteId");
                Field zoneIdField = adMakerImplClass.getField("zoneId");

                siteIdField.set(adMaker, siteId);
                zoneIdField.set(adMaker, zoneId);

                Method adUrlMethod = adMakerImplClass.getMethod("setUrl",
                        new Class[] { String.class });
                Object[] args = new Object[] {adUrl};
                adUrlMethod.invoke(adMaker, args);

                // The listener interface is loaded only after the URL is set; if it is absent, the
                // catch ends setup before start is called.
                Class<?> adMakerListenerClass = Class.forName(ListenerClassName);

                Method adListenerMethod = adMakerImplClass.getMethod("setAdMakerListener",
                        new Class[] { adMakerListenerClass });

                 // The proxy sends every listener call to ProxyListener.invoke, so no listener
                 // type is needed at compile time.
                 Object[] argsl= new
                        Object[] { Proxy.newProxyInstance(adMakerListenerClass
                                        .getClassLoader(),
                                new Class[] { adMakerListenerClass },
                                new ProxyListener()) };
                adListenerMethod.invoke(adMaker, argsl);


                // start comes last, after IDs, URL and listener are in place, so the first
                // callback can already reach ProxyListener.
                start = adMakerImplClass.getMethod("start", new Class[] {});
                start.invoke(adMaker, new Object[] {});
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        // null is returned when the class cannot be loaded or constructed.
        return adMaker;

    }


    /**
     * AdMakerからのコールバックを受けるリスナー.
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
            // The first received or failed callback sets isCall, so later callbacks are ignored;
            // other method names leave it unset.
            if (!isCall) {
                AdstirView adstirView = adstirViewReference.get();
                if (adstirView == null) {
                    Log.w(TAG, "adstirView is null.");
                } else {
                    // compareTo returning 0 is an exact name match, the same as equals.
                    if (method.getName().compareTo("onReceiveAdMaker") == 0) {
                        // 広告受信成功.
                        adstirView.resetRtbStockOver();
                        isCall = true;
                    } else if (method.getName().compareTo("onFailedToReceiveAdMaker") == 0) {
                        // 広告受信失敗.
                        Log.w(TAG, "onFailedAdMaker");
                        adstirView.stockOver(Integer.toString(4));
                        isCall = true;
                     }
                }
            }
            // null is returned for every call, which suits listener methods that return void.
            return null;
        }

    }
}
