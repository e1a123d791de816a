/*
 * Turns Android touch, sensor, key and joystick input into integer codes and floats and passes
 * them to native code through the static native methods. Per-device joystick state lives in
 * mInputDeviceStates. getInputDeviceState fills it lazily, and the device listener registered in
 * onResume and removed in onPause keeps it current. Static getters report controller and keyboard
 * configuration as integer flags, read through NativeBridge's activity. mBackButtonPressed links
 * onKeyDown to onKeyUp, so a keyboard back press holds back other keys until it is released.
 * Joystick motion also rebuilds a SummaryAdapter that lists the device's axes and keys.
 */
package com.quanonia.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Input {


	/**
	 * Static, so the setter and getter for controller interaction share one flag across all
	 * instances. While true, back and B presses move the task to the background.
	 */
	private static boolean userInteraction = true;


	private GameActivity mOwnerActivity;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Sensor mOrientation;
	/**
	 * Set by the orientation sensor in onSensorChanged and read when acceleration is reported,
	 * which decides whether x and y are negated.
	 */
	private boolean flipVertical;

	/**
	 * Set by a back key down whose source is exactly the keyboard and cleared on back key up.
	 * While set, onKeyDown consumes other keys without sending them to native code.
	 */
	private boolean mBackButtonPressed = false;
	private boolean useAccelerometer = false;

	private InputManager mInputManager;
	private SparseArray<InputDeviceState> mInputDeviceStates;

	private SummaryAdapter mSummaryAdapter;

	/**
	 * Receives device add, change and remove callbacks, which keep mInputDeviceStates current. It
	 * is registered only between onResume and onPause.
	 */
	private myInputManager mMyInputManager;

	public enum EDispatchResult
	{
		TRUE,
		FALSE,
		SUPER;

		/**
		 * Maps a number to the constant in declaration order, and any value outside that range
		 * becomes FALSE. For example, 2 gives SUPER and 5 or -1 gives FALSE.
		 */
		public static EDispatchResult valueOf(int value)
		{
			EDispatchResult[] results = values();
			if(value >= 0 && value < results.length)
				return results[value];
			return FALSE;
		}
	} 

	public Input(GameActivity activity)
	{
		mOwnerActivity = activity;
		mSensorManager = (SensorManager) mOwnerActivity.getSystemService(mOwnerActivity.SENSOR_SERVICE);
		// useAccelerometer starts false, so the accelerometer is looked up only if the flag is
		// true at construction. The orientation sensor is always looked up.
		if(useAccelerometer)
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		mInputManager = (InputManager) mOwnerActivity.getSystemService(Context.INPUT_SERVICE);
		mInputDeviceStates = new SparseArray<InputDeviceState>();


		mSummaryAdapter = new SummaryAdapter(mOwnerActivity, mOwnerActivity.getResources());
		mMyInputManager = new myInputManager();
	}


	public void onPause() {
		// Sensor listeners are removed only when useAccelerometer is set, which matches the
		// registration in onResume. The activity itself is the listener being removed.
		if(useAccelerometer)
		{
			mSensorManager.unregisterListener(mOwnerActivity, mAccelerometer);
			mSensorManager.unregisterListener(mOwnerActivity, mOrientation);
		}
		mInputManager.unregisterInputDeviceListener(mMyInputManager);

	}

	public void onResume() {
		if(useAccelerometer)
		{
			mSensorManager.registerListener(mOwnerActivity, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			mSensorManager.registerListener(mOwnerActivity, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
		}

		// A null handler means the callbacks come on the calling thread's looper.
		mInputManager.registerInputDeviceListener(mMyInputManager, null);
		// Builds state for every device already connected, because the listener reports only
		// devices added after registration.
		int[] ids = mInputManager.getInputDeviceIds();
		for (int devId : ids) {
			getInputDeviceState(devId);
		}

	}

	private class myInputManager implements InputManager.InputDeviceListener
	{

		@Override
		public void onInputDeviceAdded(int deviceId) {
			getInputDeviceState(deviceId);
		}

		@Override
		public void onInputDeviceChanged(int deviceId) {
			// Only devices already tracked are rebuilt, so the axis list matches the changed
			// device. Untracked devices are built later, on first use.
			if(mInputDeviceStates.get(deviceId) != null)
			{
				mInputDeviceStates.remove(deviceId);
				getInputDeviceState(deviceId);
			}
		}

		@Override
		public void onInputDeviceRemoved(int deviceId) {
			if(mInputDeviceStates.get(deviceId) != null)
			{
				mInputDeviceStates.remove(deviceId);
			}

		}

	}

	/**
	 * Returns the cached state for a device, creating and caching it on first request. Returns
	 * null when the system no longer knows the device id, and nothing is cached in that case.
	 */
	private InputDeviceState getInputDeviceState(int deviceId) {
		InputDeviceState state = mInputDeviceStates.get(deviceId);
		if (state == null) {
			final InputDevice device = mInputManager.getInputDevice(deviceId);
			if (device == null) {
				return null;
			}
			state = new InputDeviceState(device);
			mInputDeviceStates.put(deviceId, state);
		}
		return state;
	}

	public static void SetControllerUserInteraction(int user)
	{
		// 0 disables interaction and any other value enables it.
		if(user == 0)
			userInteraction = false;
		else
			userInteraction = true;
	}

	public static int GetControllerUserInteraction()
	{
		if(userInteraction)
			return 1;
		else
			return 0;
	}

	public static String GetActiveJoystickName()
	{
		// Returns the name of the first device that getGameControllerIds accepts, in system
		// device-id order, or an empty string when no controller is found.
		ArrayList<Integer> ids = getGameControllerIds();
		if(ids.size() > 0)
			return InputDevice.getDevice(ids.get(0)).getName();
		return "";
	}

	/**
	 * Reports 1 when at least one game controller is connected and 0 otherwise.
	 */
	public static int GetActiveJoystickType()
	{
		int type = 0; //0 none
		ArrayList<Integer> ids = getGameControllerIds();
		if(ids.size() > 0)
		{
			return 1;
		}
		return type;

	}

	public static int GetKeyboardOpened()
	{
		// Returns 0 only when navigation is explicitly hidden. An undefined value counts as open,
		// so it returns 1.
		int hidden = NativeBridge.mOwnerActivity.getResources().getConfiguration().navigationHidden;
		if(hidden == Configuration.NAVIGATIONHIDDEN_NO)
			return 1;
		if(hidden == Configuration.NAVIGATIONHIDDEN_YES)
			return 0;
		return 1;
	}

	public static int GetKeyboardType()
	{
		// Keyboard kinds map to 0 for no keys, 1 for QWERTY and 2 for 12-key. Any other kind,
		// including undefined, returns 0.
		int keyboard = NativeBridge.mOwnerActivity.getResources().getConfiguration().keyboard;
		if(keyboard == Configuration.KEYBOARD_NOKEYS)
			return 0;
		if(keyboard == Configuration.KEYBOARD_QWERTY)
			return 1;
		if(keyboard == Configuration.KEYBOARD_12KEY)
			return 2;
		return 0;
	}

	public static int GetSliderState()
	{
		// Returns 1 only when navigation is explicitly shown and the device has a keyboard.
		// Hidden, undefined, or shown without keys all return 0.
		Configuration config = NativeBridge.mOwnerActivity.getResources().getConfiguration();
		int hidden = config.navigationHidden;
		if(hidden == Configuration.NAVIGATIONHIDDEN_YES)
			return 0;
		if(hidden == Configuration.NAVIGATIONHIDDEN_NO)
		{
			if(config.keyboard == Configuration.KEYBOARD_NOKEYS)
				return 0;
			return 1;
		}
		return 0;
	}

	static void onBackPressed() {

		nativeOnBackPressed();

	}

	private static void onBackReleased() {
		nativeOnBackReleased();
	}

	private static void onTouchEvent(int type, final float X, final float Y, int id) {
		nativeOnTouchEvent(type, X, Y, id);
	}

	private static void onAccelerationEvent(float x, float y, float z) {
		nativeAccelerationEvent(x, y, z);
	}

	static void setKeyboardVisible(int visible) {
		nativeSetKeyboardVisible(visible);
	}

	static void sendKeyEvent(int up, int keyCode) {
		nativeSendKeyEvent(up, keyCode);

	}

	/**
	 * The video viewer gets the event first, then the activity's listeners. Only an event neither
	 * of them consumes reaches native code. Always returns true, so the event is never passed on
	 * to default handling.
	 */
	boolean dispatchTouchEvent(MotionEvent event) {
		if(mOwnerActivity.mVideoViewer.dispatchTouchEvent(event))
			return true;
		if(mOwnerActivity.dispatchTouchToListeners(event))
			return true;

		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		// Extracts which pointer caused the action. For example, action 0x0106 gives code 6
		// (ACTION_POINTER_UP) and pointer index 1.
		int actionPointer = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// 1 = pressed, 2 = released, 3 = moved
		int type;
		if(actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN)
			type = 1;
		else if(actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL || actionCode == MotionEvent.ACTION_POINTER_UP)
			type = 2;
		else
			type = 3;

		for (int i = 0; i < event.getPointerCount(); i++) {
			// Only the pointer named by the action gets the press or release type; every other
			// pointer is reported as moved. With two fingers down and the second one lifting,
			// actionPointer is 1, so pointer 0 is sent as 3 and pointer 1 as 2. A cancel releases
			// every pointer.
			onTouchEvent(i == actionPointer || actionCode == MotionEvent.ACTION_CANCEL ? type : 3, event.getX(i), event.getY(i), event.getPointerId(i));
		}
		return true;
	}

	void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Without flipVertical, x and y are negated before being sent, and z is passed through
			// unchanged either way.
			if(flipVertical)
				onAccelerationEvent(event.values[0], event.values[1], event.values[2]);
			else
				onAccelerationEvent((-event.values[0]), -event.values[1], event.values[2]);
		}
		else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// Roll from the orientation sensor switches the flag with a gap between thresholds.
			// Below -10 it sets the flag and at 20 or above it clears it, while values in between
			// keep the current state. After a roll of -15, a roll of 0 leaves the flag set.
			if ((event.values[2] >= 20) && flipVertical) {
				flipVertical = false;
			} else if ((event.values[2] < -10) && !flipVertical) {
				flipVertical = true;
			}
		}
	}

	void onAccuracyChanged(Sensor sensor , int accuracy){

	}

	/**
	 * The checks run in a fixed order and the first match wins: activity listeners, menu, start,
	 * back, volume, then the back-held block, then the general send. Only back during video
	 * playback and the volume keys return FALSE.
	 */
	EDispatchResult onKeyDown(int keyCode, KeyEvent event) {
		if(mOwnerActivity.dispatchKeyDownToListeners(keyCode, event))
			return EDispatchResult.TRUE; 

		if(keyCode == KeyEvent.KEYCODE_MENU)
			return EDispatchResult.TRUE;

		if(keyCode == KeyEvent.KEYCODE_BUTTON_START)
		{
			// The first argument to sendKeyEvent is 0 for a press and 1 for a release.
			sendKeyEvent(0, keyCode);
			return EDispatchResult.TRUE;
		}

		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(VideoViewer.isVideoReproducing())
				return EDispatchResult.FALSE;
			// Alt plus back is reported to native code as a B press, and none of the back-button
			// handling below runs.
			if(event.isAltPressed())
			{
				sendKeyEvent(0, KeyEvent.KEYCODE_B);
				return EDispatchResult.TRUE;
			}

			if(userInteraction)
				mOwnerActivity.moveTaskToBack(true);
			onBackPressed();
			mOwnerActivity.webManager.onBackPressed();
			// Only a source exactly equal to SOURCE_KEYBOARD sets the block on other keys. A
			// source that combines this flag with others does not set it.
			if(event.getSource() == InputDevice.SOURCE_KEYBOARD)
				mBackButtonPressed = true;
			return EDispatchResult.TRUE;
		}


		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			// After a volume change, immersive mode is restored on the decor view 500 ms later.
			// FALSE is returned for these keys.
			NativeBridge.mOwnerActivity.getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					NativeBridge.mOwnerActivity.setImmersive();    
				}
			}, 500);

			return EDispatchResult.FALSE;
		}
		else if(mBackButtonPressed)
			return EDispatchResult.TRUE;

		// With interaction enabled, a B button press moves the task to the background and is still
		// sent to native code.
		if(userInteraction)
			if(keyCode == KeyEvent.KEYCODE_BUTTON_B)
				mOwnerActivity.moveTaskToBack(true);
		sendKeyEvent(0, keyCode);
		return EDispatchResult.TRUE;
	}

	/**
	 * Long presses of search, back and menu are consumed. All other keys go to default handling.
	 */
	EDispatchResult onKeyLongPress(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_SEARCH) ||
				(keyCode == KeyEvent.KEYCODE_BACK) ||
				(keyCode == KeyEvent.KEYCODE_MENU))
			return EDispatchResult.TRUE;
		return EDispatchResult.SUPER;
	}

	/**
	 * Key up does not consult the activity's listeners, and keys other than menu, start and back
	 * are both sent to native code and returned as SUPER.
	 */
	EDispatchResult onKeyUp(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_MENU)
			return EDispatchResult.TRUE;
		if(keyCode == KeyEvent.KEYCODE_BUTTON_START)
		{
			sendKeyEvent(1, keyCode);
			return EDispatchResult.TRUE;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Alt plus back is released as B, which matches the B press sent by onKeyDown.
			// mBackButtonPressed stays set in this case.
			if(event.isAltPressed())
			{
				sendKeyEvent(1, KeyEvent.KEYCODE_B);
				return EDispatchResult.TRUE;
			}
			// During playback the release is swallowed, and it still unblocks the other keys.
			if(mOwnerActivity.mVideoViewer.isVideoPlaying())
			{
				mBackButtonPressed = false;
				return EDispatchResult.TRUE;
			}

			// The back-held block is cleared whether or not the release reaches native code.
			onBackReleased();
			mBackButtonPressed = false;
			return EDispatchResult.TRUE;
		}
		else
		{
			sendKeyEvent(1, keyCode);
			return EDispatchResult.SUPER;
		}
	}


	/**
	 * Only joystick-class ACTION_MOVE events update state and refresh the summary. Every event
	 * returns SUPER, so default handling still runs.
	 */
	EDispatchResult dispatchGenericMotionEvent(MotionEvent event) {
		// Check that the event came from a joystick or gamepad since a generic
		// motion event can be any touch event with just a pointer coordinate.
		if (isJoystick(event.getSource())) {
			// Check that the event was a movement event and not just a hover
			// movement.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				InputDeviceState state = getInputDeviceState(event.getDeviceId());
				if (state != null && state.onJoystickMotion(event)) {
					mSummaryAdapter.show(state);
				}
			}
		}

		return EDispatchResult.SUPER;

	}

	private static boolean isJoystick(int source) {
		return (source & InputDevice.SOURCE_CLASS_JOYSTICK) != 0;
	}

	/**
	 * Keeps devices that report all SOURCE_JOYSTICK bits and have at least four motion ranges on
	 * the X, Y, Z or RZ axes. Because every range is counted, a device with only X and Y would
	 * need those ranges repeated to pass.
	 */
	private static ArrayList<Integer> getGameControllerIds() {
		ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int deviceId : deviceIds) {
			InputDevice dev = InputDevice.getDevice(deviceId);
			int sources = dev.getSources();

			// Verify that the device is a joystick.
			if (((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
				// Count the stick axes; a game controller has at least four of them.
				int countAxis = 0;
				for (MotionRange mr : dev.getMotionRanges())
				{
					if (MotionEvent.axisToString(mr.getAxis()).compareTo("AXIS_X") == 0 ||
							MotionEvent.axisToString(mr.getAxis()).compareTo("AXIS_Y") == 0 ||
							MotionEvent.axisToString(mr.getAxis()).compareTo("AXIS_Z") == 0 ||
							MotionEvent.axisToString(mr.getAxis()).compareTo("AXIS_RZ") == 0)
						countAxis++;
				}
				if(countAxis >= 4)
				{
					if (!gameControllerDeviceIds.contains(deviceId)) {
						gameControllerDeviceIds.add(deviceId);
					}
				}
			}
		}
		return gameControllerDeviceIds;
	}


	private static native void nativeOnBackPressed();
	private static native void nativeOnBackReleased();
	private static native void nativeOnTouchEvent(int type, final float x, final float y, int id);
	private static native void nativeAccelerationEvent(float x, float y, float z);
	private static native void nativeSetKeyboardVisible(int visible);
	private static native void nativeSendKeyEvent(int up, int keyCode);
	public static native void nativeOnJoystickEvent(float x, float y, int type, String axisName);


	/**
	 * Manages the state of an input device.
	 */
	private static class InputDeviceState {
		private final InputDevice mDevice;
		private final int[] mAxes;
		private final float[] mAxisValues;
		/**
		 * Maps key codes to 1 for pressed and 0 for released. Entries are never removed, so the
		 * size counts every game key seen since the state was created.
		 */
		private final SparseIntArray mKeys;

		InputDeviceState(InputDevice device) {
			mDevice = device;

			// Makes two passes over the ranges. The first counts joystick-class ranges to size the
			// arrays, and the second fills the axis ids in the order getMotionRanges returns them.
			List<MotionRange> ranges = device.getMotionRanges();
			int axisCount = 0;
			for (MotionRange range : ranges) {
				if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
					axisCount += 1;
				}
			}
			mAxes = new int[axisCount];
			mAxisValues = new float[axisCount];
			int j = 0;
			for (MotionRange range : ranges) {
				if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
					mAxes[j] = range.getAxis();
					j++;
				}
			}

			mKeys = new SparseIntArray();
		}

		/**
		 * index is a position in the sparse array, as for getKeyCode, not a key code.
		 */
		public boolean isKeyPressed(int index) {
			return mKeys.valueAt(index) != 0;
		}

		public boolean onKeyDown(KeyEvent event) {
			int keyCode = event.getKeyCode();
			if (isGameKey(keyCode)) {
				// Repeats are still consumed and only the first press is stored. The value is the
				// same 1 either way.
				if (event.getRepeatCount() == 0) {
					mKeys.put(keyCode, 1);
				}
				return true;
			}
			return false;
		}

		public boolean onKeyUp(KeyEvent event) {
			int keyCode = event.getKeyCode();
			if (isGameKey(keyCode)) {
				int index = mKeys.indexOfKey(keyCode);
				// A release is recorded only for a key whose press was seen. Other game keys are
				// consumed without changing state.
				if (index >= 0) {
					mKeys.put(keyCode, 0);
				}
				return true;
			}
			return false;
		}

		/**
		 * Stores every joystick axis value, then sends stick pairs to native code. X is held until
		 * Y arrives and sent as type 0 "AXIS_LPAD". Z is held until RZ arrives and sent as type 1
		 * "AXIS_RPAD". Pairing depends on X coming before Y and Z before RZ in mAxes. With axes X,
		 * Y, Z, RZ at 0.5, -0.2, 0.1, 0.9, the calls are (0.5, -0.2, 0, "AXIS_LPAD") then (0.1,
		 * 0.9, 1, "AXIS_RPAD").
		 */
		boolean onJoystickMotion(MotionEvent event) {
			float x = 0;
			float y = 0;
			String axisName = "";
			for (int i = 0; i < mAxes.length; i++) {
				final int axis = mAxes[i];
				final float value = event.getAxisValue(axis);
				mAxisValues[i] = value;
				if(MotionEvent.axisToString(axis).compareTo("AXIS_X") == 0)
					x = value;
				else if(MotionEvent.axisToString(axis).compareTo("AXIS_Y") == 0)
				{
					axisName = "AXIS_LPAD";
					y = value;
					nativeOnJoystickEvent(x, y, 0, axisName);
					x = 0;
					y = 0;
					axisName = "";
				}
				else if(MotionEvent.axisToString(axis).compareTo("AXIS_Z") == 0)
				{
					x = value;
					axisName = "AXIS_LPAD";
				}
				else if(MotionEvent.axisToString(axis).compareTo("AXIS_RZ") == 0)
				{
					y = value;
					axisName = "AXIS_RPAD";
					nativeOnJoystickEvent(x, y, 1, axisName);
					x = 0;
					y = 0;
					axisName = "";
				}
				else if(MotionEvent.axisToString(axis).compareTo("AXIS_LTRIGGER") == 0 || 
						MotionEvent.axisToString(axis).compareTo("AXIS_BRAKE") == 0)
				{
					// The left trigger or brake is sent as type 2 with its own axis name. y is 0
					// here because every send of y clears it straight after, and x is cleared
					// after this send as well.
					x = value;
					nativeOnJoystickEvent(x, y, 2, MotionEvent.axisToString(axis));
					x = 0;
					y = 0;
					axisName = "";
				}
				else if(MotionEvent.axisToString(axis).compareTo("AXIS_RTRIGGER") == 0 || 
						MotionEvent.axisToString(axis).compareTo("AXIS_GAS") == 0)
				{
					// The right trigger or gas is sent as type 3. Axes not matched by any branch
					// are only stored in mAxisValues.
					x = value;
					nativeOnJoystickEvent(x, y, 3, MotionEvent.axisToString(axis));
					x = 0;
					y = 0;
					axisName = "";
				}
			}
			// Always returns true, so dispatchGenericMotionEvent refreshes the summary on every
			// joystick move.
			return true;
		}

		int getKeyCount() {
			return mKeys.size();
		}

		int getAxisCount() {
			return mAxes.length;
		}

		int getKeyCode(int index) {
			return mKeys.keyAt(index);
		}

		int getAxis(int index) {
			return mAxes[index];
		}

		float getAxisValue(int index) {
			return mAxisValues[index];
		}

		public InputDevice getDevice() {
			return mDevice;
		}

		/**
		 * D-pad directions, D-pad center and space count as game keys, along with any key the
		 * platform classifies as a gamepad button.
		 */
		private static boolean isGameKey(int keyCode) {

			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_SPACE:
				return true;
			}
			return KeyEvent.isGamepadButton(keyCode);
		}

	}


	/**
	 * Presents a summary of the state of an input device.
	 */
	private static class SummaryAdapter extends BaseAdapter {
		/**
		 * Each item kind gets a separate id base, which keeps ids distinct for hasStableIds. Axis
		 * items use 3072 plus the axis id, and key items use 4096 plus the key code.
		 */
		private static final int BASE_ID_DEVICE_ITEM = 2048;
		private static final int BASE_ID_HEADING = 1024;
		private static final int BASE_ID_AXIS_ITEM = 3072;
		private static final int BASE_ID_KEY_ITEM = 4096;
		/**
		 * Caches one TextColumn per axis or key id, so repeated calls to show reuse the same item
		 * objects and their views.
		 */
		private final SparseArray<Item> mDataItems = new SparseArray<Item>();
		private final ArrayList<Item> mVisibleItems = new ArrayList<Item>();
		private final Heading mDeviceHeading;
		private final TextColumn mDeviceNameTextColumn;
		private final Heading mAxesHeading;
		private final Heading mKeysHeading;

		SummaryAdapter(Context context, Resources res) {
			mDeviceHeading = new Heading(BASE_ID_HEADING + 0, "Input Device");
			mDeviceNameTextColumn = new TextColumn(BASE_ID_DEVICE_ITEM + 0, "Name");
			mAxesHeading = new Heading(BASE_ID_HEADING + 1, "Axes");
			mKeysHeading = new Heading(BASE_ID_HEADING + 2, "Keys and Buttons");
		}

		/**
		 * Rebuilds the visible list in a fixed order on every call: device heading, device name,
		 * axes heading, one row per axis, keys heading, then one row per key ever seen.
		 * notifyDataSetChanged then redraws the list.
		 */
		public void show(InputDeviceState state) {

			mVisibleItems.clear();

			int id;

			mVisibleItems.add(mDeviceHeading);

			mDeviceNameTextColumn.setContent(state.getDevice().getName());
			mVisibleItems.add(mDeviceNameTextColumn);

			mVisibleItems.add(mAxesHeading);
			final int numAxes = state.getAxisCount();
			for (int i = 0; i < numAxes; i++) {
				final int axis = state.getAxis(i);
				id = BASE_ID_AXIS_ITEM + axis;
				TextColumn item = (TextColumn)mDataItems.get(id);
				if (item == null) {
					item = new TextColumn(id, MotionEvent.axisToString(axis));
					mDataItems.put(id, item);
				}
				item.setContent(Float.toString(state.getAxisValue(i)));
				mVisibleItems.add(item);
			}

			mVisibleItems.add(mKeysHeading);
			final int numKeys = state.getKeyCount();
			for (int i = 0; i < numKeys; i++) {
				final int keyCode = state.getKeyCode(i);
				id = BASE_ID_KEY_ITEM + keyCode;
				TextColumn item = (TextColumn)mDataItems.get(id);
				if (item == null) {
					item = new TextColumn(id, KeyEvent.keyCodeToString(keyCode));
					mDataItems.put(id, item);
				}
				mVisibleItems.add(item);
			}

			notifyDataSetChanged();
		}

		public void onItemClick(int position) {
		}

		@Override
		public int getCount() {
			return mVisibleItems.size();
		}

		@Override
		public Item getItem(int position) {
			return mVisibleItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the item's own id rather than its position, so an item keeps the same id as
			// the list is rebuilt.
			return getItem(position).getItemId();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored because each item owns and reuses its single view.
			return getItem(position).getView(parent);
		}

		private static abstract class Item {
			private final int mItemId;
			private final int mLayoutResourceId;
			private View mView;

			public Item(int id, int layoutResourceId) {
				mItemId = id;
				mLayoutResourceId = layoutResourceId;
			}

			long getItemId() {
				return mItemId;
			}

			/**
			 * Inflates the view and runs initView only on the first call. updateView runs on every
			 * call.
			 */
			View getView(ViewGroup parent) {
				if (mView == null) {
					LayoutInflater inflater = (LayoutInflater)
							parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mView = inflater.inflate(mLayoutResourceId, parent, false);
					initView(mView);
				}
				updateView(mView);
				return mView;
			}

			protected void initView(View view) {
			}

			protected void updateView(View view) {
			}
		}

		private static class Heading extends Item {
			private final String mLabel;

			Heading(int id, String label) {
				super(id, 0);
				mLabel = label;
			}

			@Override
			public void initView(View view) {
				TextView textView = (TextView)view;
				textView.setText(mLabel);
			}
		}

		private static class TextColumn extends Item {

			TextColumn(int id, String label) {
				super(id, 0);
			}

			@Override
			public void initView(View view) {
			}

			public void setContent(String label) {

			}

			@Override
			public void updateView(View view) {
			}
		}
	}
}
