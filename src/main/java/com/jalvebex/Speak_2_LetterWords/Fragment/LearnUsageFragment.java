/*
 * Shows the LearnUsageAdapter pages in a ViewPager with a split page transition and tells
 * TwoLetterWordsService which page is selected. The service's TWOWORD_MATCH_ACTION broadcasts
 * drive the feedback. An AlphabetMatched extra toggles the matching page's text color, sets its
 * star yellow, passes a random praise phrase to the service and advances the pager after 1.5
 * seconds; an AlphabetNotMatched extra passes "tryagain" instead. The receiver and the binding are
 * set up on each resume and released on each pause. The mic icon is switched through the
 * MicAnimationInterface given to the service.
 */
package com.jalvebex.Speak_2_LetterWords.Fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cleveroad.splittransformation.TransformationAdapterWrapper;
import com.jalvebex.Speak_2_LetterWords.Activity.HomeActivity;
import com.jalvebex.Speak_2_LetterWords.Adapter.LearnUsageAdapter;
import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Service.TwoLetterWordsService;
import com.jalvebex.Speak_2_LetterWords.Utils.FragmentCommunication;
import com.jalvebex.Speak_2_LetterWords.Utils.MicAnimationInterface;

import java.util.Random;

public class LearnUsageFragment extends Fragment implements View.OnClickListener {

    Intent serviceIntent;
    private TabLayout tabIndicator;
    private ViewPager viewPager;
    /**
     * Static and separate from LearnPhonicsFragment's flag; once the pointer hint has shown it
     * stays false for the rest of the process.
     */
    public static boolean touchAnimation = true;
    private ImageView rippleMic;

    /**
     * Ten entries, with "You are good" listed twice, so random.nextInt(10) picks it with odds of 2
     * in 10 and each other phrase with odds of 1 in 10.
     */
    public String[] phrasesToSpeak = new String[]{"Thats right", "Excellent", "Good job", "Bravo", "Awesome", "You are good", "You rock", "Superb", "Terrific", "You are good"};
    static Random random = new Random();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static LearnUsageFragment newInstance() {

        return new LearnUsageFragment();
    }

    /**
     * Index of the page last selected, kept so that a connection made after a page change can
     * still send the current position.
     */
    public int displayedWordPosition = 0;
    public TwoLetterWordsService twoLetterWordsService;
    /**
     * On connect, the service gets the mic callback and the current page. onPageSelected may
     * already have fired while the reference was null, and that update was then skipped.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            twoLetterWordsService = ((TwoLetterWordsService.serviceBinder) iBinder).getService();
            if (twoLetterWordsService != null) {
                twoLetterWordsService.setOnMicAnimationInterface(micAnimationInterface);
                twoLetterWordsService.updatePosition(displayedWordPosition);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            twoLetterWordsService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two_letter_words, container, false);
        getContext().startService(serviceIntent = new Intent(getContext(), TwoLetterWordsService.class));

        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setVisibility(View.VISIBLE);
        tabIndicator = view.findViewById(R.id.tab_layout);
        ImageView home_img = view.findViewById(R.id.home_img);
        home_img.setOnClickListener(this);
        rippleMic = view.findViewById(R.id.ripple_mic);
        rippleMic.setOnClickListener(this);
        rippleMic.setVisibility(View.VISIBLE);
        // Shows the pointer hint once per process: it blinks, then fades out and is hidden when
        // the blink ends or when it is tapped.
        if (touchAnimation) {
            touchAnimation = false;
            final ImageView image_slide = view.findViewById(R.id.image_pointer);
            image_slide.setVisibility(View.VISIBLE);


            final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
            image_slide.startAnimation(animation1);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    image_slide.startAnimation(fadeOutAnimation);
                    image_slide.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
            image_slide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    image_slide.startAnimation(fadeOutAnimation);
                    image_slide.setVisibility(View.GONE);

                }
            });

        }
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LearnUsageAdapter learnUsageAdapter = new LearnUsageAdapter(getContext(), fragmentCommunication);
        // The wrapper is both the adapter and the page transformer; rows and columns split each
        // page into a 10 by 10 grid.
        TransformationAdapterWrapper transformationAdapterWrapper = TransformationAdapterWrapper.wrap(getContext(), learnUsageAdapter)
                .rows(10)
                .columns(10)
                .marginTop(getResources().getDimensionPixelSize(R.dimen.margin_top))
                .bitmapScale(1f)
                .build();

        viewPager.setAdapter(transformationAdapterWrapper);
        viewPager.setPageTransformer(false, transformationAdapterWrapper);
        viewPager.getAdapter().notifyDataSetChanged();
        tabIndicator.setupWithViewPager(viewPager);
        // Only onPageSelected acts: it records the page and forwards it to the service if the
        // service is bound.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                displayedWordPosition = position;
                if (twoLetterWordsService != null) {
                    twoLetterWordsService.updatePosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Scans the pager's attached child views rather than the adapter, so only pages the ViewPager
     * currently keeps are checked.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                final TextView textView = viewPager.getChildAt(i).findViewById(R.id.two_letters);
                final ImageView starImg = viewPager.getChildAt(i).findViewById(R.id.star_img);
                // The comparison ignores case, so an extra of "AB" matches a page showing "ab"; a
                // missing extra matches nothing, because equalsIgnoreCase returns false for null.
                if (textView.getText().toString().equalsIgnoreCase(intent.getStringExtra("AlphabetMatched"))) {
                    // A repeated match flips the color back: green becomes milkywhite and any
                    // other color becomes green, while the star is set yellow in both branches.
                    if (textView.getCurrentTextColor() == ContextCompat.getColor(getContext(), R.color.green)) {
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.milkywhite));
                        starImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_yellow));
                    } else {
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                        starImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_yellow));
                    }
                    // No nudge while a finger drags the pager: beginFakeDrag then returns false.
                    if (viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(0.5f);
                        viewPager.endFakeDrag();
                    }

                    if (twoLetterWordsService != null) {
                        // For example, "Good job" reaches callSpeak as "goodjob".
                        twoLetterWordsService.callSpeak(phrasesToSpeak[random.nextInt(phrasesToSpeak.length)].replaceAll("\\s+", "").toLowerCase().trim());
                    }

                    // Reads the current item only when the 1500 ms delay expires. ViewPager clamps
                    // an index past the last page, so on the final page the pager stays put.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int position = viewPager.getCurrentItem();
                            viewPager.setCurrentItem(position + 1);
                        }
                    }, 1500);

                    // Stops at the first matching page, so each broadcast handles at most one
                    // match.
                    break;
                } else if (textView.getText().toString().equalsIgnoreCase(intent.getStringExtra("AlphabetNotMatched"))) {
                    if (twoLetterWordsService != null) {
                        twoLetterWordsService.callSpeak(("tryagain".replaceAll("\\s+", "")).trim().toLowerCase());
                    }
                }
            }
        }
    };

    /**
     * Callback handed to the adapter. Both methods pass the whitespace-stripped, lowercased text
     * to the service when it is bound, then move the pager half a pixel by fake drag.
     */
    FragmentCommunication fragmentCommunication = new FragmentCommunication() {
        @Override
        public void updateText(String s) {
            if (twoLetterWordsService != null) {
                twoLetterWordsService.callSpeak(s.replaceAll("\\s+", "").trim().toLowerCase());
            }
            viewPager.beginFakeDrag();
            viewPager.fakeDragBy(0.5f);
            viewPager.endFakeDrag();
        }

        @Override
        public void updateTwoLetterWords(String s) {
            if (twoLetterWordsService != null) {
                twoLetterWordsService.callSpeak(s.replaceAll("\\s+", "").trim().toLowerCase());
            }
            viewPager.beginFakeDrag();
            viewPager.fakeDragBy(0.5f);
            viewPager.endFakeDrag();
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_img:
                // Clears the hint flag; removing the fragment then tears down the view through
                // onDestroyView.
                touchAnimation = false;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this).commit();
                break;
            case R.id.ripple_mic:
                if (twoLetterWordsService != null) {
                    // Passes the code 99 to the service's onError; nothing happens if the service
                    // is not bound.
                    twoLetterWordsService.onError(99);
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so each registerReceiver is
        // paired with one unregisterReceiver.
        IntentFilter intentFilter = new IntentFilter("TWOWORD_MATCH_ACTION");
        getContext().registerReceiver(broadcastReceiver, intentFilter);

        getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        HomeActivity.mediaPlayerStop();
    }

    @Override
    public void onDestroyView() {
        // unbindService in onPause does not call onServiceDisconnected, so the field can still
        // hold the service at this point.
        if (twoLetterWordsService != null) {
            twoLetterWordsService.unMuteAudio();
        }
        getContext().stopService(new Intent(getContext(), TwoLetterWordsService.class));

        // Music restarts only if the host activity's music_toggle ToggleButton is unchecked.
        if (!((ToggleButton) getActivity().findViewById(R.id.music_toggle)).isChecked()) {
            HomeActivity.mediaPlayerStart();
        }
        touchAnimation = false;
        super.onDestroyView();
    }

    /**
     * Handed to the service in onServiceConnected; it switches the mic icon between ripple_mic and
     * ripple_red_mic. Each lookup is wrapped because getContext() returns null once the fragment
     * is detached, and any exception is printed rather than thrown.
     */
    MicAnimationInterface micAnimationInterface = new MicAnimationInterface() {
        @Override
        public void animateOn() {
            try {
                rippleMic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ripple_mic));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void animateOff() {
            try {
                rippleMic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ripple_red_mic));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        if (twoLetterWordsService != null) {
            twoLetterWordsService.unMuteAudio();
        }
        // Releases the receiver, then the binding, then the started service. Unbinding must come
        // before stopService, because stopService destroys the service only when no binding
        // remains.
        getContext().unregisterReceiver(broadcastReceiver);
        getContext().unbindService(serviceConnection);
        getContext().stopService(new Intent(getContext(), TwoLetterWordsService.class));
    }
}
