/*
 * Shares a link or an image to QQ or Qzone through the Tencent SDK from a short-lived activity.
 * Callers first store the content with IniQQShareInfo and the script callback with
 * IniWeXinShareSuccJSCallBack in static fields, then start the activity. onCreate builds the
 * Tencent instance from the stored app id and picks one of four send methods from mShareType and
 * mToShare. The SDK answers through qqShareListener, also via onActivityResult for two request
 * codes, and each listener outcome logs the share, calls the stored script function and finishes
 * the activity.
 */
package com.elleto.jsmj.qqapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidShare;
import com.pelranor.common.BitmapUtils;
import com.pelranor.common.RTools;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareActivity extends Activity  {
	
	/**
	 * Points at the running instance so the listener can finish it; onDestroy clears it only while
	 * it still points at the same instance, so a newer instance keeps its reference.
	 */
	private static QQShareActivity mQQShareActivity = null;
	private static String mStrQQAppId = "";
	private static String mTitle = "";
	private static String mImageUrl = "";
	private static String mTargetUrl = "";
	private static String mSummary = "";
	private static String mAppName = "";
	// QQ分享的cflag参数
	private static  int mArkInfo = 2;
	private static  int mIconId = 0;
	/**
	 * 1 selects a link share and 2 an image share; any other value sends nothing and leaves the
	 * activity open.
	 */
	private static int mShareType = 0;
	/**
	 * 0 targets QQ; any other value picks the Qzone variant of the chosen share type.
	 */
	private static int mToShare = 0;

	// js函数回调
	private static String strJsFunc = "";
	/**
	 * Together with strJsFunc, these are passed unchanged to AndroidApi.CallBackJSFunc when the
	 * share ends.
	 */
	private static int iJsMsgtype = 0;
	private static int iJsType = 0;
	private static int iJsBuff0 = 0;
	private static String strJsBuff1 = "";

	// 定义腾讯SDK的入口函数
	private Tencent mTencent = null;

	/**
	 * Must run before the activity starts, because onCreate reads these fields at once. setImgUrl
	 * may later replace an empty mImageUrl with a saved icon path, which persists until this is
	 * called again.
	 */
	public static void IniQQShareInfo(String strTitle, String strSummary, String strTargetUrl, String strAppId, String strImageUrl, String strAppName, int ShareType, int iToShare, int iIconId)
	{
		mStrQQAppId = strAppId;
		mTitle =  strTitle;
		mSummary  = strSummary;
		mTargetUrl = strTargetUrl;
		mImageUrl =  strImageUrl;
		mAppName = strAppName;
		mShareType = ShareType;
		mToShare = iToShare;
		mIconId = iIconId;
		System.out.println("mStrQQAppId="+mStrQQAppId+"; mTitle="+mTitle+"; mSummary="+mSummary+"; mTargetUrl="+
				 mTargetUrl+"; mImageUrl="+mImageUrl+"; mToShare="+mToShare+"; mIconId="+mIconId+"; mShareType="+mShareType);
	}

	/**
	 * Stores the script function and arguments that qqShareListener calls after a share; they stay
	 * until overwritten.
	 */
	public static void IniWeXinShareSuccJSCallBack(String strFunc, int iMsgtype, int iType, int iBuff0, String strBuff1)
	{
		strJsFunc = strFunc;
		iJsMsgtype = iMsgtype;
		iJsType = iType;
		iJsBuff0 = iBuff0;
		strJsBuff1 = strBuff1;
		System.out.println("IniWeXinShareSuccJSCallBack: " + strFunc + "," + iMsgtype + "," + iType + "," + iBuff0 + "," + strBuff1);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQQShareActivity = this;
		// mTencent is per instance and starts null, so this branch runs on each fresh creation.
		if(mTencent == null)
		{

			System.out.println("onCreatemStrQQAppId="+mStrQQAppId);
			mTencent = Tencent.createInstance(mStrQQAppId,this);
			if(mTencent == null)
			{
				Toast.makeText(getApplicationContext(), "初始化失败", Toast.LENGTH_SHORT).show();
				String code = "初始化失败";
				// On failure the auth-result callback is reused with code -100 and the activity
				// closes without sharing.
				AndroidApi.nativeCallBackWXAuthReult(-100, code);
				mQQShareActivity.finish();
			}
			else
			{
				// Example: mShareType 2 with mToShare 0 sends a local image to QQ; mShareType 1
				// with mToShare 1 sends a link to Qzone.
				if(mShareType ==1)
				{
					if(mToShare == 0)
					{
						sendUrlShare();
					}
					else
					{
						sendQZoneUrlShare();
					}

				}else if(mShareType == 2)
				{
					if(mToShare == 0)
					{
						sendImgShare();
					}
					else
					{
						sendQZoneImgShare();
					}

				}

			}
		}

	}

	/**
	 * Acts only when mImageUrl is empty. The icon name follows mIconId (0 gives weixin_icon, 2
	 * gives weixin_icon_tg, 5 gives weixin_icon_5), and the drawable is written to the SD resource
	 * path only if that file is absent, so later shares reuse it.
	 */
	protected void setImgUrl()
	{
		if(mImageUrl.length() == 0)
		{
			String strDrawableIco;
			if(mIconId == 0)
				strDrawableIco = "weixin_icon";
			else if(mIconId == 2)
				strDrawableIco = "weixin_icon_tg";
			else
				strDrawableIco =String.format("weixin_icon_%d", mIconId);

			String imagePath = AndroidApi.GetSDResPath() + strDrawableIco + ".png";
			boolean bFileExist = BitmapUtils.isFileExist(imagePath);
			if (bFileExist == false)
			{
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),RTools.getDrawable(strDrawableIco));
				BitmapUtils.saveBitmap(bitmap, imagePath);
			}

			mImageUrl = imagePath;
			System.out.println("setImgUrl: mImageUrl="+mImageUrl);
		}

	}

	/**
	 * setImgUrl runs first so an empty image URL becomes the saved icon path before it is sent.
	 */
	protected void sendUrlShare() {
		setImgUrl();
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", mTitle);
		params.putString("summary", mSummary);
		params.putString("targetUrl", mTargetUrl);
		params.putString("imageUrl", mImageUrl);
		params.putString("appName", mAppName);
		params.putInt("cflag", mArkInfo);
		mTencent.shareToQQ(this, params, qqShareListener);
	}


	/**
	 * Sends mImageUrl as a local file; unlike the link shares it does not call setImgUrl, so
	 * mImageUrl must already hold a path.
	 */
	protected void sendImgShare()
	{
		final Bundle params = new Bundle();
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", mImageUrl);
		params.putString("appName", mAppName);
		params.putInt("cflag", mArkInfo);
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	/**
	 * Qzone takes the image as a list, so the single path is wrapped in an ArrayList.
	 */
	protected void sendQZoneUrlShare() {
		setImgUrl();
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", mTitle);
		params.putString("summary", mSummary);
		params.putString("targetUrl", mTargetUrl);
		ArrayList<String> imgList = new ArrayList<String>();

		imgList.add(mImageUrl);
		params.putStringArrayList("imageUrl", imgList);
		mTencent.shareToQzone(this, params, qqShareListener);
	}

		/**
		 * Same request as sendImgShare, but with cflag 1 in place of mArkInfo.
		 */
		protected void sendQZoneImgShare()
		{
			final Bundle params = new Bundle();
			params.putInt("req_type", 5);
			params.putString("imageLocalUrl", mImageUrl);
			params.putString("appName", mAppName);
			params.putInt("cflag", 1);
			mTencent.shareToQQ(this, params, qqShareListener);
	}


	/**
	 * Each outcome calls the script callback with result value 1; only the share log separates
	 * success (0) from cancel or error (1).
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			System.out.println("QQShare   onCancel");
			AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,1,AndroidShare.strStaticTransParam);
			AndroidApi.CallBackJSFunc(strJsFunc, iJsMsgtype, 1, iJsType, iJsBuff0, strJsBuff1);
			mQQShareActivity.finish();
		}

		@Override
		public void onComplete(Object response) {
			System.out.println("QQShare   onComplete");
			AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,0,AndroidShare.strStaticTransParam);
			AndroidApi.CallBackJSFunc(strJsFunc, iJsMsgtype, 1, iJsType, iJsBuff0, strJsBuff1);
			mQQShareActivity.finish();
		}

		@Override
		public void onError(UiError e) {
			System.out.println("QQShare  onError:" + e.errorMessage );
            Toast.makeText(getApplicationContext(), e.errorMessage, Toast.LENGTH_SHORT).show();
			AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,1,AndroidShare.strStaticTransParam);
			AndroidApi.CallBackJSFunc(strJsFunc, iJsMsgtype, 1, iJsType, iJsBuff0, strJsBuff1);
			mQQShareActivity.finish();
		}

	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK instance held by this activity.
		if (mTencent != null)
			mTencent.releaseResource();
		if (mQQShareActivity == this)
			mQQShareActivity = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		System.out.println("-->onActivityResult "
				+ requestCode
				+ " resultCode=" + resultCode);
		// QQ分享和QQ空间分享的结果交给SDK处理
		if (requestCode == 10103 || requestCode == 10104) {
			// Results for these request codes go to the SDK, which in turn calls qqShareListener;
			// other results only reach the base class.
			Tencent.onActivityResultData(requestCode,resultCode,data,qqShareListener);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	


}
