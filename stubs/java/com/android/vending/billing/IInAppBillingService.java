/*
 * Stand-in for the store's in-app billing service interface, which is not to be had here.
 * Written from the calls GoogleIAPv3 makes, and nothing more; the store behind it
 * (StoreBillingService) answers unpaid.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * Local binder only: there is no IPC here, so asInterface accepts only a binder that
	 * lives in this process (one that extends this Stub) and answers null otherwise.
	 */
	abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService)
				return (IInAppBillingService) local;
			if (obj instanceof IInAppBillingService)
				return (IInAppBillingService) obj;
			return null;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
