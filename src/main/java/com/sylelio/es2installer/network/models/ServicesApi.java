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

import d.a0;
import d.c0;
import d.u;
import d.x;

import g.s;
import g.x.a.i_2;
import g.z.e_2;
import g.z.l;
import g.z.q;

import h.d_2;

/**
 * Each instance builds its own client and API proxy. getApi returns that same proxy on every call.
 */
public class ServicesApi {

    private String TAG = ServicesApi.class.getSimpleName();

    private Context context;

    x OkHttpClient;

    private IApiService apiService;

    /**
     * apiUrl is a flag, not a resource id. 1 selects otodataBaseUrl, and any other value selects
     * baseUrl.
     */
    public ServicesApi(Context context, int apiUrl) {
        AppUtils.isNetworkConnected(context);
        this.context = context;

        x.b_2 builder = SslClientFactory.getInstance().createClient();

        d.i0.a_2 logging = new d.i0.a_2();
        logging.a(d.i0.a_2.a_3.NONE);
        builder.a(logging);

        builder.b().add(new u() {
            @Override
            public c0 a(u.a_2 chain) {
                // this is the place to modify all the outgoing request
                // the best place to add common header into request.
                a0 originalRequest = chain.j();

                a0.a_2 requestBuilder = originalRequest.f();
                // Header names go out exactly as written, "platfrom" included, so the server
                // receives whatever spelling is here.
                requestBuilder.b("Accept", "application/json;charset=UTF-8");
                requestBuilder.b("Content-type", "application/json;charset=UTF-8");
                requestBuilder.b("platfrom", "Android");
                requestBuilder.a(originalRequest.e(), originalRequest.a());

                // Read on each request rather than at construction, so a token stored later is
                // used by this same client. With no token, the request goes without Authorization.
                String sessionToken = AppUtils.getSessionToken();
                if (sessionToken != null) {
                    // The token is prefixed with "Basic " as stored. No encoding happens here, so
                    // it must already be in its final form.
                    requestBuilder.a("Authorization", "Basic " + sessionToken);
                }

                return chain.a(requestBuilder.a());
            }
        });

        OkHttpClient = builder.a();

        s.b_2 adapter = new s.b_2();
        adapter.a(this.context.getString(apiUrl == 1 ? R.string.otodataBaseUrl : R.string.baseUrl));
        adapter.a(g.y.a.a_2.a());
        adapter.a(i_2.a());
        adapter.a(OkHttpClient);

        apiService = adapter.a().a(IApiService.class);
    }


    public IApiService getApi() {
        return apiService;
    }

    public interface IApiService {

        /**
         * Annotation strings are used exactly as written, and their casing differs between groups,
         * for example getCommands and RequestVehiclePosition.
         */
        @l("getDealerInfo")
        d_2<DealerInfoResponse> getDealerInfo(@g.z.a_2 DealerInfoRequest request);

        @l("getCommands")
        d_2<CommandsHistoryResponse> getCommands(@g.z.a_2 CommandsHistoryRequest request);

        @l("addCommand")
        d_2<Integer> addCommand(@g.z.a_2 AddCommandRequest request);

        @l("deleteCommands")
        d_2<DeleteCommandsResponse> deleteCommands(@g.z.a_2 DeleteCommandsRequest request);

        @l("getVehicles")
        d_2<VehiclesInformationResponse> getVehicles(@g.z.a_2 VehiclesInformationRequest request);

        @l("updateVehicle")
        d_2<UpdateVehicleResponse> updateVehicle(@g.z.a_2 UpdateVehicleRequest request);

        @l("codeValidation")
        d_2<CodeValidationResponse> codeValidation(@g.z.a_2 CodeValidationRequest request);

        /**
         * These two take vehicleId as an argument named in the annotation, not a request object.
         */
        @e_2("RequestVehiclePosition")
        d_2<Boolean> requestVehiclePosition(@q("vehicleId") String vehicleId);

        @e_2("GetLastVehiclePosition")
        d_2<LastVehiclePositionResponse> lastVehiclePosition(@q("vehicleId") String vehicleId);
    }

}
