/*
 * Drives IAPManager's static purchase calls against Host's fake store and checks what the standin
 * Engine records for each native call. Each test first starts the game with Host.start and fills
 * Host.store, and only then calls AddSkus, InitInapp, BuyItem or RestoreItems. Some results reach
 * the engine only when NativeBridge.UpdateJava runs, so waits call it on every check.
 * OwnedPurchases.of gives the store's owned list, in which consuming shows up as a removed entry.
 */
package com.quanonia.application;

import static com.quanonia.application.IAPManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.OwnedPurchases;
import com.quanonia.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.engine.Engine;

/** In-app purchases through IAPManager's static calls, as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	/**
	 * Joins the Arrays.toString form of each recorded call with no separator, so two calls [a, b]
	 * and [c] read "[a, b][c]" and one assertion checks both content and order.
	 */
	private static String calls(String name)
	{
		return Engine.calls(name).stream().map(Arrays::toString).collect(Collectors.joining());
	}

	@Test
	public void productsReachTheEngineWithPriceAndCurrencyInBatchesOfFive() throws Exception
	{
		Host.start(null);
		// Only gems carries price_amount_micros and a currency code; its row below shows 1990000
		// micros as 1.99 (1990000 / 1000000), while the p products carry -1 in that place.
		Host.store.addProduct("{productId:gems,title:G,description:D,price:'1,99 EUR',price_amount_micros:1990000,price_currency_code:EUR}");
		// The true flag comes back in gems' row, and in the restore test it marks the item that
		// gets consumed.
		AddSkus("gems", true);
		for (int i = 1; i <= 5; i++)
		{
			Host.store.addProduct("{productId:p" + i + ",title:T,description:D,price:'2,5" + i + " kr'}");
			AddSkus("p" + i, false);
		}
		// Six products are requested at once, one more than the batch of five in the test's name,
		// so they reach the engine in more than one batch.
		InitInapp("Shop");
		// Handed to the engine on its frames.
		Host.idleUntil(() -> {
			NativeBridge.UpdateJava();
			return Engine.calls("nativeSendInAppProduct").size() >= 6;
		});
		String sent = calls("nativeSendInAppProduct");
		// An exact count of six shows that no product was sent twice across batches.
		assertEquals(6, Engine.calls("nativeSendInAppProduct").size());
		assertTrue(sent, sent.contains("[gems, G, D, 1,99 EUR, 1.99, EUR, true, 1990000]"));
		assertTrue(sent, sent.contains("[p3, T, D, 2,53 kr, x2,53, kr, false, -1]"));
	}

	@Test
	public void unpaidPurchaseIsCancelledAndItsPayloadComesBackOnceOwned() throws Exception
	{
		GameActivity game = Host.start(null).get();
		Host.store.addProduct("{productId:gems,title:G,description:D,price:'1 EUR'}");
		// Before any purchase, nothing is pending and the payload is empty.
		assertEquals(Arrays.asList(0, ""), Arrays.asList(IsInAppProductPending(), GetInAppValuesDeveloperPayload()));

		BuyItem("gems", "Gems", "tid7", "x");
		// The buy request is started asynchronously, so the main looper is idled until the intent
		// sender request is recorded.
		Host.idleUntil(() -> shadowOf(game).getLastIntentSenderRequest() != null);
		IntentSenderRequest buy = shadowOf(game).getLastIntentSenderRequest();
		// Never paid: the host hands the game RESULT_CANCELED for the request.
		game.onActivityResult(buy.requestCode, Activity.RESULT_CANCELED, null);
		// The cancelled status reaches the engine only on the next frame.
		NativeBridge.UpdateJava();
		assertEquals("[1, gems]", calls("nativeSendPurchaseStatus"));

		// Owned with the payload the game gave the store, it comes back.
		String payload = shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent().getStringExtra("DEVELOPER_PAYLOAD");
		String owned = new JSONObject().put("productId", "gems").put("purchaseToken", "t1").put("developerPayload", payload).toString();
		OwnedPurchases.of(Host.store).add(owned);
		// The payload is built from BuyItem's name, id and last argument joined with semicolons:
		// ("gems", "Gems", "tid7", "x") gives "Gems;tid7;x", without the sku.
		assertEquals(Arrays.asList(1, "gems", "Gems;tid7;x"), Arrays.asList(IsInAppProductPending(), GetInAppProduct(), GetInAppValuesDeveloperPayload()));

		// Bought again: no buy intent, the owned receipt goes to the engine.
		BuyItem("gems", "Gems", "tid8", "x");
		Host.idleUntil(() -> Engine.last("nativeReceiptReceived") != null);
		// A paid result names its product from its purchase data.
		game.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{productId:gold}").putExtra("INAPP_DATA_SIGNATURE", "sig"));
		// The owned receipt has an empty signature; the paid result is named gold from its data,
		// although only gems was bought.
		assertEquals("[gems, " + owned + ", ][gold, {productId:gold}, sig]", calls("nativeReceiptReceived"));
	}

	@Test
	public void restoreAndVerifyConsumeOwnedConsumablesAndReportTheRest()
	{
		Host.start(null);
		// This is a live view of the store's owned purchases, so the assertions see the consumed
		// entry disappear from it.
		List<String> owned = OwnedPurchases.of(Host.store);
		String gems = "{productId:gems,purchaseToken:t1}";
		String sword = "{productId:sword,purchaseToken:t2}";
		owned.addAll(Arrays.asList(gems, sword));
		AddSkus("gems", true);
		AddSkus("sword", false);
		// The expected sword row is followed by an all-empty row that marks the end of a restore.
		String restored = "[sword, " + sword + ", ][, , ]";

		// Consumables are consumed unreported, the rest reported, then an empty end mark.
		RestoreItems();
		Host.idleUntil(() -> Engine.calls("nativeProductRestored").size() == 2 && owned.size() == 1);
		assertEquals(restored, calls("nativeProductRestored"));
		assertEquals(Arrays.asList(sword), owned);

		// Restoring one item leaves the others alone.
		owned.add(gems);
		// The single-item restore also ends with the empty mark, and it leaves gems owned even
		// though gems is consumable.
		RestoreInAppItem("sword");
		Host.idleUntil(() -> Engine.calls("nativeProductRestored").size() == 4);
		assertEquals(restored + restored, calls("nativeProductRestored"));
		assertEquals(Arrays.asList(sword, gems), owned);

		// Verified: a consumable is consumed, a non-consumable kept; both answered 0.
		VerifyItem("gems");
		// The first verification is awaited before the second starts, so the two answers arrive in
		// a fixed order.
		Host.idleUntil(() -> Engine.last("nativeInappVerification") != null);
		VerifyItem("sword");
		Host.idleUntil(() -> Engine.calls("nativeInappVerification").size() == 2);
		assertEquals("[0, gems][0, sword]", calls("nativeInappVerification"));
		assertEquals(Arrays.asList(sword), owned);
	}
}
