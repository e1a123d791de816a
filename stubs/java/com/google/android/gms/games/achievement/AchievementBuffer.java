// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/** Loaded achievements. */
public final class AchievementBuffer implements Iterable<Achievement>
{
	private final List<Achievement> mAchievements;

	AchievementBuffer(List<Achievement> achievements)
	{
		mAchievements = achievements;
	}

	public int getCount()
	{
		return mAchievements.size();
	}

	@Override
	public Iterator<Achievement> iterator()
	{
		return mAchievements.iterator();
	}
}
