// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local player's achievements, kept in memory. Nothing declares achievements here, so the
 * host declares them with {@link #define}. Every call fails with status 4 (sign-in required) while
 * the client is not connected, and with 3001 for an achievement that was not declared.
 */
public final class Achievements
{
	public static final class LoadAchievementsResult extends Result
	{
		private final AchievementBuffer mAchievements;

		private LoadAchievementsResult(Status status, AchievementBuffer achievements)
		{
			super(status);
			mAchievements = achievements;
		}

		public AchievementBuffer getAchievements()
		{
			return mAchievements;
		}
	}

	public static final class UpdateAchievementResult extends Result
	{
		private UpdateAchievementResult(Status status)
		{
			super(status);
		}
	}

	private static final int STATUS_OK = 0;
	private static final int STATUS_SIGN_IN_REQUIRED = 4;
	private static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
	private static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;

	// Current state of each declared achievement, in the order they were declared.
	private static final Map<String, Achievement> sAchievements = new LinkedHashMap<>();

	/**
	 * Declares an achievement, locked and with no steps done: incremental with totalSteps steps
	 * when totalSteps is above 0, standard otherwise. Declaring an id again starts it over.
	 */
	public static synchronized void define(String achievementId, int totalSteps)
	{
		int lType = totalSteps > 0 ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD;
		sAchievements.put(achievementId, new Achievement(achievementId, lType, Math.max(totalSteps, 0), 0, Achievement.STATE_REVEALED));
	}

	/** Every declared achievement as it stands now. */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload)
	{
		ArrayList<Achievement> lList = new ArrayList<>();
		int lStatus = STATUS_SIGN_IN_REQUIRED;
		if (apiClient.isConnected())
		{
			synchronized (Achievements.class)
			{
				lList.addAll(sAchievements.values());
			}
			lStatus = STATUS_OK;
		}
		return new PendingResult<>(new LoadAchievementsResult(new Status(lStatus), new AchievementBuffer(lList)));
	}

	/**
	 * Brings an incremental achievement to at least numSteps steps (steps never go down, and stop
	 * at the total), unlocking it when they reach the total. Fails with 3002 for a standard one.
	 */
	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient apiClient, String id, int numSteps)
	{
		return new PendingResult<>(new UpdateAchievementResult(new Status(setSteps(apiClient, id, numSteps))));
	}

	/** Unlocks an achievement; an incremental one also gets all its steps. */
	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient apiClient, String id)
	{
		return new PendingResult<>(new UpdateAchievementResult(new Status(unlock(apiClient, id))));
	}

	private static synchronized int setSteps(GoogleApiClient apiClient, String id, int numSteps)
	{
		if (!apiClient.isConnected())
			return STATUS_SIGN_IN_REQUIRED;
		Achievement lOld = sAchievements.get(id);
		if (lOld == null)
			return STATUS_ACHIEVEMENT_UNKNOWN;
		if (lOld.getType() != Achievement.TYPE_INCREMENTAL)
			return STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
		int lSteps = Math.min(lOld.getTotalSteps(), Math.max(lOld.getCurrentSteps(), numSteps));
		int lState = lSteps >= lOld.getTotalSteps() ? Achievement.STATE_UNLOCKED : lOld.getState();
		sAchievements.put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, lOld.getTotalSteps(), lSteps, lState));
		return STATUS_OK;
	}

	private static synchronized int unlock(GoogleApiClient apiClient, String id)
	{
		if (!apiClient.isConnected())
			return STATUS_SIGN_IN_REQUIRED;
		Achievement lOld = sAchievements.get(id);
		if (lOld == null)
			return STATUS_ACHIEVEMENT_UNKNOWN;
		sAchievements.put(id, new Achievement(id, lOld.getType(), lOld.getTotalSteps(), lOld.getTotalSteps(), Achievement.STATE_UNLOCKED));
		return STATUS_OK;
	}
}
