/*
 * Turns the parent listener's four ad-receive callbacks into calls on a generic InvocationHandler,
 * and each override forwards only its own method name.
 */
package com.bribefen.adstir.bridge.medibaad;

import java.lang.reflect.InvocationHandler;

import mediba.ad.sdk.android.openx.MasAdListener;

/**
 * 広告の状態に応じた状態通知用のリスナークラス.
 */
public class Adstir2MedibaAdListener extends MasAdListener {
	/** 広告の状態変化を通知するリスナー */
	private InvocationHandler listener;
	
	/**
	 * 広告の状態変化を通知するリスナーを設定します.
	 */
	public void setAdListener(InvocationHandler listener) {
		this.listener = listener;
	}
	
	/**
	 * The callback name goes in the handler's first argument, with null for the method and the
	 * arguments. With no handler set nothing happens, and any Throwable the handler throws is
	 * swallowed.
	 */
	private void invoke(String methodName) {
		if (listener != null) {
			try {
				listener.invoke(methodName, null, null);
			} catch (Throwable throwable) {
			}
		}
	}
		
	/**
	 * 通常広告を受信時に呼び出されます.
	 */
	@Override
	public void onReceiveAd() {
		invoke("onReceiveAd");
	}

	/**
	 * リフレッシュ広告を受信時に呼び出されます.
	 */
	@Override
	public void onReceiveRefreshedAd() {
		invoke("onReceiveRefreshedAd");
	}

	/**
	 * 通常広告を受信失敗時に呼び出されます.
	 */
	@Override
	public void onFailedToReceiveAd() {
		invoke("onFailedToReceiveAd");
	}

	/**
	 * リフレッシュ広告を受信失敗時に呼び出されます.
	 */
	@Override
	public void onFailedToReceiveRefreshedAd() {
		invoke("onFailedToReceiveRefreshedAd");
	}
}
