/*
 * Looks for emulator signs by reading /proc files, listing /system/bin and checking system
 * properties, returning the number of the first check that matches. getEmulatorType runs seven
 * checks in a fixed order and stops at the first hit, so later reads such as /proc/kallsyms happen
 * only when earlier checks find nothing. File access goes through getExistingFile, openStream and
 * openReader, which return null instead of throwing, so the read helpers return an empty string
 * for a missing file. Failures go to the debug log rather than being thrown, and most checks log
 * what they read.
 */
package com.pelranor.common;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class EmulatorDetector {
    private static final String TAG = "k";

    /**
     * Returns the single shared instance, created by the JVM when SingletonHolder is first
     * initialized by this call.
     */
    public static EmulatorDetector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private EmulatorDetector() {
    }

    private static abstract class SingletonHolder {
        private static final EmulatorDetector INSTANCE = new EmulatorDetector();
    }

    /**
     * Reflective read of android.os.SystemProperties.get; unlike DeviceInfo.getSystemProperty it
     * returns null for a null value or a logged reflective failure.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Object value = systemProperties.getMethod("get", String.class).invoke(null, key);
            if (value != null) {
                return (String) value;
            }
            return null;
        } catch (ClassNotFoundException e) {
            logError(e);
            return null;
        } catch (NoSuchMethodException e) {
            logError(e);
            return null;
        } catch (IllegalAccessException e) {
            logError(e);
            return null;
        } catch (InvocationTargetException e) {
            logError(e);
            return null;
        }
    }

    /**
     * Logs only the exception message at debug level, not the stack trace.
     */
    public static void logError(Exception exc) {
        Log.d(TAG, String.format("Unexpected error - Here is what I know: %s", exc.getMessage()));
    }

    // 0 when no emulator sign was found, else the number of the first check that hit
    public int getEmulatorType() {
        // A device matching several checks reports the earliest: an Intel CPU model name gives 1
        // even if /system/bin also holds qemu files.
        if (checkCpuModelName()) {
            return 1;
        }
        if (checkSystemBinFiles()) {
            return 2;
        }
        if (checkInterrupts()) {
            return 3;
        }
        if (checkFileSystems()) {
            return 4;
        }
        if (checkKallsyms()) {
            return 5;
        }
        if (checkProcMisc()) {
            return 6;
        }
        // 7 comes from checkBuildProps being false, which happens for an x86 ABI, ro.radio.use-ppp
        // equal to "yes", or both that property and init.svc.console set.
        return !checkBuildProps() ? 7 : 0;
    }

    /**
     * Matches the whole stored cpuinfo line, label included, against "Intel", "AMD" or "Virtual";
     * a missing file or no model name line gives false.
     */
    public boolean checkCpuModelName() {
        HashMap<String, String> cpuInfo = readCpuInfo();
        if (cpuInfo == null || cpuInfo.size() == 0) {
            return false;
        }
        String modelName = cpuInfo.get("model_name");
        if (modelName != null && modelName.trim().length() != 0) {
            if (!modelName.contains("Intel") && !modelName.contains("AMD") && !modelName.contains("Virtual")) {
                return false;
            }
            Log.e(TAG, "cpu model name:" + modelName);
            return true;
        }
        return false;
    }

    /**
     * Looks for vbox, nemu or qemu in the joined /proc/filesystems text; an unreadable file reads
     * as empty and gives false.
     */
    public boolean checkFileSystems() {
        String fileSystems = readFileSystems();
        Log.e(TAG, "file systems: " + fileSystems);
        if (fileSystems != null && fileSystems.trim().length() != 0) {
            return fileSystems.contains("vbox") || fileSystems.contains("nemu") || fileSystems.contains("qemu");
        }
        return false;
    }

    /**
     * Besides hypervisor, goldfish, nemu and qemu names, any "ttyS" serial entry also counts as a
     * match.
     */
    public boolean checkInterrupts() {
        String interrupts = readInterrupts();
        Log.e(TAG, "interrupts:" + interrupts);
        if (interrupts != null && interrupts.trim().length() != 0) {
            return interrupts.contains("Hypervisor") || interrupts.contains("hypervisor") || interrupts.contains("goldfish") || interrupts.contains("nemu") || interrupts.contains("qemu") || interrupts.contains("ttyS");
        }
        return false;
    }

    /**
     * Searches the joined kernel symbol table for vbox, qemu, nemu or goldfish, after logging the
     * full text.
     */
    public boolean checkKallsyms() {
        String kallsyms = readKallsyms();
        Log.e(TAG, "kallsyms: " + kallsyms);
        if (kallsyms != null && kallsyms.trim().length() != 0) {
            if (kallsyms.contains("vbox") || kallsyms.contains("qemu") || kallsyms.contains("nemu") || kallsyms.contains("goldfish")) {
                Log.e(TAG, "vbox");
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * /proc/misc is matched on the same three names as the file system check.
     */
    public boolean checkProcMisc() {
        String procMisc = readProcMisc();
        Log.e(TAG, "procMiscInfo: " + procMisc);
        if (procMisc != null && procMisc.trim().length() != 0) {
            return procMisc.contains("vbox") || procMisc.contains("nemu") || procMisc.contains("qemu");
        }
        return false;
    }

    /**
     * Scans names directly under /system/bin for vbox, VBox, nox-prop, nemu or qemu and returns on
     * the first match. Each name checked is logged, and a missing directory or listing failure
     * gives false.
     */
    public boolean checkSystemBinFiles() {
        try {
            File file = new File("/system/bin");
            if (file.exists() && file.isDirectory()) {
                String[] fileNames = file.list();
                if (fileNames != null && fileNames.length > 0) {
                    for (String fileName : fileNames) {
                        Log.e(TAG, "child file name: " + fileName);
                        if (fileName.contains("vbox")) {
                            return true;
                        }
                        if (fileName.contains("VBox")) {
                            return true;
                        }
                        if (fileName.contains("nox-prop")) {
                            return true;
                        }
                        if (fileName.contains("nemu")) {
                            return true;
                        }
                        if (fileName.contains("qemu")) {
                            return true;
                        }
                    }
                }
            } else {
                Log.e(TAG, "can't find /system/bin ");
            }
        } catch (Exception e) {
            logError(e);
        }
        return false;
    }

    /**
     * Wraps openStream in a reader using the platform default charset; null when the path is
     * blank, missing or a directory.
     */
    public BufferedReader openReader(String path) {
        FileInputStream stream = openStream(path);
        if (stream == null) {
            return null;
        }
        return new BufferedReader(new InputStreamReader(stream));
    }

    /**
     * Stores whole "model name" and "Hardware" lines under the keys model_name and hardware; a
     * later matching line overwrites an earlier one. A missing file or read error still returns
     * the map, possibly empty, and the reader is closed in finally.
     */
    public HashMap<String, String> readCpuInfo() {
        HashMap<String, String> cpuInfo = new HashMap<>();
        BufferedReader bufferedReader = null;
        try {
            if (fileExists("/proc/cpuinfo")) {
                bufferedReader = openReader("/proc/cpuinfo");
                if (bufferedReader != null) {
                    try {
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            } else if (line.contains("model name")) {
                                cpuInfo.put("model_name", line);
                            } else if (line.contains("Hardware")) {
                                cpuInfo.put("hardware", line);
                            }
                        }
                    } catch (IOException e) {
                        logError(e);
                    }
                }
            } else {
                Log.e(TAG, "can't find /proc/cpuinfo");
            }
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    logError(e);
                }
            }
        }
        return cpuInfo;
    }

    /**
     * Null for a blank path, a path that does not exist, or a directory, so only non-directory
     * paths reach openStream.
     */
    public File getExistingFile(String path) {
        if (path == null || path.trim().length() == 0) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        return file;
    }

    /**
     * A FileNotFoundException, thrown when the file can't be opened for reading, becomes a logged
     * null.
     */
    public FileInputStream openStream(String path) {
        File existingFile = getExistingFile(path);
        if (existingFile == null) {
            return null;
        }
        try {
            return new FileInputStream(existingFile);
        } catch (FileNotFoundException e) {
            logError(e);
            return null;
        }
    }

    /**
     * Unlike getExistingFile this is also true for directories; a blank path gives false.
     */
    public boolean fileExists(String path) {
        if (path == null || path.trim().length() == 0) {
            return false;
        }
        try {
            return new File(path).exists();
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * True only when none of the emulator property signs fire: ABI "arm64-v8a" with
     * ro.radio.use-ppp unset gives true, while ABI "x86" alone gives false. A null from a failed
     * reflective read counts as empty.
     */
    public boolean checkBuildProps() {
        boolean x86Abi = "x86".equals(getSystemProperty("ro.product.cpu.abi"));
        String usePpp = getSystemProperty("ro.radio.use-ppp");
        boolean usePppYes = "yes".equals(usePpp);
        boolean usePppEmpty = TextUtils.isEmpty(usePpp);
        boolean consoleEmpty = TextUtils.isEmpty(getSystemProperty("init.svc.console"));
        return (x86Abi || usePppYes || (!usePppEmpty && !consoleEmpty)) ? false : true;
    }

    /**
     * Lines are appended with no separator, so checks match against one run-on string; a missing
     * file gives an empty string.
     */
    public String readFileSystems() {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = openReader("/proc/filesystems");
        if (reader != null) {
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
            } catch (Exception e) {
                logError(e);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    logError(e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same read-all pattern as readFileSystems, for /proc/interrupts.
     */
    public String readInterrupts() {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = openReader("/proc/interrupts");
        if (reader != null) {
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
            } catch (Exception e) {
                logError(e);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    logError(e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same read-all pattern, for /proc/kallsyms; the whole table is held in memory.
     */
    public String readKallsyms() {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = openReader("/proc/kallsyms");
        if (reader != null) {
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
            } catch (Exception e) {
                logError(e);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    logError(e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same read-all pattern, for /proc/misc.
     */
    public String readProcMisc() {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = openReader("/proc/misc");
        if (reader != null) {
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
            } catch (Exception e) {
                logError(e);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    logError(e);
                }
            }
        }
        return sb.toString();
    }
}
