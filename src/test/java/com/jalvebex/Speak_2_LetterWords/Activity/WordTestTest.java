/*
 * Robolectric tests of the word test reached from the board screen. Answers are fed in with hear,
 * and each page's star is read by its drawable resource. The stored "reportArray" preference is
 * read back to check scores. Pager moves are waited out with frames, and real touch drags are used
 * for swipes. TestWordsFragment.repo is static and survives from one test to the next in the same
 * process, and the last test writes the preference directly to set up the reports screen.
 */
package com.jalvebex.Speak_2_LetterWords.Activity;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.Speak_2_LetterWords.Fragment.ReportDialog;
import com.jalvebex.Speak_2_LetterWords.Fragment.TestBoardScreenFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.TestReportFragment;
import com.jalvebex.Speak_2_LetterWords.Fragment.TestWordsFragment;
import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Utils.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.click;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.hear;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.idleFor;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.frames;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.screen;
import static com.jalvebex.Speak_2_LetterWords.Activity.AppHost.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordTestTest {

    /**
     * Premium is set after start so that the board, and the test behind it, open.
     */
    private static HomeActivity openBoard() {
        HomeActivity home = AppHost.start();
        HomeActivity.mIsPremium = true;
        click(home.findViewById(R.id.test_board_screen));
        assertTrue(screen(home) instanceof TestBoardScreenFragment);
        return home;
    }

    /**
     * Page stars are set as backgrounds and report stars as ImageView drawables. Either way the
     * test compares the resource id the drawable came from.
     */
    private static int star(View view) {
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    /**
     * Correct answers and attempts stored for the word.
     */
    private static List<String> score(HomeActivity home, String word) {
        // reportArray holds two comma-separated numbers per word, in two_letter_text order:
        // correct answers, then attempts. The word at index 1 uses entries 2 and 3. A word missing
        // from the array gives k = -1, and the lookup throws.
        int k = Arrays.asList(home.getResources().getStringArray(R.array.two_letter_text)).indexOf(word);
        String[] stored = PreferenceManager.getDefaultSharedPreferences(home).getString("reportArray", "").split(",");
        return Arrays.asList(stored[2 * k], stored[2 * k + 1]);
    }

    /**
     * Drags from the middle in ten steps 10 ms apart, each a tenth of dx, and lifts at 110 ms.
     * Then it draws frames for 2500 ms so the scroll settles. With a 720 px pager and dx of -576,
     * each step moves 57.6 px to the left, towards the next page.
     */
    private static void drag(View pager, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        frames(pager, 2500);
    }

    @Test
    public void boardOpensTheTestAndReportsAndTogglesMusic() {
        HomeActivity home = openBoard();
        click(screen(home).getView().findViewById(R.id.music_toggle));
        assertFalse(HomeActivity.mediaPlayer.isPlaying());
        click(screen(home).getView().findViewById(R.id.music_toggle));
        assertTrue(HomeActivity.mediaPlayer.isPlaying());
        click(screen(home).getView().findViewById(R.id.reports));
        assertTrue(screen(home) instanceof TestReportFragment);
        // Pops the report screen to get back to the board.
        home.getSupportFragmentManager().popBackStackImmediate();
        click(screen(home).getView().findViewById(R.id.test_words));
        assertTrue(screen(home) instanceof TestWordsFragment);
    }

    @Test
    public void tenWordsAreScoredAndReported() {
        HomeActivity home = openBoard();
        // An earlier test in this process had every word right.
        Arrays.fill(TestWordsFragment.repo, 1);
        click(screen(home).getView().findViewById(R.id.test_words));
        View test = screen(home).getView();
        CustomViewPager pager = test.findViewById(R.id.custom_view_pager);
        int green = R.drawable.ic_star_green, red = R.drawable.ic_star_red;
        List<String> words = new ArrayList<>();

        words.add(LessonsTest.<TextView>onPage(home, R.id.custom_view_pager, R.id.two_letter_test).getText().toString());
        // A wrong first result does not block a right second one in upper case: the star turns
        // green and the score becomes 1 of 1.
        hear("x", words.get(0).toUpperCase());
        assertEquals(green, star(test.findViewById(R.id.text_a)));
        assertTrue(LessonsTest.PRAISE.contains(spoken()));
        assertEquals(Arrays.asList("1", "1"), score(home, words.get(0)));
        frames(pager, 2500);
        assertEquals(1, pager.getCurrentItem());

        words.add(LessonsTest.<TextView>onPage(home, R.id.custom_view_pager, R.id.two_letter_test).getText().toString());
        // A wrong answer gives a red star, the "try later" phrase and a score of 0 of 1, and the
        // test still moves on after 2500 ms.
        hear("x");
        assertEquals(red, star(test.findViewById(R.id.text_b)));
        assertEquals("letstrythatagainlater", spoken());
        assertEquals(Arrays.asList("0", "1"), score(home, words.get(1)));
        frames(pager, 2500);
        assertEquals(2, pager.getCurrentItem());

        words.add(LessonsTest.<TextView>onPage(home, R.id.custom_view_pager, R.id.two_letter_test).getText().toString());
        // Swiping ahead without answering counts as a wrong attempt: the star turns red and the
        // score is 0 of 1.
        drag(pager, -pager.getWidth() * 0.8f);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(red, star(test.findViewById(R.id.text_c)));
        assertEquals(Arrays.asList("0", "1"), score(home, words.get(2)));
        // A swipe back does not return to an earlier word; the pager stays on item 3.
        drag(pager, pager.getWidth() * 0.8f);
        assertEquals(3, pager.getCurrentItem());

        for (int i = 3; i < 10; i++) {
            words.add(LessonsTest.<TextView>onPage(home, R.id.custom_view_pager, R.id.two_letter_test).getText().toString());
            hear(words.get(i));
            // A scroll on the last page just after its word is right does not score it again.
            if (i == 9) drag(pager, -pager.getWidth() * 0.8f);
            else frames(pager, 2500);
        }
        // Exactly one report dialog is open, so the final swipe did not open a second one.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ReportDialog).count());
        // The ten words asked were all different.
        assertEquals(10, new HashSet<>(words).size());
        ReportDialog report = (ReportDialog) home.getSupportFragmentManager().findFragmentByTag("ReportDialog");
        RecyclerView list = report.getView().findViewById(R.id.report_list);
        assertEquals(10, list.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) {
            // RecyclerView builds only the rows in view, so each row is scrolled to and drawn
            // before it is read.
            list.scrollToPosition(i);
            frames(list, 50);
            View row = list.getLayoutManager().findViewByPosition(i);
            assertEquals(words.get(i), ((TextView) row.findViewById(R.id.report_text)).getText().toString());
            // Only the second word, answered wrong, and the third, swiped past, are red.
            assertEquals(i == 1 || i == 2 ? red : green, star(row.findViewById(R.id.image_one)));
        }
        click(report.getView().findViewById(R.id.report_done));
        assertTrue(screen(home) instanceof TestBoardScreenFragment);
    }

    @Test
    public void pausingOrLeavingTheTestKeepsItsResultsAndWords() {
        HomeActivity home = openBoard();
        click(screen(home).getView().findViewById(R.id.test_words));
        View test = screen(home).getView();
        CustomViewPager pager = test.findViewById(R.id.custom_view_pager);
        // Paused just after the first word is right: the test moves on once it is back.
        hear(LessonsTest.<TextView>onPage(home, R.id.custom_view_pager, R.id.two_letter_test).getText().toString());
        // The pause falls inside the 2500 ms wait after the right answer. After resume the pager
        // still moves to item 1, and the result stays stored in repo[0].
        AppHost.homeScreen.pause();
        idleFor(2500);
        AppHost.homeScreen.resume();
        frames(pager, 2500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.ic_star_green, star(test.findViewById(R.id.text_a)));
        assertEquals(1, TestWordsFragment.repo[0]);
        // Paused on the second word: it is still the word listened for.
        AppHost.homeScreen.pause().resume();
        AppHost.idle();
        hear(LessonsTest.<TextView>onPage(home, R.id.custom_view_pager, R.id.two_letter_test).getText().toString());
        assertEquals(R.drawable.ic_star_green, star(test.findViewById(R.id.text_b)));
        // Left before the page moves on.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Leaving while the next-page move is still pending; after the full 2500 ms the board is
        // still what is shown.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn));
        idleFor(2500);
        assertTrue(screen(home) instanceof TestBoardScreenFragment);
    }

    @Test
    public void backOrHomeInTheTestAsksBeforeLeaving() {
        HomeActivity home = openBoard();
        click(screen(home).getView().findViewById(R.id.test_words));
        // In the test, back asks first. Continue keeps the test open and cancel returns to the
        // board.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.continue_btn));
        assertTrue(screen(home) instanceof TestWordsFragment);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn));
        assertTrue(screen(home) instanceof TestBoardScreenFragment);

        click(screen(home).getView().findViewById(R.id.test_words));
        // The home image asks the same question, and cancel leaves the test.
        click(screen(home).getView().findViewById(R.id.home_img));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn));
        assertFalse(screen(home) instanceof TestWordsFragment);
    }

    @Test
    public void reportsShowStarsByShareOfCorrectAnswers() {
        HomeActivity home = openBoard();
        // The first word has 3 of 4 right, the second 1 of 4, and the other 23 words none. That
        // makes 25 pairs in all. commit writes the value before the reports screen reads it.
        StringBuilder stored = new StringBuilder("3,4,1,4,");
        for (int i = 2; i < 25; i++) stored.append("0,0,");
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("reportArray", stored.toString()).commit();
        click(screen(home).getView().findViewById(R.id.reports));
        RecyclerView list = screen(home).getView().findViewById(R.id.recycler_view);
        int[] stars = {R.id.image_one, R.id.image_good, R.id.image_verygood, R.id.image_excellent};
        // Star counts expected per row. 3 of 4 shows three stars and 1 of 4 shows one; a word
        // never tried shows none.
        int[] shown = {3, 1, 0};
        for (int row = 0; row < shown.length; row++) {
            View item = list.getLayoutManager().findViewByPosition(row);
            for (int s = 0; s < stars.length; s++) {
                ImageView image = item.findViewById(stars[s]);
                // Stars beyond the count are INVISIBLE, not GONE, so they keep their place in the
                // row.
                assertEquals(s < shown[row] ? View.VISIBLE : View.INVISIBLE, image.getVisibility());
                // The 75 % row shows green stars and the 25 % row red ones.
                if (s < shown[row]) assertEquals(row == 0 ? R.drawable.ic_star_green : R.drawable.ic_star_red, star(image));
            }
        }
    }
}
