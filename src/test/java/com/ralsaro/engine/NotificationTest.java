/*
 * Checks that NotificationReceiver posts its message as notification 123 and adds a sound only
 * when the useSound extra is true. The receiver is called directly, and the second intent, which
 * has no useSound, must replace the notification under the same id with one that has no sound.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificationTest extends EngineTestBase {
	@Test
	public void broadcastPostsItsMessageWithSoundOnlyWhenAsked() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The manifest registers the receiver, so the system can deliver to it.
		context.getPackageManager().getReceiverInfo(new ComponentName(context, NotificationReceiver.class), 0);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, NotificationReceiver.class).putExtra("message", "Lives are full").putExtra("useSound", true);
		new NotificationReceiver().onReceive(context, intent);
		Notification posted = shadowOf(manager).getNotification(123);
		assertEquals("Lives are full", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("android.resource://com.ralsaro.engine/2131427328", posted.sound.toString());

		new NotificationReceiver().onReceive(context, new Intent(context, NotificationReceiver.class).putExtra("message", "Come back"));
		// Reads whatever is posted under id 123 now, so this sees the replacement.
		posted = shadowOf(manager).getNotification(123);
		assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(posted.sound);
	}
}
