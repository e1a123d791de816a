/*
 * Shows the download of the main expansion file and its progress while the downloader service
 * fetches it. The service reports back through the IDownloaderClient callbacks. Each new state
 * updates the status text and shows the progress dashboard only while downloading, and each
 * progress report updates the bar and the two counters. A completed download sets RESULT_OK and
 * finishes. An unlicensed failure raises a dialog that can't be cancelled, whose exit button
 * broadcasts the shutdown action and finishes.
 */
package com.quanonia.application.obbdownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.quanonia.obb_downloader.BuildConfig;
import com.quanonia.obb_downloader.R;

/**
 * Started by GameActivity.checkOBB when the expansion file is missing: downloads it and shows each
 * state of the download. A completed download returns RESULT_OK; exit closes the game.
 */
public class OBBDownloaderActivity extends Activity implements IDownloaderClient
{
	/**
	 * These views are looked up once in onCreate and every callback writes to them, so they must
	 * be set before the first state is shown.
	 */
	private TextView mStatusText;
	private View mDashboard;
	private ProgressBar mProgressBar;
	private TextView mProgressPercent;
	private TextView mProgressFraction;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obb_downloader_layout);
		mStatusText = (TextView) findViewById(R.id.statusText);
		mDashboard = findViewById(R.id.downloaderDashboard);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
		mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
		// Shows the idle text and hides the dashboard before the service reports anything; this
		// has to come after the view lookups above, which it uses.
		onDownloadStateChanged(STATE_IDLE);

		// The expected name is main.<OBB_VERSION_CODE>.<package name>.obb.
		String fileName = "main." + BuildConfig.OBB_VERSION_CODE + "." + getPackageName() + ".obb";
		DownloaderService.startDownloadServiceIfRequired(this, com.quanonia.lvl.BuildConfig.PUBLIC_KEY, fileName, this);
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		mStatusText.setText(getStateText(newState));
		mDashboard.setVisibility(newState == STATE_DOWNLOADING ? View.VISIBLE : View.GONE);
		if (newState == STATE_COMPLETED)
		{
			setResult(RESULT_OK);
			finish();
		}
		else if (newState == STATE_FAILED_UNLICENSED)
		{
			new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.error_dialog_title).setMessage(R.string.gamehelper_license_failed).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					exitGame();
				}
			}).show();
		}
	}

	@Override
	public void onDownloadProgress(long overallProgress, long overallTotal)
	{
		// Multiplying before dividing keeps whole percents: 512 of 2048 bytes gives 51200 / 2048 =
		// 25. A total of 0 gives 0 instead of dividing by zero.
		int percent = (overallTotal > 0) ? (int) (overallProgress * 100 / overallTotal) : 0;
		mProgressBar.setMax(100);
		mProgressBar.setProgress(percent);
		mProgressPercent.setText(percent + "%");
		// Whole kilobytes by integer division, so 1536 of 4096 bytes reads 1/4 KB.
		mProgressFraction.setText(overallProgress / 1024 + "/" + overallTotal / 1024 + " KB");
	}

	/** Closes the game through the shutdown broadcast that GameActivity listens for. */
	private void exitGame()
	{
		// The action string is built from the package name at run time, so the listening side must
		// build it the same way.
		sendBroadcast(new Intent(getPackageName() + ".action.SHUTDOWN"));
		finish();
	}

	/**
	 * Maps a downloader state to its string resource; a state with no case shows the unknown-state
	 * text.
	 */
	private static int getStateText(int state)
	{
		switch (state)
		{
		case STATE_IDLE: return R.string.state_idle;
		case STATE_FETCHING_URL: return R.string.state_fetching_url;
		case STATE_CONNECTING: return R.string.state_connecting;
		case STATE_DOWNLOADING: return R.string.state_downloading;
		case STATE_COMPLETED: return R.string.state_completed;
		case STATE_PAUSED_NETWORK_UNAVAILABLE: return R.string.state_paused_network_unavailable;
		case STATE_PAUSED_BY_REQUEST: return R.string.state_paused_by_request;
		case STATE_PAUSED_WIFI_DISABLED: return R.string.state_paused_wifi_disabled;
		case STATE_PAUSED_NEED_CELLULAR_PERMISSION: return R.string.state_paused_need_cellular_permission;
		case STATE_PAUSED_WIFI_UNAVAILABLE: return R.string.state_paused_wifi_unavailable;
		case STATE_PAUSED_ROAMING: return R.string.state_paused_roaming;
		case STATE_PAUSED_NETWORK_SETUP_FAILURE: return R.string.state_paused_network_setup_failure;
		case STATE_PAUSED_SDCARD_UNAVAILABLE: return R.string.state_paused_sdcard_unavailable;
		case STATE_FAILED_UNLICENSED: return R.string.state_failed_unlicensed;
		case STATE_FAILED_FETCHING_URL: return R.string.state_failed_fetching_url;
		case STATE_FAILED_SDCARD_FULL: return R.string.state_failed_sdcard_full;
		case STATE_FAILED_CANCELED: return R.string.state_failed_cancelled;
		case STATE_FAILED: return R.string.state_failed;
		default: return R.string.state_unknown;
		}
	}
}
