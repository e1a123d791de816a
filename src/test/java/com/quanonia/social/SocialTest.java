package com.quanonia.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.quanonia.application.GameActivity;
import com.quanonia.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.engine.Engine;

/** Analytics events and the tweet page. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	@Test
	public void eventWithJsonParamsReachesTheSdk() throws Exception
	{
		Host.start(null);
		// The SDK logs each request it makes; the host name keeps it off the network.
		AppsFlyerLib.getInstance().setDebugLog(true);
		AppsFlyerLib.getInstance().setHostName("invalid");
		AppsFlyerModule.TrackEvent("level_up", "{\"level\":7,\"hero\":\"Ash\"}");
		AppsFlyerModule.TrackEvent("bad_json", "level=7");
		// The SDK sends from its own threads.
		for (int wait = 0; wait < 6 && (sent("level_up") == null || sent("bad_json") == null); wait++)
			Host.idleUntil(() -> sent("level_up") != null && sent("bad_json") != null);
		JSONObject params = new JSONObject(new JSONObject(sent("level_up")).getString("eventValue"));
		assertEquals(2, params.length());
		assertEquals(7, params.getInt("level"));
		assertEquals("Ash", params.getString("hero"));
		// JSON that does not parse still sends the event, with no parameters.
		assertEquals("{}", new JSONObject(sent("bad_json")).getString("eventValue"));
	}

	/** The request data the SDK logged for that event, or null. */
	private static String sent(String event)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.contains("data: {") && item.msg.contains("\"eventName\":\"" + event + "\""))
				return item.msg.substring(item.msg.indexOf("data: {") + 6);
		return null;
	}

	@Test
	public void postMessageOpensTheTweetPageWithTheEncodedText()
	{
		GameActivity game = Host.start(null).get();
		TwitterUtils.PostMessage("Héros & co", 42L);
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://twitter.com/intent/tweet?text=H%C3%A9ros+%26+co", view.getDataString());
		assertArrayEquals(new Object[] { true, 42L }, Engine.last("nativePostMessageResult"));
	}
}
