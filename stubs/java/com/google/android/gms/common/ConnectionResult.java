// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.common;

/** Why a client could not connect. */
public class ConnectionResult
{
	public static final int SUCCESS = 0;

	private final int mErrorCode;

	public ConnectionResult(int errorCode)
	{
		mErrorCode = errorCode;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}
}
