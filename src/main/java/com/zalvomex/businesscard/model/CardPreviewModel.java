/*
 * Connects the card preview presenter to the local Realm store and the backend. Reads of the
 * session user and stored cards go straight to RealmInstance. Creating, updating and fetching
 * cards, wallet inserts, image uploads and vCard requests are enqueued as asynchronous Retrofit
 * calls. Each network method reports through the caller's APICallback: a non-null body goes to
 * onSuccess, and a missing body (or, for wallet lookups, a missing card) goes to onError(null). A
 * lost connection goes to onError with a response object carrying
 * APIResponses.INTERNET_CONNECTION_UNAVAILABLE. Other failures go to onError(null).
 */
package com.zalvomex.businesscard.model;

import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BCardResponse;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.interfaces.CardPreview;
import com.zalvomex.businesscard.services.API;
import com.zalvomex.businesscard.services.NetworkConnectionInterceptor;
import com.zalvomex.businesscard.services.UploadFile;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardPreviewModel implements CardPreview.ModelCardPreview {

    /**
     * Besides receiving results, the presenter supplies the Context used to build every service
     * and upload in this class.
     */
    private final CardPreview.PresenterCardPreview presenter;
    /**
     * These services are static, so all CardPreviewModel instances share them, and every
     * constructor call reassigns them with the newest presenter's context.
     */
    private static CommunicationChannelService.BCardService service;
    private static CommunicationChannelService.WalletService walletService;
    private static CommunicationChannelService.VCard vCardService;
    /**
     * Holds only the latest card request: createBCard, updateBCard, getBCard and
     * getBCardFromWallet all overwrite it, so it never refers to an earlier in-flight call.
     */
    private static Call<BCardResponse> call;
    private static Call<ResponseBody> callVCard;
    private static Call<BasicResponse> baseCall;
    private RealmInstance realmInstance;

    public CardPreviewModel(CardPreview.PresenterCardPreview presenter) {
        this.presenter = presenter;
        // presenter.getContext() must already return a usable context at construction, because all
        // three services are built here rather than on first use.
        service = API.createService(CommunicationChannelService.BCardService.class, presenter.getContext());
        walletService = API.createService(CommunicationChannelService.WalletService.class, presenter.getContext());
        vCardService = API.createService(CommunicationChannelService.VCard.class,presenter.getContext());
        realmInstance = RealmInstance.getInstance();
    }

    /**
     * Refills the field from the singleton accessor only when it is null, leaving an existing
     * reference untouched.
     */
    private void checkRealmInstance(){
        if(realmInstance == null){
            realmInstance = RealmInstance.getInstance();
        }
    }

    @Override
    public User getUserInSession() {
        return realmInstance.getUser();
    }

    /**
     * Local overload taking a Long: it reads the card from Realm synchronously, unlike
     * getBCard(String, callback), which asks the server.
     */
    @Override
    public BCard getBCard(Long idCard) {
        return realmInstance.getBCardById(idCard);
    }

    @Override
    public void insertBCardToWallet(String cardId, String userId, final APICallback<BasicResponse> callback) {
        baseCall = walletService.addCardToWallet(cardId, userId);
        baseCall.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // Retrofit leaves body() null for non-2xx statuses, so a server error status ends
                // in onError(null) just like an empty body.
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                // Only this exception type gets a response object with
                // INTERNET_CONNECTION_UNAVAILABLE and an empty message, so callers can tell
                // "offline" apart from other failures, which arrive as null.
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new BasicResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, ""));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    /**
     * Sends the whole BCard to the insert endpoint. The offline error object is built with a null
     * third argument, as in the other card calls.
     */
    @Override
    public void createBCard(BCard bCard, final APICallback<BCardResponse> callback) {
        call = service.insertBCard(bCard);
        call.enqueue(new Callback<BCardResponse>() {
            @Override
            public void onResponse(Call<BCardResponse> call, Response<BCardResponse> response) {
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<BCardResponse> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new BCardResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    /**
     * Same result mapping as createBCard, but it goes to the update endpoint and replaces the
     * shared call field again.
     */
    @Override
    public void updateBCard(BCard bCard,final APICallback<BCardResponse> callback) {
        call = service.updateBCard(bCard);
        call.enqueue(new Callback<BCardResponse>() {
            @Override
            public void onResponse(Call<BCardResponse> call, Response<BCardResponse> response) {
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<BCardResponse> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new BCardResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    @Override
    public void uploadImage(String filePath, String mimeType, final APICallback<Mod_BlobStore> callback) {
        // A new UploadFile is built for each upload from the presenter's context. Its upload()
        // returns a call that is enqueued at once.
        UploadFile file2upload = new UploadFile(this.presenter.getContext());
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
                    // The offline error here is a BasicResponse even though the callback is typed
                    // for Mod_BlobStore, so onError consumers cannot rely on the callback's type
                    // parameter.
                    callback.onError(new BasicResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, ""));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    /**
     * Network overload taking a String id; the result arrives later through the callback, not as a
     * return value.
     */
    @Override
    public void getBCard(String idCard, final APICallback<BCardResponse> callback) {
        call = service.getBCard(idCard);
        call.enqueue(new Callback<BCardResponse>() {
            @Override
            public void onResponse(Call<BCardResponse> call, Response<BCardResponse> response) {
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<BCardResponse> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new BCardResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    @Override
    public void getBCardFromWallet(String walletId, final APICallback<BCardResponse> callback) {
        call = service.getBCardFromWalletId(walletId);
        call.enqueue(new Callback<BCardResponse>() {
            @Override
            public void onResponse(Call<BCardResponse> call, Response<BCardResponse> response) {
                // A body whose card is null also counts as an error. For example, a reply with a
                // code but no card goes to onError(null), so onSuccess only ever sees a response
                // with a card present.
                if (response.body() != null && response.body().getBCard() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<BCardResponse> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new BCardResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, "", null));
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    /**
     * Writes only to the local Realm copy; nothing is sent to the server.
     */
    @Override
    public void updateBCardInDB(BCard bCard) {
        this.realmInstance.updateCard(bCard);
    }

    @Override
    public void saveUserInContacts(final String idBCard, final APICallback<ResponseBody> callback) {
        // The card id goes to the service unchanged; the raw response body is handed back
        // for the caller to read.
        callVCard = vCardService.createVCard(idBCard);
        callVCard.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The caller receives an open OkHttp ResponseBody and must read or close it, since
                // nothing here consumes it.
                if(response.body() != null){
                    callback.onSuccess(response.body());
                }else{
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(t instanceof NetworkConnectionInterceptor.NoConnectivityException){
                    callback.onError(new BasicResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE,""));
                }else{
                    callback.onError(null);
                }
            }
        });
    }

}
