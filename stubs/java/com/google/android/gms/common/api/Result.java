// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.common.api;

/** The answer to one request. */
public abstract class Result
{
	private final Status mStatus;

	protected Result(Status status)
	{
		mStatus = status;
	}

	public Status getStatus()
	{
		return mStatus;
	}
}
