// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/** One player's score on a leaderboard, with its rank (1 is the highest score). */
public final class LeaderboardScore
{
	private final long mRank;
	private final long mRawScore;
	private final Player mScoreHolder;

	LeaderboardScore(long rank, long rawScore, Player scoreHolder)
	{
		mRank = rank;
		mRawScore = rawScore;
		mScoreHolder = scoreHolder;
	}

	public long getRank()
	{
		return mRank;
	}

	public long getRawScore()
	{
		return mRawScore;
	}

	public Player getScoreHolder()
	{
		return mScoreHolder;
	}
}
