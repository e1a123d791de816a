/*
 * Stand-in for the store's in-app billing service, which is not to be had here.
 * Written from the calls GoogleIAPv3 makes, it answers as the store does for a player
 * who pays nothing:
 *  - products: details only for the products its host gave it through addProduct (none
 *    otherwise), and only those asked for in ITEM_ID_LIST;
 *  - buying: BUY_INTENT is a PendingIntent for an activity-less purchase that is never
 *    paid; its result comes back to the game as not completed (RESULT_CANCELED), so it
 *    never produces an owned purchase;
 *  - owned purchases: none at first. Only test code may make a purchase owned, by
 *    filling the protected list ownedPurchaseData from a subclass; this class has no
 *    public method that does so. consumePurchase removes the owned purchase with the
 *    given token.
 * The host (start command, tests) binds an instance as the device's store would, handing
 * it as the IBinder for the "com.android.vending.billing.InAppBillingService.BIND" intent.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends IInAppBillingService.Stub
{
	// Response codes of the billing service
	public static final int RESULT_OK = 0;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Action of the buy intent; its extras ITEM_ID and DEVELOPER_PAYLOAD echo the request. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final String TYPE_INAPP = "inapp";

	private final Context mContext;

	// productId -> product details JSON, as given by the host
	private final Map<String, String> mProducts = new ConcurrentHashMap<String, String>();

	/**
	 * Owned purchases, one purchase-data JSON per entry, e.g.
	 * {"productId":"gems_100","purchaseToken":"token-1","developerPayload":"<as given to getBuyIntent>"}
	 * Empty at first. Only test code fills it (from a subclass); this class never adds to it.
	 */
	protected final List<String> ownedPurchaseData = new CopyOnWriteArrayList<String>();

	public StoreBillingService(Context context)
	{
		mContext = context;
	}

	/**
	 * Gives the store a product to sell: details JSON with productId, title, description, price
	 * and, where the product has them, price_amount_micros and price_currency_code.
	 */
	public void addProduct(String json) throws JSONException
	{
		mProducts.put(new JSONObject(json).getString("productId"), json);
	}

	/** Signature sent with each owned purchase; this store has no key to sign with. */
	protected String signatureOf(String purchaseData)
	{
		return "";
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle result = new Bundle();
		ArrayList<String> requested = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (requested == null) {
			result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return result;
		}
		ArrayList<String> details = new ArrayList<String>();
		if (TYPE_INAPP.equals(type)) {
			for (String sku : requested) {
				String product = sku == null ? null : mProducts.get(sku);
				if (product != null)
					details.add(product);
			}
		}
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle result = new Bundle();
		if (!TYPE_INAPP.equals(type) || sku == null || !mProducts.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			return result;
		}
		for (String purchaseData : ownedPurchaseData) {
			if (sku.equals(field(purchaseData, "productId"))) {
				result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
				return result;
			}
		}
		// No activity handles this intent: the purchase is never paid, and the host delivers
		// its result to the game as RESULT_CANCELED.
		Intent purchase = new Intent(ACTION_PURCHASE);
		purchase.setPackage(mContext.getPackageName());
		purchase.putExtra("ITEM_ID", sku);
		purchase.putExtra("DEVELOPER_PAYLOAD", developerPayload);
		PendingIntent buyIntent = PendingIntent.getActivity(mContext, 0, purchase,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putParcelable("BUY_INTENT", buyIntent);
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle result = new Bundle();
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> dataList = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		if (TYPE_INAPP.equals(type)) {
			for (String purchaseData : ownedPurchaseData) {
				String productId = field(purchaseData, "productId");
				if (productId == null)
					continue;
				items.add(productId);
				dataList.add(purchaseData);
				signatures.add(signatureOf(purchaseData));
			}
		}
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		// everything fits in one page: no INAPP_CONTINUATION_TOKEN
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		if (purchaseToken == null || purchaseToken.isEmpty())
			return RESULT_DEVELOPER_ERROR;
		for (String purchaseData : ownedPurchaseData) {
			if (purchaseToken.equals(field(purchaseData, "purchaseToken")) && ownedPurchaseData.remove(purchaseData))
				return RESULT_OK;
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	// A string field of a purchase-data JSON, or null when it is missing or not JSON.
	private static String field(String json, String name)
	{
		try {
			JSONObject obj = new JSONObject(json);
			return obj.has(name) ? obj.getString(name) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
