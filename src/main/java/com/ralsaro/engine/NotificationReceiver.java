/*
 * Turns a broadcast into a status bar notification. The message text comes from an intent extra, a
 * bundled sound is attached when the useSound extra is true, and tapping the notification opens
 * EngineActivity.
 */
package com.ralsaro.engine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver{
	public static final String NotificationMessage = "message";
	public static final String NotificationUseSound = "useSound";
	public static final String NotificationSoundName = "soundName";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String message = intent.getStringExtra(NotificationMessage);
		boolean sound  = intent.getBooleanExtra(NotificationUseSound, false);
		intent.getStringExtra(NotificationSoundName);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setContentTitle("NYAN!!!")
		.setContentText(message)
		.setSmallIcon(R.drawable.ic_launcher)
		.setAutoCancel(true);
		
		if (sound) {
		    // The sound is addressed by its raw resource ID under the app's package.
		    Uri soundUri = Uri.parse("android.resource://com.ralsaro.engine/" + R.raw.notification);
			builder.setSound(soundUri);
		}

		Intent resultIntent = new Intent(context, EngineActivity.class);
		// FLAG_ONE_SHOT lets this pending intent fire only once.
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(
		        context,
		        0,
		        resultIntent,
		        PendingIntent.FLAG_ONE_SHOT
		    );
		
		builder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed notification ID, so each new notification replaces the previous one instead of
		// stacking.
		mNotifyMgr.notify(123, builder.build());
	}

}
