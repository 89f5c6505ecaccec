/*
 * Picks which ad SDK to show next for the view's spot. It reads the per-spot weight, stock-status
 * and priority preferences and the map from AdapterBase.getAdapterExist. An SDK is a candidate
 * only if its map entry equals enableSDK, it is in stock and its weight is from 0 to 100. Weights
 * above 0 enter a weighted random draw, while weight 0 only enters a priority fallback. The pick
 * is kept in CHOOSE_ID, which getChooseSDKId returns after execute has run.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.util.AdstirUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 次に表示する広告主を決定するクラス.
 */
public class ChooseSdk extends Base {
	/** ログ用タグ */
	private static final String TAG = ChooseSdk.class.getSimpleName();
    
    /** SDKが有効の場合値 */
    private static final Integer enableSDK = 1;
    
	/** 選択されたSDKのID */
	public String CHOOSE_ID;
    /** 選択されたSDKのID. */
    private String selectionSDK = "0";
    /** 広告ビュー. */
    private AdstirView view;
    
    /**コンストラクタ*/
	public ChooseSdk(Context context,AdstirView view) {
		this.context = context;
        this.view = view;
	}
	
	/**
	 * 広告主選択処理.
	 */
	public void execute() {
        //広告存在状態を取得
        Map<Integer, Integer> existMap = AdapterBase.getAdapterExist(view);
        
        SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightKey(view.getSpotNo()),Context.MODE_PRIVATE);
        SharedPreferences pPref = context.getSharedPreferences(AdstirUtil.getPreferencePriorityKey(view.getSpotNo()), Context.MODE_PRIVATE);
        Map<String,?> prefWeights = pref.getAll();
        Map<String,String> weights = new HashMap<String, String>();
        ArrayList<String> sdkIds = new ArrayList<String>();

        // 優先順位用のマップ
        TreeMap<String, String> selectWithPriorityMap = new TreeMap<String, String>();
        
        
        SharedPreferences statusPref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(view.getSpotNo()), Context.MODE_PRIVATE);
        Log.i(TAG, "preferencesKey = " + AdstirUtil.getPreferenceWeightStatusKey(view.getSpotNo()));
        Log.i(TAG, "SpotNo = " + view.getSpotNo() );
        
        //キーを取得
        for(String key:prefWeights.keySet()){
        	Log.i(TAG, "StockOverCheck " + key + " = " + statusPref.getBoolean(key, true));
        }
                
        // Each weight key is an SDK id parsed with Integer.valueOf, so a non-numeric key throws
        // NumberFormatException out of execute.
        for (String sdk_id : prefWeights.keySet()) { //ブログラム設置されているアダプターを取得
			if(existMap != null &&
					existMap.containsKey(Integer.valueOf(sdk_id)) &&
					existMap.get(Integer.valueOf(sdk_id)) == enableSDK){
				
				//ウエイトを取得
				String weight = prefWeights.get(sdk_id).toString();
            	// A non-numeric weight also throws out of execute. An SDK with no stock-status
            	// entry counts as in stock, so only SDKs marked false are dropped.
            	int weightInt = Integer.valueOf(weight).intValue(); 
            	
	        	//在庫切れ確認
	        	if(statusPref.getBoolean(sdk_id,true)){
	        		//0以上100以下の整数とする
			        if(100 >= weightInt && weightInt >= 0){
			        	
			        	//weightが0のとき
			        	if(weightInt == 0){
			        		// Weight-0 SDKs are never drawn at random. A missing priority reads as
			        		// "0", and the priorities "0" and "null" exclude the SDK from the
			        		// fallback too.
			        		String sPriority = pPref.getString(sdk_id, "0");

			        		Log.i(TAG, "id=" + sdk_id + " priority=" + sPriority);
			        		
			        		if(statusPref.getBoolean(sdk_id,true)){
			        			if( sPriority != null && 
			        					!sPriority.equals("0") && 
			        					!sPriority.equals("null") && 
			        					existMap.get(Integer.valueOf(sdk_id)) != null && 
			        					existMap.get(Integer.valueOf(sdk_id)).intValue() == enableSDK ){
			                		
			        				// The map is keyed by priority text, so two SDKs with the same
			        				// priority string leave only the one put last.
			        				selectWithPriorityMap.put(sPriority, sdk_id);
			                	}
			        		}
			        	}//それ以外の場合
			        	else{
			        		//ウエイトの設定された数分IDを取得
			        		for (int num = 0; num < weightInt; num++) {
			        			// Adding the id weight times makes the draw proportional. For
			        			// example, weights 30 and 10 give a 40-entry list in which the
			        			// first SDK wins with probability 30/40.
			        			sdkIds.add(sdk_id);
			                }
			        		
			        		//テスト
			        		weights.put(sdk_id, weight);

			        	}
			        	
			        	
			        }
		        }
	        	else{
	        		Log.i(TAG, "StockOverCheck");
	        	}
			    
			}//存在確認
        }
        
        //重みマップのリストから選択.
        int cnt = sdkIds.size();
        if (cnt == 0) {
        	// 該当なし
        	// 優先順位でselect.
        	if(!selectWithPriorityMap.isEmpty()){
        		Log.d(TAG, "select with priority.");
        		// Keeps the numerically smallest priority and skips keys that fail to parse. For
        		// example, "2" and "10" select the SDK with "2", even though the TreeMap visits
        		// "10" first as text.
        		int minpriority = Integer.MAX_VALUE;
        		for(String sPriority : selectWithPriorityMap.keySet()){
        			String sdkId = selectWithPriorityMap.get(sPriority);
        			try{
        				int priority = Integer.valueOf(sPriority).intValue();
        		        if(minpriority < priority){
        		        	continue;
        		        }
        		        minpriority = priority;
        		        selectionSDK = sdkId;
        			}catch(NumberFormatException e){
        				
        			}
        		}
        	}
        }
        else if (cnt > 0) {
        	Log.d(TAG, "select with weight.");
        	// インデックスを作成し, バナー広告選択.
        	Random rand = new Random();
        	selectionSDK = sdkIds.get(rand.nextInt(cnt));
        }
        else {
        	Log.d(TAG, "select target sdk is none.");
            // 在庫なし
        }
        
        Log.d(TAG, "selected sdk=" + selectionSDK);
	
        // selectionSDK starts as "0" and changes only when a candidate is found. A call with no
        // candidate therefore keeps the previous pick, or "0" on the first call.
        CHOOSE_ID = selectionSDK;
        
	}
	
	/**
	 * 選択したSDKのIDを返すメソッド
	 * @return 選択したSDKのID
	 */
	public String getChooseSDKId(){
		return CHOOSE_ID;
	}
}
