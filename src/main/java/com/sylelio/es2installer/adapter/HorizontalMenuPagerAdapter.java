/*
 * Builds a two-page horizontal menu of car command buttons and forwards every button press and
 * page selection to one HorizontalMenuListener. Page one holds trunk, stop and extend. Page two
 * holds aux 1, aux 2 and valet, and its views are kept in fields when it is instantiated so
 * setAuxItem and getPageTwoLayout can reach them later. The same object is also the pager's page
 * change listener and must be registered with the pager for onPageSelected to reach the listener.
 */
package com.sylelio.es2installer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelio.es2installer.R;

public class HorizontalMenuPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    private LinearLayout pageTwoLayout;
    private ImageView aux1Image;
    private ImageView aux2Image;
    private TextView aux1Label;
    private TextView aux2Label;
    private HorizontalMenuListener listener;
    /**
     * Page layouts in display order; getCount and instantiateItem both index this array.
     */
    private int[] pageLayouts = {R.layout.horizontal_menu_page1, R.layout.horizontal_menu_page2};

    public HorizontalMenuPagerAdapter(Context context, HorizontalMenuListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pageLayouts.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(pageLayouts[position], container, false);

        // Position 0 gets the trunk, stop and extend buttons; every other position is wired as
        // page two.
        if(position == 0){

            Button trunkButton = layout.findViewById(R.id.buttonTrunk);
            Button stopButton = layout.findViewById(R.id.buttonStop);
            Button extendButton = layout.findViewById(R.id.button_extend);

            trunkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onTrunk();
                }
            });

            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onStop();
                }
            });

            extendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onExtend();
                }
            });
        } else {

            Button aux1Button = layout.findViewById(R.id.buttonAux1);
            Button aux2Button = layout.findViewById(R.id.buttonAux2);
            Button valetButton = layout.findViewById(R.id.buttonValet);

            // These fields are overwritten each time page two is inflated, so they point at the
            // views of the most recently instantiated page two.
            aux1Image = layout.findViewById(R.id.imageViewAux1);
            aux2Image = layout.findViewById(R.id.imageViewAux2);
            aux1Label = layout.findViewById(R.id.textViewAux1);
            aux2Label = layout.findViewById(R.id.textViewAux2);

            aux1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onAux1();
                }
            });

            aux2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onAux2();
                }
            });

            valetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onValet();
                }
            });

            pageTwoLayout = layout.findViewById(R.id.horizontal_pager_page2_linearlayout);
        }

        // The inflated view itself is the page object, which the identity check in isViewFromObject
        // relies on.
        container.addView(layout);
        return layout;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only this page change callback does anything; it passes the selected index, 0 or 1, to
        // the listener.
        listener.onPageSelected(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view added in instantiateItem; the aux fields keep their references to
        // it.
        container.removeView((View) object);
    }

    /**
     * auxNumber 0 updates the first aux slot and 1 the second, with image a drawable resource id;
     * other numbers do nothing. Page two must have been instantiated first, since the aux views
     * are assigned only there.
     */
    public void setAuxItem(final int auxNumber, final int image, final String imageLabel){

        switch (auxNumber){
            case 0:
                Drawable drawableAux1 = android.support.v4.content.ContextCompat.getDrawable(context, image);
                aux1Image.setImageDrawable(drawableAux1);
                aux1Label.setText(imageLabel);
                break;
            case 1:
                Drawable drawableAux2 = android.support.v4.content.ContextCompat.getDrawable(context, image);
                aux2Image.setImageDrawable(drawableAux2);
                aux2Label.setText(imageLabel);
                break;
        }
    }

    /**
     * Returns null until page two has been instantiated.
     */
    public LinearLayout getPageTwoLayout(){

        return pageTwoLayout;
    }

    /**
     * Callbacks the menu sends: one per button on either page, plus the page index on selection.
     */
    public interface HorizontalMenuListener {

        void onPageSelected(int position);
        void onTrunk();
        void onStop();
        void onExtend();
        void onAux1();
        void onAux2();
        void onValet();
    }
}
