/*
 * Reports the impression counts stored for one spot to the platform's report endpoint and deletes
 * each count once the server accepts it. notified reads every "sdk_id:day" counter that
 * DistributionRecord writes, groups the counters by day and sends one form POST per day. It does
 * network I/O on the calling thread, and NoticeOfResultsTask calls it from doInBackground. Counts
 * that fail to send stay stored and go out again on the next call.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告の配信実績通知用クラス.
 */
public class NoticeOfResults extends Base {
    /** ログ用タグ */
    private static final String TAG = "NoticeOfResults";
    /** 成功ステータス */
    private static final int HTTP_OK = 200;
    /** アプリID */
    private final String app_id;
    /** SDKバージョン */
    private final String ver;
    /** 広告枠ID */
    private final Integer spotNo;
    /** ユーザーエージェント */
    private String ua = "Android_app";
    /** ユーザーエージェントフォーマット */
    private static final String ua_format = "Android_app_%s_%d";

    public NoticeOfResults(Context context, final String app_id, final String ver, final Integer spot) {
        this.app_id = app_id;
        this.ver = "1.3.5";
        this.spotNo = spot;
        this.context = context;
        // UserAgent를 생성한다.
        try {
            // The user agent becomes "Android_app_" plus the URL-encoded device model and API
            // level. For example, model "X Y" at level 19 gives "Android_app_X+Y_19". If encoding
            // fails, "Android_app" stays.
            ua = String.format(ua_format, URLEncoder.encode(Build.MODEL, "UTF-8"), Build.VERSION.SDK_INT);
        } catch (Exception ex) {
        }
    }

    public void notified() {
        // 配信実績格納領域から値を取得
        SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(spotNo),
                Context.MODE_PRIVATE);
        Map<String, ?> keys = pref.getAll();
        // <日, <sdk_id, impression>>
        Map<String, Map<String, String>> map4Date = new HashMap<String, Map<String, String>>();
        for (String key : keys.keySet()) {
            // For example, key "3:T" with value 5 adds impression "5" for SDK 3 under day T. A key
            // without a second part cannot be reported and is deleted at once.
            String[] keyArray = key.split(":");
            int keyArrayCount = keyArray.length;
            if (keyArrayCount >= 2) {
                String sdk_id = keyArray[0];
                String resultDate = keyArray[1];
                String impressionStr = Integer.toString(pref.getInt(key, 0));
                // Entries that share a day go into one inner map, so a single request carries all
                // of that day's SDKs.
                if (map4Date.containsKey(resultDate)) {
                    Map<String, String> alreadyHash = map4Date.get(resultDate);
                    alreadyHash.put(sdk_id, impressionStr);
                    map4Date.put(resultDate, alreadyHash);
                } else {
                    Map<String, String> newHash = new HashMap<String, String>();
                    newHash.put(sdk_id, impressionStr);
                    map4Date.put(resultDate, newHash);
                }
            } else {
                SharedPreferences.Editor editor = pref.edit();
                editor.remove(key);
                editor.commit();
            }
        }
        DefaultHttpClient client = new DefaultHttpClient();
        // パラメータの設定
        HttpParams httpparams = client.getParams();
        // Both timeouts are 2000 ms, and this one client is reused for every day's request.
        HttpConnectionParams.setConnectionTimeout(httpparams, 2000);
        HttpConnectionParams.setSoTimeout(httpparams, 2000);
        String reqUrl = String.format("%sreport/", "http://api.ad-platform.example/");
        for (String notifyDate : map4Date.keySet()) {
            JSONObject bodyMap = new JSONObject();
            Map<String, String> resultMap = map4Date.get(notifyDate);
            JSONArray dataArray = new JSONArray();
            ArrayList<String> sdkList = new ArrayList<String>();
            for (String notifySdkId : resultMap.keySet()) {
                String imp = resultMap.get(notifySdkId);
                try {
                    JSONObject jBody = new JSONObject();
                    jBody.put("sdk_id", notifySdkId);
                    jBody.put("impression", imp);
                    dataArray.put(jBody);
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException", e);
                }
                // The stored key is rebuilt from id and day so that exactly the reported counters
                // can be removed after a successful send.
                sdkList.add(String.format("%s:%s", notifySdkId, notifyDate));
            }
            try {
                bodyMap.put("data", dataArray);
            } catch (JSONException ex) {
                Log.e(TAG, "JSON Save Data Exception", ex);
            }
            HttpPost request = new HttpPost(reqUrl);
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Content-Type", "application/json; charset=UTF-8"));
            // The JSON {"data":[{"sdk_id":…,"impression":…}]} is sent as one form field, with
            // impressions as strings. It goes next to the day, version, app id, user agent and,
            // when set, the spot number.
            params.add(new BasicNameValuePair("data", bodyMap.toString()));
            params.add(new BasicNameValuePair("date", notifyDate));
            params.add(new BasicNameValuePair("ver", ver));
            params.add(new BasicNameValuePair("app_id", app_id));
            params.add(new BasicNameValuePair("ua", ua));
            if (spotNo != null) {
                params.add(new BasicNameValuePair("ad_spot_no", spotNo.toString()));
            }
            try {
                Log.d(TAG, "Report API URL: " + reqUrl);
                Log.d(TAG, params.toString());
                request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = client.execute(request);
                int responseCode = response.getStatusLine().getStatusCode();
                if (response.getEntity() != null) {
                    // Draining the response body lets the same client connection serve the next
                    // day's request.
                    response.getEntity().consumeContent();
                }
                // Only a 200 deletes that day's counters. Any other status or an exception keeps
                // them for a later call.
                if (responseCode == HTTP_OK) {
                    int sdkCount = sdkList.size();
                    for (int i = 0; i < sdkCount; i++) {
                        String removeKey = sdkList.get(i);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.remove(removeKey);
                        editor.commit();
                        Log.i(TAG, String.format("remove preference data, spotNo: %s, key: %s", spotNo, removeKey));
                    }
                }else{
                    Log.w(TAG, "Report API Warning. response code="+responseCode);
                }
            } catch (Exception e) {
                Log.e(TAG, "Report API Exception", e);
            }
        }
        // Releases the client's connections after every day has been attempted.
        client.getConnectionManager().shutdown();
    }
}
