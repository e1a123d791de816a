/*
 * Stand-in for the expansion-file downloader library (not served here), written from its callers.
 */
package com.google.android.vending.expansion.downloader;

/** Told each state of the download and its progress, on the main thread. */
public interface IDownloaderClient
{
	int STATE_IDLE = 1;
	int STATE_FETCHING_URL = 2;
	int STATE_CONNECTING = 3;
	int STATE_DOWNLOADING = 4;
	int STATE_COMPLETED = 5;
	int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
	int STATE_PAUSED_BY_REQUEST = 7;
	int STATE_PAUSED_WIFI_DISABLED = 8;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 9;
	int STATE_PAUSED_WIFI_UNAVAILABLE = 10;
	int STATE_PAUSED_ROAMING = 11;
	int STATE_PAUSED_NETWORK_SETUP_FAILURE = 12;
	int STATE_PAUSED_SDCARD_UNAVAILABLE = 13;
	int STATE_FAILED_UNLICENSED = 14;
	int STATE_FAILED_FETCHING_URL = 15;
	int STATE_FAILED_SDCARD_FULL = 16;
	int STATE_FAILED_CANCELED = 17;
	int STATE_FAILED = 18;

	void onDownloadStateChanged(int newState);

	/** overallProgress of overallTotal bytes are there. */
	void onDownloadProgress(long overallProgress, long overallTotal);
}
