/*
 * Shows the two-letter-word learning pager and speaks each word through TwoLetterWordsService
 * while the home music is paused. LearnWordsAdapter supplies the pages, wrapped by a
 * TransformationAdapterWrapper that acts as both adapter and page transformer. The adapter calls
 * back through fragmentCommunication, which speaks the word and nudges the pager. The service is
 * started in onCreateView, bound in onResume, and unbound and stopped in onPause. onDestroyView
 * stops it again and restarts the home music unless the activity's music toggle is checked.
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
import com.jalvebex.Speak_2_LetterWords.Adapter.LearnWordsAdapter;
import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Service.TwoLetterWordsService;
import com.jalvebex.Speak_2_LetterWords.Utils.FragmentCommunication;

public class LearnWordsFragment extends Fragment implements View.OnClickListener {

    Intent serviceIntent;
    /**
     * Static, so every instance shares it for the life of the process. Both onCreateView and
     * onDestroyView clear it and nothing here sets it back, so the pointer hint appears at most
     * once.
     */
    public static boolean touchAnimation = true;
    private ImageView rippleMic;
    private TabLayout tabIndicator;
    private ViewPager viewPager;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, which is why every use
     * is guarded by a null check.
     */
    public TwoLetterWordsService twoLetterWordsService;

    public static LearnWordsFragment newInstance() {
        return new LearnWordsFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_img:
                // Removing the fragment runs onPause and onDestroyView, which unbind and stop the
                // speech service and may restart the home music.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_two_letter_words, container, false);

        // Start the two-letter words service
        serviceIntent = new Intent(getContext(), TwoLetterWordsService.class);
        getContext().startService(serviceIntent);

        viewPager = view.findViewById(R.id.view_pager);
        view.setVisibility(View.VISIBLE);

        tabIndicator = view.findViewById(R.id.tab_layout);

        view.findViewById(R.id.home_img).setOnClickListener(this);

        rippleMic = view.findViewById(R.id.ripple_mic);

        rippleMic.setVisibility(View.INVISIBLE);

        // Shows the pointer hint only the first time: it blinks once and then fades out, or fades
        // out early when tapped.
        if (touchAnimation) {
            touchAnimation = false;
            final ImageView image_slide = view.findViewById(R.id.image_pointer_phonics);
            image_slide.setVisibility(View.VISIBLE);
            final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.blink);

            image_slide.startAnimation(animation1);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    image_slide.startAnimation(fadeOutAnimation);
                    // Hidden right after the fade-out starts, so the view ends up GONE whatever
                    // state the animation is in.
                    image_slide.setVisibility(View.GONE);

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
    public void onDestroyView() {
        if (twoLetterWordsService != null) {
            twoLetterWordsService.unMuteAudio();
        }
        // Stops the service again here as well as in onPause, so it is stopped even if it was
        // started but never paused.
        getContext().stopService(new Intent(getContext(), TwoLetterWordsService.class));
        // A checked toggle means the music is off (TestBoardScreenFragment sets checked when
        // musicOn is false), so music restarts only when unchecked.
        if (!((ToggleButton) getActivity().findViewById(R.id.music_toggle)).isChecked()) {
            HomeActivity.mediaPlayerStart();
        }
        touchAnimation = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (twoLetterWordsService != null) {
            twoLetterWordsService.unMuteAudio();
        }
        // Pairs with bindService in onResume; each pause must follow a resume's bind, because
        // unbinding a connection that is not bound throws IllegalArgumentException.
        getContext().unbindService(serviceConnection);
        getContext().stopService(new Intent(getContext(), TwoLetterWordsService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // BIND_AUTO_CREATE creates the service if it is not already running, and stopping the home
        // music keeps it from playing over the spoken words.
        getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        HomeActivity.mediaPlayerStop();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is cast to the service's own serviceBinder type, so this connection works
            // only with a binder that service returns. Any speech in progress is stopped as soon
            // as it connects.
            twoLetterWordsService = ((TwoLetterWordsService.serviceBinder) service).getService();
            if (twoLetterWordsService != null)
                twoLetterWordsService.stopSpeech();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            twoLetterWordsService = null;
        }
    };


    FragmentCommunication fragmentCommunication = new FragmentCommunication() {
        @Override
        public void updateText(String textValue) {
            // Spaces are removed and the text is lowercased before speaking; for example, "U P "
            // becomes "UP" and then "up".
            if (twoLetterWordsService != null)
                twoLetterWordsService.callSpeak(textValue.replaceAll("\\s+", "").trim().toLowerCase());
            // A half-pixel synthetic drag is begun and ended at once. fakeDragBy is only valid
            // between beginFakeDrag and endFakeDrag.
            viewPager.beginFakeDrag();
            viewPager.fakeDragBy(0.5f);
            viewPager.endFakeDrag();
        }

        @Override
        public void updateTwoLetterWords(String textValue) {
            if (twoLetterWordsService != null)
                twoLetterWordsService.callSpeak(textValue.replaceAll("\\s+", "").trim().toLowerCase());
            viewPager.beginFakeDrag();
            viewPager.fakeDragBy(0.5f);
            viewPager.endFakeDrag();
        }

    };


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LearnWordsAdapter learnWordsAdapter = new LearnWordsAdapter(getContext(), fragmentCommunication);

        // The wrapper splits each page into a 10 by 10 grid of pieces at full bitmap scale. The
        // top margin comes from the margin_top dimension.
        TransformationAdapterWrapper transformationAdapterWrapper = TransformationAdapterWrapper.wrap(
                getContext(), learnWordsAdapter)
                .rows(10)
                .columns(10)
                .marginTop(getResources().getDimensionPixelSize(R.dimen.margin_top))
                .bitmapScale(1.0f).build();

        viewPager.setAdapter(transformationAdapterWrapper);

        // The same wrapper is set as the page transformer, so it animates the pages it also
        // supplies.
        viewPager.setPageTransformer(false, transformationAdapterWrapper);
        viewPager.getAdapter().notifyDataSetChanged();

        // Called after the adapter is set so the tab indicator gets one tab per page.
        tabIndicator.setupWithViewPager(viewPager);
    }

}
