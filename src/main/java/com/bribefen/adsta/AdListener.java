package com.bribefen.adsta;

/**
 * AdViewの広告受信結果の通知先.
 */
public interface AdListener {
	/** 広告を受信して表示した. */
	void onReceived();

	/** 広告を受信できなかった. */
	void onFailed();
}
