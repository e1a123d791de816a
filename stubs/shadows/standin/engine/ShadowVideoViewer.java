/*
 * Part of the native engine's stand-in: VideoViewer's native methods.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.quanonia.application.VideoViewer")
public class ShadowVideoViewer
{
	@Implementation
	protected static void nativeVideoClosed()
	{
		Engine.record("nativeVideoClosed");
	}
}
