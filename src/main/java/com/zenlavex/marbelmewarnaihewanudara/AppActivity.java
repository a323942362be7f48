/*
 * Hosts the Cocos2d-x game and wires it to the app's ad, billing, analytics and notification
 * helpers at startup. onCreate initialises each helper in turn and registers a receiver that
 * refreshes the in-app purchase inventory, and the lifecycle overrides forward to AdMobWrapper.
 * The storage permission flow is split into three methods: shouldRequestPermission decides whether
 * to ask, showPrivacyPolicy shows a dialog whose Next button calls requestPermission, and
 * onRequestPermissionsResult reports a refusal. A nested FirebaseMessagingService turns incoming
 * push messages into local notifications.
 */
package com.zenlavex.marbelmewarnaihewanudara;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.IAP;
import com.zenlavex.library.OfflineAdsActivity;
import com.zenlavex.wrapper.CreativeWrapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    
    /**
     * Static, so other code can reach the running activity; onCreate sets it, and the permission
     * methods do nothing while it is still null.
     */
    public static Activity activity = null;
    
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for every purchases-updated broadcast, so the inventory is reloaded whenever
            // billing reports a change.
            IAP.refreshInventory();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Writes the static field, not an instance field, so it points at the most recently
        // created activity.
        this.activity = this;
        
        // DON'T LET THE SCREEN GOES TO SLEEP
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Setup order matters where later helpers depend on earlier ones. IAP.init runs before the
        // receiver is registered, so a broadcast never reaches an uninitialised IAP.
        CreativeWrapper.initWrapper(this, getResources().getString(R.string.app_name), "1.0", getPackageName(),"Example+Developer");
        FirebaseWrapper.init(this);
        
        IAP.init(this);
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(broadcastReceiver, filter);
        
        OfflineAdsActivity.initTimer(this,180);
        AdMobWrapper.initWithAppID(this,getResources().getString(R.string.ADMOB_APP_ID));
        // The interstitial wrapper gets its ad unit id from resources, plus a drawable and another
        // package name that are passed through unchanged.
        AdMobInterstitialAdsWrapper.init(this, getResources().getString(R.string.ADMOB_INTERSTITIAL_ID), R.drawable.android_free_download595, "com.zenlavex.marbelmewarnaihewandarat", true);
    }
    
    /**
     * Declared static so the messaging framework can create it without an outer activity instance.
     */
    public static class FirebaseNotificationReceiver extends FirebaseMessagingService {
        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            // Only messages that carry a notification payload are shown. Data-only messages are
            // ignored here.
            if (remoteMessage.getNotification() != null) {
                Map<String, String> data = remoteMessage.getData();
                if( data != null ) {
                    // Every data key/value pair is handed to CreativeWrapper before the
                    // notification is built, so the extras travel with it.
                    for( String key : data.keySet() ) {
                        CreativeWrapper.addNotificationExtra(key, data.get(key));
                    }
                }
                
                // The launcher activity's class name becomes the notification's target, so tapping
                // it opens whatever activity the package launches.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                String className = launchIntent.getComponent().getClassName();
                
                CreativeWrapper.createNotification(this, className, "ic_launcher",remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
            }
        }
    }
    
    /**
     * Must run its UI work on the main thread, hence runOnUiThread. The game is paused while the
     * dialog is open and resumed only when Next is pressed.
     */
    public void showPrivacyPolicy() {
        if (activity != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CreativeWrapper.onAppPaused();
                    String tempMessage = "";
                    String tempTitle = "";
                    String strNext = "";
                    String strPrivacy = "";
                    // getDisplayCountry returns the country name in the default display language.
                    // The Indonesian texts are used only when that name is exactly "Indonesia";
                    // every other value, including an empty one, gets the English texts.
                    if( Locale.getDefault().getDisplayCountry().equals("Indonesia") ) {
                        tempMessage = getResources().getString(R.string.app_name) + " memerlukan akses ke izin agar berfungsi dengan baik. Kami menangani privasi dengan sangat serius. Untuk mempelajari lebih lanjut tentang cara kami menangani hal ini, baca kebijakan privasi kami : https://www.app-maker.example/privacypolicies.html";
                        tempTitle = "Memerlukan sejumlah izin";
                        strNext = "Berikutnya";
                        strPrivacy = "Baca Kebijakan Privasi";
                    } else {
                        tempMessage = getResources().getString(R.string.app_name) + " requires access to permissions to function properly. We take privacy very seriously. To learn more about how we handle this, please read our privacy policy : https://www.app-maker.example/privacypolicies.html";
                        tempTitle = "Requires a number of permissions";
                        strNext = "Next";
                        strPrivacy = "Read Privacy Policy";
                    }
                    // Not cancelable, so neither back nor an outside tap closes it; Next is the
                    // only way out.
                    AlertDialog openDialog = new AlertDialog.Builder(activity)
                            .setMessage(tempMessage)
                            .setTitle(tempTitle)
                            .setPositiveButton(strPrivacy, null)
                            .setNegativeButton(strNext, null)
                            .setCancelable(false)
                            .create();
                    // Button listeners are set after show because getButton returns the buttons
                    // only then. Replacing the listeners this way also stops the buttons from
                    // dismissing the dialog automatically.
                    openDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialogInterface) {
                            AlertDialog alertDialog = (AlertDialog) dialogInterface;
                            // Opens the policy in a browser and leaves the dialog up, so the user
                            // still has to press Next afterwards.
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent browserIntent = new
                                            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-maker.example/privacypolicies.html"));
                                    startActivity(browserIntent);
                                }
                            });
                            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CreativeWrapper.onAppResumed();
                                    // Resumes the game, asks for the permission, then closes the
                                    // dialog.
                                    requestPermission();
                                    dialogInterface.dismiss();
                                }
                            });
                        }
                    });
                    openDialog.show();
                }
            });
        }
    }
    
    /**
     * On the very first call it records ft=false and returns true, whatever the API level. After
     * that it returns true only on API 23 or later while WRITE_EXTERNAL_STORAGE is denied. For
     * example, a fresh install gives true, and a later call with the permission granted gives
     * false.
     */
    public boolean shouldRequestPermission() {
        if (activity == null) {
            return false;
        }
        SharedPreferences prefs = getSharedPreferences("PermissionPrefs", MODE_PRIVATE);
        boolean firstime = prefs.getBoolean("ft", true);
        if( firstime ) {
            // apply writes asynchronously, but the in-memory prefs already read false, so a second
            // call in the same run does not see first-time again.
            prefs.edit().putBoolean("ft", false).apply();
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) { // should request
                    return true;
                }
            }
        }
        return false;
    }
    
    public void requestPermission() {
        // Below API 23 this does nothing, because runtime permission requests only exist from that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1899);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        switch (requestCode) {
            // Must match the request code used in requestPermission, otherwise the result is
            // ignored.
            case 1899: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    
                } else {
                    // A grant does nothing further. A denial, or an empty result from a cancelled
                    // request, shows this Indonesian toast.
                    Toast.makeText(this,"Aplikasi memerlukan ijin untuk menyimpan gambar",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        AdMobWrapper.onStart(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AdMobWrapper.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        AdMobWrapper.onPause(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        AdMobWrapper.onStop(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdMobWrapper.onDestroy(this);
        // Ends the billing connection and removes the receiver from onCreate once the activity is
        // going away.
        IAP.mBillingClient.endConnection();
        unregisterReceiver(broadcastReceiver);
    }
    
    @Override
    public void onBackPressed() {
        // When the ad wrapper reports true it has handled the back press, and the activity's
        // default back handling is skipped.
        if( AdMobWrapper.onBackPressed() ) {
            return;
        }
        super.onBackPressed();
    }
}
