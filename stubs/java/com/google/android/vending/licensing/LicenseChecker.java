/*
 * Stand-in for the store's licensing client library and its licensing server (neither can be had
 * here), written from its callers. The server always refuses: every check ends in dontAllow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Asks the licensing server whether this app is licensed to the device's user. */
public class LicenseChecker
{
	/** The server's answers. */
	public static final int LICENSED = 0x0100;
	public static final int NOT_LICENSED = 0x0231;

	private final Context mContext;
	private final String mPublicKey;
	private boolean mChecking = false;

	public LicenseChecker(Context context, String encodedPublicKey)
	{
		mContext = context;
		mPublicKey = encodedPublicKey;
	}

	/** The answer reaches the callback on the main thread. */
	public synchronized void checkAccess(final LicenseCheckerCallback callback)
	{
		Handler main = new Handler(Looper.getMainLooper());
		if (mChecking)
		{
			main.post(() -> callback.applicationError(LicenseCheckerCallback.ERROR_CHECK_IN_PROGRESS));
			return;
		}
		mChecking = true;
		final int response = askServer(mContext.getPackageName(), mPublicKey);
		main.post(() -> {
			synchronized (LicenseChecker.this)
			{
				mChecking = false;
			}
			if (response == LICENSED)
				callback.allow(response);
			else
				callback.dontAllow(response);
		});
	}

	/** The licensing server, which can't be had here, refuses every app. */
	private static int askServer(String packageName, String publicKey)
	{
		return NOT_LICENSED;
	}
}
