// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games.leaderboard;

/** A leaderboard's metadata. */
public final class Leaderboard
{
	private final String mLeaderboardId;

	Leaderboard(String leaderboardId)
	{
		mLeaderboardId = leaderboardId;
	}

	public String getLeaderboardId()
	{
		return mLeaderboardId;
	}
}
