/*
 * Static bridge between Cocos2d-x native code and Android, covering device and screen queries,
 * clipboard, push permission and FCM token, on-demand install of a game module, and a single
 * web-view dialog. IniAndroidApi must run first, because almost every method dereferences the
 * static mainActivity and the web-view code posts to handlerMsg. Most results come back to native
 * as strings, while asynchronous outcomes are pushed through the native callbacks declared at the
 * end. Module installs go through one shared SplitInstallManager and one state listener, which
 * feeds the DownloadTrack bookkeeping before forwarding events to native. Web-view show and quit
 * requests are serialized as messages on WebViewHandler, with a timed protection window guarding
 * against closing a dialog that is still laying out.
 */
package com.pelranor.common;

import app.splitinstall.SplitInstallException;
import app.splitinstall.SplitInstallListener;
import app.splitinstall.SplitInstallManager;
import app.splitinstall.SplitInstallManagerFactory;
import app.splitinstall.SplitInstallRequest;
import app.splitinstall.SplitInstallSessionState;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.icu.util.TimeZone;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelranor.lobby.lobby;
import com.pelranor.sdk.GoogleSignInApi;

import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one activity, one handler, one split-install
 * manager and one web-view dialog for the life of the process.
 */
@SuppressLint("NewApi")
public class AndroidApi {

    /**
     * Assigned only by IniAndroidApi; calls made before that assignment fail with a
     * NullPointerException wherever it is dereferenced.
     */
    public static Cocos2dxActivity mainActivity;
    public static final int AF_DATA_TYPE_UDL = 5;
    public static final int AF_DATA_TYPE_CONVERSION = 2;
    public static final int AF_DATA_TYPE_DEEPLINK = 1;
    /**
     * Data type tag sent with the token through nativeCallBackCommonData so native can tell the
     * FCM token apart from other common data.
     */
    private static final int COMMON_DATA_TYPE_FCM_TOKEN = 4;
    private static final String FCM_TOKEN_SP = "fcm_token";
    private static final String FCM_TOKEN_KEY = "token";
    /**
     * Set while a FirebaseMessaging token request is in flight, so repeated getFCMToken calls
     * start at most one fetch; the completion listener clears it.
     */
    private static boolean m_bFetchingFCMToken = false;
    /**
     * Request codes passed to startActivityForResult or the confirmation dialog; onActivityResult
     * only branches on 17, 18 and 24.
     */
    public static final int ON_ACT_WEB_IMG_FROM_ALBUM = 6;
    public static final int WEB_VIEW_PARAM = 178;
    public static final int START_UNITY_ACTIVITY = 18;
    public static final int CONFIRMATION_REQUEST_DYNAMIC_FEATURE = 17;
    public static final int ON_ACT_RT_GOOGLE_SIGN_IN = 24;

    /**
     * Message codes switched on in WebViewHandler.handleMessage; code 178 (WEB_VIEW_PARAM) is
     * handled there too.
     */
    public static final int SHOW_COUTION_DLG_MSG = 161;
    public static final int SHOW_WEB_VIEW_MSG = 163;
    public static final int GAME_EXIT_MSG = 164;
    public static final int WEB_VIEW_QUIT_MSG = 165;
    public static final int SHOW_TIPS_MSG = 166;

    /**
     * Created in IniAndroidApi; the stale web-view check methods treat null as meaning no handler
     * is available yet.
     */
    public static Handler handlerMsg;
    public static String m_strSdPath = "";
    /**
     * Last text read from the clipboard, kept static so GetSysClipBoardText can return it after
     * the null check.
     */
    static String m_strGetClipText;
    /**
     * Text handed to the clipboard thread; the thread reads this field when it runs, so the latest
     * value stored is what gets copied.
     */
    static String m_strClipCopyText;

    /**
     * Battery percent cached from the last ACTION_BATTERY_CHANGED broadcast; stays -1 until one
     * has been received.
     */
    public static int iLevel = -1;

    /**
     * mainActivity is assigned first because the handler constructor argument and GetSDResPath
     * both depend on it.
     */
    public static void IniAndroidApi(Cocos2dxActivity mAct) {
        mainActivity = mAct;
        // The handler is created without an explicit Looper, so it binds to the looper of the
        // thread calling this method and all web-view messages run there.
        handlerMsg = new WebViewHandler(mainActivity);
        GetSDResPath();

        // keep screen on
        mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StartSysClipBoard();
    }

    public static String GetOsVersion() {
        String strVersion = android.os.Build.VERSION.RELEASE;
        int nLen = strVersion.length();
        // Caps the release string at 31 characters; for example a 40-character value keeps only
        // its first 31.
        if (nLen > 31) strVersion = strVersion.substring(0, 31);
        return strVersion;
    }

    public static String GetDeviceManufacturer() {
        String strManufacture = Build.BRAND;
        int nLen = strManufacture.length();
        // Brand is cut to at most 15 characters; shorter values pass through unchanged.
        if (nLen > 15) strManufacture = strManufacture.substring(0, 15);
        return strManufacture;
    }

    public static String GetDeviceUserName() {
        String strDeviceUserName = Build.MODEL;
        int nLen = strDeviceUserName.length();
        // Model is cut the same way, to at most 15 characters.
        if (nLen > 15) strDeviceUserName = strDeviceUserName.substring(0, 15);
        return strDeviceUserName;
    }

    /**
     * Thin wrapper around GetWifiMac that turns any exception into an empty string.
     */
    public static String GetMacAddr() {
        System.out.println("GetMacAddr");
        String strMacAddr = "";
        try {
            strMacAddr = GetWifiMac();
            System.out.println("GetMacAddr2 = " + strMacAddr);
        } catch (Exception e) {
            System.out.println("GetMacAddr  Exception: " + e.getMessage());
        }
        return strMacAddr;
    }

    public static String GetDevicePower() {
        // The receiver unregisters itself on its first broadcast, so each call to GetDevicePower
        // listens for exactly one battery update.
        BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // Integer percent, e.g. level 45 with scale 50 gives 45 * 100 / 50 = 90; the
                    // checks skip missing extras and avoid division by zero.
                    int percent = level * 100 / scale;
                    System.out.println("level: " + percent);
                    iLevel = percent;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mainActivity.registerReceiver(batteryInfoReceiver, intentFilter);
        // Registration delivers the sticky battery broadcast asynchronously, so this returns the
        // value cached by an earlier call, "-1" on the very first one.
        return iLevel + "";
    }

    public static String GetSysLanguageName() {
        String strName = "";
        strName = Locale.getDefault().toString();
        // Locale.toString marks scripts with '#', e.g. "zh_CN_#Hans", which becomes "zh_CN_Hans"
        // after removing it.
        strName = strName.replace("#", "");
        System.out.println("GetSysLanguageName():" + strName);
        return strName;
    }

    public static String GetCountryName() {
        String strName = "";
        strName = Locale.getDefault().getCountry();
        // Country codes rarely contain '#', but the same stripping is applied for consistency with
        // GetSysLanguageName.
        strName = strName.replace("#", "");
        System.out.println("GetCountryName():" + strName);
        return strName;
    }

    public static String GetNetStatusName() {
        ConnectivityManager cm =
                (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String strNetStatus = "NO NETWORK";
        // A network must be both available and connected; otherwise the default "NO NETWORK" is
        // returned.
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) strNetStatus = "WIFI";
            else {
                // Non-Wi-Fi networks report type and subtype, e.g. "MOBILE" and "LTE" give
                // "MOBILE:LTE"; an empty type name leaves just the subtype, and if both are empty
                // "3G/GPRS" is used.
                strNetStatus = activeNetwork.getTypeName();
                if (strNetStatus.isEmpty()) {
                    strNetStatus = activeNetwork.getSubtypeName();
                } else {
                    strNetStatus += ":" + activeNetwork.getSubtypeName();
                }
                if (strNetStatus.isEmpty()) strNetStatus = "3G/GPRS";
            }
        }
        System.out.println(" cocos GetNetStatusName : " + strNetStatus);
        return strNetStatus;
    }

    public static String GetNetStatusTypeToString() {
        ConnectivityManager cm =
                (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String strNetStatusType = "0";
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            int nType = activeNetwork.getType();
            int nSubType = activeNetwork.getSubtype();
            // Packs type and subtype into one number: mobile (0) on LTE (13) gives "13", and Wi-Fi
            // (1) with subtype 0 gives "10000". "0" also means no connection.
            nType *= 10000;
            nType += nSubType;
            strNetStatusType = String.valueOf(nType);
        }
        System.out.println(" cocos GetNetTypeToString : " + strNetStatusType);
        return strNetStatusType;
    }

    public static void GameExit(String strContent) {
        // strContent is ignored; the exit runs later on the handler's thread, not inside this
        // call.
        Message msg = new Message();
        msg.what = GAME_EXIT_MSG;
        handlerMsg.sendMessage(msg);
    }

    public static void CopyTextToSysClipBoard(String string) {
        m_strClipCopyText = string;
        // The copy runs on a new thread, which prepares its own Looper before touching the
        // clipboard service; the caller does not wait for the copy to finish.
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                ClipboardManager clip =
                        (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip;

                // Reads the static text at run time rather than the argument, so two quick calls
                // may both copy the second string.
                myClip = ClipData.newPlainText("text", m_strClipCopyText);
                clip.setPrimaryClip(myClip);
            }
        });
        td.start();
    }

    /**
     * Only fetches the clipboard service on a background thread with a Looper; no clip is read or
     * written.
     */
    public static void StartSysClipBoard() {
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            }
        });
        td.start();
    }

    public static String GetSysClipBoardText() {
        ClipboardManager clipboardManager =
                (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            // coerceToText turns non-text clips such as URIs or intents into a string, so only the
            // first item is taken.
            m_strGetClipText = clipData.getItemAt(0).coerceToText(mainActivity).toString();
        }
        // A clipboard that has never produced text yields an empty string rather than null.
        if (m_strGetClipText == null) {
            m_strGetClipText = "";
            System.out.println("GetSysClipBoardText 11 m_strGetClipText=null");
        } else {
            System.out.println(
                    "GetSysClipBoardText 12 m_strGetClipText=" + m_strGetClipText);
        }
        return m_strGetClipText;
    }

    /**
     * Returns "1" without saving anything; the path is not used.
     */
    public static String onSavePicture(String strSavePath) {
        return "1";
    }

    public static String GetAppVersionRt(String strPackage) {
        String strVersionName = "";
        try {
            // An unknown package throws, and the empty catch turns that into an empty version
            // name.
            PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(strPackage, 0);
            if (packageInfo != null) {
                strVersionName = packageInfo.versionName;
            }
        } catch (Exception e) {
        }
        return strVersionName;
    }

    public static String GetAppVersionCode(String strPackage) {
        // Falls back to "1" when the package is unknown, unlike GetAppVersionRt, which falls back
        // to an empty string.
        String strVersionCode = "1";
        try {
            PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(strPackage, 0);
            if (packageInfo != null) {
                strVersionCode = packageInfo.versionCode + "";
            }
        } catch (Exception e) {
        }
        return strVersionCode;
    }

    public static String GetTimeZone() {
        try {
            // The ICU TimeZone is used from API 24; older versions use java.util.TimeZone, and any
            // failure yields the literal "NULL".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return TimeZone.getDefault().getID(); // API >= 24
            } else {
                return java.util.TimeZone.getDefault().getID();
            }
        } catch (Exception e) {
            return "NULL";
        }
    }

    /**
     * Tries the p2p0 interface address first, then the hashed cached device id, then ANDROID_ID
     * cut to 30 characters. The first non-empty result wins.
     */
    public static String GetWifiMac() {
        System.out.println("GetWifiMac");
        String strMac = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            // Only the interface named p2p0 is considered; all others are skipped.
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("p2p0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // Interfaces without a readable hardware address fall through to the next one, and
                // eventually to the device-id fallback.
                if (macBytes == null) {
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits plus a colon, e.g. bytes 0x02
                    // 0xAB give "02:AB:" before the trailing colon is dropped.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                // Returns on the first p2p0 interface with an address, even if the result is
                // empty.
                return res1.toString();
            }
        } catch (Exception e) {
            System.out.println("GetWifiMac  Exception: " + e.getMessage());
        }

        try {
            String strGAID = DeviceInfo.getCachedDeviceId(mainActivity);
            System.out.println("GetWifiMac2  strGAID: " + strGAID);
            // The cached id is hashed before use, and an empty hash falls through to ANDROID_ID.
            if (strGAID.length() > 0) {
                strMac = HashHelper.hash(strGAID);
                if (strMac.length() > 0) {
                    return strMac;
                }
            }
        } catch (Exception e) {
            System.out.println("GetWifiMac2  Exception: " + e.getMessage());
        }
        System.out.println("GetWifiMac 2 = " + strMac);
        if (strMac.length() == 0) {
            strMac = Settings.Secure.getString(mainActivity.getApplicationContext().getContentResolver(),
                                               Settings.Secure.ANDROID_ID);
            // ANDROID_ID is cut to at most 30 characters; a null value here would throw, since
            // only the earlier blocks are inside try.
            if (strMac.length() > 30) strMac = strMac.substring(0, 30);
            System.out.println("GetWifiMac 3 = " + strMac);
        }
        return strMac;
    }

    public static String GetScreenWidth() {
        int nWidth = 0;
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the app's usable display area, while GetScreenRealWidth and
        // GetScreenRealHeight use getRealMetrics for the full physical size including system bars.
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        nWidth = dm.widthPixels;
        return String.valueOf(nWidth);
    }
    public static String GetScreenHeight() {
        int nHeight = 0;
        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        nHeight = dm.heightPixels;
        return String.valueOf(nHeight);
    }

    public static String GetScreenOrientation() {
        // 1 = portrait, 0 = landscape
        int nWidth = 0;
        int nHeight = 0;
        int nOrientation = 0;

        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        nWidth = dm.widthPixels;
        nHeight = dm.heightPixels;

        // A square display reports landscape (0), because only a strictly taller height counts as
        // portrait.
        if (nHeight > nWidth)
            nOrientation = 1;

        return String.valueOf(nOrientation);
    }

    public static String GetScreenRealWidth() {
        int nRealWidth = 0;
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        nRealWidth = outMetrics.widthPixels;
        return String.valueOf(nRealWidth);
    }

    public static String GetScreenRealHeight() {
        int nRealHeight = 0;
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        nRealHeight = outMetrics.heightPixels;
        return String.valueOf(nRealHeight);
    }

    public static String GetKeybordHeight() {
        int nKeybordHeight = 0;
        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // Subtracts the visible frame height from the display height, e.g. 2000 - (1900 - 700) =
        // 800 when the frame runs from 700 to 1900.
        nKeybordHeight = dm.heightPixels - (rect.bottom - rect.top);
        return String.valueOf(nKeybordHeight);
    }

    public static String CheckUnityModel()
    {
        try
        {
            // The manager is created lazily and shared by every split-install method and by the
            // state listener.
            if (m_splitManager == null) {
                m_splitManager = SplitInstallManagerFactory.create(mainActivity);
            }
            // The module name comes from a string resource, so all install paths agree on the same
            // module.
            String strMoudleName = mainActivity.getResources().getString(R.string.unity_app_game_module);
            Set<String> installedModules = m_splitManager.getInstalledModules();
            if(installedModules.contains(strMoudleName))
            {
                return "true";
            }
            // "wait_installed" only means the module is not yet present; this method does not
            // start an install.
            return "wait_installed";
        }
        catch (Exception e)
        {
            System.out.println("cocos CheckUnityModel Exception: " + e.getMessage());
        }
        // Reached only when an exception is caught, so an empty string distinguishes failure from
        // the two normal answers.
        return "";
    }

    public static String InstallUnityModel()
    {
        String strResult = "";
        try
        {
            if (m_splitManager == null) {
                m_splitManager = SplitInstallManagerFactory.create(mainActivity);
            }
            String strMoudleName = mainActivity.getResources().getString(R.string.unity_app_game_module);
            Set<String> installedModules = m_splitManager.getInstalledModules();
            if(installedModules.contains(strMoudleName))
            {
                return "true";
            }
            strResult = "wait_installed";
            // Starting an explicit install disables DeferredInstallUnityModule for the rest of the
            // process.
            m_bCanDeferredInstallUnityModule = false;
            // Registers the shared state listener before starting, so progress and confirmation
            // events from this session reach native.
            m_splitManager.registerListener(splitInstallStateUpdatedListener);
            SplitInstallRequest request = SplitInstallRequest.builder().addModuleName(strMoudleName).build();
            // The returned task reports only whether the request was accepted; later progress
            // comes through the registered listener.
            m_splitManager.startInstall(request)
                    .addOnFailureListener(exception -> {
                        String exceptionStr = "";
                        if (exception != null) {
                            exceptionStr = "Unknow Inside Error";
                            try {
                                // The cast is inside try so that a non-SplitInstallException keeps
                                // the generic message instead of throwing.
                                SplitInstallException splitInstallException = (SplitInstallException)exception;
                                exceptionStr = splitInstallException.getMessage();
                            }catch (Exception e)
                            {
                            }
                        }
                        // An empty message, including the no-exception case, is replaced so native
                        // always receives some text after "msg:".
                        if (exceptionStr.length() < 1) exceptionStr = "Unknow Inside Error!";
                        System.out.println("cocos SplitInstallRequest : OnFailureListener : exception : " +
                                           exceptionStr);
                        nativeCallBallInstallModule(-1, "msg:" + exceptionStr);
                    }).addOnSuccessListener(sessionId -> {
                        // The session id is kept so cancelUnityInstall can cancel this session
                        // later.
                        m_iSessionID = sessionId;
                        System.out.println("cocos SplitInstallRequest : OnSuccessListener : sessionId :" +
                                           sessionId);
            }).addOnCompleteListener(task -> {
                System.out.println("cocos SplitInstallRequest : OnSuccessListener : task :" +
                                   String.valueOf(task));
            });
        }
        catch (Exception e)
        {
            System.out.println("cocos InstallUnityModel Exception: " + e.getMessage());
        }
        return strResult;
    }

    /**
     * Per-request record of one module download reported to nativeUnityPackageDownload; state 0 is
     * still running, 3 is success and 4 is failure.
     */
    private static final class DownloadTrack
    {
        /**
         * Start time on the monotonic clock, used as the base for the reported duration.
         */
        final long startedAtMs = SystemClock.elapsedRealtime();
        /**
         * -1 until startInstall succeeds and BindUnityDownloadTrack assigns the real session id.
         */
        int sessionId = -1;
        int state = 0;
        int errorCode = 0;
        double progress = 0;
        long updatedAtMs = 0;
        /**
         * Guards the once-only report; once set, later bind or report calls ignore the track.
         */
        boolean reported = false;
    }

    /**
     * Tracks not yet reported; ReportUnityDownloadResult removes each one when its result is sent.
     */
    private static final List<DownloadTrack> s_UnityDownloadTracks = new ArrayList<>();
    /**
     * Listener updates that arrive before a track is bound are stored here by session id and
     * copied over during binding.
     */
    private static final Map<Integer, DownloadTrack> s_UnityPendingDownloadTracks = new HashMap<>();
    /**
     * Session that asked for user confirmation, so a cancelled or failed confirmation can be
     * charged to the right track.
     */
    private static int s_UnityConfirmationSessionId = -1;

    public static String cancelUnityInstall() {
        System.out.println("cocos cancelInstall");
        if (m_splitManager == null)
            return "1";

        String strMoudleName = mainActivity.getResources().getString(R.string.unity_app_game_module);
        // Cancels the session stored by the most recent successful startInstall; "1" means no
        // manager exists yet.
        m_splitManager.cancelInstall(m_iSessionID);
        return "0";
    }

    private static synchronized DownloadTrack BeginUnityDownloadTrack(String strData) {
        int nGameModule = 0;
        try
        {
            JSONObject data = new JSONObject(strData);
            // Only JSON with iGameModule equal to 1 is tracked; unparsable input or any other
            // value returns null, and a null track makes later bind and report calls no-ops.
            nGameModule = data.optInt("iGameModule", 0);
        }
        catch (Exception e)
        {
            return null;
        }

        if (nGameModule != 1)
            return null;

        DownloadTrack track = new DownloadTrack();
        s_UnityDownloadTracks.add(track);
        // Tells native a download has started (state 1) before any session exists.
        nativeUnityPackageDownload(1, 0, 0, 0);
        return track;
    }

    private static synchronized void BindUnityDownloadTrack(DownloadTrack track, int sessionId) {
        if (track == null || track.reported)
            return;

        track.sessionId = sessionId;

        // Copies any progress and result recorded for this session before the bind, so a listener
        // update that beat startInstall's success callback is not lost.
        DownloadTrack pending = s_UnityPendingDownloadTracks.get(sessionId);
        if (pending != null)
        {
            track.progress = pending.progress;
            track.updatedAtMs = pending.updatedAtMs;
            // A result already recorded in the pending entry is reported immediately, since no
            // further listener event may arrive for it.
            if (pending.state != 0)
                ReportUnityDownloadResult(track, pending.state, pending.errorCode);
        }

        // Session id 0: nothing to download, report as finished.
        if (sessionId == 0)
            ReportUnityDownloadResult(track, 3, 0);

        // The pending map is cleared only when every remaining track is bound, because an unbound
        // track may still need an entry for its session.
        boolean hasUnboundTrack = false;
        for (DownloadTrack item : s_UnityDownloadTracks) {
            if (item.sessionId == -1) {
                hasUnboundTrack = true;
                break;
            }
        }
        if (!hasUnboundTrack)
            s_UnityPendingDownloadTracks.clear();
    }

    private static void UpdateUnityDownloadTrack(DownloadTrack track, SplitInstallSessionState state) {
        // A track that already has a final state is left unchanged, so late events cannot
        // overwrite its outcome.
        if (track.state != 0)
            return;

        // Progress is a percent that never decreases and is capped at 100, e.g. 30 of 120 bytes
        // gives 25.0; an unknown total of 0 leaves it untouched.
        if (state.getTotalBytesToDownload() > 0)
            track.progress = Math.max(track.progress, Math.min(100.0, state.getBytesDownloaded() * 100.0 / state.getTotalBytesToDownload()));

        // Downloaded, installing and installed all count as success, while unknown, failed and
        // canceled count as failure; canceled always uses error code 1.
        switch (state.getStatus()) {
            case 0: // unknown
                track.state = 4;
                track.errorCode = state.getErrorCode();
                break;
            case 3: // downloaded
                track.state = 3;
                break;
            case 5: // installed
                track.state = 3;
                break;
            case 4: // installing
                track.state = 3;
                break;
            case 6: // failed
                track.state = 4;
                track.errorCode = state.getErrorCode();
                break;
            case 7: // canceled
                track.state = 4;
                track.errorCode = 1;
                break;
            default:
                break;
        }

        // Finish time is stamped only when a final state is reached, so the duration ends at that
        // event rather than at the report.
        if (track.state != 0)
            track.updatedAtMs = SystemClock.elapsedRealtime();
    }

    private static synchronized void RecordUnityDownloadState(SplitInstallSessionState state) {
        if (s_UnityDownloadTracks.isEmpty())
            return;

        // Iterates a copy because ReportUnityDownloadResult removes tracks from the list during
        // the loop.
        for (DownloadTrack track : new ArrayList<>(s_UnityDownloadTracks)) {
            // Unbound tracks cannot be matched yet, so the event is recorded in the pending entry
            // for its session instead.
            if (track.sessionId == -1) {
                DownloadTrack pending = s_UnityPendingDownloadTracks.get(state.getSessionId());
                if (pending == null)
                {
                    pending = new DownloadTrack();
                    s_UnityPendingDownloadTracks.put(state.getSessionId(), pending);
                }
                UpdateUnityDownloadTrack(pending, state);
                continue;
            }

            if (track.sessionId == state.getSessionId()) {
                UpdateUnityDownloadTrack(track, state);
                // A bound track is reported as soon as the event gives it a final state.
                if (track.state != 0)
                    ReportUnityDownloadResult(track, track.state, track.errorCode);
            }
        }
    }

    private static synchronized void ReportUnityConfirmationFailure(int errorCode) {
        // Used when the confirmation dialog is cancelled (code 1) or cannot be launched (code 0);
        // unbound tracks get the failure recorded in the pending entry so binding reports it.
        for (DownloadTrack track : new ArrayList<>(s_UnityDownloadTracks)) {
            if (track.sessionId == -1) {
                DownloadTrack pending = s_UnityPendingDownloadTracks.get(s_UnityConfirmationSessionId);
                if (pending != null && pending.state == 0) {
                    pending.state = 4;
                    pending.errorCode = errorCode;
                    pending.updatedAtMs = SystemClock.elapsedRealtime();
                }
                continue;
            }

            if (track.sessionId == s_UnityConfirmationSessionId)
                ReportUnityDownloadResult(track, 4, errorCode);
        }
    }

    private static synchronized void ReportUnityDownloadResult(DownloadTrack track, int state, int errorCode) {
        if (track == null || track.reported)
            return;

        track.reported = true;
        // Removing the last open track also discards all pending entries, since nothing can bind
        // to them any more.
        s_UnityDownloadTracks.remove(track);
        if (s_UnityDownloadTracks.isEmpty())
            s_UnityPendingDownloadTracks.clear();

        long finishedAt = track.updatedAtMs > 0 ? track.updatedAtMs : SystemClock.elapsedRealtime();
        // Duration is in seconds and never negative, e.g. started at 10000 ms and finished at
        // 13500 ms gives 3.5.
        double duration = Math.max(0L, finishedAt - track.startedAtMs) / 1000.0;
        nativeUnityPackageDownload(state, errorCode, duration, track.progress);
    }

    public static String OpenActivity(String strActivityName, String szData,
                                      String strIsDynamicFeature) {

        System.out.println("cocos OpenActivity,strActivityName=" + strActivityName +
                ", strIsDynamicFeature=" + strIsDynamicFeature + ", szData=" + szData);

        // Any value other than "true", ignoring case, launches the named activity class directly
        // with no module check; "0" means the class could not be found or started.
        if (strIsDynamicFeature.equalsIgnoreCase("true") == false)
        {
            try
            {
                Intent intent = new Intent(mainActivity, Class.forName(strActivityName));
                // REORDER_TO_FRONT reuses an existing instance of the activity, and the result
                // returns through onActivityResult with START_UNITY_ACTIVITY.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("UNITY_DATA", szData);
                mainActivity.startActivityForResult(intent, START_UNITY_ACTIVITY);
                return "true";
            }
            catch (Exception e)
            {
                System.out.println("cocos OpenActivity Exception: " + e.getMessage());
            }
            return "0";
        }

        String strResult = "0";
        DownloadTrack track = null;
        try
        {
            if (m_splitManager == null) {
                m_splitManager = SplitInstallManagerFactory.create(mainActivity);
            }
            String strMoudleName = mainActivity.getResources().getString(R.string.unity_app_game_module);
            Set<String> installedModules = m_splitManager.getInstalledModules();
            if (installedModules.contains(strMoudleName)) {
                Intent intent = new Intent(mainActivity, Class.forName(strActivityName));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("UNITY_DATA", szData);
                // When the module is already installed the activity starts with zero-resource
                // animations, so there is no visible transition.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(mainActivity, 0, 0);
                mainActivity.startActivityForResult(intent, START_UNITY_ACTIVITY, options.toBundle());
                return "true";
            }

            strResult = "wait_installed";
            // The requested activity and data are saved in static fields while the install is in
            // progress.
            m_strActivityName_FDT = strActivityName;
            m_strData_FDT = szData;

            // Tracking starts before startInstall so the start event reaches native ahead of any
            // progress; a null track is tolerated by all later calls.
            track = BeginUnityDownloadTrack(szData);
            // Copied to an effectively final local so the listener lambdas can capture it.
            final DownloadTrack downloadTrack = track;
            m_bCanDeferredInstallUnityModule = false;
            m_splitManager.registerListener(splitInstallStateUpdatedListener);
            SplitInstallRequest request = SplitInstallRequest.builder().addModuleName(strMoudleName).build();
            m_splitManager.startInstall(request)
                    .addOnFailureListener(exception -> {
                        // The failure path reports the track as failed (state 4) before telling
                        // native. The error code is 0 unless the exception is a SplitInstallException.
                        int errorCode = exception instanceof SplitInstallException ? ((SplitInstallException)exception).getErrorCode() : 0;
                        ReportUnityDownloadResult(downloadTrack, 4, errorCode);
                        String exceptionStr = "";
                        if (exception != null) {
                            exceptionStr = "Unknow Inside Error";
                            try {
                                SplitInstallException splitInstallException = (SplitInstallException)exception;
                                exceptionStr = splitInstallException.getMessage();
                            }catch (Exception e)
                            {
                            }
                        }

                        if (exceptionStr.length() < 1) exceptionStr = "Unknow Inside Error!";
                        System.out.println("cocos SplitInstallRequest : OnFailureListener : exception : " +
                                           exceptionStr);
                        nativeCallBallInstallModule(-1, "msg:" + exceptionStr);
                    }).addOnSuccessListener(sessionId -> {
                        m_iSessionID = sessionId;
                        System.out.println("cocos SplitInstallRequest : OnSuccessListener : sessionId :" +
                                           sessionId);
                        // Binding happens only on success; before that, listener updates for this
                        // session wait in the pending map.
                        BindUnityDownloadTrack(downloadTrack, sessionId);
                    }).addOnCompleteListener(task -> {
                        System.out.println("cocos SplitInstallRequest : OnSuccessListener : task :" +
                                           String.valueOf(task));
                    });
            return "wait_installed";
        }
        catch (Exception e)
        {
            System.out.println("cocos OpenActivity Exception: " + e.getMessage());
            // Any exception before or during the request fails the track; if the track is still
            // null the report is a no-op.
            ReportUnityDownloadResult(track, 4, e instanceof SplitInstallException ? ((SplitInstallException)e).getErrorCode() : 0);
        }
        return strResult;
    }

    public static String GetSelfPackageName() {
        return mainActivity.getPackageName();
    }

    public static String GetSelfVersion() {
        return GetAppVersionRt(mainActivity.getPackageName());
    }

    public static void SetScreenOrientation(String strOrientation)
    {
            // Integer.valueOf throws on non-numeric input; values other than 0 and 1 leave the
            // orientation unchanged.
            int OrientationStatus = Integer.valueOf(strOrientation);
            if (OrientationStatus == 0 ) // landscape
            {
                // Only changes orientation when it differs, avoiding a needless request that may
                // restart the activity.
                if (mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
                    mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }
            else if (OrientationStatus == 1) // portrait
            {
                if (mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
    }

    public static String OpenPushSetting() {
        if (mainActivity == null) return "0";

        Intent intent;
        // API 26 and later opens the app's notification settings page; older versions open the
        // general app details page for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mainActivity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.parse("package:" + mainActivity.getPackageName()));
        }

        // NEW_TASK lets the settings screen open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivity.startActivity(intent);

        return "1";
    }
    public static String IsPushPermissionGranted() {
        if (mainActivity == null) return "0";

        // From API 33 the runtime POST_NOTIFICATIONS permission decides; earlier versions rely on
        // the notification-enabled switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED ? "1" : "0";
        }

        return NotificationManagerCompat.from(mainActivity).areNotificationsEnabled() ? "1" : "0";
    }
    /**
     * Returns "3" when already granted, "2" when never asked, "1" when the system would show a
     * rationale, and "0" otherwise, which includes every version below API 33.
     */
    public static String GetPushDialogChance() {
        if (mainActivity == null) return "0";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return "0";

        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            return "3";
        }

        SharedPreferences prefs = mainActivity.getSharedPreferences("push_permission", Context.MODE_PRIVATE);
        // The count is written by requestPushPermission in the same preferences file, so these two
        // methods must keep the file and key names identical.
        int requestCount = prefs.getInt("request_count", 0);
        if (requestCount == 0) {
            return "2";
        }

        boolean canSoftAsk = ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.POST_NOTIFICATIONS);
        return canSoftAsk ? "1" : "0";
    }


    /**
     * Always returns "1", whether or not a request dialog was shown.
     */
    public static String RequestPushPermission() {
        requestPushPermission();
        return "1";
    }



    /**
     * Saves first so getFCMToken can return the new token even if native is not ready, then
     * forwards non-empty tokens to native.
     */
    public static void OnNewTokenFromService(Context context, String token) {
        saveFCMToken(context, token);
        if (token != null && !token.isEmpty()) {
            notifyFCMToken(token);
        }
    }

    private static void notifyFCMToken(String token) {
        try {
            nativeCallBackCommonData(COMMON_DATA_TYPE_FCM_TOKEN, token);
        } catch (UnsatisfiedLinkError e) {
            Log.w("FCM", "native lib not ready, skip report");
        }
    }

    private static void saveFCMToken(Context context, String token) {
        if (context == null || token == null || token.isEmpty()) return;

        SharedPreferences sp =
                context.getSharedPreferences(FCM_TOKEN_SP, Context.MODE_PRIVATE);
        // apply writes asynchronously; null or empty tokens are never stored, so the cache only
        // ever holds a real token.
        sp.edit().putString(FCM_TOKEN_KEY, token).apply();
    }

    private static String readFCMToken(Context context) {
        if (context == null) return "";

        SharedPreferences sp =
                context.getSharedPreferences(FCM_TOKEN_SP, Context.MODE_PRIVATE);
        return sp.getString(FCM_TOKEN_KEY, "");
    }

    /**
     * Returns the cached token, or "" while a one-time fetch starts; the fetched token reaches
     * native through notifyFCMToken rather than this return value.
     */
    public static String getFCMToken() {
        try {
            String strToken = readFCMToken(mainActivity);
            if (!strToken.isEmpty()) {
                return strToken;
            }

            if (!m_bFetchingFCMToken) {
                fetchFCMTokenOnce(mainActivity);
            }
        } catch (Throwable e) {
            // Clears the flag on any failure so the next call can start a new fetch.
            m_bFetchingFCMToken = false;
            Log.w("FCM", "getFCMToken exception", e);
        }
        return "";
    }

    public static void requestPushPermission()
    {
        if (mainActivity == null) return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // The counter is bumped before the system dialog appears, so GetPushDialogChance stops
            // returning "2" after the first request.
            if(ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED)
            {
                SharedPreferences prefs = mainActivity.getSharedPreferences("push_permission", Context.MODE_PRIVATE);
                int requestCount = prefs.getInt("request_count", 0);
                prefs.edit().putInt("request_count", requestCount+1).apply();
                // The request code 102 is not one of the codes onActivityResult handles.
                ActivityCompat.requestPermissions(mainActivity,
                        new String[]{ Manifest.permission.POST_NOTIFICATIONS },
                        102);
            }
        }
    }

    private static void fetchFCMTokenOnce(Context context) {
        m_bFetchingFCMToken = true;
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // Cleared before checking success so a failed fetch can be retried by the next
                    // getFCMToken call.
                    m_bFetchingFCMToken = false;
                    if (!task.isSuccessful()) {
                        Log.w("FCM", "getFCMToken failed", task.getException());
                        return;
                    }
                    String token = task.getResult();
                    saveFCMToken(context, token);
                    if (token != null && !token.isEmpty()) {
                        notifyFCMToken(token);
                    }
                });
    }

    public static String GetIsDingXiang() {
        return lobby.strDXUrl;
    }

    /**
     * Computed once and cached; IniAndroidApi fills it at startup, and later calls return the same
     * string with a trailing slash.
     */
    public static String GetSDResPath() {
        if (m_strSdPath.length() > 0)
            return m_strSdPath;
        String strWritablePath = Cocos2dxHelper.getCocos2dxWritablePath() + "/";
        m_strSdPath = strWritablePath;
        System.out.println("GetSDResPath:strPath=" + m_strSdPath +"," +mainActivity.getApplicationInfo().packageName);
        return m_strSdPath;
    }

    public static String GetExternalPath() {
        String strPath = "";
        try
        {
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // exception from getPath is caught and an empty path returned.
            strPath = mainActivity.getExternalFilesDir(null).getPath();
        }
        catch (Exception e)
        {
            strPath = "";
        }
        return strPath;
    }

    public static boolean LoadPagLibraries() {
        try {
            // Loaded in this order; any linking or security failure returns false instead of
            // propagating.
            System.loadLibrary("ffavc");
            System.loadLibrary("pag");
            return true;
        } catch (LinkageError | SecurityException e) {
            Log.e("AndroidApi", "Failed to load PAG libraries", e);
            return false;
        }
    }



    /**
     * Runs every web-view and exit request on the handler's looper, so myWebView is only replaced
     * or cleared from that thread.
     */
    static class WebViewHandler extends Handler {
        WeakReference activityRef;

        WebViewHandler(Cocos2dxActivity mAct) {
            this.activityRef = new WeakReference<>(mAct);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TIPS_MSG:
                {
                    String szTips = (String)msg.obj;
                    Toast.makeText(AndroidApi.mainActivity, szTips, Toast.LENGTH_SHORT).show();
            	}
                break;
                case SHOW_WEB_VIEW_MSG:
                    try {
                        System.out.println("SHOW_WEB_VIEW_MSG:strNeedRotate="+WebLaunchConfig.needRotate+",strWidth=("+WebLaunchConfig.width.length()+")"+WebLaunchConfig.width+",strHeight=("+WebLaunchConfig.height.length()+")"+WebLaunchConfig.height);
                        // A dialog that is still live makes the show request a no-op; a stale one
                        // is cleared and destroyed before a new one is built.
                        if (myWebView != null) {
                            if (IsLiveWebViewShowing(myWebView))
                                break;

                            System.out.println("SHOW_WEB_VIEW_MSG: rebuild stale myWebView");
                            WebViewDialog staleWebView = myWebView;
                            // myWebView is cleared before destroyDialog, so a quit message
                            // carrying the stale dialog takes the orphan branch and never calls
                            // nativeWebViewClose.
                            myWebView = null;
                            try {
                                staleWebView.destroyDialog();
                            } catch (Exception e) {
                                System.out.println("SHOW_WEB_VIEW_MSG DestroyDialog Exception: " + e.getMessage());
                            }
                        }
                        // The rotating or unsized setup is used when rotation is "1" or either
                        // size is empty; only a non-rotating request with both sizes uses the
                        // sized setup.
                        if(WebLaunchConfig.needRotate.equalsIgnoreCase("1") ||
                           WebLaunchConfig.width.length()==0 ||
                           WebLaunchConfig.height.length()==0)
                        {
                            WebViewDialog.initInfo(WebLaunchConfig.url, WebLaunchConfig.title, WebLaunchConfig.needRotate);
                        }
                        else
                        {
                            WebViewDialog.initInfoWithSize(WebLaunchConfig.url, WebLaunchConfig.title, WebLaunchConfig.width, WebLaunchConfig.height);
                        }
                        myWebView = new WebViewDialog(mainActivity);
                        myWebView.show();
                        // The new dialog gets the protection window first, so the stale check
                        // rescheduled right after does not treat it as dead while it is still
                        // laying out.
                        MarkWebViewProtected();
                        CancelStaleWebViewCheck();
                        ScheduleStaleWebViewCheck("afterShow");
                    } catch (Exception e) {
                        System.out.println("SHOW_WEB_VIEW_MSG Exception: " + e.getMessage());
                        // On failure no dialog is kept, so the next show request builds a fresh
                        // one.
                        myWebView = null;
                    }
                    break;
                case GAME_EXIT_MSG:
                    System.out.println("here exit");
                    mainActivity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());

                    ActivityManager am = (ActivityManager) mainActivity.getSystemService (Context.ACTIVITY_SERVICE);

                    if(Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.FROYO)
                    { //2.2以前
                        am.restartPackage(GetSelfPackageName());
                    }
                    else
                    {
                        am.killBackgroundProcesses(GetSelfPackageName());
                    }

                    break;
                case WEB_VIEW_QUIT_MSG: {
                    WebViewDialog quitingWebView = null;
                    try {
                        // Only a WebViewDialog payload counts; any other object leaves
                        // quitingWebView null and the message does nothing.
                        if (msg.obj instanceof WebViewDialog) {
                            quitingWebView = (WebViewDialog) msg.obj;
                        }
                    } catch (Exception e) {
                        System.out.println("WEB_VIEW_QUIT_MSG cast Exception: " + e.getMessage());
                    }

                    // The full close, restoring orientation and notifying native, happens only for
                    // the current dialog; a quit for an older dialog while a newer one is shown is
                    // ignored, so it cannot close the new one.
                    if (quitingWebView != null && quitingWebView == myWebView) {
                        RestoreWebViewOrientation();
                        System.out.println("dismiss webView");
                        myWebView = null;
                        try {
                            quitingWebView.destroyDialog();
                        } catch (Exception e) {
                            System.out.println("WEB_VIEW_QUIT_MSG DestroyDialog Exception: " + e.getMessage());
                        }

                        try {
                            nativeWebViewClose();
                        } catch (Exception e) {
                            System.out.println("WEB_VIEW_QUIT_MSG nativeWebViewClose Exception: " + e.getMessage());
                        }
                    } else if (quitingWebView != null && myWebView == null) {
                        System.out.println("WEB_VIEW_QUIT_MSG orphan: DestroyDialog without nativeWebViewClose");
                        RestoreWebViewOrientation();
                        try {
                            quitingWebView.destroyDialog();
                        } catch (Exception e) {
                            System.out.println("WEB_VIEW_QUIT_MSG orphan DestroyDialog Exception: " + e.getMessage());
                        }
                    }
                }
                break;
                case SHOW_COUTION_DLG_MSG: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    // this message is not supported
                    throw new NullPointerException();
                }
                case WEB_VIEW_PARAM:
                {
                    // Forwards the string payload to native unchanged.
                    String strParam = (String) msg.obj;
                    nativeCallBackWebViewReturnParam(strParam);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * The single dialog being shown, or null; it is read and written by the handler cases and the
     * stale-check helpers.
     */
    private static WebViewDialog myWebView;
    /**
     * A newly shown or closing dialog is treated as alive for 2000 ms even if its decor view has
     * no size yet.
     */
    private static final long WEBVIEW_PROTECT_MS = 2000;
    private static long s_lProtectUntilMs = 0;
    /**
     * The one pending delayed check, kept so it can be removed before a new one is posted.
     */
    private static Runnable s_staleWebViewCheckRunnable = null;

    private static void RestoreWebViewOrientation() {
        try
        {
            // Also starts the protection window, since the orientation change can briefly detach
            // or resize views.
            MarkWebViewProtected();
            // An orientation of "1" restores portrait; anything else, including null, restores
            // user landscape.
            if(WebLaunchConfig.orientation!=null && WebLaunchConfig.orientation.equalsIgnoreCase("1")) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else{
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }
        }
        catch (Exception e)
        {
            System.out.println("RestoreWebViewOrientation Exception: " + e.getMessage());
        }
    }

    static void MarkWebViewProtected() {
        s_lProtectUntilMs = System.currentTimeMillis() + WEBVIEW_PROTECT_MS;
    }

    private static boolean IsLiveWebViewShowing(WebViewDialog webViewToQuit) {
        if (webViewToQuit == null)
            return false;

        try {
            // Each check falls through to false: not showing, no window, or a decor view not
            // attached.
            if (!webViewToQuit.isShowing())
                return false;

            Window window = webViewToQuit.getWindow();
            if (window == null)
                return false;

            View decorView = window.getDecorView();
            if (decorView == null || !decorView.isAttachedToWindow())
                return false;

            // A laid-out decor view is live; a zero-size one counts as live only until
            // s_lProtectUntilMs.
            if (decorView.getWidth() > 0 && decorView.getHeight() > 0)
                return true;

            return System.currentTimeMillis() < s_lProtectUntilMs;
        } catch (Exception e) {
            System.out.println("IsLiveWebViewShowing Exception: " + e.getMessage());
            return false;
        }
    }

    static void CancelStaleWebViewCheck() {
        try {
            if (handlerMsg != null && s_staleWebViewCheckRunnable != null) {
                handlerMsg.removeCallbacks(s_staleWebViewCheckRunnable);
            }
        } catch (Exception e) {
            System.out.println("CancelStaleWebViewCheck Exception: " + e.getMessage());
        }
        // Cleared even if removal failed, so a callback that still runs is not referenced any
        // more.
        s_staleWebViewCheckRunnable = null;
    }

    public static void ScheduleStaleWebViewCheck(final String from) {
        try {
            // With no handler the check runs at once instead of being delayed.
            if (handlerMsg == null) {
                TryQuitStaleWebView(from);
                return;
            }

            CancelStaleWebViewCheck();
            // Waits until just past the protection window, but at least 300 ms; e.g. right after
            // MarkWebViewProtected it is 2000 + 100 = 2100 ms, and with the window already over it
            // is 300 ms.
            long delayMs = Math.max(300, s_lProtectUntilMs - System.currentTimeMillis() + 100);
            s_staleWebViewCheckRunnable = new Runnable() {
                public void run() {
                    // Clears the reference first so a check scheduled from inside
                    // TryQuitStaleWebView is not cancelled as if it were this one.
                    s_staleWebViewCheckRunnable = null;
                    try {
                        TryQuitStaleWebView(from);
                    } catch (Exception e) {
                        System.out.println("ScheduleStaleWebViewCheck Delayed Exception: " + e.getMessage());
                    }
                }
            };
            handlerMsg.postDelayed(s_staleWebViewCheckRunnable, delayMs);
        } catch (Exception e) {
            System.out.println("ScheduleStaleWebViewCheck Exception: " + e.getMessage());
        }
    }

    private static void TryQuitStaleWebView(String from) {
        try {
            if (myWebView == null || handlerMsg == null)
                return;

            long now = System.currentTimeMillis();
            // Nothing is quit inside the protection window; a later scheduled check handles it.
            if (now < s_lProtectUntilMs)
                return;

            if (!IsLiveWebViewShowing(myWebView)) {
                System.out.println("TryQuitStaleWebView: quit dead, from=" + from);
                Message msg = new Message();
                msg.what = WEB_VIEW_QUIT_MSG;
                // Binding the instance lets WEB_VIEW_QUIT_MSG ignore the message if a newer dialog
                // has replaced this one in the meantime.
                msg.obj = myWebView;  // Bind to the exact stale instance.
                handlerMsg.sendMessage(msg);
            }
        } catch (Exception e) {
            System.out.println("TryQuitStaleWebView Exception: " + e.getMessage());
        }
    }

    public static void onResum() {
        // Re-checks the dialog after the activity resumes, with the usual delay.
        ScheduleStaleWebViewCheck("onResum");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("cocos AndroidApi onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // The dialog gets every result first, whatever the request code.
        if (myWebView != null) {
            myWebView.handleActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == CONFIRMATION_REQUEST_DYNAMIC_FEATURE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the confirmation dialog is sent to native as an error and charged to
                // the confirming session's track with error code 1.
                nativeCallBallInstallModule(INSTALL_MODULE_ERROR, "Error[CONFIRMATION REQUEST CANCELED]!");
                ReportUnityConfirmationFailure(1);
            }
        } else if (requestCode == START_UNITY_ACTIVITY) {
            // Only RESULT_OK results read the UNITY_DATA extra; a missing extra is sent as an
            // empty string.
            if (resultCode == Activity.RESULT_OK) {
                String strUnityData = data.getStringExtra("UNITY_DATA");
                System.out.println("cocos AndroidApi.onActivityResult UNITY_DATA:" + strUnityData);
                nativeUnityBackCocosData(strUnityData == null ? "" : strUnityData);
            }
        } else if (requestCode == ON_ACT_RT_GOOGLE_SIGN_IN) {
            GoogleSignInApi.handleSignInResult(requestCode, resultCode, data);
        }
    }

    public static native void nativeWebViewClose();

    /**
     * Event codes passed as nEvent to nativeCallBallInstallModule by the install listener and
     * failure paths.
     */
    public static final int INSTALL_MODULE_ERROR = -1;
    public static final int INSTALL_MODULE_LOADING = 1;
    public static final int INSTALL_MODULE_INSTALLED = 2;
    public static final int INSTALL_MODULE_CANCEL = 3;

    public static native void nativeCallBallInstallModule(int nEvent, String strData);

    /**
     * Receives state 1 (start), 3 (success) or 4 (failure), the error code, the elapsed seconds
     * and the progress percent from 0 to 100.
     */
    public static native void nativeUnityPackageDownload(int nState, int nErrorCode,
                                                         double dValue, double dProgress);

    public static native void nativeUnityBackCocosData(String strImage);

	static SplitInstallManager m_splitManager;
    /**
     * Set by OpenActivity while the module install is pending.
     */
    static String m_strActivityName_FDT = "";
    static String m_strData_FDT = "";
    /**
     * Id of the latest accepted install session; 0 until startInstall succeeds.
     */
    public static int m_iSessionID = 0;
    private static final SplitInstallListener splitInstallStateUpdatedListener = (stateObject)->{
        SplitInstallSessionState state = (SplitInstallSessionState) stateObject;
        // Tracking is updated before native is told, so a final state reaches
        // nativeUnityPackageDownload before the matching install event.
        RecordUnityDownloadState(state);
        System.out.println("cocos SplitInstallStateUpdatedListener : " + String.valueOf(state.getStatus()));
        switch (state.getStatus())
        {
            case 0: // unknown
            {
                int errCode = state.getErrorCode();
                nativeCallBallInstallModule(INSTALL_MODULE_ERROR, "Error[UNKNOWN:" + GetErrMsgByErrCode(errCode) + "]!");
            }
            break;
            case 2: // downloading
            {
                float fProgress = 0;
                long currentBytes = state.getBytesDownloaded();
                long totalBytes = state.getTotalBytesToDownload();
                if (totalBytes > 0) {
                    // Progress is a fraction here, not a percent, e.g. 30 of 120 bytes sends
                    // "0.25|30|120|downloading".
                    fProgress = 1.0f * currentBytes / totalBytes;
                }
                System.out.println("cocos SplitInstallStateUpdatedListener : download : " + fProgress);
                nativeCallBallInstallModule(INSTALL_MODULE_LOADING,
                        String.valueOf(fProgress) + "|" + currentBytes + "|" + totalBytes + "|" + "downloading");
            }
            break;
            case 3: // downloaded
            case 4: // installing
            {
                long totalBytes = state.getTotalBytesToDownload();
                // Downloaded and installing both report full progress with the total byte count
                // twice.
                nativeCallBallInstallModule(INSTALL_MODULE_LOADING, "1.0|" + totalBytes + "|" + totalBytes + "|installing");
            }
            break;
            case 5: // installed
            {
                nativeCallBallInstallModule(INSTALL_MODULE_INSTALLED, "null");
            }
            break;
            case 7: // canceled
            {
                nativeCallBallInstallModule(INSTALL_MODULE_CANCEL, "null");
            }
            break;
            case 6: // failed
            {
                int errCode = state.getErrorCode();
                nativeCallBallInstallModule(INSTALL_MODULE_ERROR, "Error[FAILED:" + GetErrMsgByErrCode(errCode) + "]!");
            }
            break;
            case 8: // requires user confirmation
            {
                // Stored before the dialog starts, so a cancelled result in onActivityResult can
                // find this session's track.
                s_UnityConfirmationSessionId = state.getSessionId();
                try
                {
                    // The user's answer returns through onActivityResult with
                    // CONFIRMATION_REQUEST_DYNAMIC_FEATURE.
                    m_splitManager.startConfirmationDialogForResult(state, mainActivity, CONFIRMATION_REQUEST_DYNAMIC_FEATURE);
                }catch (IntentSender.SendIntentException e)
                {
                    e.printStackTrace();
                    nativeCallBallInstallModule(INSTALL_MODULE_ERROR, "Error[" + e.getMessage() + "]");
                    // Failing to launch the dialog fails the session's track with error code 0.
                    ReportUnityConfirmationFailure(0);
                }
            }
            break;
            default:
                break;
        }
    };

    private static String GetErrMsgByErrCode(int nErrCode)
    {
        // Always starts with the numeric code and appends a known description when there is one,
        // e.g. -10 gives "Split Install Error(-10): Install failed due to insufficient storage.";
        // unknown codes keep only the prefix.
        String szGetError = "Split Install Error(" + nErrCode + ")";
        switch (nErrCode)
        {
            case -100:
            szGetError += ": Unknown error processing split install.";
            break;
            case -10:
            szGetError += ": Install failed due to insufficient storage.";
            break;
            case -6:
            szGetError += ": Network error: unable to obtain split details.";
            break;
            case -14:
            szGetError += ": The Play Store app is either not installed or not the official version.";
            break;
            case -1:
            szGetError += ": Too many sessions are running for current app, existing sessions must be resolved first.";
            break;
            case -4:
            szGetError += ": Requested session is not found.";
            break;
            case -8:
            szGetError += ": Requested session contains modules from an existing active session and also new modules.";
            break;
            case -2:
            szGetError += ": A requested module is not available (to this user/device, for the installed apk).";
            break;
            case -9:
            szGetError += ": Service handling split install has died.";
            break;
            case -3:
            szGetError += ": Request is otherwise invalid.";
            break;
            case -11:
            szGetError += ": Signature verification error when invoking SplitCompat.";
            break;
            case -12:
            szGetError += ": Error in SplitCompat emulation.";
            break;
            case -15:
            szGetError += ": The app is not owned by any user on this device. An app is \"owned\" if it has been acquired from Play.";
            break;
            case -13:
            szGetError += ": Error in copying files for SplitCompat.";
            break;
            case -5:
            szGetError += ": Split Install API is not available.";
            break;
            case -7:
            szGetError += ": Download not permitted under current device circumstances (e.g. in background).";
            break;
            default:
            break;
        }

        return szGetError;
    }

    /**
     * Starts true and is set false by the first DeferredInstallUnityModule call or by either
     * explicit install path, so the deferred branch runs at most once.
     */
    private static boolean m_bCanDeferredInstallUnityModule = true;

    public static void DeferredInstallUnityModule()
    {
        if (m_bCanDeferredInstallUnityModule)
        {
            m_bCanDeferredInstallUnityModule = false;
            String strMoudleName = mainActivity.getResources().getString(R.string.unity_app_game_module);
            if (m_splitManager == null) {
                m_splitManager = SplitInstallManagerFactory.create(mainActivity);
            }
            Set<String> installedModules = m_splitManager.getInstalledModules();
            if (!installedModules.contains(strMoudleName))
            {
                m_splitManager.deferredUninstall(Arrays.asList(strMoudleName));
            }
        }
    }

    private static String getTotalMemory() {
        ActivityManager am = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        // Total device memory in bytes; the formatted size is only logged.
        long totalMem = memInfo.totalMem;
        System.out.println("cocos system totalMem : " + totalMem + " --> " + Formatter.formatFileSize(mainActivity, totalMem));
        return String.valueOf(totalMem);
    }


    private static String getAvailMemory() {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        // Currently available memory in bytes, returned as a decimal string.
        long availMem = memInfo.availMem;
        System.out.println("cocos system availMem : " + availMem + " --> " + Formatter.formatFileSize(mainActivity, availMem));
        return String.valueOf(availMem);
    }

    private static String getOpenGLVersion() {
        ActivityManager am =
                (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        System.out.println(
                "cocos getOpenGLVersion 1 : " + Integer.toString(info.reqGlEsVersion, 16));
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower,
        // e.g. 0x30002 is logged as "30002" and returned as "196610" for version 3.2.
        return String.valueOf(info.reqGlEsVersion);
    }

    public static byte[] convertToPointedCode(String strOldType, String strCodeType, byte[] byteArray) {
        System.out.println("convertToPointedCode:strOldType="+strOldType+",strCodeType="+strCodeType);
        try {
            // Decodes the bytes with the first charset name and re-encodes them with the second;
            // an unknown charset name leads to a null return.
            String newTmpStr = new String(byteArray, strOldType);
            return newTmpStr.getBytes(strCodeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static void StartVibrator(String strData) {
        // Throws NumberFormatException on non-numeric input, before any vibrator lookup.
        int nDur = Integer.parseInt(strData);
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (v == null)
            return;
        if (v.hasVibrator() == false)
            return;
        // Vibrate for nDur milliseconds
        v.vibrate(nDur);
        System.out.println("StartVibrator");
    }

    /**
     * Does nothing without a web view, a non-null getWebView(), a function name, or an nParam1
     * above 0.
     */
    public static void CallBackJSFunc(String szFunc, int nParam1, int nParam2, int nParam3,
                                      int nParam4, String strParam5) {
        System.out.println("CallBackJSFunc: " + szFunc);
        if (myWebView == null)
            return;
        if (myWebView.getWebView() == null)
            return;
        if (szFunc == null)
            return;

        // Only positive nParam1 values produce a call.
        if (nParam1 <= 0)
            return;
        // escape the text so it stays inside the single-quoted JS string
        String strSafeParam5 = strParam5 == null ? null : strParam5.replace("\\", "\\\\")
                .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        // Builds a javascript: URL such as "javascript:f(1,0,0,0,'it\'s');"; a null strParam5 is
        // concatenated as the text null inside the quotes.
        String szJSFunc = "javascript:" + szFunc + "(" + nParam1 + "," + nParam2 + ","
                          + nParam3 + "," + nParam4 + ",'" + strSafeParam5 + "');";
        System.out.println("CallBackJSFunc: " + szJSFunc);
        myWebView.getWebView().loadUrl(szJSFunc);
    }

    /**
     * Does nothing; szTag and nResult are ignored.
     */
    public static void CallBackSavePicture(String szTag, int nResult) {}

    public static void OpenWebViewWithSize(String szURL, String strIsSelfApp, String strWidth,
                                           String strHeight) {
        System.out.println("OpenWebViewWithSize   " + szURL + "  " + strIsSelfApp + " " + strWidth + " " + strHeight);
        // The sized variant passes "0" as the rotation flag; both variants hand all display
        // details to WebLaunchConfig.configure.
        WebLaunchConfig.configure(mainActivity, strIsSelfApp, szURL, "0", strWidth, strHeight);
        return;
    }

    public static void OpenWebView(String szURL, String strIsSelfApp, String strNeedRotate) {
        System.out.println("OpenWebView   " + szURL + "  " + strIsSelfApp + " " + strNeedRotate);
        WebLaunchConfig.configure(mainActivity, strIsSelfApp, szURL, strNeedRotate, "", "");
        return;
    }

    public static void OpenBrowser(String strUrl) {
        try {
            // Only an exact match with this app's store page URL is sent to the store app package;
            // every other URL first tries the stock browser activity.
            if (strUrl.equals("https://play.google.com/store/apps/details?id=" + GetSelfPackageName())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(strUrl));
                intent.setPackage("com.android.vending");
                mainActivity.startActivity(intent);
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strUrl));
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            // fall back to any app that can view the URL
            try {
                // Any failure above retries with a plain ACTION_VIEW intent; if that also fails,
                // the error is ignored and nothing opens.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                mainActivity.startActivity(intent);
            } catch (Exception unused) {
            }
        }
    }

    public static native void nativeSendUserData(String userId);

    public static native void nativeSendSetUserNameAndPwdReq(String userId, String imagePath);

    public static native void nativeSendDeepLink(String szParams);

    public static native void nativeTrackPushClick(int pushId, String title, String body, String payloadJson, String actionAppId);

    public static native void nativeCallBackGoogleAuthResult(int nErrorCode, String strAuthCode, String strIDToken);
    public static native void nativeCallBackFBAuthReult(int nErrorCode, String szErrorMsg, String szID);
    public static native void nativeCallBackWXAuthReult(int nErrorCode, String szData);
    public static native void nativeCallBackVacResult(int nErrorCode, String szVacId, String szVacName,int nVacInfo);
    public static native void nativeCallBackGoogleVacData(String szId, String szName, String szToken);
    public static native void nativeCallBackIntentMsg(String szId, String szName, String szToken);
    public static native void nativeSendShareLogByPlatformType(int platformType, int contentId, String shareType);
    public static native void nativeCallBackCommonData(int dataType, String szData);

    public static native void nativeCallBackWebViewReturnParam(String strParam);

    public static native void nativeCallBackImageTake(int nType);

}
