/*
 * Stand-in for the split-transformation pager library, which no registry here serves: wrap, the
 * builder calls the lesson fragments make, and the effect. It is a PagerAdapter over the wrapped
 * adapter's pages, each in a container of its own, and the PageTransformer that cuts a page below
 * marginTop into rows x columns pieces that part and fade as it scrolls off.
 */
package com.cleveroad.splittransformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TransformationAdapterWrapper extends PagerAdapter implements ViewPager.PageTransformer {
    private final Context context;
    private final PagerAdapter adapter;
    private int rows = 1, columns = 1, marginTop;
    private float bitmapScale = 1f;

    private TransformationAdapterWrapper(Context context, PagerAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public static TransformationAdapterWrapper wrap(Context context, PagerAdapter adapter) {
        return new TransformationAdapterWrapper(context, adapter);
    }

    public TransformationAdapterWrapper rows(int rows) {
        this.rows = rows;
        return this;
    }

    public TransformationAdapterWrapper columns(int columns) {
        this.columns = columns;
        return this;
    }

    public TransformationAdapterWrapper marginTop(int marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public TransformationAdapterWrapper bitmapScale(float bitmapScale) {
        this.bitmapScale = bitmapScale;
        return this;
    }

    public TransformationAdapterWrapper build() {
        return this;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SplitPage page = new SplitPage(context);
        page.item = adapter.instantiateItem(page, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SplitPage page = (SplitPage) object;
        adapter.destroyItem(page, position, page.item);
        container.removeView(page);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void transformPage(View page, float position) {
        ((SplitPage) page).position = position;
        page.invalidate();
    }

    private class SplitPage extends FrameLayout {
        Object item;
        float position;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        SplitPage(Context context) {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            float offset = Math.min(Math.abs(position), 1f);
            int width = getWidth(), height = getHeight() - marginTop;
            if (offset == 0f || width <= 0 || height <= 0) {
                super.dispatchDraw(canvas);
                return;
            }
            // The page is drawn once into a bitmap, then piece by piece, each pushed away from
            // the middle as far as the page has scrolled.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * bitmapScale)),
                    Math.max(1, (int) (getHeight() * bitmapScale)), Bitmap.Config.ARGB_8888);
            Canvas pageCanvas = new Canvas(bitmap);
            pageCanvas.scale(bitmapScale, bitmapScale);
            super.dispatchDraw(pageCanvas);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), (int) (marginTop * bitmapScale)),
                    new RectF(0, 0, width, marginTop), paint);
            float pieceWidth = (float) width / columns, pieceHeight = (float) height / rows;
            paint.setAlpha((int) (255 * (1 - offset)));
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    float left = column * pieceWidth, top = marginTop + row * pieceHeight;
                    float dx = (column + 0.5f - columns / 2f) * pieceWidth * offset;
                    float dy = (row + 0.5f - rows / 2f) * pieceHeight * offset;
                    canvas.drawBitmap(bitmap,
                            new Rect((int) (left * bitmapScale), (int) (top * bitmapScale),
                                    (int) ((left + pieceWidth) * bitmapScale), (int) ((top + pieceHeight) * bitmapScale)),
                            new RectF(left + dx, top + dy, left + pieceWidth + dx, top + pieceHeight + dy), paint);
                }
            }
            paint.setAlpha(255);
            bitmap.recycle();
        }
    }
}
