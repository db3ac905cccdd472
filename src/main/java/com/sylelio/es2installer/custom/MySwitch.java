/*
 * On/off switch built from an inflated layout: a cover button receives the touches, a foreground
 * layer slides sideways and a background layer fades in or out to show the state. A tap toggles
 * the state, and a horizontal drag of more than 100 pixels sets it by direction; the touching flag
 * lets each touch sequence change it at most once. setChecked updates the public checked field,
 * starts both animations and notifies the one registered listener, and onLayout moves the
 * foreground again once its width is known.
 */
package com.sylelio.es2installer.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.AppUtils;

import timber.log.Timber;

public class MySwitch extends FrameLayout implements View.OnTouchListener {

    /**
     * Read once at class load; gates the Timber logging in onTouch.
     */
    private static final boolean debug = AppUtils.isTestMode();
    private Button coverButton;
    private FrameLayout foregroundLayout;
    private LinearLayout backgroundLayout;
    /**
     * Public, but writing it directly skips the animations and listener call that setChecked
     * performs.
     */
    public boolean checked;
    private OnCheckedChangeListener listener;
    /**
     * True from ACTION_DOWN until this touch sequence has changed the state or ended; later moves
     * and the release are then ignored.
     */
    private boolean touching;
    private float touchStartX;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MySwitch mySwitch, boolean isChecked);
    }

    public MySwitch(Context context) {
        super(context);
        init();
    }

    public MySwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        FrameLayout.inflate(getContext(), R.layout.layout_my_switch, this);

        coverButton = findViewById(R.id.buttonCover);
        foregroundLayout = findViewById(R.id.layoutForeground);
        backgroundLayout = findViewById(R.id.layoutBackground);
        TextView textOn = findViewById(R.id.textOn);
        TextView textOff = findViewById(R.id.textOff);
        // Touches are handled on the cover button, so x positions in onTouch are in the button's
        // coordinates.
        coverButton.setOnTouchListener(this);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(!touching) {
                    // A drag already handled this touch, so the release must not toggle the state
                    // back.
                    return true;
                }

                if(debug) {
                    Timber.i("ACTION_CANCEL || ACTION_UP");
                }

                if(!checked) {
                    setChecked(true);
                } else {
                    setChecked(false);
                }
                touching = false;

                break;
            case MotionEvent.ACTION_MOVE:
                float currentTouchX = event.getX();

                // Moving left more than 100 pixels forces off: starting at x=300 and reaching
                // x=190 gives 110 and unchecks.
                if(touching && touchStartX - currentTouchX > 100.0) {
                    if(debug) {
                        Timber.i("movement left: " + (touchStartX - event.getX()));
                    }

                    if(checked) {
                        setChecked(false);
                    }
                    touching = false;

                } else if(touching && touchStartX - currentTouchX < -100.0) {
                    if(debug) {
                        Timber.i("movement right" + (event.getX() - touchStartX));
                    }
                    if(!checked) {
                        setChecked(true);
                    }
                    touching = false;
                }
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this listener.
        return true;
    }

    public void setChecked(boolean isChecked) {
        if(isChecked) {
            // Slides the foreground right by its own width; before the first layout that width is
            // 0, which onLayout makes up for.
            int parentWidth = foregroundLayout.getWidth();
            checked = true;
            foregroundLayout.animate().translationX(parentWidth);
            backgroundLayout.animate().alpha(1);
        } else {
            checked = false;
            foregroundLayout.animate().translationX(0);
            backgroundLayout.animate().alpha(0);
        }
        // The listener is called on every setChecked, even when the state did not change.
        if(listener != null) {
            listener.onCheckedChanged(this, isChecked);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // setChecked(true) before the first layout moved the foreground by a width of 0; it moves
        // once the foreground has its width.
        if (changed && checked) {
            foregroundLayout.animate().translationX(foregroundLayout.getWidth());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the cover button is disabled, so touches stop reaching onTouch; setChecked still
        // works from code and the switch's own enabled flag is left as it was.
        coverButton.setEnabled(enabled);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

}
