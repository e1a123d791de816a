/*
 * Implements the billing contract on top of the Play in-app billing service, version 3, reached
 * through its AIDL stub. CreateBillingInterface binds the service, and mServiceConn stores the
 * stub in mService, which every service-calling method checks for null first. SKUs registered with
 * AddSkus drive both InitInapp, which queries their details in batches and forwards each one to
 * IAPManager, and isConsumable, which decides whether owned purchases are consumed or reported as
 * restored. Purchases, restores, detail queries and consumption run on worker threads. Receipts,
 * restores and verification results are posted to the owner activity's UI thread, while purchase
 * status codes are sent directly.
 */
package com.quanonia.application.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import com.quanonia.application.IAPManager;
import com.quanonia.application.NativeBridge;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIAPv3 implements BillingInterface
{	

    public static final boolean SHOW__IAP_LOG = false;

	/**
	 * Purchase status values; the code passes matching literals to IAPManager.sendPurchaseStatus,
	 * 1 for a canceled or failed purchase and 4 for a refused one.
	 */
	private static final int IAP_SUCCESS = 0;
	private static final int IAP_CANCELED = 1;
	private static final int IAP_ERROR = 2;
	private static final int IAP_RESTORE = 3;
	private static final int IAP_CORRUPT = 4;
	
	/**
	 * Kept in insertion order with duplicates allowed; isConsumable answers from the first entry
	 * whose name matches.
	 */
	public ArrayList<IAPv3Sku> registeredSkus = new ArrayList<IAPv3Sku>();
	
	/**
	 * Null until the binding connects and again after a disconnect; only mServiceConn assigns it.
	 */
	private IInAppBillingService mService;
	/**
	 * Set by the InitInapp worker after all detail queries finish; while true, BuyItem refuses
	 * every purchase.
	 */
	private boolean mFreedomInstalled = false;
	/**
	 * Both values are refilled on every query and hold empty strings when no owned purchase could
	 * be parsed.
	 */
	private String mLastProduct;

	private String mDeveloperPayload;
	
	/**
	 * Holds the SKU of the latest BuyItem call so that onActivityResult can name it when reporting
	 * a non-OK result.
	 */
	private String mBuyingItem;
	
	private class IAPv3Sku
	{
		public IAPv3Sku(String aName, boolean aIsConsumable)
		{
			this.mName = aName;
			this.mConsumable = aIsConsumable;
		}
		
		public String mName;
		public boolean mConsumable;
	};

	
	@Override
	public void QuitBillingInterface() {
		}

	
	@Override
	public void CreateBillingInterface(Bundle savedInstanceState) {
		// Setting the package makes the intent explicit, which bindService requires on recent
		// Android releases.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding is asynchronous, so mService stays null until onServiceConnected runs, and calls
		// made right after creation return early or report failure.
		NativeBridge.mOwnerActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		mFreedomInstalled = false;
	}
	
	@Override
	public void StartInappBillingInterface() {
	}
	
	
	@Override
	public void StopBillingInterface(){
	}
	
	@Override
	public void DestroyBillingInterface() {
		// Unbinds the same connection object; this is only valid after CreateBillingInterface has
		// bound it.
		NativeBridge.mOwnerActivity.unbindService(mServiceConn);
	}

	/**
	 * Request code given to startIntentSenderForResult in BuyItem and matched in onActivityResult.
	 */
	private final int BUY_PRODUCT_REQUEST = 1001;
	
	/**
	 * Returns true for the purchase request code whether the purchase succeeded or not, and false
	 * for any other request so other handlers can take it.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == BUY_PRODUCT_REQUEST)
		{
            if (resultCode == Activity.RESULT_OK)
            {
                int	response = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                try {
			        // The product id comes from the purchase JSON returned by the store, not from
			        // mBuyingItem; a parse failure is only printed and nothing is reported.
			        JSONObject json = new JSONObject(purchaseData);
			        String productId = json.getString("productId");
			        
	                onReceiptReceived(productId, purchaseData, dataSignature);

                
                } catch (JSONException e) {
				    e.printStackTrace();
		        }
            }
            else 
            {
				// The item is empty when no BuyItem call has run since this object was created.
				if(mBuyingItem == null)
					IAPManager.sendPurchaseStatus(1, "");
				else
	               	IAPManager.sendPurchaseStatus(1, mBuyingItem);
            	
            }
            
            return true;
		}
		
		return false;
	}

	
	/**
	 * Posted to the UI thread because callers include the activity result path and the purchase
	 * worker thread in _retryPurchase.
	 */
	private void onReceiptReceived(final String aProductId, final String aPurchaseData, final String aDataSignature) {
		NativeBridge.mOwnerActivity.runOnUiThread(
			new Runnable()	{
				public void run() {
					IAPManager.nativeReceiptReceived(aProductId, aPurchaseData, aDataSignature );
                    }
                });	
    }

	
	/**
	 * Returns an empty string if the UTF-8 decode throws.
	 */
	public String decodeString(byte[] aBytes) {
          String res = "";
          try {
               res = new String(aBytes,"UTF-8");
          } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
          }
          return res;
     }


	/**
	 * Scans every installed application for one exact package name and returns true if at least
	 * one matches.
	 */
	private boolean CheckFreedom()
	{
		int	installedPakages = 0;
		
	    PackageManager pm = NativeBridge.mOwnerActivity.getPackageManager();
	    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

	    for (ApplicationInfo packageInfo : packages) {
	    	if(packageInfo.packageName.compareTo("cc.cz.madkite.freedom") == 0 )
	    		installedPakages++;
	    	}
		
	    return installedPakages != 0;
	    }
	    

	
	/**
	 * Parses one SKU details JSON and forwards it; a missing productId, title, description or
	 * price key throws, and that SKU is skipped after the trace is printed.
	 */
	private void AddSku(String aSkuDetails)
	{
	    try
	    {
	        JSONObject obj = new JSONObject(aSkuDetails);
	        String	aProductId = obj.getString("productId");
	        String	aTitle = obj.getString("title");
	        String	aDescription = obj.getString("description");
	        String	aPriceValue = obj.getString("price");
	        String aPrice;
	        String	aCurrencyCode;
	        String	aPriceMicros;
	        boolean	aPriceOk = false;
			
	        // With both keys present the price is rebuilt from micros, for example 1990000 divided
	        // by 1000000 gives "1.99"; the null Locale keeps the dot as decimal separator.
	        if(obj.has("price_amount_micros") && obj.has("price_currency_code") ) {
	            long	aPriceMicrosLong = obj.getLong("price_amount_micros");			
	            aPriceOk = true;
	            aPrice = String.format((Locale) null, "%.2f", (double) aPriceMicrosLong / 1000000);
	            aCurrencyCode = obj.getString("price_currency_code");
	            aPriceMicros = Long.toString(aPriceMicrosLong);
	            }
	        else {
	        	// Fallback parses the display string: "€ 1,99" gives price "x1,99" and currency
	        	// "€", and micros "-1" marks the price as not exact.
	        	aPrice = "x"+aPriceValue.replaceAll("[^\\d.,]", "");
	            aCurrencyCode = aPriceValue.replaceAll("[\\d., ]", "").trim();
	            aPriceMicros = "-1";
	        }

	        IAPManager.sendInAppProduct(
                aProductId, 
                aTitle, 
                aDescription, 
                aPriceValue, 
                aPrice, 
                aCurrencyCode, 
                aPriceOk,
                aPriceMicros
                );
	    }
	    catch (JSONException e)
	    {
	            e.printStackTrace();
	    }
	}
	
	
	
	/**
	 * Pages through owned in-app purchases and keeps the SKU and decoded developer payload of the
	 * first purchase whose JSON parses.
	 */
	public void	GetInAppValuesLastProductAndDeveloperPayload()
	{
		if (mService == null)
		{
			mDeveloperPayload = "";
			mLastProduct = "";
			return;
		}
		try {
			String	continuationToken = null;

			do
			{
				Bundle	Bundle = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);

				int	response = Bundle.getInt("RESPONSE_CODE");

				if (response == 0)
				{
					ArrayList<String>	ownedSkus = Bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String>	purchaseDataListAll = Bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String>	signatureList = Bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

					// A non-null token means more pages exist and the loop asks again with it.
					continuationToken = Bundle.getString("INAPP_CONTINUATION_TOKEN");

					for (int i = 0; i < purchaseDataListAll.size(); ++i)
					{
						JSONObject obj;
						try {
							obj = new JSONObject(purchaseDataListAll.get(i));

							// The payload is the Base64 text built by _GetPayload, so decoding
							// yields "name;tid;extra".
							byte[]	payloadByte = Base64.decode(obj.getString("developerPayload"),
									Base64.DEFAULT);

							mDeveloperPayload = decodeString(payloadByte);
							mLastProduct = ownedSkus.get(i);
							
							// Later purchases are ignored once one has been read.
							return;

						} catch (JSONException e) {
							// A purchase whose JSON fails to parse clears both fields and the loop
							// moves on to the next entry.
							mDeveloperPayload = "";
							mLastProduct = "";
							e.printStackTrace();
						}
					}
				}
			} while(continuationToken != null);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Reached when no purchase parsed, the service answered with an error, or the remote call
		// threw.
		mDeveloperPayload = "";
		mLastProduct = "";
		
	}
	
	@Override
	public String GetInAppProduct() {		

		// Each getter re-queries the service, so reading both the product and the payload costs
		// two full scans.
		GetInAppValuesLastProductAndDeveloperPayload();
		
		return mLastProduct;	
	}

	@Override
	public String GetInAppValuesDeveloperPayload() {		

		GetInAppValuesLastProductAndDeveloperPayload();
		
		return mDeveloperPayload;	
	}
	
	
	@Override
	public int	IsInAppProductPending() {
		// Looks only at the first page: returns 1 when it lists any owned purchase, and 0 when
		// none are listed, the service is missing, or the call fails.
		if (mService == null)
		{
			return 0;
		}
		try {
			Bundle	Bundle = mService.getPurchases(3, getPackageName(), "inapp", null);
			
			int	response = Bundle.getInt("RESPONSE_CODE");

			if (response == 0)
			{
			    ArrayList<String> ownedSkus = Bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			    ArrayList<String> purchaseDataList = Bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			    ArrayList<String> signatureList = Bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			    String continuationToken = Bundle.getString("INAPP_CONTINUATION_TOKEN");

			    
			    if (purchaseDataList.size() > 0)
			    	return 1;
			    
		
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void AddSkus(String aItem, boolean aConsumable) {
		// No duplicate check is made; a repeated name adds a second entry that isConsumable never
		// reaches.
		registeredSkus.add(new IAPv3Sku(aItem,aConsumable));
	}

	@Override
	public void ClearSkus() {
		registeredSkus.clear();
	}

	@Override
	public void BuyItem(final String aItem, final String aProductName, final String aSafeTID, final String anExtraData) {

		// Refused with status 4 without contacting the service.
		if( mFreedomInstalled )
			{
			IAPManager.sendPurchaseStatus(4, aItem);
            return;
			}
		// Recorded before the worker starts so onActivityResult can report this item even if the
		// buy intent never opens.
		mBuyingItem = aItem;
		Thread t = new Thread()	{
			public void run() {
				try	{
                    // The remote calls below block, so the whole purchase setup runs off the
                    // caller's thread.
                    String developerPayload = _GetPayload(aProductName, aSafeTID, anExtraData);

                    if (mService != null) {
                        Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), aItem, "inapp", developerPayload);
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        if (pendingIntent != null) {
                            // Opens the store purchase UI; the outcome arrives in onActivityResult
                            // under BUY_PRODUCT_REQUEST, and the zero flags leave the fill-in
                            // intent unchanged.
                            NativeBridge.mOwnerActivity.startIntentSenderForResult(
                                    pendingIntent.getIntentSender(),
                                    BUY_PRODUCT_REQUEST, new Intent(),
                                    Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                        } else {
                            // With no BUY_INTENT in the bundle, an existing owned purchase of this
                            // SKU is delivered as a receipt instead.
                            _retryPurchase(aItem);
                        }
                    } else {
                        // With no service, status 1 is reported and a new bind is started so that
                        // a later attempt can reach the service.
                        IAPManager.sendPurchaseStatus(1, aItem);
                        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                        serviceIntent.setPackage("com.android.vending");
                        NativeBridge.mOwnerActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
                    }

				}
				catch (RemoteException e) {
					e.printStackTrace();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
			};
			t.start();

	}

	
	/**
	 * Joins the three parts with semicolons and Base64-encodes the bytes, for example "Gems;T1;x";
	 * the DEFAULT flag adds a trailing newline to the encoded text.
	 */
	private String _GetPayload(String aProductName, String aSafeTID, String anExtraData)
	{
		String developerPayload = aProductName + ";" + aSafeTID + ";" + anExtraData;
		
		byte[] data = developerPayload.getBytes(); 

		return Base64.encodeToString(data, Base64.DEFAULT);
	}
	
	/**
	 * Runs on the caller's thread and hands the delegate each owned purchase's SKU, data and
	 * signature taken from the same index in the three lists, following continuation tokens across
	 * pages.
	 */
	private void _GetPurchases(PurchaseDelegate purchaseDelegate)
	{
		if (mService == null) {
			return;
		}

		String continuationToken = null;
		
		try
		{
			do
			{
			Bundle bundle = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);
			
			// On a non-zero response the token keeps its previous value, which is null on the
			// first page, so the loop ends.
			if (bundle.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> ownedSkus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");

				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					purchaseDelegate.onPurchase(ownedSkus.get(i), purchaseData, signature);
				}
			}
			} while (continuationToken != null);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Delivers a receipt only for owned purchases whose SKU equals aItem; when none match, nothing
	 * is reported.
	 */
	private void _retryPurchase(final String aItem)
	{
		_GetPurchases(new PurchaseDelegate(){
			@Override
			public void onPurchase(String itemSku, String purchaseData,
					String dataSignature) {
				{
		if (itemSku.equals(aItem))
		{
			onReceiptReceived(itemSku, purchaseData, dataSignature);
		}
	}				
			}});
	}
	
 
	
	
	/**
	 * Matching consumables are consumed without a verification callback, and matching
	 * non-consumables are reported as restored.
	 */
	@Override
	public void RestoreInAppItem(final String aItem) {
		Thread t = new Thread()	{
			public void run() {
				_GetPurchases(new PurchaseDelegate()	{
					
				public void onPurchase(String itemSku, String purchaseData, String dataSignature) {
					if (!aItem.equals(itemSku))
						return;
					if(isConsumable(itemSku))
					{
						consumePurchaseAsync(purchaseData, false);
					}
					else
						onProductRestored(itemSku, purchaseData, dataSignature);
					}
				});
				// Posted after the scan whether or not anything matched, so it can arrive before
				// consumption threads started during the scan have finished.
				onProductRestored("", "", "");
                }
            };
		t.start();
	}

	
	/**
	 * Same handling as RestoreInAppItem, applied to every owned purchase instead of one SKU.
	 */
	@Override
	public void RestoreItems() {

		Thread t = new Thread()	{
			public void run() {
				_GetPurchases(new PurchaseDelegate() {
						
					public void onPurchase(String aItem, String purchaseData, String dataSignature) {
						if (isConsumable(aItem))
							consumePurchaseAsync(purchaseData, false);
						else
						{
						onProductRestored(aItem, purchaseData, dataSignature);
						}
					}
				});
				onProductRestored("", "", "");
                }
            };
		t.start();

	}	
	
	
	/**
	 * Posted to the UI thread because both restore paths call it from worker threads.
	 */
	private void onProductRestored(final String aProductId, final String aPurchaseData, final String aDataSignature) {
		NativeBridge.mOwnerActivity.runOnUiThread(
			new Runnable()	{
				public void run() {
					IAPManager.nativeProductRestored(aProductId, aPurchaseData, aDataSignature);
                    }
                });	
    }
	
	
	@Override
	public void OnSetMongoId( String aMongoId )
	{
		
	}
	
	
	/**
	 * The purchase scan runs on the caller's thread; each matching purchase is consumed with
	 * verification, so the result reaches nativeInappVerification.
	 */
	@Override
	public void VerifyItem(final String aItem) {
		_GetPurchases(new PurchaseDelegate() {
			
			@Override
			public void onPurchase(String itemSku, String purchaseData, String dataSignature) {
				if (!itemSku.equals(aItem))
					return;
				consumePurchaseAsync(purchaseData, true);
			}
		});
	}
	
	
	/**
	 * Takes productId and purchaseToken from the purchase JSON on a new thread; a parse failure is
	 * printed and no callback is made.
	 */
	private void consumePurchaseAsync(final String aPurchaseData, final boolean aIsVerify) {
		Thread t = new Thread()
		{
			public void run()
			{
				try	{

					JSONObject json = new JSONObject(aPurchaseData);
					String itemSku = json.getString("productId");
					String purchaseToken = json.getString("purchaseToken");

					consumePurchase(itemSku, purchaseToken, aIsVerify);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			};
			t.start();
	}
	
	/**
	 * The service is asked to consume only registered consumables, so a non-consumable under
	 * verification reports response 0 without any remote call.
	 */
	private void consumePurchase(String aItem, String aToken, boolean aIsVerify) {
		if (mService == null) {
			return;
		}

		try {
			int response = 0;
			if (isConsumable(aItem))
				response = mService.consumePurchase(3, getPackageName(), aToken);
			if (aIsVerify)
				onProductConsumed(response, aItem);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Substitutes an empty string for a null package name so the service calls never receive null.
	 */
	private String getPackageName() {
		String packageName = NativeBridge.mOwnerActivity.getPackageName();
		return packageName == null ? "" : packageName;
	}

	/**
	 * Unregistered products count as non-consumable.
	 */
	private boolean isConsumable(String aProduct) {
		for (IAPv3Sku aSku : registeredSkus)
			if (aSku.mName.equals(aProduct))
				return aSku.mConsumable;

		return false;
	}
	
	/**
	 * Posted to the UI thread because consumption runs on a worker thread.
	 */
	private void onProductConsumed(final int aResponse, final String aProductId) {
		NativeBridge.mOwnerActivity.runOnUiThread(
			new Runnable()	{
				public void run() {
					IAPManager.nativeInappVerification(aResponse, aProductId);
                    }
                });	
    }
	
	
	/**
	 * Returns without any callback when the service is not yet bound.
	 */
	@Override
	public void InitInapp(final String aTitle) {
		if (mService == null) {
			return;
		}
		Thread t = new Thread()	{
		public void run() {					
            // push inserts at the head, so the queue holds the names in reverse registration order
            // and batches start from the last registered SKU.
            ArrayDeque<String> queue = new ArrayDeque<String>(registeredSkus.size());
            for (int i = 0; i < registeredSkus.size(); i++)
                queue.push(registeredSkus.get(i).mName);
            
            while(!queue.isEmpty())
            {
                Bundle querySkus = new Bundle();
                
                // SKU details are queried in batches of at most five
                int	nbProduct = 5;
                ArrayList<String> skuList = new ArrayList<String>();
                // Batches of at most five: twelve SKUs give detail requests of 5, 5 and 2 names.
                for (int i = 0; i < nbProduct && !queue.isEmpty(); i++) {
                	
                        skuList.add(queue.removeFirst());				
                }
                
                
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                
                Bundle skuDetails;
                try {
                        skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                        
                        if (skuDetails != null && skuDetails.getInt("RESPONSE_CODE") == 0) {
                                ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");

                                if (skuDetailsJsonList != null)
                                        for (String skuDetailsJsonObj : skuDetailsJsonList) {
                                                if (skuDetailsJsonObj != null) {
                                                        AddSku(skuDetailsJsonObj);
                                                }
                                        }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
            }
            
            
			// Runs only after every batch has been queried, so BuyItem may go ahead before the
			// check completes.
			mFreedomInstalled  = CheckFreedom();			
			
            }
            };
            t.start();
	}
	

	@Override
	public void	RegisterAnonUser() {}
	
	@Override
	public void	Login() {}

	@Override
	public void	Logout() {}

	/**
	 * Fixed status: this back end keeps no login session.
	 */
	@Override
	public int	GetLoginStatus() {
		return 1;
	}

	@Override
	public String	GetSessionId() {		
		return "";
	}

	
	/**
	 * Fixed value; availability is not checked against the service.
	 */
	@Override
	public int	IsInAppAvailable() {
		return 0;
	}

	
	@Override
	public void	SetServerParams( String aUrl, String aApikey, String aProject )
	{}
	

	
	/**
	 * Default onPurchase does nothing; each caller passes an anonymous subclass that overrides it.
	 */
	class PurchaseDelegate {
		public void onPurchase(String aItem, String purchaseData, String dataSignature)	{
			}
		}
	
	   /**
	    * A reconnect replaces the stub, and a disconnect clears it, which makes the
	    * service-calling methods return early until the next connect.
	    */
	   ServiceConnection mServiceConn = new ServiceConnection() {
		   @Override
		   public void onServiceDisconnected(ComponentName name) {
		       mService = null;
		   }
		   @Override
		   public void onServiceConnected(ComponentName name, 
		      IBinder service) {
			   mService = IInAppBillingService.Stub.asInterface(service);
		   }
		};
	
}
