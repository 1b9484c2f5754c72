/*
 * Background push service for the lobby app. It holds a single static TCPClientReadThread, created
 * in onCreate with the service as its context. ShowMsg turns messages into notifications that open
 * the lobby activity. On Android O and later, onStartCommand creates the notification channel that
 * ShowMsg also uses. It enters the foreground briefly and leaves it again from a helper thread.
 * Integer preferences are read through a static in-memory cache that SetSharedPreferencesInt
 * updates after each write.
 */
package com.pelranor.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.pelranor.common.AndroidApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PokerPushServiceDoMiNo  extends Service
{
	public static String TAG = PokerPushServiceDoMiNo.class.getSimpleName();
	/**
	 * Static and shared with PokerPushReceiver, which uses a non-null value to skip restarting the
	 * service.
	 */
	public static TCPClientReadThread pushClient = null; 
	public static Bitmap bmIcon = null;
	/**
	 * Static, so the cache outlives single service instances. Only the two preference methods read
	 * or write it.
	 */
	private static HashMap<String,Integer> mapCache = new HashMap<String,Integer>();
	/**
	 * Used both as the notification ID and as the PendingIntent request code. It increments after
	 * every ShowMsg call.
	 */
	static int iCount = 1;
	Random rand = new Random();
	public List<DelayPushMsg> listdelayPushMsg = new ArrayList<DelayPushMsg>();
	SharedPreferences spPush = null;
	
	/**
	 * Reads if_forbid_push from the agent_info section of the agent.txt asset. A value of 1
	 * returns 0 (push forbidden), and any other value returns 1.
	 */
	public static int CheckLobbyInfo(Context context)
	{
		int iForbidPush = PokerConf.AssetsGetValueInt( context, "if_forbid_push", "agent.txt", "agent_info");
		return  iForbidPush == 1?0:1;
	}

	/**
	 * Returns null if there is no context, no key, no package info or no metadata, or if the key
	 * is absent.
	 */
	public String getMetaValue(String metaKey) {
		Bundle metaData = null;
		String metaValue = null;
		if (getApplicationContext() == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(getApplicationContext().getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				metaValue = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return metaValue;
	}

	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String metaValue = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				metaValue = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return metaValue;
	}

	/**
	 * Returns 0 in the same missing cases. Bundle.getInt also gives 0 for an absent key, so a
	 * stored 0 cannot be told apart from a missing key.
	 */
	public int getMetaIntValue(String metaKey) {
		Bundle metaData = null;
		int iMetaValue = 0;
		if (getApplicationContext() == null || metaKey == null) {
			return 0;
		}
		try {
			ApplicationInfo ai = getApplicationContext().getPackageManager()
					.getApplicationInfo(getApplicationContext().getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				iMetaValue = metaData.getInt(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return iMetaValue;
	}
	
	
	
	/**
	 * Looks only at the most recent task. It is true when that task's top activity belongs to this
	 * package.
	 */
	boolean CheckIfAppRun()
	{
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> listTask = am.getRunningTasks(1);
		if ( listTask.size() > 0 )
		{
			if ( listTask.get(0).topActivity.getPackageName().equalsIgnoreCase(getPackageName() ) )
			{
				System.out.println("CheckIfAppRun run IMPORTANCE_FOREGROUND" );
				return true;
			}
			System.out.println("CheckIfAppRun run IMPORTANCE_BACKGROUND " + listTask.get(0).topActivity.getPackageName() );
		}
		System.out.println("CheckIfAppRun run IMPORTANCE_BACKGROUND");
		return false;
	}
		
	@Override
    public IBinder onBind(Intent arg0) 
    {
    	System.out.println(" PushService  onBind----");
        return null; 
    }
	
	/**
	 * Forces both sides to 96 whenever either side exceeds 96, so the aspect ratio is lost. For
	 * example, 192x144 scales by 0.5 and 0.667. A 64x120 image scales by 1.5 and 0.8, which widens
	 * it. Images no larger than 96 on either side come back unchanged.
	 */
	public Bitmap createBitmapThumbnail( Bitmap bitMap )  
	{
	    int newWidth=96;
	    int newHeight=96;
	    int width = bitMap.getWidth();  
	    int height = bitMap.getHeight();  
	    if(newWidth<width||newHeight<height)
	    {
		    float scaleWidth=((float)newWidth)/width;  
		    float scaleHeight=((float)newHeight)/height; 
		    Matrix matrix = new Matrix();  
		    matrix.postScale(scaleWidth, scaleHeight);  
		    bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix,true);
	    }
	    return bitMap;  
	}  
 	
    @Override
    public void onCreate() 
    {
        super.onCreate();
        
        // The icon is static, so it is decoded and shrunk once per process and then reused as the
        // large icon in every notification.
        if ( bmIcon == null )
        {
        	bmIcon = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon", "drawable", getPackageName()));
        	bmIcon = createBitmapThumbnail(bmIcon);
        }
        
    	System.out.println(TAG +  " PushService  onCreate----" + "single lobby");
 
    	// Static, so a second service instance in the same process reuses the existing client.
    	if ( pushClient == null ) pushClient = new TCPClientReadThread("", 0, this);
    	
    }
    
    @SuppressLint("NewApi")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	System.out.println(TAG +  " PushService  onStartCommand"+ "single lobby----" );
    	int startType = Service.START_STICKY;
    	
    	// Creates the channel that ShowMsg posts to. It then goes foreground at once to meet the
    	// foreground-service start requirement.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
	    	
	    	String CHANNEL_ONE_ID = "20190223";
	        String CHANNEL_ONE_NAME = "20190223";
	        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
	        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        manager.createNotificationChannel(notificationChannel);
	        Notification notification = new Notification.Builder(this, CHANNEL_ONE_ID).build();
	        startForeground(20181115, notification);
    	}
        // leave foreground state again after a short delay
    	Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(3000L);
					// Removing the foreground state also removes its notification. This runs 3000
					// ms after each start command.
					stopForeground(true);
				} catch (InterruptedException e) {
					System.out.println(TAG + "PokerRestartService Exception:"+ e.getMessage());
				}
			}
		});
    	t.start();
    	
        return super.onStartCommand(intent, startType, startId);
    }
    
    public void onDestroy() 
    {
    	super.onDestroy(); 
    	System.out.println(" PushService  onDestroy ----");
    }


    
	public boolean CheckNetStatus()
	{
		 ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		 if ( networkInfo == null ) return false;
		 // True only when an active network exists and reports itself as both available and
		 // connected.
		 return (  networkInfo==null || networkInfo!=null&&networkInfo.isAvailable()&&networkInfo.isConnected() );
	}
	
	
	public int GetVersionNum()
	{
		 PackageManager pm = getPackageManager();
		 String strVersionName = "";
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(),0);
			strVersionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		if ( strVersionName.length() == 0 ) return 0;
        // Parses versionName as a float, so a name such as 1.2.3 throws. The 0.001 margin keeps
        // truncation from losing one when the float lands just below the decimal. For example,
        // "2.5" gives 2.501, then 250.1, which truncates to 250.
        float fVersion = Float.valueOf(strVersionName) + 0.001f;
        return (int)(fVersion*100);
	}

	
	public int GetSharedPreferencesInt(String strKey)
	{
		// A cached value wins over storage. A missing key stores and caches 0, and any exception
		// returns 0 without caching.
		Integer cachedValue = mapCache.get( strKey );
		try
		{
			if ( cachedValue != null ) return cachedValue;
			if ( spPush == null )
			{
				spPush = PreferenceManager.getDefaultSharedPreferences(this);
			}
			int iValue = spPush.getInt( strKey, 0 );
			mapCache.put(strKey, iValue );
			return iValue;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	public void SetSharedPreferencesInt(String strKey, int iValue)
	{
		try
		{
			if ( spPush == null )
			{
				spPush = PreferenceManager.getDefaultSharedPreferences(this);
			}
			// commit writes synchronously, and the cache is updated only after the write, so later
			// reads return the stored value.
			SharedPreferences.Editor editor = spPush.edit();
			editor.putInt( strKey, iValue);
			editor.commit();
			Integer cachedValue = mapCache.get( strKey );
			if ( cachedValue != null )
			{
				mapCache.remove(strKey);
			}
			mapCache.put(strKey, iValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void  ShowMsg(String strTitle,String strContent,String strUrl,String strMsg, boolean bForbidSound )
	{
		try
		{
			// Posted on the channel that onStartCommand creates; API 26 and later drop a notification without one.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "20190223");
			mBuilder.setAutoCancel(true);
			mBuilder.setContentTitle(strTitle);
			mBuilder.setContentText(strContent);
			if ( bForbidSound ) mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
			else mBuilder.setDefaults(Notification.DEFAULT_ALL);		
			mBuilder.setLargeIcon(bmIcon);
			mBuilder.setSmallIcon(getResources().getIdentifier("lobby32", "drawable", getPackageName()));
			mBuilder.setTicker(strTitle);
			
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(strContent));  //支持多行文本
			Intent intent = new Intent();
			// Tapping the notification launches the lobby activity as a new task.
			intent.setComponent(new ComponentName(getPackageName(), "com.pelranor.lobby.lobby"));
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setAction(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if  ( strMsg.length()>0 || strUrl.length() >5 && strUrl.indexOf("http") == 0 )
			{
				Bundle bl = new Bundle();
				if  ( strMsg.length()>0 )   bl.putString("push_Msg", strMsg);
				if ( strUrl.length() > 5 && strUrl.indexOf("http") == 0 )
				{
					bl.putString("push_IniUrl", strUrl);
				}
				bl.putInt("push_Count", iCount);
				intent.putExtras(bl);
			}
			// The request code changes with each call. FLAG_UPDATE_CURRENT therefore never
			// overwrites the extras of an earlier, still-pending notification.
			PendingIntent  resultPendingIntent = PendingIntent.getActivity(this,iCount,intent,PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);		
			NotificationManager manager = (NotificationManager) getSystemService(  Context.NOTIFICATION_SERVICE);
			manager.notify(iCount, mBuilder.build());	 
		}
		catch(Exception e )
		{
			e.printStackTrace();
		}
		// Runs even after a caught exception, so IDs are never reused within a process.
		iCount++;
	}
	
	
	
}
