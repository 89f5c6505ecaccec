/*
 * Shows a rotating banner ad: _init reads manifest meta-data and device details and builds a
 * ViewFlipper holding two ImageViews, and attaching the view to a window starts a background loop
 * that fetches an ad description, renders it to a bitmap and posts it to the UI thread to flip in.
 * Detaching stops the loop, and a loop thread that finds it is no longer current exits at its next
 * check. The loop and the UI thread share link_url, the recycle array and the lazily loaded text
 * background. A tap opens the last shown ad's link in a browser. Images go through a static,
 * size-limited cache shared by all instances.
 */
package com.bribefen.adsta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <pre>
 * ・インターネット接続権限
 * 	<uses-permission android:name="android.permission.INTERNET" />
 * </pre>
 */
public class AdView extends RelativeLayout {

	private static final String LOG_TAG = "adsta";
	private static final String TEXT_BANNER_URL = "http://banner-service.example/htdocs/image/txt_bg.gif";
	/**
	 * Filled by String.format in the order mediaId, json_ua, mccmnc, ipAddress, slotId, uid, so
	 * the mccmnc value is sent as the url parameter; only json_ua is URL-encoded before insertion.
	 */
	private static final String JSON_URL = "https://banner-service.example/s/l/?id=%s&ua=%s&url=%s&ip=%s&enc=utf8&slot=%s&uid=%s";
	/**
	 * Model name URL-encoded plus SDK level, e.g. model "Pixel 7" on SDK 33 gives
	 * "Android_app_Pixel+7_33".
	 */
	private static final String JSON_UA = "Android_app_%s_%d";
	/**
	 * Milliseconds, applied to both the ad-description fetch and image fetches.
	 */
	private static final int CONN_TIMEOUT = 7000;
	private static final int READ_TIMEOUT = 10000;

	private boolean debug = false;
	private boolean testMode = false;
	/**
	 * ImageView alpha in 0-255; _init replaces meta-data values below 128 with 255.
	 */
	private int alpha = 255;
	/**
	 * Seconds between rounds of the ad loop.
	 */
	private int adInterval = 15;

	private String mediaId = "test";
	private String slotId = "1";

	private String uid = "test";
	private String mccmnc = "test";
	/**
	 * Written by the loop thread when an ad is posted and read by onTouchEvent; empty until the
	 * first ad is shown.
	 */
	private String link_url = "";
	private String ipAddress = "";
	/**
	 * Bitmap currently set on each flipper child, indexed like the child, so the UI thread can
	 * recycle it when that child gets a new ad.
	 */
	private Bitmap[] recycle = new Bitmap[2];
	private String json_ua = "Android_app";
	private Activity activity;
	private AdListener adListener = null;


	private Handler mHandler;

	private ViewFlipper adFlipper;

	/**
	 * imageCache
	 */
	private static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new ImageCacheHash());
	private ConnectivityManager cm;

	/**
	 * constructor
	 * 
	 * @param context
	 */
	public AdView(Context context) {
		super(context);
		_init(context);
	}

	/**
	 * constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context);
	}

	/**
	 * constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init(context);
	}

	/**
	 * setParam
	 * 
	 * @param mid
	 * @param sid
	 * @param debug
	 */
	public void setParam(String mid, String sid, boolean debug) {
		// Overrides what _init read from meta-data; the loop rebuilds its request URL every round,
		// so new values apply from the next fetch.
		this.mediaId = mid;
		this.slotId = sid;
		this.debug = debug;
	}

	/**
	 * 初期化
	 * 
	 * @param context
	 */
	private void _init(Context context) {
		try {
			// Each meta-data read below has its own try so a missing bundle or wrong type leaves
			// only that setting at its default; a failure here or in getApplicationInfo skips all
			// remaining steps of this block, including mccmnc.
			cm = (ConnectivityManager)getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			ApplicationInfo app;
			app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			try {
				mediaId = app.metaData.getString("ADSTA_MEDIA_ID");
			} catch (Exception e) {
			}
			// getString returns null for an absent key, so the default is restored here.
			if (mediaId == null) {
				mediaId = "test";
			}

			try {
				slotId = app.metaData.getInt("ADSTA_SLOT_ID", 1) + "";
			} catch (Exception e) {
			}

			try {
				alpha = app.metaData.getInt("ADSTA_IMAGE_ALPHA", 255);
			} catch (Exception e) {
			}
			// E.g. 100 becomes 255 while 200 is kept.
			if (alpha<128) {
				alpha = 255;
			}

			try {
				debug = app.metaData.getInt("ADSTA_DEBUG_OUTPUT", 0) != 0;
			} catch (Exception e) {
			}

			try {
				testMode = app.metaData.getInt("ADSTA_TEST_MODE", 0) != 0;
			} catch (Exception e) {
			}

			Configuration cfg = getContext().getResources().getConfiguration();
			// Three-digit MCC then at least two-digit MNC, e.g. mcc 440 and mnc 10 give "44010".
			mccmnc = String.format("%03d%02d", cfg.mcc, cfg.mnc);
		} catch (Exception e) {
		}

		// One shared try: if uid fails, json_ua and ipAddress keep their defaults.
		try {
			uid = Installation.id(context);
			json_ua = String.format(JSON_UA, URLEncoder.encode(Build.MODEL, "UTF-8"), Build.VERSION.SDK_INT);
			ipAddress = getIPAddress();
		} catch (Exception e) {
		}

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// 48 pixels per 320 of the shorter screen side, e.g. a 720x1280 display gives 48*720/320 =
		// 108.
		int height = (int)(48 * (Math.min(disp.getWidth(), disp.getHeight())) / 320l);

		// Bound to the constructing thread's looper; the loop posts UI changes through it.
		mHandler = new Handler();

		adFlipper = new ViewFlipper(context);
		this.addView(adFlipper, 0, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		adFlipper.setInAnimation(context, android.R.anim.fade_in);
		adFlipper.setOutAnimation(context, android.R.anim.fade_out);
		{
			// A 1x1 placeholder gives each child a bitmap in recycle, so the first swap onto
			// either child has something to recycle.
			Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(b);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setAlpha(alpha);
			iv.setMinimumHeight(height);
			adFlipper.addView(iv, 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			recycle[0] = b;
		}
		{
			Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(b);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setAlpha(alpha);
			iv.setMinimumHeight(height);
			adFlipper.addView(iv, 1, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			recycle[1] = b;
		}

		// Used by the loop to draw text for ad types 2 and 5.
		text = new Paint();
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextSize(15f);
	}

	/**
	 * 広告表示ループ
	 */
	private void startTimers() {
		// Every call makes a new thread the current one; an older loop still running then fails
		// isCurrentLoop and exits.
		isRunning = true;
		thread = new Thread(rotateAdsTask);
		thread.start();
	}

	/**
	 * 広告表示ループ停止
	 */
	private void stopTimers() {
		// The loop notices only at its next isCurrentLoop check, which may come after a network
		// call in progress returns.
		if (thread != null) {
			isRunning = false;
			thread = null;
		}
	}

	private volatile boolean isRunning = false;
	private volatile Thread thread;

	/**
	 * 呼び出したスレッドが現在の広告表示ループか (停止後や再アタッチ後の古いループは抜ける)
	 */
	private boolean isCurrentLoop() {
		// Both checks are needed: after a detach and reattach isRunning is true again, so only the
		// thread comparison makes the old loop exit.
		return isRunning && thread == Thread.currentThread();
	}

	/**
	 * runnable
	 */
	private Runnable rotateAdsTask = new Runnable() {

		// Cycles through the test responses; shared by every thread that runs this Runnable.
		int idx = 0;
		@Override
		public void run() {

			while (isCurrentLoop()) {

				Bitmap b = null;
				boolean result = false;

				if (isConnected()) {

					int adType = 0;
					int adExType = 0;
					String image_url = "";
					String linkUrl = "";
					String fulltext = "";
					String adex_id = "";
					// running out of memory skips the rest of this round
					try {
						try {
							String url = String.format(JSON_URL, mediaId, json_ua, mccmnc, ipAddress, slotId, uid);
							String resp = null;
							if (testMode) {
								String[] json_test = new String[] {
											"{\"type\": 2, \"image_url\": \"\", \"link_url\": \"http://admin.banner-service.example/\", \"text\": \"[TEST]ここに広告が表示されます\"}",
											"{\"type\": 2, \"image_url\": \"\", \"link_url\": \"http://admin.banner-service.example/\", \"text\": \"[TEST]クリックするとブラウザーが\n開きます\"}"
								};
								resp = json_test[idx++ % json_test.length];
							} else {
								// Returns null on failure; resp.split then throws, the catch below
								// leaves adType 0, nothing is drawn and the round counts as
								// failed.
								resp = loadStringFromUrl(url);
								if (!isCurrentLoop()) {
									break;
								}
							}
							debug(url);
							debug(resp);
							String[] fields = resp.split(", \"", 10);
							for (String field: fields) {
								field = field.replaceAll("[{}\"]", "");
								field = field.trim();
								int offs = field.indexOf(':') + 1 + 1;
								String value = offs < field.length() ? field.substring(offs) : "";
								debug(value);
								if (field.startsWith("type")) {
									adType = Integer.parseInt(value);
								} else if (field.startsWith("image_url")) {
									image_url = value;
								} else if (field.startsWith("link_url")) {
									linkUrl = value;
								} else if (field.startsWith("text")) {
									// Converts escaped \n into a real newline, which the drawing
									// code splits into at most two drawn lines.
									fulltext = jsonUnescape(value);
								} else if (field.startsWith("adex_type")) {
									adExType = Integer.parseInt(value);
								} else if (field.startsWith("adex_id")) {
									adex_id = value;
								}
							}
							debug(String.format("type=[%d], image_url=[%s], link_url=[%s], fulltext=[%s], extype=[%d], exid=[%s]", adType, image_url, linkUrl, fulltext, adExType, adex_id));
						} catch (Exception ex) {
							Log.w("ADSTA", "invalid JSON error.");
							debug("JSON parse error!!");
							debug(ex);
						}

						// 1 uses the image as is, 2 draws text on the background, 5 draws an icon
						// at (4,4) with text at x 48; any other type, including 0 after a parse
						// error, leaves b null.
						switch (adType) {
						case 1:
							{
								Bitmap image = loadImageFromUrl(image_url);
								// Copied because the UI thread later recycles the shown bitmap,
								// which must not be the cached one.
								b = (image != null) ? image.copy(Bitmap.Config.ARGB_8888, true) : null;
							}
							break;
						case 2:
							getBackGround();
							if (bmp != null) {
								b = bmp.copy(Bitmap.Config.ARGB_8888, true);
								if (b != null) {
									Canvas canvas = new Canvas(b);
									String[] lines = fulltext.split("\n");
									String top = lines[0];
									// One line is shifted 12 px down; with two, the second is 17
									// px lower. E.g. with ascent -14, one line sits at baseline
									// 26, two lines at 14 and 31.
									canvas.drawText(top, 24, -text.getFontMetrics().ascent + (lines.length > 1 ? 0 : 12), text);
									if (lines.length > 1) {
										canvas.drawText(lines[1], 24, 17 - text.getFontMetrics().ascent, text);
									}
								}
							}
							break;
						case 5:
							getBackGround();
							if (bmp != null) {
								b = bmp.copy(Bitmap.Config.ARGB_8888, true);
								Bitmap b2 = loadImageFromUrl(image_url);
								if (b2 != null && b != null) {
									Canvas canvas = new Canvas(b);
									canvas.drawBitmap(b2, 4, 4, null);
									String[] lines = fulltext.split("\n");
									String top = lines[0];
									canvas.drawText(top, 48, -text.getFontMetrics().ascent + (lines.length > 1 ? 0 : 12), text);
									if (lines.length > 1) {
										canvas.drawText(lines[1], 48, 17 - text.getFontMetrics().ascent, text);
									}
								} else {
									b = null;
								}
							} else {
								b = null;
							}
							break;
						}

						// Checked again after the slow image loads so a stopped loop posts
						// nothing.
						if (!isCurrentLoop()) {
							break;
						}
						if (adType != 6 && b != null) {
							link_url = linkUrl;
							final Bitmap adBitmap = b;
							mHandler.post(new Runnable() {
								public void run() {
									// Targets the hidden child (0 or 1), replaces its bitmap, then
									// recycles the bitmap it held before, so each child keeps only
									// its current one alive.
									int next = 1 - adFlipper.getDisplayedChild();
									ImageView iv = (ImageView)adFlipper.getChildAt(next);
									iv.setImageBitmap(adBitmap);
									recycle[next].recycle();
									recycle[next] = adBitmap;
									adFlipper.showNext();
									adFlipper.setVisibility(VISIBLE);
								}
							});
							result = true;
						}
					} catch (OutOfMemoryError e) {
					}
				} else {
					debug("inactive network!!");
				}

				if (!isCurrentLoop()) {
					break;
				}
				// Callbacks run on the UI thread; the null check is repeated there because
				// setListener may change the listener before the post runs.
				if (adListener != null) {
					if (result) {
						mHandler.post(new Runnable() {
							public void run() {
								if (adListener != null) {
									adListener.onReceived();
								}
							}
						});
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								if (adListener != null) {
									adListener.onFailed();
								}
							}
						});
					}
				}
				// Sleeps in one-second steps so a stopped loop exits within about a second instead
				// of waiting out the whole interval.
				for (int i = 0; i < adInterval && isCurrentLoop(); i++) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
			}
		}
	};
	private Paint text;
	private Bitmap bmp;

	/**
	 * getBackGround
	 */
	private void getBackGround() {
		// Loaded once per view; if the load fails bmp stays null and the next type 2 or 5 round
		// retries it.
		if (bmp == null) {
			bmp = loadImageFromUrl(TEXT_BANNER_URL);
		}
	}


	/**
	 * ImageCache
	 */
	private static class ImageCacheHash extends LinkedHashMap<String, Bitmap> {

		private static final long serialVersionUID = 5496763123086476981L;
		/**
		 * Access-ordered map: once a put exceeds 20 entries, removeEldestEntry drops the least
		 * recently used one.
		 */
		private static final int MAX_ENTRIES = 20;

		ImageCacheHash() {
			super(MAX_ENTRIES, 0.75f, true);
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MAX_ENTRIES;
		}
	}

	/**
	 * loadImageFromUrl
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap loadImageFromUrl(String url) {
		Bitmap bitmap = null;
		try {
			if (imageCache.containsKey(url)) {
				debug("use cache:" + url);
				bitmap = imageCache.get(url);
			} else {
				URL imgurl = null;
				imgurl = new URL(url);
				URLConnection conn = imgurl.openConnection();
				conn.setConnectTimeout(CONN_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				InputStream in = conn.getInputStream();
				// decodeStream returns null for undecodable data; such results are not cached, so
				// later calls fetch again.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					imageCache.put(url, bitmap);
					debug("set cache("+imageCache.size()+"):" + url);
				}
			}
		} catch (Exception e) {
			debug(e);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * loadStringFromUrl
	 * 
	 * @param url
	 * @return
	 */
	private String loadStringFromUrl(String url) {
		String str = null;
		try {
			URL imgurl = null;
			imgurl = new URL(url);
			URLConnection conn = imgurl.openConnection();
			conn.setConnectTimeout(CONN_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Each line is re-joined with "\n", so the result always ends with a newline when the
			// body is non-empty.
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buf = new StringBuffer();
			String line = null;
			while ((line = br.readLine()) != null) {
				buf.append(line);
				buf.append("\n");
			}
			br.close();
			str = buf.toString();
		} catch (Exception e) {
			debug(e);
			str = null;
		}
		return str;
	}

	/**
	 * isConnected
	 * 
	 * @return
	 */
	private boolean isConnected() {
		// Returns false when cm or the active network is null, but true if the query throws, so
		// the loop still tries to fetch.
		boolean flag = true;
		try {
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					flag = ni.isConnected();
					return flag;
				}
			}
			flag = false;
		} catch (Exception e) {
		}
		return flag;
	}


	/**
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTimers();
	}

	/**
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTimers();
	}

	/**
	 * クリック
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		// Consuming DOWN is what makes the following UP reach this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			consumed = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				String url = String.format("%s?uid=%s", link_url, uid);
				debug("click:" + url);
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setComponent(null);
				getContext().startActivity(i);
				consumed = true;
			} catch (Exception e) {
			}
		}
		return consumed || super.onTouchEvent(event);
	}

	/**
	 * jsonUnescape
	 * 
	 * @param text
	 * @return
	 */
	private final String jsonUnescape(String text) {
		return text.replaceAll("\\\\b", "").replaceAll("\\\\f", "").replaceAll("\\\\n", "\n").replaceAll("\\\\r", "").replaceAll("\\\\t", "").replaceAll("\\\\\"", "\"").replaceAll("\\\\\\\\", "\\\\");
	}

	/**
	 * getIPAddress
	 * 
	 * @return
	 */
	private String getIPAddress() {
		try {
			Enumeration<NetworkInterface> veni = NetworkInterface.getNetworkInterfaces();
			while (veni.hasMoreElements()) {
				NetworkInterface ni = veni.nextElement();
				Enumeration<InetAddress> vei = ni.getInetAddresses();
				while (vei.hasMoreElements()) {
					InetAddress ia = vei.nextElement();
					byte[] bytes = ia.getAddress();
					if (bytes.length != 4) {
						// IPV6
						continue;
					}
					if (ia.isLoopbackAddress() || ia.isAnyLocalAddress() || ia.isMulticastAddress() || ia.isLinkLocalAddress()) {
						// ループバック、マルチキャスト等
						continue;
					}
					return ia.getHostAddress();
				}
			}
		} catch (Exception e) {
			debug(e);
		}
		return "127.0.0.1";
	}

	/**
	 * debug
	 * 
	 * @param message
	 */
	private void debug(String message) {
		// Output appears only when debug is set by meta-data or setParam.
		if (debug) {
			if (message != null) {
				Log.d(LOG_TAG, message);
			}
		}
	}

	/**
	 * debug(Exception)
	 * 
	 * @param ex
	 */
	private void debug(Throwable ex) {
		if (debug) {
			if (ex != null) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Read by the loop thread at the end of each round.
	 */
	public void setListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}
}
