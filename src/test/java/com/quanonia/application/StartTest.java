/*
 * Starts GameActivity with extras and a prefs file of command-line words, then checks the
 * arguments nativeInit received, the subsystems built at start and the frame size. It also checks
 * that the push payload from the extras is held back until the 257th UpdateJava frame. A second
 * test dispatches one down touch and reads what nativeOnTouchEvent was given.
 */
package com.quanonia.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Arrays;

import standin.engine.Engine;

/** The start, and a touch reaching the engine end to end. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startHandsExtrasAndPrefsWordsToTheEngineAndBuildsSubsystems() throws Exception
	{
		// The prefs file has to exist before Host.start, because its words already show up in
		// nativeInit's arguments.
		try (FileOutputStream prefs = RuntimeEnvironment.getApplication().openFileOutput("commandlineeditor.prefs", 0))
		{
			// The newline is dropped rather than treated as a word break, so "-level 3\n-fast"
			// arrives as "-level" and "3-fast".
			prefs.write("-level 3\n-fast".getBytes());
		}
		Bundle extras = new Bundle();
		extras.putString("mode", "demo");
		extras.putString("aJSONPayload", "{\"push\":1}");
		GameActivity game = Host.start(extras).get();

		// The first argument of the last nativeInit call holds the parameter array.
		String[] params = (String[]) Engine.last("nativeInit")[0];
		// Only the mode extra appears as a key and value pair; the JSON payload extra is kept back
		// for the push result.
		assertEquals(Arrays.asList("mode", "demo", "-level", "3-fast"), Arrays.asList(params));
		assertNotNull(game.mInputController);
		assertNotNull(game.mTextQueryManager);
		assertNotNull(game.mIAPManager);
		assertNotNull(game.webManager);
		assertNotNull(game.mVideoViewer);
		assertArrayEquals(new Object[] { true }, Engine.last("nativePermissionCheckedOk"));
		// The game's frame takes the display's width and height.
		DisplayMetrics display = game.getResources().getDisplayMetrics();
		assertArrayEquals(new int[] { display.widthPixels, display.heightPixels },
				new int[] { game.framelayout.getLayoutParams().width, game.framelayout.getLayoutParams().height });

		// The payload kept from the extras reaches the engine on the 257th frame.
		for (int frame = 0; frame < 256; frame++)
			NativeBridge.UpdateJava();
		assertEquals(0, Engine.calls("nativePushReceiveResult").size());
		NativeBridge.UpdateJava();
		assertArrayEquals(new Object[] { "", "{\"push\":1}", true }, Engine.last("nativePushReceiveResult"));
	}

	@Test
	public void touchReachesTheEngine()
	{
		GameActivity game = Host.start(null).get();
		long now = SystemClock.uptimeMillis();
		assertTrue(game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0)));
		// The down at (12, 34) reaches the engine as 1, 12f, 34f, 0.
		assertArrayEquals(new Object[] { 1, 12f, 34f, 0 }, Engine.last("nativeOnTouchEvent"));
	}
}
