/*
 * Robolectric tests of the lesson screens reached from home: phonics letters, word halves and the
 * usage lesson that listens for speech. Clicks go through AppHost, which also gives what was last
 * spoken and feeds recognition results in with hear. mIsPremium is set after start so that the
 * locked usage lesson opens. The pager helper finds the page on screen by position, because
 * ViewPager keeps neighbouring pages laid out as children too.
 */
package com.jalvebex.Speak_2_LetterWords.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.Speak_2_LetterWords.Fragment.LearnPhonicsFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnUsageFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.LearnWordsFragment;
import com.jalvebex.Speak_2_LetterWords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.Arrays;
import java.util.List;

import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.click;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.hear;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.idleFor;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.screen;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
    /**
     * What the app may say after a right answer. Any entry is accepted, since the tests do not fix
     * which one is chosen.
     */
    static final List<String> PRAISE = Arrays.asList("thatsright", "excellent", "goodjob", "bravo", "awesome",
            "youaregood", "yourock", "superb", "terrific");

    /**
     * The view with that id on the pager page now shown.
     */
    static <T extends View> T onPage(HomeActivity home, int pagerId, int id) {
        // Child order says nothing about which page is current. The page whose left edge equals
        // the pager's scrollX is the one shown: with pages 360 px wide and item 1 current, scrollX
        // and that page's left are both 360. Mid-scroll no page matches, and the test fails.
        ViewPager pager = screen(home).getView().findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return page.findViewById(id);
        }
        throw new AssertionError("no page shown");
    }

    static Intent listeningFor() {
        // Returns the intent of the latest listening request. Tests compare these by identity to
        // tell that listening started again.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
    }

    @Test
    public void aTappedLetterTurnsGreenAndIsSpoken() {
        HomeActivity home = AppHost.start();
        click(home.findViewById(R.id.learn_phonics));
        assertTrue(screen(home) instanceof LearnPhonicsFragment);
        TextView letter = onPage(home, R.id.view_pager, R.id.two_letter_test);
        assertEquals("a", letter.getText().toString());
        click(letter);
        assertEquals("a", spoken());
        // A tapped letter is spoken and its text turns to the green colour resource.
        assertEquals(ContextCompat.getColor(home, R.color.green), letter.getCurrentTextColor());
    }

    @Test
    public void eachHalfAndThePlayButtonAreSpoken() {
        HomeActivity home = AppHost.start();
        click(home.findViewById(R.id.learn_words));
        assertTrue(screen(home) instanceof LearnWordsFragment);
        // The first word page holds h and e: each half is spoken alone, and the play button speaks
        // both together.
        click(onPage(home, R.id.view_pager, R.id.phonic_one));
        assertEquals("h", spoken());
        click(onPage(home, R.id.view_pager, R.id.phonic_two));
        assertEquals("e", spoken());
        click(onPage(home, R.id.view_pager, R.id.start_phonics));
        assertEquals("he", spoken());
    }

    @Test
    public void volumeKeysKeepTheStreamsMutedWhileListening() {
        HomeActivity home = AppHost.start();
        HomeActivity.mIsPremium = true;
        click(home.findViewById(R.id.learn_usage));
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        // Entering the usage lesson mutes the music stream. A volume key unmutes it while pressed
        // and mutes it again on release, and the system stream stays muted.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        home.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));

        // Going home unmutes the music stream again.
        click(screen(home).getView().findViewById(R.id.home_img));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void usageSpeaksListensAndMovesOnWhenTheWordIsSaid() {
        HomeActivity home = AppHost.start();
        HomeActivity.mIsPremium = true;
        click(home.findViewById(R.id.learn_usage));
        assertTrue(screen(home) instanceof LearnUsageFragment);
        assertTrue(HomeActivity.muteState);
        // Taken before any answer, so that a later, different intent proves listening restarted.
        Intent listening = listeningFor();
        click(onPage(home, R.id.view_pager, R.id.two_letters));
        assertEquals(home.getResources().getStringArray(R.array.two_letter_tts)[0], spoken());
        click(onPage(home, R.id.view_pager, R.id.image_alphabet));
        assertEquals("heisjohnny.", spoken());

        // The first result is wrong, but the second, which differs only in case, is enough to
        // count the word as said.
        hear("she", "He");
        ImageView star = onPage(home, R.id.view_pager, R.id.star_img);
        Drawable yellow = ContextCompat.getDrawable(home, R.drawable.ic_star_yellow);
        // Drawables are compared by the resource they were made from, since two loads of one star
        // are different objects.
        assertEquals(shadowOf(yellow).getCreatedFromResId(), shadowOf(star.getDrawable()).getCreatedFromResId());
        assertTrue(PRAISE.contains(spoken()));
        // 1500 ms after a right answer, the pager moves to the next word and listens again.
        idleFor(1500);
        ViewPager pager = screen(home).getView().findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertNotSame(listening, listeningFor());

        // "and" is not accepted for the second word "an", so the match is not on a part of the
        // word.
        hear("and");
        assertEquals("tryagain", spoken());
        listening = listeningFor();
        // The microphone button starts listening again, and the next right answer is praised.
        click(screen(home).getView().findViewById(R.id.ripple_mic));
        assertNotSame(listening, listeningFor());
        hear("an");
        assertTrue(PRAISE.contains(spoken()));
    }

    @Test
    public void aWordHeardWhileAFingerDragsThePageIsPraised() {
        HomeActivity home = AppHost.start();
        HomeActivity.mIsPremium = true;
        click(home.findViewById(R.id.learn_usage));
        ViewPager pager = screen(home).getView().findViewById(R.id.view_pager);
        long t = SystemClock.uptimeMillis();
        // A press then two 50 px moves drag the page left by 100 px. beginFakeDrag returning false
        // shows that the pager is in a real drag when the word is heard.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertFalse(pager.beginFakeDrag());
        hear("he");
        assertTrue(PRAISE.contains(spoken()));
    }
}
