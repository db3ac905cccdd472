/*
 * Draws a ring that fills clockwise from the top as a timed sweep runs from 0 to 1. startSweep
 * drives a ValueAnimator whose values become an angle in degrees through setSweepAngle, which also
 * requests a redraw. onDraw paints a pie wedge of that angle into a private bitmap, punches out
 * the inner oval to leave a thin ring, then copies the bitmap to the screen. The bitmap, its
 * canvas and both bounds are made in onSizeChanged, so a positive size must be reported before
 * onDraw runs. The ring colour defaults to darkGrey3 and can be overridden by the first attribute
 * of the Circle styleable.
 */
package com.sylelio.es2installer.custom;

import android.support.v4.content.ContextCompat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.AppUtils;

import timber.log.Timber;

import java.util.concurrent.TimeUnit;

public class CircleViewBlack extends View {

    private static final String TAG = CircleViewState.class.getSimpleName();
    private Canvas canvas;
    private Paint arcPaint;
    private Paint clearPaint;
    /**
     * Off-screen layer the ring is drawn into; it is recreated whenever the size changes.
     */
    private Bitmap bitmap;

    /**
     * outerBounds covers the whole view and innerBounds is inset by the border width on every
     * side; the gap between them is the visible ring.
     */
    private RectF outerBounds;
    private RectF innerBounds;

    // Rotation starting angel in degrees
    private int startAngle = 270;
    /**
     * Degrees swept clockwise from startAngle, where 270 is twelve o'clock; it ranges from 0 to
     * 360.
     */
    private float sweepAngle;
    private ValueAnimator animator;

    public CircleViewBlack(Context context) {
        this(context, null);
    }

    public CircleViewBlack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleViewBlack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Default colour, replaced by index 0 of the Circle styleable when that attribute is set
        // in XML.
        int color = ContextCompat.getColor(context, R.color.darkGrey3);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Circle);
            if (a != null) {
                color = a.getColor(0, color);
                a.recycle();
            }
        }

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(color);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR erases pixels to transparent whatever the paint colour, so drawing the inner oval
        // with it hollows out the wedge.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Takes a fraction of a full turn: 0.25 becomes 90 degrees.
     */
    private void setSweepAngle(float sweepAngle) {
        this.sweepAngle = 360 * sweepAngle;
        invalidate();
    }

    /**
     * Ring thickness is 3.9% of the width, so a 200 px wide view gets a 7.8 px ring.
     */
    private void updateBounds() {
        float percent = 3.9f / 100f;
        float borderWidth = getWidth()  * percent;

        outerBounds = new RectF(0, 0, getWidth(), getHeight());
        innerBounds = new RectF(
                outerBounds.left + borderWidth,
                outerBounds.top + borderWidth,
                outerBounds.right - borderWidth,
                outerBounds.bottom - borderWidth
        );
        invalidate();
    }

    /**
     * Only a running animator is cancelled and dropped; the sweep then returns to 0, which onDraw
     * shows as nothing.
     */
    public void resetAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        setSweepAngle(0);
    }

    /**
     * Cancels any earlier sweep, then animates from 0 to 1 linearly over sweepOutTimeInSecond
     * seconds.
     */
    public void startSweep(int sweepOutTimeInSecond, long lastBackgroundTimeInMilliseconds) {
        resetAnimation();
        animator = ValueAnimator.ofFloat(0, 1);
        // Runs before setDuration, while the animator's default 300 ms duration is in effect. For
        // example, 2000 ms with 10 s gives a 60 ms offset, a fifth of the sweep.
        animator.setCurrentPlayTime((long) (((float)lastBackgroundTimeInMilliseconds/TimeUnit.SECONDS.toMillis(sweepOutTimeInSecond))*300.0f));
        animator.setDuration(TimeUnit.SECONDS.toMillis(sweepOutTimeInSecond));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSweepAngle((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The private bitmap is cleared each frame before the wedge is redrawn; drawing there
        // keeps the CLEAR erase to this view's own pixels.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (sweepAngle > 0) {
            // useCenter true draws a filled pie slice from startAngle, and the inner oval then
            // cuts the centre away, leaving an arc of the ring.
            this.canvas.drawArc(
                    outerBounds,
                    startAngle,
                    sweepAngle,
                    true,
                    arcPaint
            );
            this.canvas.drawOval(innerBounds, clearPaint);
        }

        // Depends on onSizeChanged having created bitmap.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    // Override from onMesure to make it a square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are measured from the width spec, which makes the view square, with its
        // side set by the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    // Override from onSizeChanged to create correct view
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Zero sizes are skipped, leaving any earlier bitmap and bounds in place.
        if (width > 0 && height > 0) {
            // The bitmap is rebuilt only when the size actually changes, but the bounds are
            // recomputed either way.
            if (width != oldWidth || height != oldHeight) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);
                canvas = new Canvas(bitmap);
            }
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            updateBounds();
        } else {
            if (AppUtils.isTestMode()) {
                Timber.e(TAG + "onSizeChanged exit");
            }
        }
    }

    public void setStartAngle(int startAngle) {
        int turns = startAngle / 360;
    }
}
