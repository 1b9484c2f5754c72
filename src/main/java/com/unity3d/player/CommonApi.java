/*
 * Static helpers: one hides the loading view of the current player activity, the other sets a
 * result carrying login data on the current activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class CommonApi {
	public static final String TAG = CommonApi.class.getSimpleName() + " ";
	
	public static void CallBackUnityLoadEnd(int handler)
	{
		UnityPlayerActivity activity = UnityPlayerActivity.getInstance();
		// Does nothing when no instance exists or it is finishing.
		if(activity != null)
		{
			if(activity.isFinishing() == false)
			{
				activity.safeHideLoading(handler);
			}
		}
	}
	 
    public static void OpenActivity(final String strActivityName, final String szUserLoginData) {
    	Log.d(TAG, "OpenActivity,strActivityName=" + strActivityName);
    	try
    	{
            Intent intent = new Intent();
            // The data goes under the UNITY_DATA extra with RESULT_OK; nothing is started or
            // finished here, and exceptions are only logged.
            intent.putExtra("UNITY_DATA", szUserLoginData);
            UnityPlayer.currentActivity.setResult(Activity.RESULT_OK, intent);
    	}
    	catch (Exception e) {
    		Log.d(TAG, "OpenActivity Exception: " + e.getMessage());
		}	
    }
}
