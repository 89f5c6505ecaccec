/*
 * Downloads each SDK's weight and priority for an app and spot, and keeps them with a per-SDK
 * in-stock flag in three per-spot preference stores that ChooseSdk reads. setParams and setSpotNo
 * must be called before request, which runs the HTTP call on the calling thread. The stores are
 * rewritten only when init has been called or every stored SDK has been marked out of stock
 * through stockOver. Exhausting all SDKs therefore refreshes the data and makes them eligible
 * again. Otherwise the response is fetched and discarded.
 */
package com.bribefen.adstir.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 各アダプター毎の重みを取得するクラス.
 */
public class Weights extends Base {
    /** ログ用タグ */
    private static final String TAG = "Weights";
    /** ステータスコード: 200 */
    private static final int HTTP_OK = 200;
    /** アプリID */
    private String appId;
    /** 広告枠ID */
    private Integer spotNo;
    /** Preferenceを初期化するかどうか */
    private boolean initCheck = false;
    /** 在庫切れのアダプター数 */
    private int stockOverCheck;
    /** アクティビティの作成が最初かどうか */
    private boolean isFirst;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    public Weights(Context context) {
        this.context = context;
    }

    /**
     * リクエストを行う.
     */
    public void request() {
        SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightKey(spotNo),
                Context.MODE_PRIVATE);
        SharedPreferences statusPref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(spotNo),
                Context.MODE_PRIVATE);
        SharedPreferences priorityPref = context.getSharedPreferences(AdstirUtil.getPreferencePriorityKey(spotNo),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        SharedPreferences.Editor statusEditor = statusPref.edit();
        SharedPreferences.Editor priorityEditor = priorityPref.edit();

        // アダプターの個数に重みのPreferenceの個数が等しい時、初期化をONにする。
        if (stockOverCheck == pref.getAll().size()) {
            // Rewriting is forced when the out-of-stock count equals the number of stored weights.
            // With two weights stored and both marked, the count is 2. With nothing stored yet,
            // both sides are 0.
            initCheck = true;
        } else {
            // Otherwise rewriting follows isFirst, which init sets and a rewrite clears.
            initCheck = isFirst;
        }
        // 通信状態を確認
        if (!AdstirUtil.networkStateCheck((Activity) context)) {
            // The context was cast to Activity for the check, so a non-Activity context throws
            // ClassCastException. Without a network the stores stay as they are.
            Log.d(TAG, "Netowok is Not connect");
        } else { // GETリクエスト実行
            Locale locale = Locale.getDefault();

            StringBuilder reqUrlSb = new StringBuilder(String.format("%sweight/?app_id=%s&ver=%s&locale=%s",
                    "http://api.ad-platform.example/", appId, "1.3.5", locale));
            if (spotNo != null) {
                reqUrlSb.append("&ad_spot_no=").append(String.valueOf(spotNo));
            }
            String reqUrl = reqUrlSb.toString();
            HttpGet request = new HttpGet(reqUrl);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 2000);
            HttpConnectionParams.setSoTimeout(params, 2000);
            Log.i(TAG, "requestUrl = " + reqUrl);
            HttpResponse response;
            try { // HttpRequest
                response = client.execute(request);
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode == HTTP_OK) {
                    Log.i("weights", "requestOK");
                    // JSONObjectにセット
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    InputStreamReader reader = new InputStreamReader(inputStream);
                    BufferedReader bufReader = new BufferedReader(reader);
                    StringBuilder strBuilder = new StringBuilder();
                    // Only the first body line is parsed, so the JSON must be on one line. A
                    // missing line is appended as "null", fails parsing and is logged below.
                    strBuilder.append(bufReader.readLine());
                    bufReader.close();

                    JSONObject json = new JSONObject(strBuilder.toString());
                    JSONArray data = json.getJSONArray("data");
                    int dataCount = data.length();
                    Log.i(TAG, "dataCount = " + dataCount);
                    // 一度Preferencesを新規生成した後はループは行わない
                    // またリロード時はループを行わない (リロード情報の破棄)
                    if (dataCount != 0 && initCheck) {
                        // 初期化(一番最初に作られた場合のみ)
                        editor.clear();
                        // Clearing all three stores drops SDKs missing from the response. No clear
                        // or put applies until the commits, so an exception on any entry leaves
                        // the stores as they were.
                        statusEditor.clear();
                        priorityEditor.clear();

                        isFirst = false;

                        Log.i(TAG, "Preferences Init");
                        for (int i = 0; i < dataCount; i++) {
                            JSONObject info = data.getJSONObject(i);
                            String weight = info.getString("weight");
                            String sdk_id = info.getString("sdk_id");
                            String priority = info.getString("priority");
                            editor.putString(sdk_id, weight);
                            // Every SDK in the response starts in stock, which lets ChooseSdk
                            // consider all of them again after a refresh.
                            statusEditor.putBoolean(sdk_id, true);
                            priorityEditor.putString(sdk_id, priority);
                        }
                        // The three commits are separate, so the stores are written one after
                        // another rather than as one unit.
                        editor.commit();
                        statusEditor.commit();
                        priorityEditor.commit();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * アプリのIDをセットする<br>
     * <small> 広告がロードされる直前に本メソッドを呼んで下さい</small>
     * 
     * @param appId
     *            アプリのID
     */
    public void setParams(String appId) {
        this.appId = appId;
    }

    /**
     * 広告枠IDをセットする.
     * @param spotNo 広告枠ID
     */
    public void setSpotNo(Integer spotNo) {
        this.spotNo = spotNo;
    }

    /**
     * 在庫切れのアダプターのIDを管理する.
     * @param sdkId
     *            アダプターのID
     */
    public void stockOver(String sdkId) {
        Log.i(TAG, "StockOver.");
        Log.i(TAG, "preferencesKey = " + AdstirUtil.getPreferenceWeightStatusKey(spotNo));
        // 在庫切れ情報格納領域から在庫状態を取得
        SharedPreferences statusPref = context.getSharedPreferences(
                AdstirUtil.getPreferenceWeightStatusKey(spotNo), Context.MODE_PRIVATE);
        // Marks the SDK out of stock, then recounts from zero how many stored weight keys have a
        // false status. Keys without a status count as in stock, and an id that is not among the
        // weights is marked but not counted.
        SharedPreferences.Editor editor = statusPref.edit();

        // 在庫切れステータスの変更
        editor.putBoolean(sdkId, false);
        editor.commit();

        // 初期時
        SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightKey(spotNo),
                Context.MODE_PRIVATE);
        Map<String, ?> prefWeights = pref.getAll();
        // 在庫切れのアダプター数を数え直す (全て在庫切れになるとrequestで初期化される)
        stockOverCheck = 0;
        for (String key : prefWeights.keySet()) {
            if (!statusPref.getBoolean(key, true)) {
                stockOverCheck++;
            }
            Log.i(TAG, "StockOverCheck " + key + " = " + statusPref.getBoolean(key, true));
        }
    }

    /** 初期化時に呼ばれるメソッド */
    public void init() {
        // Makes the next request rewrite the stores even while some SDKs are still in stock.
        isFirst = true;
    }
}
