// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * A request's result, handed to the callback on the main thread. The stand-in works out the
 * result when the request is made, so it is always there when a callback is set.
 */
public class PendingResult<R extends Result>
{
	private final R mResult;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public PendingResult(R result)
	{
		mResult = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback)
	{
		mMainHandler.post(() -> callback.onResult(mResult));
	}

	/** The result is always there, so it arrives before any timeout; the timeout is not used. */
	public void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit unit)
	{
		setResultCallback(callback);
	}
}
