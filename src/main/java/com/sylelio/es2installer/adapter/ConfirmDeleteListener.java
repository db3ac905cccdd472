/*
 * Handles the yes button of the second deletion dialog. It raises the app's vehicle refresh flag
 * and then asks the adapter to delete the vehicle.
 */
package com.sylelio.es2installer.adapter;

import android.content.DialogInterface;

import com.sylelio.es2installer.EvoStartApplication;

class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
	final DeleteDialogListener dialogListener;

	ConfirmDeleteListener(DeleteDialogListener dialogListener)
	{
		this.dialogListener = dialogListener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		EvoStartApplication.refreshVehicles = true;
		final DeleteClickListener clickListener = dialogListener.clickListener;
		// Goes back through the dialog listener to the click listener to find the adapter and the
		// vehicle id.
		clickListener.adapter.deleteVehicle(clickListener.vehicle.getId().toString());
	}
}
