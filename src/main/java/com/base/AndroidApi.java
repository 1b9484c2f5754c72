/*
 * Connects a Unity game to Android through static state. IniAndroidApi stores the host Activity
 * and builds the Handler, and nearly every other method dereferences that Activity, so it must run
 * first. Events go to one Unity GameObject as pipe-joined strings, but only after SetCallBack
 * names it. The web view is shown and closed through handlerMsg, whose show branch reads its
 * settings from WebViewDlgMsg's static fields. Device, locale, package and identifier queries
 * cache some results in static fields, and the MAC-or-ID value is also saved in SharedPreferences.
 */
package com.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import util.ResourceLookup;

import com.taltaria.InAppPurchasesApi;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AndroidApi {
	private static final String TAG = AndroidApi.class.getSimpleName()+" ";

	/**
	 * Null until a lookup succeeds; the getters return these cached values and skip the lookup
	 * afterwards.
	 */
	public static String strNetworkMac = null;
	public static String strAndroidID = null;

	/**
	 * An empty string means the path is not resolved yet; GetSDResPath fills it on first success.
	 */
	public static String m_strSdPath = "";

	/**
	 * Values for Message.what that GCMsgHandler dispatches on.
	 */
	public static final int SHOW_WEB_VIEW_MSG = 161;
	public static final int WEB_VIEW_QUIT_MSG = 162;
	public static final int WEB_VIEW_PARAM = 177;

	private static Activity mainActivity = null;
	private static MyWebView myWebView = null;

	/**
	 * Both names must be non-empty for SendUnityMsg to deliver anything and for
	 * SetScreenOrientation to defer to Unity.
	 */
	static String m_callbackGameObject;//Unity回调GaemObject的name
	static String m_callbackFunction;//Android主动调用Unity函数名

	/**
	 * Built by IniAndroidApi; null before that.
	 */
	public static Handler handlerMsg = null;

	/**
	 * Runs each message on the thread that created it and dispatches on msg.what; the web view
	 * branches use the static mainActivity and myWebView.
	 */
	static class GCMsgHandler extends Handler {
		WeakReference<Activity> mActivity;
		
		GCMsgHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEB_VIEW_PARAM: {
				// msg.obj must be a String or null, or the cast throws.
				AndroidApi.SendUnityMsg("webparam", 0, (String)msg.obj);
				break;
			}
			case WEB_VIEW_QUIT_MSG: {
				if(myWebView != null){

					// Restores the old orientation only when it differs from the current one: old
					// "1" with current "0" sets portrait again; any other saved value changes
					// nothing.
					if((WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase("1") && AndroidApi.GetScreenOrientation().equalsIgnoreCase("0"))
						|| (WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase("0") && AndroidApi.GetScreenOrientation().equalsIgnoreCase("1"))){
						AndroidApi.SetScreenOrientation(WebViewDlgMsg.m_strOldScreen);
					}
					Log.d(TAG, "WEB_VIEW_QUIT_MSG dismiss webView");
					myWebView.dismiss();
					// Cleared so the next show message builds a fresh MyWebView.
					myWebView = null;
					
					// webclose is reported only if a view was actually open.
					AndroidApi.SendUnityMsg("webclose", 0, (String)msg.obj);
				}
				break;
			}
			case SHOW_WEB_VIEW_MSG: {
				Log.d(TAG, "SHOW_WEB_VIEW_MSG:strNeedRotate=" + WebViewDlgMsg.m_strNeedLandscape
						+ ",strWidth=("+WebViewDlgMsg.m_strWidth.length()+")" + WebViewDlgMsg.m_strWidth
						+ ",strHeight=("+WebViewDlgMsg.m_strHeight.length()+")" + WebViewDlgMsg.m_strHeight);
				
				// A landscape flag of "1", or a missing width or height, selects the full-screen
				// InitInfo; for example need "0", width "600" and height "" still takes this
				// branch.
				if (WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1")
						|| WebViewDlgMsg.m_strWidth.length() == 0
						|| WebViewDlgMsg.m_strHeight.length() == 0) {
					MyWebView.InitInfo(WebViewDlgMsg.m_strUrl,
							WebViewDlgMsg.m_strTitle,
							WebViewDlgMsg.m_strNeedLandscape);
				} else {
					MyWebView.InitInfo(WebViewDlgMsg.m_strUrl,
							WebViewDlgMsg.m_strTitle,
							WebViewDlgMsg.m_strWidth,
							WebViewDlgMsg.m_strHeight);
				}

				// An open view is reused and shown again with the new settings.
				if (myWebView == null){
					myWebView = new MyWebView(mainActivity);
				}
				myWebView.show();
				break;
			}
			}
		}
	}
	
	public static void IniAndroidApi(Activity activity, Class<?> origActivity){
		mainActivity = activity;
		handlerMsg = new GCMsgHandler(mainActivity);

		// WebView only accepts a data directory suffix before any WebView is created in the
		// process, so it is set here during setup.
		SetWebViewDataDirectorySuffix("unity_webview");

		InAppPurchasesApi.IniApi(mainActivity);
	}

	//Android主动调用Unity，回调函数名及类型回调函数的类型及回调参数
	public static void SendUnityMsg(final String unityMessageType, final int type_Result, final String msg) {
		Log.d(TAG, "SendUnityMsg,objName="+m_callbackGameObject+",objFun="+m_callbackFunction);
		Log.d(TAG, "SendUnityMsg,unityMessageType="+unityMessageType+",type_Result="+type_Result+",msg="+msg);
		// Messages sent before SetCallBack are dropped silently, not queued.
		if(!ResourceLookup.isEmpty(m_callbackGameObject) && !ResourceLookup.isEmpty(m_callbackFunction) ){
			// For example ("webclose", 0, "abc") becomes "webclose|0|abc"; a null msg becomes the
			// text "null".
			String wholeMsg = unityMessageType + "|" + Integer.toString(type_Result) + "|" + msg;
			UnityPlayer.UnitySendMessage(m_callbackGameObject, m_callbackFunction, wholeMsg);
		}
	}

	//Unity调用,返回结果
	public static void SetCallBack(String objName, String objFun){
		m_callbackGameObject = objName;
		m_callbackFunction = objFun;
		Log.d(TAG, "SetCallBack，objName="+m_callbackGameObject+",objFun="+m_callbackFunction);

		// Launch data that arrived before Unity registered would otherwise be lost, so it is
		// replayed here; each SetCallBack call sends it again.
		CheckUnityData();
	}

	//判断Unity启动时获取的数据
	public static void CheckUnityData(){
		Intent mIntent = mainActivity.getIntent();
		// Reads the extra that OpenActivity puts on its Intent.
		String szUserLoginData = mIntent.getStringExtra("UNITY_DATA");
		if (! ResourceLookup.isEmpty(szUserLoginData)) {
			SendUnityMsg("cmdline", 0, szUserLoginData);
		}
	}
	
	public static int GetPrivacyState(int type) {
		// Only type 3 is handled: it returns 0 when a light sensor exists and 1 when none does;
		// any other type gives -1.
		if (type == 3) {
			final SensorManager sensorManager = (SensorManager)mainActivity.getSystemService(Context.SENSOR_SERVICE);
			final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (sensor != null) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return -1;
		}
	}

	public static void OpenActivity(final String strActivityName, final String szUserLoginData){
		try {
			Log.d(TAG, "OpenActivity,strActivityName="+strActivityName+",szUserLoginData="+szUserLoginData);
			// The name must be fully qualified. Failures such as an unknown class are only logged.
			// REORDER_TO_FRONT brings an existing instance of that activity forward instead of
			// stacking a new one.
			Intent toAct = new Intent(mainActivity, Class.forName(strActivityName));
			toAct.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			toAct.putExtra("UNITY_DATA", szUserLoginData);
			mainActivity.startActivity(toAct);
			
		} catch (Exception e) {
			Log.d(TAG, "OpenActivity Exception: " + e.getMessage());
		}
	};

	public static void OpenBrowser(String URL){
		try {
			Intent intent= new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(URL);
			intent.setData(uri);
			// This targets the stock browser component; if it is not installed, startActivity
			// throws and the catch falls back to an implicit VIEW intent.
			intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
			mainActivity.startActivity(intent);
		} catch (Exception e) {
			Uri uri = Uri.parse(URL);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			mainActivity.startActivity(intent);
		}
	}
	//strNeedLandscape：1：横屏，0：竖屏
	public static void OpenWebView(String strURL, String strTitle, String strNeedLandscape) {
		Log.d(TAG, "OpenWebView   " + strURL + "  " + strTitle+" "+strNeedLandscape);
		// Width and height are passed empty, so no size is requested.
		WebViewDlgMsg.ShowWebViewDlg(mainActivity, strTitle, strURL, strNeedLandscape, "", "");
	}

	//返回手机分辨率0：横屏，1：竖屏
	public static String GetScreenOrientation(){
		DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		Log.d(TAG, "GetScreenOrientation   "+dm.widthPixels+"  "+dm.heightPixels);
        // A square screen counts as landscape, "0".
        if(dm.heightPixels > dm.widthPixels){
        	return "1";
        }else{
        	return "0";
        }
	}
	
	//nScreenOrientation为0：横屏，1：竖屏
	public static void SetScreenOrientation(String nScreenOrientation){
		// With a Unity callback set, the request goes to Unity and the activity is left alone.
		if ( ! ResourceLookup.isEmpty(m_callbackGameObject) && ! ResourceLookup.isEmpty(m_callbackFunction) ) {
			SendUnityMsg("orientation", 0, nScreenOrientation);
		}else{
			// A non-numeric string throws NumberFormatException; numbers other than 0 and 1 are
			// ignored.
			int param = Integer.valueOf(nScreenOrientation);
			if(param==0){
				if(mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){  
					mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
				}  
			}else if(param==1){
				if(mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){  
					mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
				}  
			}
		}
	}
	
	public static String GetSysLanguageName(){
        // Locale strings with a script, such as "zh_CN_#Hans", become "zh_CN_Hans".
        String strLanguage = Locale.getDefault().toString().replace("#", "");      
		Log.d(TAG, "GetSysLanguageName():"+strLanguage);
        return strLanguage;
	}

	public static String GetCountryName(){
		String strLanguage = Locale.getDefault().getCountry().replace("#", "");
		Log.d(TAG, "GetCountryName():"+strLanguage);
		return strLanguage;
	}
	
	public static String GetDeviceManufacturer(){
		// Longer values are cut to their first 15 characters, e.g. a 20-character brand keeps 15.
		final int nLength = 15;
		String strDeviceManufacturer = Build.BRAND;
        
        if(strDeviceManufacturer.length() > nLength){
        	strDeviceManufacturer = strDeviceManufacturer.substring(0, nLength);
        }
		Log.d(TAG, "GetDeviceManufacturer():"+strDeviceManufacturer);
        return strDeviceManufacturer;
	}
	public static String GetDeviceUserName(){
		final int nLength = 15;
        String strDeviceUserName = Build.MODEL;

        if(strDeviceUserName.length() > nLength){
        	strDeviceUserName = strDeviceUserName.substring(0, nLength);
        }
		Log.d(TAG, "GetDeviceUserName():"+strDeviceUserName);
        return strDeviceUserName;
	}
	
	public static String GetOsVersion(){
		// Release strings longer than 31 characters are cut to 31.
		final int nLength = 31;
		String strOs = Build.VERSION.RELEASE;
        
        if(strOs.length() > nLength){
        	strOs = strOs.substring(0, nLength);
        }
        return strOs;
	}

	//获取应用资源目录
	public static String GetSDResPath(){
		if( m_strSdPath.length() > 0 ){
			return m_strSdPath;
		}	

		// If getFilesDir throws, the path stays empty and the next call tries again.
		try{
			m_strSdPath = mainActivity.getFilesDir().getAbsolutePath() + "/";
		}catch(Exception e){
			Log.d(TAG, "GetSDResPath:Exception=" + e.getMessage());
		}
		
		Log.d(TAG, "GetSDResPath:strPath=" + m_strSdPath);
		return m_strSdPath;
	}

	public static String GetMacAddress() {

		String strMac = null;

		// The preferences file is named after the app's own package.
		SharedPreferences pref = mainActivity.getSharedPreferences(GetSelfPackageName(), Context.MODE_PRIVATE);
		strMac = pref.getString("MAC", null);

		Log.d(TAG, "SharedPreferences get MAC = " + strMac);
		// Once a value is stored it always wins, whether it came from the MAC or the Android ID.
		if (strMac != null) {
			return strMac;
		}
		// Sources are tried in order: p2p0 MAC, then Android ID, then the literal "null", which is
		// not stored, so a later call retries.
		if (GetNetworkMac() != null) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("MAC", AndroidApi.strNetworkMac);
			Log.d(TAG, "SharedPreferences put MAC = " + AndroidApi.strNetworkMac);
			// commit writes synchronously, so the value is on disk before returning.
			edit.commit();
			return AndroidApi.strNetworkMac;
		}

		if (GetAndroidID() != null) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("MAC", AndroidApi.strAndroidID);
			Log.d(TAG, "SharedPreferences put MAC = " + AndroidApi.strAndroidID);
			edit.commit();
			return AndroidApi.strAndroidID;
		}
		return "null";
	}


	public static String GetNetworkMac() {
		if (null != AndroidApi.strNetworkMac ) {
			return AndroidApi.strNetworkMac;
		}
		try {
			ArrayList<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				// Only the interface named p2p0 is read; others are ignored.
				if (nif.getName().equalsIgnoreCase("p2p0")) {
					byte[] macBytes = nif.getHardwareAddress();
					// an interface without a hardware address is skipped
					if (macBytes != null) {
						StringBuilder ret = new StringBuilder();
						for (int i = 0; i < macBytes.length; i++) {
							// Each byte adds two uppercase hex digits and a colon; six bytes give
							// 18 characters, and trimming the last colon leaves 17.
							ret.append(String.format("%02X:", macBytes[i]));
						}
						// An empty address has no trailing colon and is cached as "".
						if (ret.length() > 0) {
							ret.deleteCharAt(ret.length() - 1);
						}
						AndroidApi.strNetworkMac = ret.toString();
						Log.d(TAG, "GetNetworkMac strNetworkMac: " + AndroidApi.strNetworkMac);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "GetNetworkMac Exception: " + e.getMessage());
		}
		// Stays null when no p2p0 address is found, so the next call scans again.
		return AndroidApi.strNetworkMac;
	}


	public static String GetAndroidID() {
		if (null != AndroidApi.strAndroidID) {
			return AndroidApi.strAndroidID;
		}
		try {
			// A null result is not cached, so the next call queries again.
			AndroidApi.strAndroidID = Settings.Secure.getString(mainActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.d(TAG, "GetAndroidID strAndroidID: " + AndroidApi.strAndroidID);
		} catch (Exception e) {
			Log.d(TAG, "GetAndroidID Exception: " + e.getMessage());
		}
		return AndroidApi.strAndroidID;
	}

	public static String GetSelfAppVersion(){
        PackageInfo packInfo;
		try {
			//获取packagemanager的实例
			PackageManager packageManager = mainActivity.getPackageManager();
			packInfo = packageManager.getPackageInfo(mainActivity.getPackageName(),0);
			if(null != packInfo){
				return packInfo.versionName;
			}
		} catch (Exception e) {
		}      
        // Reached when the lookup throws or returns no PackageInfo.
        return "";
	}

	public static String GetSelfPackageName() {
		return mainActivity.getPackageName();
	}
    
	public static void Vibrate(long millis) {
		try {
			Vibrator vibrator = (Vibrator)mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if(vibrator.hasVibrator()){
				// API 26 and above use VibrationEffect at default amplitude; older versions use
				// the plain millisecond call.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE)); 
				} else {
					vibrator.vibrate(millis);
				}
			}

		} catch (Exception e) {
			Log.d(TAG, "GetSDResPath:Exception=" + e.getMessage());
		}
	} 

	/**
	 * Results reach the web view only while one is open.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		if(myWebView != null){
			myWebView.onActivityResult(requestCode, resultCode, data);
		}
	}
	public static void onDestroy(){
		InAppPurchasesApi.onDestroy();
	}

	private static void SetWebViewDataDirectorySuffix(String suffix) {
		try {
			// The call exists only from Android P; older versions skip it.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
				WebView.setDataDirectorySuffix(suffix);
			}
		} catch (Exception e) {
			Log.d(TAG, "SetWebViewDataDirectorySuffix Exception: " + e.getMessage());
		}
	}

}
