/*
 * Exercises VideoViewer, AudioThread and AudioInThread in a started GameActivity and checks the
 * native calls recorded by Engine. The video tests force player errors and prepared callbacks
 * through Robolectric shadows, then check the close notice, the toast, detachment and padding. The
 * audio-out test installs the Device shadow so AudioTrack reports a fixed rate and buffer size,
 * then toggles focus and lifecycle and uses quiet() to see the sound stop. The microphone test
 * reads getters and the recorder field by reflection.
 */
package com.quanonia.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import standin.engine.Engine;

/** Video, audio out and the microphone. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	@Test
	public void videoWithoutRawResourceClosesAtOnce()
	{
		GameActivity game = Host.start(null).get();
		VideoViewer.SetVideoColor(10, 20, 30, 255);
		// With no raw resource named intro, the video closes within the call: nativeVideoClosed is
		// recorded before idling.
		VideoViewer.PlayVideo("intro", 0, 0, 100, 100);
		assertEquals(1, Engine.calls("nativeVideoClosed").size());
		Host.idle();
		assertNull(game.videoFramelayout.getParent());
		// The color set above does not remain as a background after closing.
		assertNull(game.videoFramelayout.getBackground());
		assertFalse(VideoViewer.isVideoReproducing());
	}

	@Test
	public void aVideoPlaysAfterAnEarlierOneFailed()
	{
		GameActivity game = Host.start(null).get();
		// The game has no raw video; a framework raw resource, named in full, stands in for one.
		VideoViewer.PlayVideo("android:raw/fallbackring", 10, 10, 100, 100);
		Host.idle();
		VideoView failing = (VideoView) game.videoFramelayout.getChildAt(0);
		// Forces an unknown player error on the first view.
		shadowOf(failing).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		Host.idle();
		assertEquals("Error Playing Video!", ShadowToast.getTextOfLatestToast());
		assertNull(game.videoFramelayout.getParent());
		assertFalse(VideoViewer.isVideoReproducing());
		assertEquals(1, Engine.calls("nativeVideoClosed").size());

		VideoViewer.PlayVideo("android:raw/fallbackring", 10, 10, 100, 100);
		Host.idle();
		assertTrue(VideoViewer.isVideoReproducing());
		VideoView playing = (VideoView) game.videoFramelayout.getChildAt(0);
		// A new VideoView replaces the failed one instead of being reused.
		assertNotSame(failing, playing);
		// Still one close, so the new playback sent none.
		assertEquals(1, Engine.calls("nativeVideoClosed").size());

		// A 2:1 video takes the screen's width, with equal borders above and below.
		View screen = game.getWindow().getDecorView();
		shadowOf(playing).getOnPreparedListener().onPrepared(new MediaPlayer()
		{
			@Override
			public int getVideoWidth()
			{
				return 200;
			}

			@Override
			public int getVideoHeight()
			{
				return 100;
			}
		});
		// At full width a 2:1 video is width/2 tall, and the rest is split evenly. For example,
		// width 480 and height 800 give (800 - 240) / 2 = 280 above and below.
		int border = Math.round((screen.getHeight() - screen.getWidth() / 2) / 2.0f);
		assertTrue(border > 0);
		assertArrayEquals(new int[] { 0, border, 0, border }, new int[] { game.videoFramelayout.getPaddingLeft(),
				game.videoFramelayout.getPaddingTop(), game.videoFramelayout.getPaddingRight(), game.videoFramelayout.getPaddingBottom() });
	}

	/** The device: output at 96 kHz, 40000-byte minimum track buffer. */
	@Implements(AudioTrack.class)
	public static class Device extends ShadowAudioTrack
	{
		@Implementation
		protected static int native_get_output_sample_rate(int stream)
		{
			return 96000;
		}

		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format)
		{
			return 40000;
		}
	}

	/** Whether the sound stops reaching the engine (a call under way may end first). */
	private static boolean quiet() throws InterruptedException
	{
		// Up to 50 rounds of 20 ms, about one second: a round that records no sound update means
		// quiet.
		for (int i = 0; i < 50; i++)
		{
			Engine.clear();
			Thread.sleep(20);
			if (Engine.calls("nativeUpdateSound").isEmpty())
				return true;
		}
		return false;
	}

	@Test
	@Config(shadows = Device.class)
	public void audioOutFollowsFocusAndLifecycle() throws Exception
	{
		// Starting with mPaused set lets the first quiet() pass before focus arrives.
		Host.set("com.quanonia.application.AudioThread", "mPaused", true);
		ActivityController<MainActivity> controller = Host.start(null);
		GameActivity game = controller.get();
		try
		{
			// The thread runs at 48000 while the device reports 96000; 4800 below is twice the
			// 2400 frames in 50 ms at 48000 Hz.
			assertEquals(48000, AudioThread.StartAudioThread());
			assertTrue(quiet());
			// Focus primes the whole buffer (2 x 40000 shorts), then the thread tops up 50 ms.
			controller.windowFocusChanged(true);
			Host.idleUntil(() -> Engine.calls("nativeUpdateSound").size() > 1);
			assertArrayEquals(new Object[] { 80000 }, Engine.calls("nativeUpdateSound").get(0));
			assertArrayEquals(new Object[] { 4800 }, Engine.last("nativeUpdateSound"));
			controller.windowFocusChanged(false);
			assertTrue(quiet());
			// Refocus and pause in one chain, so the pause alone must stop the sound.
			controller.windowFocusChanged(true).pause();
			assertTrue(quiet());
			// Resume while focus is still held starts the flow again.
			controller.resume();
			Host.idleUntil(() -> Engine.calls("nativeUpdateSound").size() > 1);
			assertTrue(Engine.calls("nativeUpdateSound").size() > 1);
		}
		finally
		{
			// Ends the endless loop: it fails on the missing track.
			game.mAudioThread.setUncaughtExceptionHandler((thread, error) -> { });
			Host.set("com.quanonia.application.AudioThread", "mTrack", null);
			// Waits at most 5 s for the thread to end.
			game.mAudioThread.join(5000);
		}
	}

	private static Object get(String name) throws Exception
	{
		// Invoked as a static no-argument method, with access checks turned off.
		Method method = AudioInThread.class.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(null);
	}

	private static AudioRecord recorder() throws Exception
	{
		// mDeviceIn is read as a static field, so it holds the recorder from the latest start.
		Field field = AudioInThread.class.getDeclaredField("mDeviceIn");
		field.setAccessible(true);
		return (AudioRecord) field.get(null);
	}

	@Test
	public void microphoneFeedsTheEngineUntilPaused() throws Exception
	{
		ActivityController<MainActivity> controller = Host.start(null);
		AudioInThread.SetAudioInSampleRate(16000);
		AudioInThread.SetAudioInBitsPerSample(16);
		AudioInThread.SetAudioInIsVoice(0);
		// Start returns the rate set before it.
		assertEquals(16000, AudioInThread.StartAudioInThread());
		assertEquals(16, get("GetAudioInBitsPerSample"));
		assertEquals(0, get("GetAudioInIsVoice"));
		assertEquals(16000, get("GetAudioInSampleRate"));
		AudioInThread.SetAudioInIsVoice(3);
		// A nonzero voice flag such as 3 reads back as 1.
		assertEquals(1, get("GetAudioInIsVoice"));
		Host.idleUntil(() -> Engine.last("nativeUpdateSoundIn") != null);
		// A quarter second of 16-bit samples at 16 kHz per read (the host's minimum buffer).
		assertArrayEquals(new Object[] { 8000 }, Engine.last("nativeUpdateSoundIn"));
		controller.pause();
		// Pause ends the input thread; join waits up to 5 s before isAlive is checked.
		controller.get().mAudioInThread.join(5000);
		assertFalse(controller.get().mAudioInThread.isAlive());

		// Resumed, the microphone reaches the engine again.
		Engine.clear();
		controller.resume();
		Host.idleUntil(() -> Engine.last("nativeUpdateSoundIn") != null);
		assertArrayEquals(new Object[] { 8000 }, Engine.last("nativeUpdateSoundIn"));

		// A second start frees the first recorder.
		AudioRecord first = recorder();
		assertEquals(16000, AudioInThread.StartAudioInThread());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
		assertEquals(AudioRecord.RECORDSTATE_RECORDING, recorder().getRecordingState());
		// Pauses again to stop the recording thread this test started.
		controller.pause();
	}
}
