/*
 * Stand-in for the store's licensing client library (not served here), written from its callers
 * (com.android.vending.licensing.mLicenseCheckerCallback and the downloader stand-in).
 */
package com.google.android.vending.licensing;

/** Told the licensing server's answer about this app. */
public interface LicenseCheckerCallback
{
	int ERROR_CHECK_IN_PROGRESS = 4;

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
