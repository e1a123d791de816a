// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.common.api;

/** A request's outcome: 0 is success, anything else a failure. */
public final class Status
{
	private final int mStatusCode;

	public Status(int statusCode)
	{
		mStatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}

	public boolean isSuccess()
	{
		return mStatusCode == 0;
	}
}
