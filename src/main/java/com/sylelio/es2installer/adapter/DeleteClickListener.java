/*
 * Starts vehicle deletion when a row's delete button is tapped. It shows a first yes/no dialog,
 * and only a yes opens the second confirmation through DeleteDialogListener.
 */
package com.sylelio.es2installer.adapter;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.services.models.Vehicle;

class DeleteClickListener implements View.OnClickListener
{

	final VehicleAdapter adapter;
	final Vehicle vehicle;

	DeleteClickListener(VehicleAdapter adapter, final Vehicle vehicle)
	{
		this.adapter = adapter;
		this.vehicle = vehicle;
	}

	@Override
	public void onClick(View v)
	{
		// Each bind builds a new listener, so the dialog uses the vehicle of the row that was
		// tapped. A no closes the dialog with a null listener, and nothing is deleted.
		new AlertDialog.Builder(adapter.activity)
				.setTitle(R.string.vehicle_deletion)
				.setMessage(R.string.remove_vehicle_question)
				.setPositiveButton(R.string.common_action_yes, new DeleteDialogListener(this))
				.setNegativeButton(R.string.common_action_no, null)
				.show();
	}
}
