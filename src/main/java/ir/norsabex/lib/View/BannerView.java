/*
 * Shows a list of image URLs as swipeable full-size pages and moves them on by a timer.
 * setImagesUrl copies the list, gives the pager a new adapter and restarts the timer. The adapter
 * builds one ImageView per page when the pager asks for it, and clears that page's Glide load when
 * the page is dropped. A single Runnable on the main-thread Handler moves one page on and then
 * posts itself again. Each page change, attach and new list removes any pending post before
 * posting, so at most one is ever waiting. dispatchDraw paints the dots over the pager after the
 * pager has drawn.
 */
package ir.norsabex.lib.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ir.norsabex.lib.R;

/**
 * An image slider: one page per image URL (loaded with Glide, centre-cropped), a row of dots at
 * the bottom marking the current page, and an automatic move to the next page every few seconds
 * while it is attached and has more than one image. A tap reports the page's position, which is
 * the URL's index in the list given to setImagesUrl.
 */
public class BannerView extends FrameLayout {

    /** Receives the position of the tapped image. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Delay in milliseconds between automatic page moves; it is counted again from each page
     * change, so a manual swipe also restarts it.
     */
    private static final long AUTO_PLAY_MS = 4000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int accent;
    private final float density;
    private List<String> imagesUrl = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            int count = imagesUrl.size();
            // Wraps past the last page: with 3 images on page 2, (2 + 1) % 3 = 0 goes back to the
            // first. The page change also fires onPageSelected, which reschedules; the call below
            // then replaces that post, so one stays pending.
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            scheduleAutoPlay();
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        accent = ContextCompat.getColor(context, R.color.colorAccent);
        pager = new ViewPager(context);
        pager.setAdapter(new ImagesAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scheduleAutoPlay();
                invalidate();
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /**
     * Returns the view's own copy made in setImagesUrl, not the list that was passed in.
     */
    public List<String> getImagesUrl() {
        return imagesUrl;
    }

    /** Shows these images from the first one on. */
    public void setImagesUrl(List<String> imagesUrl) {
        // Copying keeps later changes to the caller's list from changing the page count the
        // adapter reports.
        this.imagesUrl = new ArrayList<>(imagesUrl);
        // Setting a new adapter makes the pager drop its old pages and build new ones from the
        // copy.
        pager.setAdapter(new ImagesAdapter());
        pager.setCurrentItem(0, false);
        scheduleAutoPlay();
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void scheduleAutoPlay() {
        // Removing any pending post first keeps a single timer; nothing is posted before attach or
        // with fewer than two images.
        handler.removeCallbacks(autoPlay);
        if (isAttachedToWindow() && imagesUrl.size() > 1) handler.postDelayed(autoPlay, AUTO_PLAY_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer while the view is off screen; onAttachedToWindow starts it again.
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = imagesUrl.size();
        if (count < 2) return;
        float radius = 3 * density;
        float step = 10 * density;
        // Centres the row: with 3 dots, density 2 and a width of 400 px, step is 20 and x = (400 -
        // 2 × 20) / 2 = 180, so the dots fall at 180, 200 and 220, 20 px above the bottom, with
        // radius 6.
        float x = (getWidth() - (count - 1) * step) / 2f;
        float y = getHeight() - 10 * density;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == pager.getCurrentItem() ? accent : Color.argb(160, 255, 255, 255));
            canvas.drawCircle(x + i * step, y, radius, dotPaint);
        }
    }

    private final class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imagesUrl.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(v -> {
                // The listener is read at tap time, so one set after the pages exist still gets
                // the taps.
                if (onItemClickListener != null) onItemClickListener.onItemClick(position);
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(image).load(imagesUrl.get(position)).into(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View image = (View) object;
            // Cancels or releases this page's Glide load before the view leaves the pager.
            Glide.with(image).clear(image);
            container.removeView(image);
        }
    }
}
