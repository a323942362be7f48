// Stand-in for the Firebase services' helper, which is not rebuilt here: it keeps the activity.
package com.zenlavex.library;

import android.app.Activity;

public class FirebaseWrapper {
    public static Activity activity;

    public static void init(Activity a) {
        activity = a;
    }
}
