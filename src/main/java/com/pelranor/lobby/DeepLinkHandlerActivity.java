/*
 * Forwards a deep-link URI or a push-notification click to the lobby activity and finishes at
 * once. Push extras are copied only when the incoming intent is a push click.
 */
package com.pelranor.lobby;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 轻量级 Activity：接收 deep link 及推送点击，并转发到 lobby。
 */
public class DeepLinkHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The state is read before the intent is examined and goes out with the forwarded push
		// data.
		int pushClickState = lobby.getPushClickState();

		final Intent currentIntent = getIntent();
		boolean fromPush = false;
		Uri uri = null;
		if (currentIntent != null) {
			uri = getIntent().getData();
			fromPush = lobby.isPushClickIntent(getIntent());
		}

		Intent i = new Intent(this, lobby.class);
		// 复用已有任务栈并把 lobby 提到最前
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (uri != null) {
			i.setData(uri);
		}

		if(fromPush){
			i.putExtra("from_push", "1");
			i.putExtra(lobby.PUSH_CLICK_STATE_EXTRA, pushClickState);
			// Keys with no string value are skipped, so lobby sees only the keys the push carried.
			for (String key : lobby.PUSH_DATA_KEYS) {
				String value = getIntent().getStringExtra(key);
				if (value != null) {
					i.putExtra(key, value);
				}
			}
		}

		startActivity(i);
		finish();
	}
}
