/*
 * Main engine screen. onCreate binds the views, then picks a vehicle through selectVehicle;
 * onResume or the garage result can pick one again later. Every command goes through
 * dispatchCommand to CarStarterApi with a listener, and the replies change the shared
 * countdownActive flag. startCountdown and onEngineStopped set that flag, and showEngineFace reads
 * it to choose which face to show. Views and menuAdapter must exist before selectVehicle runs,
 * because it writes the title and posts showAuxItems.
 */
package com.sylelio.es2installer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.adapter.HorizontalMenuPagerAdapter;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.custom.CircleViewGrey;
import com.sylelio.es2installer.custom.CircleViewRed;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.request.CarCommandRequest;
import com.sylelio.es2installer.services.models.AuxOption;
import com.sylelio.es2installer.services.models.CarCommand;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.services.models.VehicleAuxOption;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.AuxResources;
import com.sylelio.es2installer.util.AppUtils;
import com.sylelio.es2installer.util.OpenPart;
import com.sylelio.es2installer.util.VehicleAlarms;

import java.util.List;

/**
 * Main screen. Holding the engine control starts or stops the selected vehicle, the countdown
 * shows the remaining run time, and the menu pages send the other commands. The selected vehicle
 * is remembered as the last car.
 */
public class MainActivity extends AuthenticatedActivity {

    /**
     * Run time of a remote start in seconds. Nothing in the server's replies gives it.
     */
    static final int COUNTDOWN_SECONDS = 15 * 60;

    /**
     * onActivityResult only accepts a vehicle choice when the result comes back with this code and
     * RESULT_OK.
     */
    private static final int GARAGE_REQUEST_CODE = 1;

    @BindView(R.id.textViewVersion)
    TextView textViewVersion;
    @BindView(R.id.title)
    TextView mTextViewTitle;
    @BindView(R.id.imageViewDealer)
    ImageView mImageViewDealer;
    @BindView(R.id.textViewRPM)
    TextView mTextViewRPM;
    @BindView(R.id.textViewBattery)
    TextView textViewBattery;
    @BindView(R.id.textViewTemperature)
    TextView textViewTemperature;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.dot1_imageView)
    ImageView horizontalPagerIndicator1;
    @BindView(R.id.dot2_imageView)
    ImageView horizontalPagerIndicator2;
    @BindView(R.id.imageViewCarOutline)
    ImageView imageViewCarOutline;
    @BindView(R.id.imageViewCarBase)
    ImageView imageViewCarBase;
    @BindView(R.id.imageViewDoor)
    ImageView mImageViewDoor;
    @BindView(R.id.imageViewTrunkOrHood)
    ImageView mImageViewTrunkOrHood;
    @BindView(R.id.constraintLayout0)
    ConstraintLayout engineControl;
    @BindView(R.id.textView_countdown)
    TextView textViewCountdown;
    @BindView(R.id.textView_runtime)
    TextView textView_runtime;
    @BindView(R.id.textView_engine_back)
    TextView textView_engine_back;
    @BindView(R.id.textView_stop)
    TextView textView_stop;
    @BindView(R.id.textView_engine_front)
    TextView textView_engine_front;
    @BindView(R.id.textView_start)
    TextView textView_start;
    @BindView(R.id.imageButtonMap)
    ImageButton imageButtonMap;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.main_background)
    CoordinatorLayout mainBackground;
    @BindView(R.id.slideUpPanel)
    LinearLayout mSlideUpPanel;
    @BindView(R.id.slideUpPanelControlPart)
    RelativeLayout mSlideUpPanelControlPart;
    @BindView(R.id.textViewMessage)
    TextView mTextViewMessage;
    @BindView(R.id.action_bar)
    AppBarLayout actionBar;

    // false while the engine is stopped: the engine control then holds to Start, else to Stop.
    boolean countdownActive;
    CountDownTimer timer;
    /**
     * These two are found by id in onCreate rather than bound by ButterKnife. onEngineStopped
     * resets greyCircle's animation, so it must be set before any engine status reply arrives.
     */
    CircleViewRed redCircle;
    CircleViewGrey greyCircle;

    /**
     * This stays null until the first startCountdown. It is replaced on each start and cancelled
     * on each stop, so at most one ticker is kept.
     */
    private CountdownTicker countdownTicker;
    /**
     * Created in onCreate. showAuxItems writes the two aux slots into it after every vehicle
     * selection.
     */
    private HorizontalMenuPagerAdapter menuAdapter;
    /**
     * This stays null until selectVehicle finds a vehicle. Until then commands carry a null
     * vehicle id, refreshEngineState does nothing, and the dealer and history screens get 0 and
     * null.
     */
    private Vehicle selectedVehicle;

    // Kept apart from the activity, whose own onStop is a lifecycle method.
    private final HorizontalMenuPagerAdapter.HorizontalMenuListener menuListener = new HorizontalMenuPagerAdapter.HorizontalMenuListener() {
        // The pager has two pages. Position 0 or 1 selects exactly one dot; any other position
        // deselects both.
        @Override
        public void onPageSelected(int position) {
            horizontalPagerIndicator1.setSelected(position == 0);
            horizontalPagerIndicator2.setSelected(position == 1);
        }

        // Each menu action maps to one command type. How each reply is handled is decided in
        // sendMenuCommand.
        @Override
        public void onTrunk() {
            sendMenuCommand(CarCommandRequest.CarCommandType.Trunk);
        }

        @Override
        public void onStop() {
            sendMenuCommand(CarCommandRequest.CarCommandType.Stop);
        }

        @Override
        public void onExtend() {
            sendMenuCommand(CarCommandRequest.CarCommandType.Extend);
        }

        @Override
        public void onAux1() {
            sendMenuCommand(CarCommandRequest.CarCommandType.Aux1);
        }

        @Override
        public void onAux2() {
            sendMenuCommand(CarCommandRequest.CarCommandType.Aux2);
        }

        @Override
        public void onValet() {
            sendMenuCommand(CarCommandRequest.CarCommandType.Valet);
        }
    };

    /**
     * Sends the command for the selected vehicle. Without a session nothing is sent.
     */
    void dispatchCommand(CarCommandRequest.CarCommandType command, ResponseListener<CarCommand> listener) {
        CarCommandRequest request = new CarCommandRequest();
        // A fresh request is built for every command. It carries a null id when no vehicle is
        // selected.
        request.setVehicleId(selectedVehicle != null ? selectedVehicle.getId() : null);
        request.setCarCommand(command);
        try {
            // A new API object is made per call. When it throws AppException, the trace is printed
            // and the listener is never called, so no toast and no state change follow.
            new CarStarterApi(this).sendCarCommand(request, listener);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the selected vehicle's engine runs, and starts or ends the countdown
     * to match.
     */
    void refreshEngineState() {
        if (selectedVehicle == null) {
            return;
        }
        try {
            new CarStarterApi(this).getCarStatus(selectedVehicle.getId(), new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Response<Boolean> response) {
                    // A null reply counts as not running, and the Boolean is only unboxed after
                    // the null check. For example, null data while countdownActive is true ends
                    // the countdown.
                    boolean running = response.getData() != null && response.getData();
                    // Only a change of state acts. A refresh that finds the engine still running
                    // leaves the current ticker alone, so its remaining time is not reset.
                    if (running && !countdownActive) {
                        startCountdown();
                    } else if (!running && countdownActive) {
                        onEngineStopped();
                    }
                }

                // Error codes are ignored here, so the countdown keeps its current state.
                @Override
                public void onCode(int code) {
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    void onEngineStopped() {
        countdownActive = false;
        // The ticker is null if no countdown ever started on this screen.
        if (countdownTicker != null) {
            countdownTicker.cancel();
        }
        // After a sent Stop the release no longer clears the grey ring, so it is cleared here.
        greyCircle.resetAnimation();
        // Both the countdown text and the alert message are cleared, so the stopped face shows
        // neither.
        textViewCountdown.setText("");
        mTextViewMessage.setText("");
        showEngineFace();
    }

    /**
     * A new ticker each time, since a ticker's count never goes back.
     */
    private void startCountdown() {
        // The old ticker is cancelled before it is replaced, so two tickers never run at once.
        if (countdownTicker != null) {
            countdownTicker.cancel();
        }
        countdownActive = true;
        // 15 * 60 = 900 s gives 900 * 1000L = 900000 ms with 1000 ms ticks; the L keeps the
        // product in long arithmetic.
        countdownTicker = new CountdownTicker(this, COUNTDOWN_SECONDS * 1000L, 1000, COUNTDOWN_SECONDS);
        countdownTicker.start();
        // This runs after the flag is set, because showEngineFace picks the face from
        // countdownActive.
        showEngineFace();
    }

    private void showEngineFace() {
        // INVISIBLE rather than GONE keeps both faces' space in the layout. The running face is
        // engine_back with stop; the stopped face is engine_front with start.
        int running = countdownActive ? View.VISIBLE : View.INVISIBLE;
        int stopped = countdownActive ? View.INVISIBLE : View.VISIBLE;
        textView_engine_back.setVisibility(running);
        textView_stop.setVisibility(running);
        textView_engine_front.setVisibility(stopped);
        textView_start.setVisibility(stopped);
    }

    private void sendMenuCommand(final CarCommandRequest.CarCommandType command) {
        dispatchCommand(command, new ResponseListener<CarCommand>() {
            @Override
            public void onResponse(Response<CarCommand> response) {
                // A Stop reply ends the countdown whatever it contains. Extend restarts the full
                // 900 s only while counting and is ignored otherwise. The other commands change
                // nothing on this screen.
                if (command == CarCommandRequest.CarCommandType.Stop) {
                    onEngineStopped();
                } else if (command == CarCommandRequest.CarCommandType.Extend && countdownActive) {
                    startCountdown();
                }
            }

            @Override
            public void onCode(int code) {
                // Every error code gives the same toast, and the countdown state is left as it
                // was.
                Toast.makeText(MainActivity.this, R.string.service_not_found_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Selects the vehicle with this id, else the last car, the favourite, the default vehicle or
     * the first one. With no cached vehicles nothing changes.
     */
    private void selectVehicle(String vehicleId) {
        List<Vehicle> vehicles = AppPreferences.getInstance().getAllVehicles();
        // Each lookup falls through to the next whenever findVehicleById returns null, for example
        // for an id that matches no cached vehicle.
        Vehicle vehicle = AppUtils.findVehicleById(vehicleId);
        if (vehicle == null) {
            vehicle = AppUtils.findVehicleById(AppPreferences.getInstance().getLastCar());
        }
        if (vehicle == null) {
            vehicle = AppUtils.findVehicleById(AppPreferences.getInstance().getFavoriteCar());
        }
        if (vehicle == null && vehicles != null) {
            // The first vehicle flagged as default wins; if none is flagged, the first cached
            // vehicle is taken.
            for (Vehicle candidate : vehicles) {
                if (candidate.isDefault()) {
                    vehicle = candidate;
                    break;
                }
            }
            if (vehicle == null && !vehicles.isEmpty()) {
                vehicle = vehicles.get(0);
            }
        }
        // With no match the previous selection and the screen stay as they were.
        if (vehicle == null) {
            return;
        }

        // This is assigned first because showAlert, showAuxItems and refreshEngineState all read
        // selectedVehicle.
        selectedVehicle = vehicle;
        // The map and the splash screen read the last car.
        AppPreferences.getInstance().setLastCar(vehicle.getId());
        mTextViewTitle.setText(Vehicle.getName(vehicle, this));
        showAlert();
        // The aux views exist only once the pager has built page two.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                showAuxItems();
            }
        });
        // This runs on every selection, so after switching to a stopped vehicle a countdown left
        // from the previous one is ended.
        refreshEngineState();
    }

    private void showAuxItems() {
        AuxResources resources = new AuxResources(this);
        List<VehicleAuxOption> options = selectedVehicle.getOptionsList();
        // There are two aux slots. A missing option or a null option id gives "" to AuxResources;
        // for example, a vehicle with one option fills slot 1 with "".
        for (int i = 0; i < 2; i++) {
            AuxOption option = options != null && options.size() > i ? options.get(i).getAuxOption() : null;
            String selected = option != null && option.getOptionId() != null ? option.getOptionId() : "";
            menuAdapter.setAuxItem(i, resources.getAuxIcon(selected), resources.getAuxName(selected));
        }
    }

    /**
     * Shows the selected vehicle's recent alert and marks the open door, trunk or hood.
     */
    private void showAlert() {
        String alertText = VehicleAlarms.consumeAlertText(this, selectedVehicle.getId());
        OpenPart openPart = alertText != null ? VehicleAlarms.parseAlertType(alertText) : null;
        // A null alert leaves the previous message in place, but both markers are still hidden.
        if (alertText != null) {
            mTextViewMessage.setText(alertText);
        }
        // A door alert shows the door marker. Trunk and Hood share one marker.
        mImageViewDoor.setVisibility(openPart == OpenPart.Door ? View.VISIBLE : View.INVISIBLE);
        mImageViewTrunkOrHood.setVisibility(openPart == OpenPart.Trunk || openPart == OpenPart.Hood ? View.VISIBLE : View.INVISIBLE);
    }

    private void fetchVehicles() {
        try {
            new CarStarterApi(this).getAllVehicles(new ResponseListener<List<Vehicle>>() {
                @Override
                public void onResponse(Response<List<Vehicle>> response) {
                    // When this returns, nothing is cached and refreshVehicles stays as it was, so
                    // a set flag makes the next onResume fetch again.
                    if (response == null || response.getData() == null) {
                        return;
                    }

                    AppPreferences.getInstance().setAllVehicles(response.getData());
                    EvoStartApplication.refreshVehicles = false;
                    // The current selection is kept by id when there is one. Otherwise the
                    // intent's id is used. On a first launch with an empty cache, onCreate selects
                    // nothing and this call makes the first selection.
                    selectVehicle(selectedVehicle != null ? selectedVehicle.getId() : getIntent().getStringExtra("VehicleId"));
                }

                @Override
                public void onCode(int code) {
                    Toast.makeText(MainActivity.this, R.string.vehicle_list_fetch_error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, because the bound views come from this
        // layout.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        redCircle = findViewById(R.id.circleViewRed);
        greyCircle = findViewById(R.id.circleViewGrey);

        // One listener, so the hold timers and the release share its commandSent flag.
        engineControl.setOnTouchListener(new EngineTouchListener(this));

        // The adapter is also the pager's page-change listener, and it reports page changes and
        // actions to menuListener.
        menuAdapter = new HorizontalMenuPagerAdapter(this, menuListener);
        viewPager.setAdapter(menuAdapter);
        viewPager.addOnPageChangeListener(menuAdapter);
        // This matches the pager's starting page 0 before any page change is reported.
        horizontalPagerIndicator1.setSelected(true);

        imageButtonMap.setImageResource(ProductVariant.getInstance().getMapIcon());
        imageButtonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MapsActivity.class));
            }
        });

        // An alert banner or notification names its vehicle.
        selectVehicle(getIntent().getStringExtra("VehicleId"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a logout this screen hands over to the login screen.
        if (!((EvoStartApplication) getApplication()).isLoggedIn()) {
            startActivity(new Intent(this, ConnectionActivity.class));
            finish();
            return;
        }

        List<Vehicle> vehicles = AppPreferences.getInstance().getAllVehicles();
        // A fetch happens when the flag asks for one or when the cache is null or empty.
        if (EvoStartApplication.refreshVehicles || vehicles == null || vehicles.isEmpty()) {
            fetchVehicles();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other codes, a cancel, or no data are ignored and the selection is kept.
        if (requestCode == GARAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            selectVehicle(data.getStringExtra("VehicleId"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_garage:
                startActivityForResult(new Intent(this, GarageActivity.class), GARAGE_REQUEST_CODE);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_account:
                startActivity(new Intent(this, AccountConsultActivity.class));
                return true;
            case R.id.action_dealer:
                // The dealer and history screens read the vehicle from their static fields.
                DealerActivity.serialNumber = selectedVehicle != null ? selectedVehicle.getSerialNumber() : 0;
                startActivity(new Intent(this, DealerActivity.class));
                return true;
            case R.id.action_help:
                startActivity(new Intent(this, HelpCenterActivity.class));
                return true;
            case R.id.action_security:
                startActivity(new Intent(this, SecurityActivity.class));
                return true;
            case R.id.action_history:
                CommandsHistoryActivity.vehicleId = selectedVehicle != null ? selectedVehicle.getId() : null;
                startActivity(new Intent(this, CommandsHistoryActivity.class));
                return true;
            case R.id.action_activation:
                startActivity(new Intent(this, ActivationActivity.class));
                return true;
        }
        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
