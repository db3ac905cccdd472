/*
 * Draws a ring-shaped arc that grows from a fixed start angle and animates between progress
 * values. Each frame is drawn into a private off-screen bitmap: a filled pie wedge is painted, its
 * middle is erased with a clearing paint, and the bitmap is copied to the screen canvas.
 * onSizeChanged must run before onDraw, because it creates the bitmap, its canvas and the two
 * rectangles that onDraw uses. startLoading, changeState and stopLoading replace or reset the
 * single ValueAnimator field, whose updates go through setProgress, which turns a progress value
 * into a sweep angle and requests a redraw.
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

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.AppUtils;

import timber.log.Timber;

import java.util.concurrent.TimeUnit;

public class CircleViewState extends View {

    private static final String TAG = CircleViewState.class.getSimpleName();

    static {
        // Runs AppUtils.isTestMode() once when the class loads; the returned value is discarded.
        AppUtils.isTestMode();
    }

    private Paint clearPaint;
    private Paint arcPaint;
    private Canvas canvas;
    private Bitmap bitmap;
    private RectF outerRect;
    private RectF innerRect;
    /**
     * Arc length in degrees, set only by setProgress; onDraw draws no arc while it is zero or
     * negative.
     */
    private float sweepAngle;
    /**
     * Degrees clockwise from the positive x axis, as Canvas.drawArc measures them, so 210 starts
     * the arc in the upper-left quarter.
     */
    private int startAngle=210;
    /**
     * The one animation in use; starting or changing state cancels it through stopLoading and
     * builds a new one.
     */
    private ValueAnimator animator;

    public CircleViewState(Context context) {
        this(context, null);
    }

    public CircleViewState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleViewState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // default color
        int filledArcColor = getResources().getColor(R.color.red_sylelio);
        // Without attributes, or when the Circle styleable has no color at index 0, the red
        // resource color is kept.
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
        // CLEAR mode zeroes every pixel the paint covers, whatever its color, so drawing with it
        // erases the bitmap instead of painting on it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void setProgress(float progress) {
        // 120 degrees per unit of progress: 0.5 gives a 60-degree arc and 3 a full circle;
        // invalidate then schedules onDraw.
        sweepAngle = progress * 120;
        invalidate();
    }

    /**
     * Called from onSizeChanged so both rectangles match the current size; the ring is the band
     * between them.
     */
    private void layoutRects() {
        // ring thickness as a percentage of the diameter of the arc
        float ringThickness = getWidth() * 0.04f;

        outerRect = new RectF(0, 0, getWidth(), getHeight());
        innerRect = new RectF(outerRect.left + ringThickness, outerRect.top + ringThickness,
                outerRect.right - ringThickness, outerRect.bottom - ringThickness);

        invalidate();
    }

    public void startLoading() {
        stopLoading();

        // Both end values are 0, so every update passes 0 to setProgress, but the started animator
        // now holds a current value that changeState can begin from.
        animator = ValueAnimator.ofFloat(0,0);
        animator.setCurrentPlayTime(0);
        animator.setDuration(TimeUnit.SECONDS.toMillis(1));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Animates from the animator's current value to the given one over one second, for example 0
     * to 1.5 grows the sweep to 180 degrees. Nothing happens unless an animator exists and reports
     * a value, so startLoading or an earlier changeState must come first.
     */
    public void changeState(float value) {

        if(animator != null) {
            Object currentValue = animator.getAnimatedValue();
            if (currentValue != null) {


                // The current value is read before this call, because stopLoading cancels a
                // running animator, clears the field and resets the sweep to 0 until the new
                // animation's first update.
                stopLoading();
                animator = ValueAnimator.ofFloat((Float) currentValue, value);
                animator.setCurrentPlayTime(0);
                animator.setDuration(TimeUnit.SECONDS.toMillis(1));
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setProgress((float) animation.getAnimatedValue());
                    }
                });
                animator.start();
                Timber.i("Change state to "+value);
            }
        }
    }

    /**
     * Only a running animator is cancelled and dropped; a finished one stays in the field, so
     * changeState can still start from its last value. The sweep is reset to 0 in every case.
     */
    public void stopLoading() {
        if(animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas screenCanvas) {
        // don't forget - create our own canvas
        // and draw into it and then draw it onto the screen
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // With no sweep the bitmap stays fully cleared and the view shows nothing.
        if(sweepAngle > 0) {
            // useCenter set to true draws a wedge reaching the center; the oval drawn next erases
            // its middle, leaving only the ring segment.
            canvas.drawArc(outerRect, startAngle, sweepAngle, true, arcPaint);
            canvas.drawOval(innerRect, clearPaint);
        }

        screenCanvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Both dimensions are measured from the width spec, so the height follows the width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // force this view to be square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes skip allocation, since Bitmap.createBitmap rejects a width or height of 0.
        if(w > 0 && h > 0) {
            // A call with an unchanged size keeps the existing bitmap and only lays out the
            // rectangles again.
            if (w != oldw || h != oldh) {
                // throw out our previous bitmap, create a new one
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);
                canvas = new Canvas(bitmap);
            }

            super.onSizeChanged(w, h, oldw, oldh);

            layoutRects();
        } else if (AppUtils.isTestMode()){
            Timber.e(TAG + "onSizeChanged exit");
        }
    }

    public void setStartAngle(int numberOfRound) {
        int tempRound = numberOfRound / 360;
    }
}
