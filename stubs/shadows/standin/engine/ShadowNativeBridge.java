/*
 * Part of the native engine's stand-in: NativeBridge's native methods.
 */
package standin.engine;

import com.quanonia.application.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(NativeBridge.class)
public class ShadowNativeBridge
{
	@Implementation
	protected static void nativeInit(String[] params)
	{
		Engine.record("nativeInit", (Object) params.clone());
	}

	@Implementation
	protected static void nativeEndKarisma()
	{
		Engine.record("nativeEndKarisma");
	}

	@Implementation
	protected static void nativeSendLogParams(boolean result)
	{
		Engine.record("nativeSendLogParams", result);
	}

	/** The engine has no translations: the key comes back unchanged. */
	@Implementation
	protected static String nativeTranslate(String str)
	{
		Engine.record("nativeTranslate", str);
		return str;
	}

	/** 2 (close) for "krm://close", 1 (load) for any other URL. */
	@Implementation
	protected static int nativeURLCallback(int mode, String dataString, long payInfoLocalId)
	{
		Engine.record("nativeURLCallback", mode, dataString, payInfoLocalId);
		return "krm://close".equals(dataString) ? 2 : 1;
	}

	@Implementation
	protected static void nativeResize(int width, int height)
	{
		Engine.record("nativeResize", width, height);
	}

	/** The buffer is left silent. */
	@Implementation
	protected static void nativeUpdateSound(short[] soundBufferArray, int size)
	{
		Engine.record("nativeUpdateSound", size);
	}

	@Implementation
	protected static void nativeUpdateSoundIn(byte[] chunk, int size)
	{
		Engine.record("nativeUpdateSoundIn", size);
	}

	/** A folder of the app's own. */
	@Implementation
	protected static String nativeGetWorkingFolder()
	{
		Engine.record("nativeGetWorkingFolder");
		return new File(NativeBridge.mOwnerActivity.getFilesDir(), "work").getPath();
	}

	@Implementation
	protected static void GuestRegistComplete(int serverErr, String guest_Id)
	{
		Engine.record("GuestRegistComplete", serverErr, guest_Id);
	}
}
