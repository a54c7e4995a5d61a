/*
 * Builds 25 phonics pages for a ViewPager, each with two sound tiles and a play button, filled
 * from parallel string arrays at the page index. Tapping either tile toggles its colour between
 * green and milky white and passes that tile's string to updateText. Tapping play fires a
 * SmallBang burst on the button and passes the page's two-letter text to updateTwoLetterWords. A
 * single SmallBang, created when the first page is built, serves all pages.
 */
package com.jalvebex.Speak_2_LetterWords.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Utils.FragmentCommunication;

import xyz.hanks.library.SmallBang;
import xyz.hanks.library.SmallBangListener;

public class LearnWordsAdapter extends PagerAdapter {
    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Static and reloaded from resources on every instantiateItem; the listeners index them by the
     * page position captured when the page was built.
     */
    private static String[] twoLetter = null, phonic_one = null, phonic_two = null;
    private FragmentCommunication fragmentCommunication;
    private SmallBang smallBang;
    private int twoLetterImage = R.drawable.ic_play_arrow_green;
    /**
     * Public and static, so code elsewhere can change the page count for every instance; each of
     * the three arrays needs at least this many entries.
     */
    public static int NUM_ITEMS = 25;

    public LearnWordsAdapter(Context context, FragmentCommunication fragmentCommunication) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.fragmentCommunication = fragmentCommunication;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.learn_words, container, false);

        twoLetter = context.getResources().getStringArray(R.array.two_letter_text);
        phonic_one = context.getResources().getStringArray(R.array.phonic_one);
        phonic_two = context.getResources().getStringArray(R.array.phonic_two);
        // The context must be an Activity, or the cast throws. The first page attaches the effect
        // to the window, and later pages share it.
        if (smallBang == null)
            smallBang = SmallBang.attach2Window((Activity) context);


        final TextView phonicOne = itemView.findViewById(R.id.phonic_one);
        final TextView phonicTwo = itemView.findViewById(R.id.phonic_two);

        final ImageView startPhonics = itemView.findViewById(R.id.start_phonics);
        notifyDataSetChanged();

        phonicOne.setText(phonic_one[position]);
        phonicTwo.setText(phonic_two[position]);
        // Each tile toggles only its own colour, so the two tiles on a page can be green
        // independently; the first tap turns a tile green unless it already is.
        phonicOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phonicOne.getCurrentTextColor() == ContextCompat.getColor(context, R.color.green))
                    phonicOne.setTextColor(ContextCompat.getColor(context, R.color.milkywhite));
                else
                    phonicOne.setTextColor(ContextCompat.getColor(context, R.color.green));

                fragmentCommunication.updateText(phonic_one[position]);
            }
        });
        phonicTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phonicTwo.getCurrentTextColor() == ContextCompat.getColor(context, R.color.green))
                    phonicTwo.setTextColor(ContextCompat.getColor(context, R.color.milkywhite));
                else
                    phonicTwo.setTextColor(ContextCompat.getColor(context, R.color.green));

                fragmentCommunication.updateText(phonic_two[position]);
            }
        });
        startPhonics.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_green));
        startPhonics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The burst is drawn over the tapped play button with 80 passed as its size; the
                // callbacks do nothing, so the word is sent right away without waiting for the
                // animation to end.
                smallBang.bang(view, 80, new SmallBangListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                    }
                });
                fragmentCommunication.updateTwoLetterWords(twoLetter[position]);
            }
        });
        // Lime-green glow with blur radius 40 and no offset, applied to both tiles.
        phonicOne.setShadowLayer(40, 0, 0, ContextCompat.getColor(context, R.color.limegreen));
        phonicTwo.setShadowLayer(40, 0, 0, ContextCompat.getColor(context, R.color.limegreen));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
