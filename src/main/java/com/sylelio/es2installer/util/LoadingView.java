/*
 * Full-area loading overlay that delays appearing and then stays up for a minimum time. show()
 * sets a request flag and, after 300 ms, makes the view visible if the flag is still set,
 * recording the time in shownAt. hide() clears the flag. If the view never appeared it hides at
 * once; otherwise it hides 800 ms after shownAt. The overlay swallows every touch, blocking the
 * views beneath it while shown.
 */
package com.sylelio.es2installer.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.sylelio.es2installer.R;

import java.util.Date;

/***
 * Simple compound view which shows a loading indicator.
 */
public class LoadingView extends FrameLayout {
    /**
     * Read by the delayed runnables posted from show() and hide() to see whether the latest call
     * was a show.
     */
    private boolean showRequested;
    /**
     * Epoch milliseconds at which the view became visible; it is 0 while the view has not
     * appeared.
     */
    private long shownAt;

    public LoadingView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.utils_loading_view, this);
        // The view starts hidden until show() fires.
        setVisibility(INVISIBLE);
    }

    public void hide() {
        showRequested = false;

        if (shownAt == 0) {
            setVisibility(INVISIBLE);
        } else {
            // Example: shown at t=1000 and hidden at t=1200, this posts with a delay of 800 - 200
            // = 600 ms. A hide() that comes before the 300 ms show delay has run finds shownAt at
            // 0 and hides immediately, and the pending show then sees the flag cleared. new
            // Handler() posts to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A show() since this hide() keeps the indicator up.
                    if (!showRequested) {
                        setVisibility(INVISIBLE);
                        shownAt = 0;
                    }
                }
            }, 800 - (new Date().getTime() - shownAt));
        }
    }

    public void show() {
        showRequested = true;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showRequested) {
                    setVisibility(VISIBLE);
                    shownAt = new Date().getTime();
                }
            }
        }, 300);

    }

    @Override
    public boolean isShown() {
        // This reports only this view's own visibility, not whether its ancestors are visible.
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Consume all touch events so they don't reach the views underneath
        return true;
    }
}
