/*
 * Stand-in for the expansion-file downloader library's download service (not served here),
 * written from its caller, OBBDownloaderActivity. The file's address comes from the licensing
 * server, whose stand-in always refuses, so a missing file is never fetched here.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public class DownloaderService
{
	/**
	 * Reports STATE_COMPLETED when the file is there already; otherwise asks the licensing server
	 * for the file's address and reports what came of it.
	 */
	public static void startDownloadServiceIfRequired(Context context, String publicKey, String fileName, final IDownloaderClient client)
	{
		final Handler main = new Handler(Looper.getMainLooper());
		if (Helpers.doesFileExist(context, fileName, -1, false))
		{
			main.post(() -> client.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED));
			return;
		}
		main.post(() -> client.onDownloadStateChanged(IDownloaderClient.STATE_FETCHING_URL));
		new LicenseChecker(context, publicKey).checkAccess(new LicenseCheckerCallback()
		{
			@Override
			public void allow(int reason)
			{
				// A licensed answer carries no address in this stand-in.
				client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_FETCHING_URL);
			}

			@Override
			public void dontAllow(int reason)
			{
				client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}

			@Override
			public void applicationError(int errorCode)
			{
				client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
			}
		});
	}
}
