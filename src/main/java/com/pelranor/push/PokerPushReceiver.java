/*
 * Restarts the push service when the user unlocks the device or the device finishes booting. It
 * starts the service only if no push client exists yet and the lobby config allows push. Any
 * exception, such as a null action, is caught and logged.
 */
package com.pelranor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PokerPushReceiver  extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			System.out.println("PokerPushReceiver onReceive  --- " +intent.getAction());
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT) || intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
			{
				System.out.println("PokerPushReceiver onReceive  -------- ok---single lobby,"  + PokerPushServiceDoMiNo.CheckLobbyInfo(context) );
				// A non-null static pushClient means the service already ran in this process, so
				// it is not started a second time.
				if(  PokerPushServiceDoMiNo.pushClient == null && PokerPushServiceDoMiNo.CheckLobbyInfo(context) > 0)
				{
					System.out.println("PokerPushReceiver onReceive  -------- ok2---single lobby"  );
					// Setting the package limits the action-named intent to this app.
					Intent pushService = new Intent(PokerPushServiceDoMiNo.class.getName());
					pushService.setPackage(context.getPackageName());
					// A service started this way must call startForeground, which onStartCommand
					// does on these versions.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
						context.startForegroundService(pushService);
					}else{
						context.startService(pushService);
					}
				}
			}
		}
		catch(Exception e )
		{
			System.out.println("PokerPushReceiver onReceive Exception:" + e.getMessage() );
		}
	}
	
}
