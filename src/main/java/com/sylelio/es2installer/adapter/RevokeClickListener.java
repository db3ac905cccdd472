/*
 * Handles a press on a row's revoke button by showing a yes/no confirmation dialog in the
 * adapter's activity. Yes hands this listener, with its captured adapter and authorization, to
 * ConfirmRevokeListener, which runs the revoke; no only closes the dialog.
 */
package com.sylelio.es2installer.adapter;

import android.view.View;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.services.models.VehicleAuthorization;

class RevokeClickListener implements View.OnClickListener {
    final VehicleAuthorization authorization;
    final AuthorizationAdapter adapter;

    RevokeClickListener(AuthorizationAdapter adapter, VehicleAuthorization authorization) {
        this.adapter = adapter;
        this.authorization = authorization;
    }

    @Override
    public void onClick(View view) {
        new android.support.v7.app.AlertDialog.Builder(adapter.activity)
                .setTitle(R.string.conductor_removal)
                .setMessage(R.string.remove_conductor_question_confirm)
                .setPositiveButton(R.string.common_action_yes, new ConfirmRevokeListener(this))
                .setNegativeButton(R.string.common_action_no, null)
                .show();
    }
}
