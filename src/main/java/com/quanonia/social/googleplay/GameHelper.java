package com.quanonia.social.googleplay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Owns the Play Games client: connects it on start (unless told not to) or when the user starts
 * sign-in, tells the listener how sign-in went, and disconnects it on stop and on sign-out.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private static final String TAG = "GameHelper";

	private final GoogleApiClient mApiClient;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private GameHelperListener mListener;
	private boolean mConnectOnStart = true;

	// The games client is the only one there is, so it is what gets built for CLIENT_GAMES.
	public GameHelper(Activity aActivity, int aClients)
	{
		mApiClient = new GoogleApiClient.Builder(aActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	public void setup(GameHelperListener aListener)
	{
		mListener = aListener;
	}

	public void setConnectOnStart(boolean aConnectOnStart)
	{
		mConnectOnStart = aConnectOnStart;
	}

	public void onStart(Activity aActivity)
	{
		if (mConnectOnStart)
			mApiClient.connect();
	}

	public void onStop()
	{
		mApiClient.disconnect();
	}

	// May be called from any thread; the listener hears back on the main thread. A sign-in the
	// user started makes later starts reconnect, until connect-on-start is turned off again.
	public void beginUserInitiatedSignIn()
	{
		mConnectOnStart = true;
		if (mApiClient.isConnected())
			mMainHandler.post(this::onConnected);
		else
			mApiClient.connect();
	}

	public boolean isSignedIn()
	{
		return mApiClient.isConnected();
	}

	public void signOut()
	{
		mApiClient.disconnect();
	}

	public GoogleApiClient getApiClient()
	{
		return mApiClient;
	}

	// Sign-in never starts an activity for a result, so there is no answer here to handle.
	public void onActivityResult(int aRequestCode, int aResponseCode)
	{
	}

	@Override
	public void onConnected(Bundle aConnectionHint)
	{
		onConnected();
	}

	@Override
	public void onConnectionFailed(ConnectionResult aResult)
	{
		Log.w(TAG, "Sign-in failed, error " + aResult.getErrorCode());
		if (mListener != null)
			mListener.onSignInFailed();
	}

	private void onConnected()
	{
		if (mListener != null)
			mListener.onSignInSucceeded();
	}
}
