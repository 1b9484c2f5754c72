/*
 * Shows a web page in a dialog whose url, title and size come from static fields that InitInfo
 * must set before the constructor runs. The page may call CallbackByJS through the "wst"
 * interface, but only while it is on the shown url's host; parameters and the quit go as messages
 * to AndroidApi.handlerMsg. File chooser requests go through the activity, which must pass its
 * result on to onActivityResult.
 */
package com.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * The Unity module's web page dialog. Page callbacks and the quit go to AndroidApi.handlerMsg,
 * which passes them on to Unity.
 */
public class MyWebView extends Dialog {
	private static final String TAG = MyWebView.class.getSimpleName() + " ";
	private static final int FILE_CHOOSER_REQUEST = 6;

	/**
	 * Read by the constructor and onCreate, so a later InitInfo does not change a dialog that
	 * already exists.
	 */
	static String m_strUrl = "";
	static String m_strTitle = "";
	static String m_strNeedLandscape = "";
	static int m_nWidth = 0;
	static int m_nHeight = 0;

	private final Activity activity;
	private final String url = m_strUrl;// the page this dialog shows, kept when a later open sets m_strUrl
	private WebView webView;
	private View loadingBar;
	/**
	 * Makes Quit send its message at most once.
	 */
	private boolean bQuit = false;
	// Only pages on the shown url's host may call CallbackByJS; pageHost follows each page load.
	private volatile String pageHost = Uri.parse(url).getHost();
	/**
	 * The page's pending file chooser answer, held until onActivityResult completes it.
	 */
	private ValueCallback<Uri[]> fileCallback;

	public MyWebView(Activity activity) {
		// A sized page uses the floating "dialog" style, a full-size one the fullscreen theme.
		super(activity, m_nWidth > 0 && m_nHeight > 0
				? activity.getResources().getIdentifier("dialog", "style", activity.getPackageName())
				: android.R.style.Theme_NoTitleBar_Fullscreen);
		this.activity = activity;
	}

	/**
	 * Resets the size to 0, which selects the fullscreen theme.
	 */
	public static void InitInfo(String strUrl, String strTitle, String strNeedLandscape) {
		m_strUrl = strUrl;
		m_strTitle = strTitle;
		m_strNeedLandscape = strNeedLandscape;
		m_nWidth = 0;
		m_nHeight = 0;
	}

	public static void InitInfo(String strUrl, String strTitle, String strWidth, String strHeight) {
		m_strUrl = strUrl;
		m_strTitle = strTitle;
		m_strNeedLandscape = "0";
		// Non-numeric text throws NumberFormatException here; with both values above 0 the dialog
		// is floating and sized.
		m_nWidth = Integer.valueOf(strWidth);
		m_nHeight = Integer.valueOf(strHeight);
	}

	private int res(String name, String type) {
		// Returns 0 when the resource does not exist.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key does not close the dialog; only the button and the page's quit call end it,
		// both through Quit.
		setCancelable(false);
		setContentView(res("webview", "layout"));
		if (m_nWidth > 0 && m_nHeight > 0) {
			getWindow().setLayout(m_nWidth, m_nHeight);
		}
		((TextView) findViewById(res("title", "id"))).setText(m_strTitle);
		loadingBar = findViewById(res("loadingbar", "id"));
		findViewById(res("btnForward", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Quit();
			}
		});

		webView = (WebView) findViewById(res("webView", "id"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(this, "wst");// page scripts call CallbackByJS
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Tracks the host of each navigation, including redirects, for the check in
				// CallbackByJS.
				pageHost = Uri.parse(url).getHost();
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				// Returning true takes charge of the request, so the callback must get a value in
				// onActivityResult.
				fileCallback = callback;
				activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@JavascriptInterface
	public void CallbackByJS(String strParam, String strIfQuit) {
		Log.d(TAG, "CallbackByJS,strParam=" + strParam + ",strIfQuit=" + strIfQuit);
		// Calls from any other host, or from a page whose host differs in being null, are dropped.
		if (!java.util.Objects.equals(Uri.parse(url).getHost(), pageHost)) {
			return;
		}
		// An empty parameter sends nothing, but the quit flag is still honoured.
		if (strParam.length() > 0) {
			Message m = new Message();
			m.what = AndroidApi.WEB_VIEW_PARAM;
			m.obj = strParam;
			AndroidApi.handlerMsg.sendMessage(m);
		}
		if (strIfQuit.equalsIgnoreCase("true")) {
			Quit();
		}
	}

	private void Quit() {
		if (bQuit) {
			return;
		}
		bQuit = true;
		Message m = new Message();
		m.what = AndroidApi.WEB_VIEW_QUIT_MSG;
		// The message names the page that was shown, not the current value of MyWebView.m_strUrl.
		m.obj = url;
		AndroidApi.handlerMsg.sendMessage(m);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
			// parseResult gives null when the chooser was canceled, which tells the page no file
			// was picked.
			fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			fileCallback = null;
		}
	}
}
