/*
 * Lists every entry of the two_letter_text string array as a report row in a RecyclerView. It
 * pauses the home music while visible and restarts it on view destruction unless the music toggle
 * is checked. onCreateView loads the array into a static field before building the adapter from
 * getReportData. Each array entry becomes one ReportItem, in array order.
 */
package com.jalvebex.Speak_2_LetterWords.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.jalvebex.Speak_2_LetterWords.Activity.HomeActivity;
import com.jalvebex.Speak_2_LetterWords.Adapter.TestReportAdapter;
import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Utils.ReportItem;

import java.util.ArrayList;
import java.util.List;

public class TestReportFragment extends Fragment implements View.OnClickListener {

    /**
     * Static and null until onCreateView loads it, so getReportData must not run before then.
     */
    private static String[] reportLetter = null;

    private RecyclerView recyclerView;

    public static TestReportFragment newInstance() {
        return new TestReportFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.home_img:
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

        View view = inflater.inflate(R.layout.report_fragment, container, false);

        // Must be assigned before getReportData is called a few lines below, because that method
        // reads this field.
        reportLetter = getContext().getResources().getStringArray(R.array.two_letter_text);

        recyclerView = view.findViewById(R.id.recycler_view);
        TestReportAdapter mAdapter = new TestReportAdapter(getContext(), getReportData());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Marks the list as not changing size with its adapter's contents, which lets RecyclerView
        // skip some layout passes.
        recyclerView.setHasFixedSize(true);

        view.findViewById(R.id.home_img).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {

        // Checked means music is off, so music restarts only if the user left it on.
        if (!((ToggleButton) getActivity().findViewById(R.id.music_toggle)).isChecked()) {
            HomeActivity.mediaPlayerStart();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        HomeActivity.mediaPlayerStop();
    }

    /**
     * Builds one ReportItem per array entry with only its alphabets set. A three-entry array gives
     * three items, and an empty array gives an empty list.
     */
    public static List<ReportItem> getReportData() {
        List<ReportItem> data = new ArrayList<>();
        for (int i = 0; i < reportLetter.length; i++) {
            ReportItem model = new ReportItem();
            model.setAlphabets(reportLetter[i]);
            data.add(model);
        }
        return data;
    }


}
