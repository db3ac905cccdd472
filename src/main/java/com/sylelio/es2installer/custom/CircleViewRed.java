/*
 * Draws a ring in the product's accent colour that fills clockwise from twelve o'clock as a timed
 * sweep eases from 0 to 1. startSweep runs a ValueAnimator with slow start and end, and
 * setSweepAngle turns each value into degrees and asks for a redraw. onDraw paints a pie slice of
 * that angle into a private bitmap and clears the inner oval to leave a ring, then draws the
 * bitmap onto the view. The bitmap, its canvas and the two bounds come from onSizeChanged, which
 * must report a positive size before onDraw runs. Index 0 of the Circle styleable can override the
 * colour.
 */
package com.sylelio.es2installer.custom;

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
import android.view.animation.AccelerateDecelerateInterpolator;

import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.AppUtils;

import timber.log.Timber;

import java.util.concurrent.TimeUnit;

public class CircleViewRed extends View {

    private static final String TAG = CircleViewRed.class.getSimpleName();

    private Canvas canvas;
    private Paint arcPaint;
    private Paint clearPaint;
    /**
     * Private drawing layer, reallocated whenever the size changes.
     */
    private Bitmap bitmap;

    /**
     * The band between outerBounds and innerBounds, which is inset by the border width, is the
     * visible ring.
     */
    private RectF outerBounds;
    private RectF innerBounds;

    // Rotation starting angel in degrees
    private int startAngle = 270;
    /**
     * Degrees swept clockwise from startAngle, where 270 is the top; the range is 0 to 360.
     */
    private float sweepAngle;
    private ValueAnimator animator;

    /**
     * Read once at class load; logDebug writes only when this is true.
     */
    private static final boolean debug = AppUtils.isTestMode();

    public CircleViewRed(Context context) {
        this(context, null);
    }

    public CircleViewRed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleViewRed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Accent colour resource chosen by ProductVariant; an XML Circle attribute at index 0
        // replaces it.
        int color = getResources().getColor(ProductVariant.getInstance().getAccentColor());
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
        // The CLEAR xfermode makes the inner oval erase to transparent, hollowing the slice into a
        // ring.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Scales a fraction of a turn to degrees: 0.75 becomes 270.
     */
    private void setSweepAngle(float sweepAngle) {
        this.sweepAngle = 360 * sweepAngle;
        invalidate();
    }

    private void logDebug(String msg) {
        if (debug) {
            Timber.d(msg);
        }
    }

    /**
     * Ring thickness is 4% of the width, so a 200 px view gets an 8 px ring.
     */
    private void updateBounds() {
        float percent = 4f / 100f;
        float borderWidth = getWidth() * percent;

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
     * Cancels and drops the animator only while it is running, then resets the angle to 0 so
     * nothing is drawn.
     */
    public void resetAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        setSweepAngle(0);
    }

    public void setBackColor(int backColor) {
        clearPaint.setColor(backColor);
    }

    /**
     * Stops any earlier sweep and starts a new one from 0 to 1 lasting sweepOutTimeInSecond
     * seconds.
     */
    public void startSweep(int sweepOutTimeInSecond,long lastBackgroundTimeInMilliseconds) {
        resetAnimation();
        animator = ValueAnimator.ofFloat(0, 1);
        // Set before setDuration, so the offset is scaled to the default 300 ms duration. For
        // example, 4000 ms of a 20 s sweep gives 0.2 × 300 = 60 ms.
        animator.setCurrentPlayTime((long) (((float)lastBackgroundTimeInMilliseconds/TimeUnit.SECONDS.toMillis(sweepOutTimeInSecond))*300.0f));
        animator.setDuration(TimeUnit.SECONDS.toMillis(sweepOutTimeInSecond));
        // Eases in and out, so the ring grows slowly at first and at the end and fastest in the
        // middle.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSweepAngle((float) animation.getAnimatedValue());
            }
        });
        animator.start();
        logDebug("Start");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer is wiped every frame, and drawing into it keeps the CLEAR erase limited to
        // this view's pixels.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (sweepAngle > 0) {
            // useCenter true fills a pie slice from startAngle; the cleared inner oval then leaves
            // only the ring's arc.
            this.canvas.drawArc(outerBounds, startAngle, sweepAngle, true, arcPaint);
            this.canvas.drawOval(innerBounds, clearPaint);
        }

        // Needs the bitmap that onSizeChanged creates.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    // Override from onMesure to make it a square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring both sides from the width spec keeps the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    // Override from onSizeChanged to create correct view
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Zero sizes are skipped, leaving any earlier bitmap and bounds as they were.
        if (width > 0 && height > 0) {
            // The bitmap is only rebuilt on an actual size change; the bounds are recomputed each
            // time.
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
