// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/** Answers whether Play services can be used, from the Play services package of the device. */
public class GoogleApiAvailability
{
	// Error codes the user can fix: service missing, update required, disabled, invalid.
	private static final int SERVICE_MISSING = 1;
	private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	private static final int SERVICE_DISABLED = 3;
	private static final int SERVICE_INVALID = 9;

	private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return sInstance;
	}

	/** SERVICE_MISSING when the package is not installed, SERVICE_DISABLED when it is disabled. */
	public int isGooglePlayServicesAvailable(Context context)
	{
		try
		{
			boolean enabled = context.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0).enabled;
			return enabled ? ConnectionResult.SUCCESS : SERVICE_DISABLED;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return SERVICE_MISSING;
		}
	}

	public boolean isUserResolvableError(int errorCode)
	{
		return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == SERVICE_DISABLED || errorCode == SERVICE_INVALID;
	}

	/** A dialog telling the user what is wrong, or null when errorCode is not one the user can fix. */
	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		if (!isUserResolvableError(errorCode))
			return null;
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
