/*
 * Gathers device, app and environment facts through static methods, each returning a plain string
 * or number and mostly falling back to empty, zero or "NO NETWORK" when a system call throws.
 * Several results are kept in public static fields. getAppClassName and getServiceList reuse their
 * first built value, and getCachedDeviceId fills its cache on a background thread. getBatteryLevel
 * sets the level and charging flag that getChargingFlagString later reads, so that method reports
 * "0" until getBatteryLevel has run. Hidden platform classes are reached by reflection, and root
 * detection runs an ls shell command.
 */
package com.pelranor.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import timeout.TimeoutTarget;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly.
 */
public abstract class DeviceInfo {
    /**
     * Last battery percentage set by getBatteryLevel, and on older Android later overwritten by
     * its broadcast receiver; 0 before any call.
     */
    public static int batteryLevel;
    /**
     * Written only by the background thread started in getCachedDeviceId; stays empty until that
     * lookup yields a valid id.
     */
    public static String cachedDeviceId = "";
    /**
     * 1 while charging, else 0, as set by the latest getBatteryLevel read or its receiver.
     */
    public static int batteryCharging = 0;
    /**
     * Cache for getServiceList; the built text always contains two '|' separators, so once stored
     * it is never empty and is returned from then on.
     */
    public static String cachedServiceList = "";
    /**
     * Cache for getAppClassName, consulted only while non-empty.
     */
    public static String cachedAppClassName = "";

    /**
     * Maps the active network's type to a label. Any connected type not listed below, such as
     * plain mobile data, falls through to "3G/GPRS", while no network that is both available and
     * connected, or any exception, gives "NO NETWORK".
     */
    public static String getNetworkType(Activity activity) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS) {
                    return "MMS";
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
                    return "SUPL";
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                    return "DUN";
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                    return "HIPRI";
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                    return "WIMAX";
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                    return "BLUETOOTH";
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_DUMMY) {
                    return "DUMMY";
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return "ETHERNET";
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    return "VPN";
                }
                return "3G/GPRS";
            }
        } catch (Exception unused) {
        }
        return "NO NETWORK";
    }

    /**
     * Counts sensors of every type; 0 when the list is null or the service lookup throws.
     */
    public static int getSensorCount(Activity activity) {
        try {
            List<Sensor> sensorList = ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).getSensorList(Sensor.TYPE_ALL);
            if (sensorList == null) {
                return 0;
            }
            return sensorList.size();
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * 1 when a default step counter sensor exists, else 0, including on failure.
     */
    public static int hasStepCounter(Activity activity) {
        try {
            return ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_COUNTER) == null ? 0 : 1;
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Hashes each signing certificate's bytes with SHA-1 (the "SHA" digest alias) and
     * Base64-encodes the digest. Returns an empty string when there are no signatures or when the
     * package lookup or digest fails.
     */
    public static String getSignatureHash(Activity activity) {
        try {
            String packageName = activity.getApplicationContext().getPackageName();
            String signatureHash = "";
            // Only the last signature's hash is kept.
            for (Signature signature : activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                // Base64.DEFAULT ends the text with a newline; getServiceList trims it.
                signatureHash = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
            }
            return signatureHash;
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties.get by reflection,
     * turning a null result or any failure into an empty string; EmulatorDetector's version
     * returns null instead.
     */
    public static String getSystemProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            if (value == null) {
                return "";
            }
            return (String) value;
        } catch (Exception unused) {
            return "";
        }
    }

    // Size of the data partition in hundredths of a gigabyte
    public static int getStorageGb() {
        try {
            String path = Environment.getDataDirectory().getPath();
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            // The long byte total is divided down to gigabytes and scaled by 100 before
            // truncation, e.g. 16,777,216 blocks of 4096 bytes = 64 GiB gives 6400.
            return (int) (statFs.getBlockCount() * blockSize / 1024.0f / 1024.0f / 1024.0f * 100.0f);
        } catch (Exception unused) {
            return 0;
        }
    }

    // Total memory from /proc/meminfo in hundredths of a gigabyte
    public static int getTotalMemoryGb() {
        long memTotalKb;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line = bufferedReader.readLine();
            bufferedReader.close();
            // Takes the second whitespace-separated field of the first line, the MemTotal value in
            // kB. A missing file gives 0, but only IOException is handled here, so a null line or
            // a parse failure propagates to the caller.
            memTotalKb = Long.parseLong(line.split("\\s+")[1]);
        } catch (IOException unused) {
            memTotalKb = 0;
        }
        // kB to GB by two divisions by 1024, scaled by 100: 4,194,304 kB gives 400.
        return (int) (memTotalKb / 1024.0f / 1024.0f * 100.0f);
    }

    /**
     * Returns ApplicationInfo.className and stores it in cachedAppClassName; an empty stored value
     * is looked up again on the next call.
     */
    public static String getAppClassName(Activity activity) {
        try {
            if (cachedAppClassName.length() > 0) {
                return cachedAppClassName;
            }
            String className = activity.getApplicationInfo().className;
            cachedAppClassName = className;
            return className;
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Builds "contextClass|signatureHash|service1#service2", e.g. "a.App|q1w2=|a.SvcA#a.SvcB",
     * using the runtime class name of the application context object and the services declared for
     * this package.
     */
    public static String getServiceList(Activity activity) {
        try {
            if (cachedServiceList.length() > 0) {
                return cachedServiceList;
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(activity.getApplicationContext().getClass().getName());
            stringBuffer.append("|");
            stringBuffer.append(getSignatureHash(activity).trim());
            stringBuffer.append("|");
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), PackageManager.GET_SERVICES);
            ServiceInfo[] services = packageInfo.services;
            // With no declared services the text ends right after the second '|'.
            if (services != null && services.length > 0) {
                for (int i = 0; i < packageInfo.services.length; i++) {
                    if (i > 0) {
                        stringBuffer.append("#");
                    }
                    stringBuffer.append(packageInfo.services[i].name);
                }
            }
            String serviceList = stringBuffer.toString();
            // The cache is set only after the whole string is built; a failure midway returns
            // empty and leaves the cache unset, so the next call retries.
            cachedServiceList = serviceList;
            return serviceList;
        } catch (Exception unused) {
            return "";
        }
    }

    // "1" when the device has no light sensor
    public static String getLightSensorFlag(Activity activity) {
        // Has no try block, so a failing sensor service lookup throws to the caller, unlike the
        // other sensor methods.
        return String.valueOf(((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_LIGHT) == null ? 1 : 0);
    }

    /**
     * Runs "ls -l path" and checks the owner-execute position of the permission string, where 'x'
     * or setuid 's' counts. For example, "-rwsr-xr-x" has 's' at index 3 and yields true. The
     * shell process is destroyed on every return and on any thrown error.
     */
    private static boolean isOwnerExecutable(String path) {
        Process process = null;
        try {
            try {
                process = Runtime.getRuntime().exec("ls -l " + path);
                String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                if (line != null) {
                    if (line.length() >= 4) {
                        char ownerExecute = line.charAt(3);
                        if ((ownerExecute == 's' || ownerExecute == 'x') && process != null) {
                            process.destroy();
                            return true;
                        }
                    }
                }
            } catch (IOException unused) {
            }
            if (process != null) {
                process.destroy();
            }
            return false;
        } catch (Throwable th) {
            if (process != null) {
                process.destroy();
            }
            // Errors other than IOException are rethrown after the process is destroyed; isRooted
            // catches Exception around its calls.
            throw th;
        }
    }

    /**
     * Settings.Secure.getInt without a default throws when the setting is absent, which is
     * reported as 0.
     */
    public static int getAdbEnabled(Activity activity) {
        try {
            return Settings.Secure.getInt(activity.getContentResolver(), "adb_enabled");
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Builds the hidden com.android.internal.os.PowerProfile reflectively for this context and
     * reads its double capacity, truncated to int; 0 when any reflective step fails.
     */
    public static int getBatteryCapacity(Activity activity) {
        try {
            return (int) ((Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity").invoke(Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(activity))).doubleValue();
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * "0" or "1" from the most recent getBatteryLevel result.
     */
    public static String getChargingFlagString() {
        return batteryCharging + "";
    }

    public static int getBatteryLevel(Activity activity) {
        try {
            // On Android 8.0 and later, level and status come at once from BatteryManager
            // properties, so both fields are current when this returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BatteryManager batteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
                batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                int status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
                batteryCharging = 0;
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    batteryCharging = 1;
                }
            } else {
                // On older versions the property value is returned now. The receiver updates both
                // fields when the sticky ACTION_BATTERY_CHANGED broadcast is delivered later, so
                // its values are seen only by later reads.
                batteryLevel = ((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                activity.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Unregisters on the first delivery, so each call's receiver runs once.
                        context.unregisterReceiver(this);
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                        if (level >= 0 && scale > 0) {
                            // Scales the raw level to a percentage: level 45 of scale 50 gives 90.
                            // A zero scale or negative level leaves the earlier value.
                            DeviceInfo.batteryLevel = (level * 100) / scale;
                        }
                        DeviceInfo.batteryCharging = 0;
                        if (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_CHARGING) {
                            DeviceInfo.batteryCharging = 1;
                        }
                    }
                }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } catch (Exception unused) {
        }
        return batteryLevel;
    }

    public static long getBuildTime() {
        // Build time in milliseconds since the epoch.
        return Build.TIME;
    }

    /**
     * Returns the text after the first ':' of the first "model name" line, leading space kept,
     * e.g. " ARMv8 Processor". Returns null when no line matches, and "error" when the file can't
     * be read or nothing follows the colon.
     */
    public static String getCpuModelName() {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"), 10240)) {
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    return line;
                }
                if (line.contains("model name")) {
                    return line.split(":")[1];
                }
            }
        } catch (Exception unused) {
            return "error";
        }
    }

    /**
     * Path of the app's private cache directory, or empty on failure.
     */
    public static String getCacheDirPath(Activity activity) {
        try {
            return activity.getCacheDir().getPath();
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Joins the Android ID, a random UUID and the current milliseconds with '&' and passes the
     * result to HashHelper.hash, so each call gives a different input; empty on any failure.
     */
    public static String generateUniqueId(Activity activity) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(getAndroidId(activity));
            sb.append("&");
            sb.append(UUID.randomUUID().toString());
            sb.append("&");
            sb.append(String.valueOf(System.currentTimeMillis()));
            return HashHelper.hash(sb.toString());
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Empty string when the settings lookup throws.
     */
    public static String getAndroidId(Activity activity) {
        try {
            return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception unused) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Joins Build.SUPPORTED_ABIS with commas, e.g. "arm64-v8a,armeabi-v7a,armeabi". When that
     * array is empty it falls back to the older CPU_ABI, adding CPU_ABI2 only if non-empty.
     */
    public static String getCpuAbis() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < abis.length; i++) {
                sb.append(abis[i]);
                if (i < abis.length - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        String abi = Build.CPU_ABI;
        String abi2 = Build.CPU_ABI2;
        if (abi2 != null && abi2.length() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(abi);
            sb.append(",");
            sb.append(abi2);
            return sb.toString();
        }
        return abi;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 1 when su exists under /system/bin or /system/xbin and its owner-execute bit is set;
     * /system/bin is checked first, and any exception gives 0.
     */
    public static int isRooted() {
        try {
            if (new File("/system/bin/su").exists() && isOwnerExecutable("/system/bin/su")) {
                return 1;
            }
            if (new File("/system/xbin/su").exists()) {
                if (isOwnerExecutable("/system/xbin/su")) {
                    return 1;
                }
            }
            return 0;
        } catch (Exception unused) {
            return 0;
        }
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Install time in milliseconds since the epoch; 0 for a null activity or a failed package
     * lookup.
     */
    public static long getFirstInstallTime(Activity activity) {
        if (activity == null) {
            return 0L;
        }
        try {
            return activity.getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).firstInstallTime;
        } catch (Exception unused) {
            return 0L;
        }
    }

    // Returns the cached id at once; an empty cache is filled in the background
    public static String getCachedDeviceId(final Activity activity) {
        // The first call usually returns empty because the thread has not finished yet, and every
        // call made while the cache is still empty starts another lookup thread.
        String deviceId = cachedDeviceId;
        if (deviceId == null || deviceId.length() == 0) {
            // Only the application context is captured by the thread, not the activity.
            final Context applicationContext = activity.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TimeoutTarget.Info info = TimeoutTarget.get(applicationContext);
                        // Only a non-null, valid result is stored; otherwise the cache stays empty
                        // and a later call tries again.
                        if (info != null && !info.isInvalid()) {
                            DeviceInfo.cachedDeviceId = info.getId();
                        }
                    } catch (Exception unused) {
                    }
                }
            }).start();
        }
        return cachedDeviceId;
    }

    /**
     * Same lookup as getFirstInstallTime but for the last update time, with the same 0 fallbacks.
     */
    public static long getLastUpdateTime(Activity activity) {
        if (activity == null) {
            return 0L;
        }
        try {
            return activity.getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).lastUpdateTime;
        } catch (Exception unused) {
            return 0L;
        }
    }

    public static String getLibraryVersion() {
        return "1.11";
    }
}
