/*
 * Tests NotificationsUtils and KrmListeners against Robolectric's notification manager. A local
 * notification is built on the game's channel, and its content intent is traced back into the
 * running MainActivity. GenerateRequestCode is checked against CRC32 directly. The channel is
 * checked for being recreated or kept, and the push setup calls are run from a second thread to
 * check that the cloud app gets initialised and that no dialog appears.
 */
package com.quanonia.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quanonia.application.GameActivity;
import com.quanonia.application.KrmListeners;
import com.quanonia.application.MainActivity;
import com.quanonia.host.Host;
import com.quanonia.karisma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.zip.CRC32;

import vendor.cloud.core.CloudApp;

/** Notifications and the push setup. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	/**
	 * Used both as the channel id and as the package expected in the content intent's component.
	 */
	private static final String CHANNEL = "com.quanonia.heroes";

	@Test
	public void notificationOnTheAppChannelOpensTheGameWithItsExtras()
	{
		// The controller is kept so the tap can later be delivered to this same activity.
		ActivityController<MainActivity> controller = Host.start(null);
		Application app = RuntimeEnvironment.getApplication();
		Bundle bundle = new Bundle();
		bundle.putString("title", "Chest ready");
		bundle.putString("message", "Come and open it");
		// 77 becomes both the notification id read below and the pending intent's request code.
		bundle.putInt("requestcode", 77);
		NotificationsUtils.GenerateNotification(app, bundle, NotificationsUtils.LocalNotifCategory);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Heroes", manager.getNotificationChannel(CHANNEL).getName().toString());
		Notification shown = shadowOf(manager).getNotification(77);
		assertEquals(CHANNEL, shown.getChannelId());
		assertEquals(R.drawable.notification_icon, shown.getSmallIcon().getResId());
		assertEquals("Chest ready", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come and open it", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		ShadowPendingIntent pending = shadowOf(shown.contentIntent);
		assertTrue(pending.isActivityIntent());
		assertEquals(77, pending.getRequestCode());
		Intent open = pending.getSavedIntent();
		assertEquals(new ComponentName(CHANNEL, MainActivity.class.getName()), open.getComponent());
		assertTrue(open.hasCategory(NotificationsUtils.LocalNotifCategory));
		// assertEquals on the whole flag word proves SINGLE_TOP is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, open.getFlags());
		assertEquals("Come and open it", open.getStringExtra("message"));
		assertEquals(77, open.getIntExtra("requestcode", 0));

		// Tapping it hands the intent to the running (singleTop) game, which goes on.
		controller.newIntent(open);
		// The intent reaches the existing instance through onNewIntent, and the game keeps running
		// rather than closing.
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void requestCodeIsTheCrcOfTheJoinedTextsAndTheOldChannelNameIsReplaced()
	{
		// "123456789" is CRC32's check input: 0xCBF43926, negative once cast to int.
		assertEquals(0xCBF43926, NotificationsUtils.GenerateRequestCode("123", "456", "789"));
		// A null text joins as "null", so null, "a", "b" hash the bytes of "nullab"; the int cast
		// keeps the low 32 bits of CRC32's long value.
		CRC32 crc = new CRC32();
		crc.update("nullab".getBytes());
		assertEquals((int) crc.getValue(), NotificationsUtils.GenerateRequestCode(null, "a", "b"));

		Host.start(null);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// An existing channel under this id with another name and low importance, set up before
		// GetNotificationChannel runs.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "ANDROID CHANNEL", NotificationManager.IMPORTANCE_LOW));
		NotificationChannel made = KrmListeners.GetNotificationChannel();
		assertEquals("Heroes", made.getName().toString());
		assertEquals(NotificationManager.IMPORTANCE_DEFAULT, made.getImportance());
		assertTrue(made.shouldShowLights() && made.shouldVibrate() && made.canShowBadge());
		// One channel after the call shows the old one was replaced, not joined by a second.
		assertEquals(1, manager.getNotificationChannels().size());

		// A channel the user already has under another name is kept as it is.
		manager.deleteNotificationChannel(CHANNEL);
		// Recreated under a name that is neither of the two names used above, and at high
		// importance.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Events", NotificationManager.IMPORTANCE_HIGH));
		assertEquals("Events", KrmListeners.GetNotificationChannel().getName().toString());
		// The app icon is a mipmap, not the drawable the notification itself shows.
		assertEquals(R.mipmap.icon, KrmListeners.GetIcon());
	}

	@Test
	public void pushSetupInitialisesTheCloudAppAndChecksPlayServicesWithoutADialog() throws Exception
	{
		// Without an activity the failure is swallowed and nothing is initialised.
		Host.set("vendor.cloud.core.CloudApp", "sDefault", null);
		Host.set("com.quanonia.application.GameActivity", "myActivity", null);
		Host.set("com.quanonia.application.KrmListeners", "gActivity", null);
		NotificationsUtils.InitFirebase();
		assertNull(CloudApp.getInstance());

		GameActivity game = Host.start(null).get();
		// Baseline count, so only dialogs opened by the push setup would change it.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// The setup runs off the main thread; joining before idle makes sure anything it posted is
		// queued before the looper runs.
		Thread engine = new Thread(() -> {
			NotificationsUtils.SetPushRegisterSyncCall(11L);
			NotificationsUtils.SetPushReceiveSyncCall(22L);
			NotificationsUtils.SetLocalReceiveSyncCall(33L);
			NotificationsUtils.InitFirebase();
			NotificationsUtils.PushRegisterReceiver();
		});
		engine.start();
		engine.join();
		Host.idle();
		assertSame(game.getApplicationContext(), CloudApp.getInstance().getApplicationContext());
		// No new dialog: the Play services package installed by Host.start passes the availability
		// check.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// The three setters only store their handles in static fields that the native side reads.
		assertEquals(11L, NotificationsUtils.mPushRegisterSyncCall);
		assertEquals(22L, NotificationsUtils.PushReceiveResultSyncCall);
		assertEquals(33L, NotificationsUtils.LocalReceiveResultSyncCall);
	}
}
