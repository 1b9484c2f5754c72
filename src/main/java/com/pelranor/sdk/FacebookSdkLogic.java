/*
 * Wraps the Facebook SDK for a native game layer, keeping the main activity, one CallbackManager
 * and two lazily built dialogs in static fields. initFacebookSdk stores the activity and should
 * run before setFacebookRegCallback, which registers the login callback and tries to build the
 * share and game-request dialogs from that activity. Login, share and request outcomes go back to
 * native code through AndroidApi callbacks, with 1 meaning success. None of these callbacks fire
 * unless the activity forwards its results to onActivityResult. The friend queries run
 * asynchronously with the token saved by the last successful login callback.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidShare;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookSdkLogic {

	private static final String TAG = FacebookSdkLogic.class.getSimpleName()+" ";
	
	/**
	 * Read permissions asked for when loginFacebook has no usable cached token and must open the
	 * login UI.
	 */
	private static final String[] PERMISSION = {"public_profile", "user_friends", "user_gender" };
	/**
	 * Shared by the login callback and both dialogs, and created by whichever of
	 * setFacebookRegCallback, initGameRequestDialog or initShareDialog runs first.
	 */
	private static CallbackManager callbackManager = null;
	/**
	 * Stays null until initGameRequestDialog finds both an activity and an initialized SDK;
	 * gameRequest returns early while it is null.
	 */
	private static GameRequestDialog gameRequestDialog = null;
	/**
	 * Stays null under the same conditions as gameRequestDialog; shareDialog and sharePhoto return
	 * early while it is null.
	 */
	private static ShareDialog shareDialog = null;
	/**
	 * Set only by initFacebookSdk and read by the dialog builders, while loginFacebook and
	 * sharePhoto use AndroidApi.mainActivity instead.
	 */
	private static Activity m_mainActivity=null;
	/**
	 * Assigned only in the login onSuccess callback, not on the cached-token path of
	 * loginFacebook, and used as the token for both friend queries.
	 */
	private static AccessToken accessToken = null;
	
	/**
	 * Stores the activity and turns off automatic app event logging; it registers no callbacks and
	 * builds no dialogs.
	 */
	public static void initFacebookSdk(Activity activity){
		m_mainActivity = activity;

		FacebookSdk.setAutoLogAppEventsEnabled(false);
	}
	
	/**
	 * The login and both dialogs register against one callback manager. Whichever comes first
	 * creates it, so a dialog built on demand before this call shares it too.
	 */
	public static void setFacebookRegCallback(){
		if(callbackManager == null) callbackManager = CallbackManager.Factory.create();
		
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				accessToken = loginResult.getAccessToken();			
								
				// Starts an asynchronous profile fetch for the new token; the result is not
				// awaited before native code is called back.
				Profile.fetchProfileForCurrentAccessToken();
				
				String accessTokenValue = accessToken.getToken();
				String userID = accessToken.getUserId();
				
				Set<String> permissions =  loginResult.getRecentlyGrantedPermissions();
				for (String permission : permissions) {
				}
				
				downloadFacebookPicture(accessTokenValue);
				// Status 1 carries the token string and the user ID, the same shape loginFacebook
				// sends for a cached token.
				AndroidApi.nativeCallBackFBAuthReult(1,accessTokenValue, userID);
				
			}

			@Override
			public void onCancel() {
				Log.d(TAG,"login onCancel!");
				// Status 0 with the same text in both slots, so native code sees cancel as a
				// failed login.
				AndroidApi.nativeCallBackFBAuthReult(0,"Cancel the login","Cancel the login");
				Log.d(TAG,"login end!");
			}
			
			@Override
			public void onError(FacebookException exception) {
				Log.d(TAG,"login onError! exception="+exception.toString());
				
				// On a FacebookAuthorizationException the session is ended with the same call
				// logOutFacebook makes, before failure is reported.
				if(exception instanceof FacebookAuthorizationException){
					LoginManager.getInstance().logOut();
				}
				
				AndroidApi.nativeCallBackFBAuthReult(0,"Login error, please try again.","Login error, please try again.");
			}
		});
						
		// If the activity is null or the SDK is not yet initialized these leave the dialogs null,
		// and gameRequest or the share methods retry the build on their first use.
		initShareDialog(m_mainActivity);
		initGameRequestDialog(m_mainActivity);
	}	
	
	/**
	 * Builds the dialog on demand and shows a request limited by the APP_NON_USERS filter; its
	 * outcome arrives later through the callback set in initGameRequestDialog.
	 */
	public static void gameRequest(String title, String message){
		initGameRequestDialog(m_mainActivity);
		Log.d(TAG, "gameRequest() title="+title+",message="+message);
		
		if (gameRequestDialog == null) {
			Log.d(TAG, "gameRequestDialog == null");			
			return;
		}
		
		GameRequestContent content = new GameRequestContent.Builder()
	        .setMessage(message)	     
	        .setTitle(title)	        
	        .setFilters(GameRequestContent.Filters.APP_NON_USERS)
	        .build();
		
		gameRequestDialog.show(content);		
	}	
	
	/**
	 * Builds the dialog once, and later calls return at once. A null activity or a false
	 * FacebookSdk.isInitialized() returns without building anything, so a later call can retry.
	 */
	public static void initGameRequestDialog(Activity activity){
		if(activity == null) return;
		if(gameRequestDialog != null){
			return;
		}
		
		
		if(!FacebookSdk.isInitialized()){
			return;
		}
		
		if(callbackManager == null) callbackManager = CallbackManager.Factory.create();
		// Built from m_mainActivity, not the parameter; every call in this class passes
		// m_mainActivity, so the two agree here.
		gameRequestDialog = new GameRequestDialog(m_mainActivity);
		
		gameRequestDialog.registerCallback(
				callbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {
					// Cancel and error are not reported to native code; only a sent request
					// produces a callback.
					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException error) {
					}

					@Override
					public void onSuccess(GameRequestDialog.Result result) {	
						String requestId = result.getRequestId();
						Log.d(TAG, "FacebookSdk RequestId:" + requestId);
						
						List<String> FBFriendIDs = result.getRequestRecipients();
						// Joins the recipient IDs with a trailing comma: recipients "11" and "22"
						// give "11,22,", and an empty list gives "".
						String FriendIDAll = "";
						for (int i = 0; i < FBFriendIDs.size(); i++) {
							Log.d(TAG, "FacebookSdk Invite fb id:" + FBFriendIDs.get(i));
							FriendIDAll += FBFriendIDs.get(i)+",";
						}
						
						Log.d(TAG, "FacebookSdk FriendIDAll:" + FriendIDAll);
						
						// Reported as status 1 under the share type held in
						// AndroidShare.iShareType, with the joined IDs as the extra parameter.
						AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,1, FriendIDAll);
					}
		});	
	}
	
	/**
	 * Follows the same gating as initGameRequestDialog: a null activity, an existing dialog or an
	 * uninitialized SDK returns without building.
	 */
	public static void initShareDialog(Activity activity){
		if(activity == null){
			return;
		}
		if(shareDialog != null){
			return;
		}
		
		
		if(!FacebookSdk.isInitialized()){
			return;
		}
		
		if(callbackManager == null) callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(m_mainActivity);
		
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Log.d(TAG, "share onSuccess!");
						// Share outcomes map to 1 for success, 0 for cancel and -1 for error, each
						// passing AndroidShare.strStaticTransParam back unchanged.
						AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,1, AndroidShare.strStaticTransParam);
					}

					@Override
					public void onCancel() {
						Log.d(TAG, "share onCancel!");
						AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,0, AndroidShare.strStaticTransParam);
					}
					
					@Override
					public void onError(FacebookException exception) {
						Log.d(TAG, "share onError! error=" + exception.toString());
						AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType,-1, AndroidShare.strStaticTransParam);
					}
		});	
	}
	
	/**
	 * A cached token that is not expired is reused without opening the login UI. Native code
	 * then gets the same status-1 callback as after a fresh login.
	 */
	public static void loginFacebook(){
		Log.d(TAG,"loginFacebook");
		

		AccessToken cachedToken = AccessToken.getCurrentAccessToken();
		if(cachedToken != null && !cachedToken.isExpired() ){
			String accessTokenValue = cachedToken.getToken();
		    String userID = cachedToken.getUserId();
		    downloadFacebookPicture(accessTokenValue);
			AndroidApi.nativeCallBackFBAuthReult(1, accessTokenValue, userID);
		}else{
			LoginManager instance = LoginManager.getInstance();
			// Reassigning the current login behavior and default audience leaves both as they
			// were.
			instance.setLoginBehavior(instance.getLoginBehavior());
			instance.setDefaultAudience(instance.getDefaultAudience());
			// The login UI result returns through onActivityResult into the callback that
			// setFacebookRegCallback registers, so no result is reported before that registration.
			instance.logInWithReadPermissions(AndroidApi.mainActivity, Arrays.asList(PERMISSION));
			Log.d(TAG,"loginFacebook end");
		}
	}	

	public static void logOutFacebook(){
		Log.d(TAG,"logOutFacebook");
		
		// Clears the current token, so the next loginFacebook and isFacebookLogin find no cached
		// token.
		LoginManager.getInstance().logOut();
	}
	
	/**
	 * The activity must forward its results here for the callbacks registered on callbackManager
	 * to fire. Results are dropped until the callback manager exists.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		if(callbackManager!=null){
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Requests id, name and a 128-pixel-wide picture for each entry of /me/friends, fetching only
	 * the first page and logging the paging object if one comes back.
	 */
	public static void getGameFriends(){
		GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, 
				"/me/friends", 
				new GraphRequest.Callback() {

			@Override
			public void onCompleted(GraphResponse response) {
				Log.d(TAG,"getGameFriends() onCompleted!");
				
				// A response without a JSON body leaves friendsJsonObject null, which skips both
				// the entry loop and the paging log.
				JSONObject friendsJsonObject = response.getJSONObject();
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
		params.putString("fields", "id,name,picture.width(128)");
		request.setParameters(params);
		request.executeAsync();
	}

	/**
	 * Same query and parsing as getGameFriends, but against /me/invitable_friends.
	 */
	public static void getNoGameFriends(){
		GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, 
				"/me/invitable_friends", 
				new GraphRequest.Callback() {

			@Override
			public void onCompleted(GraphResponse response) {
				Log.d(TAG,"getNoGameFriends() onCompleted!");
				
				JSONObject friendsJsonObject = response.getJSONObject();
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
		request.setParameters(params);
		request.executeAsync();
	}

	public static void downloadFacebookPicture(String token){
	}
	
	/**
	 * True only when a cached token exists and is not expired, the same test loginFacebook uses to
	 * skip the login UI.
	 */
	public static boolean isFacebookLogin(){
		AccessToken cachedToken = AccessToken.getCurrentAccessToken();
		return cachedToken != null && !cachedToken.isExpired();
	}
	
	/**
	 * This does not check isExpired(), so it can return true for a token that isFacebookLogin
	 * rejects.
	 */
	public static boolean hasFacebookPermission(String permission){
		AccessToken cachedToken = AccessToken.getCurrentAccessToken();
		return cachedToken != null && cachedToken.getPermissions().contains(permission);
	}

	
	/**
	 * Builds the dialog on demand and shares a link made from contentUrl alone; title, txt and
	 * imageUrl only appear in the log.
	 */
	public static void shareDialog(String title,String txt,String contentUrl,String imageUrl){
		initShareDialog(m_mainActivity);
		Log.d(TAG,"shareDialog() title = "+title+"content="+txt+"contentUrl="+contentUrl+"imageUrl="+imageUrl); 
		
		if (shareDialog == null) {
			Log.d(TAG, "shareDialog == null");			
			return;
		}
		
		// Returns without sharing when ShareDialog.canShow reports that ShareLinkContent cannot be
		// shown.
		boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
		if(!canShow){
			Log.d(TAG, "shareDialog() canShow = false");
			return;
		}
		
		Log.d(TAG, "shareDialog() 2222222");
				
		// Both branches build the same ShareLinkContent from contentUrl.
		if(imageUrl.length() > 4){
			ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentUrl)).build();
			shareDialog.show(content);
		}
		else{
			ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentUrl)).build();
			shareDialog.show(content);
		}
		
	}

	/**
	 * Decodes the image file into a Bitmap and shows it in the share dialog, so the outcome
	 * reaches native code through the dialog callback.
	 */
	public static void sharePhoto(String imgPath){
		initShareDialog(m_mainActivity);
		Log.d(TAG, "sharePhoto()");		
		
		if (shareDialog == null) {
			Log.d(TAG, "shareDialog == null");			
			return;
		}
		
		boolean canShow = ShareDialog.canShow(SharePhotoContent.class);
		if(!canShow){
			Log.d(TAG, "sharePhoto() Unable to share, please install facebook.");
			return;
		}
		
		try{
			Log.d(TAG, "sharePhoto() imgPath="+imgPath);
			
			File imgFile = new  File(imgPath);
			
		    // The file is opened through the content resolver as a file URI made from the given
		    // path.
		    java.io.InputStream imgStream = AndroidApi.mainActivity.getContentResolver().openInputStream(Uri.fromFile(imgFile));
		    Bitmap originBitmap = BitmapFactory.decodeStream(imgStream);
		    // The stream is closed right after decoding, since the Bitmap holds the full image
		    // from then on.
		    imgStream.close();
		    
	        SharePhoto photo = new SharePhoto.Builder().setBitmap(originBitmap).build();
	        SharePhotoContent sharePhotoContent = 
	                new SharePhotoContent.Builder().addPhoto(photo).build();
	        shareDialog.show(sharePhotoContent);
		}		
		catch(Exception ex){
			// A failure to open, decode or show is only logged; native code receives no share
			// callback for it.
			Log.d(TAG, "sharePhoto() Exception="+ex.toString());
			ex.printStackTrace();
		}
		
	}
}
