// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games.leaderboard;

import java.util.List;

/** Loaded leaderboards; empty once released. */
public final class LeaderboardBuffer
{
	private final List<Leaderboard> mLeaderboards;

	LeaderboardBuffer(List<Leaderboard> leaderboards)
	{
		mLeaderboards = leaderboards;
	}

	public int getCount()
	{
		return mLeaderboards.size();
	}

	public Leaderboard get(int position)
	{
		return mLeaderboards.get(position);
	}

	public void release()
	{
		mLeaderboards.clear();
	}
}
