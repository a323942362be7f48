// Stand-in for the AdMob ads library, which is not rebuilt here: it keeps the app id and the last
// lifecycle call, and shows no ad, so it never handles the back press.
package com.zenlavex.library;

import android.app.Activity;

public class AdMobWrapper {
    public static String appId;
    public static String lastLifecycleCall;

    public static void initWithAppID(Activity activity, String id) {
        appId = id;
    }

    public static void onStart(Activity activity) {
        lastLifecycleCall = "start";
    }

    public static void onResume(Activity activity) {
        lastLifecycleCall = "resume";
    }

    public static void onPause(Activity activity) {
        lastLifecycleCall = "pause";
    }

    public static void onStop(Activity activity) {
        lastLifecycleCall = "stop";
    }

    public static void onDestroy(Activity activity) {
        lastLifecycleCall = "destroy";
    }

    public static boolean onBackPressed() {
        return false;
    }
}
