/*
 * Runs NoticeOfResults.notified on an AsyncTask worker thread, which keeps its HTTP requests off
 * the UI thread.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class NoticeOfResultsTask extends AsyncTask<Void, Void, Void> {

    /** ログ用タグ */
    public static final String TAG = NoticeOfResultsTask.class.getSimpleName();
    
    /** 配信実績送信クラス */
    private NoticeOfResults mLogic;

    /**
     * The reporter is built on the thread that creates the task, and doInBackground only triggers
     * the send.
     */
    public NoticeOfResultsTask(Context context, final String appId, final String ver, final Integer spot) {
        mLogic = new NoticeOfResults(context, appId, ver, spot);
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        if (mLogic != null) {
            mLogic.notified();
            Log.d(TAG, "notified");
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        Log.d(TAG, "onPostExecute");
        super.onPostExecute(result);
    }
}
