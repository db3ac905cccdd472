/*
 * ArrayAdapter for a list of vehicle rows. Each row shows an image and a make, model and year
 * label taken from the vehicle's stored record, or a launcher icon and generic label when there is
 * none. It also shows the name, a star for the default vehicle, and swipe-revealed delete and edit
 * buttons. The star sends an update through CarStarterApi and only re-flags and re-sorts the list
 * when the response arrives. Delete goes through the two-dialog listener chain into deleteVehicle.
 * A tap without a swipe returns the vehicle id as the activity result and finishes.
 */
package com.sylelio.es2installer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.request.VehicleSettings;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.StoredVehicle;
import com.sylelio.es2installer.ui.activity.EditVehicleActivity;
import com.sylelio.es2installer.util.AppUtils;
import timber.log.Timber;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A custom {@link ArrayAdapter} to adapt vehicles to the item layout of a ListView.
 */
public class VehicleAdapter extends ArrayAdapter<Vehicle>
{

	/**
	 * Static, so every instance shares the list passed to the latest constructor. It is the same
	 * list handed to the superclass, and sortVehicles reorders it in place.
	 */
	private static List<Vehicle> vehicles;
	/**
	 * Package-private so the delete listeners can build dialogs on it and deleteVehicle can finish
	 * it.
	 */
	Activity activity;
	private int                  layoutResId;
	private LayoutInflater       inflater    = null;
	private DatabaseHelper       database;

	public VehicleAdapter(Activity activity, int layoutResourceId, List<Vehicle> vehicles)
	{
		super(activity, layoutResourceId, vehicles);
		this.vehicles = vehicles;
		// Runs before anything else, so the caller's list is reordered too.
		sortVehicles();
		this.activity = activity;
		layoutResId = layoutResourceId;
		inflater = LayoutInflater.from(activity);
		database = DatabaseHelper.getInstance(activity);
	}

	/**
	 * Returns without a request for a null vehicle or one that is already default.
	 */
	private void setDefaultVehicle(final Vehicle selected)
	{
		if (selected == null) {
			return;
		}

		if (selected.isDefault()) {
			return;
		}

		VehicleSettings vehicleQuery = selected.getVehicleQuery();
		// isDefault is false at this point, so this always sets the query to default.
		vehicleQuery.setIsDefault(!selected.isDefault());

		CarStarterApi api = new CarStarterApi(activity);
		try {
			api.updateVehicle(vehicleQuery, new ResponseListener<Void>()
			{
				@Override
				public void onResponse(Response<Void> response)
				{
					// Every vehicle equal to selected becomes default, and its id is saved as the
					// favorite. All other vehicles have the flag cleared.
					for (Vehicle vehicle : vehicles) {
						if (vehicle.equals(selected)) {
							vehicle.setDefault(true);
							setFavorite(vehicle.getId());
						} else {
							vehicle.setDefault(false);
						}
					}

					// Re-sorting moves the new default to the top before the list redraws.
					sortVehicles();
					notifyDataSetChanged();
				}

				@Override
				public void onCode(int code)
				{
					Toast.makeText(activity, R.string.service_not_found_error, Toast.LENGTH_LONG)
					     .show();
				}
			});
		} catch (AppException e) {
			// The exception shows the same service error as a failure code.
			e.printStackTrace();
			Toast.makeText(activity, R.string.service_not_found_error, Toast.LENGTH_LONG)
			     .show();
		}
	}

	private void setFavorite(String vehicleId)
	{
		Timber.d("changeFavorite: " + vehicleId);
		AppPreferences.getInstance()
		              .setFavoriteCar(vehicleId);
	}

	private void sortVehicles()
	{
		if (vehicles == null || vehicles.isEmpty()) {
			return;
		}
		Collections.sort(vehicles, new Comparator<Vehicle>()
		{
			@Override
			public int compare(Vehicle vehicle1, Vehicle vehicle2)
			{
				// Vehicles without a name come after the named ones.
				// Example: [B(default), A, C] sorts to A, B, C by name, then to B, A, C.
				if (vehicle1.getName() == null || vehicle2.getName() == null) {
					// Boolean.compare orders false before true, so a vehicle with a null name
					// sorts after one with a name. Two null names compare equal.
					return Boolean.compare(vehicle1.getName() == null, vehicle2.getName() == null);
				}
				return vehicle1.getName()
						.compareTo(vehicle2.getName());
			}
		});
		// Default vehicle first; the sort is stable so the name order is kept otherwise
		Collections.sort(vehicles, new Comparator<Vehicle>()
		{
			@Override
			public int compare(Vehicle vehicle1, Vehicle vehicle2)
			{
				// The arguments are swapped so that true, meaning default, sorts first.
				return Boolean.compare(vehicle2.isDefault(), vehicle1.isDefault());
			}
		});
	}

	/**
	 * On success, clears the favorite when it is the deleted vehicle's id (ignoring case), then
	 * finishes the activity.
	 */
	final void deleteVehicle(String vehicleId)
	{
		CarStarterApi api = new CarStarterApi(activity);
		try {
			api.deleteVehicle(vehicleId, new ResponseListener<Void>()
			{
				@Override
				public void onResponse(Response<Void> response)
				{

					if (AppPreferences.getInstance()
					                  .getFavoriteCar() != null) {
						// The favorite holds a vehicle id, set by the star even for a vehicle
						// with no stored record.
						if (AppPreferences.getInstance()
						                  .getFavoriteCar()
						                  .equalsIgnoreCase(vehicleId)) {
							AppPreferences.getInstance()
							              .setFavoriteCar(null);
						}
					}

					// Closes the screen after a successful delete without setting a result.
					activity.finish();
				}

				@Override
				public void onCode(int code)
				{
					Toast.makeText(activity, R.string.service_not_found_error, Toast.LENGTH_LONG)
					     .show();
				}
			});
		} catch (AppException e) {
			// Unlike setDefaultVehicle, an AppException here only prints its stack trace and shows
			// no message.
			e.printStackTrace();
		}
	}

	@Override
	public int getCount()
	{
		// Counts the static list, the same list the superclass holds.
		return vehicles.size();
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids move whenever the list is re-sorted.
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(int position, View view, ViewGroup viewGroup)
	{

		// A recycled row is reused as is. The star, image, label and listeners are all set again
		// below on every bind.
		View v = view;
		if (v == null) {
			v = inflater.inflate(layoutResId, viewGroup, false);
		}
		final Vehicle vehicle = vehicles.get(position);
		ConstraintLayout itemLayout = v.findViewById(R.id.constraintLayoutItem);
		Button deleteButton = v.findViewById(R.id.buttonDelete);
		Button saveButton = v.findViewById(R.id.buttonSave);
		ImageButton star = v.findViewById(R.id.imageButtonStar);

		ImageView vehicleImage = v.findViewById(R.id.vehicle_image);
		TextView makeModelYearTextView = v.findViewById(R.id.garage_make_model_year_textview);
		TextView nameVehicle = v.findViewById(R.id.vehicle_name);

		// A null vehicle gets the empty star. Its click still reaches setDefaultVehicle, which
		// returns at once on null.
		star.setImageResource(vehicle != null && vehicle.isDefault() ? R.drawable.ic_star_filled : R.drawable.ic_star);
		star.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				EvoStartApplication.refreshVehicles = true;
				setDefaultVehicle(vehicle);
			}
		});

		if (vehicle != null) {
			// Looks up the stored record by id. Only a found record supplies the make, model and
			// year.
			StoredVehicle storedVehicle = database.getVehicle(vehicle.getId());
			if (storedVehicle != null) {
				String brand = storedVehicle.getVehicleJson()
				                     .getMake()
				                     .getName();
				String model = storedVehicle.getVehicleJson()
				                     .getModel()
				                     .getName();
				String year = String.valueOf(storedVehicle.getVehicleJson()
				                                   .getYear());

				// The drawable name is the make with spaces and dashes removed, in lower case, so
				// "Land Rover" looks up "landrover". getIdentifier returns 0 when no drawable has
				// that name.
				int imageRes = activity.getResources()
				                       .getIdentifier(brand.replace(" ", "")
				                                           .replace("-", "")
				                                           .toLowerCase(), "drawable", activity.getPackageName());
				vehicleImage.setImageResource(imageRes);

				String vehicleTextString = brand + " " + model + " " + year;
				// Text size is picked from the label's length.
				makeModelYearTextView.setTextSize(AppUtils.sizeForLevel(vehicleTextString.length()));
				makeModelYearTextView.setText(vehicleTextString);
			} else {
				vehicleImage.setImageResource(ProductVariant.getInstance()
				                                            .getLauncherIcon());
				makeModelYearTextView.setText(activity.getString(R.string.vehicle));
			}
			nameVehicle.setText(vehicle.getName());
		} else {
			vehicleImage.setImageResource(ProductVariant.getInstance()
			                                            .getLauncherIcon());
			makeModelYearTextView.setText(activity.getString(R.string.vehicle));
		}

		// swiping is set on down and cleared once a move slides the row. An up while it is still
		// set therefore counts as a plain tap and selects this row's vehicle.
		itemLayout.setOnTouchListener(new View.OnTouchListener()
		{
			private float startX;
			private boolean swiping;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						swiping = true;
						break;
					case MotionEvent.ACTION_UP:
						if (swiping) {
							EvoStartApplication.refreshVehicles = true;
							Intent intent = new Intent();
							intent.putExtra("VehicleId", vehicle.getId());
							// The result carries the id under "VehicleId", and the refresh flag is
							// raised before the activity finishes.
							activity.setResult(Activity.RESULT_OK, intent);
							activity.finish();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						float currentX = event.getX();

						if (swiping && startX - currentX > 100) {
							slideLeft();
						} else if (swiping && startX - currentX < -100) {
							slideBack();
						} else {
							break;
						}
						// Reached only after a slide. This is the last case, so control leaves the
						// switch without a break.
						swiping = false;
				}
				return true;
			}

			private void slideLeft()
			{
				// Shifts by twice the delete button's width, so a 150 px button moves the row 300
				// px left.
				int width = deleteButton.getWidth() * 2;
				itemLayout.animate().translationX(-width);
			}

			private void slideBack()
			{
				itemLayout.animate().translationX(0);
			}
		});

		// A new listener on each bind ties the delete dialogs to this row's vehicle.
		deleteButton.setOnClickListener(new DeleteClickListener(this, vehicle));
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Save opens the edit screen for this row's vehicle rather than saving anything
				// here.
				EditVehicleActivity.launch(activity, vehicle);
			}
		});

		return v;
	}
}
