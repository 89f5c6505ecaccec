/*
 * Creates an ad view by reflection, gives it the ID stored under key "5" in the SDK initial
 * preferences, sets it to full width and 50 density-independent pixels high, and posts it to the
 * AdstirView. It calls resetRtbStockOver as soon as the view is built, without waiting for an ad.
 * When the view cannot be created it calls stockOver with "5" instead.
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
import java.lang.reflect.Method;

/**
 * Adlantisのアダプター.
 *
 */
public class AdLantisAdapter extends AdapterBase {
    /** テスト用タグ. */
    private static final String TAG = "AdlantisAdapter. ";
    /** Adlantisの名前 */
    private static final String ClassName = "jp.Adlantis.Android.AdlantisView";

    /**
     * Constructor.
     * @param variableAdDisplay 親AdstirViewクラスのインスタンス
     * @param context コンテキスト等
     */
    public AdLantisAdapter(final AdstirView variableAdDisplay, final Context context) {
        super(variableAdDisplay, context);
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
                // Here the handle argument, not the Activity, is the Context given to the new
                // view.
                ViewGroup view = (ViewGroup)getInstance(context);
                // If getInstance failed, the network is marked out of stock so that another is chosen.
                if (view == null) {
                    adstirView.stockOver(Integer.toString(5));
                    return;
                }
                float scale = activity.getResources().getDisplayMetrics().density;
                // Converts 50 dp to pixels, rounding to nearest: at density 1.5, 50 × 1.5 + 0.5 =
                // 75.5, which the cast truncates to 75.
                int height = (int) (50.0f * scale + 0.5f);
                // Because params are set here, pushSubView keeps them instead of applying
                // WRAP_CONTENT.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
                adstirView.resetRtbStockOver();
                adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, view));
            } else {
                Log.e(TAG, "activity is blank.");
            }
        } else {
            Log.e(TAG, "adstirView is blank.");
        }
    }


    /**
     * Adlantisのインスタンス生成部分
     * @param context コンテキスト等
     * @return 生成したインスタンス
     */
    private View getInstance(Context context) {

        Object adLantis = null;
        SharedPreferences pref = getSdkInitialPreference(context);
        // A missing key yields an empty ID, which is still passed to setPublisherID.
        String publisherId = pref.getString(Integer.toString(5), "");
        try {
            //SDKが存在するか確認する
            final Class<?> adLantisClass = Class.forName(ClassName);

            if (adLantisClass != null) {

                Class<?>[] argClasses = new Class[] {Context.class};
                Constructor<?> constructor = adLantisClass.getConstructor(argClasses);
                Object[] argObj = new Object[] {context};
                adLantis = constructor.newInstance(argObj);

                Class<?> adLantisImplClass;
                adLantisImplClass = adLantis.getClass();
                Method setPublisherMethod = adLantisImplClass.getMethod("setPublisherID",
                        new Class[] { String.class });
                Object[] args = new Object[] { publisherId };
                setPublisherMethod.invoke(adLantis, args);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        // null comes back when the class or its constructor cannot be used, which handle treats as
        // out of stock.
        return (View) adLantis;
    }

}
