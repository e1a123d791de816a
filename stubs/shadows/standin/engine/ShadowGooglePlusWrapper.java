/*
 * Part of the native engine's stand-in: GooglePlusWrapper's native methods.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.ClassName;

@Implements(className = "com.quanonia.social.googleplay.GooglePlusWrapper")
public class ShadowGooglePlusWrapper
{
	@Implementation
	protected static void nativeRequestRankingListResult(boolean aSuccessful, @ClassName("[Lcom.quanonia.social.googleplay.GooglePlusWrapper$CRankingUser;") Object aUserRanking, long aUserData)
	{
		Engine.record("nativeRequestRankingListResult", aSuccessful, aUserRanking, aUserData);
	}

	@Implementation
	protected static void nativeRequestOwnUserRankingResult(boolean aSuccessful, int aRank, int aScore, long aUserData)
	{
		Engine.record("nativeRequestOwnUserRankingResult", aSuccessful, aRank, aScore, aUserData);
	}

	@Implementation
	protected static void nativeRequestBoardNamesResult(boolean aSuccessful, String[] aBoardNames, long aUserData)
	{
		Engine.record("nativeRequestBoardNamesResult", aSuccessful, aBoardNames, aUserData);
	}

	@Implementation
	protected static void nativeReportScoreResult(boolean aSuccessful, long aUserData)
	{
		Engine.record("nativeReportScoreResult", aSuccessful, aUserData);
	}

	@Implementation
	protected static void nativeLoadAchievements(boolean aSuccessful, String[] aAchievementIDs, float[] aAchvementProgress, int aAchievementCount, long aUserData)
	{
		Engine.record("nativeLoadAchievements", aSuccessful, aAchievementIDs, aAchvementProgress, aAchievementCount, aUserData);
	}

	@Implementation
	protected static void nativeReportAchievementResult(boolean aSuccessful, long aUserData)
	{
		Engine.record("nativeReportAchievementResult", aSuccessful, aUserData);
	}

	@Implementation
	protected static void nativeUnlockAchievementResult(boolean aSuccessful, long aUserData)
	{
		Engine.record("nativeUnlockAchievementResult", aSuccessful, aUserData);
	}

	@Implementation
	protected static void nativeLoginResult(boolean aSuccessful, String aUserName, String aUserID)
	{
		Engine.record("nativeLoginResult", aSuccessful, aUserName, aUserID);
	}

	@Implementation
	protected static void nativeLogoutResult(boolean aSuccessful)
	{
		Engine.record("nativeLogoutResult", aSuccessful);
	}
}
