/*
 * Connects the native game layer to Google Play Games sign-in, leaderboards and achievements.
 * Native code calls the static entry points, and each one answers through exactly one matching
 * native callback, passing the caller's aUserData back unchanged. InitGooglePlus has to run first:
 * it creates the single shared instance, whose GameHelper owns the API client that every request
 * uses. Login state lives in three flags that the sign-in callbacks and Login/Logout read and
 * write. The player's own leaderboard rank is cached for 120 seconds per table and scope, and the
 * cache is cleared for a table when a score is submitted to it.
 */
package com.quanonia.social.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanonia.application.IActivityListener;
import com.quanonia.application.KrmListeners;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Acts both as an activity listener, forwarding activity results to the helper, and as the
 * GameHelper listener, receiving sign-in outcomes and turning them into native login results.
 */
class GooglePlusWrapper implements IActivityListener, GameHelper.GameHelperListener {

	/**
	 * Assigned once by InitWrapper; the static request methods read it and its mHelper directly,
	 * so they rely on InitGooglePlus having completed.
	 */
	private static GooglePlusWrapper _instance;
	/**
	 * The wrapper's own view of the login state, set by the sign-in callbacks and by Logout;
	 * IsLoggedIn instead asks the helper directly.
	 */
	private boolean mGooglePlusLoggedIn = false;
	private String mUserName = "";
	private String mUserId = "";
	/**
	 * Stays true until Login is first called. While it is true, sign-in callbacks report nothing
	 * to native, so connections the user did not request produce no login result.
	 */
	private boolean mAutomaticLoginCallback = true;
	/**
	 * Set by Init; the reporting thread started in onSignInSucceeded polls it before it calls
	 * native.
	 */
	private boolean sGooglePlusInit = false;
	private GameHelper mHelper;

	/**
	 * Fetched lazily from KrmListeners by each entry point; while it is null, the work that needs
	 * the UI thread is skipped.
	 */
	private static Activity sActivity;
	
	/**
	 * Every native callback below carries the request's aUserData back as given, so native code
	 * can match each reply to its request.
	 */
	public static native void nativeRequestRankingListResult(boolean aSuccessful, CRankingUser[] aUserRanking, long aUserData);
	public static native void nativeRequestOwnUserRankingResult(boolean aSuccessful, int aRank, int aScore, long aUserData);
	public static native void nativeRequestBoardNamesResult(boolean aSuccessful, String[] aBoardNames, long aUserData);
	public static native void nativeReportScoreResult(boolean aSuccessful, long aUserData);
	public static native void nativeLoadAchievements(boolean aSuccessful, String[] aAchievementIDs, float[] aAchvementProgress, int aAchievementCount, long aUserData);
	public static native void nativeReportAchievementResult(boolean aSuccessful, long aUserData);
	public static native void nativeUnlockAchievementResult(boolean aSuccessful, long aUserData);
	public static native void nativeLoginResult(boolean aSuccessful, String aUserName, String aUserID);
	public static native void nativeLogoutResult(boolean aSuccessful);

	/**
	 * The current player's rank and score for one table under one converted time and user scope,
	 * with mTimeStamp holding the fetch time in milliseconds.
	 */
	private class CRankEntry
	{
		public int mRank = 0;
		public int mScore = 0;
		private String mTableName;
		private int mTimeScope = 0;
		private int mUserScope = 0;
		public long mTimeStamp;
	}
	private static ArrayList<CRankEntry> mOwnUserCache = new ArrayList();
	
	/**
	 * Linear search that returns the first entry matching all three keys, or null. The scopes here
	 * must be the converted Play Games values, because those are the values stored.
	 */
	private static CRankEntry FindRankEntry(String aTableName, int aTimeScope, int aUserScope)
	{
		CRankEntry lResult = null;
		boolean lFound = false;
		Iterator<CRankEntry> lIter = mOwnUserCache.iterator();
		while (!lFound && lIter.hasNext() )
		{
			CRankEntry lEntry = lIter.next();

			if ( lEntry.mTableName.equals( aTableName ) && lEntry.mTimeScope == aTimeScope && lEntry.mUserScope == aUserScope)
			{
				lFound = true;
				lResult = lEntry;
			}
		}
		return lResult;
	}
	
	/**
	 * Removes by identity rather than by key, and removes at most one entry.
	 */
	private static void RemoveRankEntry(CRankEntry aEntry)
	{
		Iterator<CRankEntry> lIter = mOwnUserCache.iterator();
		while (lIter.hasNext() )
		{
			CRankEntry lEntry = lIter.next();

			if ( aEntry == lEntry )
			{
				lIter.remove();
				break;
			}
		}
	}
	
	/**
	 * Drops the table's entries under every scope, because a newly submitted score can change the
	 * player's rank in any of them.
	 */
	private static void RemoveRankEntries(String aTableName)
	{
		Iterator<CRankEntry> lIter = mOwnUserCache.iterator();
		while (lIter.hasNext() )
		{
			CRankEntry lEntry = lIter.next();

			if ( lEntry.mTableName.equals( aTableName ) )
			{
				lIter.remove();
			}
		}
	}
	
	/**
	 * One row of a ranking list: the player ID, display name, rank and raw score, handed as an
	 * array to nativeRequestRankingListResult.
	 */
	private class CRankingUser
	{
		private String mID;
		private String mDisplayName;
		private int mScorePosition;
		private int mScoreValue;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Posts both steps to the UI thread. Because InitWrapper then runs on the UI thread, its
	 * runOnUiThread call executes at once, so its latch is already released when it waits.
	 */
	public static void InitGooglePlus() {
		if ( sActivity == null )
		{
			sActivity = KrmListeners.GetActivity();
		}
		
		if ( sActivity != null )
			sActivity.runOnUiThread(new Runnable() {
				public void run() {
					InitWrapper();
					_instance.Init();
				}
			});
	}
	
	/**
	 * With no activity available, nothing is posted and native receives no login result.
	 */
	public static void LogIntoGooglePlus() {
		if ( sActivity == null )
		{
			sActivity = KrmListeners.GetActivity();
		}
		
		if ( sActivity != null )
			sActivity.runOnUiThread(new Runnable() {
				public void run() {
					_instance.Login();
				}
			});
	}
	
	/**
	 * Unlike the other entry points, when there is no activity it still calls Logout, on the
	 * calling thread.
	 */
	static void LogOutFromGooglePlus()
	{
		if ( sActivity == null )
		{
			sActivity = KrmListeners.GetActivity();
		}
		
		if ( sActivity != null )
			sActivity.runOnUiThread(new Runnable() {
				public void run() {
					_instance.Logout();
				}
			});
		else
			_instance.Logout();
	}
	
	/**
	 * Returns false until OnCreate has created the helper.
	 */
	private boolean IsLoggedIn()
	{
		if ( mHelper != null )
			return mHelper.isSignedIn();
		else
			return false;
	}

	/**
	 * Signs out only when the wrapper believes it is logged in, then reports success if the helper
	 * is no longer signed in. It also disables connect-on-start so a later onStart does not
	 * reconnect.
	 */
	private void Logout() {
		if ( mGooglePlusLoggedIn )
		{
			mHelper.signOut();
		}
		if ( !IsLoggedIn() )
		{
			mGooglePlusLoggedIn = false;
			nativeLogoutResult( true );
		}
		else
		{
			mGooglePlusLoggedIn = true;
			nativeLogoutResult( false );
		}
		mHelper.setConnectOnStart(false);
	}
	
	/**
	 * Fails at once on an empty table name, an unmapped scope (-1) or a disconnected client. For
	 * example, time scope 3 and user scope 2 become Play Games values 2 and 1. aStartRank is not
	 * passed to Play Games.
	 */
	public static void RequestList(String aTableName, int aTimeScope, int aUserScope, int aStartRank, int aMaxResults, final long aUserData)
	{
		final int lGMSUserScope	 = ConvertUserScopeConstant( aUserScope );
		final int lGMSTimeScope	 = ConvertTimeScopeConstant( aTimeScope );
		if ( aTableName.isEmpty() || lGMSUserScope == -1 || lGMSTimeScope == -1 || !_instance.mHelper.getApiClient().isConnected() )
		{
			nativeRequestRankingListResult( false, new CRankingUser[0], aUserData );
			return;
		}
		final int lMaxResults = aMaxResults;
		// A non-positive aMaxResults requests 25 rows. The true argument forces a fresh load, and
		// the callback waits up to 5 seconds.
		Games.Leaderboards.loadTopScores(_instance.mHelper.getApiClient(), aTableName, lGMSTimeScope, lGMSUserScope, lMaxResults > 0 ? lMaxResults : 25, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
		    @Override
		    public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
		    	// Status code 0 is success; any other code is reported as a failure with an empty
		    	// array.
		    	if ( loadScoresResult.getStatus().getStatusCode() == 0 )
		    	{
		    		LeaderboardScoreBuffer lScores = loadScoresResult.getScores();
		    		CRankingUser[] lUserRanking = new CRankingUser[lScores.getCount()];
		    		for ( int i = 0; i < lScores.getCount(); ++i )
		    		{
		    			LeaderboardScore lScore = lScores.get( i );
		    			lUserRanking[i] = _instance.new CRankingUser();
		    			lUserRanking[i].mID = lScore.getScoreHolder().getPlayerId();
		    			lUserRanking[i].mDisplayName = lScore.getScoreHolder().getDisplayName();
		    			// Play Games returns rank and raw score as longs, and both are narrowed to
		    			// int here.
		    			lUserRanking[i].mScorePosition = (int) lScore.getRank();
		    			lUserRanking[i].mScoreValue  = (int) lScore.getRawScore();
		    		}
		    		// Released only after every row has been copied into its own CRankingUser.
		    		lScores.release();
		    		nativeRequestRankingListResult( true, lUserRanking, aUserData );
		    	}
		    	else
		    	{
		    		nativeRequestRankingListResult( false, new CRankingUser[0], aUserData );
		    	}
		    }
		}, 5, TimeUnit.SECONDS);
	}

	/**
	 * Serves a cached rank if it is younger than 120 seconds. The age uses integer division: an
	 * entry stamped at 10,000 ms is still used at 129,999 ms (119 s) but is removed and fetched
	 * again at 130,000 ms (120 s).
	 */
	public static void RequestOwnUserRanking(String aTableName, int aTimeScope, int aUserScope, final long aUserData)
	{
		final int lGMSUserScope	 = ConvertUserScopeConstant( aUserScope );
		final int lGMSTimeScope	 = ConvertTimeScopeConstant( aTimeScope );
		if ( aTableName.isEmpty() || lGMSUserScope == -1 || lGMSTimeScope == -1 || !_instance.mHelper.getApiClient().isConnected() )
		{
			nativeRequestOwnUserRankingResult( false, 0, 0, aUserData );
			return;
		}
		final String lTableName = aTableName;
		long lCurrentTime = System.currentTimeMillis();
		CRankEntry lFound = FindRankEntry( aTableName, lGMSTimeScope, lGMSUserScope );
		if ( lFound != null && (lCurrentTime - lFound.mTimeStamp)/1000 < 120 )
		{
			nativeRequestOwnUserRankingResult( true, lFound.mRank, lFound.mScore, aUserData );
			return;
		}
		else if ( lFound != null )
		{
			RemoveRankEntry(lFound);
		}
		
		// The callback fills the cache with the scopes already converted, matching what
		// FindRankEntry searches on. It waits up to 5 seconds.
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_instance.mHelper.getApiClient(), aTableName, lGMSTimeScope, lGMSUserScope).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
		    @Override
		    public void onResult(Leaderboards.LoadPlayerScoreResult loadScoresResult) {
		    	if ( loadScoresResult.getStatus().getStatusCode() == 0 )
		    	{
		    		LeaderboardScore lScore = loadScoresResult.getScore();
		    		int lRank;
		    		int lScoreValue;
	    			if ( lScore != null )
	    			{
	    				lRank = (int) lScore.getRank();
	    				lScoreValue = (int) lScore.getRawScore();
	    			}
	    			else	
	    			{
	    				// A player with no score on this board is cached and reported as a success
	    				// with rank Integer.MAX_VALUE and score 0.
	    				lRank = Integer.MAX_VALUE;
	    				lScoreValue = 0;
	    			}
		    		CRankEntry lEntry = _instance.new CRankEntry();
		    		lEntry.mRank = lRank;
		    		lEntry.mScore = lScoreValue;
		    		lEntry.mTableName = lTableName;
		    		lEntry.mTimeScope = lGMSTimeScope;
		    		lEntry.mUserScope = lGMSUserScope;
		    		lEntry.mTimeStamp = System.currentTimeMillis();
		    		mOwnUserCache.add(lEntry);
		    		nativeRequestOwnUserRankingResult( true, lRank, lScoreValue, aUserData );
		    	}
		    	else
		    	{
		    		nativeRequestOwnUserRankingResult( false, 0, 0, aUserData );
		    	}
		    }
		}, 5, TimeUnit.SECONDS);
	}

	/**
	 * Collects each board's leaderboard ID, forcing a reload and waiting up to 5 seconds.
	 */
	public static void RequestAllBoardNames(final long aUserData)
	{
		if ( !_instance.mHelper.getApiClient().isConnected() )
		{
			nativeRequestBoardNamesResult( false, new String[0], aUserData );
			return;
		}
		Games.Leaderboards.loadLeaderboardMetadata(_instance.mHelper.getApiClient(), true).setResultCallback(new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
			public void onResult(Leaderboards.LeaderboardMetadataResult leaderboardMetadataResult) {
				int lStatus = leaderboardMetadataResult.getStatus().getStatusCode();
		    	if ( lStatus == 0 )
		    	{
		    		LeaderboardBuffer lBoards = leaderboardMetadataResult.getLeaderboards();	
		    		String[] lBoardNames = new String[ lBoards.getCount() ];
		    		for ( int i = 0; i < lBoards.getCount(); ++i )
		    		{
		    			lBoardNames[i] = lBoards.get( i ).getLeaderboardId();
		    		}
		    		lBoards.release();
					nativeRequestBoardNamesResult( true, lBoardNames, aUserData );
		    	}
		    	else
		    	{
		    		nativeRequestBoardNamesResult( false, new String[0], aUserData );
		    	}
		    }
		}, 5, TimeUnit.SECONDS);
	}
	
	/**
	 * Submits the score immediately. On success it clears the table's cached ranks, so the next
	 * RequestOwnUserRanking fetches from Play Games again.
	 */
	public static void ReportScore(String aLeaderboardID, int aScore, final long aUserData)
	{	
		if ( aLeaderboardID.isEmpty() || !_instance.mHelper.getApiClient().isConnected() )
		{
			nativeReportScoreResult( false, aUserData );
			return;
		}
		final String aTableId = aLeaderboardID;
		PendingResult<Leaderboards.SubmitScoreResult> lResult = Games.Leaderboards.submitScoreImmediate(_instance.mHelper.getApiClient(), aLeaderboardID, aScore );
		lResult.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
		    @Override
		    public void onResult(Leaderboards.SubmitScoreResult aResult) {
		    	int lStatus = aResult.getStatus().getStatusCode();
		    	if ( lStatus == 0 )
		    	{
		    		RemoveRankEntries( aTableId );
		    		
					nativeReportScoreResult( true, aUserData );
		    	}
		    	else
		    	{
		    		nativeReportScoreResult( false, aUserData );
		    	}
		    }
		}, 5, TimeUnit.SECONDS);
	}

	/**
	 * On success, each achievement's progress is sent as a percentage in a float array that runs
	 * parallel to the ID array.
	 */
	public static void GetAchievements(final long aUserData) {
		// With no instance or no sign-in, native gets a failed reply at once. This load has no
		// timeout.
		if (_instance != null && _instance.IsLoggedIn()) {
			PendingResult<Achievements.LoadAchievementsResult> lResult = Games.Achievements.load(_instance.mHelper.getApiClient(), false);
			lResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
			    @Override
			    public void onResult(Achievements.LoadAchievementsResult result) {
			    	if ( result.getStatus().isSuccess() )
			    	{
			    		ArrayList<String> lAchievementLoaded = new ArrayList<String>();
			    		AchievementBuffer lBuffer = result.getAchievements();
			    		float	lProgres[] = new float[lBuffer.getCount()];
			    		int i = 0;
			    		for(Achievement ac : lBuffer)
			    		{
			    			lAchievementLoaded.add(ac.getAchievementId());
			    			if(ac.getType() == Achievement.TYPE_INCREMENTAL)
			    			{
			    				// Incremental achievements report their step ratio, for example 3
			    				// of 12 steps gives 300/12 = 25.0. A total of 0 steps gives 0
			    				// rather than a division by zero.
			    				if( ac.getTotalSteps() > 0)
			    					lProgres[i] = (ac.getCurrentSteps()*100.0f)/ac.getTotalSteps();
			    				else
			    					lProgres[i] = 0.0f;
			    			} 
			    			else {
			    				// Other achievements are all-or-nothing: 100 when unlocked, 0 in
			    				// every other state.
			    				if ( ac.getState() == Achievement.STATE_UNLOCKED ) 
			    					lProgres[i] = 100.0f;
			    				else
			    					lProgres[i] = 0.0f;
			    			}
			    			++i;
			    		}
			    		lBuffer.release();
			    		// The count passed to native equals the buffer count, which is also the
			    		// length of both arrays.
			    		nativeLoadAchievements( true, lAchievementLoaded.toArray(new String[0]), lProgres, lAchievementLoaded.size(), aUserData );
			    	}
			    	else
			    	{
			    		nativeLoadAchievements( false, null, null, 0, aUserData );
			    	}
			    }
			});
		}
		else
		{
			nativeLoadAchievements( false, null, null, 0, aUserData );
		}
	}

	/**
	 * aProgress is cast to int, which truncates toward zero (7.9 becomes 7), and is passed as the
	 * step count. The callback waits up to 5 seconds.
	 */
	public static void ReportAchievement(String aAchievementID, double aProgress, final long aUserData)
	{
		if ( aAchievementID.isEmpty() || !_instance.mHelper.getApiClient().isConnected() )
		{
			nativeReportAchievementResult( false, aUserData );
			return;
		}
		PendingResult<Achievements.UpdateAchievementResult> lResult = Games.Achievements.setStepsImmediate(_instance.mHelper.getApiClient(), aAchievementID, (int) aProgress );
		lResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
		    @Override
		    public void onResult(Achievements.UpdateAchievementResult aResult) {
		    	int lStatus = aResult.getStatus().getStatusCode();
		    	if ( lStatus == 0 )
		    	{
					nativeReportAchievementResult( true, aUserData );
		    	}
		    	else
		    	{
					nativeReportAchievementResult( false, aUserData );
		    	}
		    }
		}, 5, TimeUnit.SECONDS);
	}

	/**
	 * Unlocks immediately, with the same 5-second callback and the same status-0 rule as the other
	 * reports.
	 */
	public static void UnlockAchievement(String aAchievementID, final long aUserData)
	{
		if ( aAchievementID.isEmpty() || !_instance.mHelper.getApiClient().isConnected() )
		{
			nativeUnlockAchievementResult( false, aUserData );
			return;
		}
		PendingResult<Achievements.UpdateAchievementResult> lResult = Games.Achievements.unlockImmediate(_instance.mHelper.getApiClient(), aAchievementID );
		lResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
		    @Override
		    public void onResult(Achievements.UpdateAchievementResult aResult) {
		    	int lStatus = aResult.getStatus().getStatusCode();
		    	if ( lStatus == 0 )
		    	{
					nativeUnlockAchievementResult( true, aUserData );
		    	}
		    	else
		    	{
					nativeUnlockAchievementResult( false, aUserData );
		    	}
		    }
		}, 5, TimeUnit.SECONDS);
	}

	// Maps the native time scope to the Play Games time span (0 daily, 1 weekly, 2 all time)
	private static int ConvertTimeScopeConstant(int aKRMTimeScope)
	{
		// Values other than 1 to 3 stay -1, which callers treat as invalid input and answer with a
		// failure.
		int lGMSTimeScope = -1;
		switch (aKRMTimeScope) {
		case 1:
			lGMSTimeScope = 0;
			break;
		case 2:
			lGMSTimeScope = 1;
			break;
		case 3:
			lGMSTimeScope = 2;
			break;
		}
		return lGMSTimeScope;
	}

	// Maps the native user scope to the Play Games collection (0 public, 1 social)
	private static int ConvertUserScopeConstant(int aKRMUserScope)
	{
		// Only 1 and 2 are mapped; anything else returns -1 and fails the request.
		int lGMSUserScope = -1;
		switch (aKRMUserScope) {
		case 1:
			lGMSUserScope = 0;
			break;
		case 2:
			lGMSUserScope = 1;
			break;
		}
		return lGMSUserScope;
	}
	
	/**
	 * Creates the instance only once. OnCreate and listener registration run on the UI thread
	 * while the caller waits on the latch; an interrupt ends the wait early. Without an activity,
	 * the instance exists but has no helper.
	 */
	private static void InitWrapper()
	{
		if ( _instance == null )
		{
			_instance = new GooglePlusWrapper();

			final CountDownLatch sync = new CountDownLatch(1);
			if ( sActivity == null )
			{
				sActivity = KrmListeners.GetActivity();
			}
			
			if ( sActivity != null )
			{
				sActivity.runOnUiThread( new Runnable() {
					public void run() {
						_instance.OnCreate();
						KrmListeners.RegisterListener( _instance );
						sync.countDown();
					}
				});
			
				try {
					sync.await(); // wait on main thread to finish
				} catch( InterruptedException ex ) {
				}
			}
		}
	}

	/**
	 * mHelper stays null when no activity is available.
	 */
	private void OnCreate() {
		if ( sActivity == null )
		{
			sActivity = KrmListeners.GetActivity();
		}
		
		if ( sActivity != null )
		{
			mHelper = new GameHelper(sActivity, GameHelper.CLIENT_GAMES);
		}
	}

	/**
	 * Sets up the helper once, with this object as its listener and connect-on-start disabled, so
	 * onStart does not sign in on its own. The flag is set even when no activity was found, so
	 * later calls skip setup.
	 */
	public void Init() 
	{	
		if ( !sGooglePlusInit )
		{
			if ( sActivity == null )
			{
				sActivity = KrmListeners.GetActivity();
			}
			
			if ( sActivity != null )
			{
				mHelper.setup(this);
				mHelper.setConnectOnStart(false);
				mHelper.onStart(sActivity);
			}
		}
		sGooglePlusInit = true;
	}

	/**
	 * Clearing the automatic flag lets the sign-in callbacks report to native. If not yet logged
	 * in, it starts sign-in on a new thread. If both the flag and the helper say logged in, it
	 * replays the stored name and ID instead. Otherwise there is no reply.
	 */
	public void Login()
	{
		mAutomaticLoginCallback = false;
		if ( !mGooglePlusLoggedIn )	
		{
			new Thread(new Runnable() {
				public void run() {
					mHelper.beginUserInitiatedSignIn();
				}
			}).start();
		}
		else if ( IsLoggedIn() )
		{
			new Thread(new Runnable() {
				public void run() {
					nativeLoginResult( true, mUserName, mUserId );
				}
			}).start();
		}
	}
	
	@Override
	public void onActivityResult(int request, int response, Intent data) {
		mHelper.onActivityResult(request, response);
	}

	@Override
	public void onSignInFailed() {
		// The failure reaches native only after Login has been called; automatic attempts just
		// clear the flag.
		if ( !mAutomaticLoginCallback )
		{
			mGooglePlusLoggedIn = false;
			nativeLoginResult( false, mUserName, mUserId );
		}
		else
		{
			mGooglePlusLoggedIn = false;
		}
	}

	@Override
	public void onSignInSucceeded() {
		// A missing player is reported with the placeholders "-1" and "???". The reply goes from a
		// background thread that checks sGooglePlusInit every second, or stops waiting if
		// interrupted.
		if ( mAutomaticLoginCallback )
			return;
		Player lCurrentPlayer = Games.Players.getCurrentPlayer(mHelper.getApiClient());
		if ( lCurrentPlayer == null )
		{
			mUserId = "-1";
			mUserName = "???";
		}
		else
		{
			mUserId = lCurrentPlayer.getPlayerId();
			mUserName = lCurrentPlayer.getDisplayName();
		}
		mGooglePlusLoggedIn = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					while (sGooglePlusInit == false) {
						Thread.sleep(1000);
					}
				} catch (InterruptedException aE) {
				} // play anyway.
				nativeLoginResult( true, mUserName, mUserId );
			}
		}).start();
	}
	

	/**
	 * Forwards the activity start to the helper. Since Init disabled connect-on-start, this does
	 * not sign in by itself.
	 */
	public void onStart() {
		if ( sActivity == null )
		{
			sActivity = KrmListeners.GetActivity();
		}
		
		if ( sActivity != null )
		{
			mHelper.onStart(sActivity);
		}
	}

	/**
	 * Forwards the activity stop to the helper; it needs mHelper to exist, so InitGooglePlus must
	 * have run.
	 */
	public void onStop() {
		mHelper.onStop();
	}

}
