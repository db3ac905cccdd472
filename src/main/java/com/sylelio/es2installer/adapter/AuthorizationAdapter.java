/*
 * Fills a list with one row per vehicle authorization and lets the user revoke some of them.
 * getView binds each row from the shared list and attaches a RevokeClickListener, which asks for
 * confirmation. On yes, ConfirmRevokeListener calls back into revokeAuthorization, which sends the
 * revoke request and recreates the hosting activity on success so the screen and its list are
 * built again.
 */
package com.sylelio.es2installer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.services.models.VehicleAuthorization;

import java.util.List;

public class AuthorizationAdapter extends ArrayAdapter<VehicleAuthorization> {

    private LayoutInflater inflater;
    private List<VehicleAuthorization> authorizations;
    private int layoutResId;
    /**
     * Adapter-wide switch combined with each authorization's own flag; when false, no row shows a
     * revoke button.
     */
    Boolean canRevoke;
    Activity activity;

    public AuthorizationAdapter(Activity activity, int layoutResourceId, List<VehicleAuthorization> authorizations, Boolean canRevoke) {

        super(activity, layoutResourceId, authorizations);

        this.canRevoke = canRevoke;
        this.authorizations = authorizations;
        this.activity = activity;
        this.layoutResId = layoutResourceId;
        inflater = LayoutInflater.from(activity);
    }


    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot and not the authorization when the
        // list changes.
        return position;
    }

    @Override
    public int getCount() {
        return authorizations.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        // The row view may be recycled, so every view below is set on each bind rather than only
        // after inflation.
        final VehicleAuthorization authorization = authorizations.get(position);

        final Button button = convertView.findViewById(R.id.button_authorization_revoke);
        TextView permissionType = convertView.findViewById(R.id.permission_type);
        TextView permissionName = convertView.findViewById(R.id.permission_name);

        // Revocable only when all three hold: the row is not the owner, the authorization itself
        // allows revocation, and the adapter allows it.
        final Boolean revoke = !authorization.isOwner() && authorization.isCanRevoke() && canRevoke;

        permissionType.setVisibility(authorization.isActivated()?View.GONE:View.VISIBLE);
        permissionType.setText(authorization.isOwner()?R.string.authorization_type_transfert:R.string.authorization_type_access);
        permissionName.setText(authorization.isActivated()?authorization.getFirstName() + " " + authorization.getLastName():authorization.getActivationCode());
        // INVISIBLE rather than GONE keeps the button's space in the row layout.
        button.setVisibility(revoke ? View.VISIBLE : View.INVISIBLE);
        button.setText(R.string.revoke_hack);
        button.setTag(position);
        // A new listener per bind ties the click to this row's authorization and replaces any
        // listener left from an earlier row.
        button.setOnClickListener(new RevokeClickListener(this, authorization));
        return convertView;
    }

    final void revokeAuthorization(VehicleAuthorization authorization){
        CarStarterApi api = new CarStarterApi(activity);
        try {

            // A code callback only shows the error toast; a response recreates the activity.
            api.revokeVehicleAuthorization(authorization.getId(), new ResponseListener<Void>() {
                @Override
                public void onCode(int code) {
                    Toast.makeText(activity, R.string.authorization_revoked_error, Toast.LENGTH_LONG).show();
                }
                @Override
                public void onResponse(Response<Void> response) {
                    activity.recreate();
                }
            });

        } catch (AppException e) {
            // An AppException is printed and shows the same error toast as a code callback.
            e.printStackTrace();
            Toast.makeText(activity, R.string.authorization_revoked_error, Toast.LENGTH_LONG).show();
        }
    }
}
