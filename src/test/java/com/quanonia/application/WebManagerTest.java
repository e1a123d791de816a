package com.quanonia.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.engine.Engine;

/** Web views in popups over the game, or in the browser. */
@RunWith(RobolectricTestRunner.class)
public class WebManagerTest
{
	/** The web views shown in windows, after the 250 ms delayed load. */
	private static List<WebView> shown(GameActivity game)
	{
		// 300 ms covers the 250 ms load delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		List<WebView> found = new ArrayList<WebView>();
		// Each window root is unwrapped through single-child groups; a root that branches or holds
		// no WebView adds nothing.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews())
		{
			while (view instanceof ViewGroup && !(view instanceof WebView) && ((ViewGroup) view).getChildCount() == 1)
				view = ((ViewGroup) view).getChildAt(0);
			if (view instanceof WebView)
				found.add((WebView) view);
		}
		return found;
	}

	private static void back(GameActivity game)
	{
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void urlOpensInAPopupAndBackClosesIt()
	{
		GameActivity game = Host.start(null).get();
		// The first id is 1000, and 7 is the sync value that the close callback carries.
		assertEquals(1000, WebManager.OpenWebManager("https://example.com/news", false, 7L));
		assertEquals("https://example.com/news", shadowOf(shown(game).get(0)).getLastLoadedUrl());
		back(game);
		List<Object[]> calls = Engine.calls("nativeURLCallback");
		assertArrayEquals(new Object[] { 1000, "krm://close", 7L }, calls.get(0));
		assertArrayEquals(new Object[] { 1000, "krm://_on_finish", 0L }, calls.get(1));
		assertEquals(0, shown(game).size());
	}

	@Test
	public void htmlSizeAndCloseRulesAcrossSeveralViews()
	{
		GameActivity game = Host.start(null).get();
		int first = WebManager.OpenWebManager("https://example.com", false, 0L);
		int second = WebManager.WebManagerCreate(true);
		WebManager.WebManagerLoadHTML(second, "<p>hi</p>");
		int third = WebManager.WebManagerCreate(false);
		WebManager.WebManagerLoadHTML(third, "<p>3</p>");
		WebManager.SetSizeWebManager(third, 10, 20, 300, 200);
		List<WebView> views = shown(game);
		assertEquals(3, views.size());
		// No sync call: the URL is not loaded, the placeholder stays.
		assertEquals("<html><body><h1>Loading...</h1></body></html>", shadowOf(views.get(0)).getLastLoadData().data);
		assertEquals("<p>hi</p>", shadowOf(views.get(1)).getLastLoadData().data);
		assertEquals("<p>hi</p>", WebManager.GetHTML(second));
		// An unknown id gives an empty string.
		assertEquals("", WebManager.GetHTML(99));
		// The resized popup takes its place and size; a page loaded again replaces its popup.
		WindowManager.LayoutParams placed = (WindowManager.LayoutParams) views.get(2).getRootView().getLayoutParams();
		assertArrayEquals(new int[] { 10, 20, 300, 200 }, new int[] { placed.x, placed.y, placed.width, placed.height });
		WebManager.WebManagerLoadHTML(second, "<p>again</p>");
		// Loading again keeps three windows, so the old popup of that view was removed rather than
		// left beside the new one.
		assertEquals(3, shown(game).size());

		// The topmost view under a touch gets it, in its own coordinates.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15f, 25f, 0);
		// The third view is placed at (10, 20) and is the last one made, so it takes the touch at
		// (15, 25) and the event itself is shifted to (5, 5).
		game.dispatchTouchEvent(touch);
		assertEquals(5f, touch.getX(), 0f);
		assertEquals(5f, touch.getY(), 0f);

		// Back closes the topmost view that allows it.
		WebManager.WebManagerCloseWithBackButton(first, false);
		back(game);
		assertArrayEquals(new Object[] { third, "krm://_on_finish", 0L }, Engine.last("nativeURLCallback"));
		// A closed view gives an empty string.
		assertEquals("", WebManager.GetHTML(third));
		WebManager.CloseWebManager(second);
		// The close is posted to the main looper, so the callback appears only after idling.
		Host.idle();
		assertArrayEquals(new Object[] { second, "krm://_on_finish", 0L }, Engine.last("nativeURLCallback"));
		Engine.clear();
		// Only the first view remains and it refuses back, so back is not handled and no callback
		// is sent.
		assertFalse(game.webManager.onBackPressed());
		assertEquals(0, Engine.calls("nativeURLCallback").size());

		// A sized view whose page is not built yet passes a touch on.
		WebManager.SetSizeWebManager(WebManager.WebManagerCreate(false), 0, 0, 50, 50);
		// Nothing is asserted here; the test checks only that the dispatch returns without
		// throwing.
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 2f, 0));
	}

	@Test
	public void linksAskTheEngineAndPagesReportTheirHtml() throws Exception
	{
		GameActivity game = Host.start(null).get();
		int id = WebManager.OpenWebManager("https://example.com", false, 3L);
		WebView view = shown(game).get(0);
		// The trailing CR LF is removed before both the callback and the load.
		assertTrue(game.webManager.shouldOverrideUrlLoading(view, "https://example.com/b\r\n"));
		assertArrayEquals(new Object[] { id, "https://example.com/b", 3L }, Engine.last("nativeURLCallback"));
		assertEquals("https://example.com/b", shadowOf(view).getLastLoadedUrl());
		// A WebView that WebManager did not create is not handled.
		assertFalse(game.webManager.shouldOverrideUrlLoading(new WebView(game), "https://other"));

		// The page's markup comes back through the HTMLOUT bridge; the blank page is skipped.
		Object bridge = shadowOf(view).getJavascriptInterface("HTMLOUT");
		Method processHTML = bridge.getClass().getMethod("processHTML", String.class);
		processHTML.setAccessible(true);
		Engine.clear();
		// The blank "<head></head>" page sends no callback.
		processHTML.invoke(bridge, "<head></head>");
		assertEquals(0, Engine.calls("nativeURLCallback").size());
		WebManager.WebManagerSetSyncCall(id, 9L);
		processHTML.invoke(bridge, "<head><body>ok</body></head>");
		// The load callback carries the sync value set just before it.
		assertArrayEquals(new Object[] { id, "krm://_on_load", 9L }, Engine.last("nativeURLCallback"));
		assertEquals("<head><body>ok</body></head>", WebManager.GetHTML(id));

		assertTrue(game.webManager.shouldOverrideUrlLoading(view, "krm://close"));
		Host.idle();
		assertArrayEquals(new Object[] { id, "krm://_on_finish", 0L }, Engine.last("nativeURLCallback"));
	}

	@Test
	public void browserModeStartsAViewIntentAndUsesAnId()
	{
		GameActivity game = Host.start(null).get();
		// Browser mode still uses up id 1000, so the next view made gets 1001.
		assertEquals(1000, WebManager.OpenWebManager("https://example.com/shop", true, 0L));
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/shop", view.getDataString());
		assertEquals(1001, WebManager.WebManagerCreate(false));
	}
}
