/*
 * Counts one impression for an SDK on a spot each time it is constructed, keyed by SDK id and the
 * start of the current local day, and flags the spot in the "reporting" preferences.
 * NoticeOfResults later reads these counters, groups them by day and deletes each one once it has
 * been sent.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 広告配信実績記録用のクラス.
 */
public class DistributionRecord extends Base {
    /** ログ用タグ */
    private static final String TAG = "DistributionRecord";
    /** 上流SDK広告主のID */
    private final String sdk_id;
    /** 広告枠ID */
    private final Integer spotNo;
    /** リクエスト日 */
    private String unixTime;

    /** コンストラクタ DistributionRecord を作成します. */
    public DistributionRecord(Context context, final String sdk_id, final Integer spotNo) {
        this.sdk_id = sdk_id;
        this.spotNo = spotNo;
        this.context = context;
        recording();
    }

    /** 広告表示数記録用関数 */
    public void recording() {
        SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(spotNo),
                Context.MODE_PRIVATE);

        // UNIX時間の取得
        Date dt = new Date();
        // Formatting today's date and parsing it back drops the time of day, which gives midnight
        // in the default time zone as Unix seconds. If parsing fails, unixTime stays null and the
        // key becomes "<id>:null".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String today = format.format(dt);
        try {
            Date fDate = format.parse(today);
            this.unixTime = Long.toString(fDate.getTime() / 1000L);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

        // 現在のインプレッション数を取得し, インクリメントする.
        String key = String.format("%s:%s", sdk_id, unixTime);
        // A key with no entry starts at 0, so the first record of the day stores 1.
        int currentImpression = pref.getInt(key, 0);
        currentImpression++;

        // Preferenceにセット
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, currentImpression);
        editor.commit();

        // 配信実績レポーティング登録
        SharedPreferences reportingPref = context.getSharedPreferences("reporting",
                Context.MODE_PRIVATE);
        // A null spot is recorded under "-1", and the flag is written only the first time for each
        // spot.
        String spotNoKey = String.valueOf((spotNo == null) ? -1 : spotNo.intValue());
        if (!reportingPref.contains(spotNoKey)) {
            SharedPreferences.Editor reportingEdit = reportingPref.edit();
            reportingEdit.putBoolean(spotNoKey, true);
            reportingEdit.commit();
        }
    }
}
