/*
 * Opens engine-requested dialogs in a started GameActivity and checks which dialogs appear, what
 * their buttons do to the activity, and whether the engine-side call is held. shown waits on
 * Host.dialogs() for a dialog whose text ends with the given summary and returns the latest alert
 * dialog. click presses a button and drains the looper. onEngineThread sets NativeBridge's
 * mKarismaInitDone to true and runs a call on a daemon thread, so a callback that blocks on its
 * dialog can be watched through its FutureTask.
 */
package com.quanonia.application;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.engine.Engine;

/** The exit popup and the native error dialogs the engine asks for. */
@RunWith(RobolectricTestRunner.class)
public class EngineDialogsTest
{
	private static AlertDialog shown(String text)
	{
		// Waits for the summary to appear; the assert repeats the check so that a wait ending
		// without a match fails here.
		Host.idleUntil(() -> Host.dialogs().toString().endsWith(" | " + text + "]"));
		assertTrue(Host.dialogs().toString().endsWith(" | " + text + "]"));
		// The latest alert dialog is taken to be the one just matched by its summary.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		// Drains queued work so the click's effects, such as dismissal or finishing, are visible
		// to the next assertion.
		Host.idle();
	}

	private static <T> FutureTask<T> onEngineThread(Callable<T> call)
	{
		// The waiting paths below depend on this flag; the last part of
		// nativeErrorsShowTheirDialogs runs without onEngineThread, and nothing waits there.
		Host.set("com.quanonia.application.NativeBridge", "mKarismaInitDone", true);
		FutureTask<T> task = new FutureTask<T>(call);
		Thread thread = new Thread(task);
		// Daemon, so a callback still blocked on its dialog cannot keep the JVM alive after the
		// test.
		thread.setDaemon(true);
		thread.start();
		return task;
	}

	@Test
	public void exitPopupShowsOnceNoAndCancelDismissYesQuits()
	{
		GameActivity game = Host.start(null).get();
		int before = Host.dialogs().size();
		NativeBridge.ShowPopupExitGame();
		NativeBridge.ShowPopupExitGame();
		// The engine has no translation of its three keys: the resource texts.
		AlertDialog popup = shown("Exit [Yes] [No]");
		// Two requests but only three translations, so the second request built no popup text.
		assertEquals(3, Engine.calls("nativeTranslate").size());
		click(popup, BUTTON_NEGATIVE);
		assertFalse(popup.isShowing());
		NativeBridge.ShowPopupExitGame();
		// Cancelling also dismisses without quitting, and it lets a later request show a new
		// popup.
		shown("Exit [Yes] [No]").cancel();
		Host.idle();
		NativeBridge.ShowPopupExitGame();
		popup = shown("Exit [Yes] [No]");
		// Three popups from four requests: only the duplicate request at the start was dropped.
		assertEquals(before + 3, Host.dialogs().size());
		assertFalse(game.isFinishing());
		click(popup, BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void nativeErrorsShowTheirDialogs() throws Exception
	{
		GameActivity game = Host.start(null).get();
		FutureTask<Void> raised = onEngineThread(() -> {
			NativeBridge.onRaiseError("boom");
			return null;
		});
		AlertDialog quit = shown("boom [Quit]");
		// onRaiseError has not returned while its Quit dialog is up.
		assertFalse(raised.isDone());
		assertFalse(game.isFinishing());
		click(quit, BUTTON_POSITIVE);
		assertTrue(game.isFinishing());

		// A failed assert quits first, then waits until Continue.
		game = Host.start(null).get();
		FutureTask<Integer> failed = onEngineThread(() -> NativeBridge.onNativeAssertFailed("bad"));
		AlertDialog resume = shown("bad [Continue]");
		// The activity is already finishing while the Continue dialog is still showing.
		assertTrue(game.isFinishing());
		assertFalse(failed.isDone());
		click(resume, BUTTON_POSITIVE);
		// Continue releases the engine thread, and onNativeAssertFailed returns 0.
		assertEquals(0, (int) failed.get(5, TimeUnit.SECONDS));

		// Before init is done nothing waits: an exception quits, shows and is thrown on.
		game = Host.start(null).get();
		// This runs on the test thread without the init flag, so the exception comes straight back
		// with its message.
		assertEquals("oops", assertThrows(RuntimeException.class, () -> NativeBridge.onNativeException("oops")).getMessage());
		shown("oops [Quit]");
		assertTrue(game.isFinishing());
	}
}
