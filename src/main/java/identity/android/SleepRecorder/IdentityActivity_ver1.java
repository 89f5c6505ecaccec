/*
 * Reads an XML resource at creation into fields that control ad placement, back-key handling, the
 * options menu and a terms-of-use screen, then uses shared preferences to decide whether to launch
 * that screen. Subclasses call makeAdvertising once their own content is set. It lays a
 * RelativeLayout over the content and starts one Handler loop per screen edge, which swaps ad
 * views in the order the XML gives. destroyAdvertising stops those loops. Static helpers at the
 * end write the current date as text and parse such text back into a Calendar for the 30-day check
 * in onCreate.
 */
package identity.android.SleepRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import jp.Adlantis.Android.AdlantisView;
import jp.co.imobile.android.AdView;
import jp.co.microad.smartphone.sdk.MicroAdLayout;

import mediba.ad.sdk.android.openx.MasAdView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract, so only subclasses run; the subclass's getClass().getSimpleName() selects its own
 * activity block in the XML, which lets each screen carry its own menu, back-key and layout
 * settings.
 */
public abstract class IdentityActivity_ver1 extends Activity{
	

	//Constant Parameter
	//関数内で変数として使用する場合の値
	protected int displayWidth; //端末の横幅(ピクセル)
	/**
	 * Both sizes are read once in onCreate and later replaced by onSizeChanged. The rotation
	 * runnables size two of the ad types to a tenth of displayHeight, e.g. 800 px gives 80 px.
	 */
	protected int displayHeight; //端末の縦幅(ピクセル)
	
	//サブクラス(IdentityActivity) 固定値
	private static final String IDENTITY_ACTIVITY_PREF_KEY = "identity.android.IdentityActivity";
	/**
	 * Holds the text getDate returned when the terms screen was last launched; onCreate adds 30
	 * days to it to decide when to launch it again.
	 */
	private static final String KEY_DIALOG_LAST_SHOW_DATE = "dialog_last_show_date";//ダイアログ最終表示日 SharedPreferencceキー
	/**
	 * Reads as true when absent; ImmunityDialog's positive button stores false, which moves
	 * onCreate onto the 30-day rule.
	 */
	private static final String KEY_SHOW_DIALOG_USER_PERMISSION = "show_dialog_permission";//ダイアログ表示可否 SharedPreferenceキー
	
	//XMLプロパティ 固定値
	private static final int MENU_INFO = 0;
	private static final int MENU_HELP = 1;
	private static final int MENU_POLICY = 2;
	/**
	 * Values for close_dialog_set, compared in dispatchKeyEvent. They share numbers with the
	 * MENU_* and AD_LAYOUT_* groups, so each field may only be compared with constants of its own
	 * group.
	 */
	private static final int CLOSE_DIALOG_ENABLE = 2;
	private static final int CLOSE_DIALOG_DISABLE = 3;
	private static final int CLOSE_DIALOG_NOACTION = 4;
	private static final int MENU_ENABLE = 1;
	private static final int MENU_DISABLE = 2;
	/**
	 * Values for adLayoutParam and its portrait and landscape sources, set from the layout
	 * attribute in setParameters.
	 */
	private static final int AD_LAYOUT_NOTPLACE = 0;
	private static final int AD_LAYOUT_TOP = 1;
	private static final int AD_LAYOUT_BOTTOM = 2;
	private static final int AD_LAYOUT_TOP_AND_BOTTOM = 3;
	
	
	//mediba広告枠ID
	private String Mediba_ad_code = "YOUR_MEDIBA_AUID";
	
	//Parameters(XML Property)
	private boolean boolShowPolicyEnabled = true;
	/**
	 * Milliseconds until the next swap on each edge; every rotation step that shows an ad
	 * overwrites it with that type's display time before reposting.
	 */
	private int rotateTimeTop = 10;
	private int rotateTimeBottom = 10;
	/**
	 * MENU_ENABLE or MENU_DISABLE, taken from menuEnabled inside this activity's block.
	 */
	private int menu_enabled_set = MENU_ENABLE;
	/**
	 * Starts as CLOSE_DIALOG_DISABLE, so without a closeDialog entry every key event reaches the
	 * default dispatch.
	 */
	private int close_dialog_set = CLOSE_DIALOG_DISABLE;
	private static String instanceActivityName = "";

	//Parameters(Resource Property)
	private int AD_TOP_ROTATE_TIME_ADLANTIS = 10000;
	private int AD_TOP_ROTATE_TIME_MEDIBA = 10000;
	private int AD_TOP_ROTATE_TIME_MICROAD = 10000;
	private int AD_TOP_ROTATE_TIME_IMOBILE = 10000;
	private int AD_BOTTOM_ROTATE_TIME_ADLANTIS = 10000;
	private int AD_BOTTOM_ROTATE_TIME_MEDIBA = 10000;
	private int AD_BOTTOM_ROTATE_TIME_MICROAD = 10000;
	private int AD_BOTTOM_ROTATE_TIME_IMOBILE = 10000;
	/**
	 * Both ids are passed to AdView.create for both edges and come from the media-id and spot-id
	 * attributes.
	 */
	private int IMOBILE_MEDIA_ID = 0;
	private int IMOBILE_SPOT_ID = 0;
	private boolean MEDIBA_TEST_MODE = false;
	
	/**
	 * Set to true when the matching tag appears anywhere in the XML. Map entries for a type are
	 * only added inside that tag, so every type in an order map has its view created by makeTopAdv
	 * or makeBottomAdv.
	 */
	private boolean AD_ENABLED_MEDIBA = false;
	private boolean AD_ENABLED_ADLANTIS = false;
	private boolean AD_ENABLED_MICROAD = false;
	private boolean AD_ENABLED_IMOBILE = false;

	/**
	 * makeAdvertising copies the portrait or landscape value into adLayoutParam; for any other
	 * orientation adLayoutParam keeps its previous value.
	 */
	private int adLayoutParamPort = AD_LAYOUT_NOTPLACE;
	private int adLayoutParamLand = AD_LAYOUT_NOTPLACE;
	private int adLayoutParam = AD_LAYOUT_NOTPLACE;

	
	//Advertising
	private ROTATE_STATUS rotateStatusTop = ROTATE_STATUS.NO_CONTENTS;
	private ROTATE_STATUS rotateStatusBottom = ROTATE_STATUS.NO_CONTENTS;
	
	//Advertising Top
	private Handler advTopHandler;
	private Runnable advTopRunSwitch;
	/**
	 * Maps display position (1, 2, ...) to ad type. The rotation counts from 1 up to size(), so
	 * the keys must run from 1 with no gaps.
	 */
	private Map<Integer, ROTATE_STATUS> rotateAdvOrderMapTop;
	private MicroAdLayout microAdViewTop;
	private MasAdView medibaViewTop;
	private AdlantisView adlantisViewTop;
	private AdView imobileViewTop;
	
	//Advertising Bottom
	private Handler advBottomHandler;
	private Runnable advBottomRunSwitch;
	private Map<Integer, ROTATE_STATUS> rotateAdvOrderMapBottom;
	private MicroAdLayout microAdViewBottom;
	private MasAdView medibaViewBottom;
	private AdlantisView adlantisViewBottom;
	private AdView imobileViewBottom;
	
	//Advertising Top and Bottom
	private RelativeLayout Rl;
	
	//Advertising index
	private int intOrderMapTopIndex = 0;
	/**
	 * Current and previous positions in each order map. An index of 0 marks the first run; the
	 * previous index starts at 1, so the first run removes the view for position 1, which is not
	 * yet attached.
	 */
	private int intOrderMapTopBeforeIndex = 1;
	private int intOrderMapBottomIndex = 0;
	private int intOrderMapBottomBeforeIndex = 1;
	 
	//メソッド
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ウィンドウマネージャの追加 幅、高さを所得
        WindowManager wm= (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Pixel size of the default display at creation; the ad heights are later derived from
        // displayHeight.
        Display disp = wm.getDefaultDisplay();
    	displayWidth = disp.getWidth();
    	displayHeight = disp.getHeight();

    	//XMLリソースの読み込み　各機能の動作仕様設定
    	setParameters();

        //ダイアログを表示するか否かを判定
    	String ac = ""; 
    	// getAction() is null for intents built without an action; the empty default keeps the
    	// equals calls below from failing.
    	if(getIntent().getAction() != null){//例外処理回避
    		ac = getIntent().getAction();
    	}
    	
		// setParameters has already run, so boolShowPolicyEnabled reflects the XML before it is
		// tested here.
		SharedPreferences mSharedPreferences = getSharedPreferences(IDENTITY_ACTIVITY_PREF_KEY, MODE_PRIVATE);
		boolean boolDialogShow_use_permission = mSharedPreferences.getBoolean(KEY_SHOW_DIALOG_USER_PERMISSION, true);
		
		// While the user flag is still true, every launch with ACTION_MAIN opens the terms screen
		// and records today's date. Launches with any other action never open it.
		if(boolShowPolicyEnabled && boolDialogShow_use_permission && ac.equals(Intent.ACTION_MAIN)){
			Intent intentTerm = new Intent(this, TermOfUseActivity.class);
			startActivity(intentTerm);
			
			//preferencesに今日の日付を保存
			SharedPreferences.Editor prefsPrivateEditor = mSharedPreferences.edit();
			prefsPrivateEditor.putString(KEY_DIALOG_LAST_SHOW_DATE, getDate());
			prefsPrivateEditor.commit();
		}else if(boolShowPolicyEnabled && ac.equals(Intent.ACTION_MAIN)){//メイン画面のみ表示
			// A date far in the past as the default makes a missing value count as overdue.
			String strDialogLastShow = mSharedPreferences.getString(KEY_DIALOG_LAST_SHOW_DATE, "1000/01/01");
			Calendar calLastShow = toCalendar(strDialogLastShow);
			Calendar calToday = Calendar.getInstance();
			
			// toCalendar gives midnight of the stored day. If the screen was last shown on day N,
			// then N+30 at midnight is earlier than any moment of day N+30, so the screen opens on
			// that day. Malformed stored text makes toCalendar throw IllegalArgumentException.
			calLastShow.add(Calendar.DATE, 30);
			if(calLastShow.compareTo(calToday) < 0){//30日経過したので、表示する
				Intent intentTerm = new Intent(this, TermOfUseActivity.class);
				startActivity(intentTerm);
				
				SharedPreferences.Editor prefsPrivateEditor = mSharedPreferences.edit();
				prefsPrivateEditor.putString(KEY_DIALOG_LAST_SHOW_DATE, getDate());
				prefsPrivateEditor.commit();
			}
		}
		
	
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Items are added only when the XML enabled the menu. Order values 1, 3 and 2 place the
		// policy entry between info and help, and the policy entry follows the same switch as the
		// terms screen.
		if(menu_enabled_set == MENU_ENABLE){
		    // MenuItem(グループID, アイテムID, 表示順, タイトル) の形で指定する.
	        menu.add(Menu.NONE, MENU_INFO, 1, R.string.menu_info);
	        menu.add(Menu.NONE, MENU_HELP, 3, R.string.menu_help);
	        if(boolShowPolicyEnabled){// ＠ポリシーの表示スイッチ
	        	menu.add(Menu.NONE, MENU_POLICY, 2, R.string.menu_policy); 
	        }
		}
	    return true;
	}
	// MenuItem がクリックされた時の動作
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    Intent intentDeve;
		// Ids come from the MENU_* constants; an unknown id also returns true.
		switch (item.getItemId()) {
	     	case MENU_INFO:
	     		intentDeve = new Intent(this, DeveloperInfoActivity.class);
	     		startActivity(intentDeve);
	     		break;
	    	case MENU_HELP:
	    		HelpDialog();
	    		break;
	     	case MENU_POLICY:
	     		intentDeve = new Intent(this, TermOfUseActivity.class);
	     		startActivity(intentDeve); 
	     		break;
	    }
	    return true;
	}


	protected void InfoDialog() {

		AlertDialog.Builder AdbInfo = new AlertDialog.Builder(this);
		AdbInfo.setTitle(R.string.InfoDialog_Title);
		
		View InfoView = LayoutInflater.from(this).inflate(R.layout.menudialog, null);
		TextView textview = (TextView)InfoView.findViewById(R.id.TvRelease2);

		// The same string resource serves as both link target and link text; LinkMovementMethod
		// makes the Html anchor clickable inside the dialog's TextView.
		String sHtml= "<a href=\"" + getString(R.string.InfoDialog_Release2) + "\">"+ getString(R.string.InfoDialog_Release2)+"</a>";
		CharSequence charSequence = Html.fromHtml(sHtml);
		textview.setText(charSequence);
		textview.setMovementMethod(LinkMovementMethod.getInstance());
		
		AdbInfo.setView(InfoView);
		
		AdbInfo.setNeutralButton(R.string.InfoDialog_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			    dialog.dismiss();	
			}
		});
		
		AdbInfo.setCancelable(true);//falseでバックキーが無効
		AdbInfo.create();
		AdbInfo.show();

	}

	protected void HelpDialog() {
		
		// Shows the helpdialog layout with one button that only dismisses it.
		AlertDialog.Builder AdbHelp = new AlertDialog.Builder(this);
		AdbHelp.setTitle(R.string.HelpDialog_Title);
		
		View InfoView = LayoutInflater.from(this).inflate(R.layout.helpdialog, null);
		
		AdbHelp.setView(InfoView);
		
		AdbHelp.setNeutralButton(R.string.InfoDialog_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			    dialog.dismiss();	
			}
		});
		
		AdbHelp.setCancelable(true);//falseでバックキーが無効
		AdbHelp.create();
		AdbHelp.show();

	}
	
	protected void ImmunityDialog() {
		
		// Asks whether the user will keep using the app; the answer decides how onCreate treats
		// the terms screen on later launches.
		AlertDialog.Builder AdbHelp = new AlertDialog.Builder(this);
		
		AdbHelp.setTitle(R.string.ImmunityDialog_Title);
		View InfoView = LayoutInflater.from(this).inflate(R.layout.immunitydialog, null);
		
		AdbHelp.setView(InfoView);
		
		// Declining opens the system uninstall screen and keeps the flag true. If the app stays
		// installed, the terms screen opens again on the next ACTION_MAIN launch.
		AdbHelp.setNegativeButton(R.string.InfoDialog_NotUse, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			  	//アンインストール画面を呼び出す
				callUnInstaller();
				//次回もダイアログを表示する
				SharedPreferences mSharedPreferences = getSharedPreferences(IDENTITY_ACTIVITY_PREF_KEY, MODE_PRIVATE);
				SharedPreferences.Editor prefsPrivateEditor = mSharedPreferences.edit();
				prefsPrivateEditor.putBoolean(KEY_SHOW_DIALOG_USER_PERMISSION, true);
				prefsPrivateEditor.commit();
				
			    dialog.dismiss();	
			}


		});
		// Accepting stores false, after which onCreate shows the terms screen only every 30 days.
		AdbHelp.setPositiveButton(R.string.InfoDialog_Use, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//次回以降はダイアログを表示しない
				SharedPreferences mSharedPreferences = getSharedPreferences(IDENTITY_ACTIVITY_PREF_KEY, MODE_PRIVATE);
				SharedPreferences.Editor prefsPrivateEditor = mSharedPreferences.edit();
				prefsPrivateEditor.putBoolean(KEY_SHOW_DIALOG_USER_PERMISSION, false);
				prefsPrivateEditor.commit();
			    dialog.dismiss();	
			}
		});	
		
		AdbHelp.setCancelable(true);//falseでバックキーが無効
		AdbHelp.create();
		AdbHelp.show();

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// close_dialog_set decides what happens here. ENABLE turns the back key's down event into
		// a confirmation dialog. DISABLE and any unknown value pass every event to the default
		// dispatch. NOACTION returns true without dispatching, so every key event is swallowed.
		boolean boolReturn = true;
		if(close_dialog_set == CLOSE_DIALOG_ENABLE){
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch(event.getKeyCode()){
				
					case KeyEvent.KEYCODE_BACK:
						
						// boolReturn stays true after the dialog is shown, which consumes the down
						// event so the default back handling does not run; only the OK button
						// calls finish().
						AlertDialog.Builder adb1 = new AlertDialog.Builder(this);
						
						adb1.setTitle(R.string.dialog_title);
						adb1.setPositiveButton(R.string.dialog_btnOK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								finish();
							}
						});
		
						adb1.setNegativeButton(R.string.dialog_btnCancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							    dialog.cancel();  	
							}
						});
						// Not cancelable, so the back key cannot close the dialog and one of the
						// two buttons must be chosen.
						adb1.setCancelable(false);
						adb1.create();
						adb1.show();
					break;
				default:
					boolReturn = super.dispatchKeyEvent(event);
				}
			}else {
				// Up events, including the back key's up event, still go to the default dispatch.
				boolReturn = super.dispatchKeyEvent(event);
			}
		}else if(close_dialog_set == CLOSE_DIALOG_DISABLE){
			boolReturn = super.dispatchKeyEvent(event);
		}else if(close_dialog_set == CLOSE_DIALOG_NOACTION){
			//何もしない無効モード
			
		}else {
			boolReturn = super.dispatchKeyEvent(event);
		}
		return boolReturn;
		
	}
	
	//広告表示
	public void makeAdvertising() {
		//画面の向きに応じた広告レイアウトを選択
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			Log.i("info","landscape");
			adLayoutParam = adLayoutParamLand;
		}else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			Log.i("info","portrait");
			adLayoutParam = adLayoutParamPort;
		}

		// The order maps come from setParameters in onCreate, so this must be called after
		// onCreate. get(1) is the first position in each order; the first rotation step sets these
		// again.
		rotateStatusTop = rotateAdvOrderMapTop.get(1);
		rotateStatusBottom = rotateAdvOrderMapBottom.get(1);
		
		//広告用のRelativeLayoutを画面に追加
		Rl = new RelativeLayout(this);
		// addContentView layers the overlay on top of the subclass's content rather than replacing
		// it; a later setContentView would remove the overlay.
		addContentView(Rl,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// TOP_AND_BOTTOM starts both loops. Each loop has its own views, handler and indices, and
		// the two share only Rl.
		if(adLayoutParam != AD_LAYOUT_NOTPLACE){
			if(adLayoutParam ==	AD_LAYOUT_TOP){
				makeTopAdv();
			}else if(adLayoutParam ==	AD_LAYOUT_BOTTOM){
				makeBottomAdv();
			}else if(adLayoutParam ==	AD_LAYOUT_TOP_AND_BOTTOM){
				makeBottomAdv();
				makeTopAdv();
			}
		}

	}

	//Advの破棄
	//Advの更新タスクを破棄する
	public void destroyAdvertising(){
		// タイマー止める
		if(advBottomHandler != null){
			// removeCallbacks drops the pending swap, so the runnable stops reposting itself; the
			// views already in Rl stay where they are.
			advBottomHandler.removeCallbacks(advBottomRunSwitch);
		}
		if(advTopHandler != null){
			advTopHandler.removeCallbacks(advTopRunSwitch);
		}
	}

	/**
	 * Creates one top view per enabled type, then starts a runnable that shows the next type in
	 * rotateAdvOrderMapTop and reposts itself after that type's display time.
	 */
	public void makeTopAdv(){
		if (AD_ENABLED_MEDIBA){
			medibaViewTop  = new MasAdView(this);
			medibaViewTop.setAuid(Mediba_ad_code);
		}
		if (AD_ENABLED_ADLANTIS){
			adlantisViewTop  = new AdlantisView(this);
		}
		if (AD_ENABLED_MICROAD){
			microAdViewTop  = (MicroAdLayout) getLayoutInflater().inflate(R.layout.microadviewtop, null );
			microAdViewTop.init(this);
		}
		if (AD_ENABLED_IMOBILE){
			imobileViewTop = AdView.create(this, IMOBILE_MEDIA_ID, IMOBILE_SPOT_ID );
			imobileViewTop.start();
		}

		
		// Handlerオブジェクト生成
	    advTopHandler = new Handler();

	    // runSwitch
	    advTopRunSwitch = new Runnable() {
	        @Override
	        public void run() {
	        	// With three entries, successive runs give indices 1, 2, 3, 1 and previous indices
	        	// 1 (the initial value), 1, 2, 3. The view at the previous index is removed before
	        	// the new one is added.
	        	if(intOrderMapTopIndex != 0){//初回起動判断
	        		intOrderMapTopBeforeIndex = intOrderMapTopIndex;
	        	}
        		intOrderMapTopIndex = intOrderMapTopIndex + 1;
        		// Wrapping to 1 after size() relies on the keys being exactly 1 to size().
        		if(intOrderMapTopIndex > rotateAdvOrderMapTop.size()){
        			intOrderMapTopIndex = 1; 
        		}		
	        	rotateStatusTop = rotateAdvOrderMapTop.get(intOrderMapTopIndex);
        		RelativeLayout.LayoutParams mParams;
	        	switch (rotateStatusTop){
	        		case ROTATE_ADLANTIS:
		        		// Height is a tenth of displayHeight, truncated to int; e.g. 1280 px gives
		        		// 128 px.
		        		mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(displayHeight * 0.1));
		        		mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);//RelativeLayoutに配置するViewそれぞれに個別に設定を行う
		        		adlantisViewTop.setLayoutParams(mParams);//設定したパラメータをAdvに設定
		        		
		        		// getTopAdvView maps the previous type to its top view. Removing a view
		        		// that is not a child of Rl leaves Rl unchanged, which covers the first
		        		// run and a single-entry map.
		        		Rl.removeView(getTopAdvView(rotateAdvOrderMapTop.get(intOrderMapTopBeforeIndex)));
		        		Rl.addView(adlantisViewTop,mParams);//RelativeLayoutにAdvを設定
		        		rotateTimeTop = AD_TOP_ROTATE_TIME_ADLANTIS;
			        	Log.d("Adlantis\u7e3a\ufffd\uff48", "Adlantis\u7e3a\ufffd\uff48");
		        	break;
	        		case ROTATE_MEDIBA:
		        		// The MEDIBA and MICROAD views wrap their content instead of taking a
		        		// fixed height; the MICROAD view is also centred horizontally.
		        		mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        		mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);//RelativeLayoutに配置するViewそれぞれに個別に設定を行う
		        		medibaViewTop.setLayoutParams(mParams);//mediba用に設定したパラメータをAdvに設定
		        		
		        		Rl.removeView(getTopAdvView(rotateAdvOrderMapTop.get(intOrderMapTopBeforeIndex)));
		        		// addView without params uses the ones just set on the view.
		        		Rl.addView(medibaViewTop);//RelativeLayoutにAdvを設定
		        		rotateTimeTop = AD_TOP_ROTATE_TIME_MEDIBA;
			        	Log.d("mediba\u7e3a\ufffd\uff48", "mediba\u7e3a\ufffd\uff48");
		        	break;	
	        		case ROTATE_MICROAD:
		        		mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	        		
		        		mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);//RelativeLayoutに配置するViewそれぞれに個別に設定を行う
		        		mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);//RelativeLayoutに配置するViewそれぞれに個別に設定を行う
		        		microAdViewTop.setLayoutParams(mParams);//設定したパラメータをAdvに設定
		        		
		        		Rl.removeView(getTopAdvView(rotateAdvOrderMapTop.get(intOrderMapTopBeforeIndex)));
		        		Rl.addView(microAdViewTop);//RelativeLayoutにAdvを設定
		        		rotateTimeTop = AD_TOP_ROTATE_TIME_MICROAD;
			        	Log.d("microAd\u7e3a\ufffd\uff48", "microAd\u7e3a\ufffd\uff48");
 	        		break;
	        		case ROTATE_IMOBILE:
		        		mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(displayHeight*0.1f));
		        		mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);//RelativeLayoutに配置するViewそれぞれに個別に設定を行う
		        		imobileViewTop.setLayoutParams(mParams);//設定したパラメータをAdvに設定
		        		
		        		Rl.removeView(getTopAdvView(rotateAdvOrderMapTop.get(intOrderMapTopBeforeIndex)));
		        		Rl.addView(imobileViewTop);//RelativeLayoutにAdvを設定
		            	rotateStatusTop = rotateAdvOrderMapTop.get(intOrderMapTopIndex);
		            	// Outside a default locale equal to Locale.JAPAN, the delay is 0. The next
		            	// step then runs on the next pass of the message queue and replaces this
		            	// view at once.
		            	if (Locale.JAPAN.equals(Locale.getDefault())){
		            		rotateTimeTop = AD_TOP_ROTATE_TIME_IMOBILE;
		            	}else{
		            		rotateTimeTop = 0;
		            	}
 	        		break;	
	        		default:
	        			break;
	        	}
	        
	            // The runnable reposts itself, which keeps the rotation going until
	            // destroyAdvertising removes it.
	            advTopHandler.postDelayed(advTopRunSwitch, rotateTimeTop); // 次の広告切替までの間隔
	        }
	    };
        // Handlerオブジェクトを生成後、最初の処理遅延処理なし
	    advTopHandler.postDelayed(advTopRunSwitch, 0);
	}
	
	/**
	 * Same steps as makeTopAdv, with its own views, handler, indices and times, and the views
	 * aligned to the parent's bottom.
	 */
	public void makeBottomAdv(){
		if (AD_ENABLED_ADLANTIS){
			adlantisViewBottom  = new AdlantisView(this);
		}
		if (AD_ENABLED_MEDIBA){
			medibaViewBottom  = new MasAdView(this);
			medibaViewBottom.setAuid(Mediba_ad_code);
		}
		if (AD_ENABLED_MICROAD){
			microAdViewBottom  = (MicroAdLayout) getLayoutInflater().inflate(R.layout.microadviewbottom, null );
			microAdViewBottom.init(this);
		}
		if (AD_ENABLED_IMOBILE){
			imobileViewBottom = AdView.create(this, IMOBILE_MEDIA_ID, IMOBILE_SPOT_ID );
			imobileViewBottom.start();
		}
		advBottomHandler = new Handler();

	    // runSwitch
	    advBottomRunSwitch = new Runnable() {
	        @Override
	        public void run() {
	        	if(intOrderMapBottomIndex != 0){//初回起動判断
	        		intOrderMapBottomBeforeIndex = intOrderMapBottomIndex;
	        	}
        		intOrderMapBottomIndex = intOrderMapBottomIndex + 1;
        		if(intOrderMapBottomIndex > rotateAdvOrderMapBottom.size()){
        			intOrderMapBottomIndex = 1; 
        		}		
	        	rotateStatusBottom = rotateAdvOrderMapBottom.get(intOrderMapBottomIndex);
        		RelativeLayout.LayoutParams mParams;
        		switch (rotateStatusBottom){
	        		case ROTATE_ADLANTIS:
		        		mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(displayHeight * 0.1));
		        		mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//RelativeLayoutに配置するViewそれぞれに個別に設定を行う
		        		adlantisViewBottom.setLayoutParams(mParams);//設定したパラメータをAdvに設定
		        		
		        		Rl.removeView(getBottomAdvView(rotateAdvOrderMapBottom.get(intOrderMapBottomBeforeIndex)));
		        		Rl.addView(adlantisViewBottom,mParams);//RelativeLayoutにAdvを設定
		        		rotateTimeBottom = AD_BOTTOM_ROTATE_TIME_ADLANTIS;
			        	Log.d("Adlantis\u7e3a\ufffd\uff48", "Adlantis\u7e3a\ufffd\uff48");
		        	break;
	        		case ROTATE_MEDIBA:
		        		mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        		mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//RelativeLayoutに配置するViewそれぞれに個別に設定を行う
		        		medibaViewBottom.setLayoutParams(mParams);//mediba用に設定したパラメータをAdvに設定
		        		
		        		Rl.removeView(getBottomAdvView(rotateAdvOrderMapBottom.get(intOrderMapBottomBeforeIndex)));
		        		Rl.addView(medibaViewBottom);//RelativeLayoutにAdvを設定
		        		rotateTimeBottom = AD_BOTTOM_ROTATE_TIME_MEDIBA;
			        	Log.d("mediba\u7e3a\ufffd\uff48", "mediba\u7e3a\ufffd\uff48");
		        	break;	
	        		case ROTATE_MICROAD:
		        		mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	        		
		        		mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//RelativeLayoutに配置するViewそれぞれに個別に設定を行う
		        		mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);//RelativeLayoutに配置するViewそれぞれに個別に設定を行う
		        		microAdViewBottom.setLayoutParams(mParams);//設定したパラメータをAdvに設定
		        		
		        		Rl.removeView(getBottomAdvView(rotateAdvOrderMapBottom.get(intOrderMapBottomBeforeIndex)));
		        		Rl.addView(microAdViewBottom);//RelativeLayoutにAdvを設定
		        		rotateTimeBottom = AD_BOTTOM_ROTATE_TIME_MICROAD;
			        	Log.d("microAd\u7e3a\ufffd\uff48", "microAd\u7e3a\ufffd\uff48");
 	        		break;
	        		case ROTATE_IMOBILE:
		        		mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(displayHeight*0.1f));
		        		mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//RelativeLayoutに配置するViewそれぞれに個別に設定を行う
		        		imobileViewBottom.setLayoutParams(mParams);//設定したパラメータをAdvに設定
		        		
		        		Rl.removeView(getBottomAdvView(rotateAdvOrderMapBottom.get(intOrderMapBottomBeforeIndex)));
		        		Rl.addView(imobileViewBottom);//RelativeLayoutにAdvを設定
		            	// Same locale rule as the top loop: outside Locale.JAPAN the next bottom
		            	// step follows immediately.
		            	if (Locale.JAPAN.equals(Locale.getDefault())){
		            		rotateTimeBottom = AD_BOTTOM_ROTATE_TIME_IMOBILE;
		            	}else{
		            		rotateTimeBottom = 0;
		            	}
 	        		break;
	        		default:
	        			break;
	        	}
	        
	            advBottomHandler.postDelayed(advBottomRunSwitch, rotateTimeBottom); // 次の広告切替までの間隔
	        }
	    };
        // Handlerオブジェクトを生成後、最初の処理遅延処理なし
	    advBottomHandler.postDelayed(advBottomRunSwitch, 0);
	}

	/**
	 * Reads R.xml.identityproperty once with XmlPullParser and fills the fields above. The maps
	 * are recreated first, so a second call starts from empty orders but keeps all other fields as
	 * they were.
	 */
	public void setParameters(){

		// Simple name of the running subclass, compared with the name attribute of each activity
		// tag.
		String activityName = getClass().getSimpleName();
		boolean activityTag = false;
		boolean thisActivityTag = false;
		
		rotateAdvOrderMapTop = new HashMap<Integer, ROTATE_STATUS>();
		rotateAdvOrderMapBottom = new HashMap<Integer, ROTATE_STATUS>();

        try {
              XmlPullParser parser = getResources().getXml(R.xml.identityproperty);
              InputStream xmlStream = getResources().openRawResource(R.xml.identityproperty);
              try {
				// Points the parser at the raw resource stream with a null encoding, which lets
				// the parser detect the encoding; failures at this step are only logged.
				parser.setInput(xmlStream, null);
			} catch (Resources.NotFoundException e) {
				Log.e("XML_ERROR", e.getMessage());
			} catch (XmlPullParserException e) {
				Log.e("XML_ERROR", e.getMessage());
			}
              int eventType = parser.getEventType();
              // Only START_TAG and END_TAG change any field; the other event types are only
              // logged.
              while (eventType != XmlPullParser.END_DOCUMENT) {
              if(eventType == XmlPullParser.START_DOCUMENT) {
            	 Log.d("XML:DOC", "START");
              } else if(eventType == XmlPullParser.TEXT) {
                 Log.d("XML:TEXT", parser.getText());
              } else if(eventType == XmlPullParser.START_TAG) {
            	 Log.d("XML:ELEM", "START");
                 Log.d("XML:ELEM_NAME", parser.getName());
                 //タグがアクティビティ名だったら
                 if(parser.getName().equals("activity")){
                	 activityTag = true;
                	 Log.d("activitiTag", "true");
                 }
                 // Each attribute of each start tag is tested against every rule below, one
                 // attribute at a time.
                 for(int attrIndex = 0; attrIndex  < parser.getAttributeCount(); attrIndex ++) {
                    Log.d("XML:ELEM_ATTR",
                          parser.getAttributeName(attrIndex) + " = "
                          + parser.getAttributeValue(attrIndex));
                    
                    if(parser.getAttributeName(attrIndex).equals("name") && activityTag){
                    	if(parser.getAttributeValue(attrIndex).equals(activityName)){
                           	 thisActivityTag = true;
                             
                    	}
                    }
                    //////////////////////////////////////////////////////////////////////////
                    //AD設定 ローテート
                    ///////////////////////////////////////////////////////////////////////////
                    //画面の方向設定を取得
                    if(activityTag && thisActivityTag){
                        //画面の方向
                        if(parser.getName().equals("adLayout-port")
                        		&& parser.getAttributeName(attrIndex).equals("layout")){
                        	// Only inside the matching activity block. The accepted values are
                        	// top, bottom, notPlace and topAndBottom; any other value leaves the
                        	// previous setting.
                        	if(parser.getAttributeValue(attrIndex).equals("top")){
                        		adLayoutParamPort = AD_LAYOUT_TOP;
                        	}else if(parser.getAttributeValue(attrIndex).equals("bottom")){
                        		adLayoutParamPort = AD_LAYOUT_BOTTOM;
                        	}else if(parser.getAttributeValue(attrIndex).equals("notPlace")){
                        		adLayoutParamPort = AD_LAYOUT_NOTPLACE;
                        	}else if(parser.getAttributeValue(attrIndex).equals("topAndBottom")){
                        		adLayoutParamPort = AD_LAYOUT_TOP_AND_BOTTOM;
                        	}
                        } 
                        //画面の方向
                        if(parser.getName().equals("adLayout-land")
                        		&& parser.getAttributeName(attrIndex).equals("layout")){
                        	// Same values as the portrait rule, used when makeAdvertising finds a
                        	// landscape configuration.
                        	if(parser.getAttributeValue(attrIndex).equals("top")){
                        		adLayoutParamLand = AD_LAYOUT_TOP;
                        	}else if(parser.getAttributeValue(attrIndex).equals("bottom")){
                        		adLayoutParamLand = AD_LAYOUT_BOTTOM;
                        	}else if(parser.getAttributeValue(attrIndex).equals("notPlace")){
                        		adLayoutParamLand = AD_LAYOUT_NOTPLACE;
                        	}else if(parser.getAttributeValue(attrIndex).equals("topAndBottom")){
                        		adLayoutParamLand = AD_LAYOUT_TOP_AND_BOTTOM;
                        	}
                        } 
                    }
                    	
                    //ローテーションマップ作成
                    if(parser.getName().equals("adlantis")){
                    	// Ad type tags apply whether or not they sit inside an activity block.
                    	// displayOrderTop and displayOrderButtom place the type at that position;
                    	// a later tag with the same position overwrites the earlier one.
                    	AD_ENABLED_ADLANTIS = true;
                    	if(parser.getAttributeName(attrIndex).equals("displayOrderTop")){
                    		// Integer.parseInt throws NumberFormatException on non-numeric text.
                    		// None of this method's catch clauses handle it, so it propagates out
                    		// of onCreate.
                    		rotateAdvOrderMapTop.put(Integer.parseInt(parser.getAttributeValue(attrIndex)),ROTATE_STATUS.ROTATE_ADLANTIS);
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayOrderButtom")){
                    		rotateAdvOrderMapBottom.put(Integer.parseInt(parser.getAttributeValue(attrIndex)),ROTATE_STATUS.ROTATE_ADLANTIS);
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayTimeTop")){
                    		AD_TOP_ROTATE_TIME_ADLANTIS = Integer.parseInt(parser.getAttributeValue(attrIndex));
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayTimeBottom")){
                    		AD_BOTTOM_ROTATE_TIME_ADLANTIS = Integer.parseInt(parser.getAttributeValue(attrIndex));
                    	}
                    }
                    if(parser.getName().equals("mediba")){
                    	AD_ENABLED_MEDIBA = true;
                    	if(parser.getAttributeName(attrIndex).equals("displayOrderTop")){
                    		rotateAdvOrderMapTop.put(Integer.parseInt(parser.getAttributeValue(attrIndex)),ROTATE_STATUS.ROTATE_MEDIBA);
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayOrderButtom")){
                    		rotateAdvOrderMapBottom.put(Integer.parseInt(parser.getAttributeValue(attrIndex)),ROTATE_STATUS.ROTATE_MEDIBA);
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayTimeTop")){
                    		AD_TOP_ROTATE_TIME_MEDIBA = Integer.parseInt(parser.getAttributeValue(attrIndex));
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayTimeBottom")){
                    		AD_BOTTOM_ROTATE_TIME_MEDIBA = Integer.parseInt(parser.getAttributeValue(attrIndex));
                    	}
                    	//test-mode
                    	if(parser.getAttributeName(attrIndex).equals("test-mode")){
                    		// Only the exact text true sets this flag; any other value clears it.
                    		MEDIBA_TEST_MODE = parser.getAttributeValue(attrIndex).equals("true");
                    	}
                    }
                    if(parser.getName().equals("MicroAd")){
                    	AD_ENABLED_MICROAD = true;
                    	if(parser.getAttributeName(attrIndex).equals("displayOrderTop")){
                    		rotateAdvOrderMapTop.put(Integer.parseInt(parser.getAttributeValue(attrIndex)),ROTATE_STATUS.ROTATE_MICROAD);
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayOrderButtom")){
                    		rotateAdvOrderMapBottom.put(Integer.parseInt(parser.getAttributeValue(attrIndex)),ROTATE_STATUS.ROTATE_MICROAD);
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayTimeTop")){
                    		AD_TOP_ROTATE_TIME_MICROAD = Integer.parseInt(parser.getAttributeValue(attrIndex));
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayTimeBottom")){
                    		AD_BOTTOM_ROTATE_TIME_MICROAD = Integer.parseInt(parser.getAttributeValue(attrIndex));
                    	}
                    }
                    //imobile
                    if(parser.getName().equals("i-mobile")){
                    	AD_ENABLED_IMOBILE = true;
                    	if(parser.getAttributeName(attrIndex).equals("displayOrderTop")){
                    		rotateAdvOrderMapTop.put(Integer.parseInt(parser.getAttributeValue(attrIndex)),ROTATE_STATUS.ROTATE_IMOBILE);
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayOrderButtom")){
                    		rotateAdvOrderMapBottom.put(Integer.parseInt(parser.getAttributeValue(attrIndex)),ROTATE_STATUS.ROTATE_IMOBILE);
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayTimeTop")){
                    		AD_TOP_ROTATE_TIME_IMOBILE = Integer.parseInt(parser.getAttributeValue(attrIndex));
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("displayTimeBottom")){
                    		AD_BOTTOM_ROTATE_TIME_IMOBILE = Integer.parseInt(parser.getAttributeValue(attrIndex));
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("media-id")){
                    		// Both ids are parsed as integers and passed unchanged to
                    		// AdView.create.
                    		IMOBILE_MEDIA_ID = Integer.parseInt(parser.getAttributeValue(attrIndex));
                    	}
                    	if(parser.getAttributeName(attrIndex).equals("spot-id")){
                    		IMOBILE_SPOT_ID = Integer.parseInt(parser.getAttributeValue(attrIndex));
                    	}
                    }
                     //////////////////////////////////////////////////////////////////////////
                     //ダイアログ表示判断
                     ///////////////////////////////////////////////////////////////////////////
                    if(parser.getName().equals("ShowPolicyPermission")
                    		&& parser.getAttributeName(attrIndex).equals("enabled")){
                    	// Applies globally, like the ad tags. Only the value enable keeps the
                    	// terms screen and the policy menu entry; any other value turns both off.
                    	if(parser.getAttributeValue(attrIndex).equals("enable")){
                       		boolShowPolicyEnabled = true;
                    	}else{
                    		boolShowPolicyEnabled = false;
                        }
                    }
                    //////////////////////////////////////////////////////////////////////////
                    //終了確認ダイアログ・メニューの設定
                    ///////////////////////////////////////////////////////////////////////////
                    if(activityTag && thisActivityTag){
                        // closeDialog accepts enable, disable or noAction; an unknown value leaves
                        // close_dialog_set unchanged.
                        if(parser.getName().equals("closeDialog")
                        		&& parser.getAttributeName(attrIndex).equals("enabled")){
                        	if(parser.getAttributeValue(attrIndex).equals("enable")){
                        		close_dialog_set = CLOSE_DIALOG_ENABLE;
                        	}else if(parser.getAttributeValue(attrIndex).equals("disable")){
                        		close_dialog_set = CLOSE_DIALOG_DISABLE;
                        	}else if(parser.getAttributeValue(attrIndex).equals("noAction")){
                        		close_dialog_set = CLOSE_DIALOG_NOACTION;
                        	}
                        }
                        if(parser.getName().equals("menuEnabled")
                        		&& parser.getAttributeName(attrIndex).equals("enabled")){
                        	// menuEnabled accepts enable or disable; other values leave
                        	// menu_enabled_set as it was.
                        	if(parser.getAttributeValue(attrIndex).equals("enable")){
                        		menu_enabled_set = MENU_ENABLE;
                        	}else if(parser.getAttributeValue(attrIndex).equals("disable")){
                        		menu_enabled_set = MENU_DISABLE;
                        	}
                        }
                    }
                 } 
                }else if(eventType == XmlPullParser.END_TAG) {
                       Log.d("XML:ELEM", "END");
                       //タグがアクティビティ名だったら
                       if(parser.getName().equals("activity")){
                      	 activityTag = false;
                	 	 thisActivityTag = false;
                      	 Log.d("activitiTag", "false");
                       }
                 }
                 // Exceptions from next() reach the outer catches, which log them and end parsing;
                 // the fields keep whatever was read up to that point.
                 eventType = parser.next();
              }
              if(eventType == XmlPullParser.END_DOCUMENT) {
                 Log.d("XML:DOC", "END");
              }
              xmlStream.close();
        } catch(Resources.NotFoundException e) {
              // A missing resource is logged as an error. Parse and I/O failures are logged at
              // debug level, and parse failures also log their stack trace.
              Log.e("XML", e.getClass().getName() + ": " + e.getMessage());
        } catch(XmlPullParserException e) {
              Log.d("XML", e.getClass().getName() + ": " + e.getMessage());
              StackTraceElement[] stackTrace = e.getStackTrace();
              for(StackTraceElement stackTraceElement : stackTrace) {
                    Log.d("TRACE", stackTraceElement.toString());
              }
        } catch(IOException e) {
              Log.d("XML", e.getClass().getName() + ": " + e.getMessage());
        }
	}

	
	
	
	/**
	 * Returns the top view for an ad type, or null for NO_CONTENTS; it is also null for a type
	 * whose view was never created.
	 */
	public View getTopAdvView(ROTATE_STATUS st){
		View view = null;
    	switch (st){
    	case ROTATE_ADLANTIS:
    		view = adlantisViewTop;
    		break;
    	case ROTATE_MEDIBA:
    		view = medibaViewTop;
    		break;
    	case ROTATE_MICROAD:
    		view = microAdViewTop;
    		break;
    	case ROTATE_IMOBILE:
    		view = imobileViewTop;
    		break;
		default:
			view = null;
			break;
    	}
		return view;
		
	}
	
	/**
	 * Bottom-edge counterpart of getTopAdvView, used to remove the previous bottom view.
	 */
	public View getBottomAdvView(ROTATE_STATUS st){
		View view = null;
    	switch (st){
    	case ROTATE_ADLANTIS:
    		view = adlantisViewBottom;
    		break;
    	case ROTATE_MEDIBA:
    		view = medibaViewBottom;
    		break;
    	case ROTATE_MICROAD:
    		view = microAdViewBottom;
    		break;
    	case ROTATE_IMOBILE:
    		view = imobileViewBottom;
    		break;
		default:
			view = null;
			break;
    	}
		return view;
	}

	
	/**
	 * Ad types stored in the order maps; NO_CONTENTS is only the starting value of rotateStatusTop
	 * and rotateStatusBottom.
	 */
	enum ROTATE_STATUS{
		ROTATE_ADLANTIS,
		ROTATE_MEDIBA,
		ROTATE_MICROAD,
		ROTATE_IMOBILE,
		NO_CONTENTS;
	}
	
	@Override
	public void onDestroy(){

		super.onDestroy();
		
		// The rotation callbacks are removed here whatever close_dialog_set is.
		destroyAdvertising();
	}
	
	/**
	 * Stores the new size, so later rotation steps compute ad heights from it; views already
	 * placed keep their height until their next step.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		displayWidth = w;	
		displayHeight = h;
	}
	
	protected void callUnInstaller(){
		 // ACTION_DELETE with a package: URI for this app opens the system uninstall screen, where
		 // the user confirms.
		 Uri uri = Uri.fromParts("package", getPackageName(), null); 
 		 Intent intent = new Intent(Intent.ACTION_DELETE, uri);  
 		 startActivity(intent);
	}
	
	
	
	
	/*
	 * 日付関連処理
	 * 
	 * */
    /**
     * 日付 または 日時の文字列(yyyy/mm/dd または yyyy/mm/dd hh:mm:ss)
     * をCalendarオブジェクトに変換します。<br>
     * 例）<br>
     * ・20110122<br>
     * ・2010/08/08<br>
     * ・2010-08-08<br>
     * ・2010-08-08 14:14:14<br>
     * ・2010-08-08 14:14:14.321<br>
     * 上記日付または日時のみに対応しております。<br>
     * @param strDate 日付の文字列
     * @return 該当する日付のCalendarオブジェクト
     * @exception IlleagalArgumentException:フォーマット形式が不正な場合
     */
    public static Calendar toCalendar(String strDate){
        // format turns the input into slash-separated, zero-padded text, so fixed substring
        // positions work below: year 0-4, month 5-7, day 8-10.
        String formatStr = format(strDate);

        Calendar cal = Calendar.getInstance();
        // Non-lenient, so an out-of-range field such as month 13 throws IllegalArgumentException
        // once the time is computed, for example during compareTo in onCreate.
        cal.setLenient(false);

        int yyyy = Integer.parseInt(formatStr.substring(0,4));
        int MM = Integer.parseInt(formatStr.substring(5,7));
        int dd = Integer.parseInt(formatStr.substring(8,10));
        int HH = cal.get(Calendar.HOUR_OF_DAY);
        int mm = cal.get(Calendar.MINUTE);
        int ss = cal.get(Calendar.SECOND);
        int SSS = cal.get(Calendar.MILLISECOND);

        // clear() resets every field, so date-only text gives midnight of that day.
        cal.clear();
        cal.set(yyyy,MM-1,dd);
        // The length decides how much time to read. Four tokens from format give yyyy/MM/dd HH,
        // which has length 13 and falls into the exception.
        switch(formatStr.length()){
           case 10: break;
           case 16:  //yyyy/MM/dd hh:mm
              HH = Integer.parseInt(formatStr.substring(11,13));
              mm =  Integer.parseInt(formatStr.substring(14,16));
              cal.set(Calendar.HOUR_OF_DAY, HH);
              cal.set(Calendar.MINUTE, mm);
              break;
           case 19:  //yyyy/MM/dd hh:mm:ss
              HH = Integer.parseInt(formatStr.substring(11,13));
              mm =  Integer.parseInt(formatStr.substring(14,16));
              ss =  Integer.parseInt(formatStr.substring(17,19));
              cal.set(Calendar.HOUR_OF_DAY, HH);
              cal.set(Calendar.MINUTE, mm);
              cal.set(Calendar.SECOND, ss);
              break;
           case 23: //yyyy/MM/dd hh:mm:ss.SSS
              HH = Integer.parseInt(formatStr.substring(11,13));
              mm =  Integer.parseInt(formatStr.substring(14,16));
              ss =  Integer.parseInt(formatStr.substring(17,19));
              SSS =  Integer.parseInt(formatStr.substring(20,23));
              cal.set(Calendar.HOUR_OF_DAY, HH);
              cal.set(Calendar.MINUTE, mm);
              cal.set(Calendar.SECOND, ss);
              cal.set(Calendar.MILLISECOND, SSS);
              break;
           default: throw new IllegalArgumentException("\u8811\u5893\u711a\u7e3a\uff6e\u8b41\ufffd\uff6d\u601c\ufffd["+formatStr+"]\u7e3a\uff6f\u8b4c\uff65\u8389\u4ff6\u679a\u87c4\u601c\ufffd\u7e3a\uff6b\u879f\u753b\u92e4\u7e3a\uff67\u7e3a\u962a\u222a\u7e3a\u5e19\uff53");
        }
        return cal;
    }
    /**
     * 指定された文字列をyyyy/mm/ddの形式に変換する。
     * @param str 変換対象文字列
     * @return 変換した文字列
     */
    private static String format(String str){
        // Text shorter than 8 characters after trimming cannot hold a full date, so null and short
        // input are rejected first.
        if(str == null || str.trim().length() < 8){
           throw new IllegalArgumentException("\u8811\u5893\u711a\u7e3a\uff6e\u8b41\ufffd\uff6d\u601c\ufffd["+str+"]\u7e3a\uff6f\u8b4c\uff65\u8389\u4ff6\u679a\u87c4\u601c\ufffd\u7e3a\uff6b\u879f\u753b\u92e4\u7e3a\uff67\u7e3a\u962a\u222a\u7e3a\u5e19\uff53");
        }

        String oldDate = str.trim();
        String newDate = "";
        String yyyy="";
        String MM="";
        String dd="";
        String HH="";
        String mm="";
        String ss="";
        String SSS="";

        // If the text has any slash or hyphen, it is split on _ / - : . and space, and each token
        // is padded to its width; tokens after the seventh are ignored. Month token 3 and day
        // token 5 become 03 and 05, which is how unpadded text from getDate is read back.
        if(oldDate.indexOf("/") != -1 || oldDate.indexOf("-") != -1 ){
           StringTokenizer st = new StringTokenizer(oldDate,"_/-:. ");
           StringBuffer strBuf = new StringBuffer();
           int i=0;
           String temp = "";
           while(st.hasMoreTokens()){
               temp = st.nextToken();
              switch(i){
                 // A short year gets 20 prepended, cut so the result is 4 digits; e.g. a
                 // three-digit token gets only the 2.
                 case 0: yyyy = fillString(oldDate,temp,"L","20",4);strBuf.append(yyyy);break;
                 case 1: MM = fillString(oldDate,temp,"L","0",2);strBuf.append("/"+MM);break;
                 case 2: dd = fillString(oldDate,temp,"L","0",2);strBuf.append("/"+dd);break;
                 case 3: HH = fillString(oldDate,temp,"L","0",2);strBuf.append(" "+HH);break;
                 case 4: mm = fillString(oldDate,temp,"L","0",2);strBuf.append(":"+mm);break;
                 case 5: ss = fillString(oldDate,temp,"L","0",2);strBuf.append(":"+ss);break;
                 // Milliseconds are padded on the right, so 5 becomes 500.
                 case 6: SSS = fillString(oldDate,temp,"R","0",3);strBuf.append("."+SSS);break;
              }
              i++;
           }
           newDate = strBuf.toString();
        }else{
           // Without separators, 8 characters are read as yyyyMMdd. Any other length is read with
           // separators at positions 8, 11 and 14, as in yyyyMMdd HH:mm:ss, and text shorter than
           // 17 characters throws StringIndexOutOfBoundsException.
           if(oldDate.length() == 8){
              yyyy = oldDate.substring(0,4);
              MM = oldDate.substring(4,6);
              dd = oldDate.substring(6,8);
              newDate = yyyy+"/"+MM+"/"+dd;
           }else{
              yyyy = oldDate.substring(0,4);
              MM = oldDate.substring(4,6);
              dd = oldDate.substring(6,8);
              HH = oldDate.substring(9,11);
              mm = oldDate.substring(12,14);
              ss = oldDate.substring(15,17);
              newDate = yyyy+"/"+MM+"/"+dd+" "+HH+":"+mm+":"+ss;
           }
        }

        return newDate;
    }

    private static String fillString(String strDate,String str,String position,String addStr,int len){
        // Throws when a token is longer than its field, e.g. a three-digit month; the message
        // carries the whole input string.
        if(str.length() > len){
           throw new IllegalArgumentException("\u8811\u5893\u711a\u7e3a\uff6e\u8b41\ufffd\uff6d\u601c\ufffd["+strDate+"]\u7e3a\uff6f\u8b4c\uff65\u8389\u4ff6\u679a\u87c4\u601c\ufffd\u7e3a\uff6b\u879f\u753b\u92e4\u7e3a\uff67\u7e3a\u962a\u222a\u7e3a\u5e19\uff53");
        }
        return fillString(str,position,len,addStr);
    }

    private static String fillString(String str,String position,int len,String addStr){
           // An empty pad string would never lengthen the buffer, so the loop below would not end;
           // it is rejected up front.
           if(addStr == null || addStr.length() == 0){
                throw new IllegalArgumentException("\u8b16\uff7f\u8708\uff65\u7e3a\u5436\uff4b\u8b41\ufffd\uff6d\u601c\ufffd\u7e3a\uff6e\u86df\uff64\u7e3a\u5fa1\uff78\u80b4\uff6d\uff63\u7e3a\uff67\u7e3a\u5436\ufffdaddStr="+addStr);
           }
           String result = "";
           if(str == null){
                str = "";
           }
           StringBuffer strBuf = new StringBuffer(str);
           // Left mode prepends addStr and cuts it on the last pass so the result is exactly len.
           // Right mode appends whole copies, and substring below cuts the excess. Example: 7 with
           // len 2 and pad 0 gives 07.
           for(;len>strBuf.length();){
                if(position.equalsIgnoreCase("l")){
                     int sum = strBuf.length()+addStr.length();
                     if(sum > len){
                          addStr = addStr.substring(0,addStr.length() - (sum - len));
                          strBuf.insert(0,addStr);
                     }else{
                          strBuf.insert(0,addStr);
                     }
                }else{
                     strBuf.append(addStr);
                }
            }
           if(strBuf.length() == len ){
              result = strBuf.toString();
           }else{
              result = strBuf.toString().substring(0,len);
           }
         return result;
   }
    
    /**
     * 現在の日時を取得する
     * @return　現在の日時(yyyy/MM/dd hh:mm:ss 形式)
     */
    public static String getDateAndTime(){
 	   //現在日時のDateクラスを取得
 	   Date dt = new Date();
 	   
 	   //取得した内容を表示
 	   System.out.println(dt.toString());
 	   
 	   // Calendar.MONTH is zero-based, hence the +1; every field except the year is zero-padded to
 	   // two digits. The method also prints Date.toString() to standard output.
 	   Calendar cal = Calendar.getInstance();
 	   
 	   String retStr = String.valueOf(cal.get(Calendar.YEAR))
 	   +"/"+String.format("%02d",cal.get(Calendar.MONTH)+1)
 	   +"/"+String.format("%02d",cal.get(Calendar.DATE))
 	   +" "+String.format("%02d",cal.get(Calendar.HOUR_OF_DAY))
 	   +":"+String.format("%02d",cal.get(Calendar.MINUTE))
 	   +":"+String.format("%02d",cal.get(Calendar.SECOND));
 	   
 	   return retStr;
    }
    /**
     * 現在の年月日を得る
     * @return 現在日(yyyy/M/d形式)
     */
    public static String getDate(){
        // Unlike getDateAndTime, nothing is padded here, so month 3 appears as /3/. format pads it
        // again when toCalendar reads the stored value.
        Calendar cal1 = Calendar.getInstance();
        int year = cal1.get(Calendar.YEAR);
        int month = cal1.get(Calendar.MONTH)+1;
        int day	= cal1.get(Calendar.DATE);
        String Today = year+"/"+month+"/"+day;
        return Today;
    }
    
    /**
     * 現在の時分秒を得る
     * @return 現在時のhh:mm:ss形式の時分秒
     */
    public static String getTime(){
        // Hours come from the 24-hour field, and each part is padded by setZeroPad.
        Calendar cal1 = Calendar.getInstance();
        int hour = cal1.get(Calendar.HOUR_OF_DAY);
        int minute = cal1.get(Calendar.MINUTE);
        int second = cal1.get(Calendar.SECOND);
        String time = setZeroPad(hour)+":"+setZeroPad(minute)+":"+setZeroPad(second);
        return time;
    }
    
    /**
     * Adds one leading zero to values below 10, e.g. 7 gives 07; 10 and above are returned
     * unchanged.
     */
    private  static String setZeroPad(int value){
        return (value < 10) ? "0"+Integer.toString(value) : 
                              Integer.toString(value);
    }

}
