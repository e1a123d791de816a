/*
 * Part of the native engine's stand-in: NetworkUtils's native methods.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.quanonia.application.NetworkUtils")
public class ShadowNetworkUtils
{
	@Implementation
	protected static void nativeSendConnectionType(int type)
	{
		Engine.record("nativeSendConnectionType", type);
	}
}
