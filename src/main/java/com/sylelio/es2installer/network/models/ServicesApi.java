/*
 * Builds one Retrofit client for the app's JSON web API and exposes its endpoints through
 * IApiService. The constructor takes an OkHttp builder from SslClientFactory and adds two
 * interceptors: a logging one, and one that stamps each outgoing request with JSON Accept and
 * Content-type headers, a platform header and, when a session token exists, an Authorization
 * header. It then picks the base URL from the apiUrl flag, attaches Gson conversion and the RxJava
 * call adapter, and creates the service once. Callers get the service through getApi and subscribe
 * to the Observables it returns.
 */
package com.sylelio.es2installer.network.models;

import android.content.Context;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api.SslClientFactory;
import com.sylelio.es2installer.network.models.codeValidation.CodeValidationRequest;
import com.sylelio.es2installer.network.models.codeValidation.CodeValidationResponse;
import com.sylelio.es2installer.network.models.commandHistory.addCommand.AddCommandRequest;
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
import com.sylelio.es2installer.util.AppUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public class ServicesApi {

    private String TAG = ServicesApi.class.getSimpleName();

    /**
     * Used only in the constructor, to resolve the base URL string resource.
     */
    private Context context;

    OkHttpClient okHttpClient;

    private IApiService apiService;

    public ServicesApi(Context context, int apiUrl) {
        AppUtils.isNetworkConnected(context);
        this.context = context;

        OkHttpClient.Builder builder = SslClientFactory.getInstance().createClient();

        okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
        // At Level.NONE this interceptor logs nothing; raising the level would print request and
        // response traffic.
        logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logging);

        // Added after the logger, so as an application interceptor it runs second, and the logger
        // sees each request before these headers are set.
        builder.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                // this is the place to modify all the outgoing request
                // the best place to add common header into request.
                Request originalRequest = chain.request();

                Request.Builder requestBuilder = originalRequest.newBuilder();
                // header() replaces any value the endpoint set, so every call goes out declared as
                // UTF-8 JSON.
                requestBuilder.header("Accept", "application/json;charset=UTF-8");
                requestBuilder.header("Content-type", "application/json;charset=UTF-8");
                requestBuilder.header("platfrom", "Android");
                // Carries the original method and body over to the rebuilt request.
                requestBuilder.method(originalRequest.method(), originalRequest.body());

                // The token is read on each request, so a token stored after this client is built
                // is still picked up; while it is null, no Authorization header is sent.
                String sessionToken = AppUtils.getSessionToken();
                if (sessionToken != null) {
                    // addHeader appends rather than replaces, so a request that already had an
                    // Authorization header would carry two values.
                    requestBuilder.addHeader("Authorization", "Basic " + sessionToken);
                }

                return chain.proceed(requestBuilder.build());
            }
        });

        // Built once here; the Retrofit instance below shares this client and both interceptors.
        okHttpClient = builder.build();

        Retrofit.Builder adapter = new Retrofit.Builder();
        // apiUrl equal to 1 selects otodataBaseUrl, and any other value, such as 0 or 2, selects
        // baseUrl; Retrofit rejects a base URL that does not end in a slash.
        adapter.baseUrl(this.context.getString(apiUrl == 1 ? R.string.otodataBaseUrl : R.string.baseUrl));
        adapter.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        // Lets each IApiService method return an rx Observable; nothing is sent until that
        // Observable is subscribed.
        adapter.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        adapter.client(okHttpClient);

        // Retrofit reads the annotations on IApiService to build the proxy that getApi then
        // returns unchanged on every call.
        apiService = adapter.build().create(IApiService.class);
    }


    public IApiService getApi() {
        return apiService;
    }

    /**
     * POST methods send their request object as a Gson-serialized JSON body; the two GET methods
     * pass the vehicle id as the vehicleId query parameter. Paths are resolved against the chosen
     * base URL.
     */
    public interface IApiService {

        @POST("getDealerInfo")
        Observable<DealerInfoResponse> getDealerInfo(@retrofit2.http.Body DealerInfoRequest request);

        @POST("getCommands")
        Observable<CommandsHistoryResponse> getCommands(@retrofit2.http.Body CommandsHistoryRequest request);

        @POST("addCommand")
        Observable<Integer> addCommand(@retrofit2.http.Body AddCommandRequest request);

        @POST("deleteCommands")
        Observable<DeleteCommandsResponse> deleteCommands(@retrofit2.http.Body DeleteCommandsRequest request);

        @POST("getVehicles")
        Observable<VehiclesInformationResponse> getVehicles(@retrofit2.http.Body VehiclesInformationRequest request);

        @POST("updateVehicle")
        Observable<UpdateVehicleResponse> updateVehicle(@retrofit2.http.Body UpdateVehicleRequest request);

        @POST("codeValidation")
        Observable<CodeValidationResponse> codeValidation(@retrofit2.http.Body CodeValidationRequest request);

        @GET("RequestVehiclePosition")
        Observable<Boolean> requestVehiclePosition(@Query("vehicleId") String vehicleId);

        @GET("GetLastVehiclePosition")
        Observable<LastVehiclePositionResponse> lastVehiclePosition(@Query("vehicleId") String vehicleId);
    }

}
