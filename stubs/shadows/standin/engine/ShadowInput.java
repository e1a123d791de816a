/*
 * Part of the native engine's stand-in: Input's native methods.
 */
package standin.engine;

import com.quanonia.application.Input;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Input.class)
public class ShadowInput
{
	@Implementation
	protected static void nativeOnBackPressed()
	{
		Engine.record("nativeOnBackPressed");
	}

	@Implementation
	protected static void nativeOnBackReleased()
	{
		Engine.record("nativeOnBackReleased");
	}

	@Implementation
	protected static void nativeOnTouchEvent(int type, float x, float y, int id)
	{
		Engine.record("nativeOnTouchEvent", type, x, y, id);
	}

	@Implementation
	protected static void nativeAccelerationEvent(float x, float y, float z)
	{
		Engine.record("nativeAccelerationEvent", x, y, z);
	}

	@Implementation
	protected static void nativeSetKeyboardVisible(int visible)
	{
		Engine.record("nativeSetKeyboardVisible", visible);
	}

	@Implementation
	protected static void nativeSendKeyEvent(int up, int keyCode)
	{
		Engine.record("nativeSendKeyEvent", up, keyCode);
	}

	@Implementation
	protected static void nativeOnJoystickEvent(float x, float y, int type, String axisName)
	{
		Engine.record("nativeOnJoystickEvent", x, y, type, axisName);
	}
}
