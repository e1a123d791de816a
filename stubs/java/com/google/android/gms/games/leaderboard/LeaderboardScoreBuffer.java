// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

/** Loaded scores. */
public final class LeaderboardScoreBuffer extends DataBuffer<LeaderboardScore>
{
	LeaderboardScoreBuffer(List<LeaderboardScore> items)
	{
		super(items);
	}
}
