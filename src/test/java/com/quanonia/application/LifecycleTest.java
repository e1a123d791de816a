/*
 * Registers a dynamic proxy implementing IActivityListener with KrmListeners, then drives the
 * activity through pause, stop, restart, resume, state saving and three activity results. Each
 * callback's name is recorded, with an Integer first argument appended. It then sends two shutdown
 * broadcasts and checks that only the one carrying the app's own action finishes the game.
 */
package com.quanonia.application;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The lifecycle reaches registered listeners; the shutdown broadcast closes the game. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
	@Test
	public void lifecycleReachesListenersAndShutdownBroadcastFinishes()
	{
		ActivityController<MainActivity> controller = Host.start(null);
		GameActivity game = controller.get();
		List<String> seen = new ArrayList<>();
		KrmListeners.RegisterListener(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IActivityListener.class },
				(proxy, method, args) -> seen.add(method.getName() + (args != null && args[0] instanceof Integer ? args[0] : ""))));
		controller.pause().stop().restart().resume().saveInstanceState(new Bundle());
		game.onActivityResult(77, Activity.RESULT_OK, null);
		game.onActivityResult(5555, Activity.RESULT_OK, null);
		game.onActivityResult(166, Activity.RESULT_OK, null); // stays with the permission check
		// Restart shows up as onStart, and request code 166 never reaches listeners.
		assertEquals("[onPause, onStop, onStart, onResume, onSaveInstanceState, onActivityResult77, onActivityResult5555]", seen.toString());

		// A shutdown action under another package is ignored.
		game.sendBroadcast(new Intent("com.other.action.SHUTDOWN"));
		Host.idle();
		assertFalse(game.isFinishing());
		game.sendBroadcast(new Intent("com.quanonia.heroes.action.SHUTDOWN"));
		Host.idle();
		assertTrue(game.isFinishing());
	}
}
