// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/** Connecting a client signs in the one local player. */
public final class Players
{
	private static final Player sLocalPlayer = new Player("local_player", "Player");

	Players()
	{
	}

	/** The local player while the client is connected, null otherwise. */
	public Player getCurrentPlayer(GoogleApiClient apiClient)
	{
		return apiClient.isConnected() ? sLocalPlayer : null;
	}
}
