/*
 * Shows an in-app banner for each notification broadcast while a subclass activity is in the
 * foreground. onResume registers notificationReceiver for the "EvoStartNotification" action and
 * onPause unregisters it, so banners appear only between those two calls. A received intent goes
 * to onNotificationReceived, which subclasses may override. By default that method hands the
 * intent to NotificationUtils.showNotificationDialog together with bannerClickHandler, and
 * clicking the banner reopens MainActivity for the notification's vehicle.
 */
package com.sylelio.es2installer.services.gcm.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;

import com.sylelio.es2installer.ui.activity.EvoStartBaseActivity;
import com.sylelio.es2installer.ui.activity.MainActivity;

public abstract class NotificationBaseActivity extends EvoStartBaseActivity {

    // Opens the vehicle of the clicked notification banner
    OnClickWrapper bannerClickHandler = new OnClickWrapper("OnClickBanner", new SuperToast.OnClickListener() {
        @Override
        public void onClick(View view, Parcelable intentInfo) {
            // The cast holds because showNotificationDialog passes the notification Intent itself
            // as the banner's click payload.
            Intent notification = (Intent) intentInfo;
            String vehicleId = notification.getStringExtra("VehicleId");
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP closes the activities above an existing MainActivity in the task instead
            // of stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("VehicleId", vehicleId);
            getActivity().finish();
            getActivity().startActivity(intent);
        }
    });

    @Override
    public void onResume() {

        super.onResume();

        IntentFilter notificationFilter = new IntentFilter("EvoStartNotification");
        registerAppReceiver(notificationReceiver, notificationFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != notificationReceiver) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered at this point; that case is caught and only logged.
                unregisterReceiver(notificationReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    // This method will be called when a notification broadcast is received
    protected void onNotificationReceived(Intent notification) {
        NotificationUtils.showNotificationDialog(this, notification, bannerClickHandler);
    }

    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNotificationReceived(intent);
            // Sets the result code that an ordered broadcast passes back to its sender.
            setResultCode(Activity.RESULT_OK);
        }
    };

    /**
     * Lets the anonymous click listener reach the activity, since a bare this inside the listener
     * would mean the listener.
     */
    public Activity getActivity() {
        return this;
    }
}
