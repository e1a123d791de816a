package com.quanonia.social;

import static com.quanonia.social.IronSourceKrm.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanonia.application.MainActivity;
import com.quanonia.host.Host;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.engine.Engine;
import vendor.ads.mediation.MediationCore;

/**
 * Ads through IronSourceKrm's static calls. The SDK stand-in is process-wide and always
 * has an ad once initialised, so the test without one runs first (names in order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest
{
	private static String closedAfter(int millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return Engine.calls("nativeAdClosed").stream().map(args -> args[0] + ";").reduce("", String::concat);
	}

	@Test
	public void a_withoutAnActivityOrAnAdTheEngineIsToldTheAdClosed()
	{
		MainActivity game = Host.start(null).get();
		// No activity: told at once.
		Host.set("com.quanonia.application.GameActivity", "myActivity", null);
		LoadAndShowVideoAd("main", "key", 40L, 0L);
		assertEquals("40;", closedAfter(0));
		Host.set("com.quanonia.application.GameActivity", "myActivity", game);

		// Marked initialised, the SDK never was: no ad becomes ready; told after the first
		// poll and five retries, a second apart.
		Host.set("com.quanonia.social.IronSourceKrm", "sInitialized", true);
		LoadAndShowInterstitialAd("main", "key", 41L);
		assertEquals("40;", closedAfter(5999));
		assertEquals("40;41;", closedAfter(1));
	}

	@Test
	public void b_interstitialAndRewardedVideoReachTheEngine()
	{
		ActivityController<MainActivity> game = Host.start(null);
		Init("key");
		Host.idleUntil(() -> MediationCore.getInstance().isRewardedVideoAvailable());
		// Loaded on the first poll, shown on the next.
		LoadAndShowInterstitialAd("main", "key", 51L);
		assertEquals("51;", closedAfter(2000));
		// The reward goes to the reward handle; the close follows 250 ms later, once.
		LoadAndShowVideoAd("main", "key", 52L, 53L);
		assertEquals("51;", closedAfter(1000));
		assertEquals("[1, gold, 53]", java.util.Arrays.toString(Engine.last("nativeRewardResult")));
		assertEquals("51;52;", closedAfter(250));
		assertEquals("51;52;", closedAfter(10000));

		// Init registered the lifecycle tracker: pause and resume reach the SDK.
		game.pause();
		assertTrue(MediationCore.getInstance().isPaused());
		game.resume();
		assertFalse(MediationCore.getInstance().isPaused());
	}
}
