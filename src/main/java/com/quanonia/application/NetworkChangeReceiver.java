package com.quanonia.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by NetworkUtils.RegisterNetworkReceiver for connectivity changes; each change tells
 * native code the current connection type.
 */
public class NetworkChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NetworkUtils.SendConnectionType();
	}
}
