/*
 * Builds the SharedPreferences file names the SDK keeps per kind of data and per ad spot, and
 * checks network connectivity. Every name is "adstir_" plus the kind, and when a spot number is
 * given, "_" and that number are appended.
 */
package com.bribefen.adstir.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * SDKの共通処理.
 * 各SharedPreferencesの名前は種類と広告枠IDごとに一つ (広告枠IDがnullの時は種類のみ).
 */
public class AdstirUtil {
    /** SharedPreferences名の接頭辞. */
    private static final String PREFERENCE_PREFIX = "adstir_";

    private static String getPreferenceKey(String kind, Integer spotNo) {
        // getPreferenceWeightKey(1) gives "adstir_weight_1", and getPreferenceWeightKey(null)
        // gives "adstir_weight", the file the tests use for the spot without a number.
        return (spotNo == null) ? PREFERENCE_PREFIX + kind : PREFERENCE_PREFIX + kind + "_" + spotNo;
    }

    /** SDK設定情報初期化中フラグ ("sdkSettings") の格納領域. */
    public static String getPreferenceSettingSdkDataKey(Integer spotNo) {
        return getPreferenceKey("sdkSettings", spotNo);
    }

    /** 広告主毎の重みの格納領域. */
    public static String getPreferenceWeightKey(Integer spotNo) {
        return getPreferenceKey("weight", spotNo);
    }

    /** 広告主毎の在庫状態の格納領域. */
    public static String getPreferenceWeightStatusKey(Integer spotNo) {
        return getPreferenceKey("weightStatus", spotNo);
    }

    /** 広告主毎の優先順位の格納領域. */
    public static String getPreferencePriorityKey(Integer spotNo) {
        return getPreferenceKey("priority", spotNo);
    }

    /** 広告主毎のアカウントIDの格納領域. */
    public static String getPreferenceSdkInitialKey(Integer spotNo) {
        return getPreferenceKey("sdkInitial", spotNo);
    }

    /** 配信実績の格納領域. */
    public static String getPreferenceDistributionResultKey(Integer spotNo) {
        return getPreferenceKey("distributionResult", spotNo);
    }

    /**
     * ネットワークに接続しているか.
     * @param activity Activity
     * @return 接続していればtrue
     */
    public static boolean networkStateCheck(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo gives null, which counts as
        // disconnected, just as a network that is present but not connected does. The tests use
        // setActiveNetworkInfo(null) to reach this case.
        return ni != null && ni.isConnected();
    }
}
