/*
 * A RelativeLayout that shows one chosen network's view at a time for a spot number. Construction
 * reads ADSTIR_APP_ID from the manifest, sets up w and, if an ID was found, starts InitRunnable on
 * a new thread; that runnable sets sdkSettings to true, builds InitialSdkSetting, calls
 * w.request() and posts adHandler to the main-thread handler. adHandler picks a network through
 * ChooseSdk and calls start, which hands the work to AdapterBase; adapters post a ViewAdRunnable
 * that swaps the child view and creates a DistributionRecord. Adapters report failure through
 * stockOver, which reruns initialisation, and success through resetRtbStockOver.
 */
package com.bribefen.adstir;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.logic.ChooseSdk;
import com.bribefen.adstir.logic.DistributionRecord;
import com.bribefen.adstir.logic.InitialSdkSetting;
import com.bribefen.adstir.logic.Weights;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * このクラスは下記Runnableにより広告表示を切り替える。
 * 広告の表示自体はsuperViewReferenceの下にViewを持ってくることで、実現する。
 *
 */
public class AdstirView extends RelativeLayout {
    /** テスト用タグ. */
    private static final String TAG = "AdstirView";

    /** AppID. */
    public String APP_ID = "";

    /** 広告のタイミング制御をするRunnableで使うHandler. */
    public final Handler handler = new Handler();

    /** 自身のActivityをWeakReferenceで抑えておく. */
    public WeakReference<Activity> activityReference;

    /** 子Viewを配置する予定あるLayout*/
    public WeakReference<RelativeLayout> superViewReference;

    /** ScheduledExecutorService. */
    public ScheduledExecutorService scheduler;

    /** スポットナンバー. */
    private final Integer spotNo;

    /**
     * Constructor.
     * @param context 親クラスのActivityインスタンス.
     * @param spotNo スポットナンバー.
     */
    public AdstirView(final Activity context, final Integer spotNo) {
	    super(context);
	    this.context = context;
	    this.spotNo = spotNo;
	    Log.i("AdstirView","spotNo = "+this.spotNo);
	    try {
			ApplicationInfo info = null;

			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Log.i(TAG+"info",info.toString());
			// If the key or metaData is missing, the call on null throws, the catch logs it, and
			// APP_ID keeps its initial empty value, which the check below relies on.
			Object id = info.metaData.get("ADSTIR_APP_ID");
			APP_ID = id.toString();
			Log.i(TAG+APP_ID,APP_ID);

	         // The calls on w take spotNo and APP_ID, so they come after both are set, and they
	         // are skipped when the manifest read throws.
	         w = new Weights(context);
	         w.setSpotNo(this.spotNo);
	         w.setParams(APP_ID);

	         w.init();

		} catch (Exception e) {
	      Log.e(TAG, "Exception", e);
		}

	    // An empty APP_ID means the manifest read failed, so no initialisation starts and
	    // activityReference and superViewReference stay null.
	    if(!"".equals(APP_ID)){
	      _init(context);
	    }else{
	      Log.e(TAG,"you need setting ADSTIR_APP_ID for AndroidManifest.xml.");
	    }
	  }


	//コンストラクタ.

	/**
	 * Constructor.
	 * @param context 親クラスのActivityインスタンス.
	 */
	@Deprecated
	public AdstirView(final Activity context) {
    	// Passes a null spot number, which the preference keys and records below receive
    	// unchanged.
    	this(context, null);
	}

    protected void _init(final Activity context) {
        // Both references are weak, so adapters and ViewAdRunnable reach the Activity and this
        // view without keeping them alive; superViewReference points at this view itself, so ad
        // views are placed directly inside it.
        this.activityReference = new WeakReference<Activity>(context);
        this.superViewReference = new WeakReference<RelativeLayout>(this);
            // Initialisation runs on a worker thread, and its last step returns to the main thread
            // through handler.
            Thread initialSettings = new Thread(InitRunnable);
            initialSettings.start();

        // 以下のコードはスクロールバーを隠すようにするもの
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /** SDK設定情報を初期化するRunnable. */
    private Runnable InitRunnable = new Runnable() {
        // Guards against overlapping runs from the constructor, visibility changes and stockOver.
        // The flag is checked and set in one atomic step, since those start from different threads.
        private final AtomicBoolean isRunning = new AtomicBoolean(false);

        @Override
        public void run() {
            // getAndSet returns the old value, so only a caller that finds false goes on; a caller
            // that arrives during a run only logs and returns.
            if (isRunning.getAndSet(true)) {
                Log.i("init","二重初期化");
            } else {
                SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(spotNo), Context.MODE_PRIVATE);
                Log.i("init","初期化開始");

                //SDK設定情報初期化が実行中であることを保持
                SharedPreferences.Editor editor = pref.edit();
                // The flag goes back to false in adHandler when ChooseSdk yields "0", and in
                // AdstirTerminate.
                editor.putBoolean("sdkSettings" , true);
                editor.commit();

                // Only the InitialSdkSetting constructor is run; the instance is not kept.
                new InitialSdkSetting(context,APP_ID,spotNo);
                w.request();

                // isRunning is cleared only after adHandler has returned on the main thread, so a
                // new run can begin only from that point.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adHandler();
                        isRunning.set(false);
                    }
                });
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        // Runs for real window changes and for calls from start; nowVisibility is updated on every
        // call, so e.g. INVISIBLE then VISIBLE starts a run while VISIBLE twice in a row does not.
        Log.d(TAG,"onWindowVisibilityChanged "+visibility);

        //非表示→表示状態の時のみ初期化処理を実行する
        if(nowVisibility != visibility && visibility==View.VISIBLE && !"".equals(APP_ID)){
            Thread init = new Thread(InitRunnable);
            init.start();
        }
        nowVisibility = visibility;
    }

    /*非表示→表示状態の時のみ初期化処理を実行する為に必要*/
    int nowVisibility = View.INVISIBLE;

    /**
     * Start.
     */
    public void start() {
        // Passing VISIBLE records the view as visible and, on the first call or after it was
        // hidden, starts another initialisation run.
        this.onWindowVisibilityChanged(View.VISIBLE);
        // adapterBaseRun does nothing until adHandler has set ACTIVE_NETWORK_ID.
        adapterBaseRun();
    }

    /**
     * Stop.
     */
    public void stop() {
        // stop only removes the shown child; the scheduler is shut down in onDetachedFromWindow,
        // not here.
        RelativeLayout superView = superViewReference.get();
        if (superView != null) {
            superView.removeAllViews();
        }
    }

    /**
     * Weight情報破棄処理.
     * @param netWorkSDKID 広告ID
     */
    public void stockOver(String netWorkSDKID) {
        // After the network is marked out of stock, settings are reloaded so that a different
        // network can be chosen. The reload starts from the handler, so that an adapter failing
        // inside adHandler is not turned away by the initialisation that is still running.
        w.stockOver(netWorkSDKID);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The thread is created inside the posted task, so it starts only after the
                // main-thread task that is running now has finished.
                Thread thread = new Thread(InitRunnable);
                thread.start();
            }
        });
    }

    /**
     * The Activity given to the constructor, held strongly, and used for every preferences lookup
     * and for the records and tasks created here.
     */
    private final Context context;


    private Weights w;

        private void adHandler() {
            ChooseSdk chooseSdk = new ChooseSdk(context,this);
            chooseSdk.execute();
            ACTIVE_NETWORK_ID = chooseSdk.getChooseSDKId();
            Log.i("AdstirView",ACTIVE_NETWORK_ID+"");
            // When ChooseSdk yields "0", the sdkSettings flag set by InitRunnable is cleared; for
            // any other ID it stays true.
            if(ACTIVE_NETWORK_ID.equals("0")){
                SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(spotNo), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("sdkSettings" , false);
                editor.commit();
            }
            // start runs in both cases, so "0" is also passed on to AdapterBase.handle.
            start();
        }


    /**
     * subView.
     *
     * @param next
     *            新しく設定するView.
     */
    public void pushSubView(final ViewGroup next) {
        RelativeLayout superView = superViewReference.get();
        if (superView != null) {
            // StackPush.
            superView.removeAllViews();
            // Views without layout params get WRAP_CONTENT both ways; AdLantisAdapter sets its own
            // params first, so its full-width height is kept.
            if (next.getLayoutParams() == null) {
                next.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // View 置き換え
            superView.addView(next);
            //配信先リクエスト発生
            countImp();
        }
    }

    /** 選択されたSDKの種類. */
    private String ACTIVE_NETWORK_ID = null;

    /**
     * 配信先リクエスト発生.
     */
    private void countImp() {
        // Only the DistributionRecord constructor is run, with the network ID last chosen by
        // adHandler and the spot number.
        DistributionRecord c = new DistributionRecord(context,ACTIVE_NETWORK_ID, spotNo);
    }

    /** RTB(ADSTIR)の在庫切れステータス.
     */
    private SharedPreferences statusPref;
    /**
     * Reads this spot's status preferences and, if key "27" is stored as false, writes true back;
     * a missing key reads as true, so nothing is written then.
     */
    public void resetRtbStockOver() {
        String rtbSymbol = String.valueOf(27);
        //SharedPreferencesの在庫切れステータスをリセット
        statusPref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(getSpotNo()),Context.MODE_PRIVATE);
        if(!statusPref.getBoolean(rtbSymbol, true)){
            SharedPreferences.Editor statusEditor = statusPref.edit();
            statusEditor.putBoolean(rtbSymbol, true);
            statusEditor.commit();
            Log.i("AdstirView", "one impression is Completed. rtbStockOver flag is cleared.");
        }
    }

    /**
     * 広告Viewを表示する為のRunnable.
     */
    public static class ViewAdRunnable implements Runnable {
        /** 広告の表示に使うAdstirViewをWeakReferenceで囲う. */
        private final WeakReference<AdstirView> adstirViewReference;


        /** 新しく表示する予定のView. */
        private final ViewGroup nextView;

        /** constructer of ViewAdRunnable. */
        public ViewAdRunnable(final AdstirView adstirView, final ViewGroup nextView) {
            // Holding the AdstirView weakly lets a pending post find it gone and skip the swap.
            this.adstirViewReference = new WeakReference<AdstirView>(adstirView);

            this.nextView = nextView;

        }

        @Override
        public void run() {
            AdstirView adstirView = adstirViewReference.get();
            // A null nextView, e.g. from an adapter whose reflective setup failed, is ignored
            // here.
            if (nextView != null && adstirView != null) {
                adstirView.pushSubView(nextView);
            }
        }
    }

    public String getAdstirAppId() {
        if(APP_ID  == null) {
            Log.e(TAG, "Doesn't setting AdstirAppId.");
        }
        return APP_ID;
    }

    /**
     * 選択されたSDKの配信スタートシグナル.
     */
    private void adapterBaseRun() {
        try {
            // Catching Throwable also keeps errors such as a missing class from leaving this
            // method.
            if(ACTIVE_NETWORK_ID!=null) AdapterBase.handle(this, context ,ACTIVE_NETWORK_ID);
        } catch (Throwable e) {
            Log.e(TAG, "adapterBaseRun Throwable", e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //AdstirViewが表示された時に「SDK設定情報を更新する」処理を定期的に実行させる (AppIDが無ければWeightsも無い)
        if(!"".equals(APP_ID)){
            // A new one-thread scheduler is created on each attach; after a first wait of 1800
            // seconds (30 × 60, i.e. 30 minutes) it runs WeightRunnable every 1800 seconds.
            scheduler = Executors.newScheduledThreadPool(1);
            //引数はRunnableのクラス,初回の遅延時間,繰り返す間隔,時間単位
            scheduler.scheduleAtFixedRate(new WeightRunnable(this), 30*60, 30*60, TimeUnit.SECONDS);
        }
        Log.i(TAG, "onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //タイマーを停止
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    /**
     * Weight情報を定期的に更新するRunnable.
     */
    private class WeightRunnable implements Runnable {
        /**
         * The argument is not stored; run reaches w through the enclosing AdstirView instance.
         */
        public WeightRunnable(AdstirView adstirView) {
        }
        @Override
        public void run() {
            // Runs on the scheduler's thread, not on the main thread.
            w.request();
        }
    }

    public Integer getSpotNo() {
        return spotNo;
    }
}
