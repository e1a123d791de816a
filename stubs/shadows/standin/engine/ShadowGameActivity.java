/*
 * Part of the native engine's stand-in: GameActivity's native methods.
 */
package standin.engine;

import android.util.DisplayMetrics;

import com.quanonia.application.GameActivity;
import com.quanonia.application.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowNativeActivity
{
	private static DisplayMetrics display()
	{
		return NativeBridge.mOwnerActivity.getResources().getDisplayMetrics();
	}

	@Implementation
	protected static int nativeGetDisplayHeight()
	{
		Engine.record("nativeGetDisplayHeight");
		return display().heightPixels;
	}

	@Implementation
	protected static int nativeGetDisplayWidth()
	{
		Engine.record("nativeGetDisplayWidth");
		return display().widthPixels;
	}

	@Implementation
	protected static void nativeDataOk()
	{
		Engine.record("nativeDataOk");
	}

	@Implementation
	protected static void nativePermissionCheckedOk(boolean permissionsOk)
	{
		Engine.record("nativePermissionCheckedOk", permissionsOk);
	}
}
