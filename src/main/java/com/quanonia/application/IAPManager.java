package com.quanonia.application;

import android.content.Intent;
import android.os.Bundle;

import com.quanonia.application.billing.BillingInterface;
import com.quanonia.application.billing.GoogleIAPv3;

import java.util.ArrayDeque;

/**
 * Owns the activity's billing interface and relays between it and the engine.
 * The engine reaches the billing interface through the static entry points below;
 * results the billing threads report are queued and handed to the engine in onDrawFrame.
 */
public class IAPManager
{
	private BillingInterface mBillingInterface;

	// Purchase statuses and products reported from billing threads, in arrival order.
	// Guarded by itself; drained on the engine's frame thread.
	private static final ArrayDeque<Runnable> sPendingEvents = new ArrayDeque<Runnable>();

	public IAPManager(Bundle savedInstanceState)
	{
		mBillingInterface = new GoogleIAPv3();
		mBillingInterface.CreateBillingInterface(savedInstanceState);
	}

	// ** ACTIVITY LIFECYCLE **

	public void onStart()
	{
		mBillingInterface.StartInappBillingInterface();
	}

	public void onStop()
	{
		mBillingInterface.StopBillingInterface();
	}

	public void onDestroy()
	{
		mBillingInterface.DestroyBillingInterface();
	}

	public void forceQuit()
	{
		mBillingInterface.QuitBillingInterface();
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return mBillingInterface.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called every frame on the engine's frame thread: hands the queued statuses and
	 * products to the engine, in the order they were queued. The lock is not held while
	 * the engine runs.
	 */
	public void onDrawFrame()
	{
		while (true)
		{
			Runnable event;
			synchronized (sPendingEvents)
			{
				event = sPendingEvents.pollFirst();
			}
			if (event == null)
				break;
			event.run();
		}
	}

	// ** ENGINE ENTRY POINTS ** (forward to the current activity's billing interface)

	private static BillingInterface billing()
	{
		return NativeBridge.mOwnerActivity.mIAPManager.mBillingInterface;
	}

	static public void AddSkus(String aAppId, boolean aConsumable)
	{
		billing().AddSkus(aAppId, aConsumable);
	}

	static public void InitInapp(String aTitle)
	{
		billing().InitInapp(aTitle);
	}

	static public void BuyItem(String aItem, String aProductName, String aSafeTID, String anExtraData)
	{
		billing().BuyItem(aItem, aProductName, aSafeTID, anExtraData);
	}

	static public void RestoreItems()
	{
		billing().RestoreItems();
	}

	static public void RestoreInAppItem(String aItem)
	{
		billing().RestoreInAppItem(aItem);
	}

	static public void VerifyItem(String aItem)
	{
		billing().VerifyItem(aItem);
	}

	static public int IsInAppProductPending()
	{
		return billing().IsInAppProductPending();
	}

	static public String GetInAppProduct()
	{
		return billing().GetInAppProduct();
	}

	static public String GetInAppValuesDeveloperPayload()
	{
		return billing().GetInAppValuesDeveloperPayload();
	}

	// ** FROM THE BILLING INTERFACE ** (any thread; delivered to the engine on the next frame)

	public static void sendPurchaseStatus(final int status, final String item)
	{
		queue(new Runnable()
		{
			@Override
			public void run()
			{
				nativeSendPurchaseStatus(status, item);
			}
		});
	}

	public static void sendInAppProduct(final String productId, final String title, final String description,
			final String priceValue, final String price, final String currencyCode, final boolean priceOk,
			final String priceMicros)
	{
		queue(new Runnable()
		{
			@Override
			public void run()
			{
				nativeSendInAppProduct(productId, title, description, priceValue, price, currencyCode, priceOk,
						priceMicros);
			}
		});
	}

	private static void queue(Runnable event)
	{
		synchronized (sPendingEvents)
		{
			sPendingEvents.addLast(event);
		}
	}

	// ** NATIVE **

	private static native void nativeSendPurchaseStatus(int status, String item);
	private static native void nativeSendInAppProduct(String productId, String title, String description, String priceValue, String price, String currencyCode, boolean priceOk, String priceMicros);

	public static native void nativeReceiptReceived(String productId, String purchaseData, String signature);
	public static native void nativeProductRestored(String productId, String purchaseData, String signature);
	public static native void nativeInappVerification(int response, String productId);
}
