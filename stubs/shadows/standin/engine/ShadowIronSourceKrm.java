/*
 * Part of the native engine's stand-in: IronSourceKrm's native methods.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.quanonia.social.IronSourceKrm")
public class ShadowIronSourceKrm
{
	@Implementation
	protected static void nativeAdClosed(long noticeSyncCall)
	{
		Engine.record("nativeAdClosed", noticeSyncCall);
	}

	@Implementation
	protected static void nativeAdFailed(long noticeSyncCall)
	{
		Engine.record("nativeAdFailed", noticeSyncCall);
	}

	@Implementation
	protected static void nativeRewardResult(int reward, String adUnit, long noticeSyncCall)
	{
		Engine.record("nativeRewardResult", reward, adUnit, noticeSyncCall);
	}
}
