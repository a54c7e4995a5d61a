package com.jalvebex.Speak_2_LetterWords.Activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.speech.tts.TextToSpeech;

import com.android.vending.billing.BillingStandInService;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnPhonicsFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnUsageFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnWordsFragment;
import com.jalvebex.Speak_2_LetterWords.Service.TwoLetterWordsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host: it launches the app as a launcher would and does only what a
 * device does and Robolectric leaves undone.
 */
public final class AppHost {
    private AppHost() {
    }

    /**
     * The home screen's lifecycle, which the device drives.
     */
    static ActivityController<HomeActivity> homeScreen;

    /**
     * Starts SplashScreenActivity in a fresh process, lets its 2500 ms pass and follows the intent
     * it starts into HomeActivity.
     */
    public static HomeActivity start() {
        return start(Robolectric.buildService(BillingStandInService.class).create().get().onBind(null));
    }

    /**
     * The same, with the given binder as the store's billing service.
     */
    public static HomeActivity start(IBinder store) {
        // A new process starts with the app's static fields at their initial values.
        HomeActivity.musicOn = false;
        HomeActivity.muteState = false;
        HomeActivity.callStateToggle = false;
        HomeActivity.snackbar = null;
        HomeActivity.mIsPremium = false;
        LearnPhonicsFragment.touchAnimation = true;
        LearnWordsFragment.touchAnimation = true;
        LearnUsageFragment.touchAnimation = true;

        Application app = RuntimeEnvironment.getApplication();
        // The device's media framework knows the asset's length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The device creates a bound service, and its speech engine reports that it is ready.
        TwoLetterWordsService service = Robolectric.buildService(TwoLetterWordsService.class).create().get();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, TwoLetterWordsService.class), service.onBind(null));
        // The store's billing service.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()), store);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, SplashScreenActivity.class));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        idleFor(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        homeScreen = Robolectric.buildActivity(HomeActivity.class, next).setup();
        idle();
        return homeScreen.get();
    }

    /**
     * The device's recognizer hears the words.
     */
    public static void hear(String... words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
    }

    public static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /**
     * The fragment shown over the home screen, or null.
     */
    public static Fragment screen(HomeActivity home) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Time passes as on a device, which draws the window every few milliseconds; drawing moves a pager's
     * scroll on.
     */
    public static void frames(View view, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 50) {
            idleFor(50);
            view.getRootView().draw(canvas);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
