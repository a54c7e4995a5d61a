/*
 * Serves as the test menu. It opens the test or the report screen in place of the activity content
 * and can toggle the shared home music. Each child screen is added to the back stack, so Back
 * returns to this menu, while the home icon simply removes the menu. The ToggleButton is inverted
 * relative to HomeActivity.musicOn: checked means the music is off, and onCreateView and onClick
 * both keep that relation.
 */
package com.jalvebex.Speak_2_LetterWords.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.jalvebex.Speak_2_LetterWords.Activity.HomeActivity;
import com.jalvebex.Speak_2_LetterWords.R;

public class TestBoardScreenFragment extends Fragment implements View.OnClickListener {
    View view = null;

    public static TestBoardScreenFragment instance() {
        return new TestBoardScreenFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.test_words:
                HomeActivity.mediaPlayerStop();
                // The music is stopped before replacing android.R.id.content. The back-stack entry
                // lets Back restore this menu.
                getFragmentManager().beginTransaction().replace(android.R.id.content, TestWordsFragment.newInstance()).addToBackStack(null).commit();
                break;
            case R.id.reports:
                HomeActivity.mediaPlayerStop();
                getFragmentManager().beginTransaction().replace(android.R.id.content, TestReportFragment.newInstance()).addToBackStack(null).commit();
                break;
            case R.id.home_img:
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                break;
            case R.id.music_toggle:
                // The checked state is set from musicOn rather than left to the button's own
                // toggle on click, so it always ends up the inverse of musicOn.
                if (HomeActivity.musicOn) {
                    HomeActivity.mediaPlayerStop();
                    HomeActivity.musicOn = false;
                    ((ToggleButton) getActivity().findViewById(R.id.music_toggle)).setChecked(true);
                } else {
                    HomeActivity.mediaPlayerStart();
                    HomeActivity.musicOn = true;
                    ((ToggleButton) getActivity().findViewById(R.id.music_toggle)).setChecked(false);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_test, container, false);
        LinearLayout test_words = view.findViewById(R.id.test_words);
        test_words.setOnClickListener(this);

        LinearLayout reports = view.findViewById(R.id.reports);
        reports.setOnClickListener(this);

        ToggleButton music_toggle = view.findViewById(R.id.music_toggle);
        music_toggle.setOnClickListener(this);

        ImageView home = view.findViewById(R.id.home_img);
        home.setOnClickListener(this);

        // Syncs the new toggle with the shared flag using the same inverted mapping as onClick.
        if (HomeActivity.musicOn){
            ((ToggleButton) view.findViewById(R.id.music_toggle)).setChecked(false);}
        else{
            ((ToggleButton) view.findViewById(R.id.music_toggle)).setChecked(true);
        }


        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
