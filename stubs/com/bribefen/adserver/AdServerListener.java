/*
 * Stand-in for the adstir ad server SDK's listener, which AdServerAdapter implements.
 */
package com.bribefen.adserver;

public interface AdServerListener {
	void onReceived();

	void onFailed();
}
