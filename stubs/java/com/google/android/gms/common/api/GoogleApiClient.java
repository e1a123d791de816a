// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection to Play services. connect() finishes on the main thread: it succeeds when Play
 * services are available (signing in the local player) and fails with their error code otherwise.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder
	{
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

		public Builder(Context context)
		{
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			mFailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}

	private static final int DISCONNECTED = 0;
	private static final int CONNECTING = 1;
	private static final int CONNECTED = 2;

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final List<OnConnectionFailedListener> mFailedListeners;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private int mState = DISCONNECTED;

	private GoogleApiClient(Builder builder)
	{
		mContext = builder.mContext;
		mCallbacks = new ArrayList<>(builder.mCallbacks);
		mFailedListeners = new ArrayList<>(builder.mFailedListeners);
	}

	/** Does nothing while already connecting or connected. */
	public void connect()
	{
		synchronized (this)
		{
			if (mState != DISCONNECTED)
				return;
			mState = CONNECTING;
		}
		mMainHandler.post(this::finishConnect);
	}

	public void disconnect()
	{
		synchronized (this)
		{
			mState = DISCONNECTED;
		}
	}

	public synchronized boolean isConnected()
	{
		return mState == CONNECTED;
	}

	private void finishConnect()
	{
		int lAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
		synchronized (this)
		{
			// A disconnect() since connect() cancels the attempt without any callback.
			if (mState != CONNECTING)
				return;
			mState = lAvailability == ConnectionResult.SUCCESS ? CONNECTED : DISCONNECTED;
		}
		if (lAvailability == ConnectionResult.SUCCESS)
		{
			for (ConnectionCallbacks lCallbacks : mCallbacks)
				lCallbacks.onConnected(null);
		}
		else
		{
			for (OnConnectionFailedListener lListener : mFailedListeners)
				lListener.onConnectionFailed(new ConnectionResult(lAvailability));
		}
	}
}
