/*
 * Shows the given test words as ViewPager pages, one word per page with a lime-green glow and no
 * tap handling. The words array passed to the constructor goes into a static field, so every
 * instance shows the words of the most recently built adapter.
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

public class TestWordsAdapter extends PagerAdapter {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private static String[] randomTestWords = null;
    /**
     * Public static page count; the words array needs at least this many entries or the page
     * lookup throws.
     */
    public static int NUM_ITEMS = 10;

    public TestWordsAdapter(Context context, String[] testWords) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Keeps a reference to the caller's array rather than a copy, and pages read from it when
        // they are built, so changes made to it before a page is built show on that page.
        randomTestWords = testWords;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.test_pager_item, container, false);

        final TextView textView = itemView.findViewById(R.id.two_letter_test);

        textView.setText(randomTestWords[position]);
        textView.setShadowLayer(40, 0, 0, ContextCompat.getColor(context, R.color.limegreen));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
