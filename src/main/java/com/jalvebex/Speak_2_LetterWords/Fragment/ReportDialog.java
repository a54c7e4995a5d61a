package com.jalvebex.Speak_2_LetterWords.Fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.Speak_2_LetterWords.Adapter.ReportDialogAdapter;
import com.jalvebex.Speak_2_LetterWords.R;

/**
 * End-of-test report: the ten words of the "textArraylist" argument, each with its green or red
 * star. Done closes it and leaves the finished test for the test board.
 */
public class ReportDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_dialog, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.report_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ReportDialogAdapter(getContext(), getArguments().getStringArrayList("textArraylist")));
        view.findViewById(R.id.report_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
