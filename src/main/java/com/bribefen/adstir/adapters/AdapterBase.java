/*
 * Base for every network adapter and the factory that picks one by numeric network ID. The static
 * handle maps the ID string to an adapter class via getAdapter, which first checks that the
 * network's SDK class loads and then builds the adapter through its (AdstirView, Context)
 * constructor. It then calls that adapter's own handle. getAdapterExist probes each known network
 * the same way, including constructing a throwaway adapter, and returns a map from network ID to 1
 * or 0. Adapters hold the AdstirView only weakly and read their settings from the spot's SDK-init
 * SharedPreferences.
 */
package com.bribefen.adstir.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
* @brief 各広告ネットワーク接続のためのBaseクラス
*/
public abstract class AdapterBase {
	private static final String TAG = "AdapterBase";

	/**
	 * Weak, so an adapter does not keep the view alive; subclasses null-check get() before use, as
	 * their handle methods do.
	 */
	protected final WeakReference<AdstirView> adstirViewReference;
	
	/**
	 * 各広告ネットワーク接続のためのコンストラクタ
	 * @param adstirView
	 * @param context
	 */
	public AdapterBase(AdstirView adstirView, Context context){
		adstirViewReference = new WeakReference<AdstirView>(adstirView); 
	}

	/**
	 * ネットワークIDに対応するアダプタのインスタンスを取得する。
	 * @param adstirView
	 * @param selectionSdk
	 * @return アダプタ
	 */
	private static AdapterBase getAdapter(AdstirView adstirView, String selectionSdk){
	    AdapterBase adapter = null;
		try {
			// For example, "18" selects AdPapriAdapter, while "1" hits the default and returns
			// null without logging; a non-numeric or null string makes valueOf throw
			// NumberFormatException, which the general catch logs before returning null.
			switch(Integer.valueOf(selectionSdk)){
				case 2: 
						// forName throws rather than returning null when the SDK is absent, so a
						// missing SDK reaches the ClassNotFoundException catch and yields null.
						if (Class.forName("com.google.ads.AdView") != null) {
							adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdMobAdapter", adstirView);
						}
						break;
				case 3: 
					if (Class.forName("com.bribefen.adsta.AdView") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdstaAdapter", adstirView);
					}
					break;
				case 5: 
					if (Class.forName("jp.Adlantis.Android.AdlantisView") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdLantisAdapter", adstirView);
					}
					break;
				case 4: 
					if (Class.forName("jp.co.nobot.libAdMaker.libAdMaker") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdMakerAdapter", adstirView);
					}
					break;
				case 7: 
					if (Class.forName("com.bribefen.adserver.AdServerView") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdServerAdapter", adstirView);
					}
					break;
				case 9:   
					if (Class.forName("net.nend.android.NendAdView") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.NendAdapter", adstirView);
					}
					break;
				case 12:  
					if (Class.forName("jp.co.cyberagent.AMoAdView") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AMoAdAdapter", adstirView);
					}
					break;
				case 10:   
					if (Class.forName("jp.co.imobile.android.AdView") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.I_MobileAdapter", adstirView);
					}
					break;
				case 18: 
					if (Class.forName("jp.co.dac.smarti.android.AdView") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdPapriAdapter", adstirView);
					}
					break;
				case 15:
					if (Class.forName("com.inmobi.androidsdk.IMAdView") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.InMobiAdapter", adstirView);
					}
					break;
				case 26: 
					// Mediba needs both its SDK class and the bridge listener class to load.
					if (Class.forName("mediba.ad.sdk.android.openx.MasAdView") != null && Class.forName("com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.MedibaAdAdapter", adstirView);
					}
						break;
				case 27:
					if (Class.forName("com.bribefen.adstir.rtb.RTBView") != null) {
						adapter = getNetworkAdapter("com.bribefen.adstir.adapters.RTBAdapter", adstirView);
					}
					break;
				default : return null;
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException", e);
		} catch (Exception e) {
			Log.e(TAG, "getAdapterException", e);
		}
		return adapter;
	}
	
	/**
	 * ネットワークの名称からAdapterBaseのインスタンスを取得する。
	 * @param networkName
	 * @param adstirView
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static AdapterBase getNetworkAdapter(String networkName, AdstirView adstirView){
	    AdapterBase adapter = null;
		try {
			Class<? extends AdapterBase> adapterClass = (Class<? extends AdapterBase>) Class.forName(networkName);
			Class<?>[] argsClass = new Class[] {AdstirView.class, Context.class};
			
			Constructor<? extends AdapterBase> adapterClassCons = null;
			try {
				// Each adapter must declare a public (AdstirView, Context) constructor, because
				// getConstructor finds only public ones.
				adapterClassCons = adapterClass.getConstructor(argsClass);
			} catch (SecurityException e) {
				Log.e(TAG, "SecurityException", e);
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "NoSuchMethodException", e);
			} catch (Exception e) {
				Log.e(TAG, "getNetworkAdapterException", e);
			}
			try{
				// The adapter receives the view's own context, not the context later passed to
				// handle.
				Object[] param = new Object[] {adstirView, adstirView.getContext()};
				adapter = adapterClassCons.newInstance(param);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "IllegalArgumentException", e);
			} catch (InstantiationException e) {
				Log.e(TAG, "InstantiationException", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "IllegalAccessException", e);
			} catch (InvocationTargetException e) {
				// An exception thrown inside the adapter constructor arrives wrapped in
				// InvocationTargetException.
				Log.e(TAG, "InvocationTargetException", e);
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException", e);
		}
		return adapter;
	}

	/**
	 * ネットワークIDに対応するアダプタで広告処理を行う
	 *
	 * @param adstirView
	 * @param context
	 * @param network_id
	 * @throws Throwable
	 */
	public static void handle(AdstirView adstirView, Context context, String network_id) throws Throwable{
		// getAdapter returns null for an unknown ID, a missing SDK or a failed construction, and
		// all three end at the log below.
		AdapterBase adapter = AdapterBase.getAdapter(adstirView, network_id);
		if(adapter != null){
			adapter.handle(context);
		}else{
		    Log.e(TAG,"active ads is nothing.");
		}
	}
	
	/**
	 * SDK初期設定のSharedPreferencesを取得する。
	 * @param context
	 * @return
	 */
	protected SharedPreferences getSdkInitialPreference(Context context) {
		AdstirView adstirView = adstirViewReference.get();
		// One preference file per spot number, named through AdstirUtil; the weak reference is not
		// checked here, and each caller shown reaches this only after its own null check.
		return context.getSharedPreferences(AdstirUtil.getPreferenceSdkInitialKey(adstirView.getSpotNo()), Context.MODE_PRIVATE);
	}

	/**
	 * viewの処理を行う
	 * @param context
	 */
	public abstract void handle(Context context);
	
	/**
	 * インストールされているアダプター一覧を取得する。
	 * @param adstirView 
	 * @return 登録済み変数アダプタ一覧
	 */
	public static Map<Integer, Integer> getAdapterExist(AdstirView adstirView) {
		// Each of the twelve listed networks gets an entry of 1 or 0, so the map always has the
		// same keys, matching the IDs in getAdapter's switch.
		Map<Integer, Integer> existMap = new HashMap<Integer, Integer>();
		
		// adstir & AdMob
		// com.google.ads.AdView

		if (classCheck("com.google.ads.AdView") && getNetworkAdapterExist("com.bribefen.adstir.adapters.AdMobAdapter", adstirView)) {
			existMap.put(2, 1);
			Log.i("NETWORK_ADMOB", "ExistSDK");
		} else {
			existMap.put(2, 0);
			Log.i("NETWORK_ADMOB", "NotExistSDK");
		}
		if (classCheck("com.bribefen.adsta.AdView") && getNetworkAdapterExist("com.bribefen.adstir.adapters.AdstaAdapter", adstirView)) {
			existMap.put(3, 1);
			Log.i("NETWORK_ADSTA", "ExistSDK");
		} else {
			existMap.put(3, 0);
			Log.i("NETWORK_ADSTA", "NotExistSDK");
		}
		if (classCheck("com.bribefen.adstir.rtb.RTBView") && getNetworkAdapterExist("com.bribefen.adstir.adapters.RTBAdapter", adstirView)) {
			existMap.put(27, 1);
			Log.i("NETWORK_RTB", "ExistSDK");
		} else {
			existMap.put(27, 0);
			Log.i("NETWORK_RTB", "NotExistSDK");
		}
		if (classCheck("jp.co.nobot.libAdMaker.libAdMaker") && getNetworkAdapterExist("com.bribefen.adstir.adapters.AdMakerAdapter", adstirView)) {
			existMap.put(4, 1);
			Log.i("NETWORK_ADMAKER", "ExistSDK");
		} else {
			existMap.put(4, 0);
			Log.i("NETWORK_ADMAKER", "NotExistSDK");
		}

		if (classCheck("jp.Adlantis.Android.AdlantisView") && getNetworkAdapterExist("com.bribefen.adstir.adapters.AdLantisAdapter", adstirView)) {
			existMap.put(5, 1);
			Log.i("NETWORK_ADLANTIS", "ExistSDK");
		} else {
			existMap.put(5, 0);
			Log.i("NETWORK_ADLANTIS", "NotExistSDK");
		}
		if (classCheck("com.bribefen.adserver.AdServerView") && getNetworkAdapterExist("com.bribefen.adstir.adapters.AdServerAdapter", adstirView)) {
			existMap.put(7, 1);
			Log.i("NETWORK_ADSTIR", "ExistSDK");
		} else {
			existMap.put(7, 0);
			Log.i("NETWORK_ADSTIR", "NotExistSDK");
		}

		// Nend
		// net.nend.android.NendAdView
		
		if (classCheck("net.nend.android.NendAdView") && getNetworkAdapterExist("com.bribefen.adstir.adapters.NendAdapter", adstirView)) {
			existMap.put(9, 1);
			Log.i("NETWORK_NEND", "ExistSDK");
		} else {
			existMap.put(9, 0);
			Log.i("NETWORK_NEND", "NotExistSDK");
		}
		
		// AMoAd
		// jp.co.cyberagent.AMoAdView
		
		if (classCheck("jp.co.cyberagent.AMoAdView") && getNetworkAdapterExist("com.bribefen.adstir.adapters.AMoAdAdapter", adstirView)) {
			existMap.put(12, 1);
			Log.i("NETWORK_AMOAD", "ExistSDK");
		} else {
			existMap.put(12, 0);
			Log.i("NETWORK_AMOAD", "NotExistSDK");
		}
		
		// iMobileAd
		// jp.co.imobile.android.AdView
		
		if (classCheck("jp.co.imobile.android.AdView") && getNetworkAdapterExist("com.bribefen.adstir.adapters.I_MobileAdapter", adstirView)) {
			existMap.put(10, 1);
			Log.i("NETWORK_I_MOBILE", "ExistSDK");
		} else {
			existMap.put(10, 0);
			Log.i("NETWORK_I_MOBILE", "NotExistSDK");
		}
		if (classCheck("mediba.ad.sdk.android.openx.MasAdView") && classCheck("com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener") && getNetworkAdapterExist("com.bribefen.adstir.adapters.MedibaAdAdapter", adstirView)) {
			existMap.put(26, 1);
			Log.i("NETWORK_MEDIBAAD", "ExistSDK");
		} else {
			existMap.put(26, 0);
			Log.i("NETWORK_MEDIBAAD", "NotExistSDK");
		}
		if (classCheck("jp.co.dac.smarti.android.AdView") && getNetworkAdapterExist("com.bribefen.adstir.adapters.AdPapriAdapter", adstirView)) {
			existMap.put(18, 1);
			Log.i("NETWORK_ADPAPRI", "ExistSDK");
		} else {
			existMap.put(18, 0);
			Log.i("NETWORK_ADPAPRI", "NotExistSDK");
		}
		if (classCheck("com.inmobi.androidsdk.IMAdView") && getNetworkAdapterExist("com.bribefen.adstir.adapters.InMobiAdapter", adstirView)) {
			existMap.put(15, 1);
			Log.i("NETWORK_INMOBI", "ExistSDK");
		} else {
			existMap.put(15, 0);
			Log.i("NETWORK_INMOBI", "NotExistSDK");
		}
		return existMap;
	}
	
	/**
	 * ネットワークの名称からAdapterBaseのインスタンスが生成できるか確認する。
	 * @param networkName
	 * @param adstirView
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static boolean getNetworkAdapterExist(String networkName, AdstirView adstirView){
		// Same lookup as getNetworkAdapter, but it returns false at the first failure; success
		// means a full adapter was constructed and discarded, so adapter constructors run as a
		// side effect of probing.
		boolean result = false;
		try {
			Class<? extends AdapterBase> adapterClass = (Class<? extends AdapterBase>) Class.forName(networkName);
			Class<?>[] argsClass = new Class[] {AdstirView.class, Context.class};
			
			Constructor<? extends AdapterBase> adapterClassCons = null;
			try {
				adapterClassCons = adapterClass.getConstructor(argsClass);
			} catch (SecurityException e) {
				Log.e(TAG, "SecurityException", e);
				return result;
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "NoSuchMethodException", e);
				return result;
			} catch (Exception e) {
				Log.e(TAG, "getNetworkAdapterExistException", e);
				return result;
			}
			try{
				Object[] param = new Object[] {adstirView, adstirView.getContext()};
				adapterClassCons.newInstance(param);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "IllegalArgumentException", e);
				return result;
			} catch (InstantiationException e) {
				Log.e(TAG, "InstantiationException", e);
				return result;
			} catch (IllegalAccessException e) {
				Log.e(TAG, "IllegalAccessException", e);
				return result;
			} catch (InvocationTargetException e) {
				Log.e(TAG, "InvocationTargetException", e);
				return result;
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException", e);
			return result;
		}
		// Reached only when the constructor ran without throwing.
		return true;
	}
	
	private static boolean classCheck(String name) {
		try {
			// Class.forName also initialises the class, so its static initialisers run during the
			// check; only ClassNotFoundException is turned into false.
			if (Class.forName(name) != null) {
				return true;
			}
		} catch(ClassNotFoundException e) {
		}
		return false;
	}
}
