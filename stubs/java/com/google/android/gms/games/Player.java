// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games;

/** A signed-in player. */
public final class Player
{
	private final String mPlayerId;
	private final String mDisplayName;

	Player(String playerId, String displayName)
	{
		mPlayerId = playerId;
		mDisplayName = displayName;
	}

	public String getPlayerId()
	{
		return mPlayerId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}
}
