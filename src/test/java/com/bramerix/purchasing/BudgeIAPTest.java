package com.bramerix.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BudgeIAPTest {

    /** Records the callbacks as Unity's C# side receives them. */
    private static class Recorder implements BudgeIAPCallbacks {
        final List<String> events = new ArrayList<>();

        public void InitializationComplete() { events.add("InitializationComplete"); }
        public void ListOfProductDetailsReceived(List<ProductDetails> list) {
            StringBuilder products = new StringBuilder("Products");
            for (ProductDetails p : list) {
                products.append(' ').append(p.getProductId()).append('/').append(p.getProductType());
            }
            events.add(products.toString());
        }
        public void PurchaseConsumed(String sku) { events.add("PurchaseConsumed " + sku); }
        public void PurchaseFailed(String sku, int code) { events.add("PurchaseFailed " + sku + " " + code); }
        public void PurchaseRestored(Purchase p) { events.add("PurchaseRestored " + p.getProducts().get(0)); }
        public void PurchaseSucceeded(Purchase p, ProductDetails d) { events.add("PurchaseSucceeded " + p.getProducts().get(0)); }
        public void PurchaseUpdateStarted() { events.add("PurchaseUpdateStarted"); }
        public void PurchaseUpdateFinished() { events.add("PurchaseUpdateFinished"); }
        public void ProactiveRestoreSuccess() { events.add("ProactiveRestoreSuccess"); }
        public void RestoreFailure(int code) { events.add("RestoreFailure " + code); }
        public void RestoreSuccess() { events.add("RestoreSuccess"); }
    }

    private final Recorder unity = new Recorder();
    private BudgeIAP iap;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        iap = new BudgeIAP();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets up the callbacks and connects, as Unity does at start, then forgets those events. */
    private void connect() {
        iap.SetupCallbacks(unity);
        iap.StartConnection(null);
        idle();
        unity.events.clear();
    }

    private static Purchase purchase(String sku) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku
                + "\",\"purchaseState\":0,\"acknowledged\":false}", "c2lnbmF0dXJl");
    }

    @Test
    public void connectingCompletesInitializationAndUpdatesPurchases() {
        iap.SetupCallbacks(unity);
        iap.StartConnection(null);
        idle();
        assertEquals(List.of("InitializationComplete", "PurchaseUpdateStarted", "PurchaseUpdateFinished"), unity.events);
    }

    @Test
    public void callbacksSetAfterSetupStillHearInitializationComplete() {
        iap.StartConnection(null);
        idle();
        iap.SetupCallbacks(unity);
        assertEquals(List.of("InitializationComplete"), unity.events);
    }

    @Test
    public void productsAndSubscriptionsAreListed() {
        connect();
        iap.RequestProducts("a , b", "s");
        idle();
        assertEquals(List.of("Products a/inapp b/inapp", "Products s/subs"), unity.events);
    }

    @Test
    public void unpaidPurchasesFailAndUnlistedSkusStartNoFlow() {
        connect();
        iap.RequestProducts("a", "s");
        idle();
        unity.events.clear();

        iap.Purchase("a", "payload");
        idle();
        iap.Purchase("s", "payload");
        idle();
        iap.Purchase("unlisted", "payload");
        idle();
        assertEquals(List.of("PurchaseFailed a " + BillingClient.BillingResponseCode.USER_CANCELED,
                "PurchaseFailed s " + BillingClient.BillingResponseCode.USER_CANCELED), unity.events);
        assertFalse(iap.IsPurchased("a"));
    }

    @Test
    public void purchaseWithABadSignatureIsNotReported() throws Exception {
        connect();
        iap.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), List.of(purchase("a")));
        idle();
        assertEquals(List.of(), unity.events);
        assertFalse(iap.IsPurchased("a"));
        assertFalse(iap.IsRestored("a"));
        assertTrue(iap.IsRestored("b"));
    }

    @Test
    public void restoreReportsOwnedPurchasesThenConsumeRemovesThem() throws Exception {
        BillingClient.addOwnedPurchase(BillingClient.ProductType.INAPP, purchase("a"));
        connect();

        iap.RestorePurchases();
        idle();
        BudgeIAP.StaticRestore();
        idle();
        assertEquals(List.of("PurchaseRestored a", "RestoreSuccess", "RestoreSuccess",
                "PurchaseRestored a", "ProactiveRestoreSuccess", "ProactiveRestoreSuccess"), unity.events);

        unity.events.clear();
        iap.ConsumePurchase("a");
        idle();
        iap.RestorePurchases();
        idle();
        assertEquals(List.of("PurchaseConsumed a", "RestoreSuccess", "RestoreSuccess"), unity.events);
    }

    @Test
    public void consumeAllConsumesEveryOwnedInAppPurchase() throws Exception {
        BillingClient.addOwnedPurchase(BillingClient.ProductType.INAPP, purchase("a"));
        BillingClient.addOwnedPurchase(BillingClient.ProductType.INAPP, purchase("b"));
        connect();

        iap.ConsumeAllPurchases();
        idle();
        assertEquals(List.of("PurchaseConsumed a", "PurchaseConsumed b"), unity.events);
    }

    @Test
    public void restoreBeforeConnectingFailsAsBillingUnavailable() {
        iap.SetupCallbacks(unity);
        iap.RestorePurchases();
        assertEquals(List.of("RestoreFailure " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), unity.events);
    }
}
