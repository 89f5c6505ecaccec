/*
 * Fetches per-SDK account settings for an app and spot from the platform's initial endpoint. It
 * stores them in the spot's initial-settings preferences as one string per SDK id. The constructor
 * runs the request at once, so it blocks the calling thread while the request runs. Settings made
 * of several fields are joined into one string with a fixed delimiter text. A missing network, a
 * non-200 status, an empty data array or any failure leaves the stored settings unchanged.
 */
package com.bribefen.adstir.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アドステ管理画面から必要な広告主の各アカウントIDを取得、一括でセットするクラス.
 */
public class InitialSdkSetting extends Base {
    /** ログ用タグ */
    private static final String TAG = "InitialSdkSetting";

    /** ステータスコード: 200 */
    private static final int HTTP_OK = 200;

    /** アプリID */
    private final String app_id;

    /** 広告枠ID */
    private final Integer spotNo;

    /**
     * コンストラクタ. InitialSdkSetting を作成します.
     * 
     * @param context
     *            Context used by the request.
     * @param app_id
     *            Application id used by the request.
     * @param spotNo
     *            Ad spot number used by the request.
     */
    public InitialSdkSetting(Context context, final String app_id, final Integer spotNo) {
        this.app_id = app_id;
        this.spotNo = spotNo;
        this.context = context;
        execute();
    }

    /** Codes that execute processing. */
    public void execute() {
        // The context is cast to Activity for the network check, so any other Context throws
        // ClassCastException. Without a connection no request is made.
        if (!AdstirUtil.networkStateCheck((Activity) context)) {
            Log.d(TAG, "Netowok is Not connect");
        } else {
            StringBuilder reqUrlSb = new StringBuilder(String.format("%sinitial/?app_id=%s&ver=%s",
                    "http://api.ad-platform.example/", app_id, "1.3.5"));
            // A null spotNo leaves out the ad_spot_no parameter.
            if (spotNo != null) {
                reqUrlSb.append("&ad_spot_no=").append(spotNo);
            }
            String reqUrl = reqUrlSb.toString();
            Log.i("InitialSdkSettinghttprequest", reqUrl);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(reqUrl);

            HttpParams params = client.getParams();
            // The connect timeout and the socket read timeout are both 2000 ms.
            HttpConnectionParams.setConnectionTimeout(params, 2000);
            HttpConnectionParams.setSoTimeout(params, 2000);

            try {
                HttpResponse response;
                String delimiter = ":delimiter:";

                // HttpRequest
                response = client.execute(request);
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode == HTTP_OK) {
                    Log.i("InitialSDKSetting", "requestOK"); // JSONObjectにセット
                    HttpEntity entity = response.getEntity();
                    InputStreamReader reader = new InputStreamReader(entity.getContent());
                    BufferedReader bufReader = new BufferedReader(reader);
                    // Only the first line of the body is read, so the JSON must arrive on one
                    // line. A null line becomes the text "null", which fails as a JSONException.
                    String s = bufReader.readLine();
                    bufReader.close();
                    JSONObject json = new JSONObject("" + s);
                    JSONArray data = json.getJSONArray("data");
                    int dataCount = data.length();
                    // clear is reached only when there is something to store, so an empty array
                    // keeps the existing settings.
                    if (dataCount != 0) {
                        // 値の格納
                        SharedPreferences.Editor editor =
                                context.getSharedPreferences(
                                        AdstirUtil.getPreferenceSdkInitialKey(spotNo), Context.MODE_PRIVATE)
                                        .edit();
                        // The clear and the puts take effect only at commit. A failure on any
                        // entry therefore discards the whole batch, and the previous settings
                        // stay.
                        editor.clear();
                        for (int i = 0; i < dataCount; i++) {
                            JSONObject dataPerSdk = data.getJSONObject(i);
                            String sdk_id = dataPerSdk.getString("sdk_id");
                            String putValue = "";
                            // The id is parsed as an int for the switch, so a non-numeric id
                            // throws NumberFormatException, which the generic catch below logs.
                            // Ids with no case keep putValue empty and are stored as "".
                            switch (Integer.valueOf(sdk_id)) {
                            case 2:
                                putValue = dataPerSdk.getString("adUnitID");
                                break;
                            case 3:
                                String ADSTA_MEDIA_ID = dataPerSdk.getString("ADSTA_MEDIA_ID");
                                String ADSTA_SLOT_ID = dataPerSdk.getString("ADSTA_SLOT_ID");
                                // Multi-field settings are joined with the delimiter text. For
                                // example, media "m" and slot "s" become "m:delimiter:s", so the
                                // parts can be split again on that exact text.
                                putValue = String.format("%s%s%s", ADSTA_MEDIA_ID, delimiter, ADSTA_SLOT_ID);
                                break;
                            case 4:
                                String SiteId = dataPerSdk.getString("SiteID");
                                String ZoneId = dataPerSdk.getString("ZoneID");
                                String AdUrl = dataPerSdk.getString("AdUrl");
                                putValue = String.format("%s%s%s%s%s", SiteId, delimiter, ZoneId, delimiter, AdUrl);
                                break;
                            case 5:
                                putValue = dataPerSdk.getString("publisherID");
                                break;
                            case 9:
                                String spotID = dataPerSdk.getString("spotID");
                                String apiKey = dataPerSdk.getString("apiKey");
                                putValue = String.format("%s%s%s", spotID, delimiter, apiKey);
                                break;
                            case 10:
                                String mediaId = dataPerSdk.getString("mediaId");
                                String spot_Id = dataPerSdk.getString("spotId");
                                putValue = String.format("%s%s%s", mediaId, delimiter, spot_Id);
                                break;
                            case 12:
                                putValue = dataPerSdk.getString("SID");
                                break;
                            case 15:
                                putValue = dataPerSdk.getString("appid");
                                break;
                            case 18:
                                putValue = "";
                                break;
                            case 26:
                                putValue = dataPerSdk.getString("auid");
                                break;

                            }
                            if(sdk_id == null){
                                Log.e(TAG,"sdk_id is blank.");
                            }else{
                                editor.putString(sdk_id, putValue);
                            }
                        }
                        editor.commit();
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONException. ", e);
            } catch (Exception e) {
                Log.e(TAG, "Failed HttpRequest. ", e);
            } finally {
                // Shutting the connection manager down in finally releases the client whether the
                // request succeeded, failed or returned unparseable data.
                client.getConnectionManager().shutdown();
            }
        }
    }
}
