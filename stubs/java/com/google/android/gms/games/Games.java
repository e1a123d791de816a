// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/** Entry points of the Play Games stand-in, which keeps everything in memory. */
public final class Games
{
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Players Players = new Players();

	private Games()
	{
	}
}
