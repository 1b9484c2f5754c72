/*
 * Stores what the web view dialog should show in public static fields, turns the screen to the
 * wanted orientation, then sends SHOW_WEB_VIEW_MSG to AndroidApi.handlerMsg. The previous
 * orientation is kept in m_strOldScreen for the quit path.
 */
package com.base;

import android.app.Activity;
import android.os.Message;

public class WebViewDlgMsg {
	public static String m_strTitle = "";
	public static String m_strUrl = "";
	public static String m_strNeedLandscape = "";
	public static String m_strWidth = "";
	public static String m_strHeight = "";
	public static String m_strOldScreen = "";

	//strNeedLandscape：1：横屏，0：竖屏
	public static void ShowWebViewDlg(Activity activity, String strTitle, String strUrl,
			String strNeedLandscape, String strWidth, String strHeight) {
		m_strTitle = strTitle;
		m_strUrl = strUrl;
		m_strNeedLandscape = strNeedLandscape;
		m_strWidth = strWidth;
		m_strHeight = strHeight;
		// Kept so WEB_VIEW_QUIT_MSG can turn the screen back ("0" landscape, "1" portrait).
		m_strOldScreen = AndroidApi.GetScreenOrientation();
		// Turns the screen only when the current orientation is the opposite of the one asked for:
		// portrait ("1") with landscape wanted becomes "0", landscape ("0") with portrait wanted
		// becomes "1".
		if (m_strOldScreen.equalsIgnoreCase("1") && strNeedLandscape.equalsIgnoreCase("1")) {
			AndroidApi.SetScreenOrientation("0");
		} else if (m_strOldScreen.equalsIgnoreCase("0") && strNeedLandscape.equalsIgnoreCase("0")) {
			AndroidApi.SetScreenOrientation("1");
		}

		// The message carries no object or arguments, so the request details are left only in the
		// static fields above.
		Message msg = new Message();
		msg.what = AndroidApi.SHOW_WEB_VIEW_MSG;
		AndroidApi.handlerMsg.sendMessage(msg);
	}
}
