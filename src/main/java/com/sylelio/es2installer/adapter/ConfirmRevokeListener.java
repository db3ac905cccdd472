package com.sylelio.es2installer.adapter;

import android.content.DialogInterface;

class ConfirmRevokeListener implements DialogInterface.OnClickListener {

    final RevokeClickListener revokeListener;


    ConfirmRevokeListener(RevokeClickListener revokeClickListener) {
        this.revokeListener = revokeClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Revokes the authorization captured at bind time. The button index is ignored.
        revokeListener.adapter.revokeAuthorization(revokeListener.authorization);
    }
}
