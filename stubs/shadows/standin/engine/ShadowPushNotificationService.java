/*
 * Part of the native engine's stand-in: PushNotificationService's native methods.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.quanonia.social.pushnotifications.PushNotificationService")
public class ShadowPushNotificationService
{
	@Implementation
	protected static void nativePushReceiveResult(String aTag, String aPayload, boolean aFromLaunch)
	{
		Engine.record("nativePushReceiveResult", aTag, aPayload, aFromLaunch);
	}
}
