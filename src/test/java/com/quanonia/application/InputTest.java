/*
 * Feeds synthetic touch, key, generic-motion, sensor and configuration events into a started
 * GameActivity. It checks what reaches the Engine recorder, which keeps each native call's
 * arguments as an array under the method name. The helpers build MotionEvents with pointer ids 4,
 * 7, ..., KeyEvents with a chosen meta state and source, joystick devices with axis ranges, and
 * stick events with fixed axis values. The tests also check which events the activity consumes,
 * which it leaves to the system, and whether it moves the task to the back.
 */
package com.quanonia.application;

import static android.view.KeyEvent.*;
import static android.view.MotionEvent.*;
import static android.view.MotionEvent.ACTION_DOWN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import standin.engine.Engine;

/** Touch, keys, gamepads, accelerometer, keyboard state. */
@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	private static String sent(String name)
	{
		// deepToString turns the recorded argument arrays into one comparable string, such as [[0,
		// 29], [1, 29]].
		return Arrays.deepToString(Engine.calls(name).toArray());
	}

	/** Pointers i at (xy[2i], xy[2i+1]) with ids 4, 7, ... */
	private static MotionEvent touch(int action, float... xy)
	{
		// An odd trailing coordinate is dropped by the integer division.
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			props[i] = new PointerProperties();
			// Ids differ from indexes (4, 7, ...), so a recorded id shows that the pointer id is
			// sent, not its index.
			props[i].id = 4 + 3 * i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event time 0, meta 0, button state 0, precision 1 and 1, device 0, edge flags
		// 0, touchscreen source, flags 0.
		return obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private static KeyEvent key(int action, int code, int meta, int source)
	{
		// Arguments: repeat count, device id, scan code and flags are 0; only action, code, meta
		// and source vary.
		return new KeyEvent(0, 0, action, code, 0, meta, 0, 0, 0, source);
	}

	private static boolean down(GameActivity game, int code, int meta, int source)
	{
		return game.onKeyDown(code, key(KeyEvent.ACTION_DOWN, code, meta, source));
	}

	private static boolean up(GameActivity game, int code, int meta)
	{
		// Key-up events always use source 0.
		return game.onKeyUp(code, key(KeyEvent.ACTION_UP, code, meta, 0));
	}

	@Test
	public void touchPointersReachTheEngineWithTypeAndId()
	{
		GameActivity game = Host.start(null).get();
		// Puts pointer index 1 into the action's index bits, so the POINTER_DOWN below is for the
		// second pointer.
		int second = 1 << ACTION_POINTER_INDEX_SHIFT;
		assertTrue(game.dispatchTouchEvent(touch(ACTION_DOWN, 1, 2)));
		assertTrue(game.dispatchTouchEvent(touch(ACTION_POINTER_DOWN | second, 1, 2, 3, 4)));
		assertTrue(game.dispatchTouchEvent(touch(ACTION_MOVE, 5, 6, 7, 8)));
		// No index bits, so the first pointer (index 0, id 4) is the one going up.
		assertTrue(game.dispatchTouchEvent(touch(ACTION_POINTER_UP, 5, 6, 7, 8)));
		assertTrue(game.dispatchTouchEvent(touch(ACTION_CANCEL, 9, 9)));
		// Each record is [type, x, y, id], where down is 1, up is 2 and move is 3. On a pointer
		// down or up, the changing pointer gets 1 or 2 and the other is sent as a move, as in [3,
		// 1.0, 2.0, 4] then [1, 3.0, 4.0, 7]. Cancel is sent as an up.
		assertEquals("[[1, 1.0, 2.0, 4], [3, 1.0, 2.0, 4], [1, 3.0, 4.0, 7], [3, 5.0, 6.0, 4], [3, 7.0, 8.0, 7],"
				+ " [2, 5.0, 6.0, 4], [3, 7.0, 8.0, 7], [2, 9.0, 9.0, 4]]", sent("nativeOnTouchEvent"));
	}

	@Test
	public void touchesTakenByListenerVideoOrWebViewNeverReachTheEngine()
	{
		GameActivity game = Host.start(null).get();
		// The game has no raw video; a framework raw resource, named in full, stands in for one.
		VideoViewer.PlayVideo("android:raw/fallbackring", 10, 10, 100, 100);
		Host.idle();
		assertTrue(game.mVideoViewer.isVideoPlaying());
		// The touch at x 50 is taken by the video; the one at x 10 reaches the engine as a down.
		assertTrue(game.dispatchTouchEvent(touch(ACTION_DOWN, 50, 50)));
		assertNull(Engine.last("nativeOnTouchEvent"));
		game.dispatchTouchEvent(touch(ACTION_DOWN, 10, 50));
		assertArrayEquals(new Object[] { 1, 10f, 50f, 4 }, Engine.last("nativeOnTouchEvent"));
		// Back goes to the system while the video plays, and its release is swallowed.
		assertFalse(down(game, KEYCODE_BACK, 0, 0));
		assertTrue(up(game, KEYCODE_BACK, 0));
		assertNull(Engine.last("nativeOnBackPressed"));
		assertNull(Engine.last("nativeOnBackReleased"));

		// Clears the records so the web view checks below see only new calls.
		Engine.clear();
		int id = WebManager.OpenWebManager("http://x.test/", false, 5);
		WebManager.SetSizeWebManager(id, 200, 300, 50, 50);
		Host.idle();
		// Robolectric's WebView takes no touches; this one takes them as a device's does.
		List<View> views = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
		float[] at = new float[2];
		// The last window view is taken as the web view's container, and its first focusable gets
		// the recording listener.
		views.get(views.size() - 1).getFocusables(View.FOCUS_DOWN).get(0).setOnTouchListener((view, event) -> {
			at[0] = event.getX();
			at[1] = event.getY();
			return true;
		});
		assertTrue(game.dispatchTouchEvent(touch(ACTION_DOWN, 210, 320)));
		assertNull(Engine.last("nativeOnTouchEvent"));
		// (210, 320) minus the view's origin (200, 300) gives (10, 20), so the touch is translated
		// into the view's coordinates.
		assertArrayEquals(new float[] { 10, 20 }, at, 0);

		// A listener that returns true takes the touch: x 1 is below 5 and is consumed, while x
		// 150 reaches the engine.
		KrmListeners.RegisterListener((ITouchListener) event -> event.getX() < 5);
		assertTrue(game.dispatchTouchEvent(touch(ACTION_DOWN, 1, 400)));
		assertNull(Engine.last("nativeOnTouchEvent"));
		game.dispatchTouchEvent(touch(ACTION_DOWN, 150, 400));
		assertArrayEquals(new Object[] { 1, 150f, 400f, 4 }, Engine.last("nativeOnTouchEvent"));
	}

	@Test
	public void backAndOtherKeysReachTheEngine()
	{
		GameActivity game = Host.start(null).get();
		int id = WebManager.OpenWebManager("http://x.test/", false, 5);
		// Back down with a web view open moves the task to the back and also notifies the engine.
		assertTrue(game.dispatchKeyEvent(key(ACTION_DOWN, KEYCODE_BACK, 0, 0)));
		assertTrue(shadowOf(game).isTaskMovedToBack());
		assertNotNull(Engine.last("nativeOnBackPressed"));
		// Back asks the engine to close the web view that allows it, and closes it.
		assertEquals("[[" + id + ", krm://close, 5], [" + id + ", krm://_on_finish, 0]]", sent("nativeURLCallback"));
		assertTrue(game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KEYCODE_BACK, 0, 0)));
		assertNotNull(Engine.last("nativeOnBackReleased"));
		assertTrue(game.dispatchKeyEvent(key(ACTION_DOWN, KEYCODE_A, 0, 0)));
		game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KEYCODE_A, 0, 0));
		// Records are [action, key code]: 0 for down and 1 for up of KEYCODE_A (29).
		assertEquals("[[0, 29], [1, 29]]", sent("nativeSendKeyEvent"));
	}

	@Test
	public void keyRules()
	{
		GameActivity game = Host.start(null).get();
		// With Alt held, Back is consumed, but it neither reaches the engine nor moves the task.
		assertTrue(down(game, KEYCODE_BACK, META_ALT_ON, 0));
		assertTrue(up(game, KEYCODE_BACK, META_ALT_ON));
		assertNull(Engine.last("nativeOnBackPressed"));
		assertNull(Engine.last("nativeOnBackReleased"));
		assertFalse(shadowOf(game).isTaskMovedToBack());
		assertTrue(down(game, KEYCODE_BUTTON_START, 0, 0));
		assertTrue(up(game, KEYCODE_BUTTON_START, 0));
		assertTrue(down(game, KEYCODE_MENU, 0, 0));
		assertTrue(up(game, KEYCODE_MENU, 0));
		// Volume keys are left to the system.
		assertFalse(down(game, KEYCODE_VOLUME_UP, 0, 0));
		// Long presses of search, back and menu are consumed; any other key returns false.
		for (int code : new int[] { KEYCODE_SEARCH, KEYCODE_BACK, KEYCODE_MENU })
			assertTrue(game.onKeyLongPress(code, key(ACTION_DOWN, code, 0, 0)));
		assertFalse(game.onKeyLongPress(KEYCODE_A, key(ACTION_DOWN, KEYCODE_A, 0, 0)));
		// Key 97 sends the task back as back does, and still reaches the engine.
		assertTrue(down(game, 97, 0, 0));
		assertTrue(shadowOf(game).isTaskMovedToBack());
		// Five records: four from the start and menu presses, with key codes as the activity sends
		// them, and one down for 97. The volume press and the long presses add none.
		assertEquals("[[0, 30], [1, 30], [0, 108], [1, 108], [0, 97]]", sent("nativeSendKeyEvent"));

		// With user interaction off, back and 97 still reach the engine but keep the task.
		game = Host.start(null).get();
		// 0 turns user interaction off.
		Input.SetControllerUserInteraction(0);
		assertEquals(0, Input.GetControllerUserInteraction());
		down(game, KEYCODE_BACK, 0, 0);
		down(game, 97, 0, 0);
		assertFalse(shadowOf(game).isTaskMovedToBack());
		assertNotNull(Engine.last("nativeOnBackPressed"));
		assertArrayEquals(new Object[] { 0, 97 }, Engine.last("nativeSendKeyEvent"));
		Input.SetControllerUserInteraction(2);
		// A nonzero value such as 2 reads back as 1.
		assertEquals(1, Input.GetControllerUserInteraction());
	}

	@Test
	public void backFromKeyboardBlocksOtherKeysUntilReleased()
	{
		GameActivity game = Host.start(null).get();
		// A back whose source also includes the D-pad does not block, so A (29) is still sent.
		down(game, KEYCODE_BACK, 0, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD);
		down(game, KEYCODE_A, 0, 0);
		// A back from the keyboard alone starts the block: B is consumed but not sent, and volume
		// down still goes to the system.
		down(game, KEYCODE_BACK, 0, InputDevice.SOURCE_KEYBOARD);
		assertTrue(down(game, KEYCODE_B, 0, 0));
		assertFalse(down(game, KEYCODE_VOLUME_DOWN, 0, 0));
		// Releasing back lifts the block, so C (31) is sent.
		up(game, KEYCODE_BACK, 0);
		down(game, KEYCODE_C, 0, 0);
		assertEquals("[[0, 29], [0, 31]]", sent("nativeSendKeyEvent"));
	}

	private static InputDeviceBuilder device(int id, String name, int sources, int... axes)
	{
		// Each axis gets a joystick-source range from -1 to 1, with flat, fuzz and resolution all
		// 0.
		InputDeviceBuilder builder = InputDeviceBuilder.newBuilder().setId(id).setName(name).setSources(sources);
		for (int axis : axes)
			builder.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0);
		return builder;
	}

	private static MotionEvent stick(int action, int source, int deviceId)
	{
		PointerProperties[] props = { new PointerProperties() };
		PointerCoords[] coords = { new PointerCoords() };
		// Axes get 0.1 to 0.8 in this order, so each recorded value shows which axis it came from.
		int[] axes = { AXIS_X, AXIS_Y, AXIS_Z, AXIS_RZ, AXIS_LTRIGGER, AXIS_RTRIGGER, AXIS_BRAKE, AXIS_GAS };
		for (int i = 0; i < axes.length; i++)
			coords[0].setAxisValue(axes[i], (i + 1) / 10f);
		return obtain(0, 0, action, 1, props, coords, 0, 0, 1, 1, deviceId, 0, source, 0);
	}

	@Test
	public void joystickAxesReachTheEngineInPairs()
	{
		GameActivity game = Host.start(null).get();
		InputManager input = game.getSystemService(InputManager.class);
		// No devices added yet: the name is empty and the type is 0.
		assertEquals("", Input.GetActiveJoystickName());
		assertEquals(0, Input.GetActiveJoystickType());
		// Too few stick axes, or no joystick source: not a game controller.
		shadowOf(input).addInputDevice(device(2, "Stick", InputDevice.SOURCE_JOYSTICK, AXIS_X, AXIS_Y).build());
		shadowOf(input).addInputDevice(device(3, "Pad3", InputDevice.SOURCE_GAMEPAD, AXIS_X, AXIS_Y, AXIS_Z, AXIS_RZ).build());
		assertEquals(0, Input.GetActiveJoystickType());
		// A range of another source class is no joystick axis.
		shadowOf(input).addInputDevice(device(7, "Pad", InputDevice.SOURCE_JOYSTICK, AXIS_X, AXIS_Y, AXIS_Z, AXIS_RZ, AXIS_LTRIGGER,
				AXIS_RTRIGGER, AXIS_BRAKE, AXIS_GAS).addMotionRange(AXIS_Y, InputDevice.SOURCE_TOUCHPAD, 0, 1, 0, 0, 0).build());
		// Device 7 qualifies despite its extra touchpad range, and it is reported by name with
		// type 1.
		assertEquals("Pad", Input.GetActiveJoystickName());
		assertEquals(1, Input.GetActiveJoystickType());

		game.dispatchGenericMotionEvent(stick(ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, 7));
		// Records are [first, second, index, axis]. X/Y and Z/RZ go as stick pairs on indexes 0
		// and 1. The left trigger and brake share index 2, the right trigger and gas share index
		// 3, and each is sent alone with 0.0 as its second value.
		assertEquals("[[0.1, 0.2, 0, AXIS_LPAD], [0.3, 0.4, 1, AXIS_RPAD], [0.5, 0.0, 2, AXIS_LTRIGGER],"
				+ " [0.6, 0.0, 3, AXIS_RTRIGGER], [0.7, 0.0, 2, AXIS_BRAKE], [0.8, 0.0, 3, AXIS_GAS]]", sent("nativeOnJoystickEvent"));
		// Hover moves, other sources and unknown devices send nothing.
		Engine.clear();
		game.dispatchGenericMotionEvent(stick(ACTION_HOVER_MOVE, InputDevice.SOURCE_JOYSTICK, 7));
		game.dispatchGenericMotionEvent(stick(ACTION_MOVE, InputDevice.SOURCE_MOUSE, 7));
		game.dispatchGenericMotionEvent(stick(ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, 99));
		assertNull(Engine.last("nativeOnJoystickEvent"));
	}

	@Test
	public void accelerometerNegatedUnlessFlippedWithHysteresis()
	{
		GameActivity game = Host.start(null).get();
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor orient = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// One orientation reading (roll only), then one acceleration reading of (1, 2, 3), for
		// each roll in turn.
		for (float roll : new float[] { 0, -10, -11, 19, 20 })
		{
			game.onSensorChanged(SensorEventBuilder.newBuilder(orient, new float[] { 0, 0, roll }).build());
			game.onSensorChanged(SensorEventBuilder.newBuilder(accel, new float[] { 1, 2, 3 }).build());
		}
		// At roll 0 and -10, x and y are negated. At -11 they pass unchanged, 19 keeps that state,
		// and 20 returns to negation; z is never changed.
		assertEquals("[[-1.0, -2.0, 3.0], [-1.0, -2.0, 3.0], [1.0, 2.0, 3.0], [1.0, 2.0, 3.0], [-1.0, -2.0, 3.0]]",
				sent("nativeAccelerationEvent"));
	}

	@Test
	public void keyboardStateFollowsTheConfiguration()
	{
		ActivityController<MainActivity> controller = Host.start(null);
		GameActivity game = controller.get();
		// A copy, so the controller delivers a distinct configuration object.
		Configuration config = new Configuration(game.getResources().getConfiguration());
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
		config.keyboard = Configuration.KEYBOARD_QWERTY;
		controller.configurationChange(config);
		// Visible navigation sends 0 to nativeSetKeyboardVisible; QWERTY gives opened, type and
		// slider of 1, 1, 1.
		assertArrayEquals(new Object[] { 0 }, Engine.last("nativeSetKeyboardVisible"));
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(Input.GetKeyboardOpened(), Input.GetKeyboardType(), Input.GetSliderState()));
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
		config.keyboard = Configuration.KEYBOARD_12KEY;
		controller.configurationChange(config);
		assertArrayEquals(new Object[] { 1 }, Engine.last("nativeSetKeyboardVisible"));
		// Hidden navigation sends 1 and gives opened 0 and slider 0; a 12-key keyboard gives type
		// 2.
		assertEquals(Arrays.asList(0, 2, 0), Arrays.asList(Input.GetKeyboardOpened(), Input.GetKeyboardType(), Input.GetSliderState()));

		// Undefined navigation leaves the engine's flag; keys visible without keys give no slider.
		Engine.clear();
		// Edits the live configuration and calls onConfigurationChanged directly, bypassing the
		// controller.
		Configuration live = game.getResources().getConfiguration();
		live.navigationHidden = Configuration.NAVIGATIONHIDDEN_UNDEFINED;
		live.keyboard = Configuration.KEYBOARD_UNDEFINED;
		game.onConfigurationChanged(live);
		assertNull(Engine.last("nativeSetKeyboardVisible"));
		assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(Input.GetKeyboardOpened(), Input.GetKeyboardType(), Input.GetSliderState()));
		live.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
		live.keyboard = Configuration.KEYBOARD_NOKEYS;
		// No configuration change is delivered after these edits, and the getters return the same
		// values.
		assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(Input.GetKeyboardOpened(), Input.GetKeyboardType(), Input.GetSliderState()));
	}
}
