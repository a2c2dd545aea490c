// Stand-in for Google Play Billing: no store is reached, so a purchase answers unpaid unless a
// test has set the result with setPaidForTest.
package billing;

import android.app.Activity;

public final class PlayBilling {
    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private static volatile boolean paidForTest;

    private PlayBilling() {
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void launchPurchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(paidForTest);
    }
}
