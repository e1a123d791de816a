/*
 * Drives GooglePlusWrapper's static calls, as the engine makes them, against a Play Games service
 * running inside the test. The tests then read the answers the engine was sent, from Engine's
 * record of calls. The service is used to check login, logout, scores, leaderboard lists and own
 * rank, scope mapping, the own-rank cache and achievement progress. logIn is the shared start for
 * each test: it launches the game, signs in and waits for the login answer.
 */
package com.quanonia.social.googleplay;

import static com.quanonia.social.googleplay.GooglePlusWrapper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.quanonia.application.MainActivity;
import com.quanonia.host.Host;
import com.quanonia.social.NotificationsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.engine.Engine;

/** Play Games through GooglePlusWrapper's static calls, as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class GamesServicesTest
{
	/**
	 * deepToString prints nested arrays and nulls, e.g. "[true, [a, b], 9]"; an event that never
	 * came prints "null".
	 */
	private static String last(String name)
	{
		return Arrays.deepToString(Engine.last(name));
	}

	/**
	 * The login answer may come from a worker thread, so it is awaited rather than read after a
	 * plain idle.
	 */
	private static ActivityController<MainActivity> logIn()
	{
		ActivityController<MainActivity> game = Host.start(null);
		InitGooglePlus();
		LogIntoGooglePlus();
		// The controller is returned so tests can drive the lifecycle afterwards.
		Host.idleUntil(() -> Engine.last("nativeLoginResult") != null);
		return game;
	}

	@Test
	public void loginScoresBoardNamesAndLogoutReachTheEngine() throws Exception
	{
		logIn();
		assertEquals("[true, Player, local_player]", last("nativeLoginResult"));
		// Handles 7, 8 and 9 tag the answers, so each result can be matched to its request.
		ReportScore("board_list", 500, 7L);
		RequestList("board_list", 3, 1, 1, 10, 8L);
		RequestAllBoardNames(9L);
		Host.idle();
		assertEquals("[true, 7]", last("nativeReportScoreResult"));
		assertTrue(last("nativeRequestBoardNamesResult").matches("\\[true, \\[.*board_list.*\\], 9\\]"));
		// Holds success, the entry array and the handle, in that order.
		Object[] list = Engine.last("nativeRequestRankingListResult");
		Object user = ((Object[]) list[1])[0];
		String got = list[0] + " " + list[2] + " " + ((Object[]) list[1]).length;
		// The engine reads each entry's private fields through JNI.
		for (String name : "mID mDisplayName mScorePosition mScoreValue".split(" "))
		{
			Field field = user.getClass().getDeclaredField(name);
			field.setAccessible(true);
			got += " " + field.get(user);
		}
		// Success, handle 8, one entry, then that entry's id, name, position 1 and the 500 just
		// reported.
		assertEquals("true 8 1 local_player Player 1 500", got);

		LogOutFromGooglePlus();
		Host.idle();
		ReportScore("board_list", 600, 10L);
		GetAchievements(11L);
		Host.idle();
		assertEquals("[true]", last("nativeLogoutResult"));
		// After logout a report fails, and its handle is still echoed back.
		assertEquals("[false, 10]", last("nativeReportScoreResult"));
		// Signed out, achievements are answered as failed.
		assertEquals("[false, null, null, 0, 11]", last("nativeLoadAchievements"));
	}

	@Test
	public void signInHoldsAfterTheGameLeavesAndComesBack()
	{
		ActivityController<MainActivity> game = logIn();
		// A full leave-and-return cycle, through stop and restart.
		game.pause().stop().restart().resume();
		Host.idle();
		// Clears earlier answers, so the asserts below see only calls made after the return.
		Engine.clear();
		ReportScore("board_back", 50, 1L);
		LogIntoGooglePlus();
		Host.idleUntil(() -> Engine.last("nativeLoginResult") != null);
		// The score was accepted after the return, which shows the sign-in survived.
		assertEquals("[true, 1]", last("nativeReportScoreResult"));
		assertEquals("[true, Player, local_player]", last("nativeLoginResult"));
	}

	@Test
	public void withoutPlayServicesTheDeviceIsToldAndSignInFails()
	{
		Host.start(null);
		// Removed after start, so only later availability checks see it missing.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
		NotificationsUtils.PushRegisterReceiver();
		Host.idle();
		// The last dialog shown is the one from the failed availability check.
		assertTrue(Host.dialogs().get(Host.dialogs().size() - 1).contains("not available (error 1)"));
		InitGooglePlus();
		LogIntoGooglePlus();
		Host.idleUntil(() -> Engine.last("nativeLoginResult") != null);
		// A failed login sends an empty name and an empty id.
		assertEquals("[false, , ]", last("nativeLoginResult"));
	}

	@Test
	public void emptyNamesAndUnmappedScopesFailWithoutAskingTheService()
	{
		logIn();
		// One score on the board, so a valid scope lists exactly one entry.
		ReportScore("board_scopes", 10, 1L);
		// Native time scopes 1..3 and user scopes 1..2 are the service's; others fail.
		for (int time = 0; time <= 4; time++)
			for (int user = 0; user <= 3; user++)
			{
				// Tens digit is the time scope and units the user scope, e.g. time 3 and user 2
				// give 32, so each pair's answer has its own handle.
				long id = time * 10 + user;
				RequestList("board_scopes", time, user, 1, 0, id);
				RequestOwnUserRanking("board_scopes", time, user, id);
				Host.idle();
				boolean ok = time >= 1 && time <= 3 && user >= 1 && user <= 2;
				Object[] list = Engine.last("nativeRequestRankingListResult");
				assertEquals(Arrays.asList(ok, ok ? 1 : 0, id), Arrays.asList(list[0], ((Object[]) list[1]).length, list[2]));
				// Own rank answers success, rank, score and handle; a refused scope answers false,
				// 0, 0 and the handle.
				assertEquals(Arrays.deepToString(new Object[] { ok, ok ? 1 : 0, ok ? 10 : 0, id }), last("nativeRequestOwnUserRankingResult"));
			}
		// Empty names are refused at once, with no answer of the service to wait for.
		Engine.clear();
		RequestList("", 3, 1, 1, 10, 1L);
		RequestOwnUserRanking("", 3, 1, 2L);
		ReportScore("", 10, 3L);
		ReportAchievement("", 1, 4L);
		UnlockAchievement("", 5L);
		// No idle ran, so all five refusals arrived synchronously, in call order.
		assertEquals("[false, false, false, false, false]", Engine.all().stream().map(call -> call.args[0]).toList().toString());
	}

	@Test
	public void ownRankIsCachedFor120SecondsAndUntilANewReport()
	{
		logIn();
		ReportScore("board_rank", 100, 1L);
		RequestOwnUserRanking("board_rank", 3, 1, 2L);
		Host.idle();
		assertEquals("[true, 1, 100, 2]", last("nativeRequestOwnUserRankingResult"));

		// A better score from another client: the cache answers for 119.999 s, then it is fetched.
		GoogleApiClient other = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
		other.connect();
		Host.idle();
		Games.Leaderboards.submitScoreImmediate(other, "board_rank", 300);
		ShadowSystemClock.advanceBy(Duration.ofMillis(119999));
		RequestOwnUserRanking("board_rank", 3, 1, 3L);
		// No idle before this assert, so the answer came at once from the cache, still holding
		// 100.
		assertEquals("[true, 1, 100, 3]", last("nativeRequestOwnUserRankingResult"));
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		RequestOwnUserRanking("board_rank", 3, 1, 4L);
		// At 120000 ms the cache entry has expired, and the fetch needs the looper to deliver it.
		Host.idle();
		assertEquals("[true, 1, 300, 4]", last("nativeRequestOwnUserRankingResult"));

		// A reported score drops the cached rank.
		ReportScore("board_rank", 400, 5L);
		Host.idle();
		// Reporting 400 dropped the cached rank, so this request fetches again even within 120 s.
		RequestOwnUserRanking("board_rank", 3, 1, 6L);
		Host.idle();
		assertEquals("[true, 1, 400, 6]", last("nativeRequestOwnUserRankingResult"));
	}

	@Test
	public void achievementsReportTheirProgress()
	{
		// Defined before login so the loaded list includes all three; the 12 is the total that
		// ach_steps' progress is measured against.
		Achievements.define("ach_steps", 12);
		Achievements.define("ach_open", 0);
		Achievements.define("ach_shut", 0);
		logIn();
		// 3.9 counts as 3 steps, and 3 of 12 gives the 25 percent checked below.
		ReportAchievement("ach_steps", 3.9, 1L);
		UnlockAchievement("ach_open", 2L);
		GetAchievements(3L);
		Host.idle();
		assertEquals("[true, 1][true, 2]", last("nativeReportAchievementResult") + last("nativeUnlockAchievementResult"));
		// Steps over total as a percentage (3 of 12), unlocked 100, locked 0.
		Object[] loaded = Engine.last("nativeLoadAchievements");
		List<String> ids = Arrays.asList((String[]) loaded[1]);
		float[] progress = (float[]) loaded[2];
		// loaded[3] is the count, which equals the number of ids, and loaded[4] is handle 3.
		assertEquals(Arrays.asList(true, ids.size(), 3L, 25f, 100f, 0f), Arrays.asList(loaded[0], loaded[3], loaded[4], progress[ids.indexOf("ach_steps")], progress[ids.indexOf("ach_open")], progress[ids.indexOf("ach_shut")]));
	}
}
