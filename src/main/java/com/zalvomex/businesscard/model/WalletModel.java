/*
 * Backs the wallet screen: it fetches a user's wallet and removes a card from it through the
 * wallet web service, and reads the signed-in user from the local Realm store. Both network
 * methods queue their request asynchronously and report the result through the caller's
 * APICallback. A parsed body goes to onSuccess. A NoConnectivityException becomes an onError
 * response carrying the connectivity-unavailable code, and any other failure or an empty body
 * becomes onError(null). The service and the most recent calls sit in static fields, so all
 * instances share them.
 */
package com.zalvomex.businesscard.model;

import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.CollectionResponse;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.Wallet;
import com.zalvomex.businesscard.interfaces.Home;
import com.zalvomex.businesscard.services.API;
import com.zalvomex.businesscard.services.NetworkConnectionInterceptor;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <h1>WalletModel</h1>
 * This class is the Model of MVP pattern and helps to split the responsibility of each code fragment
 * @see Home.Fragments.WalletFragment.WalletModel
 */

public class WalletModel implements Home.Fragments.WalletFragment.WalletModel {

    /**
     * Saves the wallet call
     */
    private static Call<CollectionResponse<Wallet>> call;
    /**
     * Saves the wallet remove card call
     */
    private static Call<BasicResponse> basicCall;
    /**
     * Inherits the presenter of the view part
     */
    private Home.Fragments.WalletFragment.WalletPresenter presenter;
    /**
     * Inherit the database controller
     */
    private RealmInstance realmInstance;
    /**
     * Inherits the WalletService
     */
    private static CommunicationChannelService.WalletService service;

    /**
     * This build the WalletModel model object and realmInstance, service
     * @param presenter Home.Fragments.WalletFragment.WalletPresenter
     */
    public WalletModel(Home.Fragments.WalletFragment.WalletPresenter presenter) {
        this.presenter = presenter;
        realmInstance = RealmInstance.getInstance();
        // Built with the presenter's context; because the field is static, each new WalletModel
        // replaces the service used by every instance.
        service = API.createService(CommunicationChannelService.WalletService.class, presenter.getContext());
    }

    /**
     * Interface implemented
     * @see Home.Fragments.WalletFragment.WalletModel#removeWallet(String, APICallback)
     */
    @Override
    public void removeWallet(String id, final APICallback<BasicResponse> callback) {
        // Kept in a static field, so a later removal from any instance overwrites this reference.
        basicCall = service.removeBCardFromWallet(id);
        basicCall.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // Retrofit leaves the body null for non-2xx statuses, so HTTP errors and empty
                // successes both reach the caller as onError(null).
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                }
                else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                // Only a missing connection yields a distinguishable error object; timeouts, parse
                // errors and other failures fall through to onError(null).
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    callback.onError(new BasicResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, ""));
                }
                else {
                    callback.onError(null);
                }
            }
        });
    }

    /**
     * Interface implemented
     * @see Home.Fragments.WalletFragment.WalletModel#getWallet(String, APICallback)
     */
    @Override
    public void getWallet(String id, final APICallback<CollectionResponse<Wallet>> callback) {
        // As in removeWallet, this overwrites the shared static call reference.
        call = service.getWallet(id);
        call.enqueue(new Callback<CollectionResponse<Wallet>>() {
            @Override
            public void onResponse(Call<CollectionResponse<Wallet>> call, Response<CollectionResponse<Wallet>> response) {
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                }
                else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<CollectionResponse<Wallet>> call, Throwable t) {
                if (t instanceof NetworkConnectionInterceptor.NoConnectivityException) {
                    // The offline error here is a BasicResponse with the connectivity code and an
                    // empty message, the same shape removeWallet reports.
                    callback.onError(new BasicResponse(APIResponses.INTERNET_CONNECTION_UNAVAILABLE, ""));
                }
                else {
                    callback.onError(null);
                }

            }
        });
    }

    /**
     * Interface implemented
     * @see Home.Fragments.WalletFragment.WalletModel#getUserInSession()
     */
    @Override
    public User getUserInSession() {
        // Uses the Realm controller captured in the constructor and, unlike the network methods,
        // answers synchronously.
        return realmInstance.getUser();
    }
}
