// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.common.api;

/** Receives a request's result on the main thread. */
public interface ResultCallback<R extends Result>
{
	void onResult(R result);
}
