/*
 * Pages through 25 picture cards for a ViewPager, each showing a two-letter item, a word line and
 * a picture, all taken from parallel resource arrays at the same index. Tapping the two-letter
 * text flips its colour between green and milky white and sends that page's speech string to
 * updateText. Tapping the picture swaps in a glow-framed copy, flips the word line between green
 * and grey, and sends the word to updateTwoLetterWords. The pager builds pages through
 * instantiateItem and drops them through destroyItem, and the page view itself serves as the key
 * that isViewFromObject compares.
 */
package com.jalvebex.Speak_2_LetterWords.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.Speak_2_LetterWords.R;
import com.jalvebex.Speak_2_LetterWords.Utils.FragmentCommunication;

public class LearnUsageAdapter extends PagerAdapter {
    /**
     * Static, so every instance shares these three arrays; instantiateItem reloads all of them on
     * each page, and the click listeners read them at tap time, indexed by the captured page
     * position.
     */
    private static String[] two_letter_words = null, two_letter_tts = null, twoLetter = null;
    private final Context context;
    private final LayoutInflater layoutInflater;
    private FragmentCommunication fragmentCommunication;
    /**
     * One picture per page, and its length sets the page count (25 here), so each of the three
     * string arrays needs an entry at every index below it or the lookup throws.
     */
    private int[] twoLetterImage = {
            R.drawable.johnny_little_boy,
            R.drawable.elephant,
            R.drawable.teacher,
            R.drawable.beach,
            R.drawable.bulb,
            R.drawable.girl_rain,
            R.drawable.parrot,
            R.drawable.train,
            R.drawable.rain,
            R.drawable.mango,
            R.drawable.fire_truck,
            R.drawable.ox,
            R.drawable.writing,
            R.drawable.playing,
            R.drawable.junk,
            R.drawable.milkshake,
            R.drawable.school,
            R.drawable.moon,
            R.drawable.plant1,
            R.drawable.wait,
            R.drawable.family,
            R.drawable.ic_bdaycake,
            R.drawable.friends,
            R.drawable.painting,
            R.drawable.campsite
    };
    boolean twoLetterTextToggle = false;
    private ImageView image_slide;

    public LearnUsageAdapter(Context context, FragmentCommunication fragmentCommunication) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.fragmentCommunication = fragmentCommunication;
    }

    @Override
    public int getCount() {
        return twoLetterImage.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.learn_usage, container, false);

        twoLetter = context.getResources().getStringArray(R.array.two_letter_text);
        two_letter_words = context.getResources().getStringArray(R.array.two_letter_words);
        two_letter_tts = context.getResources().getStringArray(R.array.two_letter_tts);
        final TextView textView = itemView.findViewById(R.id.two_letters);
        final TextView twoLetterWords = itemView.findViewById(R.id.two_letter_words);
        final ImageView imageView = itemView.findViewById(R.id.image_alphabet);
        notifyDataSetChanged();

        int col = ContextCompat.getColor(context, R.color.limegreen);
        // The glow bitmap is 50 px larger in each dimension and the picture is drawn at (25, 25),
        // which leaves a 25 px margin on every side for the outer blur; a 200 x 150 picture gives
        // a 250 x 200 bitmap.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), twoLetterImage[position]);
        final Bitmap alpha = icon.extractAlpha();
        final Bitmap bi = Bitmap.createBitmap(icon.getWidth() + 50, icon.getHeight() + 50, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bi);
        final Paint paint = new Paint();
        paint.setColor(col);
        final Paint toggle = new Paint();
        toggle.setColor(ContextCompat.getColor(context, R.color.milkywhite));

        // OUTER blur paints only outside the opaque shape of the alpha mask, so drawing the mask
        // with these paints puts a halo around the picture rather than tinting it.
        paint.setMaskFilter(new BlurMaskFilter(70, BlurMaskFilter.Blur.OUTER));
        toggle.setMaskFilter(new BlurMaskFilter(70, BlurMaskFilter.Blur.OUTER));

        // Glow outline behind the picture, shown once the image is tapped
        c.drawBitmap(alpha, 25, 25, paint);
        c.drawBitmap(icon, 25, 25, null);


        textView.setText(twoLetter[position]);
        twoLetterWords.setText(two_letter_words[position]);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap turns the text green unless it already is, and each later tap
                // alternates between green and milky white.
                if (textView.getCurrentTextColor() == ContextCompat.getColor(context, R.color.green))
                    textView.setTextColor(ContextCompat.getColor(context, R.color.milkywhite));
                else
                    textView.setTextColor(ContextCompat.getColor(context, R.color.green));

                fragmentCommunication.updateText(two_letter_tts[position]);
            }
        });
        imageView.setImageResource(twoLetterImage[position]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture keeps its plain resource until the first tap, and from then on it
                // shows the glow copy.
                imageView.setImageBitmap(bi);
                // The halo colour follows the word line: when the line turns grey the mask is
                // redrawn with the milky-white halo, otherwise with the lime-green one, both on
                // the same canvas that backs the shown bitmap.
                if (twoLetterWords.getCurrentTextColor() == ContextCompat.getColor(context, R.color.green)) {
                    twoLetterWords.setTextColor(ContextCompat.getColor(context, R.color.grey));
                    c.drawBitmap(alpha, 25, 25, toggle);
                } else {
                    twoLetterWords.setTextColor(ContextCompat.getColor(context, R.color.green));
                    c.drawBitmap(alpha, 25, 25, paint);
                }
                fragmentCommunication.updateTwoLetterWords(two_letter_words[position]);
            }
        });
        textView.setShadowLayer(40, 0, 0, ContextCompat.getColor(context, R.color.limegreen));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
