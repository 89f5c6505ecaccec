/*
 * Reads the app ID and version from the manifest metadata, then walks every key of the "reporting"
 * preferences file and turns each key into a spot number. For each spot it clears the
 * "sdkSettings" flag in that spot's settings preferences and, while the network check passes,
 * starts a NoticeOfResultsTask with the app ID, version and spot number. The constructor runs all
 * of this at once, so creating the object is the whole call.
 */
package com.bribefen.adstir;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bribefen.adstir.logic.NoticeOfResultsTask;
import com.bribefen.adstir.util.AdstirUtil;

import java.util.Map;

/**
 * SDKを終了させる処理.
 *
 */
public class AdstirTerminate {

    /** TAG. */
    private static final String TAG = "Terminate";

    /** AdstirAppId. */
    private String ADSTIR_APP_ID;
    /** AdstirAppVersion. */
    private String ADSTIR_APP_VERSION;
    /** context. */
    private Context context;

    /**
     * Constructor.
     * @param context 親クラスのActivityインスタンス.
     */
    public AdstirTerminate(Context context) {
        this.context = context;
        // init reads the package manager and preferences through context, so it must run after the
        // field is set.
        init();
    }

    /**
     * Main処理.
     */
    public void init() {
        ApplicationInfo info = null;
        // If the metadata lookup throws, the exception is logged and both IDs stay null, yet the
        // spot loop below still runs and hands those nulls to each task.
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ADSTIR_APP_ID = info.metaData.getString("ADSTIR_APP_ID");
            ADSTIR_APP_VERSION = info.metaData.getString("ADSTIR_APP_VERSION");
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }



        //Sharedpreferencesから、ユーザーが広告表示を試みた全SpotNoを読み出して、順に処理する
        SharedPreferences reportingPref = context.getSharedPreferences("reporting", Context.MODE_PRIVATE);
        Map<String,?> reportings = reportingPref.getAll();
        for (String reportSpotNoKey : reportings.keySet()) {
          //処理内容：それぞれのSpotNoに対して処理を実行する
            Integer spotNo = null;
            try{
		      // Key "-1" stands for no spot number, so both the preference key and the task get
		      // null; any other key must parse as an integer, e.g. "3" becomes 3.
		      if ("-1".equals(reportSpotNoKey)) {
		        spotNo = null;
		      }else{
		        spotNo = Integer.valueOf(reportSpotNoKey);
		      }

            SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(spotNo), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The flag is cleared before the network check, so it is cleared even for the spot
            // where the loop stops.
            editor.putBoolean("sdkSettings" , false);
            editor.commit();

            //ネットワークが有効ならNoticeOfResultTaskを実行、無効なら処理を打ち切る
            if(AdstirUtil.networkStateCheck((Activity)context)){
                NoticeOfResultsTask noticeOfResultsTask = new NoticeOfResultsTask(context, ADSTIR_APP_ID, ADSTIR_APP_VERSION, spotNo);
                noticeOfResultsTask.execute();
                Log.d(TAG, "notifiedSelectAdResults.");
            }else{
                Log.d(TAG, "Netowok is Not connect");
                // With no network the loop ends here, so later spots are neither notified nor have
                // their flag cleared.
                break;
            }



          }catch (NumberFormatException e) {
        	  // A key that is neither "-1" nor an integer, e.g. "abc", is logged and skipped, and
        	  // the loop goes on with the next key.
        	  Log.e(TAG, "Convert Integer reportSpotNoKey" ,e);
          }
        }
    }
}
