package com.jalvebex.Speak_2_LetterWords.Activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.android.vending.billing.BillingStandInService;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnPhonicsFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnUsageFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnWordsFragment;
import com.jalvebex.Speak_2_LetterWords.Service.TwoLetterWordsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host: it launches the app as a launcher would and does only what a
 * device does and Robolectric leaves undone.
 */
public final class AppHost {
    public static TwoLetterWordsService service;

    private AppHost() {
    }

    /**
     * Starts SplashScreenActivity in a fresh process, lets its 2500 ms pass and follows the intent
     * it starts into HomeActivity.
     */
    public static HomeActivity start() {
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
        service = Robolectric.buildService(TwoLetterWordsService.class).create().get();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, TwoLetterWordsService.class), service.onBind(null));
        // The store's billing service, here its stand-in.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()),
                Robolectric.buildService(BillingStandInService.class).create().get().onBind(billing));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, SplashScreenActivity.class));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle();
        return home;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
