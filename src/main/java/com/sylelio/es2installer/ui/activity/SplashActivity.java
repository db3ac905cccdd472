/*
 * Splash screen that spins a loading image, picks the logo for the product variant and shows a
 * vehicle picture while a two-second timer decides the next screen. The timer posted by
 * scheduleNavigation opens the EULA, login or main screen and finishes this one, and onDestroy
 * removes it through the shared handler. The car picture comes from the last or favourite car: a
 * remote image when vehicle information is known, else a stored image from the local database,
 * else whatever the image view already holds.
 */
package com.sylelio.es2installer.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.network.models.getSylelioVehicles.VehicleInformation;
import com.sylelio.es2installer.services.gcm.notifications.NotificationUtils;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.StoredVehicle;
import com.sylelio.es2installer.util.AppUtils;
import com.sylelio.es2installer.util.GlideHelper;
import com.sylelio.es2installer.util.NetworkUtils;

public class SplashActivity extends EvoStartBaseActivity {

    /**
     * Shared by scheduleNavigation and onDestroy so the pending navigation can be cancelled.
     */
    private Handler handler = new Handler();

    @BindView(R.id.imageViewLoading)
    ImageView imageViewLoading;

    @BindView(R.id.imageViewCar)
    ImageView imageViewCar;

    @BindView(R.id.imageViewLogo)
    ImageView imageViewLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        // The push registration id is refreshed only with a session and a network connection.
        if (((EvoStartApplication) getApplication()).hasSession() && NetworkUtils.isConnected(this)) {
            NotificationUtils.updateRegistrationIdOnServer(this);
        }

        final float degree = 0f;

        // A full turn around the image's centre (0.5 of its own width and height), restarting
        // every 1000 ms at constant speed with no repeat limit.
        RotateAnimation rotateAnimation = new RotateAnimation(degree, degree + 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        imageViewLoading.startAnimation(rotateAnimation);

        // The navigation timer starts before the image work below, so the early returns in that
        // code do not skip it.
        scheduleNavigation();
        imageViewCar.setVisibility(View.INVISIBLE);
        // Falls back to the favourite car when no last car is stored; lastCar may still be null
        // after this.
        String lastCar = AppPreferences.getInstance().getLastCar();

        if (lastCar == null) {
            lastCar = AppPreferences.getInstance().getFavoriteCar();
        }

        if (ProductVariant.getInstance().isCommando()) {
            imageViewLogo.setImageResource(R.mipmap.commando_logo_splash);
        } else if (ProductVariant.getInstance().isOrbit()) {
            imageViewLogo.setImageResource(R.mipmap.orbit_logo_splash);
        } else if (ProductVariant.getInstance().isAuto360()) {
            imageViewLogo.setImageResource(R.mipmap.auto_360_logo);
        } else if (ProductVariant.getInstance().isVizion()) {
            imageViewLogo.setImageResource(R.mipmap.vizion_logo_splash);
        } else if (ProductVariant.getInstance().isMs3g()) {
            imageViewLogo.setImageResource(R.mipmap.ms3g_logo);
        } else {
            imageViewLogo.setImageResource(R.mipmap.evo_rs_icon);
        }

        if (!ProductVariant.getInstance().isCommando()) {
            // With no car id, or with an installed serial of -1, the image view is just made
            // visible with whatever it holds.
            if (lastCar == null || AppPreferences.getInstance().getInstalledSerialNumber() == -1) {
                showCarImage();
            } else {

                Vehicle vehicle = AppUtils.findVehicleById(lastCar);
                // An unknown vehicle is looked up with serial 0.
                VehicleInformation info = AppUtils.findVehicleInfoBySerial(vehicle != null ? vehicle.getSerialNumber() : 0);

                // Covers two cases: vehicle information found, which loads the remote image, and
                // vehicle id not found. Example: lastCar matches no vehicle, so serial 0 is looked
                // up and, with no information for it, the view is just shown.
                if (vehicle == null || info != null) {

                    if (info != null) {
                        String url = getString(R.string.vehicle_image_url, info.vehicleImageMd5);
                        // The cache key joins the URL with the vehicle's update date, so a new
                        // date forces a fresh download while an unchanged one can be served from
                        // cache.
                        GlideHelper.with(this)
                                .loadString(url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(false)
                                .placeholder(0)
                                .signature(new ObjectKey(url + info.vehicleUpdatedDate))
                                .into(imageViewCar);
                        imageViewCar.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        showCarImage();
                        return;
                    }
                }

                // no vehicle information: fall back to the image stored locally
                StoredVehicle storedVehicle = DatabaseHelper.getInstance(this).getVehicle(lastCar);
                // Reached only with a known vehicle that has no vehicle information.
                if (storedVehicle != null) {

                    byte[] imageBytes = storedVehicle.getData();
                    if (imageBytes != null) {
                        // An undecodable blob falls through to showCarImage below.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        if (bitmap != null) {
                            imageViewCar.setVisibility(View.VISIBLE);
                            imageViewCar.setImageBitmap(bitmap);
                            return;
                        }
                    }
                }
                showCarImage();
                return;
            }
        } else {
            // Commando always shows its fixed vehicle image.
            imageViewCar.setImageResource(R.mipmap.hino_vehicle_splash);
        }
        imageViewCar.setVisibility(View.VISIBLE);
    }

    private void showCarImage() {
        imageViewCar.setVisibility(View.VISIBLE);
    }

    /**
     * After 2000 ms the EULA screen opens until it has been accepted, then the login screen when
     * not logged in, else the main screen; this activity finishes with a fade in every case.
     */
    private void scheduleNavigation() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (!AppPreferences.getInstance().isEulaWarningStatus()) {
                    startActivity(new Intent(SplashActivity.this, EulaWarningActivity.class));

                } else if (!(((EvoStartApplication) getApplication()).isLoggedIn())) {
                    startActivity(new Intent(SplashActivity.this, ConnectionActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }

        }, 2000);// Timeout is in milliseconds
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the two seconds pass opens no next screen.
        handler.removeCallbacksAndMessages(null);
    }

}
