/*
 * Checks storage permission handling at start and the blocking AskForPermissionsSync. In the first
 * test the OBB folder already holds obb_folder_check.txt; the start then asks for both storage
 * permissions and reports false. A partial grant shows a dialog whose Settings button opens the
 * app's settings for result 166. Returning without the permissions shows the dialog again, and
 * returning after a grant reports true with no new dialog. The second test shows that
 * AskForPermissionsSync waits on a non-main thread until the answer arrives, but answers at once
 * on the main thread.
 */
package com.quanonia.application;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.engine.Engine;

/** Storage permissions when the OBB folder is not writable; AskForPermissionsSync. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest
{
	@Test
	public void unwritableObbFolderAsksRefusalOpensSettingsComingBackChecksAgain() throws Exception
	{
		String[] storage = { READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE };
		ShadowEnvironment.addExternalDir("storage");
		assertTrue(new File(RuntimeEnvironment.getApplication().getObbDir(), "obb_folder_check.txt").createNewFile());
		GameActivity game = Host.start(null).get();
		assertArrayEquals(storage, shadowOf(game).getLastRequestedPermission().requestedPermissions);
		assertArrayEquals(new Object[] { false }, Engine.last("nativePermissionCheckedOk"));

		// A grant for one of the two permissions is not enough: the dialog appears and no second
		// permission result goes to the engine.
		game.onRequestPermissionsResult(111, storage, new int[] { PERMISSION_GRANTED, PERMISSION_DENIED });
		int shown = Host.dialogs().size();
		assertTrue(Host.dialogs().get(shown - 1).matches("Permission needed \\| To play, Heroes needs .* \\[Settings]"));
		assertEquals(1, Engine.calls("nativePermissionCheckedOk").size());
		// Drains the activities already started for result, so the next one read is the one the
		// Settings button starts.
		while (shadowOf(game).getNextStartedActivityForResult() != null)
			; // the permission request's own
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper, so the looper must be idled before the
		// settings activity is recorded.
		Host.idle();
		ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(166, settings.requestCode);
		assertEquals("package:com.quanonia.heroes", settings.intent.getDataString());

		game.onActivityResult(166, 0, null);
		// Coming back from settings with storage still missing shows the dialog once more.
		assertEquals(shown + 1, Host.dialogs().size());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
		game.onActivityResult(166, 0, null);
		assertEquals(shown + 1, Host.dialogs().size());
		assertArrayEquals(new Object[] { true }, Engine.last("nativePermissionCheckedOk"));

		// Storage refused to the engine's own request: the answer is false, with the dialog again.
		Host.set("com.quanonia.application.NativeBridge", "mKarismaInitDone", true);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
		assertFalse(ask(game, new String[] { WRITE_EXTERNAL_STORAGE }, PERMISSION_DENIED));
		assertEquals(shown + 2, Host.dialogs().size());
	}

	/**
	 * Runs AskForPermissionsSync on a new thread through a FutureTask and idles the main looper
	 * until a request with as many permissions as answers is recorded. Matching on the count tells
	 * this request apart from the previous one, so two calls in a row need different counts. The
	 * test then checks that the task is still blocked, answers with GET_PERMISSION_REQUEST_ID and
	 * waits up to 5 seconds for the result.
	 */
	private static boolean ask(GameActivity game, String[] permissions, int... results) throws Exception
	{
		FutureTask<Boolean> task = new FutureTask<>(() -> GameActivity.AskForPermissionsSync(permissions));
		new Thread(task).start();
		ShadowActivity shadow = shadowOf(game);
		Host.idleUntil(() -> shadow.getLastRequestedPermission() != null && shadow.getLastRequestedPermission().requestedPermissions.length == results.length);
		assertFalse(task.isDone());
		game.onRequestPermissionsResult(GameActivity.GET_PERMISSION_REQUEST_ID, permissions, results);
		return task.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void askForPermissionsSyncWaitsOnTheEngineThread() throws Exception
	{
		GameActivity game = Host.start(null).get();
		Host.set("com.quanonia.application.NativeBridge", "mKarismaInitDone", true);
		assertTrue(ask(game, new String[] { RECORD_AUDIO }, PERMISSION_GRANTED));
		// One refusal among grants makes the answer false.
		assertFalse(ask(game, new String[] { RECORD_AUDIO, CAMERA, READ_CONTACTS }, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED));
		// On the main thread it can't wait: false at once; granted ones are true at once.
		String[] camera = { CAMERA };
		// CAMERA is not granted yet, so on the main thread the answer is false without any wait.
		assertFalse(GameActivity.AskForPermissionsSync(camera));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
		assertTrue(GameActivity.AskForPermissionsSync(camera));
	}
}
