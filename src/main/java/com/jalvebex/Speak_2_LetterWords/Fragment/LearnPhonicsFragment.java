/*
 * Shows the phonics alphabet pages in a ViewPager with a split page transition, and passes text to
 * TwoLetterWordsService when the adapter reports a tap. The service is started when the view is
 * created, bound on each resume, and unbound and stopped on each pause. twoLetterWordsService is
 * therefore set only between a completed connection and a disconnect. Adapter callbacks arrive
 * through fragmentCommunication, which calls the service if bound and then nudges the pager.
 * Background music is stopped on resume and restarted on view teardown unless the host's
 * music_toggle is checked.
 */
package com.jalvebex.Speak_2_LetterWords.Fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.cleveroad.splittransformation.TransformationAdapterWrapper;
import com.jalvebex.Speak_2_LetterWords.Activity.HomeActivity;
import com.jalvebex.Speak_2_LetterWords.Adapter.PhonicsAlphabetsAdapter;
import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Service.TwoLetterWordsService;
import com.jalvebex.Speak_2_LetterWords.Utils.FragmentCommunication;

public class LearnPhonicsFragment extends Fragment implements View.OnClickListener {
    Intent serviceIntent;
    /**
     * Static, so every instance shares it for the life of the process; the pointer hint shows only
     * on the first view creation after start-up.
     */
    public static boolean touchAnimation = true;
    private TabLayout tabIndicator;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static LearnPhonicsFragment newInstance() {

        return new LearnPhonicsFragment();
    }

    private ImageView rippleMic;
    public TwoLetterWordsService twoLetterWordsService;
    /**
     * Stores the service taken from the binder and calls stopSpeech on it as soon as the
     * connection is made; onServiceDisconnected clears the reference so the null checks elsewhere
     * skip it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            twoLetterWordsService = ((TwoLetterWordsService.serviceBinder) iBinder).getService();
            if (twoLetterWordsService != null)
                twoLetterWordsService.stopSpeech();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            twoLetterWordsService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two_letter_words, container, false);
        // The stored intent is reused by bindService in onResume, which the lifecycle runs after
        // onCreateView.
        getContext().startService(serviceIntent = new Intent(getContext(), TwoLetterWordsService.class));
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setVisibility(View.VISIBLE);
        tabIndicator = view.findViewById(R.id.tab_layout);
        ImageView home_img = view.findViewById(R.id.home_img);
        home_img.setOnClickListener(this);
        rippleMic = view.findViewById(R.id.ripple_mic);
        rippleMic.setVisibility(View.INVISIBLE);


        // The flag is cleared before the hint runs, so later views skip it. The pointer blinks,
        // then fades out and is hidden, either when the blink ends or when the user taps it.
        if (touchAnimation) {
            touchAnimation = false;
            final ImageView image_slide = view.findViewById(R.id.image_pointer_phonics);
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
                public void onClick(View view) {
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
        PhonicsAlphabetsAdapter phonicsAlphabetsAdapter = new PhonicsAlphabetsAdapter(getContext(), fragmentCommunication);
        // One wrapper object is both the adapter and the page transformer, so the same object goes
        // to setAdapter and setPageTransformer; rows and columns give a 10 by 10 split of each
        // page.
        TransformationAdapterWrapper transformationAdapterWrapper = TransformationAdapterWrapper.wrap(getContext(), phonicsAlphabetsAdapter)
                .rows(10)
                .columns(10)
                .marginTop(getResources().getDimensionPixelSize(R.dimen.margin_top))
                .bitmapScale(1f)
                .build();

        viewPager.setAdapter(transformationAdapterWrapper);
        viewPager.setPageTransformer(false, transformationAdapterWrapper);
        viewPager.getAdapter().notifyDataSetChanged();
        // Builds the tabs from the pager's adapter, so this call must follow setAdapter.
        tabIndicator.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_img:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this).commit();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Bound on each resume and unbound in onPause; after onPause has stopped the service,
        // BIND_AUTO_CREATE creates it again here.
        getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        HomeActivity.mediaPlayerStop();

    }

    @Override
    public void onDestroyView() {
        if (twoLetterWordsService != null) {
            twoLetterWordsService.unMuteAudio();
        }
        // Uses a fresh intent naming the same service class as serviceIntent, so the started
        // service is the one stopped.
        getContext().stopService(new Intent(getContext(), TwoLetterWordsService.class));
        if (!((ToggleButton) getActivity().findViewById(R.id.music_toggle)).isChecked()) {
            HomeActivity.mediaPlayerStart();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (twoLetterWordsService != null) {
            twoLetterWordsService.unMuteAudio();
        }
        // Unbinding comes before stopService because a started service is destroyed on stopService
        // only once no bindings remain.
        getContext().unbindService(serviceConnection);
        getContext().stopService(new Intent(getContext(), TwoLetterWordsService.class));
    }

    /**
     * Callback handed to the adapter. Both methods call the service only when it is bound, then
     * move the pager half a pixel with a fake drag.
     */
    FragmentCommunication fragmentCommunication = new FragmentCommunication() {
        @Override
        public void updateText(String s) {
            if (twoLetterWordsService != null) {
                // Whitespace is removed and the text is lowercased, so "A B" reaches callSpeak as
                // "ab".
                twoLetterWordsService.callSpeak(s.replaceAll("\\s+", "").toLowerCase().trim());
            }
            viewPager.beginFakeDrag();
            viewPager.fakeDragBy(0.5f);
            viewPager.endFakeDrag();
        }

        @Override
        public void updateTwoLetterWords(String s) {
            if (twoLetterWordsService != null) {
                // Ignores s and passes the fixed text "youaregood".
                twoLetterWordsService.callSpeak("youaregood".replaceAll("\\s+", "").trim().toLowerCase());
            }
            viewPager.beginFakeDrag();
            viewPager.fakeDragBy(0.5f);
            viewPager.endFakeDrag();
        }
    };
}
