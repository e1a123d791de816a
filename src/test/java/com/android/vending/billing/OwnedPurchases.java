package com.android.vending.billing;

import java.util.List;

/** Test code's way to the store's owned purchases, which only test code may fill. */
public final class OwnedPurchases
{
	public static List<String> of(StoreBillingService store)
	{
		return store.ownedPurchaseData;
	}
}
