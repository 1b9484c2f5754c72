/*
 * Unity host activity that keeps the screen on, stores the first created instance in a static
 * field, initializes AndroidApi on create, and forwards results, new intents and pause, resume and
 * destroy events to AndroidApi.
 */
package com.unity3d;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.base.AndroidApi;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityAndroidActivity extends UnityPlayerActivity{

	
	private static final String TAG = UnityAndroidActivity.class.getSimpleName() + " ";
	public static UnityAndroidActivity instance = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
		// Forwarded only after the superclass has handled the result.
		AndroidApi.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate()");
	    
	    super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//set always bright

		// Only the first created activity is stored; later instances leave the field unchanged.
		if(instance == null)
		{
			instance = this;
		}

		// Passes UnityPlayer.currentActivity and its runtime class rather than this, after
		// super.onCreate has run.
		AndroidApi.IniAndroidApi(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getClass());
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");

        // Unity is notified before AndroidApi tears down and before the superclass destroys the
        // activity.
        AndroidApi.SendUnityMsg("onDestroy", 0, "");
		AndroidApi.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		Log.d(TAG, "onNewIntent()");
		super.onNewIntent(intent);
		
		// Stores the new intent before CheckUnityData runs, so getIntent then returns it rather
		// than the launch intent.
		setIntent(intent);
		AndroidApi.CheckUnityData();
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
	    super.onPause();

        AndroidApi.SendUnityMsg("onPause", 0, "");
	}
	
	@Override
	public void onRestart() {
		Log.d(TAG, "onRestart()");
	    super.onRestart();

	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
	    super.onResume();

        AndroidApi.SendUnityMsg("onResume", 0, "");
	}
	
	@Override
	public void onStart() {
		Log.d(TAG, "onStart()");
	    super.onStart();
	}
	
	@Override
	public void onStop() {
		Log.d(TAG, "onStop()");
	    super.onStop();
	}
	
}
