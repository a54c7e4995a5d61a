/*
 * Runs a ten-word speaking test. It picks ten distinct words from the two_letter_text resource,
 * shows one per page in a CustomViewPager, and scores each page from results that arrive as
 * TWOWORD_MATCH_ACTION broadcasts. TwoLetterWordsService is started, and it is bound while the
 * fragment is resumed; onServiceConnected and onPageSelected give it the on-screen word's index in
 * the full list. The receiver colours that page's star, updates per-word match and attempt counts
 * kept as a comma-separated string in default SharedPreferences, and posts a delayed page advance
 * that opens ReportDialog after the last page. The swipeText, finalWordDisplayed and
 * processLastRightSwipe flags tell automatic page changes from user swipes, and a user swipe marks
 * the previous word as missed.
 */
package com.jalvebex.Speak_2_LetterWords.Fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cleveroad.splittransformation.TransformationAdapterWrapper;
import com.jalvebex.Speak_2_LetterWords.Activity.HomeActivity;
import com.jalvebex.Speak_2_LetterWords.Adapter.TestWordsAdapter;
import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Service.TwoLetterWordsService;
import com.jalvebex.Speak_2_LetterWords.Utils.CustomViewPager;
import com.jalvebex.Speak_2_LetterWords.Utils.MicAnimationInterface;
import com.jalvebex.Speak_2_LetterWords.Utils.SwipeDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class TestWordsFragment extends Fragment implements View.OnClickListener {

    View view = null;

    /**
     * Null until onServiceConnected sets it, and set back to null by onServiceDisconnected.
     */
    public TwoLetterWordsService twoLetterWordsService;
    /**
     * Built and started in onCreateView, then reused by onResume to bind to the same service.
     */
    Intent twoLetterWordIntent;

    /**
     * Shared by the word draw in generateRandomWords and by the choice of praise phrase in
     * onReceive.
     */
    static Random random = new Random();
    /**
     * The ten words of the current test, indexed by pager position. onCreateView resets it to ten
     * "00" placeholders, and onViewCreated then fills it.
     */
    private static String[] randomWords = null;
    /**
     * Praise spoken after a match, with whitespace removed and lowercased, so "Good job" is sent
     * as "goodjob". "You are good" appears twice, so it is drawn twice as often as the others.
     */
    public String[] phrasesToSpeak = {"Thats right",
            "Excellent",
            "Good job",
            "Bravo",
            "Awesome",
            "You are good",
            "You rock",
            "Superb",
            "Terrific",
            "You are good"};
    /**
     * A copy of randomWords, rebuilt on each result and handed to ReportDialog under
     * "textArraylist".
     */
    ArrayList<String> arrayList;
    /**
     * Result for each pager position in this test: 1 after a match, 0 after a miss or after the
     * user swipes past the word.
     */
    public static int[] repo = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private Dialog dialog;

    /**
     * Rows are indexed by a word's index in twoLetter; column 0 counts matches and column 1 counts
     * attempts. It is stored as 50 numbers, each followed by a comma, so "1,2,0,0,...," means the
     * first word has 1 match in 2 attempts. Every shown word must be in twoLetter at an index
     * below 25 for arr[k] to work.
     */
    int arr[][] = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * The raw "reportArray" preference string, as last read.
     */
    public String reportArray;
    /**
     * Full word list, loaded in onCreateView. It must be set before generateRandomWords and before
     * any indexOf lookup runs.
     */
    private static String[] twoLetter = null;

    private CustomViewPager viewPager;

    /**
     * text1 to text10 are the star indicators for pager positions 0 to 9: orange for the current
     * word, green after a match, red after a miss.
     */
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView text5;
    private TextView text6;
    private TextView text7;
    private TextView text8;
    private TextView text9;
    private TextView text10;
    /**
     * Its icon is swapped by micAnimationInterface, and a tap on it is handled in onClick.
     */
    public ImageView rippleMic;

    /**
     * Set true by the nextPage runnable just before it moves the pager, so onPageSelected skips
     * the miss penalty. onPageSelected sets it back to false.
     */
    private boolean swipeText = false;
    /**
     * Set when page 9 is selected; the first scroll callback on page 9 consumes it.
     */
    public boolean finalWordDisplayed = false;
    /**
     * Armed by onPageScrolled. The next scroll callback on page 9 sends a miss for the last word,
     * unless a result clears this flag first.
     */
    public boolean processLastRightSwipe = false;
    /**
     * Posts nextPage. onPause removes every callback on it.
     */
    private final Handler handler = new Handler();
    /**
     * The page change that a result has posted and that has not run yet. onPause takes it off the
     * handler and onResume posts it again.
     */
    private Runnable nextPage;

    /**
     * Keeps drawing random entries of twoLetter, and i moves on only when a draw is not already in
     * randomWords. Each draw is compared case-insensitively against all ten slots, including "00"
     * placeholders not yet overwritten, so no word is placed twice. twoLetter needs at least
     * numberOfRandomWords distinct words or the loop never ends, and a count above
     * randomWords.length would run past the array.
     */
    private void generateRandomWords(int numberOfRandomWords) {

        // i is advanced inside the body, only when a new word is stored.
        for (int i = 0; i < numberOfRandomWords; ) {

            String tempRandomWord = twoLetter[random.nextInt(twoLetter.length)];
            boolean wordAlreadyExists = false;

            for (int j = 0; j < randomWords.length; j++) {

                if (randomWords[j].toLowerCase().equals(tempRandomWord.toLowerCase())) {

                    wordAlreadyExists = true;
                    break;
                }

            }

            if (wordAlreadyExists == false) {

                randomWords[i] = tempRandomWord;
                i++;

            }

        }

    }

    /**
     * Plain constructor with no arguments set.
     */
    public static TestWordsFragment newInstance() {
        return new TestWordsFragment();
    }

    /**
     * Removing the fragment runs its onPause and onDestroyView, which unbind and stop the service.
     */
    private void removeFragment() {

        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Shows an exit confirmation dialog over the test.
            case R.id.home_img:

                dialog = new Dialog(getContext(), R.style.DialogCustomTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.exit_dialog);
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                TextView textView = dialog.findViewById(R.id.exitText);
                textView.setText("Do you want to exit out of the Test?");
                Button continueButton = dialog.findViewById(R.id.continue_btn);
                Button cancelButton = dialog.findViewById(R.id.cancel_btn);
                // Continue only closes the dialog, and the test goes on.
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (dialog != null) {

                            dialog.dismiss();
                            dialog = null;

                        }


                    }
                });
                // Cancel closes the dialog and then removes the fragment, which ends the test.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (dialog != null) {

                            dialog.dismiss();
                            dialog = null;

                        }

                        removeFragment();

                    }
                });
                // A touch outside the dialog does not close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            // A mic tap passes the code 99 to the service's onError; nothing happens while no
            // service is bound.
            case R.id.ripple_mic:
                if (twoLetterWordsService != null)
                    twoLetterWordsService.onError(99);
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_test_two_letter_words, container, false);

        // The service is started here and also bound in onResume. The intent is kept in
        // twoLetterWordIntent for that binding.
        getContext().startService((twoLetterWordIntent = new Intent(getContext(), TwoLetterWordsService.class)));
        // A fresh array on each view creation, so words of an earlier test, still held in the
        // static field, do not count as already used.
        randomWords = new String[10];
        randomWords[0] = "00";
        randomWords[1] = "00";
        randomWords[2] = "00";
        randomWords[3] = "00";
        randomWords[4] = "00";
        randomWords[5] = "00";
        randomWords[6] = "00";
        randomWords[7] = "00";
        randomWords[8] = "00";
        randomWords[9] = "00";

        viewPager = view.findViewById(R.id.custom_view_pager);
        viewPager.setVisibility(View.VISIBLE);
        // User swipes are limited to the direction CustomViewPager names right.
        viewPager.setAllowedSwipeDirection(SwipeDirection.right);

        FrameLayout frameLayout = view.findViewById(R.id.test_stars);
        frameLayout.setVisibility(View.VISIBLE);

        view.findViewById(R.id.home_img).setOnClickListener(this);
        rippleMic = view.findViewById(R.id.ripple_mic);
        rippleMic.setOnClickListener(this);

        // Must run before onViewCreated calls generateRandomWords.
        twoLetter = getContext().getResources().getStringArray(R.array.two_letter_text);

        text1 = view.findViewById(R.id.text_a);
        text2 = view.findViewById(R.id.text_b);
        text3 = view.findViewById(R.id.text_c);
        text4 = view.findViewById(R.id.text_d);
        text5 = view.findViewById(R.id.text_e);
        text6 = view.findViewById(R.id.text_f);
        text7 = view.findViewById(R.id.text_g);
        text8 = view.findViewById(R.id.text_h);
        text9 = view.findViewById(R.id.text_i);
        text10 = view.findViewById(R.id.text_j);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When no counts are stored yet, getString returns the "0" default and the block below
        // seeds the preference.
        reportArray = sharedPreferences.getString("reportArray", "0");
        if (reportArray == null || reportArray == "0" || reportArray.isEmpty()) {
            StringBuffer stringBuffer = new StringBuffer();
            // Writes 50 zeros as "0,0,...,", so the later split-and-parse in onReceive and
            // onPageSelected finds a value for every cell. Existing counts are left as they are,
            // so totals add up across tests.
            for (int i = 0; i < arr.length; i++) {
                for (int j = 0; j < arr[i].length; j++) {
                    stringBuffer.append(arr[i][j]);
                    stringBuffer.append(",");
                }
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("reportArray", stringBuffer.toString());
            // commit writes synchronously, so the seeded string is on disk before the first result
            // arrives.
            editor.commit();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // unMuteAudio is called while the service may still be bound, and only then is the service
        // stopped.
        if (twoLetterWordsService != null)
            twoLetterWordsService.unMuteAudio();
        getContext().stopService(new Intent(getContext(), TwoLetterWordsService.class));
        // Home music restarts when music_toggle is unchecked. The ReportDialog check below runs
        // afterwards, so its stop takes precedence.
        ToggleButton toggleButton = getActivity().findViewById(R.id.music_toggle);
        if (!toggleButton.isChecked()) {
            HomeActivity.mediaPlayerStart();
        }
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof ReportDialog)
            HomeActivity.mediaPlayerStop();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes the registration made in onResume. onResume always runs before onPause, so the
        // receiver is registered at this point.
        getContext().unregisterReceiver(broadcastReceiver);
        // This drops a pending nextPage but keeps the field set, so onResume can post it again.
        handler.removeCallbacksAndMessages(null);
        if (twoLetterWordsService != null)
            twoLetterWordsService.unMuteAudio();
        // Unbinds and then stops the service. A later onResume binds with BIND_AUTO_CREATE, which
        // creates it again.
        getContext().unbindService(twoLetterServiceConnection);
        getContext().stopService(new Intent(getContext(), TwoLetterWordsService.class));


    }

    @Override
    public void onResume() {

        super.onResume();

        // The action must match the one the service sends and the one onPageScrolled sends for the
        // last word.
        IntentFilter intentFilter = new IntentFilter("TWOWORD_MATCH_ACTION");
        getContext().registerReceiver(broadcastReceiver, intentFilter);
        // BIND_AUTO_CREATE recreates the service that onPause stopped.
        getContext().bindService(twoLetterWordIntent, twoLetterServiceConnection, Context.BIND_AUTO_CREATE);
        // A page change interrupted by a pause gets the full 1500 ms delay again.
        if (nextPage != null)
            handler.postDelayed(nextPage, 1500);
        // Home music stays off while the test is on screen.
        HomeActivity.mediaPlayerStop();


    }

    private ServiceConnection twoLetterServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            // The binder is cast to the service's own binder class, which works only for a service
            // in this process.
            twoLetterWordsService = ((TwoLetterWordsService.serviceBinder) iBinder).getService();
            if (twoLetterWordsService != null) {
                // Lets the service switch the mic icon between its two states.
                twoLetterWordsService.setOnMicAnimationInterface(micAnimationInterface);
                // The test starts while the first word waits for its result. A connection after a
                // pause keeps the stars and results already given.
                boolean testStarts = viewPager.getCurrentItem() == 0 && nextPage == null;
                if (testStarts)
                    text1.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                if (!swipeText && testStarts)
                    repo[0] = 0;
                // The service gets the shown word's index in the full twoLetter list, not its
                // position in the pager. indexOf gives -1 for text not in the list.
                int l = Arrays.asList(twoLetter).indexOf(randomWords[viewPager.getCurrentItem()]);
                twoLetterWordsService.updatePosition(l);
            }


        }

        // Android calls this only when the connection is lost unexpectedly, not on unbindService.
        // Calls guarded by a null check are skipped afterwards.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            twoLetterWordsService = null;

        }

    };
    /**
     * The service calls these to show the red mic (animateOff) or the normal ripple mic
     * (animateOn).
     */
    MicAnimationInterface micAnimationInterface = new MicAnimationInterface() {
        @Override
        public void animateOff() {
            // Any exception is printed and the icon is left as it was.
            try {
                rippleMic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ripple_red_mic));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void animateOn() {
            try {
                rippleMic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ripple_mic));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A result for the word shown ends the last page's swipe check, so a later scroll on
            // page 9 does not score the last word again.
            finalWordDisplayed = false;
            processLastRightSwipe = false;
            // Counts are reloaded so that misses saved by onPageSelected are included before more
            // are added.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            reportArray = sharedPreferences.getString("reportArray", "0");
            // split drops the trailing empty string, which leaves exactly 50 values for the 25 by
            // 2 cells.
            String[] storedCounts = reportArray.split(",");
            int t = 0;
            for (int i = 0; i < arr.length; i++) {
                for (int j = 0; j < arr[i].length; j++) {
                    arr[i][j] = Integer.parseInt(storedCounts[t++]);
                }
            }
            // Only pages currently attached to the pager are searched, and a page is found by its
            // text, not by its position.
            for (int j = 0; j < viewPager.getChildCount(); j++) {
                TextView textView = viewPager.getChildAt(j).findViewById(R.id.two_letter_test);
                ImageView fade_in_star = viewPager.getChildAt(j).findViewById(R.id.star_img);

                // getStringExtra gives null when the extra is absent and equalsIgnoreCase(null) is
                // false, so a not-matched broadcast always skips this branch.
                if (textView.getText().toString().equalsIgnoreCase(intent.getStringExtra("AlphabetMatched"))) {

                    // A repeated match on the same word toggles the text between green and
                    // milkywhite; the star turns yellow in both cases.
                    if (textView.getCurrentTextColor() == ContextCompat.getColor(context, R.color.green)) {
                        textView.setTextColor(ContextCompat.getColor(context, R.color.milkywhite));
                        fade_in_star.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_yellow));
                    } else {
                        textView.setTextColor(ContextCompat.getColor(context, R.color.green));
                        fade_in_star.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_yellow));

                    }
                    // Nudges the pager by half a pixel on every page but the last, unless a finger
                    // drags it. The real advance happens in the delayed runnable below.
                    if (viewPager.getCurrentItem() != 9 && viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(0.5f);
                        viewPager.endFakeDrag();
                    }
                    // For example, "Thats right" is sent as "thatsright".
                    if (twoLetterWordsService != null)
                        twoLetterWordsService.callSpeak(phrasesToSpeak[random.nextInt(phrasesToSpeak.length)].replaceAll("\\s+", "").trim().toLowerCase());

                    // The star and repo entry follow the current pager item, not the index j of
                    // the matched child.
                    int position = viewPager.getCurrentItem();
                    repo[position] = 1;
                    if (position == 0) {
                        text1.setBackgroundResource(R.drawable.ic_star_green);
                    } else if (position == 1) {
                        text2.setBackgroundResource(R.drawable.ic_star_green);
                    } else if (position == 2) {
                        text3.setBackgroundResource(R.drawable.ic_star_green);
                    } else if (position == 3) {
                        text4.setBackgroundResource(R.drawable.ic_star_green);
                    } else if (position == 4) {
                        text5.setBackgroundResource(R.drawable.ic_star_green);
                    } else if (position == 5) {
                        text6.setBackgroundResource(R.drawable.ic_star_green);
                    } else if (position == 6) {
                        text7.setBackgroundResource(R.drawable.ic_star_green);
                    } else if (position == 7) {
                        text8.setBackgroundResource(R.drawable.ic_star_green);
                    } else if (position == 8) {
                        text9.setBackgroundResource(R.drawable.ic_star_green);
                    } else if (position == 9) {
                        text10.setBackgroundResource(R.drawable.ic_star_green);
                    }
                    // A match adds to both counts, so a row of {1,3} becomes {2,4}.
                    int k = Arrays.asList(twoLetter).indexOf(textView.getText().toString());
                    arr[k][0]++;

                    arr[k][1]++;
                    // Saves all counts again. The break stops the search after the first page with
                    // this text.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int a = 0; a < arr.length; a++) {
                        for (int b = 0; b < arr[a].length; b++) {
                            stringBuffer.append(arr[a][b]);
                            stringBuffer.append(",");
                        }
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("reportArray", stringBuffer.toString());
                    editor.commit();
                    break;
                } else if (textView.getText().toString().equalsIgnoreCase(intent.getStringExtra("AlphabetNotMatched"))) {

                    if (twoLetterWordsService != null)
                        twoLetterWordsService.callSpeak("letstrythatagainlater".replaceAll("\\s+", "").trim().toLowerCase());

                    int position = viewPager.getCurrentItem();
                    repo[position] = 0;
                    int k = Arrays.asList(twoLetter).indexOf(textView.getText().toString());
                    // A miss adds only to the attempts, so {1,3} becomes {1,4}.
                    arr[k][1]++;
                    if (position == 0) {
                        text1.setBackgroundResource(R.drawable.ic_star_red);
                    } else if (position == 1) {
                        text2.setBackgroundResource(R.drawable.ic_star_red);
                    } else if (position == 2) {
                        text3.setBackgroundResource(R.drawable.ic_star_red);
                    } else if (position == 3) {
                        text4.setBackgroundResource(R.drawable.ic_star_red);
                    } else if (position == 4) {
                        text5.setBackgroundResource(R.drawable.ic_star_red);
                    } else if (position == 5) {
                        text6.setBackgroundResource(R.drawable.ic_star_red);
                    } else if (position == 6) {
                        text7.setBackgroundResource(R.drawable.ic_star_red);
                    } else if (position == 7) {
                        text8.setBackgroundResource(R.drawable.ic_star_red);
                    } else if (position == 8) {
                        text9.setBackgroundResource(R.drawable.ic_star_red);
                    } else if (position == 9) {
                        text10.setBackgroundResource(R.drawable.ic_star_red);
                    }
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int a = 0; a < arr.length; a++) {
                        for (int b = 0; b < arr[a].length; b++) {
                            stringBuffer.append(arr[a][b]);
                            stringBuffer.append(",");
                        }
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("reportArray", stringBuffer.toString());
                    editor.commit();
                    break;
                }
            }

            arrayList = new ArrayList<String>();
            for (String word : randomWords) {

                arrayList.add(word);

            }


            // This is posted for every broadcast, even one whose word matched no attached page.
            // The field holds the runnable so onPause and onResume can cancel and repost it.
            handler.postDelayed(nextPage = new Runnable() {
                @Override
                public void run() {
                    // Cleared first, so onServiceConnected and onResume no longer treat an advance
                    // as pending.
                    nextPage = null;
                    // On the last page, speech stops and ReportDialog opens with the ten words of
                    // this test.
                    if (viewPager.getCurrentItem() == 9) {
                        twoLetterWordsService.stopSpeech();
                        Bundle bundle = new Bundle();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        ReportDialog reportDialog = new ReportDialog();
                        bundle.putStringArrayList("textArraylist", arrayList);
                        reportDialog.setArguments(bundle);
                        reportDialog.show(fm, "ReportDialog");

                    }
                    // Set before setCurrentItem so that onPageSelected sees an automatic change:
                    // the new word's star turns orange and the previous word is not marked red.
                    swipeText = true;
                    int position = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(position + 1);
                }
            }, 1500);


        }
    };



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the last-page check left from any earlier test.
        finalWordDisplayed = false;
        processLastRightSwipe = false;

        // Relies on onCreateView having reset randomWords and loaded twoLetter.
        generateRandomWords(10);
        // TestWordsAdapter builds the pages from randomWords. The wrapper is set to 4 rows and 4
        // columns, with the top margin from resources and a bitmap scale of 1.
        final TransformationAdapterWrapper adapterWrapper = TransformationAdapterWrapper.wrap(getContext(), new TestWordsAdapter(getContext(), randomWords))
                .rows(4)
                .columns(4)
                .marginTop(getResources().getDimensionPixelSize(R.dimen.margin_top))
                .bitmapScale(1.0f)
                .build();

        viewPager.setAdapter(adapterWrapper);
        // The same wrapper also serves as the page transformer that moves pages during a change.
        viewPager.setPageTransformer(false, adapterWrapper);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only the last page needs a check, because it has no later result to advance it.
                switch (position) {
                    case 9:

                        // The first scroll callback after page 9 is selected consumes
                        // finalWordDisplayed and arms processLastRightSwipe. The next callback, if
                        // no result has cleared the flag, sends a miss for randomWords[9]. The
                        // receiver scores that miss and posts nextPage, which then opens the
                        // report.
                        if (finalWordDisplayed) {

                            finalWordDisplayed = false;
                            processLastRightSwipe = true;

                        } else {

                            if (processLastRightSwipe) {

                                processLastRightSwipe = false;

                                // Goes through the same receiver as results from the service,
                                // using the AlphabetNotMatched extra.
                                Intent intent = new Intent();
                                intent.setAction("TWOWORD_MATCH_ACTION");
                                intent.putExtra("AlphabetNotMatched", randomWords[position]);
                                getActivity().sendBroadcast(intent);

                            }

                        }

                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (twoLetterWordsService != null) {

                    // Gives the service the new word's index in twoLetter; indexOf gives -1 for a
                    // word not in the list.
                    int l = Arrays.asList(twoLetter).indexOf(randomWords[position]);
                    twoLetterWordsService.updatePosition(l);

                }

                // Reloaded so that a count saved by onReceive just before is not overwritten.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                reportArray = sharedPreferences.getString("reportArray", "0");
                String[] storedCounts = reportArray.split(",");
                int t = 0;
                for (int i = 0; i < arr.length; i++) {
                    for (int j = 0; j < arr[i].length; j++) {
                        arr[i][j] = Integer.parseInt(storedCounts[t++]);
                    }
                }

                // A user swipe arrives with swipeText false. It turns the new word's star orange,
                // marks the previous word red and adds one attempt to it, and its repo entry is
                // cleared.
                switch (position) {
                    // Page 0 has no earlier word, so a user change to it paints its own star red
                    // over the orange and clears repo[0], with no attempt added.
                    case 0:
                        text1.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                        if (!swipeText) {

                            repo[position] = 0;
                            text1.setBackgroundResource(R.drawable.ic_star_red);


                        }
                        break;
                    // Example: a user swipe from page 0 to page 1 turns text2 orange and text1
                    // red, sets repo[0] to 0, and adds one attempt to randomWords[0]. If that word
                    // sits at index 4 with {0,1}, the row becomes {0,2}.
                    case 1:
                        text2.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                        if (!swipeText) {
                            repo[position - 1] = 0;
                            text1.setBackgroundResource(R.drawable.ic_star_red);

                            int k = Arrays.asList(twoLetter).indexOf(randomWords[0]);
                            arr[k][1]++;
                        }
                        break;
                    case 2:
                        text3.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                        if (!swipeText) {
                            repo[position - 1] = 0;
                            text2.setBackgroundResource(R.drawable.ic_star_red);
                            int k = Arrays.asList(twoLetter).indexOf(randomWords[1]);
                            arr[k][1]++;
                        }
                        break;
                    case 3:
                        text4.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                        if (!swipeText) {
                            repo[position - 1] = 0;
                            text3.setBackgroundResource(R.drawable.ic_star_red);
                            int k = Arrays.asList(twoLetter).indexOf(randomWords[2]);
                            arr[k][1]++;
                        }
                        break;
                    case 4:
                        text5.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                        if (!swipeText) {
                            repo[position - 1] = 0;
                            text4.setBackgroundResource(R.drawable.ic_star_red);
                            int k = Arrays.asList(twoLetter).indexOf(randomWords[3]);
                            arr[k][1]++;
                        }

                        break;
                    case 5:
                        text6.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                        if (!swipeText) {
                            repo[position - 1] = 0;
                            text5.setBackgroundResource(R.drawable.ic_star_red);
                            int k = Arrays.asList(twoLetter).indexOf(randomWords[4]);
                            arr[k][1]++;
                        }
                        break;
                    case 6:
                        text7.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                        if (!swipeText) {
                            repo[position - 1] = 0;
                            text6.setBackgroundResource(R.drawable.ic_star_red);
                            int k = Arrays.asList(twoLetter).indexOf(randomWords[5]);
                            arr[k][1]++;
                        }
                        break;
                    case 7:
                        text8.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                        if (!swipeText) {
                            repo[position - 1] = 0;
                            text7.setBackgroundResource(R.drawable.ic_star_red);
                            int k = Arrays.asList(twoLetter).indexOf(randomWords[6]);
                            arr[k][1]++;
                        }
                        break;
                    case 8:
                        text9.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                        if (!swipeText) {
                            repo[position - 1] = 0;
                            text8.setBackgroundResource(R.drawable.ic_star_red);
                            int k = Arrays.asList(twoLetter).indexOf(randomWords[7]);
                            arr[k][1]++;
                        }
                        break;
                    // Arms the last-page scroll check in onPageScrolled.
                    case 9:
                        finalWordDisplayed = true;

                        text10.setBackgroundResource(R.drawable.ic_star_orange_24dp);
                        if (!swipeText) {
                            repo[position - 1] = 0;
                            text9.setBackgroundResource(R.drawable.ic_star_red);
                            int k = Arrays.asList(twoLetter).indexOf(randomWords[8]);
                            arr[k][1]++;
                        }
                        break;
                }
                // Reset here, so only the one change made by nextPage escapes the penalty.
                swipeText = false;
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < arr.length; i++) {
                    for (int j = 0; j < arr[i].length; j++) {
                        stringBuffer.append(arr[i][j]);
                        stringBuffer.append(",");
                    }
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor .putString("reportArray", stringBuffer.toString());
                // apply updates the in-memory preferences at once, so the next getString in
                // onReceive or onPageSelected sees these counts.
                editor.apply();
            }

            // Scroll state changes are not used.
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

}
