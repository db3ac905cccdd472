/*
 * Draws a ring-shaped arc, light grey by default, that grows from a fixed start angle while a
 * timed animation runs. Drawing goes through a private off-screen bitmap: a pie wedge is painted,
 * its middle is erased with a clearing paint, and the bitmap is copied to the screen.
 * onSizeChanged must run before onDraw, because it creates the bitmap, its canvas and both
 * rectangles. startTimedLoading builds the single ValueAnimator whose updates go through
 * setProgress, and stopLoading cancels it and empties the arc.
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
import android.view.animation.AccelerateDecelerateInterpolator;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.AppUtils;

import java.util.concurrent.TimeUnit;

public class CircleViewStateBack extends View {

    private static final String TAG = CircleViewStateBack.class.getSimpleName();

    private Paint clearPaint;
    private Paint arcPaint;
    private Canvas canvas;
    private Bitmap bitmap;
    private RectF outerRect;
    private RectF innerRect;
    private float sweepAngle;
    /**
     * Degrees clockwise from the positive x axis, the Canvas.drawArc convention, so the arc starts
     * in the upper-left quarter.
     */
    private int startAngle=210;
    private ValueAnimator animator;

    public CircleViewStateBack(Context context) {
        this(context, null);
    }

    public CircleViewStateBack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleViewStateBack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // default color
        int filledArcColor = ContextCompat.getColor(context, R.color.lightGrey2);
        // Keeps the lightGrey2 color unless the Circle styleable supplies one at index 0.
        if(attrs != null) {
            // if available, use provided color
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Circle);
            if(a != null) {
                filledArcColor = a.getColor(0, filledArcColor);
                a.recycle();
            }
        }

        // paint that we use to draw on the canvas, draws the circle perimeter

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(filledArcColor);

        // paint that we use to punch out the center, pierces a hole through
        // to the parent to achieve transparency
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode zeroes the pixels it covers, which cuts the hole in the bitmap rather than
        // painting over it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void setProgress(float progress) {
        // The animation runs progress from 0 to 1, so the arc ends at 120 degrees, one third of
        // the circle.
        sweepAngle = progress * 120;
        invalidate();
    }

    private void layoutRects() {
        // ring thickness as a percentage of the diameter of the arc
        float ringThickness = getWidth() * 0.04f;

        outerRect = new RectF(0, 0, getWidth(), getHeight());
        innerRect = new RectF(outerRect.left + ringThickness, outerRect.top + ringThickness,
                outerRect.right - ringThickness, outerRect.bottom - ringThickness);

        invalidate();
    }


    public void stopLoading() {
        // Only a running animator is cancelled and cleared; the sweep is reset to 0 either way.
        if(animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        setProgress(0);
    }

    /**
     * estimatedTime is the duration in seconds; progress decides how far into the animation
     * playback is placed before it starts.
     */
    public void startTimedLoading(int estimatedTime, long progress) {
        int ratio = 300;
        stopLoading();

        animator = ValueAnimator.ofFloat(0,1);
        // Position in milliseconds is progress / estimatedTime * 300: progress 20 with
        // estimatedTime 60 gives 100 ms into a 60000 ms run.
        animator.setCurrentPlayTime((long) ((float) progress / estimatedTime * ratio));
        animator.setDuration(TimeUnit.SECONDS.toMillis(estimatedTime));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas screenCanvas) {
        // don't forget - create our own canvas
        // and draw into it and then draw it onto the screen
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // With no sweep the bitmap stays cleared and nothing is visible.
        if(sweepAngle > 0) {
            // The wedge reaches the center; the cleared oval then leaves only the ring segment.
            canvas.drawArc(outerRect, startAngle, sweepAngle, true, arcPaint);
            canvas.drawOval(innerRect, clearPaint);
        }

        screenCanvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // force this view to be square
        if(AppUtils.isTestMode()){
            timber.log.Timber.i("onMeasure");
        }
        // Both dimensions are measured from the width spec, so the height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes skip allocation, since Bitmap.createBitmap rejects a width or height of 0.
        if(w > 0 && h > 0) {
            // An unchanged size keeps the existing bitmap and only recomputes the rectangles.
            if (w != oldw || h != oldh) {
                // throw out our previous bitmap, create a new one
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);
                canvas = new Canvas(bitmap);
            }

            super.onSizeChanged(w, h, oldw, oldh);

            layoutRects();
        } else
        if(AppUtils.isTestMode()) {
            timber.log.Timber.e(TAG + "onSizeChanged exit");
        }
    }

}
