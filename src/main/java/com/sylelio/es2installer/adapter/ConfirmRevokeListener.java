package com.sylelio.es2installer.adapter;

import android.content.DialogInterface;

class ConfirmRevokeListener implements DialogInterface.OnClickListener {

    final RevokeClickListener revokeListener;


    ConfirmRevokeListener(RevokeClickListener revokeClickListener) {
        this.revokeListener = revokeClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Revokes the authorization captured at bind time. The button index i is ignored.
        revokeListener.adapter.revokeAuthorization(revokeListener.authorization);
    }
}
