/*
 * Part of the native engine's stand-in: IAPManager's native methods.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.quanonia.application.IAPManager")
public class ShadowIAPManager
{
	@Implementation
	protected static void nativeSendPurchaseStatus(int status, String item)
	{
		Engine.record("nativeSendPurchaseStatus", status, item);
	}

	@Implementation
	protected static void nativeSendInAppProduct(String productId, String title, String description, String priceValue, String price, String currencyCode, boolean priceOk, String priceMicros)
	{
		Engine.record("nativeSendInAppProduct", productId, title, description, priceValue, price, currencyCode, priceOk, priceMicros);
	}

	@Implementation
	protected static void nativeReceiptReceived(String productId, String purchaseData, String signature)
	{
		Engine.record("nativeReceiptReceived", productId, purchaseData, signature);
	}

	@Implementation
	protected static void nativeProductRestored(String productId, String purchaseData, String signature)
	{
		Engine.record("nativeProductRestored", productId, purchaseData, signature);
	}

	@Implementation
	protected static void nativeInappVerification(int response, String productId)
	{
		Engine.record("nativeInappVerification", response, productId);
	}
}
