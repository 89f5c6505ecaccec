/*
 * Shows a terms-of-use web page and stores the user's answer in shared preferences. Each onStart
 * checks connectivity. With no network it shows a dialog whose OK opens wireless settings. With a
 * network it loads CALLBACK_URL and shows a progress dialog that a one-second tick, run on the
 * main thread through a Handler, closes after the third tick. Agreeing stores false under
 * KEY_SHOW_DIALOG_USER_PERMISSION and closes; refusing opens the uninstall prompt and stores true,
 * and onStop ends the timer and dialog of the current start.
 */
package identity.android.SleepRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TermOfUseActivity extends Activity{
	//各コントロール
	private Button BtnAgreement;
	private Button BtnRefusal;
	private WebView webview;
	//プログレスダイアログ
	private ProgressDialog pd;
	//URL
	private String CALLBACK_URL = "http://app-vendor.example/android/termsofuse.html";
	//パーミッション
	private static final String IDENTITY_ACTIVITY_PREF_KEY= "identity.android.IdentityActivity";
	/**
	 * Written false on agreement and true on refusal, in the preference file named by
	 * IDENTITY_ACTIVITY_PREF_KEY; this class only writes it.
	 */
	private static final String KEY_SHOW_DIALOG_USER_PERMISSION = "show_dialog_permission";
	//インターネット接続フラグ
	private boolean BoolConnectionFlg;

//タイマー用
	private ScheduledExecutorService service;
	private Handler handler;
	private Runnable RunWait;
	/**
	 * Counts ticks for the whole life of the activity object; nothing in this class sets it back
	 * to 0.
	 */
	int IntCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termofuseactivity);

    }

    @Override
	public void onStart() {
		super.onStart();
		// Checked on every start, so coming back from the settings screen runs the check again.
		BoolConnectionFlg = isConnected(getApplicationContext());
		//インターネット接続チェック
		if(!(BoolConnectionFlg)){
			//			メッセージ表示
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage(R.string.Net_dialog_Message);
			adb.setPositiveButton(R.string.dialog_btnOK,
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					//OKボタンのクリック処理
					callNetWorkAccess();
					dialog.dismiss();
				}});
			// Back cannot close this dialog, so OK, which opens the settings screen, is the only
			// way out.
			adb.setCancelable(false);
			adb.create();
			adb.show();
		}else{
			//WebViewを設定
			webview= (WebView)findViewById(R.id.termofusewebview);
			webview.setVerticalScrollbarOverlay(true);
			// Passing true also clears disk-cached files, so the page is fetched fresh each time.
			webview.clearCache(true);
			webview.loadUrl(CALLBACK_URL);
		}

		//プログレスダイアログのビルド
		if(BoolConnectionFlg){
			pd = new ProgressDialog(TermOfUseActivity.this);
			pd.setCancelable(false);
			pd.setTitle(R.string.Questions_PleaseWait);
			pd.setMessage(getString(R.string.Questions_Loading));
			pd.show();

			// Web view のイベントハンドリング
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Once a page whose URL starts with CALLBACK_URL finishes loading, the client
					// is removed and this callback no longer runs.
					if(url.startsWith(CALLBACK_URL)){	//ページがCALLBACK_URLで始まるか
						webview.setWebViewClient(null);		//WebViewClientを削除.
					}
				}
			});
			//1秒ごとにカウントし、3回目でプログレスダイアログを閉じる
			handler = new Handler();
			service = Executors.newSingleThreadScheduledExecutor();
			// The task runs on the executor thread first after 1 s and then every 1 s; it only
			// posts to handler, made on the main thread, which owns pd.
			service.scheduleAtFixedRate(new Runnable(){
				public void run(){
					handler.post(RunWait = new Runnable() {
						public void run() {
							IntCount++;
							// About 3 s after the first tick, removes any queued post, stops the
							// executor and closes the wait dialog.
							if(IntCount>2){
								// RunWait is reassigned on every tick, so this removes only the
								// most recently posted runnable.
								handler.removeCallbacks(RunWait);
								service.shutdown();
								pd.dismiss();
							}
						}
					});
				}
				}, 1, 1, TimeUnit.SECONDS);
		}

		BtnAgreement =(Button)findViewById(R.id.btnAgreement);
		BtnAgreement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Commit ask again.
				SharedPreferences mSharedPreferences = getSharedPreferences(
						IDENTITY_ACTIVITY_PREF_KEY, MODE_PRIVATE);
                SharedPreferences.Editor prefsPrivateEditor = mSharedPreferences.edit();
                prefsPrivateEditor.putBoolean(KEY_SHOW_DIALOG_USER_PERMISSION, false);
                // commit writes synchronously, so the value is stored before finish closes the
                // screen.
                prefsPrivateEditor.commit();
                finish();
			}
		});
		BtnRefusal =(Button)findViewById(R.id.btnRrefusal);
		BtnRefusal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// callUnInstaller already calls finish, but the rest of this click still runs and
				// stores true.
				callUnInstaller();
				// Commit ask again.
				SharedPreferences mSharedPreferences = getSharedPreferences(
						IDENTITY_ACTIVITY_PREF_KEY, MODE_PRIVATE);
                SharedPreferences.Editor prefsPrivateEditor = mSharedPreferences.edit();
                prefsPrivateEditor.putBoolean(KEY_SHOW_DIALOG_USER_PERMISSION, true);
                prefsPrivateEditor.commit();

			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends this start's wait dialog and timer; the next onStart builds new ones.
		if(service != null){
			handler.removeCallbacks(RunWait);
			service.shutdown();
			pd.dismiss();
		}
	}
	/**
	 * Builds a package: URI for this app's own package and opens the system uninstall prompt with
	 * ACTION_DELETE, then closes this screen.
	 */
	protected void callUnInstaller(){
	    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
	    Intent intent = new Intent(Intent.ACTION_DELETE, uri);
	    startActivity(intent);
	    this.finish();
	}

	//ネットワーク接続確認
	public static boolean isConnected(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns false when there is no active network at all.
		return ni != null ? cm.getActiveNetworkInfo().isConnected() : false;
	}
	//ネットワーク接続画面へ
	protected void callNetWorkAccess(){
		    final Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		    // Request code 0 is never read here; the network check is repeated in the next onStart
		    // instead.
		    startActivityForResult(intent, 0);
	}

}
