/*
 * Robolectric tests drive AppActivity through launch, broadcasts, push messages, its privacy
 * dialog, permission results and the lifecycle, and read the effects from static fields of the
 * library classes it calls. launch() builds a running activity, and sendPurchasesUpdated() marks a
 * product bought and delivers the purchases broadcast. Those statics and the default locale
 * outlive a single test, so tests reset what they read, either before reading it or afterwards.
 */
package com.zenlavex.marbelmewarnaihewanudara;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.google.firebase.messaging.RemoteMessage;
import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.IAP;
import com.zenlavex.library.OfflineAdsActivity;
import com.zenlavex.wrapper.CreativeWrapper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * The same intent is used to check that the activity registered a receiver for this action and
     * to send that action.
     */
    static final Intent PURCHASES_UPDATED = new Intent("com.android.vending.billing.PURCHASES_UPDATED");

    /**
     * setup() takes the activity through create, start and resume, so each call gives a new
     * running instance.
     */
    AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    void sendPurchasesUpdated() {
        IAP.mBillingClient.purchases.add("full_version"); // the billing stand-in set to paid, by the test alone
        RuntimeEnvironment.getApplication().sendBroadcast(PURCHASES_UPDATED);
        // Robolectric queues broadcast delivery on the main looper, so idling it runs the receiver
        // before the caller checks IAP.ownedProducts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchStartsEachService() {
        AppActivity activity = launch();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertSame(activity, AppActivity.activity);
        assertEquals("Mewarnai Hewan Udara 1.0 com.zenlavex.marbelmewarnaihewanudara Example+Developer", CreativeWrapper.appName
                + " " + CreativeWrapper.appVersion + " " + CreativeWrapper.packageName + " " + CreativeWrapper.developer);
        assertSame(activity, FirebaseWrapper.activity);
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(PURCHASES_UPDATED));
        assertEquals(180, OfflineAdsActivity.timerSeconds);
        assertEquals(activity.getString(R.string.ADMOB_APP_ID), AdMobWrapper.appId);
        assertEquals(activity.getString(R.string.ADMOB_INTERSTITIAL_ID), AdMobInterstitialAdsWrapper.adUnitId);
        assertEquals(R.drawable.android_free_download595, AdMobInterstitialAdsWrapper.offlineAdDrawable);
        assertEquals("com.zenlavex.marbelmewarnaihewandarat", AdMobInterstitialAdsWrapper.offlineAdPackage);
        assertTrue(AdMobInterstitialAdsWrapper.enabled);
    }

    @Test
    public void purchasesUpdatedRereadsPurchases() {
        launch();
        assertTrue(IAP.ownedProducts.isEmpty());
        sendPurchasesUpdated();
        // A client made by IAP.init starts empty, and refreshInventory copies its purchase list,
        // so the one product added by the helper prints as [full_version].
        assertEquals("[full_version]", IAP.ownedProducts.toString());
    }

    @Test
    public void pushWithNotificationPostsItAndDataOnlyPostsNothing() {
        AppActivity.FirebaseNotificationReceiver service =
                Robolectric.buildService(AppActivity.FirebaseNotificationReceiver.class).create().get();
        Bundle message = new Bundle();
        message.putString("page", "bird");
        // This first message carries only the page data, and the test expects it to post nothing.
        service.onMessageReceived(new RemoteMessage(message));
        // The same bundle is then extended, so the second message carries page plus a title and a
        // body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Hewan baru");
        message.putString("gcm.n.body", "Ayo mewarnai");
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = service.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hewan baru", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ayo mewarnai", notification.extras.getString(Notification.EXTRA_TEXT));
        // CreativeWrapper looks the icon up by name among the drawables, so this id shows the
        // service passed ic_launcher's name.
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // The page value reaches the tap intent through CreativeWrapper's extras, which it copies
        // into the intent and then clears.
        assertEquals("bird", tap.getStringExtra("page"));
    }

    AlertDialog showPrivacyPolicy(Locale locale, String title, String next) {
        // The dialog's wording is expected to follow the JVM default locale, so the locale is set
        // before the activity is launched.
        Locale.setDefault(locale);
        launch().showPrivacyPolicy();
        // Idling runs whatever was posted to the main looper, so the dialog exists before
        // ShadowAlertDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        assertEquals(next, dialog.getButton(BUTTON_NEGATIVE).getText());
        // Back must not cancel the dialog, and CreativeWrapper must be marked paused while it
        // shows.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(CreativeWrapper.paused);
        return dialog;
    }

    @Test
    public void privacyPolicyDialogInIndonesianAndEnglish() {
        // Locale.setDefault changes the whole JVM, so the old default is saved here and put back
        // in the finally block for later tests.
        Locale original = Locale.getDefault();
        try {
            showPrivacyPolicy(new Locale("in", "ID"), "Memerlukan sejumlah izin", "Berikutnya");
            AlertDialog dialog = showPrivacyPolicy(Locale.US, "Requires a number of permissions", "Next");
            AppActivity activity = (AppActivity) AppActivity.activity;

            // The positive button opens the policy page in a view intent but leaves the dialog up,
            // so the user still has to press Next.
            dialog.getButton(BUTTON_POSITIVE).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://www.app-maker.example/privacypolicies.html", browser.getDataString());
            assertTrue(dialog.isShowing());

            // Next resumes CreativeWrapper, asks for storage write permission with request code
            // 1899, and closes the dialog.
            dialog.getButton(BUTTON_NEGATIVE).performClick();
            assertFalse(CreativeWrapper.paused);
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(1899, request.requestCode);
            assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            assertFalse(dialog.isShowing());
        } finally {
            Locale.setDefault(original);
        }
    }

    @Test
    public void shouldRequestPermissionFirstThenWhileDenied() {
        AppActivity activity = launch();
        // Traced: while granted, the first call gives true and the second false, so a granted
        // permission is asked for once; once denied, it gives true again; with
        // AppActivity.activity null, it gives false.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.shouldRequestPermission());
        assertFalse(activity.shouldRequestPermission());
        shadowOf(activity.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.shouldRequestPermission());
        AppActivity.activity = null;
        assertFalse(activity.shouldRequestPermission());
    }

    @Test
    public void deniedOrCancelledPermissionShowsToast() {
        AppActivity activity = launch();
        String[] permissions = {WRITE_EXTERNAL_STORAGE};
        // Result 0 means granted and gives no toast, and a request code other than 1899 is ignored
        // even when denied.
        activity.onRequestPermissionsResult(1899, permissions, new int[]{0}); // granted
        activity.onRequestPermissionsResult(7, permissions, new int[]{-1});
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(1899, permissions, new int[]{-1}); // denied
        // Empty arrays, as after a cancelled request, count as not granted, so this call and the
        // denial give the two toasts.
        activity.onRequestPermissionsResult(1899, new String[0], new int[0]); // cancelled
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Aplikasi memerlukan ijin untuk menyimpan gambar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesAdsAndDestroyEndsBilling() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        // The static is cleared after create, so each assertion sees only what that lifecycle step
        // set, not a value left from an earlier test.
        AdMobWrapper.lastLifecycleCall = null;
        controller.start();
        assertEquals("start", AdMobWrapper.lastLifecycleCall);
        controller.resume();
        assertEquals("resume", AdMobWrapper.lastLifecycleCall);
        controller.pause();
        assertEquals("pause", AdMobWrapper.lastLifecycleCall);
        controller.stop();
        assertEquals("stop", AdMobWrapper.lastLifecycleCall);
        controller.destroy();
        assertEquals("destroy", AdMobWrapper.lastLifecycleCall);
        // Destroy is expected to end billing and drop the purchases receiver; a live receiver
        // would copy the added product into ownedProducts below.
        assertFalse(IAP.mBillingClient.connected);
        sendPurchasesUpdated();
        assertTrue(IAP.ownedProducts.isEmpty());
    }

    @Test
    public void backPressFinishesWhenAdsDoNotHandleIt() {
        AppActivity activity = launch();
        // AdMobWrapper.onBackPressed returns false here, so the activity is expected to handle the
        // press itself and finish.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
