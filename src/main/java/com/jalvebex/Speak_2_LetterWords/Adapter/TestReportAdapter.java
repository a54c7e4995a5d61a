/*
 * Shows one report row per ReportItem, each with the item's letters and up to four stars grading
 * that word's test results. Results come from the "reportArray" shared preference, which is parsed
 * into a 25 x 2 table of (correct, total) counts when a view holder is created and read back by
 * position when a row is bound. The number of stars comes from the integer percentage of correct
 * answers.
 */
package com.jalvebex.Speak_2_LetterWords.Adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Utils.ReportItem;

import java.util.Collections;
import java.util.List;

public class TestReportAdapter extends RecyclerView.Adapter<TestReportAdapter.MyViewHolder> {

    private List<ReportItem> reportItemList = Collections.emptyList();

    private LayoutInflater inflater;
    private Context context;
    private String reportArray;

    /**
     * Row i holds word i's counts, with index 0 as correct answers and index 1 as total answers;
     * rows stay zero until a stored report is parsed, and a zero row yields no stars.
     */
    int[][] arr = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

    public TestReportAdapter(Context context, List<ReportItem> reportItemList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.reportItemList = reportItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.report_test_items, parent, false);

        // Re-read for every new holder; because each position has its own view type, that happens
        // once per row created.
        reportArray = PreferenceManager.getDefaultSharedPreferences(context).getString("reportArray", "0");
        if (reportArray != null && reportArray != "0" && !reportArray.isEmpty()) {
            // Stored as a flat comma-separated list of value pairs, one pair per word
            String[] array = reportArray.split(",");
            int z = 0;
            // Fills rows in order from the flat list, so values 0 and 1 go to row 0, 2 and 3 to
            // row 1, and so on; the list needs at least 50 numbers and each must parse as an
            // integer.
            for (int i = 0; i < arr.length; i++) {
                for (int j = 0; j < arr[i].length; j++) {
                    arr[i][j] = Integer.parseInt(array[z++]);
                }
            }
        }
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ReportItem current = reportItemList.get(position);
        holder.reportAlphabets.setText(current.getAlphabets());

        holder.reportAlphabets.setTag(holder);

        // position indexes this 25-row table, so the item list must not exceed 25 entries.
        int correctAns = arr[position][0];
        int rating;
        int totalNum = arr[position][1];

        if (totalNum == 0) {
            rating = 0;
        } else {
            // Integer percentage, truncated, so 1 of 3 gives 33. A non-zero total that yields 0,
            // such as 0 of 5, is raised to 1, so every tested word shows at least one red star
            // while an untested word shows none.
            rating = ((correctAns * 100) / totalNum);
            if (rating == 0)
                rating = 1;
        }
        if (rating != 0) {
            // Bands run 1 to 25 for one red star, 26 to 50 for two red, 51 to 75 for three green
            // and 76 to 100 for four green; 3 of 4 gives 75 and three stars, 4 of 5 gives 80 and
            // four. A rating over 100 matches no band, and stars are only ever made visible here,
            // never hidden.
            if (rating > 0 && rating <= 25) {
                holder.imageStar1.setVisibility(View.VISIBLE);
                holder.imageStar1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_red));
            } else if (rating > 25 && rating <= 50) {
                holder.imageStar1.setVisibility(View.VISIBLE);
                holder.imageStar2.setVisibility(View.VISIBLE);
                holder.imageStar1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_red));
                holder.imageStar2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_red));
            } else if (rating > 50 && rating <= 75) {
                holder.imageStar1.setVisibility(View.VISIBLE);
                holder.imageStar2.setVisibility(View.VISIBLE);
                holder.imageStar3.setVisibility(View.VISIBLE);
                holder.imageStar1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_green));
                holder.imageStar2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_green));
                holder.imageStar3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_green));
            } else if (rating > 75 && rating <= 100) {
                holder.imageStar1.setVisibility(View.VISIBLE);
                holder.imageStar2.setVisibility(View.VISIBLE);
                holder.imageStar3.setVisibility(View.VISIBLE);
                holder.imageStar4.setVisibility(View.VISIBLE);
                holder.imageStar1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_green));
                holder.imageStar2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_green));
                holder.imageStar3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_green));
                holder.imageStar4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_green));
            }
        }
    }

    @Override
    public int getItemCount() {
        return reportItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are never shared between rows and each row parses
        // the preference for itself.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView reportAlphabets;
        private ImageView imageStar1;
        private ImageView imageStar2;
        private ImageView imageStar3;
        private ImageView imageStar4;

        public MyViewHolder(View itemView) {
            super(itemView);
            reportAlphabets = itemView.findViewById(R.id.report_text);
            imageStar1 = itemView.findViewById(R.id.image_one);
            imageStar2 = itemView.findViewById(R.id.image_good);
            imageStar3 = itemView.findViewById(R.id.image_verygood);
            imageStar4 = itemView.findViewById(R.id.image_excellent);
        }
    }
}
