/*
 * Supplies 26 single-letter pages for a ViewPager, one per entry of the small-letter resource
 * array. Tapping a page's letter toggles its colour between green and milky white and hands the
 * letter to updateText. Pages are the inflated views themselves, added in instantiateItem and
 * removed in destroyItem.
 */
package com.jalvebex.Speak_2_LetterWords.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Utils.FragmentCommunication;

public class PhonicsAlphabetsAdapter extends PagerAdapter {
    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Static and reloaded on each instantiateItem; it must hold at least NUM_ITEMS letters or the
     * page lookup throws.
     */
    private static String[] smallLetter = null;
    FragmentCommunication fragmentCommunication;
    /**
     * Public static page count, shared by every instance.
     */
    public static int NUM_ITEMS = 26;


    public PhonicsAlphabetsAdapter(Context context, FragmentCommunication fragmentCommunication) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.fragmentCommunication = fragmentCommunication;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.test_pager_item, container, false);

        smallLetter = context.getResources().getStringArray(R.array.small_letter);

        final TextView textView = itemView.findViewById(R.id.two_letter_test);
        notifyDataSetChanged();

        textView.setText(smallLetter[position]);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check compares against green, so the first tap makes the letter green and
                // the next restores milky white.
                if (textView.getCurrentTextColor() == ContextCompat.getColor(context, R.color.green))
                    textView.setTextColor(ContextCompat.getColor(context, R.color.milkywhite));
                else
                    textView.setTextColor(ContextCompat.getColor(context, R.color.green));

                fragmentCommunication.updateText(smallLetter[position]);
            }
        });
        textView.setShadowLayer(40, 0, 0, ContextCompat.getColor(context, R.color.limegreen));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
