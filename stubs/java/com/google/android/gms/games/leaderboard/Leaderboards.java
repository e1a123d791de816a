// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Leaderboards kept in memory: each player keeps their best score on each board, and a board
 * exists once it has a score. Only all-time scores are kept, so the time span and collection
 * asked for do not change the answer. Every call fails with status 4 (sign-in required) while
 * the client is not connected.
 */
public final class Leaderboards
{
	public static final class LoadScoresResult extends Result
	{
		private final LeaderboardScoreBuffer mScores;

		private LoadScoresResult(Status status, LeaderboardScoreBuffer scores)
		{
			super(status);
			mScores = scores;
		}

		public LeaderboardScoreBuffer getScores()
		{
			return mScores;
		}
	}

	public static final class LoadPlayerScoreResult extends Result
	{
		private final LeaderboardScore mScore;

		private LoadPlayerScoreResult(Status status, LeaderboardScore score)
		{
			super(status);
			mScore = score;
		}

		/** The player's score, or null when the player has none on that board. */
		public LeaderboardScore getScore()
		{
			return mScore;
		}
	}

	public static final class LeaderboardMetadataResult extends Result
	{
		private final LeaderboardBuffer mLeaderboards;

		private LeaderboardMetadataResult(Status status, LeaderboardBuffer leaderboards)
		{
			super(status);
			mLeaderboards = leaderboards;
		}

		public LeaderboardBuffer getLeaderboards()
		{
			return mLeaderboards;
		}
	}

	public static final class SubmitScoreResult extends Result
	{
		private SubmitScoreResult(Status status)
		{
			super(status);
		}
	}

	private static final int STATUS_OK = 0;
	private static final int STATUS_SIGN_IN_REQUIRED = 4;

	// Board id -> player id -> that player's best score (kept unranked, rank 0), boards in the
	// order they got their first score.
	private static final Map<String, Map<String, LeaderboardScore>> sBoards = new LinkedHashMap<>();

	/** The best maxResults scores, highest first, ranked 1..n. */
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload)
	{
		if (!apiClient.isConnected())
			return new PendingResult<>(new LoadScoresResult(new Status(STATUS_SIGN_IN_REQUIRED), new LeaderboardScoreBuffer(new ArrayList<>())));
		List<LeaderboardScore> lRanked = ranked(leaderboardId);
		List<LeaderboardScore> lTop = new ArrayList<>(lRanked.subList(0, Math.max(0, Math.min(maxResults, lRanked.size()))));
		return new PendingResult<>(new LoadScoresResult(new Status(STATUS_OK), new LeaderboardScoreBuffer(lTop)));
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection)
	{
		Player lPlayer = Games.Players.getCurrentPlayer(apiClient);
		if (lPlayer == null)
			return new PendingResult<>(new LoadPlayerScoreResult(new Status(STATUS_SIGN_IN_REQUIRED), null));
		LeaderboardScore lOwn = null;
		for (LeaderboardScore lScore : ranked(leaderboardId))
		{
			if (lScore.getScoreHolder().getPlayerId().equals(lPlayer.getPlayerId()))
			{
				lOwn = lScore;
				break;
			}
		}
		return new PendingResult<>(new LoadPlayerScoreResult(new Status(STATUS_OK), lOwn));
	}

	/** Every board that has a score. */
	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient apiClient, boolean forceReload)
	{
		ArrayList<Leaderboard> lBoards = new ArrayList<>();
		if (!apiClient.isConnected())
			return new PendingResult<>(new LeaderboardMetadataResult(new Status(STATUS_SIGN_IN_REQUIRED), new LeaderboardBuffer(lBoards)));
		synchronized (Leaderboards.class)
		{
			for (String lId : sBoards.keySet())
				lBoards.add(new Leaderboard(lId));
		}
		return new PendingResult<>(new LeaderboardMetadataResult(new Status(STATUS_OK), new LeaderboardBuffer(lBoards)));
	}

	/** Records the score; the player keeps it only when it beats their best on that board. */
	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient, String leaderboardId, long score)
	{
		Player lPlayer = Games.Players.getCurrentPlayer(apiClient);
		if (lPlayer == null)
			return new PendingResult<>(new SubmitScoreResult(new Status(STATUS_SIGN_IN_REQUIRED)));
		synchronized (Leaderboards.class)
		{
			Map<String, LeaderboardScore> lScores = sBoards.computeIfAbsent(leaderboardId, k -> new LinkedHashMap<>());
			LeaderboardScore lBest = lScores.get(lPlayer.getPlayerId());
			if (lBest == null || score > lBest.getRawScore())
				lScores.put(lPlayer.getPlayerId(), new LeaderboardScore(0, score, lPlayer));
		}
		return new PendingResult<>(new SubmitScoreResult(new Status(STATUS_OK)));
	}

	// The board's scores, highest first (equal scores in the order their players first scored), ranked 1..n.
	private static synchronized List<LeaderboardScore> ranked(String leaderboardId)
	{
		ArrayList<LeaderboardScore> lSorted = new ArrayList<>();
		Map<String, LeaderboardScore> lScores = sBoards.get(leaderboardId);
		if (lScores != null)
			lSorted.addAll(lScores.values());
		lSorted.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
		ArrayList<LeaderboardScore> lRanked = new ArrayList<>();
		for (int i = 0; i < lSorted.size(); ++i)
			lRanked.add(new LeaderboardScore(i + 1, lSorted.get(i).getRawScore(), lSorted.get(i).getScoreHolder()));
		return lRanked;
	}
}
