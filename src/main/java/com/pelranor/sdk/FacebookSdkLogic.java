package com.pelranor.sdk;

import I0.D_2;
import I0.F_2;

import M0.c_2;
import M0.g_2;
import M0.j_2;
import M0.k_2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidShare;

import e0.E_2;
import e0.I_2;
import e0.N_2;
import e0.S_2;
import e0.m_2;
import e0.n_2;
import e0.o_2;
import e0.r_2;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import v0.a_2;

/**
 * Holds the Facebook login, share and game-request state. Every member is static, so there is one
 * callback manager and at most one of each dialog per process.
 */
public class FacebookSdkLogic {

	private static final String TAG = FacebookSdkLogic.class.getSimpleName()+" ";
	
	/**
	 * These read permissions are requested only when loginFacebook finds no usable cached token.
	 */
	private static final String[] PERMISSION = {"public_profile", "user_friends", "user_gender" };
	private static m_2 callbackManager = null;
	private static a_2 gameRequestDialog = null;
	private static N0.a_2 shareDialog = null;
	private static Activity m_mainActivity=null;
	private static e0.a_2 accessToken = null;
	
	/**
	 * Must run before setFacebookRegCallback and the dialog initialisers, because they use
	 * m_mainActivity and return early while it is null.
	 */
	public static void initFacebookSdk(Activity activity){
		m_mainActivity = activity;

		E_2.U(false);
	}
	
	/**
	 * The login and both dialogs register against one callback manager. Whichever comes first
	 * creates it, so a dialog built on demand before this call shares it too.
	 */
	public static void setFacebookRegCallback(){
		if(callbackManager == null) callbackManager = m_2.a_2.a();
		
		D_2.j().s(callbackManager,
				new o_2<F_2>() {
			@Override
			public void onSuccess(F_2 loginResult) {
				// getGameFriends and getNoGameFriends build their requests from this field. It
				// stays null until a login succeeds here.
				accessToken = loginResult.a();			
								
				S_2.b();
				
				String accessTokenValue = accessToken.n();
				String userID = accessToken.m();
				
				Set<String> permissions =  loginResult.b();
				for (String permission : permissions) {
				}
				
				downloadFacebookPicture(accessTokenValue);
				// Native code gets status 1 with the token value and the user ID. Cancel and error
				// report 0 with the same message in both string slots.
				AndroidApi.nativeCallBackFBAuthReult(1,accessTokenValue, userID);
				
			}

			@Override
			public void onCancel() {
				Log.d(TAG,"login onCancel!");
				AndroidApi.nativeCallBackFBAuthReult(0,"Cancel the login","Cancel the login");
				Log.d(TAG,"login end!");
			}
			
			@Override
			public void onError(r_2 exception) {
				Log.d(TAG,"login onError! exception="+exception.toString());
				
				// On an n_2 error the session is ended with the same call logOutFacebook makes,
				// before failure is reported.
				if(exception instanceof n_2){
					D_2.j().o();
				}
				
				AndroidApi.nativeCallBackFBAuthReult(0,"Login error, please try again.","Login error, please try again.");
			}
		});
						
		initShareDialog(m_mainActivity);
		initGameRequestDialog(m_mainActivity);
	}	
	
	/**
	 * Builds the dialog on demand in case setFacebookRegCallback has not run. If it still cannot
	 * be built, nothing is shown.
	 */
	public static void gameRequest(String title, String message){
		initGameRequestDialog(m_mainActivity);
		Log.d(TAG, "gameRequest() title="+title+",message="+message);
		
		if (gameRequestDialog == null) {
			Log.d(TAG, "gameRequestDialog == null");			
			return;
		}
		
		c_2 content = new c_2.b_2()
	        .l(message)	     
	        .m(title)	        
	        .k(c_2.e_2.APP_NON_USERS)
	        .a();
		
		gameRequestDialog.j((c_2)content);		
	}	
	
	/**
	 * Builds the dialog once, and later calls return at once. A null activity or a false E_2.E()
	 * returns without building anything, so a later call can retry.
	 */
	public static void initGameRequestDialog(Activity activity){
		if(activity == null) return;
		if(gameRequestDialog != null){
			return;
		}
		
		
		if(!E_2.E()){
			return;
		}
		
		if(callbackManager == null) callbackManager = m_2.a_2.a();
		// Uses m_mainActivity, not the argument, which serves only as the null check.
		gameRequestDialog = new a_2(m_mainActivity);
		
		gameRequestDialog.h(
				callbackManager,
				new o_2<a_2.f_2>() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onError(r_2 error) {
					}

					@Override
					public void onSuccess(a_2.f_2 result) {	
						String requestId = result.a();
						Log.d(TAG, "FacebookSdk RequestId:" + requestId);
						
						List<String> FBFriendIDs = result.b();
						// Invited IDs are joined with a trailing comma. For example, ["11","22"]
						// gives "11,22," and an empty list gives "".
						String FriendIDAll = "";
						for (int i = 0; i < FBFriendIDs.size(); i++) {
							Log.d(TAG, "FacebookSdk Invite fb id:" + FBFriendIDs.get(i));
							FriendIDAll += FBFriendIDs.get(i)+",";
						}
						
						Log.d(TAG, "FacebookSdk FriendIDAll:" + FriendIDAll);
						
						// Only success is reported to native code, with status 1. Cancel and error
						// send nothing.
						AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,1, FriendIDAll);
					}
		});	
	}
	
	/**
	 * Follows the same build-once, retry-later rules as initGameRequestDialog. Outcomes go to
	 * native code as 1 for success, 0 for cancel and -1 for error, each with
	 * AndroidShare.strStaticTransParam.
	 */
	public static void initShareDialog(Activity activity){
		if(activity == null){
			return;
		}
		if(shareDialog != null){
			return;
		}
		
		
		if(!E_2.E()){
			return;
		}
		
		if(callbackManager == null) callbackManager = m_2.a_2.a();
		shareDialog = new N0.a_2(m_mainActivity);
		
		shareDialog.h(callbackManager,
				new o_2<K0.a_2>() {
					@Override
					public void onSuccess(K0.a_2 result) {
						Log.d(TAG, "share onSuccess!");
						AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,1, AndroidShare.strStaticTransParam);
					}

					@Override
					public void onCancel() {
						Log.d(TAG, "share onCancel!");
						AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,0, AndroidShare.strStaticTransParam);
					}
					
					@Override
					public void onError(r_2 exception) {
						Log.d(TAG, "share onError! error=" + exception.toString());
						AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,-1, AndroidShare.strStaticTransParam);
					}
		});	
	}
	
	/**
	 * A cached token for which o() is false is reused without opening the login UI. Native code
	 * then gets the same status-1 callback as after a fresh login.
	 */
	public static void loginFacebook(){
		Log.d(TAG,"loginFacebook");
		

		e0.a_2 GetToken = e0.a_2.d();
		if(GetToken != null && !GetToken.o() ){
			String accessTokenValue = GetToken.n();
		    String userID = GetToken.m();
		    downloadFacebookPicture(accessTokenValue);
			AndroidApi.nativeCallBackFBAuthReult(1, accessTokenValue, userID);
		}else{
			D_2 instance = D_2.j();
			instance.v(instance.h());
			instance.x(instance.k());
			instance.n(AndroidApi.mainActivity, Arrays.asList(PERMISSION));
			Log.d(TAG,"loginFacebook end");
		}
	}	

	public static void logOutFacebook(){
		Log.d(TAG,"logOutFacebook");
		
		D_2.j().o();
	}
	
	/**
	 * The activity must forward its results here for the callbacks registered on callbackManager
	 * to fire. Results are dropped until the callback manager exists.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		if(callbackManager!=null){
			callbackManager.a(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Only the first page of results is read. The paging object is logged but not followed.
	 */
	public static void getGameFriends(){
		I_2 request = I_2.B(accessToken, 
				"/me/friends", 
				new I_2.b_2() {

			@Override
			public void onCompleted(N_2 response) {
				Log.d(TAG,"getGameFriends() onCompleted!");
				
				JSONObject friendsJsonObject = response.c();
				JSONArray friendList = null;
				
				if(friendsJsonObject != null){
					friendList = friendsJsonObject.optJSONArray("data");
				}
				
				if(friendList != null){
					for(int i=0;i<friendList.length();i++){
						JSONObject friend = friendList.optJSONObject(i);

						String userId = friend.optString("id");
						String userName = friend.optString("name");
						
						JSONObject pictureJsonObject = friend.optJSONObject("picture");
						JSONObject dataJsonObject = pictureJsonObject.optJSONObject("data");
						String logoUrl = dataJsonObject.optString("url");
					}
				}
				
				JSONObject pagingJsonObject = null;
				
				if(friendsJsonObject !=null ){
					pagingJsonObject = friendsJsonObject.optJSONObject("paging");
				}
				
				if(pagingJsonObject !=null ){
					Log.d(TAG,"getGameFriends() paging="+pagingJsonObject.toString());
				}							
			}						
		});
		
		Bundle params = new Bundle();
		// Asks for each friend's id, name and a 128-pixel-wide picture.
		params.putString("fields", "id,name,picture.width(128)");
		request.H(params);
		request.l();
	}

	public static void getNoGameFriends(){
		I_2 request = I_2.B(accessToken, 
				"/me/invitable_friends", 
				new I_2.b_2() {

			@Override
			public void onCompleted(N_2 response) {
				Log.d(TAG,"getNoGameFriends() onCompleted!");
				
				JSONObject friendsJsonObject = response.c();
				JSONArray friendList = null;
				
				if(friendsJsonObject != null){
					friendList = friendsJsonObject.optJSONArray("data");
				}
				
				if(friendList != null){
					for(int i=0;i<friendList.length();i++){
						JSONObject friend = friendList.optJSONObject(i);
						
						String userId = friend.optString("id");
						String userName = friend.optString("name");
						
						JSONObject pictureJsonObject = friend.optJSONObject("picture");
						JSONObject dataJsonObject = pictureJsonObject.optJSONObject("data");
						String logoUrl = dataJsonObject.optString("url");
					}
				}
				
				JSONObject pagingJsonObject = null;
				
				if(friendsJsonObject !=null ){
					pagingJsonObject = friendsJsonObject.optJSONObject("paging");
				}
				
				if(pagingJsonObject !=null ){
					Log.d(TAG,"getNoGameFriends() paging="+pagingJsonObject.toString());
				}							
			}						
		});
		
		Bundle params = new Bundle();
		params.putString("fields", "id,name,picture.width(128)");
		request.H(params);
		request.l();
	}

	public static void downloadFacebookPicture(String token){
	}
	
	/**
	 * True only when a cached token exists and o() is false, the same test loginFacebook uses to
	 * skip the login UI.
	 */
	public static boolean isFacebookLogin(){
		e0.a_2 GetToken = e0.a_2.d();
		return GetToken != null && !GetToken.o();
	}
	
	/**
	 * This does not check o(), so it can return true for a token that isFacebookLogin rejects.
	 */
	public static boolean hasFacebookPermission(String permission){
		e0.a_2 GetToken = e0.a_2.d();
		return GetToken != null && GetToken.k().contains(permission);
	}

	
	/**
	 * Only contentUrl goes into the shared content. title, txt and imageUrl are only logged.
	 */
	public static void shareDialog(String title,String txt,String contentUrl,String imageUrl){
		initShareDialog(m_mainActivity);
		Log.d(TAG,"shareDialog() title = "+title+"content="+txt+"contentUrl="+contentUrl+"imageUrl="+imageUrl); 
		
		if (shareDialog == null) {
			Log.d(TAG, "shareDialog == null");			
			return;
		}
		
		// Returns without sharing when N0.a_2.n reports that g_2 content cannot be shown.
		boolean canShow = N0.a_2.n(g_2.class);
		if(!canShow){
			Log.d(TAG, "shareDialog() canShow = false");
			return;
		}
		
		Log.d(TAG, "shareDialog() 2222222");
				
		if(imageUrl.length() > 4){
			g_2 content = new g_2.a_2().h(Uri.parse(contentUrl)).n();
			shareDialog.j(content);
		}
		else{
			g_2 content = new g_2.a_2().h(Uri.parse(contentUrl)).n();
			shareDialog.j(content);
		}
		
	}

	public static void sharePhoto(String imgPath){
		initShareDialog(m_mainActivity);
		Log.d(TAG, "sharePhoto()");		
		
		if (shareDialog == null) {
			Log.d(TAG, "shareDialog == null");			
			return;
		}
		
		boolean canShow = N0.a_2.n(k_2.class);
		if(!canShow){
			Log.d(TAG, "sharePhoto() Unable to share, please install facebook.");
			return;
		}
		
		// Any failure opening or decoding the file is logged and swallowed. No share outcome
		// reaches native code in that case.
		try{
			Log.d(TAG, "sharePhoto() imgPath="+imgPath);
			
			File imgFile = new  File(imgPath);
			
		    java.io.InputStream imgStream = AndroidApi.mainActivity.getContentResolver().openInputStream(Uri.fromFile(imgFile));
		    Bitmap originBitmap = BitmapFactory.decodeStream(imgStream);
		    imgStream.close();
		    
	        j_2 photo = new j_2.a_2().k(originBitmap).d();
	        k_2 sharePhotoContent = 
	                new k_2.a_2().n(photo).p();
	        shareDialog.j(sharePhotoContent);
		}		
		catch(Exception ex){
			Log.d(TAG, "sharePhoto() Exception="+ex.toString());
			ex.printStackTrace();
		}
		
	}
}
