/*
 * Bridges a Cocos2d-x Android activity to third-party SDKs (Facebook, Google sign-in and billing,
 * AppsFlyer, Play Integrity, Firebase Crashlytics) and to device queries, and hands results back
 * through AndroidApi native callbacks. IniAndroidVac must run first, because it stores the
 * activity that almost every other method reads from a shared static field. A Google purchase
 * starts in googleVac, which records the current payment type, and ends in CallBackVacOver,
 * reached through closeGoogleVac, which tidies up the billing session and clears the type.
 * sdkThirdGetCommInfo and sdkThirdApiCommand dispatch on a case-insensitive operation string and
 * swallow exceptions, so a failed query comes back as an empty string.
 */
package com.pelranor.common;

import com.google.firebase.FirebaseApp;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.SystemClock;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelranor.sdk.AppsFlyerApi;
import com.pelranor.sdk.FacebookSdkLogic;
import com.pelranor.sdk.GooglePay;
import com.pelranor.sdk.GoogleSignInApi;
import com.pelranor.sdk.PlayIntegrityApi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ExScreenAdapt;

public class AndroidThirdApi
{
    /**
     * Set once by IniAndroidVac; any method that reaches the activity before that call throws a
     * NullPointerException.
     */
    private static Cocos2dxActivity mainActivity = null;
    /**
     * Payment flow in progress: GOOGLE_PAY while a Google purchase is open, 0 when none is.
     */
    private static int g_iNowVacType = 0;

    public static int GOOGLE_VAC_SUC = 1;
    public static int GOOGLE_VAC_FAIL = 0;
    public static int GOOGLE_VAC_CANCLE = 2;
    public static int SDK_VAC_SUC = 1;
    public static int SDK_VAC_FAIL = 0;
    public static int SDK_VAC_CANCLE = 2;
    /**
     * Stored in g_iNowVacType by googleVac and compared in CallBackVacOver to decide whether
     * Google billing needs cleanup.
     */
    public static final int GOOGLE_PAY = 170;


    /**
     * Forwards the three purchase strings unchanged to the native side.
     */
    public static void CallBackGooglePayResult(String s1,String s2,String s3)
    {
        AndroidApi.nativeCallBackGoogleVacData(s1,s2,s3);
    }

    /**
     * Logs the active payment type next to the result code before forwarding all four values to
     * native code.
     */
    public static void CallBackVacResult(int iResult,String strData1,String strData2,int ret) 
    {
        System.out.println("AndroidThirdApi.CallBackVacResult g_iNowVacType=" + g_iNowVacType +" iResult=" + iResult);
        AndroidApi.nativeCallBackVacResult(iResult, strData1, strData2, ret);
    }

    /**
     * Ends the current payment flow, whatever its outcome; strData1 is the result string passed
     * down from closeGoogleVac.
     */
    public static void CallBackVacOver(String strData1)
    {
        System.out.println("CallBackVacOver:" + strData1 +" g_iNowVacType:" + g_iNowVacType);
        if(g_iNowVacType == GOOGLE_PAY){
            // Only the result "0" deletes the stored pay order; any other result keeps it, but the
            // billing session is torn down either way.
            if(strData1.equals("0")){
                GooglePay.deletePayOrder();
            }
            GooglePay.onDestroy();
        }

        // The reset runs for every payment type, so a second call does nothing until googleVac
        // starts a new purchase.
        g_iNowVacType = 0;
    }

    /**
     * The order matters: mainActivity is assigned first because each following SDK init, and
     * InitFirebase, reads it.
     */
    public static void IniAndroidVac(Cocos2dxActivity mainAct)
    {
        mainActivity = mainAct;
        FacebookSdkLogic.initFacebookSdk(mainActivity);
        FacebookSdkLogic.setFacebookRegCallback();
        GoogleSignInApi.initSdk(mainActivity);
        AppsFlyerApi.notifySoLoaded();
        GooglePay.initSdk(mainActivity);
        PlayIntegrityApi.init(mainActivity);
        // The fixed number is passed as a string; sdkThirdApiCommand can prepare again later with
        // a different value through "play_integrity_prepare".
        PlayIntegrityApi.prepare(String.valueOf(550097389504L));
        // The return values are dropped, so these two calls only warm up whatever DeviceInfo
        // computes or caches.
        DeviceInfo.getBatteryLevel(mainActivity);
        DeviceInfo.getCachedDeviceId(mainActivity);
        InitFirebase();

    }
    /**
     * Requires mainActivity to be set; a failed init, including a null activity, is logged and
     * then ignored.
     */
    public static void InitFirebase()
    {
        try
        {
            FirebaseApp.initializeApp(mainActivity.getApplicationContext());
            // The custom key is attached to every later Crashlytics report from this process.
            FirebaseCrashlytics.getInstance().setCustomKey("build_flavor", "dmno_release");
            System.out.println("Firebase initialized successfully, flavor: dmno_release");
        }
        catch (Exception e)
        {
            System.out.println("Firebase init error: " + e.getMessage());
        }
    }

    public static void onPause()
    {
    }

    public static void onResume()
    {
    }

    /**
     * Releases the billing client on activity teardown; CallBackVacOver makes the same call when a
     * Google purchase ends.
     */
    public static void onDestroy()
    {
        GooglePay.onDestroy();
    }

    public static void onStart()
    {
    }

    public static void onStop()
    {
    }

    /**
     * Each activity result goes to both SDKs, and each of them checks the request code itself.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        FacebookSdkLogic.onActivityResult(requestCode, resultCode, data);
        GooglePay.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The string argument is ignored here and in the other login and logout wrappers below.
     */
    public static void GoogleSignIn(String str)
    {
        System.out.println("GoogleSignIn");
        GoogleSignInApi.GoogleSignIn();
    }
    public static void GoogleSignOut(String str)
    {
        System.out.println("GoogleSignOut");
        GoogleSignInApi.GoogleSignOut();
    }

    public static void facebookLogin(String str)
    {
        System.out.println("facebookLogin");
        FacebookSdkLogic.loginFacebook();
    }

    public static void facebookLogingOut(String str)
    {
        System.out.println("facebookLogingOut");
        FacebookSdkLogic.logOutFacebook();
    }

    /**
     * The type is recorded before billing starts, so CallBackVacOver can recognise a Google
     * purchase even if the result arrives quickly.
     */
    public static void googleVac(String productId, String extraData)
    {
        g_iNowVacType = GOOGLE_PAY;
        GooglePay.startSdkPay(productId, extraData);
    }   
    
    /**
     * Entry point for closing a purchase; strResult reaches CallBackVacOver as strData1, where "0"
     * also deletes the pay order.
     */
    public static void closeGoogleVac(String strResult)
    {
        System.out.println("closeGoogleVac strResult="+strResult);
        CallBackVacOver(strResult);
    }  

    /**
     * Cache of asset listings keyed by depth as a string, for example "2" or "-1"; entries are
     * never removed, so a listing is built once per depth.
     */
    final private static java.util.Map<String,String> m_mapAssetsAllFolders = new HashMap<String,String> ();
    /**
     * Accumulator that TraverseAssetsFolders appends to; GetAssetsFolders clears it before each
     * traversal.
     */
    static String m_strAssetsAllFolders = "";
    /**
     * Filled by GetAssetsFolders before each traversal, since TraverseAssetsFolders reads the
     * asset manager only from here.
     */
    static AssetManager m_sAssetManager = null;

    /**
     * The intent argument is not read; the extra comes from the activity's current intent instead.
     */
    public static void onNewIntent(Intent intent)
    {
        try
        {
            Intent it = mainActivity.getIntent();
            String strUnityData = it.getStringExtra("UNITY_DATA");
            System.out.println("cocos AndroidThirdApi.onNewIntent UNITY_DATA:"+strUnityData );
            // A missing extra becomes an empty string, so native code never receives null.
            if (strUnityData == null)
                strUnityData = "";
            AndroidApi.nativeUnityBackCocosData(strUnityData);
        }
        catch (UnsatisfiedLinkError e)
        {

        }
    }

    /**
     * Depth-first walk that appends each entry path to m_strAssetsAllFolders, separated by "\n".
     * iGap is the number of levels still to go, and a negative value never reaches 0, so it walks
     * the whole tree.
     */
    public static void TraverseAssetsFolders(String strPath,int iGap)
    {
        if(iGap == 0)
            return;
        try
         {
            // list returns an empty array for a plain file, so files are recorded but not
            // descended into.
            String[] files = AndroidThirdApi.m_sAssetManager.list(strPath);
            if (files != null && files.length > 0) //如果是目录 
            {
                for(int i=0;i<files.length;i++) 
                {
                    String strCurName;
                    // Entries at the assets root have no leading slash: "fonts", then
                    // "fonts/a.ttf".
                    if ("".equals(strPath))
                        strCurName = files[i];
                    else
                        strCurName = strPath + "/" + files[i];

                    // Adds the separator only after the first entry, so the result has no leading
                    // or trailing newline.
                    if(m_strAssetsAllFolders.length() > 0)
                        m_strAssetsAllFolders += "\n" + strCurName;
                    else
                        m_strAssetsAllFolders += strCurName;
                    // Example with iGap 2: root entries are added at depth 2, their children at
                    // depth 1, and the call at depth 0 returns at once.
                    TraverseAssetsFolders(strCurName, iGap-1);
                } 
            } 
         }
         catch (Exception e)
         {
             // A listing error stops only this branch; entries collected so far stay in the
             // result.
             e.printStackTrace();
         }
    }

    /**
     * Returns the newline-separated asset paths up to iGap levels deep, from the cache when that
     * depth has been seen before.
     */
    public static String GetAssetsFolders(int iGap)
    {
        // Every negative depth shares the single key "-1", which means unlimited depth; iGap 0
        // caches and returns an empty string.
        if(iGap < 0)
            iGap = -1;

        String strKey = Integer.toString(iGap);
        if(m_mapAssetsAllFolders.containsKey(strKey))
        {
            return m_mapAssetsAllFolders.get(strKey);
        }

        // The shared accumulator has to be cleared first, or paths from an earlier traversal would
        // carry over.
        m_strAssetsAllFolders = "";
        m_sAssetManager = mainActivity.getAssets();

        AndroidThirdApi.TraverseAssetsFolders("", iGap);

        // Results are cached even when a listing error cut the walk short.
        m_mapAssetsAllFolders.put(strKey, m_strAssetsAllFolders);
        return m_strAssetsAllFolders;
    }


    /**
     * 按 | 分隔的字符串，逐行读取指定文件，统计每个关键字出现的行数
     * @param strParam 格式: "文件路径|关键字1|关键字2|..."
     * @return 格式: "关键字1:count|关键字2:count|..."
     */
    public static String CheckFileInfo(String strParam)
    {
        String strResult = "";
        BufferedReader br = null;

        try
        {
            // The first part is the file path and every later part is a keyword; a string with no
            // "|" checks the file against no keywords.
            String[] arrParts = strParam.split("\\|");

            String strFilePath = arrParts[0];
            Map<String, Integer> mapCount = new HashMap<String, Integer>();

            br = new BufferedReader(new FileReader(strFilePath));
            String strLine;
            while ((strLine = br.readLine()) != null)
            {
                for (int i = 1; i < arrParts.length; i++)
                {
                    String strKeyword = arrParts[i];
                    // Counts lines, not occurrences: "foo foo" adds 1 to "foo", and a keyword
                    // repeated in the input counts twice into the same entry.
                    if (strLine.contains(strKeyword))
                    {
                        Integer iCount = mapCount.get(strKeyword);
                        mapCount.put(strKeyword, (iCount == null ? 0 : iCount) + 1);
                    }
                }
            }

            // Keywords that never matched are left out, order follows the HashMap, and each pair
            // ends with "|". Example: lines "foo", "foo bar", "x" with "a.txt|foo|bar" give
            // "foo:2|bar:1|" in some order.
            for (Object key : mapCount.keySet())
            {
                strResult += key + ":" + Integer.toString(mapCount.get(key)) + "|";
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            // The reader is closed on both success and failure, and close errors are ignored.
            if (br != null)
            {
                try { br.close(); } catch (IOException ex) { }
            }
        }

        return strResult;
    }

    /**
     * Maps a query name, and for "device_info" a sub-key in strParam, to a string value. Unknown
     * names return "", and any exception, such as a null strParam or a non-numeric depth, is
     * logged and also returns "".
     */
    public static String sdkThirdGetCommInfo(String strOp, String strParam)
    {
        String strRet = "";
        try
        {
            // The only branch that returns early; the value is milliseconds since boot, including
            // time spent in sleep.
            if (strOp.equalsIgnoreCase("bootTime")) {
                strRet = String.valueOf(SystemClock.elapsedRealtime());
                return strRet;
            }
            // Every sub-key here is matched case-insensitively, and an unmatched sub-key leaves
            // the result "".
            if (strOp.equalsIgnoreCase("device_info"))
            {
                if(strParam.equalsIgnoreCase("device_type"))
                {
                    strRet = DeviceInfo.getModel();
                }
                else if (strParam.equalsIgnoreCase("os_version"))
                {
                    strRet = DeviceInfo.getOsVersion();

                }
                else if (strParam.equalsIgnoreCase("os_sdk_version"))
                {
                    strRet = String.valueOf(DeviceInfo.getSdkInt());

                }
                else if (strParam.equalsIgnoreCase("android_id")) 
                {
                    strRet = DeviceInfo.getAndroidId(mainActivity);
                }
                else if (strParam.equalsIgnoreCase("root_flag")) {
                    strRet = String.valueOf(DeviceInfo.isRooted());
                }
                else if (strParam.equalsIgnoreCase("device_brand")) 
                {
                    strRet = DeviceInfo.getBrand();
                }
                else if (strParam.equalsIgnoreCase("device_name")) 
                {
                    strRet = DeviceInfo.getDevice();
                }
                else if (strParam.equalsIgnoreCase("device_product")) 
                {
                    strRet = DeviceInfo.getProduct();
                }
                else if (strParam.equalsIgnoreCase("device_cpu_abi")) 
                {
                    strRet = DeviceInfo.getCpuAbis();
                }
                else if (strParam.equalsIgnoreCase("device_fingerprint")) 
                {
                    strRet = DeviceInfo.getFingerprint();
                }
                else if (strParam.equalsIgnoreCase("cache_dir")) 
                {
                    strRet = DeviceInfo.getCacheDirPath(mainActivity);
                }
                else if (strParam.equalsIgnoreCase("sensor_num")) 
                {
                    int sensorNum = DeviceInfo.getSensorCount(mainActivity);
                    strRet = String.valueOf(sensorNum);
                }
                else if (strParam.equalsIgnoreCase("sensor_light")) 
                {
                    strRet = DeviceInfo.getLightSensorFlag(mainActivity);
                }
                else if (strParam.equalsIgnoreCase("sensor_step_flag")) 
                {
                    int stepCounterFlag = DeviceInfo.hasStepCounter(mainActivity);
                    strRet = String.valueOf(stepCounterFlag);
                }
                else if (strParam.equalsIgnoreCase("adb_flag")) 
                {
                    int adbEnabled = DeviceInfo.getAdbEnabled(mainActivity);
                    strRet = String.valueOf(adbEnabled);
                }
                else if (strParam.equalsIgnoreCase("battery_level")) 
                {
                    int batteryLevel = DeviceInfo.getBatteryLevel(mainActivity);
                    strRet = String.valueOf(batteryLevel);
                }
                else if (strParam.equalsIgnoreCase("battery_charging")) 
                {
                    strRet = String.valueOf(DeviceInfo.getChargingFlagString());
                }
                else if (strParam.equalsIgnoreCase("battery_capacity")) 
                {
                    int batteryCapacity = DeviceInfo.getBatteryCapacity(mainActivity);
                    strRet = String.valueOf(batteryCapacity);
                }
                else if (strParam.equalsIgnoreCase("os_memory")) 
                {
                    double dMemoryValue = DeviceInfo.getTotalMemoryGb();
                    strRet = String.valueOf(dMemoryValue);
                }
                else if (strParam.equalsIgnoreCase("os_internal_memory"))
                {
                    double dStorageValue = DeviceInfo.getStorageGb();
                    strRet = String.valueOf(dStorageValue);
                }
                else if (strParam.equalsIgnoreCase("net_status")) 
                {
                    strRet = DeviceInfo.getNetworkType(mainActivity);
                }
                else if (strParam.equalsIgnoreCase("cpu_model")) 
                {
                    strRet = DeviceInfo.getCpuModelName();
                }
                else if (strParam.equalsIgnoreCase("build_time")) 
                {
                    long buildTime = DeviceInfo.getBuildTime();
                    strRet = String.valueOf(buildTime);
                }
                else if (strParam.equalsIgnoreCase("first_install_time")) 
                {
                    long firstInstallTime = DeviceInfo.getFirstInstallTime(mainActivity);
                    strRet = String.valueOf(firstInstallTime);
                }
                else if (strParam.equalsIgnoreCase("last_update_time")) 
                {
                    long lastUpdateTime = DeviceInfo.getLastUpdateTime(mainActivity);
                    strRet = String.valueOf(lastUpdateTime);
                }
                else if (strParam.equalsIgnoreCase("ro_simulated_phone")) 
                {
                    strRet = DeviceInfo.getSystemProperty("ro.simulated.phone");
                }
                else if (strParam.equalsIgnoreCase("ro_build_characteristics")) 
                {
                    strRet = DeviceInfo.getSystemProperty("ro.build.characteristics");
                }
                else if (strParam.equalsIgnoreCase("af_uid")) 
                {
                    strRet = AppsFlyerApi.getUID();
                }
                else if (strParam.equalsIgnoreCase("signature"))
                {
                    strRet = DeviceInfo.getSignatureHash(mainActivity);
                }
                else if (strParam.equalsIgnoreCase("af_sdk_version"))
                {
                    strRet = AppsFlyerApi.getSdkVersion();
                }
                else if (strParam.equalsIgnoreCase("gaid"))
                {
                    strRet = DeviceInfo.getCachedDeviceId(mainActivity);
                }
                else if (strParam.equalsIgnoreCase("my_api_version"))
                {
                    strRet = DeviceInfo.getLibraryVersion();
                }
                else if (strParam.equalsIgnoreCase("client_id"))
                {
                    strRet = DeviceInfo.generateUniqueId(mainActivity);
                }
                else if (strParam.equalsIgnoreCase("emulator_flag"))
                {
                    int emFlag = EmulatorDetector.getInstance().getEmulatorType();
                    strRet = String.valueOf(emFlag);

                }
                else if (strParam.equalsIgnoreCase("package_info"))
                {
                    strRet = DeviceInfo.getServiceList(mainActivity);

                }
                else if (strParam.equalsIgnoreCase("class_info"))
                {
                    strRet = DeviceInfo.getAppClassName(mainActivity);
                }
                else if (strParam.equalsIgnoreCase("screen_real_height")) 
                {
                    strRet = AndroidApi.GetScreenRealHeight();
                }
                else if (strParam.equalsIgnoreCase("screen_real_width")) 
                {
                    strRet = AndroidApi.GetScreenRealWidth();
                }
                else if (strParam.equalsIgnoreCase("af_deferred"))
                {
                    strRet = AppsFlyerApi.getDeferred();
                }
            } 
            else if (strOp.equalsIgnoreCase("get_assets_all_folders"))
            {
                // strParam must be a decimal depth; "-1" lists every asset level, and "abc" fails
                // parsing and returns "".
                strRet = GetAssetsFolders(Integer.parseInt(strParam));
            }
            else if (strOp.equalsIgnoreCase("get_net_states_type"))
            {
                strRet = AndroidApi.GetNetStatusTypeToString();
            }
            else if (strOp.equalsIgnoreCase("has_notch"))
            {                
                strRet = ExScreenAdapt.hasNotch(mainActivity);
            }
            else if (strOp.equalsIgnoreCase("get_external_path"))
            {
                strRet = AndroidApi.GetExternalPath();
            }
            else if (strOp.equalsIgnoreCase("play_integrity"))
            {
                // Only parameters with the "request:" prefix are handled; anything else returns
                // "".
                if (strParam != null && strParam.startsWith("request:")) 
                {
                    // Everything after the prefix is the nonce: "request:abc" gives "abc". The
                    // call blocks until the token is ready.
                    String nonce = strParam.substring("request:".length());
                    strRet = PlayIntegrityApi.requestTokenSync(nonce);
                }
            }
            else if (strOp.equalsIgnoreCase("check_file_info"))
            {
                strRet = CheckFileInfo(strParam);
            }
            else if (strOp.equalsIgnoreCase("getDxUrl"))
            {
                strRet = AndroidApi.GetIsDingXiang();
            }
        }
        catch (Exception e)
        {
            System.out.println("GetCommInfo Error----- "+e.getMessage());
        }

        return strRet;
    }

    /**
     * Runs an action named by strOp; the meaning of the other arguments depends on that operation,
     * and unknown operations do nothing.
     */
    public static void sdkThirdApiCommand(String strOp, String strKey, String strValue, String strMsg, String strUserID, String strOther)
    {
        try
        {
            if (strOp.equalsIgnoreCase("af_event"))
            {
                AppsFlyerApi.trackEvent(strKey, strValue, strMsg, strUserID, strOther);            
            }
            else if (strOp.equalsIgnoreCase("init_app"))
            {
                // no action for this command
            }
            else if (strOp.equalsIgnoreCase("load_pag"))
            {
                AndroidApi.LoadPagLibraries();
            }
            else if (strOp.equalsIgnoreCase("deferred_install_unity"))
            {
                AndroidApi.DeferredInstallUnityModule();
            }
            else if (strOp.equalsIgnoreCase("intent"))
            {
                // strKey must be a URI string; failures such as no activity able to handle it are
                // caught and logged by the catch below.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strKey));
                mainActivity.startActivity(intent);
            }
            else if (strOp.equalsIgnoreCase("start_vibrator"))
            {
                AndroidApi.StartVibrator(strKey);
            }
            else if (strOp.equalsIgnoreCase("play_integrity_prepare"))
            {
                // Replaces the value IniAndroidVac passed to prepare at startup.
                PlayIntegrityApi.prepare(strKey);
            }       
        }
        catch (Exception e)
        {
            System.out.println("sdkThirdApiCommand Error----- "+e.getMessage());
        }
    }

    // ---- Firebase Crashlytics ----

    public static void setCrashlyticsUserId(String userId)
    {
        try
        {
            // Each Crashlytics wrapper catches exceptions so that a missing or uninitialised
            // Firebase only logs a message.
            FirebaseCrashlytics.getInstance().setUserId(userId);
            System.out.println("Crashlytics setUserId: " + userId);
        }
        catch (Exception e)
        {
            System.out.println("Crashlytics setUserId error: " + e.getMessage());
        }
    }

    public static void logCrashlyticsMessage(String message)
    {
        try
        {
            FirebaseCrashlytics.getInstance().log(message);
        }
        catch (Exception e)
        {
            System.out.println("Crashlytics log error: " + e.getMessage());
        }
    }

    public static void setCrashlyticsCustomKey(String key, String value)
    {
        try
        {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
        catch (Exception e)
        {
            System.out.println("Crashlytics setCustomKey error: " + e.getMessage());
        }
    }
}
