/*
 * Starts a WeChat payment and reports how it ends. A caller first stores the order fields through
 * IniWeiXinVacInfo and then opens this activity. onCreate checks that WeChat is installed and new
 * enough, sends one PayReq and finishes. When WeChat reports back, handleIntent in onCreate or
 * onNewIntent passes the result to onResp. onResp maps the error code to an AndroidThirdApi result
 * callback and finishes.
 */
package com.elleto.jsmj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelranor.common.AndroidThirdApi;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.apache.http.NameValuePair;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	/**
	 * Static, so every instance shares one IWXAPI, created by the first onCreate that has a
	 * non-empty app ID.
	 */
	private static IWXAPI api;
	private static boolean bNeedSendReq = false;
	private static String mStrAppID = "";
	private static String mSrNoncestr = "";
	private static String mStrPackage = "";
	private static String mStrPartenerID = "";
	private static String mStrPrePayID = "";
	private static String mStrSign = "";
	private static String mStrTimestamp = "";
	
	/**
	 * Must run before the activity starts. It arms exactly one PayReq, which the next onCreate
	 * sends and then disarms.
	 */
	public static void IniWeiXinVacInfo(String strAppID, String strNoncestr, String strPackage, String strPartenerID, String strPrePayID, String strSign, String strTimestamp)
	{
		bNeedSendReq = true;
		mStrAppID = strAppID;
		mSrNoncestr = strNoncestr;
		mStrPackage = strPackage;
		mStrPartenerID = strPartenerID;
		mStrPrePayID = strPrePayID;
		mStrSign = strSign;
		mStrTimestamp = strTimestamp;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // The API is built only once, so an app ID passed in a later IniWeiXinVacInfo call does
        // not rebuild or re-register it.
        if ( api == null)
        {
        	System.out.println("WXPayEntryActivity  api.registerApp= " + mStrAppID); 
        	// With no app ID the activity closes without calling any result callback.
        	if ( mStrAppID.length() == 0 )
        	{
        		finish();
        		return;
        	}
    		api = WXAPIFactory.createWXAPI(this, mStrAppID);
    		api.registerApp(mStrAppID);
        }
        
		// Each failure path shows a toast, reports SDK_VAC_FAIL with a zero code, and finishes.
		if ( !api.isWXAppInstalled() )
		{
			Toast.makeText(getApplicationContext(), "未安装微信", Toast.LENGTH_SHORT).show();
			AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL, "null", "未安装微信", 0);
			finish();
		}
		else
		{
			// minimum WeChat API level that supports payment
			if ( api.getWXAppSupportAPI() < 570425345 ) 
			{
				Toast.makeText(getApplicationContext(), "微信版本过低,不支持微支付", Toast.LENGTH_SHORT).show();
				AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL, "null", "微信版本过低,不支持微支付", 0);
				finish();
			}
			else
			{		
				// Runs before any send, so a launch that carries a WeChat response reaches onReq
				// or onResp.
				api.handleIntent(getIntent(), this);
				
				if ( bNeedSendReq )
				{
					// The flag is cleared before sending, so a later launch that only delivers the
					// payment result does not send the order again.
					bNeedSendReq = false;
					PayReq req = new PayReq();
					req.appId   = mStrAppID;
					req.partnerId = mStrPartenerID;
					req.prepayId = mStrPrePayID;
					req.nonceStr = mSrNoncestr;
					req.timeStamp = mStrTimestamp;
					req.packageValue= mStrPackage;
					req.sign    = mStrSign;
					System.out.println("WXPayEntryActivity sendReq:appId=" + req.appId + ",partnerId=" + req.partnerId + ",prepayId=" + req.prepayId + ",nonceStr=" + req.nonceStr + ",timeStamp=" + req.timeStamp + ",packageValue=" + req.packageValue + ",sign=" + req.sign);
					api.sendReq(req);
					finish();
				}
	    		System.out.println("WXVacActivity  out----- " );
			}
		}
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Replaces the stored intent so that getIntent returns the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
		// Only logs the request type and takes no other action.
		switch (req.getType()) {
		case 3:
			System.out.println("WXPayEntryActivity  COMMAND_GETMESSAGE_FROM_WX-----" );
			break;
		case 4:
    		System.out.println("WXPayEntryActivity  COMMAND_SHOWMESSAGE_FROM_WX-----" );
			break;
		default:
    		System.out.println("WXPayEntryActivity  onReq(BaseReq req)  unknow type -----" + req.getType());
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		System.out.println( "WXPayEntryActivity onResp, errCode = " + resp.errCode + ",type=" + resp.getType());
		// 5: pay response
		if ( resp.getType() == 5 )
		{
			// 0 reports success, -4 reports failure with the refused text, and -2 reports a
			// cancel. Any other code reports failure and passes the raw code along, for example -1
			// gives the text 非成功回应:-1 and the code -1.
			switch ( resp.errCode )
			{
				case 0:
					AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_SUC, "null", "null", 0);
					break;
				case -4:
					AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL, "null", "支付被拒", 0);
					break;
				case -2:
					AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_CANCLE, "null", "支付已取消", 0);
					break;
				default:
					AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL, "null", "非成功回应:" +  resp.errCode, resp.errCode );
			}
			// The end callback fires only for payment responses.
			AndroidThirdApi.CallBackVacOver("0");	
		}
		// The activity closes after any response, including one that is not a payment response.
		finish();
	}
	
	/**
	 * Joins the pairs in list order as name=value separated by '&', with no trailing '&', and
	 * returns the SHA-1 from Util.sha1. For example, [a=1, b=2] becomes "a=1&b=2". An empty list
	 * makes params.get(0) throw.
	 */
	private String genSign(List<NameValuePair> params) {
	
		StringBuilder sb = new StringBuilder();
	
		int i = 0;
		for (; i < params.size() - 1; i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append(params.get(i).getName());
		sb.append('=');
		sb.append(params.get(i).getValue());
	
		String sha1 = Util.sha1(sb.toString());
		System.out.println("sha1签名串：" + sb.toString());
		System.out.println("genSign, sha1 = " + sha1);
	    
		return sha1;
	}
	
	private long genTimeStamp() {
		// Converts milliseconds to whole seconds by truncating, so 1500000000999 ms becomes
		// 1500000000.
		return System.currentTimeMillis() / 1000;
	}

}
