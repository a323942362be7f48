// Stand-in for the interstitial ads library, which is not rebuilt here: it keeps what it is given.
package com.zenlavex.library;

import android.app.Activity;

public class AdMobInterstitialAdsWrapper {
    public static String adUnitId;
    public static int offlineAdDrawable;
    public static String offlineAdPackage;
    public static boolean enabled;

    public static void init(Activity activity, String unitId, int drawable, String packageName, boolean enable) {
        adUnitId = unitId;
        offlineAdDrawable = drawable;
        offlineAdPackage = packageName;
        enabled = enable;
    }
}
