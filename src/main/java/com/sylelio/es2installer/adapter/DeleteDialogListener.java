/*
 * Second confirmation step. The first dialog's yes opens a dialog with a stronger message, and
 * only that dialog's yes passes control on to ConfirmDeleteListener.
 */
package com.sylelio.es2installer.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.sylelio.es2installer.R;

class DeleteDialogListener implements DialogInterface.OnClickListener
{
	/**
	 * Kept so the next listener can reach the adapter and the vehicle through it.
	 */
	final DeleteClickListener clickListener;

	DeleteDialogListener(DeleteClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		new AlertDialog.Builder(clickListener.adapter.activity)
				.setTitle(R.string.vehicle_deletion)
				.setMessage(R.string.remove_vehicle_question_confirm)
				.setPositiveButton(R.string.common_action_yes, new ConfirmDeleteListener(this))
				.setNegativeButton(R.string.common_action_no, null)
				.show();
	}
}
