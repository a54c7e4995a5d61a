/*
 * Shows a static note screen and pauses the home music while it is visible. Tapping the home icon
 * removes the fragment, and tapping the note text opens a web page in an external viewer through
 * ACTION_VIEW. When the view is destroyed, the music restarts unless the activity's music toggle
 * is checked.
 */
package com.jalvebex.Speak_2_LetterWords.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvebex.Speak_2_LetterWords.Activity.HomeActivity;
import com.jalvebex.Speak_2_LetterWords.R;

public class NoteToParentsFragment extends Fragment implements View.OnClickListener {
    View view = null;

    public static NoteToParentsFragment instance() {
        return new NoteToParentsFragment();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.home_img:
                // Removing the fragment leads to onDestroyView, which may restart the home music.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                break;
            case R.id.note_to_parents:
                Uri uri = Uri.parse("http://www.kidsapps.example");
                // Any app that handles ACTION_VIEW for web addresses can open the page.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.note_to_parents, container, false);

        ImageView image = view.findViewById(R.id.home_img);
        image.setOnClickListener(this);
        TextView textView = view.findViewById(R.id.note_to_parents);
        textView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // A checked toggle means the user has turned music off, so music restarts only when it is
        // unchecked.
        if (!((ToggleButton) getActivity().findViewById(R.id.music_toggle)).isChecked()) {
            HomeActivity.mediaPlayerStart();
        }
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The music is stopped on every resume, so it stays paused while this screen is shown.
        HomeActivity.mediaPlayerStop();
    }
}
