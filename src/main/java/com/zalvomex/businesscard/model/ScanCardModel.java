/*
 * Uploads a scanned card image and creates a business card on the server for the user in session.
 * It takes its Context directly rather than from the presenter. It builds the card service per
 * request instead of keeping it in a field. createBusinessCard hands the raw response body and the
 * raw Throwable to the callback without mapping them to response objects.
 */
package com.zalvomex.businesscard.model;

import android.content.Context;

import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.interfaces.ScanCard;
import com.zalvomex.businesscard.services.API;
import com.zalvomex.businesscard.services.NetworkConnectionInterceptor;
import com.zalvomex.businesscard.services.UploadFile;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanCardModel implements ScanCard.ModelScanCard {

    private final ScanCard.PresenterScanCard presenter;
    private RealmInstance realmInstance;
    private final Context context;

    public ScanCardModel(ScanCard.PresenterScanCard presenter, Context context) {
        this.presenter = presenter;
        this.realmInstance = RealmInstance.getInstance();
        this.context = context;
    }

    @Override
    public void uploadImage(String filePath, String mimeType, final APICallback<Mod_BlobStore> callback) {
        // The context comes from the constructor argument, not from the presenter.
        UploadFile file2upload = new UploadFile(this.context);
        file2upload.upload(filePath, mimeType).enqueue(new Callback<Mod_BlobStore>() {
            @Override
            public void onResponse(Call<Mod_BlobStore> call, Response<Mod_BlobStore> response) {
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<Mod_BlobStore> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new BasicResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, ""));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    private long getAgentId() {
        // Requires a user in session: the result of getUser() is dereferenced directly.
        return this.realmInstance.getUser().getId();
    }

    @Override
    public void createBusinessCard(final BCard bCard, final APICallback<BasicResponse> callback) {
        CommunicationChannelService.BCardService bCardService = API.createService(CommunicationChannelService.BCardService.class, context);
        // The agent id is sent as a decimal string, so an id of 42 becomes "42", alongside the
        // card to insert.
        bCardService.insertBCardOnly(String.valueOf(getAgentId()), bCard).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // The body is passed as is, and it is null for a non-2xx status, so onSuccess
                // handlers must check it before use.
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                // The Throwable itself reaches onError; a lost connection is not turned into an
                // INTERNET_CONNECTION_UNAVAILABLE response here.
                callback.onError(t);
            }
        });
    }
}
