/*
 * Shows a system notification for incoming data messages while the app is in the background and
 * passes refreshed tokens to tracking code. onMessageReceived drops messages when lobby reports
 * the app in the foreground or when data lacks a non-empty title or body. sendNotification then
 * builds an intent to DeepLinkHandlerActivity carrying the push keys and optional link, wraps it
 * in a one-shot PendingIntent and posts it.
 */
package com.pelranor.lobby;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelranor.common.AndroidApi;

import java.util.Map;

public class MyFCMService extends FirebaseMessagingService {

	/*************消息通道****************/
	private static final String CHANNEL_ID = "game_notification_channel";



	private void sendNotification(String title, String body, Map<String,String> data, String messageId) {
		String link = data.get("link");
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Game Notifications", NotificationManager.IMPORTANCE_DEFAULT);
			// Creating a channel whose ID already exists does not make a duplicate, so this can
			// run on every message.
			notificationManager.createNotificationChannel(channel);
		}

		int notificationId;
		if(messageId != null){
			// Masking clears the sign bit so the ID is non-negative; the same message ID always
			// maps to the same notification, replacing rather than stacking it.
			notificationId = messageId.hashCode() & 0x7fffffff;
		} else {
			// Without a message ID, the low 31 bits of the current time serve as the ID.
			notificationId = (int) (System.currentTimeMillis() & 0x7fffffff);
		}

		Intent intent = new Intent(this, DeepLinkHandlerActivity.class);
		intent.putExtra("from_push", "1");
		for (String key : lobby.PUSH_DATA_KEYS) {
			String value = data.get(key);
			if (value != null) {
				intent.putExtra(key, value);
			}
		}
		if (link != null && !link.isEmpty()) {
			intent.setData(Uri.parse(link));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Using the notification ID as request code keeps each notification's PendingIntent and
		// extras separate.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(getApplicationContext().getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(body)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);

		notificationManager.notify(notificationId, builder.build());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		//  已在前台：不重复弹出系统通知
		if (lobby.isAppForeground) {
			return;
		}

		// 仅处理 data-only + title/body 在 data 中的消息
		final Map<String, String> data = remoteMessage.getData();
		String title = data.get("title");
		String body = data.get("body");

		if (title == null || title.isEmpty() || body == null || body.isEmpty()) {
			Log.w("FCM", "skip message without data title/body, id=" + remoteMessage.getMessageId());
			return;
		}

		sendNotification(title, body, data, remoteMessage.getMessageId());
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		// The new token goes to AppsFlyer uninstall tracking and to AndroidApi with the
		// application context.
		AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
		AndroidApi.OnNewTokenFromService(getApplicationContext(),token);
	}

}
