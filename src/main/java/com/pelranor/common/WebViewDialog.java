/*
 * Shows a web page in a full-screen or fixed-size dialog and relays page events back to the game
 * through AndroidApi.handlerMsg. initInfo or initInfoWithSize fill the static url, title, size and
 * theme before construction, and the constructor, field initializers and onCreate read them, so
 * one static setup is shared by every instance. onCreate wires the layout, a main-thread Handler
 * for loading-bar and alert messages, and clients that send non-http schemes to other apps and
 * window.open requests into a single popup WebView. Page scripts call CallbackByJS to pass
 * parameters or to ask for closing; closing is only requested by posting a message, while
 * destroyDialog does the teardown.
 */
package com.pelranor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.WindowCutoutHelper;
import com.pelranor.lobby.lobby;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WebViewDialog extends Dialog{
	/**
	 * Static launch settings shared by all instances; they must be set before the dialog is
	 * constructed, because field initialization and onCreate read them.
	 */
	protected static String url = "";
	protected static String title = "";
	protected static String needRotate = "";
	protected static int width = 0;
	protected static int height = 0;
	
	private WebView webView=null;
	public ProgressBar loadingBar=null;
	/**
	 * quitRequested makes quitting happen once, because every path that calls requestQuit checks
	 * it first. pageLoaded is false between onPageStarted and onPageFinished, and it decides
	 * whether the close button stops loading.
	 */
	public boolean quitRequested=false;
	public boolean pageLoaded=false;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int spare1 = 0;
	private int spare2 = 0;
	private int spare3 = 0;
	private int spare4 = 0;
	private int buttonMargin = 134;
	private int buttonPadding = 70;
	private int sideInset = 11;
	private int topInset = 10;
	private int bottomInset = 75;
	/**
	 * referenceHeight is the screen height at which scaledButtonSize stays at 50; onCreate scales
	 * the size by the real screen height.
	 */
	private int referenceHeight = 960;
	private float scaledButtonSize = 50.0f;
	RelativeLayout webViewLayout;
	private Button forwardButton;
	
	/**
	 * Holds at most one child window created by onCreateWindow; the back key and the close button
	 * remove it before they act on the main page.
	 */
	private WebView popupWebView;
	/**
	 * Callbacks handed over by the page's file chooser. fileChooserCallback is answered by
	 * handleFileResultL and the single-uri one by handleActivityResult, and each is set to null
	 * after use.
	 */
	private ValueCallback<Uri[]> fileChooserCallback;
    private ValueCallback<Uri> legacyFileCallback;
	/**
	 * Read by the constructor's super call, so a theme set through initInfo or initInfoWithSize
	 * only affects dialogs created afterwards.
	 */
	private static int theme = android.R.style.Theme_NoTitleBar_Fullscreen;
	public Handler handler=null;
	/**
	 * Set by destroyDialog. It is volatile because WebView callbacks may read it after teardown
	 * has begun, and onPageFinished returns early once it is set.
	 */
	private volatile boolean destroyed = false;
	// Only pages on the opened url's host may call CallbackByJS; pageHost follows each page load.
	private final String trustedHost = Uri.parse(url).getHost();
	/**
	 * Starts equal to trustedHost, so CallbackByJS works before the first onPageStarted; when url
	 * has no host both are null, and Objects.equals counts that as equal.
	 */
	private volatile String pageHost = trustedHost;
	
	private lobby activity=null;
	ValueCallback pendingValueCallback = null;
	/**
	 * The context is cast straight to lobby, so any other context type throws ClassCastException.
	 */
	public WebViewDialog(Context context)
	{
		super(context,theme);
		activity=(lobby)context;
	}
	/**
	 * Tears a WebView down in a fixed order: detach it from its parent, stop loading, drop both
	 * clients and JavaScript so no callback reaches this dialog, clear its content, then destroy
	 * it. Each step has its own try, so one failure does not skip the later steps; null is
	 * ignored.
	 */
	private void destroyWebView(WebView w)
	{
		if(w==null)return;
		try {
			if (w != null) {
				ViewParent parent = w.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(w);
				}
			}
		} catch (Exception e) {
			System.out.println("MyWebView DestroyWebView remove Exception: "+e.getMessage());
		}
		try { w.stopLoading(); } catch (Exception ignore) {}
		try { w.setWebViewClient(null); } catch (Exception ignore) {}
		try { w.setWebChromeClient(null); } catch (Exception ignore) {}
		try { w.getSettings().setJavaScriptEnabled(false); } catch (Exception ignore) {}
		try {
			w.clearHistory();
			w.clearView();
			w.removeAllViews();
		}catch(Exception ignore){}
		try { w.destroy(); } catch (Exception e) { 
			System.out.println("MyWebView DestroyWebView destroy Exception: "+e.getMessage());
		}
	}
	/**
	 * Sets quitRequested and destroyed before tearing down, so late page callbacks see the flag
	 * and return. The popup is destroyed first because it was added as a child of the main
	 * WebView; dismiss runs last, and failures are only logged.
	 */
	public void destroyDialog()
	{
		try{
			quitRequested=true;
			destroyed = true;
			destroyWebView(popupWebView);
			popupWebView=null;
			destroyWebView(webView);
			webView=null;
			try{dismiss();}catch(Exception e){System.out.println("MyWebView DestroyDialog dismiss Exception: "+e.getMessage());}
		}catch(Exception e){System.out.println("MyWebView DestroyDialog Exception: "+e.getMessage());}
	}
	public WebView getWebView()
	{
		return webView;
	}
	/**
	 * Builds the dialog from the "webview" layout; width and height above zero, which only
	 * initInfoWithSize sets, resize the window, and otherwise it stays full screen. It then
	 * creates the message handler, configures the WebView and its clients, loads url and hooks up
	 * the close button.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		System.out.println("MyWebView onCreate,strNeedRotate"+needRotate);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView( ResourceLookup.getLayoutIdentifier( "webview"));
		if (width > 0 && height > 0)
			getWindow().setLayout(width, height);
		// From API 28 on, content may extend into the display cutout on the short edges.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			WindowCutoutHelper.setDisplayCutoutMode(getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		}

		loadingBar= (ProgressBar) this.findViewById(ResourceLookup.getIdentifier2("loadingbar"));
		loadingBar.setVisibility (View.GONE);
		
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();  
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		webViewLayout = (RelativeLayout)this.findViewById(ResourceLookup.getIdentifier2("webViewRelativeLayout"));
		ViewTreeObserver observer = webViewLayout.getViewTreeObserver();
		forwardButton = (Button)this.findViewById(ResourceLookup.getIdentifier2("btnForward"));
		
		// Scales 50 by screen height over 960: on a screen 1080 pixels high, 50 * 1080 / 960 =
		// 56.25.
		scaledButtonSize = scaledButtonSize * metrics.heightPixels / referenceHeight;

		TextView titleView=(TextView)this.findViewById(ResourceLookup.getIdentifier2("title"));
		titleView.setText(title);
		final int titleColor = Color.rgb(254, 207, 128);
		titleView.setTextColor(titleColor);
		
		// Bound to the activity's main looper so that WebView callbacks and the JavaScript bridge
		// can post UI changes: what 1 shows the loading bar, 2 hides it, and 3 shows an alert with
		// msg.obj as its text.
		handler=new Handler(activity.getMainLooper()){
        	public void handleMessage(Message msg) {
        		if(msg.what==1)
        		{
        			loadingBar.setVisibility(View.VISIBLE);
        		}
        		else if(msg.what==2)
        		{
        			loadingBar.setVisibility(View.GONE);
        		}
        		else if(msg.what==3)
        		{
        			new AlertDialog.Builder(activity).setTitle("").setMessage((String) msg.obj)
        					.setPositiveButton("", null).create().show();
        		}        		
        	}
		};
		
		webView = (WebView) this.findViewById(ResourceLookup.getIdentifier2("webView"));		
		webView.getSettings().setJavaScriptEnabled(true);//设置启用javascript
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
		webView.getSettings().setDomStorageEnabled(true);//使用localStorage则必须打开
		webView.requestFocus();
		webView.clearHistory();
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);// 支持插件
		webView.getSettings().setSupportZoom(true);//支持放大缩小
		webView.getSettings().setBuiltInZoomControls(true);//启用缩放工具
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Because this dialog itself is the bridge object, the host check in CallbackByJS is what
        // limits which pages can use it.
        webView.addJavascriptInterface(this, "wst");// exposes CallbackByJS to page scripts
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
		webView.getSettings().setSupportMultipleWindows(true);
       

		webView.getSettings().setGeolocationEnabled(false);
		// No cache, together with clearCache before loading, makes every open fetch the page anew.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
			webView.setWebViewClient(new WebViewClient(){
		        // Returns early once the dialog is destroyed or the WebView released, since this
		        // can arrive after destroyDialog. The WebView is made visible for every finished
		        // url except about:blank.
		        @Override
		        public void onPageFinished(WebView view, String url) {
		        	try{
			        	if(destroyed)
			        		return;
			        	if(webView==null)
			        		return;
						pageLoaded = true;
						handler.sendEmptyMessage(2);
						if(url!=null && !url.equalsIgnoreCase("about:blank"))
			        	{
							webView.setVisibility(View.VISIBLE);
			        	}
						super.onPageFinished(view, url);
						if(webView!=null)
						{
							System.out.println("MyWebView:height="+webView.getHeight()+",con="+webView.getContentHeight()+",sclae="+webView.getScale());
						}
		        	}catch(Exception e){System.out.println("MyWebView onPageFinished Exception: "+e.getMessage());}
		        }
				// Records the host of each new page, so CallbackByJS compares against the page
				// actually loading, and shows the loading bar.
				@Override
				public void onPageStarted(WebView view, String url,Bitmap favicon) {
					pageLoaded = false;
					pageHost = Uri.parse(url).getHost();
					handler.sendEmptyMessage(1);
					super.onPageStarted(view, url, favicon);
				}
	
		    // Replaces a failed page with the bundled error page; the url check stops a failure of
		    // the error page itself from reloading it over and over.
		    @Override
	        public void onReceivedError(WebView view, int errorCode,
	                String description, String failingUrl) {
	            // Handle the error
	            super.onReceivedError(view, errorCode, description, failingUrl);
	            try{
		            webView.stopLoading();
		            if (!"file:///android_asset/error.html".equals(webView.getUrl())){
		            	webView.loadUrl("file:///android_asset/error.html");
		            }
	            }catch(Exception e)
	            {}
	        }
	        
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	// 过滤gojek
	        	if (url.startsWith("gojek:")) {
	        		try {
	        			//Load custom scheme accordingly if there is any...
	        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						view.getContext().startActivity(intent);
	        		} catch (android.content.ActivityNotFoundException anfe) {
					System.out.println("shouldOverrideUrlLoading Exception:"+anfe.getMessage());
	        		} catch (Exception e) {
	        			System.out.println("shouldOverrideUrlLoading Exception:"+e.getMessage());
				}
	        	} else if(url.contains("://") && !url.startsWith("http")){
	        		try {
	        			System.out.println("webView:try start app --> "+url);
		        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        		// NEW_TASK is needed because the target app is started from outside its
		        		// own task; if no app handles the url, the exception is only printed.
		        		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else{
	        		view.loadUrl(url);
	        	}
	        	return true;
	        }
	    });
		webView.setWebChromeClient(new WebChromeClient() {
				// A tapped link or image link opens in the external browser and false is returned,
				// so no window is created. Otherwise a single popup WebView is added as a child of
				// the main one and handed back through the WebViewTransport in resultMsg; while a
				// popup exists, further requests return true without sending resultMsg.
				@Override
				public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
					String url = null;
					if (view.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || view.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						url = view.getHitTestResult().getExtra();
					}
					if (url != null) {
						AndroidApi.OpenBrowser(url);
						return false;
					}
					if (popupWebView == null) {
						popupWebView = new WebView(view.getContext());
						view.addView(popupWebView);
						popupWebView.getSettings().setSupportZoom(true);
						popupWebView.getSettings().setUseWideViewPort(true);
						popupWebView.getSettings().setLoadWithOverviewMode(true);
						popupWebView.getSettings().setAllowFileAccess(true);
						popupWebView.getSettings().setSupportMultipleWindows(false);
						popupWebView.getSettings().setJavaScriptEnabled(true);// 设置启用javascript
						popupWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
						popupWebView.getSettings().setDomStorageEnabled(true);//使用localStorage则必须打开
					    String userAgent = popupWebView.getSettings().getUserAgentString();
					    // Appends the package name and version to the popup's user agent, so pages
					    // loaded there can see both.
					    popupWebView.getSettings().setUserAgentString(userAgent + "; myappwebview/" + AndroidApi.GetSelfPackageName() + "/" + AndroidApi.GetSelfVersion() + "/my_end");
						popupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
						popupWebView.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								if (url != null) {
									System.out.println("newWebView:shouldOverrideUrlLoading url=" + url);
								}
								// Same scheme routing as in the main view, but without the gojek
								// case; every url returns true.
								if (url != null && url.contains("://") && !url.startsWith("http")) {
									try {
										System.out.println("newWebView:try start app --> " + url);
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
									return true;
								} else {
									view.loadUrl(url);
									return true;
								}
							}
						});
						// Reusing this chrome client gives the popup the same alert and file
						// chooser handling.
						popupWebView.setWebChromeClient(this);  // Share the same callback
						WebView.WebViewTransport wvt = (WebView.WebViewTransport)resultMsg.obj;
						wvt.setWebView(popupWebView);
						resultMsg.sendToTarget();
					}
					return true;
				}

	        	// The alert is shown through handler message 3 and confirmed at once, so the page
	        	// script continues without waiting for the user.
	        	@Override
	        	public boolean onJsAlert(WebView view, String url, String message,
	        			JsResult result) {
	        		Message m = new Message();
	        		m.what = 3;
	        		m.obj =message ;
	        		handler.sendMessage(m);
	        		result.confirm();
	        		return true;
	        	}

				// Stores the callback and asks the activity to open the image chooser; the result
				// must later come back through handleActivityResult.
				public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
												 FileChooserParams fileChooserParams) {
					fileChooserCallback = filePathCallback;
					activity.openImageChooserActivity();
					return true;
				}
	         });
		webView.setDownloadListener(new DownloadStarter());
		webView.clearCache(true);
		webView.clearHistory();
		webView.loadUrl(url);

		// add a listener on forward button
		forwardButton.setOnTouchListener(new View.OnTouchListener(){
			// Acts on ACTION_UP only. The first tap closes an open popup; otherwise it stops an
			// unfinished load and requests quitting once. Returning false leaves the button's
			// normal touch handling in place.
			public boolean onTouch(View v, MotionEvent event) {
		
				if(event.getAction() == MotionEvent.ACTION_DOWN) return false;
		
		        if(event.getAction() == MotionEvent.ACTION_UP 
		        		|| event.getAction() == MotionEvent.ACTION_OUTSIDE
		        		|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				
		        	if( event.getAction() == MotionEvent.ACTION_UP ) {
						if(popupWebView != null) {
							destroyWebView(popupWebView);
							popupWebView = null;
						} else {
							if(!quitRequested) {
								if(!pageLoaded) {
		        					webView.stopLoading();
		        				}
		        				requestQuit();
		        			}
						}
		        	}
				}
				return false;
			}

		});	
	}
	/**
	 * Back closes the popup first, then goes back through history, and requests quitting only on
	 * the first page; for the back key, false is returned and super is not called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
        	if(popupWebView != null) {
				destroyWebView(popupWebView);
				popupWebView = null;
			} else {
				if(webView.canGoBack()){
					webView.goBack();
				}
				else{
					if(!quitRequested){
						requestQuit();
					}
				}
			}
       	  	return false;
       	  } else{
            return super.onKeyDown(keyCode, event);
       	  }
	}
	
	/**
	 * Hands every download to another app as an ACTION_VIEW intent for its url; if no app can open
	 * it, the exception is only printed.
	 */
	private class DownloadStarter implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				activity.startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				System.out.println("MyWebView onDownloadStart Exception: "+e.getMessage());
			}
		}
		
	}
	
	/**
	 * Called from page JavaScript on a background thread, so its work is posted to
	 * AndroidApi.handlerMsg. Calls from a page whose host differs from the opened url's host are
	 * ignored. A non-empty strParam is forwarded as WEB_VIEW_PARAM, and strIfQuit equal to "true"
	 * in any letter case requests quitting unless that was already requested.
	 */
	@JavascriptInterface
	public void CallbackByJS(String strParam,String strIfQuit)
	{
		System.out.println("js java CallbackByJS,strParam="+strParam+",strIfQuit="+strIfQuit);
		if (!java.util.Objects.equals(trustedHost, pageHost))
			return;
		if(strParam.length() > 0)
		{
			Message m = new Message();
			m.what = AndroidApi.WEB_VIEW_PARAM;
			m.obj = strParam;
			AndroidApi.handlerMsg.sendMessage(m);
		}
		if(strIfQuit.equalsIgnoreCase("true")&&quitRequested==false)
		{
			requestQuit();
		}
	}
	
	 /**
	  * Sets quitRequested before posting, so later triggers skip the request; the message carries
	  * this dialog as obj.
	  */
	 private void requestQuit() {
		quitRequested = true;
		 Message m = new Message();
		 m.what = AndroidApi.WEB_VIEW_QUIT_MSG;
		 m.obj = this;
		 AndroidApi.handlerMsg.sendMessage(m);
	 }
	 
	/**
	 * Sets up a full-screen dialog: a size of 0 by 0 turns off the resize in onCreate, and the
	 * theme goes back to full screen.
	 */
	public static void initInfo(String strUrl,String strTitle,String strNeedRotate)
{
	 	url = strUrl;
		title = strTitle;
		needRotate = strNeedRotate;
	width=0;
	height=0;;
	theme = android.R.style.Theme_NoTitleBar_Fullscreen;
		System.out.println("MyWebView InitInfo:strUrl="+ strUrl+",strTitle="+strTitle+",strNeedRotate="+strNeedRotate);
	}	
	/**
	 * Sets up a fixed-size dialog with the "dialog" style, so ResourceLookup.init must have run.
	 * Integer.valueOf throws NumberFormatException for a width or height that is not a number.
	 * Example: "800" and "600" make onCreate call setLayout(800, 600).
	 */
	public static void initInfoWithSize(String strUrl,String strTitle,String strWidth,String strHeight)
	{
		url = strUrl;
		title = strTitle;
		needRotate = "0";
		width=Integer.valueOf(strWidth);
		height=Integer.valueOf(strHeight);
		WebViewDialog.theme = ResourceLookup.getStyleIdentifier("dialog");
		System.out.println("MyWebView InitInfo2:strUrl="+strUrl+",strTitle="+strTitle+",strWidth="+width+",StrHeight="+height);
	}

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult requestCode = " + requestCode + "data =" + data);
		if(legacyFileCallback != null || fileChooserCallback != null) {
			if (requestCode == AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM) {
				Uri uri = null;
				if (data != null && resultCode == Activity.RESULT_OK) {
					uri = data.getData();
				}
				if(fileChooserCallback != null) {
					handleFileResultL(requestCode, resultCode, data);
					return;
				}
				if(legacyFileCallback == null) {
					legacyFileCallback.onReceiveValue(null);
					return;
				}
				if (data == null) {
					legacyFileCallback.onReceiveValue(null);
					return;

				}
				String sourcePath = "file://" + getRealPath(Cocos2dxActivity.getContext(), uri);
				uri = Uri.parse(sourcePath);
				System.out.println("onActivityResult uri = " + uri + "   sourcePath =" + sourcePath);
				legacyFileCallback.onReceiveValue(uri);
				legacyFileCallback = null;
			}
		}
    }

    public static String getRealPath(Context context, Uri fileUrl) {
        return getRealPathAboveApi19(context, fileUrl);
	}
	/**
	 * Takes the part after ':' in the document id as the MediaStore image _ID and reads its DATA
	 * column, so "image:42" queries _ID = 42. Returns null when no row matches.
	 */
	private static String getRealPathAboveApi19(Context context, Uri uri) {
		String filePath = null;
		System.out.println("getRealPathFromUri_AboveApi19 uri =" + uri);
		String wholeID = DocumentsContract.getDocumentId(uri);
		// 使用':'分割
		String id = wholeID.split(":")[1];
		String[] proj = {MediaStore.Images.Media.DATA};
		String selection = MediaStore.Images.Media._ID + "=?";
		String[] selectionArgs = {id};
		Cursor cursor = context.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
		int columnIndex = cursor.getColumnIndex(proj[0]);
		if (cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
		}
		cursor.close();
		return filePath;
	}
	/**
	 * Delivers an array of uris; a null intent or a result other than RESULT_OK gives null. For
	 * several selections the ClipData items are collected, but a non-null data string then
	 * replaces them with a single uri. The callback is set to null afterwards, so it is answered
	 * only once.
	 */
	private void handleFileResultL(int requestCode, int resultCode, Intent intent) {
		if (requestCode == AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM) {
			if (fileChooserCallback == null)
				return;
			if (intent == null) {
				fileChooserCallback.onReceiveValue(null);
				return;
			}
			System.out.println("onActivityResult onActivityResultAboveL = " + requestCode);
			Uri[] results = null;
			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
			fileChooserCallback.onReceiveValue(results);
			fileChooserCallback = null;
		}
	}

}
