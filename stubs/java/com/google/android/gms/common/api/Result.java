// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.common.api;

/** The answer to one request. */
public interface Result
{
	Status getStatus();
}
