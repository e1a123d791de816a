// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games.leaderboard;

import java.util.List;

/** Loaded scores, highest first; empty once released. */
public final class LeaderboardScoreBuffer
{
	private final List<LeaderboardScore> mScores;

	LeaderboardScoreBuffer(List<LeaderboardScore> scores)
	{
		mScores = scores;
	}

	public int getCount()
	{
		return mScores.size();
	}

	public LeaderboardScore get(int position)
	{
		return mScores.get(position);
	}

	public void release()
	{
		mScores.clear();
	}
}
