/*
 * Drives WeChat login and webpage or image sharing from an activity that the WeChat SDK also uses
 * to deliver responses. Callers store a request in static fields with IniShareInfo,
 * IniImgShareInfo or IniWeXinAuthInfo, each of which sets bNeedSendReq, and the script callback
 * with IniWeXinShareSuccJSCallBack. onCreate checks that WeChat is installed and new enough, hands
 * the incoming intent to the SDK and, if a request is pending, sends it once and finishes. When
 * WeChat answers, onResp passes the auth code to native code or reports the share result to the
 * log and script callback, then finishes.
 */
package com.elleto.jsmj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidShare;
import com.pelranor.common.AndroidThirdApi;
import com.pelranor.common.RTools;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	//js函数回调
	private static String strJsFunc = "";
	/**
	 * Together with strJsFunc, these go to AndroidApi.CallBackJSFunc from onResp and are reset to
	 * empty values after each share response.
	 */
	private static int iJsMsgtype = 0;
	private static int iJsType = 0;
	private static int iJsBuff0 = 0;
	private static String strJsBuff1 = "";
	

	
	/**
	 * Set by each Ini method and cleared in onCreate before sending, so a request goes out at most
	 * once; a later launch by WeChat carrying a response only handles the intent.
	 */
	private static boolean bNeedSendReq = false;
	private static String strTitle = "";
	private static String strSharedText = "";		
	private static String strDownloadUrl = "";
	private static String strAppId = "";
	private static boolean bToFriends = false;
	/**
	 * Chooses the login path in both onCreate and onResp; IniShareInfo and IniImgShareInfo clear
	 * it.
	 */
	private static boolean bWeiXinAuth = false;	


	/**
	 * Target thumbnail size in pixels for the image share, passed straight to createScaledBitmap.
	 */
	private static int iImgWidth = 0;
	private static int iImgHeight = 0;
	/**
	 * Picks the webpage thumbnail: 0 uses weixin_icon, 2 uses weixin_icon_tg, any other N uses
	 * weixin_icon_N.
	 */
	private static int iIconType = 0;		
	
	//接收微信事件
	private static IWXAPI api = null;
	//发送微信事件
	private static IWXAPI apiSend = null;

	//判断分享的是文字还是图片
	private static boolean bImgShare = false;
	/**
	 * Path of the local image file that SendImg sends.
	 */
	private static String strImgName = "";

	
	/**
	 * Clears bWeiXinAuth and bImgShare so onCreate takes the webpage branch.
	 */
	public static void IniShareInfo(String strTitle,String strSharedText, String strDownloadUrl, String strAppId, boolean bToFriends, int iIconType)
	{ 
		bNeedSendReq = true;
		WXEntryActivity.strTitle = strTitle;
		WXEntryActivity.strSharedText = strSharedText;		
		WXEntryActivity.strDownloadUrl = strDownloadUrl;
		WXEntryActivity.strAppId = strAppId;
		WXEntryActivity.bToFriends = bToFriends;
		WXEntryActivity.iIconType = iIconType;
		
		bWeiXinAuth = false;
		bImgShare = false;
		System.out.println("IniShareInfo: "+strTitle+" "+strSharedText+",iIconType="+iIconType);
	}
	
	/**
	 * Title, text and icon type from an earlier webpage share are left as they were.
	 */
	public static void IniImgShareInfo(String strImgName,String strAppId, boolean bFriend, int iWidth, int iHeight)
	{	
		bNeedSendReq = true;
		bImgShare = true;
		WXEntryActivity.strImgName = strImgName;
		WXEntryActivity.strAppId = strAppId;
		WXEntryActivity.bToFriends = bFriend;
		WXEntryActivity.iImgWidth = iWidth;
		WXEntryActivity.iImgHeight = iHeight;
		
		bWeiXinAuth = false;
		System.out.println("IniShareInfo: "+strTitle+" "+strSharedText+",iIconType="+iIconType);
	}
	
	/**
	 * Other share fields, including bImgShare, are left untouched.
	 */
	public static void IniWeXinAuthInfo(String strAppId)
	{
		bNeedSendReq = true;
		WXEntryActivity.strAppId = strAppId;
		bWeiXinAuth = true;
		System.out.println("IniWeXinAuthInfo: "+strAppId+" "+strAppId);
	}

	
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        System.out.println("WXEntryActivity  in----- appid  " + strAppId + "  " + bNeedSendReq);
        // Both clients are static and built only while null, so they keep the app id from their
        // first creation even if a later Ini call passes another. An empty app id at that point
        // closes the activity before any SDK call.
        if(api == null)
        {
	        if(strAppId.length() == 0)
	        {
	        	finish();
	        	return;
	        }
	        
	    	api = WXAPIFactory.createWXAPI(this, strAppId);
	        api.registerApp(strAppId);
        }
        
        if(apiSend == null)
        {       
        	apiSend = WXAPIFactory.createWXAPI(this,strAppId);
        }

        System.out.println("WXEntryActivity api.getWXAppSupportAPI =  " + api.getWXAppSupportAPI());
        
        // Checks run in order: not installed, SDK level at or below a fixed threshold, then a
        // second threshold for timeline shares. Each failure shows a toast and finishes without
        // sending; only the first two report -100, and only for login.
        if(api.isWXAppInstalled() == false)
        {
	    	Toast.makeText(this.getApplicationContext(), "未安装微信", Toast.LENGTH_SHORT).show();
	    	if(bWeiXinAuth)
	    	{
	    		String code = "您当前未未安装微信";
	    		AndroidApi.nativeCallBackWXAuthReult(-100, code);
	    	}
        	finish();
        }
        else if(api.getWXAppSupportAPI() <= 570490883)
        {
	    	Toast.makeText(this.getApplicationContext(), "微信版本过低", Toast.LENGTH_SHORT).show();
	    	if(bWeiXinAuth)
	    	{
	    		String code = "微信版本过低";
	    		AndroidApi.nativeCallBackWXAuthReult(-100, code);
	    	}
        	finish();
        }
        else if(bWeiXinAuth == false && bToFriends && api.getWXAppSupportAPI() < 553779201)
        {
	    	Toast.makeText(this.getApplicationContext(), "微信版本过低,不支持朋友圈分享", Toast.LENGTH_SHORT).show();
        	finish();
        }
        else
        {

	        // The intent is handled before any send, so a launch by WeChat with a response reaches
	        // onResp even when nothing is pending.
	        api.handleIntent(getIntent(), this);
	        
	        if(bNeedSendReq)
	        {
	        	// Cleared before sending so a re-created activity does not send the same request
	        	// again.
	        	bNeedSendReq = false;
	        	if(bWeiXinAuth)
	        	{
			        // Asks for the user-info scope; the resulting code arrives later in onResp.
			        SendAuth.Req req = new SendAuth.Req();
			        req.scope = "snsapi_userinfo";
			        req.state = "wechat_sdk_sample";
			        api.sendReq(req);
		        }
	        	else
	        	{
	        		if(bImgShare)
	        			SendImg();
	        		else
	        		{
				        //创建发送信息的对象
				        final WXWebpageObject webpage = new WXWebpageObject();
				        //网页的URL地址，必须设置
				        webpage.webpageUrl = strDownloadUrl;		        
				        final WXMediaMessage msg = new WXMediaMessage(webpage);
				        //网页的title
				        msg.title = strTitle;
				        //网页的描述
				        msg.description = strSharedText;		        
				         //网页的缩略图设置
				        Bitmap thumb;
				        if(iIconType == 0)
				        	thumb = BitmapFactory.decodeResource(getResources(), RTools.getDrawable("weixin_icon"));
				        else if(iIconType == 2)
				        	thumb = BitmapFactory.decodeResource(getResources(), RTools.getDrawable("weixin_icon_tg"));
				        else
				        {
				        	String strIconName = String.format("weixin_icon_%d", iIconType);
				        	thumb = BitmapFactory.decodeResource(getResources(), RTools.getDrawable(strIconName));
				        	System.out.println("WXEntryActivity use icon :"+strIconName);
			        	}
				        
				        // imageZoom first shrinks the icon until its measured size is at most 30
				        // KB, then it is turned into thumbnail bytes.
				        msg.thumbData =  Util.bmpToByteArray(imageZoom(thumb, 30), true);
				        
				        
				        final SendMessageToWX.Req req = new SendMessageToWX.Req();
				        // Current time in milliseconds plus a type suffix gives each request its
				        // own transaction id.
				        req.transaction = System.currentTimeMillis() + "webpage";
				        req.message =  msg;
				        
				       //设置是朋友圈还是微信好友
				        int  scene= bToFriends ?  SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
				        req.scene =  scene;
				        // The webpage share goes through apiSend, while login and the image share
				        // use api.
				        boolean bSendOk = apiSend.sendReq(req);
				        System.out.println("bSendOk="+bSendOk+",thumbData="+msg.thumbData.length/1024);
	        		}
	        	}
	        	// Finishes right after sending; SendImg may already have called finish on its
	        	// failure paths.
	        	finish();
	        }

	        System.out.println("WXEntryActivity  out----- ");
        
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Routes responses delivered to a live instance to onResp or onReq.
        api.handleIntent(intent, this);
    }
    
    /**
     * Sends the file at strImgName as an image message with a scaled thumbnail; a missing or
     * undecodable file reports SDK_VAC_FAIL and finishes without sending.
     */
    void SendImg()
    {
    	final String strImgPath = strImgName;
    	System.out.println("WXEntryActivity + "+strImgPath);
    	
    	boolean bFileExist=false;
    	File file = new File(strImgPath);
    	if(file.isFile()&&file.exists())
    	{
    		bFileExist=true;
    	}
    	
		if(bFileExist == false)
		{
            Toast.makeText(this.getApplicationContext(), "图片不存在", Toast.LENGTH_SHORT).show();
            AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL,"null","图片不存在",0);
            finish();
			return;
		}
    	
    	
        Bitmap bmp = BitmapFactory.decodeFile(strImgPath);

        if (bmp == null)
        {
        	Log.e("WXEntryActivity","BitmapFactory.decodeFile " + strImgPath + " Failed!");
            Toast.makeText(this.getApplicationContext(), "图片不存在", Toast.LENGTH_SHORT).show();
            AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL,"null","图片不存在",0);
            finish();
        	return;
        }

        WXImageObject imgObj = new WXImageObject(bmp);

		System.out.println("WXEntryActivity + "+strImgPath+bToFriends+iImgWidth+iImgHeight);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

          // Width and height come straight from iImgWidth and iImgHeight, so the thumbnail takes
          // exactly that size whatever the source proportions.
          Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, iImgWidth, iImgHeight, true);
          // At the image's own size createScaledBitmap returns the image itself, still needed here.
          if (thumbBmp != bmp) bmp.recycle();
          msg.thumbData = Util.bmpToByteArray(thumbBmp, true);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = System.currentTimeMillis()+"img";
        req.message = msg;
        // As in the webpage share, bToFriends true picks the friends circle (WXSceneTimeline).
        req.scene = bToFriends?SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);    	
    	
    }

	@Override
	public void onReq(BaseReq req) {
		// Requests started from WeChat are only logged; no reply is sent.
		switch (req.getType()) {
		case 3:
			System.out.println("WXEntryActivity  COMMAND_GETMESSAGE_FROM_WX-----");
			break;
		case 4:
			System.out.println("WXEntryActivity  COMMAND_SHOWMESSAGE_FROM_WX-----");
			break;
		default:
			System.out.println("WXEntryActivity  onReq(BaseReq req)  unknow type -----" + req.getType() );
			break;
		}
	}


	@Override
	public void onResp(BaseResp resp) {
		System.out.println("WXEntryActivity   onResp  resp.errCode="+resp.errCode + ",bWeiXinAuth=" + bWeiXinAuth);
		// Login responses go to nativeCallBackWXAuthReult with WeChat's error code; share
		// responses go to the share log and the script callback.
		if(bWeiXinAuth)
		{
			if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
			{
				String code = "用户取消授权";
				AndroidApi.nativeCallBackWXAuthReult(resp.errCode, code);
			}
			else
			{
				// The cast relies on any response other than a cancel being a login response
				// whenever bWeiXinAuth is set.
				SendAuth.Resp sendAuthResp = (SendAuth.Resp)resp;
			    String code = sendAuthResp.code;
			    System.out.println("WXEntryActivity  Auth onResp  errorcode=" + sendAuthResp.errCode);
			    System.out.println("WXEntryActivity  Auth onResp code="+code);
			    // A missing code becomes readable text for a denial and the literal "null" for any
			    // other error, so the native side always receives a non-null string.
			    if(code == null)
			    {
			    	if(sendAuthResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED)
			    		code = "用户拒绝授权";
			    	else
			    		code = "null";
			    }
				AndroidApi.nativeCallBackWXAuthReult(sendAuthResp.errCode, code);
			}
		}
		else
		{
			// Only ERR_OK logs 0 and passes result 1; denial, cancel and any other code log 1 and
			// pass 0.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				System.out.println("WXEntryActivity   onResp  ERR_AUTH_DENIED");
				AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,1,AndroidShare.strStaticTransParam);
				AndroidApi.CallBackJSFunc(strJsFunc, iJsMsgtype, 0, iJsType, iJsBuff0, strJsBuff1);
				break;
			case  BaseResp.ErrCode.ERR_USER_CANCEL:
				System.out.println("WXEntryActivity   onResp  ERR_USER_CANCEL");
				AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,1,AndroidShare.strStaticTransParam);
				AndroidApi.CallBackJSFunc(strJsFunc, iJsMsgtype, 0, iJsType, iJsBuff0, strJsBuff1);
				break;
			case  BaseResp.ErrCode.ERR_OK:
				System.out.println("WXEntryActivity   onResp  ERR_OK");
				AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,0,AndroidShare.strStaticTransParam);
				AndroidApi.CallBackJSFunc(strJsFunc, iJsMsgtype, 1, iJsType, iJsBuff0, strJsBuff1);
				break;
			default:
				System.out.println("WXEntryActivity   onResp  unknow");
				AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,1,AndroidShare.strStaticTransParam);
				AndroidApi.CallBackJSFunc(strJsFunc, iJsMsgtype, 0, iJsType, iJsBuff0, strJsBuff1);
				break;
			}
			
			// Resets the share type and the stored callback, so a later response without fresh
			// setup reports empty values.
			AndroidShare.iShareType = -1;
			IniWeXinShareSuccJSCallBack("", 0, 0, 0, "");
		}
		finish();
	}

		
	/**
	 * Scales to exactly 96x96 when either side exceeds 96 and returns smaller images unchanged;
	 * each axis scales on its own, so 192x96 uses factors 0.5 and 1.0 to reach 96x96.
	 */
	public Bitmap createBitmapThumbnail(Bitmap bitMap) {  
	    int width = bitMap.getWidth();  
	    int height = bitMap.getHeight();  
	    // 设置想要的大小  
	    int newWidth = 96;  
	    int newHeight = 96;  
	    // 只在原图大于目标大小时缩放
	    if (newWidth < width || newHeight < height) {
		    // 计算缩放比例  
		    float scaleWidth = ((float) newWidth) / width;  
		    float scaleHeight = ((float) newHeight) / height;  
		    // 取得想要缩放的matrix参数  
		    Matrix matrix = new Matrix();  
		    matrix.postScale(scaleWidth, scaleHeight);  
		    // 得到新的图片  
		    bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height,  
		            matrix, true);  
	    }
	    return bitMap;  
	}  
	
    /**
     * Measures the PNG size in whole kilobytes and, while it exceeds maxSize, divides both sides
     * by the square root of the ratio so the pixel area falls by about that ratio. Example: 120 KB
     * against 30 gives ratio 4, so 200x200 becomes 100x100, after which Util.bmpToByteArray
     * remeasures it.
     */
    private Bitmap imageZoom(Bitmap bmp, double maxSize){
    	
    	Bitmap bitMap = bmp;
    	
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress( Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        double sizeKb = bytes.length/1024;
        System.out.println("imageZoom:mid[%d]="+sizeKb+",maxSize[%d]"+maxSize);
        //判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
        while (sizeKb > maxSize) {
             
        	double ratio = sizeKb / maxSize;
        	bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(ratio), bitMap.getHeight() / Math.sqrt(ratio));
        	
        	byte[] byteArray = Util.bmpToByteArray(bitMap, false);
        	sizeKb= byteArray.length/1024;
        }
        return bitMap;  	
    }
	    
	    
     /***
      * 图片的缩放方法
      * 
      * @param bgimage ：源图片资源
      * @param newWidth ：缩放后宽度
      * @param newHeight ：缩放后高度
      * @return 缩放后的图片
      */
     public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
           double newHeight) {
          // 获取这个图片的宽和高
          float width = bgimage.getWidth();
          float height = bgimage.getHeight();
          // 创建操作图片用的matrix对象
          Matrix matrix = new Matrix();
          // 计算宽高缩放率
          float scaleWidth = ((float) newWidth) / width;
          float scaleHeight = ((float) newHeight) / height;
          // 缩放图片动作
          matrix.postScale(scaleWidth, scaleHeight);
          // Applies per-axis factors to the whole source; 200x100 with a 100x100 target uses
          // factors 0.5 and 1.0.
          return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                  (int) height, matrix, true);
     }

}
