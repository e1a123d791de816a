// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

/** Loaded achievements. */
public final class AchievementBuffer extends DataBuffer<Achievement>
{
	AchievementBuffer(List<Achievement> items)
	{
		super(items);
	}
}
