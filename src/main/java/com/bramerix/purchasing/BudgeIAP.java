package com.bramerix.purchasing;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives Play Billing purchase updates and acknowledgement results for this object. The
 * constructor makes the most recently built instance the one StaticRestore uses.
 */
public class BudgeIAP implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private String m_AttemptedPurchaseSku;
    private boolean mTriggerInitCallback;
    private String m_DeveloperPayload;

    private List<String> m_SessionPurchases;
    private Map<String, ProductDetails> m_Inventory;
    private Map<String, Purchase> m_KnownPurchases;
    private BillingClient m_BillingClient;
    private static BudgeIAP SharedInstance;

    private BudgeIAPCallbacks m_Callbacks;

    // Connection state shared by all instances; requests made while connecting are queued here.
    private static ArrayList<Runnable> mRunnablesOnConnected = new ArrayList<Runnable>();
    /**
     * Static, so every instance shares one connection state. Only one startConnection call is in
     * flight at a time.
     */
    private static boolean mIsServiceConnecting;
    private static boolean mIsServiceConnected;

    /**
     * Every product in the returned list gets the same type, so in-app products and subscriptions
     * must be queried separately.
     */
    private List<QueryProductDetailsParams.Product> BuildProductDetailsParams(List<String> skus, String type){
        List<QueryProductDetailsParams.Product> params = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku: skus) {
            params.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(type)
                    .build());
        }
        return Collections.unmodifiableList(params);
    }

    /**
     * Builds the restore request without running it, so DispatchRequest can run or queue it. Each
     * owned purchase is reported before the overall result. A user-started restore gets success or
     * failure, while a proactive one only ever gets ProactiveRestoreSuccess.
     */
    private Runnable BuildRestoreRequest(final String purchaseType, final boolean triggeredByUser) {
        return new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(purchaseType)
                        .build();
                m_BillingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        if (m_Callbacks != null) {
                            for (Purchase p : list) {
                                m_Callbacks.PurchaseRestored(p);
                            }
                            if (triggeredByUser) {
                                int responseCode = billingResult.getResponseCode();
                                if (responseCode != BillingClient.BillingResponseCode.OK) {
                                    // A closed or disconnected client is reported as service unavailable.
                                    int connectionState = m_BillingClient.getConnectionState();
                                    responseCode = connectionState == BillingClient.ConnectionState.CLOSED ||
                                            connectionState == BillingClient.ConnectionState.DISCONNECTED ?
                                            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE : responseCode;
                                    m_Callbacks.RestoreFailure(responseCode);
                                } else {
                                    m_Callbacks.RestoreSuccess();
                                }
                            } else {
                                m_Callbacks.ProactiveRestoreSuccess();
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Consumption is reported by the purchase's first product id only, and is reported whatever
     * the billing result was.
     */
    private void ConsumePurchase(final Purchase purchase) {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                String purchaseToken = purchase.getPurchaseToken();
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                         if (m_Callbacks != null) {
                             m_Callbacks.PurchaseConsumed(purchase.getProducts().get(0));
                         } else {
                             LogError("Callbacks not initialized. Tried to call PurchaseConsumed.");
                         }
                    }
                };

                m_BillingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    private void DebugLog(Object message) { Log.d("BudgeIAP", String.valueOf(message)); }

    /**
     * Runs at once when connected. Otherwise the request waits for a connection, either by
     * starting one or by joining the queue of one already starting.
     */
    private void DispatchRequest(Runnable request) {
        if (mIsServiceConnected) {
            request.run();
        } else {
            StartConnection(request);
        }
    }

    /**
     * Only PURCHASED purchases are handled, so pending ones are left until a later update.
     * Acknowledgement is asynchronous, and the purchase is reported without waiting for its
     * result.
     */
    private void HandlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
            OnPurchaseCompleted(purchase);
        }
    }

    private void LogError(Object error ) { Log.e("BudgeIAP", String.valueOf(error)); }

    /**
     * Only the first product id is used. The details are null when that id was never loaded by
     * RequestProducts. A purchase whose signature does not verify is neither recorded nor
     * reported.
     */
    private void OnPurchaseCompleted(Purchase purchase) {

        String productId = purchase.getProducts().get(0);
        ProductDetails productDetails = m_Inventory.get(productId);

        if(BIAPSecurity.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            m_KnownPurchases.put(productId, purchase);
            if (m_Callbacks != null) {
                m_Callbacks.PurchaseSucceeded(purchase, productDetails);
            } else {
                LogError("Callbacks not initialized. Tried to call PurchaseSucceeded.");
            }
        }
    }

    /**
     * The inventory is updated only on OK, but the callback receives the list for any result.
     */
    private void QuerySkuDetails(final List<QueryProductDetailsParams.Product> productsList) {
        DispatchRequest(new Runnable(){
            @Override
            public void run() {
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productsList)
                                .build();
                ProductDetailsResponseListener listener = new ProductDetailsResponseListener(){
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (ProductDetails p : list) {
                                if (p != null) {
                                    m_Inventory.put(p.getProductId(), p);
                                }
                            }
                        }
                        if (m_Callbacks != null) {
                            m_Callbacks.ListOfProductDetailsReceived(list);
                        } else {
                            LogError("Callbacks not initialized. Tried to call ListOfProductDetailsReceived.");
                        }
                    }
                };
                m_BillingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
            }
        });
    }

    /**
     * Does nothing until the service is connected, and never reports a user-facing restore result.
     */
    public static void StaticRestore() { if (SharedInstance != null && mIsServiceConnected) { SharedInstance.RestorePurchases(false); } }

    /**
     * Calls the billing client directly, so it must only run while connected, as it does from
     * inside UpdatePurchases().
     */
    private void UpdatePurchases(String productType) {
        QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        m_BillingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                for (Purchase purchase: list) {
                    // Acknowledge the purchase if need be and report it.
                    HandlePurchase(purchase);
                }
            }
        });
    }

    private boolean isReady() { return m_BillingClient != null && m_BillingClient.isReady(); }

    /**
     * Needs UnityPlayer.currentActivity to be set, because the billing client is bound to it.
     */
    public BudgeIAP()
    {
        m_SessionPurchases = new ArrayList<>();
        m_Inventory = new HashMap<>();
        m_KnownPurchases = new HashMap<>();
        m_BillingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .enablePendingPurchases()
                .setListener(this)
                .build(); //PurchasesUpdatedListener ( this class, BudgeIAP )
        SharedInstance = this;
    }

    /**
     * Consumes every owned in-app purchase; subscriptions are not queried.
     */
    public void ConsumeAllPurchases() {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                m_BillingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        for (Purchase purchase: list) {
                            // Go ahead and consume the purchase.
                            ConsumePurchase(purchase);
                        }
                    }
                });
            }
        });
    }

    /**
     * Matches on the purchase's first product id only.
     */
    public void ConsumePurchase(final String sku) {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                m_BillingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        for (Purchase purchase: list) {
                            // Go ahead and consume the purchase.
                            if (purchase.getProducts().get(0).equals(sku)) {
                                ConsumePurchase(purchase);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reflects only purchases verified since this object was created; the map is in memory only.
     */
    public boolean IsPurchased(String sku) {
        return m_KnownPurchases.containsKey(sku);
    }

    /**
     * True for any sku not bought through the billing flow in this session, including skus that
     * were never owned.
     */
    public boolean IsRestored(String sku) {
        return !m_SessionPurchases.contains(sku);
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // A failure is reported only while an attempted sku is set. Clearing it afterwards keeps a
        // later unrelated failure from reporting the same sku again.
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase p : list) {
                String sku = p.getProducts().get(0);
                if(!m_SessionPurchases.contains(sku)) {
                    m_SessionPurchases.add(sku);
                }
                HandlePurchase(p);
            }
        } else if (m_AttemptedPurchaseSku != null && m_AttemptedPurchaseSku.length() > 0) {
            if (m_Callbacks != null) {
                m_Callbacks.PurchaseFailed(m_AttemptedPurchaseSku, responseCode);
            } else {
                LogError("Callbacks not initialized. Tried to call PurchaseFailed.");
            }
            m_AttemptedPurchaseSku = "";
        }
    }

    /**
     * Does nothing when the sku has not been loaded by RequestProducts. The outcome arrives later
     * through onPurchasesUpdated.
     */
    public void Purchase(final String sku, final String developerPayload ) {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                if (m_Inventory.containsKey(sku))
                {
                    ProductDetails productDetails = m_Inventory.get(sku);
                    if (productDetails != null) {
                        m_AttemptedPurchaseSku = sku;
                        m_DeveloperPayload = developerPayload;
                        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails);
                        // Check if ProductDetails are for a subscription.
                        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                            // Get the token for the first offer in the list.
                            String token = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                            // Check our offer token isn't null or empty.
                            if (token != null && !token.trim().isEmpty()) {
                                params.setOfferToken(token);
                            }
                        }
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>(Arrays.asList(
                                params.build()
                        ));
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                        // launch the Play Billing flow
                        m_BillingClient.launchBillingFlow(UnityPlayer.currentActivity, flowParams);
                    }
                }
            }
        });
    }

    /**
     * Both lists are comma-separated, and whitespace around commas is ignored. For example, "a ,
     * b,c" gives "a", "b" and "c".
     */
    public void RequestProducts(String productIds, String subscriptionIds) {
        List<String> skus = Arrays.asList(productIds.split("\\s*,\\s*"));
        if (skus.size() > 0) {
            QuerySkuDetails(BuildProductDetailsParams(skus, BillingClient.ProductType.INAPP));
        }
        List<String> subscriptions = Arrays.asList(subscriptionIds.split("\\s*,\\s*"));
        if (subscriptions.size() > 0) {
            QuerySkuDetails(BuildProductDetailsParams(subscriptions, BillingClient.ProductType.SUBS));
        }
    }

    /**
     * Readiness is checked first, and no connection is attempted when the client is not ready.
     * Callbacks must already be set, since a not-ready client is reported through them.
     */
    public void RestorePurchases() {
        if (isReady()) {
            RestorePurchases(true);
        } else {
            m_Callbacks.RestoreFailure(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        }
    }

    /**
     * Subscriptions are restored after in-app products as two separate requests, so each result
     * callback fires once per product type.
     */
    public void RestorePurchases(boolean triggeredByUser) {
        DispatchRequest(BuildRestoreRequest(BillingClient.ProductType.INAPP, triggeredByUser));
        DispatchRequest(BuildRestoreRequest(BillingClient.ProductType.SUBS, triggeredByUser));
    }

    /**
     * If billing setup finished before callbacks were set, the deferred InitializationComplete is
     * delivered here, and again on every later call.
     */
    public void SetupCallbacks(BudgeIAPCallbacks callbackInterface) {
        m_Callbacks = callbackInterface;
        if (mTriggerInitCallback && m_Callbacks != null) {
            m_Callbacks.InitializationComplete();
        }
    }

   /**
    * A call made while a connection is starting joins the shared queue, and its request runs only
    * after a successful setup. A disconnect clears both flags, so the next DispatchRequest
    * reconnects.
    */
   public void StartConnection(final Runnable request) {
       if (mIsServiceConnecting) {
           mRunnablesOnConnected.add(request);
           return;                 // Run once the pending connection is set up.
       }
       mIsServiceConnecting = true;
       m_BillingClient.startConnection(new BillingClientStateListener() {
           @Override
           public void onBillingServiceDisconnected() {
               mIsServiceConnecting = false;
               mIsServiceConnected = false;
           }
           @Override
           public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
               // A failed setup leaves queued requests in place until a later connection succeeds.
               mIsServiceConnecting = false;
               if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                   DebugLog("Billing Service Setup Finished");
                   // Set before UpdatePurchases and the queued requests run, so their
                   // DispatchRequest calls run immediately instead of starting another connection.
                   mIsServiceConnected = true;
                   if (m_Callbacks != null) {
                       m_Callbacks.InitializationComplete();
                   } else {
                       mTriggerInitCallback = true;
                       LogError("Callbacks not initialized. Tried to call InitializationComplete.");
                   }
                   UpdatePurchases();
                   //Get queued requests:
                   if ( request != null ) {
                       request.run();
                   }
                   for (int i = 0; i < mRunnablesOnConnected.size(); i++ ) {
                       Runnable r = mRunnablesOnConnected.get( i );
                       if ( r != null ) {
                           r.run();
                       }
                   }
                   // Cleared only after every queued request has run.
                   mRunnablesOnConnected.clear();
               }
           }
       });
   }

   /**
    * PurchaseUpdateFinished fires as soon as both queries are started, before their purchases are
    * handled.
    */
   public void UpdatePurchases() {
       DispatchRequest(new Runnable() {
           @Override
           public void run() {
               if (m_Callbacks != null) {
                   m_Callbacks.PurchaseUpdateStarted();
               }
               else
               {
                   LogError( "Callbacks not initialized. Tried to call PurchaseUpdateStarted." );
               }
               UpdatePurchases(BillingClient.ProductType.INAPP);
               UpdatePurchases(BillingClient.ProductType.SUBS);
               if (m_Callbacks != null) {
                   m_Callbacks.PurchaseUpdateFinished();
               } else {
                   LogError("Callbacks not initialized. Tried to call PurchaseUpdateFinished.");
               }
           }
       });
   }
}
