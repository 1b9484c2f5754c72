/*
 * Dispatches a share request from the game to Android intents or to FacebookSdkLogic, choosing the
 * branch from a numeric share type that arrives as a string, with types 6 to 15 each taking their
 * own branch. Intents start from the activity stored by IniAndroidShare, so that call has to come
 * before any GameShare. GameShare returns nothing. Failures are caught inside it and turned into a
 * Toast posted to the main looper. For type 15 a failure is also reported to native code through
 * AndroidApi.nativeSendShareLogByPlatformType with a result of -1.
 */
package com.pelranor.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelranor.sdk.FacebookSdkLogic;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AndroidShare{
/**
 * Only written by the ActivityNotFoundException handler, where it keeps that exception's message.
 */
public static String msg="";
/**
 * Stays -1 when the type string cannot be parsed, so the handlers then see no known type.
 */
public static int iShareType=-1;
/**
 * Null until IniAndroidShare runs; a share attempted before that throws inside GameShare and ends
 * in the generic "Open exception." toast.
 */
private static Cocos2dxActivity mainActivity;
public static String strStaticTransParam="";
public static String strAppID = "";
public AndroidShare(){

}

/**
 * strFacebookAppID also selects the mode for types 9 and 10, and strImagePath must be longer than
 * four characters for the image types. A null string that gets dereferenced throws here and ends
 * in the generic handler.
 */
public static void GameShare(String strShareType,String strImagePath,String strFacebookAppID,String strMessage,String strDownloadUrl,String strDialogTitle,String strName,String strCaption,String strDescription,String transparam)
{
    System.out.println("GameShare "+strShareType+" "+strDialogTitle+" "+strName+" "+strCaption+" "+strFacebookAppID+" "+strDescription+" "+strDescription+" transparam "+transparam+ "strDownloadUrl="+strDownloadUrl);
    try
    {
        // Kept in statics because the Facebook and WeChat outcome callbacks read iShareType and
        // strStaticTransParam later; the posted toast runnables take this call's values. A type
        // that is not a number leaves no earlier type behind.
        iShareType = -1;
        iShareType= Integer.valueOf(strShareType).intValue();
        strStaticTransParam = transparam;
        // Type 6 sends plain text with no target package, so the system picks the receiver;
        // message "Join" and URL "u" give the text "Join\nu".
        if(iShareType ==6)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, strMessage+"\n"+strDownloadUrl );
            mainActivity.startActivity(intent);
            
            return;
        }
        else if(iShareType ==7)
        {
            System.out.println("FB shareDialog");
            // The fourth argument is always passed as an empty string.
            FacebookSdkLogic.shareDialog(strFacebookAppID, strMessage, strDownloadUrl, "");
            return;
        }
        else if(iShareType ==8)
        {
            System.out.println("FB sharePhoto");
            FacebookSdkLogic.sharePhoto(strImagePath);
            return;
        }
        else if(iShareType ==9)
        {
            System.out.println("open com.whatsapp");
            // When both the app ID and the message are "0", the URL is opened with ACTION_VIEW;
            // the later setAction replaces the ACTION_SEND given to the constructor. Any other app
            // ID except "html" starts nothing and still returns.
            if(strFacebookAppID.equals("0")&& strMessage.equals("0")) 
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.whatsapp");
                Uri uri = Uri.parse(strDownloadUrl);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                mainActivity.startActivity(intent);
            }
            else if(strFacebookAppID.equals("html"))
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.whatsapp");
                intent.setType("text/plain");
                intent.setAction(Intent.ACTION_SEND);
                // WhatsApp gets the URL first and the message second, the reverse of the Messenger
                // branch below.
                intent.putExtra(Intent.EXTRA_TEXT, strDownloadUrl+"\n"+strMessage);
                mainActivity.startActivity(intent);
            }
            return;
        }
        else if(iShareType ==10)
        {
            System.out.println("Messenger  com.facebook.orca");
            // Uses the same "0"/"html" selection as type 9, with the order of text reversed.
            if(strFacebookAppID.equals("0")&& strMessage.equals("0")) 
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.orca");
                Uri uri = Uri.parse(strDownloadUrl);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                mainActivity.startActivity(intent);
            }
            else if(strFacebookAppID.equals("html"))
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.orca");
                intent.setType("text/plain");
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, strMessage+"\n"+strDownloadUrl);
                mainActivity.startActivity(intent);
            }
            return;
        }
        else if(iShareType ==11)
        {
            System.out.println("FB gameRequest");
            FacebookSdkLogic.gameRequest(strFacebookAppID,strMessage);
            return;

        }
        else if(iShareType ==12)
        {
            // An exception thrown by the fallback inside the catch block still reaches the outer
            // handlers, which show no toast for type 12.
            try
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.katana");
                Uri uri = Uri.parse(strDownloadUrl);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                mainActivity.startActivity(intent);
            }catch(android.content.ActivityNotFoundException ex){
                // Facebook app missing: open the trans param as a link instead
                if(transparam.length()>4)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(transparam));
                	mainActivity.startActivity(i);
                }
            }
            return;

        }
        else if(iShareType ==13)
        {
            // The image file's existence is not checked, and the text is attached only when
            // non-empty. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content
            // URI.
            if(strImagePath.length()>4)
            {
                System.out.println("picture share.");
                File file = new File(strImagePath);
                Uri fileUri = FileUriHelper.getFileUri(mainActivity, file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM,  fileUri);
                if(strMessage != null && strMessage.length() > 0){
                    shareIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
                }
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainActivity.startActivity(shareIntent);
            }
            return;
        }
        else if(iShareType ==14)
        {
            System.out.println("new WhatsApp image share");
            // A path that is short or missing ends this type silently, with no report to native
            // code, unlike type 15.
            if(strImagePath == null || strImagePath.length() <= 4)
            {
                return;
            }

            File file = new File(strImagePath);
            if(!file.isFile())
            {
                System.out.println("WhatsApp share image does not exist: " + strImagePath);
                return;
            }

            Uri fileUri = FileUriHelper.getFileUri(mainActivity, file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            if(strMessage != null && strMessage.length() > 0){
                shareIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mainActivity.startActivity(shareIntent);
            return;
        }
        else if(iShareType ==15)
        {
            System.out.println("new Facebook image share");
            if(strImagePath == null || strImagePath.length() <= 4)
            {
                // Result -1 tells the native side that the share did not start.
                AndroidApi.nativeSendShareLogByPlatformType(iShareType, -1, strStaticTransParam);
                return;
            }

            File file = new File(strImagePath);
            if(!file.isFile())
            {
                System.out.println("Facebook share image does not exist: " + strImagePath);
                AndroidApi.nativeSendShareLogByPlatformType(iShareType, -1, strStaticTransParam);
                return;
            }

            Uri fileUri = FileUriHelper.getFileUri(mainActivity, file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            if(strMessage != null && strMessage.length() > 0){
                shareIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mainActivity.startActivity(shareIntent);
            return;
        }

        // A number that parses but matches none of the types ends here with nothing started.
        return;
    }catch (android.content.ActivityNotFoundException ex) {
        System.out.println("GameShare ActivityNotFoundException:" + ex.getMessage());
        msg=ex.getMessage();
        final int iType = iShareType;
        final String strTrans = strStaticTransParam;
        // Toast must run on the UI thread, so it is posted to the main looper whatever thread
        // called GameShare.
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            public void run(){
                // Types 6, 12 and 13 get no toast here. Only type 15 also reports the failure to
                // native code.
                if(iType == 15)
                {
                    Toast.makeText(AndroidApi.mainActivity, "Please Install Facebook.", Toast.LENGTH_LONG).show();
                    AndroidApi.nativeSendShareLogByPlatformType(iType, -1, strTrans);
                }
                else if(iType == 9 || iType == 14)
                {
                    Toast.makeText(AndroidApi.mainActivity, "Please Install WhatsApp.", Toast.LENGTH_LONG).show();
                }
                else if(iType == 10)
                {
                    Toast.makeText(AndroidApi.mainActivity, "Please Install Facebook Messenger.", Toast.LENGTH_LONG).show();
                }
            }
        });


    }catch (Exception e) {
        // A type string that is not a number lands here with iType -1, so only the toast appears.
        System.out.println("GameShare Exception:" + e.getMessage());
        final int iType = iShareType;
        final String strTrans = strStaticTransParam;
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            public void run(){
                Toast.makeText(AndroidApi.mainActivity, "Open exception.", Toast.LENGTH_LONG).show();
                if(iType == 15)
                    AndroidApi.nativeSendShareLogByPlatformType(iType, -1, strTrans);
            }
        });
    }
}


/**
 * Must run before GameShare, which needs this activity to start intents.
 */
public static void IniAndroidShare(Cocos2dxActivity activity)
{
    mainActivity =activity;
}



}
