/*
 * Part of the native engine's stand-in: TwitterUtils's native methods.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.quanonia.social.TwitterUtils")
public class ShadowTwitterUtils
{
	@Implementation
	protected static void nativePostMessageResult(boolean success, long syncCall)
	{
		Engine.record("nativePostMessageResult", success, syncCall);
	}
}
