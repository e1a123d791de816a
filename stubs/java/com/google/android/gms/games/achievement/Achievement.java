// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games.achievement;

/** One achievement as it stood when it was loaded. */
public final class Achievement
{
	static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	public static final int STATE_UNLOCKED = 0;
	static final int STATE_REVEALED = 1;

	private final String mAchievementId;
	private final int mType;
	private final int mTotalSteps;
	private final int mCurrentSteps;
	private final int mState;

	Achievement(String achievementId, int type, int totalSteps, int currentSteps, int state)
	{
		mAchievementId = achievementId;
		mType = type;
		mTotalSteps = totalSteps;
		mCurrentSteps = currentSteps;
		mState = state;
	}

	public String getAchievementId()
	{
		return mAchievementId;
	}

	public int getType()
	{
		return mType;
	}

	/** Steps needed to unlock an incremental achievement. */
	public int getTotalSteps()
	{
		return mTotalSteps;
	}

	/** Steps done so far on an incremental achievement. */
	public int getCurrentSteps()
	{
		return mCurrentSteps;
	}

	public int getState()
	{
		return mState;
	}
}
