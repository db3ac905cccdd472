/*
 * Shows one vehicle's command history for the current user and can delete it. onCreate binds the
 * views, attaches an adapter built on the commands list, titles the screen with the vehicle's
 * make, model and year, then calls loadHistory. loadHistory and deleteHistory each check the
 * network first. Each then sends a request keyed by the stored user email and the static
 * vehicleId. Only a status code of 0 leads them to replace or empty the list handed to the
 * adapter. Deletion runs only after the user confirms the dialog opened by onDeleteHistoryClicked.
 */
package com.sylelio.es2installer.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.adapter.CommandHistoryAdapter;
import com.sylelio.es2installer.api.ResultCallback;
import com.sylelio.es2installer.api.ServicesClient;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.network.models.ServerStatus;
import com.sylelio.es2installer.network.models.ServicesApi;
import com.sylelio.es2installer.network.models.commandHistory.deleteCommands.DeleteCommandsRequest;
import com.sylelio.es2installer.network.models.commandHistory.deleteCommands.DeleteCommandsResponse;
import com.sylelio.es2installer.network.models.commandHistory.getCommands.CommandInformation;
import com.sylelio.es2installer.network.models.commandHistory.getCommands.CommandsHistoryRequest;
import com.sylelio.es2installer.network.models.commandHistory.getCommands.CommandsHistoryResponse;
import com.sylelio.es2installer.network.models.commandHistory.getCommands.CommandsHistoryResult;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.VehicleJson;
import com.sylelio.es2installer.store.MakeJson;
import com.sylelio.es2installer.store.ModelJson;
import com.sylelio.es2installer.store.StoredVehicle;
import com.sylelio.es2installer.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandsHistoryActivity extends AuthenticatedActivity implements View.OnClickListener {

    private final static String TAG = CommandsHistoryActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.vehicle_name)
    TextView vehicleName;
    @BindView(R.id.history_recyclerview)
    RecyclerView historyRecyclerview;
    @BindView(R.id.imageButtonBack)
    ImageButton buttonBack;

    /**
     * Static, so one value is shared by every instance. MainActivity sets it before opening this
     * screen; onCreate and both requests read it.
     */
    static String vehicleId;
    /**
     * Built once in onCreate; both request callbacks give it the list to show.
     */
    private CommandHistoryAdapter historyAdapter;

    /**
     * Starts empty, so the adapter has a list before any reply. loadHistory later points this
     * field at the server's list, and deleteHistory then clears that list.
     */
    private List<CommandInformation> commands = new ArrayList<>();

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageButtonBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commands_history);
        // Must follow setContentView, so the bound fields exist before the toolbar and back button
        // are set up.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        buttonBack.setOnClickListener(this);

        // The adapter also gets the stored user email, the same value both requests send as the
        // user id.
        historyAdapter = new CommandHistoryAdapter(this, commands, AppPreferences.getInstance().getUserEmail());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        historyRecyclerview.setLayoutManager(layoutManager);
        historyRecyclerview.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerview.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        historyRecyclerview.setAdapter(historyAdapter);

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        // Looks up the locally stored vehicle by the static id; an unknown vehicle takes the
        // placeholder branch.
        StoredVehicle storedVehicle = dbHelper.getVehicle(vehicleId);
        if (storedVehicle == null) {
            // Placeholder vehicle when it is not stored locally
            MakeJson makeJson = new MakeJson();
            makeJson.setName(getString(R.string.vehicle));
            ModelJson modelJson = new ModelJson();
            modelJson.setName("");
            VehicleJson vehicleJson = new VehicleJson();
            vehicleJson.setMake(makeJson);
            vehicleJson.setModel(modelJson);
            storedVehicle = new StoredVehicle();
            // The placeholder's name is the id, but the title below reads only make, model and
            // year. So it shows the vehicle string followed by an empty model.
            storedVehicle.setName(vehicleId);
            storedVehicle.setVehicleJson(vehicleJson);
        }
        // A year of 0 gives an empty suffix. For example, make "X", model "" and year
        // 0 format as "X  ", with two trailing spaces.
        String year = storedVehicle.getVehicleJson().getYear() != 0L ? String.valueOf(storedVehicle.getVehicleJson().getYear()) : "";
        String make = storedVehicle.getVehicleJson().getMake().getName();
        String model = storedVehicle.getVehicleJson().getModel().getName();
        vehicleName.setText(String.format(Locale.getDefault(), "%s %s %s", make, model, year));

        // Runs after the adapter is attached, so a reply can update the list at once.
        loadHistory();
    }

    /**
     * Takes a View, which fits a click handler's signature, and only asks for confirmation. OK
     * deletes and dismisses. Cancel, or backing out of the cancelable dialog, only closes it.
     */
    public void onDeleteHistoryClicked(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning)).setMessage(getString(R.string.delete_history_warning_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteHistory();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteHistory() {
        // When offline, a toast is shown, no request goes out and the list stays as it is.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToast(this, getString(R.string.no_network_connection));
            return;
        }

        DeleteCommandsRequest request = new DeleteCommandsRequest();
        request.userId = AppPreferences.getInstance().getUserEmail();
        request.vehicleId = vehicleId;

        ServicesApi servicesApi = new ServicesApi(this, 2);
        new ServicesClient(servicesApi).deleteCommands(request, new ResultCallback<DeleteCommandsResponse>() {
            @Override
            public void onSuccess(DeleteCommandsResponse response) {
                if (response != null) {
                    ServerStatus status = response.status;
                    // A status code of 0 is the only one taken as success. The same list object is
                    // then cleared and handed back, so the adapter shows it empty. A null
                    // response, another code or onError leaves the list unchanged.
                    if (status != null && status.code == 0) {
                        commands.clear();
                        historyAdapter.setCommands(commands);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    private void loadHistory() {
        // When offline, nothing is requested and the list stays empty.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToast(this, getString(R.string.no_network_connection));
            return;
        }

        CommandsHistoryRequest request = new CommandsHistoryRequest();
        request.userId = AppPreferences.getInstance().getUserEmail();
        request.vehicleId = vehicleId;

        ServicesApi servicesApi = new ServicesApi(this, 2);
        new ServicesClient(servicesApi).getCommands(request, new ResultCallback<CommandsHistoryResponse>() {
            @Override
            public void onSuccess(CommandsHistoryResponse response) {
                if (response != null) {
                    ServerStatus status = response.status;
                    if (status != null && status.code == 0) {
                        CommandsHistoryResult result = response.result;
                        // A missing result or list keeps the current one. Otherwise the field is
                        // replaced by the server's list rather than filled from it.
                        if (result != null && result.commands_list != null) {
                            commands = result.commands_list;
                            historyAdapter.setCommands(commands);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }
}
