/*
 * Forwards two native callbacks, holding them in a FIFO queue until setSoLoaded(true) is called
 * and then replaying them. Every enqueue, replay and direct call runs while holding queueLock, so
 * a call made during replay waits until every earlier queued call has run. Calls made after a
 * later setSoLoaded(false) are queued again. Exceptions thrown by native calls are logged, not
 * rethrown.
 */
package com.pelranor.sdk;

import android.util.Log;

import com.pelranor.common.AndroidApi;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 线程安全的JNI调用包装类
 * SO库未加载时先缓存调用，加载后依次执行
 */
class SafeCallNative {
    private static final String TAG = "SafeCallNative";
    
    // SO库加载状态
    private static volatile boolean isSoLoaded = false;
    
    // 等待队列
    private static final Queue<NativeCall> pendingCallQueue = new LinkedList<>();
    
    // 同步锁
    private static final Object queueLock = new Object();
    
    // 等待执行的API调用（类型 + 参数）
    private static class NativeCall {
        /**
         * 0 means nativeCallBackCommonData with (Integer, String) params, 1 means
         * nativeSendDeepLink with a String.
         */
        int callType;
        Object[] params;
        
        NativeCall(int type, Object... params) {
            this.callType = type;
            this.params = params;
        }
        
        void execute() {
            try {
                switch (callType) {
                    case 0: // nativeCallBackCommonData
                        // A queued call with a null string fails this type check and is dropped on
                        // replay, whereas a direct call passes the null through.
                        if (params.length >= 2 && params[0] instanceof Integer && params[1] instanceof String) {
                            AndroidApi.nativeCallBackCommonData((Integer)params[0], (String)params[1]);
                        }
                        break;
                    case 1: // nativeSendDeepLink
                        if (params.length >= 1 && params[0] instanceof String) {
                            AndroidApi.nativeSendDeepLink((String)params[0]);
                        }
                        break;
                    default:
                        Log.w(TAG, "Unknown call type: " + callType);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error executing native call: " + e.getMessage());
            }
        }
    }
    
    /**
     * 设置SO库加载状态
     */
    public static void setSoLoaded(boolean loaded) {
        synchronized (queueLock) {
            // Replay happens inside the lock, so new calls cannot run directly or slip ahead of
            // the queue while it drains.
            isSoLoaded = loaded;
            if (isSoLoaded) {
                Log.d(TAG, "SO loaded, processing " + pendingCallQueue.size() + " pending calls");
                // 执行所有等待中的调用
                NativeCall call;
                while ((call = pendingCallQueue.poll()) != null) {
                    call.execute();
                }
            } else {
                Log.d(TAG, "SO not loaded yet");
            }
        }
    }
    
    /**
     * 获取SO库加载状态
     */
    public static boolean isSoLoaded() {
        return isSoLoaded;
    }
    
    /**
     * 安全调用AndroidApi.nativeCallBackCommonData
     */
    public static void nativeCallBackCommonData(int dataType, String dataParm) {
        synchronized (queueLock) {
            if (isSoLoaded) {
                try {
                    AndroidApi.nativeCallBackCommonData(dataType, dataParm);
                } catch (Exception e) {
                    Log.e(TAG, "Error calling nativeCallBackCommonData: " + e.getMessage());
                }
            } else {
                Log.d(TAG, "Queuing nativeCallBackCommonData call: dataType=" + dataType);
                // The int is autoboxed to Integer, which is the type execute checks for type 0.
                pendingCallQueue.offer(new NativeCall(0, dataType, dataParm));
            }
        }
    }
    
    /**
     * 安全调用AndroidApi.nativeSendDeepLink
     */
    public static void nativeSendDeepLink(String url) {
        synchronized (queueLock) {
            if (isSoLoaded) {
                try {
                    AndroidApi.nativeSendDeepLink(url);
                } catch (Exception e) {
                    Log.e(TAG, "Error calling nativeSendDeepLink: " + e.getMessage());
                }
            } else {
                Log.d(TAG, "Queuing nativeSendDeepLink call: value=" + url);
                // A null url is stored as a one-element array holding null, which execute then
                // skips.
                pendingCallQueue.offer(new NativeCall(1, url));
            }
        }
    }
    
    /**
     * 获取等待队列大小
     */
    public static int getPendingQueueSize() {
        synchronized (queueLock) {
            return pendingCallQueue.size();
        }
    }
}
