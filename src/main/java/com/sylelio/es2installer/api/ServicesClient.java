/*
 * Wraps each remote call exposed by ServicesApi in an RxJava pipeline and reports its outcome
 * through a ResultCallback. Every public method asks api.getApi() for an Observable and runs the
 * subscription work on the io scheduler. It delivers results on the Android main thread,
 * forwarding each emitted item to onSuccess and any error to onError. The methods share only the
 * injected api and keep no state of their own, so they can be called in any order. Each call
 * starts an independent subscription whose handle is not returned to the caller.
 */
package com.sylelio.es2installer.api;

import com.sylelio.es2installer.network.models.ServicesApi;
import com.sylelio.es2installer.network.models.codeValidation.CodeValidationRequest;
import com.sylelio.es2installer.network.models.codeValidation.CodeValidationResponse;
import com.sylelio.es2installer.network.models.commandHistory.deleteCommands.DeleteCommandsRequest;
import com.sylelio.es2installer.network.models.commandHistory.deleteCommands.DeleteCommandsResponse;
import com.sylelio.es2installer.network.models.commandHistory.getCommands.CommandsHistoryRequest;
import com.sylelio.es2installer.network.models.commandHistory.getCommands.CommandsHistoryResponse;
import com.sylelio.es2installer.network.models.dealerInfo.DealerInfoRequest;
import com.sylelio.es2installer.network.models.dealerInfo.DealerInfoResponse;
import com.sylelio.es2installer.network.models.getSylelioVehicles.VehiclesInformationRequest;
import com.sylelio.es2installer.network.models.getSylelioVehicles.VehiclesInformationResponse;
import com.sylelio.es2installer.network.models.updateVehicle.UpdateVehicleRequest;
import com.sylelio.es2installer.network.models.updateVehicle.UpdateVehicleResponse;
import com.sylelio.es2installer.services.models.LastVehiclePositionResponse;

import rx.Subscriber;

import rx.schedulers.Schedulers;

public class ServicesClient {

    /**
     * API holder set once in the constructor; getApi() is called afresh on every request, so
     * whatever it returns at that moment serves the call.
     */
    private ServicesApi api;

    /**
     * No null check is made here; a null api shows up only when the first request calls getApi().
     */
    public ServicesClient(ServicesApi api) {
        this.api = api;
    }

    /**
     * Sends the code validation request and reports its CodeValidationResponse; the callback is
     * invoked without a null check once a result or error arrives.
     */
    public void validateCode(CodeValidationRequest request, ResultCallback<CodeValidationResponse> callback) {

        // subscribeOn moves the request onto the io scheduler, observeOn hops results to the
        // Android main thread where views may be updated, and unsubscribeOn keeps teardown of the
        // subscription off the main thread.
        api.getApi().codeValidation(request)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<CodeValidationResponse>() {

                    // Completion is ignored, so an Observable that completes without emitting
                    // leaves the callback uncalled: neither onSuccess nor onError fires.
                    @Override
                    public void onCompleted() {
                    }

                    // Called once per emitted item; a source emitting several items would call
                    // onSuccess several times.
                    @Override
                    public void onNext(CodeValidationResponse codeValidationResponse) {
                        callback.onSuccess(codeValidationResponse);
                    }

                    // Any error the Observable signals is handed to the callback unchanged, with
                    // no mapping or retry.
                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });

    }

    /**
     * Same pipeline as validateCode, passing a DeleteCommandsRequest to deleteCommands and
     * reporting its DeleteCommandsResponse.
     */
    public void deleteCommands(DeleteCommandsRequest request, ResultCallback<DeleteCommandsResponse> callback) {

        api.getApi().deleteCommands(request)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DeleteCommandsResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(DeleteCommandsResponse deleteCommandsResponse) {
                        callback.onSuccess(deleteCommandsResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });

    }

    /**
     * Fetches the command history for the request through getCommands; results and errors reach
     * the callback on the main thread.
     */
    public void getCommands(CommandsHistoryRequest request, ResultCallback<CommandsHistoryResponse> callback) {

        api.getApi().getCommands(request)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<CommandsHistoryResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(CommandsHistoryResponse commandsHistoryResponse) {
                        callback.onSuccess(commandsHistoryResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });

    }

    /**
     * Fetches dealer information through getDealerInfo, with the same threading and the same
     * silent case when no item is emitted.
     */
    public void getDealerInfo(DealerInfoRequest request, ResultCallback<DealerInfoResponse> callback) {

        api.getApi().getDealerInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DealerInfoResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(DealerInfoResponse dealerInfoResponse) {
                        callback.onSuccess(dealerInfoResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });

    }

    /**
     * Reads vehicle information through getVehicles; each emitted VehiclesInformationResponse goes
     * to onSuccess.
     */
    public void getVehicles(VehiclesInformationRequest request, ResultCallback<VehiclesInformationResponse> callback) {

        api.getApi().getVehicles(request)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<VehiclesInformationResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(VehiclesInformationResponse vehiclesInformationResponse) {
                        callback.onSuccess(vehiclesInformationResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });

    }

    /**
     * Sends vehicle changes through updateVehicle and reports the UpdateVehicleResponse that comes
     * back.
     */
    public void updateVehicle(UpdateVehicleRequest request, ResultCallback<UpdateVehicleResponse> callback) {

        api.getApi().updateVehicle(request)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UpdateVehicleResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(UpdateVehicleResponse updateVehicleResponse) {
                        callback.onSuccess(updateVehicleResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });

    }

    /**
     * Takes only the vehicle id string, passed unchanged to lastVehiclePosition, and reports the
     * LastVehiclePositionResponse; no check is made that the id is non-empty.
     */
    public void getLastVehiclePosition(String vehicleId, final ResultCallback<LastVehiclePositionResponse> callback) {

        api.getApi().lastVehiclePosition(vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<LastVehiclePositionResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(LastVehiclePositionResponse lastVehiclePositionResponse) {
                        callback.onSuccess(lastVehiclePositionResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });

    }

    /**
     * Passes the vehicle id to requestVehiclePosition and hands on the emitted value as a boxed
     * Boolean, so a null emission would reach onSuccess as null.
     */
    public void requestVehiclePosition(String vehicleId, final ResultCallback<Boolean> callback) {

        api.getApi().requestVehiclePosition(vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Boolean result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });

    }


}
