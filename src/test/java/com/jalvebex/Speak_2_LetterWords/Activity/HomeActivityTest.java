/*
 * Robolectric tests that drive the splash screen and the home screen through the AppHost helpers,
 * then check what the user would see. They cover the 2500 ms splash hand-off, the looping
 * background music and what pauses it, the offline snackbar, the microphone permission, the
 * note-to-parents and credits screens, the back key and the locked lessons. The tests read the
 * static fields mediaPlayer, snackbar and mIsPremium on HomeActivity directly, and some tests set
 * mIsPremium themselves. The last three tests differ in the billing service they answer with,
 * which decides whether premium ends up counted.
 */
package com.jalvebex.Speak_2_LetterWords.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.jalvebex.Speak_2_LetterWords.Fragment.CreditsFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.NoteToParentsFragment;
import com.jalvebex.Speak_2_LetterWords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.click;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.idle;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.idleFor;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Reads the text of the view with that id in the dialog. Used with android.R.id.message, which
     * holds an alert dialog's message. A view that is missing or is not a TextView makes the test
     * fail with an exception rather than an assertion.
     */
    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void splashOpensHomeAfter2500msAndFinishes() {
        // The clock is read before setup because setup itself advances it. Subtracting the time
        // now leaves only what remains of 2499 ms: if setup used 300 ms, idleFor gets 2199.
        long started = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The title's animation has run meanwhile.
        idleFor(started + 2499 - SystemClock.uptimeMillis());
        // At one millisecond short of 2500 nothing has been started, and the single extra
        // millisecond below starts HomeActivity. Together the two checks pin the delay to exactly
        // 2500 ms.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        // The controller is kept so the lifecycle can be driven by hand after the back press.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idleFor(1000);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // The clock ends 3500 ms after setup, well past the 2500 ms hand-off. The test does not
        // tell whether the back press or the destroy stopped the launch.
        idleFor(2500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void musicPlaysAndTheToggleAndCallsPauseIt() {
        HomeActivity home = AppHost.start();
        assertTrue(HomeActivity.mediaPlayer.isPlaying());
        assertTrue(HomeActivity.mediaPlayer.isLooping());
        click(home.findViewById(R.id.music_toggle));
        assertFalse(HomeActivity.mediaPlayer.isPlaying());
        click(home.findViewById(R.id.music_toggle));
        assertTrue(HomeActivity.mediaPlayer.isPlaying());

        TelephonyManager telephony = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's setCallState notifies the phone-state listeners, so the music reacts only
        // if the activity has registered one.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(HomeActivity.mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(HomeActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void offlineShowsTheSnackbar() {
        // The network is removed before start because the snackbar is already expected right after
        // start.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.start();
        assertTrue(HomeActivity.snackbar.isShown());
    }

    @Test
    public void aDeniedMicrophoneIsExplained() {
        HomeActivity home = AppHost.start();
        // The shadow records the last requestPermissions call, and its first permission must be
        // RECORD_AUDIO.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.RECORD_AUDIO, asked[0]);
        // The denial is fed back with request code 200, and the activity must answer that code
        // with the explanation dialog.
        home.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(dialogText(ShadowDialog.getLatestDialog(), android.R.id.message).startsWith("Microphone Access Permission Required"));
    }

    @Test
    public void noteToParentsOpensItsAddressAndCloses() {
        HomeActivity home = AppHost.start();
        click(home.findViewById(R.id.note_parents));
        assertTrue(screen(home) instanceof NoteToParentsFragment);
        // Opening this screen pauses the music, and going home below restarts it.
        assertFalse(HomeActivity.mediaPlayer.isPlaying());
        click(screen(home).getView().findViewById(R.id.note_to_parents));
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.kidsapps.example"), view.getData());
        click(screen(home).getView().findViewById(R.id.home_img));
        assertNull(screen(home));
        assertTrue(HomeActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void creditsOpenAndClose() {
        HomeActivity home = AppHost.start();
        click(home.findViewById(R.id.credits));
        assertTrue(screen(home) instanceof CreditsFragment);
        click(screen(home).getView().findViewById(R.id.home_img));
        assertNull(screen(home));
    }

    @Test
    public void backAsksBeforeLeavingHomeAndClosesOtherScreens() {
        HomeActivity home = AppHost.start();
        click(home.findViewById(R.id.credits));
        // With a screen open, back closes it at once, and the exit dialog is not shown.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(screen(home));

        // On the bare home screen, back shows the exit dialog. Continue only dismisses it; cancel
        // finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        click(exit.findViewById(R.id.continue_btn));
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn));
        assertTrue(home.isFinishing());
    }

    @Test
    public void lockedLessonStartsThePurchaseWhichTheStoreRefuses() {
        HomeActivity home = AppHost.start();
        // Nothing is owned at start, so both lock images show.
        assertFalse(HomeActivity.mIsPremium);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lock1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lock2).getVisibility());
        click(home.findViewById(R.id.learn_usage));
        // The message carries the store's refusal of the buy request. After the refusal the wait
        // screen is hidden again, the main layout is back and no lesson screen is open.
        assertEquals("Error: Error purchasing: IabResult: Unable to buy item (response: Item unavailable)",
                dialogText(ShadowDialog.getLatestDialog(), android.R.id.message));
        assertEquals(View.GONE, home.findViewById(R.id.iabWaitScreen).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main).getVisibility());
        assertNull(screen(home));
    }

    @Test
    public void anOwnedPremiumWhoseSignatureDoesNotVerifyIsNotCounted() {
        // A store that says the premium item is owned, with a signature that no key made.
        HomeActivity home = AppHost.start(new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // 0 is the billing result code for OK, so billing counts as supported.
                return 0;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle owned = new Bundle();
                // The purchase data and signature lists are parallel: entry 0 of each belongs to
                // the same purchase, here the premium SKU.
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(
                        "{\"productId\":\"" + HomeActivity.SKU_PREMIUM + "\"}")));
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("c2lnbmVk")));
                return owned;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                return new Bundle();
            }
        });
        assertFalse(HomeActivity.mIsPremium);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lock1).getVisibility());
        // The failed check ends in an error dialog, and premium is not set.
        assertTrue(dialogText(ShadowDialog.getLatestDialog(), android.R.id.message).endsWith("(response: Purchase signature verification failed)"));
    }

    @Test
    public void aPurchasesBroadcastQueriesTheInventoryAgain() {
        AppHost.start();
        // Premium is forced on after start, so only the inventory query that follows the broadcast
        // can turn it off again, by finding nothing owned.
        HomeActivity.mIsPremium = true;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertFalse(HomeActivity.mIsPremium);
    }
}
