// Stand-in for the billing library, which is not rebuilt here. Its client holds no purchases, so the
// app stays unpaid.
package com.zenlavex.library;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class IAP {
    public static BillingClient mBillingClient;
    public static List<String> ownedProducts = new ArrayList<>();

    public static class BillingClient {
        public final List<String> purchases = new ArrayList<>();
        public boolean connected = true;

        public void endConnection() {
            connected = false;
        }
    }

    public static void init(Activity activity) {
        mBillingClient = new BillingClient();
        refreshInventory();
    }

    public static void refreshInventory() {
        ownedProducts = new ArrayList<>(mBillingClient.purchases);
    }
}
