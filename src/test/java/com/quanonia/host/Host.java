/*
 * Prepares each Robolectric run of MainActivity and reads back what it produced. start resets the
 * game's static fields by reflection, binds a fresh StoreBillingService to the store's billing
 * intent, installs a Play services package, then launches MainActivity and drains the main looper.
 * idle and idleUntil run queued main-looper work, and idleUntil also gives worker threads real
 * time. dialogs and startNext inspect the alert dialogs shown and the next activity launched.
 */
package com.quanonia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.android.vending.billing.StoreBillingService;
import com.quanonia.application.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part: binds what a device supplies, starts MainActivity as Android does, and
 * reads what the screen shows. The game keeps its state in static fields, which outlive one
 * start in the same JVM, so each start first puts them back as a fresh process has them.
 */
public final class Host
{
	/**
	 * Billing service of the latest start; each start replaces it with a new instance built on the
	 * current application.
	 */
	public static StoreBillingService store;

	private Host()
	{
	}

	/**
	 * Resets, binds and installs before building the activity, so the new activity sees fresh
	 * statics, a bindable store and Play services from its first callback; null extras launch with
	 * ACTION_MAIN alone.
	 */
	public static ActivityController<MainActivity> start(Bundle extras)
	{
		resetProcess();
		Application app = RuntimeEnvironment.getApplication();
		store = new StoreBillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The shadow answers a bindService only for an intent equal to this one, both action and
		// package, handing back store as the binder; any other intent stays unbound.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
		// Play services, installed as on a device with the Play Store.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		playServices.applicationInfo = new ApplicationInfo();
		playServices.applicationInfo.packageName = playServices.packageName;
		shadowOf(app.getPackageManager()).installPackage(playServices);
		Intent launch = new Intent(app, MainActivity.class).setAction(Intent.ACTION_MAIN);
		if (extras != null)
			launch.putExtras(extras);
		// setup drives create, start, resume and visible, and window focus is then delivered as on
		// a device.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup().windowFocusChanged(true);
		// Runs work the lifecycle posted, so the returned activity has settled.
		idle();
		return controller;
	}

	public static void idle()
	{
		// Runs every main-looper task due at the current clock; it does not move the clock
		// forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as long as worker threads need. */
	public static void idleUntil(java.util.function.BooleanSupplier condition)
	{
		// Robolectric's clock stands still, so the limit counts real 5 ms sleeps (about 5 s).
		for (int tries = 0; !condition.getAsBoolean() && tries < 1000; tries++)
		{
			// The condition is checked before each pass, so one already true costs only the
			// closing idle; after 1000 passes the loop gives up without failing, leaving the
			// caller's assertion to catch it.
			idle();
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait at once, skipping the closing idle.
				return;
			}
		}
		// Runs anything posted after the last check, whether the condition held or the limit ran
		// out.
		idle();
	}

	/** Title, message and buttons of each dialog shown, oldest first. */
	public static List<String> dialogs()
	{
		// Each alert becomes "title | message [positive] [negative]", e.g. "Error | Retry? [OK]"
		// when the negative button has no text; non-alert dialogs and the neutral button are left
		// out.
		List<String> texts = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (!(dialog instanceof AlertDialog))
				continue;
			AlertDialog alert = (AlertDialog) dialog;
			StringBuilder text = new StringBuilder();
			text.append(shadowOf(alert).getTitle()).append(" | ").append(shadowOf(alert).getMessage());
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
			{
				Button button = alert.getButton(which);
				if (button != null && button.getText().length() > 0)
					text.append(" [").append(button.getText()).append(']');
			}
			texts.add(text.toString());
		}
		return texts;
	}

	/** The next activity the given one started, started in turn as Android would, or null. */
	public static Activity startNext(Activity from)
	{
		// The shadow removes the intent it returns, so each call moves on to the next started
		// activity; an intent with no component, or one naming an unknown class, gives null.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		try
		{
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// Runs the new activity's full start-up, the same way start does for MainActivity.
			Activity started = Robolectric.buildActivity(type, next).setup().get();
			idle();
			return started;
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * Each value is what the field holds in a fresh process; a renamed or removed field makes set
	 * throw, so start fails loudly instead of keeping old state.
	 */
	private static void resetProcess()
	{
		set("com.quanonia.application.NativeBridge", "mOwnerActivity", null);
		set("com.quanonia.application.NativeBridge", "mKarismaInitDone", false);
		set("com.quanonia.application.NativeBridge", "mNotificationPayload", null);
		set("com.quanonia.application.NativeBridge", "gTicks", 0);
		set("com.quanonia.application.KrmListeners", "gActivity", null);
		set("com.quanonia.application.KrmListeners", "mKeyListeners", null);
		set("com.quanonia.application.KrmListeners", "mTouchListeners", null);
		set("com.quanonia.application.KrmListeners", "mActivityListeners", null);
		set("com.quanonia.application.GameActivity", "mHasFocus", true);
		set("com.quanonia.application.GameActivity", "REQUEST_PERMISSION_RESULT", 0);
		set("com.quanonia.application.Input", "userInteraction", true);
		set("com.quanonia.application.FileSystemUtils", "appPath", "");
		set("com.quanonia.application.FileSystemUtils", "extStorageDirectory", "");
		set("com.quanonia.application.FileSystemUtils", "resourceInsideApk", null);
		set("com.quanonia.application.FileSystemUtils", "APKEntryCRC", null);
		set("com.quanonia.application.FileSystemUtils", "sdCache", null);
		set("com.quanonia.application.UniqueId", "uniqueIdStorage", null);
		set("com.quanonia.social.IronSourceKrm", "sInitialized", false);
		set("com.quanonia.social.IronSourceKrm", "mPlaying", false);
		set("com.quanonia.social.NotificationsUtils", "sActivity", null);
		set("com.quanonia.social.googleplay.GooglePlusWrapper", "_instance", null);
		set("com.quanonia.social.googleplay.GooglePlusWrapper", "sActivity", null);
		set("com.quanonia.social.googleplay.GooglePlusWrapper", "mOwnUserCache", new ArrayList<Object>());
		// Drops the engine calls recorded by earlier tests, so Engine.last sees only this run.
		standin.engine.Engine.clear();
	}

	/**
	 * Sets a static field, which is why the target object is null; a boxed value is unboxed for a
	 * primitive field, so 0 fits an int.
	 */
	public static void set(String className, String fieldName, Object value)
	{
		try
		{
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(null, value);
		}
		catch (ReflectiveOperationException e)
		{
			// A wrong value type throws IllegalArgumentException, which is not caught here and
			// passes through unwrapped.
			throw new IllegalStateException(className + "." + fieldName, e);
		}
	}
}
