/*
 * Checks the engine-facing queries on NativeBridge and GameActivity against Robolectric's package
 * manager, toast and activity records. The mail test registers three apps for the send action and
 * checks which of them become the chooser's initial intents and in what order. The other tests
 * check package details, the installer name, the textures meta-data key and that exit finishes the
 * activity.
 */
package com.quanonia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The mail chooser and app queries. */
@RunWith(RobolectricTestRunner.class)
public class AppQueriesTest
{
	/**
	 * The test package name that the bundle id, installer and meta-data checks all use.
	 */
	private static final String APP = "com.quanonia.heroes";

	@Test
	public void mailChooserLeavesOutBlackListedAppsAndSortsTheRestByLabel()
	{
		GameActivity game = Host.start(null).get();
		ShadowPackageManager packages = shadowOf(game.getPackageManager());
		// Apps answer the action and type alone; the mail's address and subject do not narrow them.
		Intent send = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
		packages.addResolveInfoForIntent(send, mailApp("a.mail", "Zed"));
		packages.addResolveInfoForIntent(send, mailApp("b.spam", "Ads"));
		packages.addResolveInfoForIntent(send, mailApp("z.mail", "Bee"));
		Intent mail = new Intent(Intent.ACTION_SEND).setDataAndType(Uri.parse("mailto:dev@quanonia.com"), "message/rfc822")
				.putExtra(Intent.EXTRA_SUBJECT, "Bug");

		// b.spam is dropped and the rest come in label order, Bee (z.mail) before Zed (a.mail),
		// even though a.mail was added first.
		Intent chooser = NativeBridge.generateCustomChooserIntent(mail, new String[] { "b.spam" });
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Mail", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Parcelable[] first = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(2, first.length);
		assertEquals(new ComponentName("z.mail", "z.mail.Send"), ((Intent) first[0]).getComponent());
		assertEquals(new ComponentName("a.mail", "a.mail.Send"), ((Intent) first[1]).getComponent());
		// Each initial intent carries the original mail's subject and mailto data, not just its
		// component.
		assertEquals("Bug", ((Intent) first[0]).getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("mailto:dev@quanonia.com", ((Intent) first[0]).getDataString());

		// Every app black-listed: the plain chooser.
		Intent plain = NativeBridge.generateCustomChooserIntent(mail, new String[] { "a.mail", "b.spam", "z.mail" });
		// With nothing left there are no initial intents, and the wrapped intent is the original
		// mail.
		assertNull(plain.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
		assertEquals("Bug", ((Intent) plain.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Builds a fake resolved app whose activity is <package>.Send, so the expected component names
	 * follow from the package name alone.
	 */
	private static ResolveInfo mailApp(String packageName, String label)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Send";
		info.activityInfo.nonLocalizedLabel = label;
		return info;
	}

	@Test
	public void appQueriesAnswerFromThePackageAndExitFinishesTheGame() throws Exception
	{
		// Cleared before the start so that the assertion after SetRenderScale shows that call set
		// the flag.
		Host.set("com.quanonia.application.NativeBridge", "sQueuedRenderScale", false);
		GameActivity game = Host.start(null).get();
		assertEquals(APP, NativeBridge.GetBundleId());
		assertEquals("2.7.1", NativeBridge.GetVersionNumber());
		// The library the engine loads is the one the manifest names for the activity.
		ActivityInfo activity = game.getPackageManager().getActivityInfo(game.getComponentName(), PackageManager.GET_META_DATA);
		// The expected name wraps the manifest value, so a value of game gives libgame.so.
		assertEquals("lib" + activity.metaData.getString("android.app.lib_name") + ".so", NativeBridge.GetLibName());

		NativeBridge.ToastMsg("Error Playing Video!");
		assertEquals("Error Playing Video!", ShadowToast.getTextOfLatestToast());
		NativeBridge.SetRenderScale(0.75f);
		assertTrue(NativeBridge.sQueuedRenderScale);
		assertEquals(0.75f, NativeBridge.sRenderScaleFactor, 0f);

		NativeBridge.ExitApplication();
		assertTrue(game.isFinishing());
	}

	@Test
	public void installerCheckAndTexturesFollowThePackageRecords()
	{
		GameActivity game = Host.start(null).get();
		PackageManager packageManager = game.getPackageManager();
		// First no installer is recorded, then an installer other than the accepted one; only
		// com.android.vending gives true.
		assertFalse(GameActivity.verifyInstaller());
		packageManager.setInstallerPackageName(APP, "com.amazon.venezia");
		assertFalse(GameActivity.verifyInstaller());
		packageManager.setInstallerPackageName(APP, "com.android.vending");
		assertTrue(GameActivity.verifyInstaller());

		// The application's meta-data without the key, then with it.
		Bundle meta = new Bundle();
		// The same Bundle is changed after it is installed, so the second result shows the
		// meta-data is read on each call; a missing key gives the empty string.
		shadowOf(packageManager).getInternalMutablePackageInfo(APP).applicationInfo.metaData = meta;
		assertEquals("", NativeBridge.GetInstalledTextures());
		meta.putString("installed-textures", "etc2,astc");
		assertEquals("etc2,astc", NativeBridge.GetInstalledTextures());
	}
}
