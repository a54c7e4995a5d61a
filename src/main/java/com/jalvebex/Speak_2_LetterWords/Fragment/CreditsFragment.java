/*
 * Shows the credits layout as a fragment that the home image removes, and coordinates the host's
 * music around it. The static HomeActivity.mediaPlayerStop is called on every resume, and when the
 * view is torn down HomeActivity.mediaPlayerStart is called only if the activity's music_toggle is
 * unchecked.
 */
package com.jalvebex.Speak_2_LetterWords.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.jalvebex.Speak_2_LetterWords.Activity.HomeActivity;
import com.jalvebex.Speak_2_LetterWords.R;

public class CreditsFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the most recently inflated view; each onCreateView call reassigns it.
     */
    View view = null;
    public static CreditsFragment instance() {
        return new CreditsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_credits, container, false);
        ImageView home_img = view.findViewById(R.id.home_img);
        home_img.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_img:
                // Removing the fragment destroys its view, so onDestroyView below decides whether
                // music starts again.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this).commit();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

            HomeActivity.mediaPlayerStop();

    }

    @Override
    public void onDestroyView() {

        // Requires the host activity to hold a ToggleButton with id music_toggle; a checked toggle
        // leaves the music stopped.
        if (!((ToggleButton) getActivity().findViewById(R.id.music_toggle)).isChecked()) {
            HomeActivity.mediaPlayerStart();
        }
        super.onDestroyView();
    }
}
