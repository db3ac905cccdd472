/*
 * Butter Knife binding for MainActivity. The constructor looks up each view in the given hierarchy
 * by resource id and assigns it to the matching activity field, and unbind clears those same
 * fields again. findRequiredViewAsType throws an exception naming the field when an id is absent
 * or the view has another type, so a layout change surfaces at bind time. The binding holds the
 * activity until unbind, which may be called only once.
 */
package com.sylelio.es2installer.ui.activity;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class MainActivity_ViewBinding implements Unbinder {

    /**
     * Kept only so unbind can reach the activity; unbind nulls it, which also marks the binding as
     * cleared.
     */
    private MainActivity target;

    /**
     * source is the view whose hierarchy is searched. If one lookup throws, the fields after it
     * stay unset.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // The quoted description only feeds the exception message, naming the field that failed to
        // bind.
        target.textViewVersion = Utils.findRequiredViewAsType(source, R.id.textViewVersion, "field 'textViewVersion'",
                TextView.class);
        // Field and id names differ here: R.id.title fills mTextViewTitle.
        target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTextViewTitle'",
                TextView.class);
        target.mImageViewDealer = Utils.findRequiredViewAsType(source, R.id.imageViewDealer, "field 'mImageViewDealer'",
                ImageView.class);
        target.mTextViewRPM = Utils.findRequiredViewAsType(source, R.id.textViewRPM, "field 'mTextViewRPM'", TextView.class);
        target.textViewBattery = Utils.findRequiredViewAsType(source, R.id.textViewBattery, "field 'textViewBattery'",
                TextView.class);
        target.textViewTemperature = Utils.findRequiredViewAsType(source, R.id.textViewTemperature,
                "field 'textViewTemperature'", TextView.class);
        // Declared as the support-library ViewPager, so the layout element must be that class or a
        // subclass.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        // The two page-indicator dots come from the ids dot1_imageView and dot2_imageView.
        target.horizontalPagerIndicator1 = Utils.findRequiredViewAsType(source, R.id.dot1_imageView, "field 'horizontalPagerIndicator1'",
                ImageView.class);
        target.horizontalPagerIndicator2 = Utils.findRequiredViewAsType(source, R.id.dot2_imageView, "field 'horizontalPagerIndicator2'",
                ImageView.class);
        target.imageViewCarOutline = Utils.findRequiredViewAsType(source, R.id.imageViewCarOutline, "field 'imageViewCarOutline'",
                ImageView.class);
        target.imageViewCarBase = Utils.findRequiredViewAsType(source, R.id.imageViewCarBase, "field 'imageViewCarBase'",
                ImageView.class);
        target.mImageViewDoor = Utils.findRequiredViewAsType(source, R.id.imageViewDoor, "field 'mImageViewDoor'",
                ImageView.class);
        target.mImageViewTrunkOrHood = Utils.findRequiredViewAsType(source, R.id.imageViewTrunkOrHood, "field 'mImageViewTrunkOrHood'",
                ImageView.class);
        // engineControl is the ConstraintLayout with id constraintLayout0.
        target.engineControl = Utils.findRequiredViewAsType(source, R.id.constraintLayout0, "field 'engineControl'",
                ConstraintLayout.class);
        // textViewCountdown is where CountdownUpdater writes the remaining mm:ss time.
        target.textViewCountdown = Utils.findRequiredViewAsType(source, R.id.textView_countdown, "field 'textViewCountdown'",
                TextView.class);
        target.textView_runtime = Utils.findRequiredViewAsType(source, R.id.textView_runtime, "field 'textView_runtime'",
                TextView.class);
        target.textView_engine_back = Utils.findRequiredViewAsType(source, R.id.textView_engine_back, "field 'textView_engine_back'",
                TextView.class);
        target.textView_stop = Utils.findRequiredViewAsType(source, R.id.textView_stop, "field 'textView_stop'",
                TextView.class);
        target.textView_engine_front = Utils.findRequiredViewAsType(source, R.id.textView_engine_front, "field 'textView_engine_front'",
                TextView.class);
        target.textView_start = Utils.findRequiredViewAsType(source, R.id.textView_start, "field 'textView_start'",
                TextView.class);
        target.imageButtonMap = Utils.findRequiredViewAsType(source, R.id.imageButtonMap, "field 'imageButtonMap'",
                ImageButton.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
                Toolbar.class);
        target.mainBackground = Utils.findRequiredViewAsType(source, R.id.main_background, "field 'mainBackground'",
                CoordinatorLayout.class);
        target.mSlideUpPanel = Utils.findRequiredViewAsType(source, R.id.slideUpPanel, "field 'mSlideUpPanel'",
                LinearLayout.class);
        target.mSlideUpPanelControlPart = Utils.findRequiredViewAsType(source, R.id.slideUpPanelControlPart, "field 'mSlideUpPanelControlPart'",
                RelativeLayout.class);
        // mTextViewMessage receives the status text set by EngineTouchListener, StartHoldTimer and
        // StartCommandCallback.
        target.mTextViewMessage = Utils.findRequiredViewAsType(source, R.id.textViewMessage, "field 'mTextViewMessage'",
                TextView.class);
        // actionBar is the AppBarLayout with id action_bar, separate from the Toolbar bound above.
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'",
                AppBarLayout.class);
    }

    /**
     * Undoes the constructor's work, clearing the fields in the same order.
     */
    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing the binding's own reference first is what makes a repeated call hit the check
        // above.
        this.target = null;

        // Every view field set in the constructor is nulled, so the activity keeps no reference to
        // the old hierarchy. Any use of these fields after unbind throws NullPointerException.
        target.textViewVersion = null;
        target.mTextViewTitle = null;
        target.mImageViewDealer = null;
        target.mTextViewRPM = null;
        target.textViewBattery = null;
        target.textViewTemperature = null;
        target.viewPager = null;
        target.horizontalPagerIndicator1 = null;
        target.horizontalPagerIndicator2 = null;
        target.imageViewCarOutline = null;
        target.imageViewCarBase = null;
        target.mImageViewDoor = null;
        target.mImageViewTrunkOrHood = null;
        target.engineControl = null;
        target.textViewCountdown = null;
        target.textView_runtime = null;
        target.textView_engine_back = null;
        target.textView_stop = null;
        target.textView_engine_front = null;
        target.textView_start = null;
        target.imageButtonMap = null;
        target.toolbar = null;
        target.mainBackground = null;
        target.mSlideUpPanel = null;
        target.mSlideUpPanelControlPart = null;
        target.mTextViewMessage = null;
        target.actionBar = null;
    }
}
