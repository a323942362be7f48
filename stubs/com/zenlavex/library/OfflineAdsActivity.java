// Stand-in for the offline ads screen, which is not rebuilt here: it keeps the timer's interval.
package com.zenlavex.library;

import android.app.Activity;

public class OfflineAdsActivity extends Activity {
    public static int timerSeconds;

    public static void initTimer(Activity activity, int seconds) {
        timerSeconds = seconds;
    }
}
