package com.bramerix.purchasing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Implemented by Unity's C# side and handed in through BudgeIAP.SetupCallbacks.
 */
public interface BudgeIAPCallbacks {

    void InitializationComplete();

    void ListOfProductDetailsReceived(List<ProductDetails> productDetails);

    void PurchaseConsumed(String sku);

    void PurchaseFailed(String sku, int responseCode);

    void PurchaseRestored(Purchase purchase);

    void PurchaseSucceeded(Purchase purchase, ProductDetails productDetails);

    void PurchaseUpdateStarted();

    void PurchaseUpdateFinished();

    void ProactiveRestoreSuccess();

    void RestoreFailure(int responseCode);

    void RestoreSuccess();
}
