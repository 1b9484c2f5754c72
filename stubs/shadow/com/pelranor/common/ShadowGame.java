/*
 * Stand-in for the native game library ("game", C++ on Cocos2d-x). It is not rebuilt: this
 * Robolectric shadow takes the place of every native method of AndroidApi, records each call
 * in order (name and arguments) and prints it, as the game would receive it.
 */
package com.pelranor.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidApi.class)
public class ShadowGame {

    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    /** Every native call received so far, oldest first, as {@code name(arg, "text", ...)}. */
    public static List<String> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    public static void clear() {
        CALLS.clear();
    }

    static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            Object a = args[i];
            sb.append(a instanceof String ? "\"" + a + "\"" : String.valueOf(a));
        }
        String call = sb.append(')').toString();
        CALLS.add(call);
        System.out.println("[game] " + call);
    }

    @Implementation
    protected static void nativeWebViewClose() { record("nativeWebViewClose"); }

    @Implementation
    protected static void nativeCallBallInstallModule(int nEvent, String strData) {
        record("nativeCallBallInstallModule", nEvent, strData);
    }

    @Implementation
    protected static void nativeUnityPackageDownload(int nState, int nErrorCode, double dValue, double dProgress) {
        record("nativeUnityPackageDownload", nState, nErrorCode, dValue, dProgress);
    }

    @Implementation
    protected static void nativeUnityBackCocosData(String strImage) { record("nativeUnityBackCocosData", strImage); }

    @Implementation
    protected static void nativeSendUserData(String userId) { record("nativeSendUserData", userId); }

    @Implementation
    protected static void nativeSendSetUserNameAndPwdReq(String userId, String imagePath) {
        record("nativeSendSetUserNameAndPwdReq", userId, imagePath);
    }

    @Implementation
    protected static void nativeSendDeepLink(String szParams) { record("nativeSendDeepLink", szParams); }

    @Implementation
    protected static void nativeTrackPushClick(int pushId, String title, String body, String payloadJson, String actionAppId) {
        record("nativeTrackPushClick", pushId, title, body, payloadJson, actionAppId);
    }

    @Implementation
    protected static void nativeCallBackGoogleAuthResult(int nErrorCode, String strAuthCode, String strIDToken) {
        record("nativeCallBackGoogleAuthResult", nErrorCode, strAuthCode, strIDToken);
    }

    @Implementation
    protected static void nativeCallBackFBAuthReult(int nErrorCode, String szErrorMsg, String szID) {
        record("nativeCallBackFBAuthReult", nErrorCode, szErrorMsg, szID);
    }

    @Implementation
    protected static void nativeCallBackWXAuthReult(int nErrorCode, String szData) {
        record("nativeCallBackWXAuthReult", nErrorCode, szData);
    }

    @Implementation
    protected static void nativeCallBackVacResult(int nErrorCode, String szVacId, String szVacName, int nVacInfo) {
        record("nativeCallBackVacResult", nErrorCode, szVacId, szVacName, nVacInfo);
    }

    @Implementation
    protected static void nativeCallBackGoogleVacData(String szId, String szName, String szToken) {
        record("nativeCallBackGoogleVacData", szId, szName, szToken);
    }

    @Implementation
    protected static void nativeCallBackIntentMsg(String szId, String szName, String szToken) {
        record("nativeCallBackIntentMsg", szId, szName, szToken);
    }

    @Implementation
    protected static void nativeSendShareLogByPlatformType(int platformType, int contentId, String shareType) {
        record("nativeSendShareLogByPlatformType", platformType, contentId, shareType);
    }

    @Implementation
    protected static void nativeCallBackCommonData(int dataType, String szData) {
        record("nativeCallBackCommonData", dataType, szData);
    }

    @Implementation
    protected static void nativeCallBackWebViewReturnParam(String strParam) {
        record("nativeCallBackWebViewReturnParam", strParam);
    }

    @Implementation
    protected static void nativeCallBackImageTake(int nType) { record("nativeCallBackImageTake", nType); }
}
