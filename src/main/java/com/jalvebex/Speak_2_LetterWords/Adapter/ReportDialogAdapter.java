/*
 * Lists report strings in a RecyclerView, one row per string, and marks each row with a green star
 * when TestWordsFragment.repo holds 1 at that index or a red star when it holds 0. repo is read at
 * bind time, so each row shows whatever result the fragment holds when that row is bound.
 */
package com.jalvebex.Speak_2_LetterWords.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.Speak_2_LetterWords.Fragment.TestWordsFragment;
import com.jalvebex.Speak_2_LetterWords.R;

import java.util.ArrayList;

public class ReportDialogAdapter extends RecyclerView.Adapter<ReportDialogAdapter.MyViewHolder> {

    private ArrayList<String> reportItemList = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;

    public ReportDialogAdapter(Context context, ArrayList<String> reportItemList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.reportItemList = reportItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.report_item, parent, false);

        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.reportAlphabets.setText(reportItemList.get(position));

        // Any other value leaves the star as the layout inflates it; repo needs an entry for every
        // list position.
        if (TestWordsFragment.repo[position] == 1) {
            holder.imageStar1.setImageResource(R.drawable.ic_star_green);
        } else if (TestWordsFragment.repo[position] == 0) {
            holder.imageStar1.setImageResource(R.drawable.ic_star_red);
        }
    }

    @Override
    public int getItemCount() {
        return reportItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a row's holder is never recycled into another
        // position and one row's star cannot carry over to another.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView reportAlphabets;
        private ImageView imageStar1;

        public MyViewHolder(View itemView) {
            super(itemView);
            reportAlphabets = itemView.findViewById(R.id.report_text);
            imageStar1 = itemView.findViewById(R.id.image_one);
        }
    }
}
