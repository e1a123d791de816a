package com.quanonia.social.pushnotifications;

public class PushNotificationService
{
	/**
	 * Hands a push payload to native code; KrmListeners.SendPushReceiverResult calls it by
	 * reflection.
	 */
	public static native void nativePushReceiveResult(String aTag, String aPayload, boolean aFromLaunch);
}
