package com.android.vending.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.quanonia.application.GameActivity;
import com.quanonia.application.KrmListeners;
import com.quanonia.lvl.BuildConfig;
import com.quanonia.lvl.R;

/**
 * Licence check at start (KrmListeners.LaunchLVL calls LaunchLicenseVerification by reflection).
 * A refusal or an error shows a dialog that can't be cancelled, whose exit button quits the game;
 * when the licence is allowed the game goes on.
 */
public class mLicenseCheckerCallback implements LicenseCheckerCallback
{
	private final Activity mActivity;

	private mLicenseCheckerCallback(Activity activity)
	{
		mActivity = activity;
	}

	public static void LaunchLicenseVerification()
	{
		if (!BuildConfig.CHECK_LICENSE)
			return;
		Activity activity = KrmListeners.GetActivity();
		if (activity == null)
			return;
		new LicenseChecker(activity, BuildConfig.PUBLIC_KEY).checkAccess(new mLicenseCheckerCallback(activity));
	}

	@Override
	public void allow(int reason)
	{
	}

	@Override
	public void dontAllow(int reason)
	{
		showLicenseFailedDialog();
	}

	@Override
	public void applicationError(int errorCode)
	{
		showLicenseFailedDialog();
	}

	private void showLicenseFailedDialog()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(mActivity).setCancelable(false).setTitle(R.string.error_dialog_title).setMessage(R.string.gamehelper_license_failed).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (mActivity instanceof GameActivity)
							((GameActivity) mActivity).forceQuit();
						else
							mActivity.finish();
					}
				}).show();
			}
		});
	}
}
