/*
 * Stand-in for the mediba ad SDK's listener type, which the adstir bridge extends.
 */
package mediba.ad.sdk.android.openx;

public abstract class MasAdListener {
	public abstract void onReceiveAd();

	public abstract void onReceiveRefreshedAd();

	public abstract void onFailedToReceiveAd();

	public abstract void onFailedToReceiveRefreshedAd();
}
